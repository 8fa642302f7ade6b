/*
 * Describes one controller type for the rest of the app: which channels it has, which commands and
 * states each channel offers, how channel values map to command keys and back, and how values
 * convert between UI strings and model integers. The layout is a discrete output (0), a button
 * input that takes 0-9 (1), a temperature sensor (2) and a virtual channel (3). The output's
 * impulse flag is set from the PARAM_NUMB_OUT_TYPE parameter by updateChannelsTypeByParameters,
 * and that flag then decides whether OutStop or OutOff is offered, shown or produced. Statistics
 * rows are built by splitting incoming values into output and input lists. Most mode, parameter
 * and controller-level hooks return empty collections, empty strings or sentinel numbers, and one
 * shared instance is reached through getInstance.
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

public class MILLSW10Helper extends ControllerHelperBase {
    /**
     * The constructor is private, so getInstance is the only way to get this helper.
     */
    private MILLSW10Helper() {}

    /**
     * Created lazily on the first getInstance call and shared by every caller afterwards.
     */
    private static MILLSW10Helper instance;
    /**
     * Synchronized, so two threads calling at once cannot both see null and build separate
     * instances.
     */
    public static synchronized MILLSW10Helper getInstance() {
        if(instance == null) {
            instance = new MILLSW10Helper();
        }
        return instance;
    }

    /**
     * Output channel modes. getModeOfOutChannel maps the channel's impulse flag to one of these,
     * and getCommandsKeysOfChannelByChannelMode offers OutStop only for MODE_CH_OUT_IMPULSE.
     */
    public static final byte MODE_CH_OUT_STATIC   = 0x00;
    public static final byte MODE_CH_OUT_IMPULSE  = 0x01;

    /**
     * Sensor type codes keyed by title, kept in insertion order. It holds one entry, the DS18
     * title with code 3. getSensorsTypes hands out a copy, so callers cannot change this static
     * map.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();
    static {
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DS18_TITLE, (byte) 3);
    }

    /**
     * Parameter numbers that are looked up with ControllersParametersHelper.getParamByNumber
     * against a controller's parameter collection.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    public static final int PARAM_NUMB_OUT_CHANNEL_NAME = -1;
    public static final int PARAM_NUMB_TEMP_NAME = -2;

    /**
     * getSpeechTagsForNewChannelsValues uses these two numbers. An output value of 0 selects the
     * OFF tag and any other value selects the ON tag.
     */
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;
    /**
     * updateChannelsTypeByParameters reads this parameter's value to decide whether the output
     * channel is impulse.
     */
    public static final int PARAM_NUMB_OUT_TYPE = 1;
    public static final int PARAM_NUMB_OUT_DELAY_ON = 2;
    public static final int PARAM_NUMB_OUT_DELAY_OFF = 3;
    public static final int PARAM_NUMB_OUT_INIT_VALUE = 4;
    /**
     * Private, and used only to build mStatisticHelper.
     */
    private static final int PARAM_NUMB_STATISTICS = 5;

    /**
     * Channel numbers. isOutChannel is true only for 0, and isInChannel and isSensorChannel are
     * true only for 2. The button (1) is neither an output nor an input channel by those tests, so
     * methods below check CH_NUMB_IN_BUTTON on its own. The virtual channel (3) is neither as
     * well.
     */
    public static final int CH_NUMB_OUT = 0;
    public static final int CH_NUMB_IN_BUTTON = 1;
    public static final int CH_NUMB_TEMP = 2;
    public static final int CH_NUMB_VIRTUAL = 3;

    //Дробный таймаут поддерживается прошивками новее 0.7.2.59
    public static boolean canUseDecimalTimeout(int firmwareVersion) {
        // The int firmware version is first turned into its string form by FirmwareHelper and then
        // compared with the threshold string named in the comment above.
        return FirmwareHelper.isFirstVersionNewerThanSecond(
                FirmwareHelper.getFirmwareVersionAsString(firmwareVersion),
                "0.7.2.59"
        );
    }

    //ПОРТЫ
    private PortHelper mPortHelper = new PortHelper(
            getPorts(),
            Integer.MIN_VALUE,
            Integer.MIN_VALUE,
            Integer.MIN_VALUE,
            Integer.MIN_VALUE,
            0,
            0,
            0,
            0
    );

    /**
     * The port helper is built when the instance is constructed, from getPorts(), which returns an
     * empty list for this type.
     */
    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    //СТАТИСТИКА
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

    /**
     * The statistics helper is built once with parameter number PARAM_NUMB_STATISTICS (5).
     */
    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    //Датчики
    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        // Returns a fresh copy on each call, so callers may modify the map they get.
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        // No sensor index mapping exists for this type, so the map is always empty.
        return new LinkedHashMap<>();
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        // Returns -128 (Byte.MIN_VALUE) for every channel number, because no channel has a sensor
        // index.
        return -128;
    }

    //Общие утилиты
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        // No energy monitor blocks are attached.
        return new ArrayList<>();
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerType, int channelNumber) {
        // The output and the button report no smooth change. Every other number, including the
        // temperature (2), the virtual channel (3) and unknown numbers, falls through to true.
        if (channelNumber == CH_NUMB_OUT) return false;
        if (channelNumber == CH_NUMB_IN_BUTTON) return false;

        return true;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        // Channel values are not restricted to a list of allowed strings.
        return false;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber){
        // Every channel is treated as independent, whatever the mode or number.
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue){
        //Для кнопки допустимы значения 0-9
        if (channelNumber == CH_NUMB_IN_BUTTON){
            // Only the button is range-checked, and its bounds 0 and 9 are inclusive. For example,
            // 9 passes, while 10 and -1 fail. Every other channel accepts any int.
            if (channelValue < 0) return false;
            if (channelValue > 9) return false;
        }

        return true;
    }

    //ВСТРОЕННАЯ ЛОГИКА ОТОБРАЖЕНИЯ
    @Override
    public boolean isChannelsGroupsData(){
        // Channels are not grouped for display, which matches the empty
        // setChannelTypeByChannelsOfGroup below.
        return false;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params){
        // Returns null for every parameter collection, because this type has no display-mode
        // parameter.
        return null;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte mode){
        // User input for controller values is always text for this type, whatever the mode byte.
        return true;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey){
        // Delegates to the controller-level check, which returns false for every key, so this also
        // returns false.
        boolean canSet = canUserSetValueOfThisCommandForController(commandKey);
        return canSet;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller){
        // Commands of this controller always need titles, which getCommandTitles supplies.
        return true;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller){
        // The out-type parameter is searched for by number among the controller's current
        // parameters.
        ControllersParameter mode_param = ControllersParametersHelper.getParamByNumber(
                PARAM_NUMB_OUT_TYPE,
                controller.getParameters()
        );
        // If the controller has no such parameter, the channel's impulse flag is left as it was.
        if (mode_param == null) return;

        // The impulse flag comes from the parameter value, not from the channel's stored type.
        // This lets a changed setting reach the channel.
        boolean isImpulse = ChannelsHelper.isImpulseByType(mode_param.getValue());
        // The output channel may be missing from the controller, so the flag is set only when it
        // is found.
        Channel out_channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT);
        if (out_channel !=  null){
            ChannelsHelper.setChannelImpulse(out_channel, isImpulse);
        }
    }

    /**
     * Intentionally empty, because this type does not use channel groups (isChannelsGroupsData is
     * false).
     */
    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int channelType, boolean isImpulse) {}

    /**
     * Возвращает заголовки команд каналов
     */
    @Override
    public Map<String, String> getCommandTitles(
            String controller_key,
            String modeKey,
            ArrayList<String> abbreviations,
            int controller_type
    ) {
        // Builds a map from command key to title. OutStop and DiscreteInverse get their enum
        // names, and every other command gets an abbreviation. With two or more abbreviations,
        // OutOff uses index 1 and all the others use index 0. With one abbreviation, OutOff and
        // InInactive get no entry at all. For example, ["ON","OFF"] gives OutOn to "ON" and OutOff
        // to "OFF", while ["X"] gives OutOn to "X" and no OutOff entry.
        Map<String, String> result = new HashMap<>();

        //Команды каналов
        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(controller_key, modeKey);
        for (ChannelCommand_v2 command: commands){
            if (command.getType() == ChannelCommandType.OutStop) {
                result.put(command.getKey(), ChannelCommandType.OutStop.getName());
            } else if (command.getType() == ChannelCommandType.DiscreteInverse) {
                result.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());

            }else {
                //При одной аббревиатуре команды выключения пропускаются
                if (abbreviations.size() >= 2
                        || ((command.getType() != ChannelCommandType.OutOff) && (command.getType() != ChannelCommandType.InInactive))
                        )
                {
                    // Index 0 is the default for every command that reaches this point, including
                    // InInactive when two abbreviations are given.
                    int index = 0;
                    if (abbreviations.size() > 1) {//Аббревиатуры: 0 - ON, 1 - OFF.
                        if (command.getType() == ChannelCommandType.OutOff) {
                            index = 1;
                        }
                    }
                    // Keys are unique in a HashMap, so a command key repeated in the set keeps the
                    // last title written.
                    result.put(command.getKey(), abbreviations.get(index));
                }
            }
        }

        return result;
    }

    /**
     * Возвращает ключи ВСЕХ команд всех каналов для отображения на UI
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels(){
        //порядок команд определяется здесь
        LinkedHashSet<String> commandsKeysOfChannels = new LinkedHashSet<>();

        // Union of every key that the per-channel methods can return for the output channel. The
        // button and sensor key InValue is not in this list.
        commandsKeysOfChannels.add(ChannelCommandType.OutOn.toString());
        commandsKeysOfChannels.add(ChannelCommandType.OutOff.toString());
        commandsKeysOfChannels.add(ChannelCommandType.OutStop.toString());
        commandsKeysOfChannels.add(ChannelCommandType.DiscreteInverse.toString());

        return commandsKeysOfChannels;
    }

    /**
     * Возвращает ключи команд конкретного канала контроллера в заданном режиме канала
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(
            Channel selectedChannel,
            int controllerMode,
            byte channelMode
    ){
        // A null channel yields an empty set rather than an exception.
        if (selectedChannel == null) return new LinkedHashSet<>();

        //КНОПКА - одно значение
        if (selectedChannel.getNumber() == CH_NUMB_IN_BUTTON) return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));

        //в зависимости от типа канала
        LinkedHashSet<String> commandsKeysOfChannelByChannelMode = new LinkedHashSet<>();

        // The temperature channel offers only InValue. An output channel offers On, then Stop or
        // Off, then Inverse. Any other channel, such as the virtual one, gets an empty set.
        if (isSensorChannel(selectedChannel.getNumber())){
            commandsKeysOfChannelByChannelMode.add(ChannelCommandType.InValue.toString());
        } else if (ChannelsHelper.isOutChannelByType(selectedChannel.getChannelType())) {
            commandsKeysOfChannelByChannelMode.add(ChannelCommandType.OutOn.toString());
            // The impulse choice here comes from the channelMode argument, not from the channel
            // itself, so a caller can list the keys for a mode the channel does not have yet. For
            // example, mode 1 gives [OutOn, OutStop, DiscreteInverse], and mode 0 or any other
            // byte gives [OutOn, OutOff, DiscreteInverse].
            if (channelMode == MODE_CH_OUT_IMPULSE){
                commandsKeysOfChannelByChannelMode.add(ChannelCommandType.OutStop.toString());
            } else {
                commandsKeysOfChannelByChannelMode.add(ChannelCommandType.OutOff.toString());
            }
            commandsKeysOfChannelByChannelMode.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commandsKeysOfChannelByChannelMode;
    }

    /**
     * Возвращает ключи команд конкретного канала контроллера
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode){
        // Same layout as the by-mode variant, but the impulse choice is read from the channel's
        // own type.
        if (channel == null) return new LinkedHashSet<>();

        //КНОПКА - одно значение
        if (channel.getNumber() == CH_NUMB_IN_BUTTON) return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));

        //в зависимости от типа канала
        LinkedHashSet<String> commandsKeysOfChannel = new LinkedHashSet<>();

        if (isSensorChannel(channel.getNumber())){
            commandsKeysOfChannel.add(ChannelCommandType.InValue.toString());
        } else if (ChannelsHelper.isOutChannelByType(channel.getChannelType())) {
            commandsKeysOfChannel.add(ChannelCommandType.OutOn.toString());
            // For example, an impulse output gives [OutOn, OutStop, DiscreteInverse], and a static
            // output gives [OutOn, OutOff, DiscreteInverse].
            if (ChannelsHelper.isImpulseByType(channel.getChannelType())){
                commandsKeysOfChannel.add(ChannelCommandType.OutStop.toString());
            } else {
                commandsKeysOfChannel.add(ChannelCommandType.OutOff.toString());
            }
            commandsKeysOfChannel.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commandsKeysOfChannel;
    }

    /**
     * Возвращает ключи ВСЕХ команд всех параметров
     */
    @Override
    public Set<String> getCommandsKeysOfParameters(){
        // This type has no parameter commands, so this and the parameter key methods below return
        // empty sets.
        return new HashSet<>();
    }

    /**
     * Возвращает ключи команд конкретного параметра контроллера
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode){
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode){
        // The parameter mode is ignored, and the result is the same as getCommandsKeysOfParameter,
        // which is empty.
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    /**
     * Возвращает ключи ВСЕХ команд всего устройства
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfController(){
        // There are no controller-level commands; only channels carry commands.
        return new LinkedHashSet<>();
    }

    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels){
        // The output is the only control channel, whatever collection is passed in.
        Set<Integer> controlChannelsNumbers = new LinkedHashSet<>();
        controlChannelsNumbers.add(CH_NUMB_OUT);

        return controlChannelsNumbers;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode){
        // No parameters act as controls, so this set and the mask set below are empty for every
        // mode.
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
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int mode){
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(
            int controllerMode,
            Channel channel,
            Collection<ControllersParameter> params
    ){
        // The channel is dereferenced without a null check, so callers must pass a non-null
        // channel. The button and the temperature channel get InValue only. Every other number,
        // the virtual channel included, gets the output key set.
        if (channel.getNumber() == CH_NUMB_IN_BUTTON || isSensorChannel(channel.getNumber())) return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));

        LinkedHashSet<String> commandsKeysOfControllerChannel = new LinkedHashSet<>();

        commandsKeysOfControllerChannel.add(ChannelCommandType.OutOn.toString());

        // Unlike getCommandsKeysOfChannel, this reads the channel's getIsImpulse flag, which
        // updateChannelsTypeByParameters keeps in step with the out-type parameter.
        if (channel.getIsImpulse()){
            commandsKeysOfControllerChannel.add(ChannelCommandType.OutStop.toString());
        } else {
            commandsKeysOfControllerChannel.add(ChannelCommandType.OutOff.toString());
        }

        commandsKeysOfControllerChannel.add(ChannelCommandType.DiscreteInverse.toString());

        return commandsKeysOfControllerChannel;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(
            int controllerMode,
            ControllersParameter controllerParam
    ){
        LinkedHashSet<String> commandsKeysOfControllerParam = new LinkedHashSet<>();

        return commandsKeysOfControllerParam;
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(
            int controllerMode,
            Collection<ControllersParameter> params
    ){
        // Scenario clauses may use the output, the button and the temperature channels. The
        // virtual channel (3) is not offered.
        LinkedHashSet<Integer> allChannelsNumbersByMode = new LinkedHashSet<>();

        allChannelsNumbersByMode.add(CH_NUMB_OUT);
        allChannelsNumbersByMode.add(CH_NUMB_IN_BUTTON);
        allChannelsNumbersByMode.add(CH_NUMB_TEMP);

        return allChannelsNumbersByMode;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(
            int controllerMode,
            Collection<Channel> channels,
            Collection<ControllersParameter> params
    ){
        LinkedHashSet<Integer> outChannelsNumbersByMode = new LinkedHashSet<>();

        // Only channel 0 is an output, whatever the mode, channels or parameters.
        outChannelsNumbersByMode.add(CH_NUMB_OUT);

        return outChannelsNumbersByMode;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode){
        // No parameter controls an output, so the set is empty.
        LinkedHashSet<Integer> outControlParamsNumbersByMode = new LinkedHashSet<>();

        return outControlParamsNumbersByMode;
    }


    ////////////////////////////////////////////////////////////////////////////
    //УПРАВЛЕНИЕ
    ////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey){
        // Only InValue takes a user-entered value, and every other channel command has a fixed
        // value. The commandKey must be non-null, because equals is called on it.
        if (commandKey.equals(ChannelCommandType.InValue.toString())) {
            return true;
        }

        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey){
        // No controller-level command takes a user-entered value.
        return false;
    }

    //Получение значений (get)
    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue){
        // No controller-level command sets channel values, so the map is always empty.
        return new HashMap<>();
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue){
        // Always returns the helper's undefined value, because no parameter follows a controller
        // command.
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    //Состояния
    @Override
    public LinkedHashSet<String> getStatesOfAllModes(){
        // This type has no controller-level states in any mode.
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode){
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(
            int controllerMode,
            int channelNumber,
            byte channelMode,
            Collection<Channel> channels,
            Collection<ControllersParameter> params){
        // The channel mode is ignored, because the states depend only on the channel number.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(
            int controllerMode,
            int channelNumber,
            Collection<Channel> channels,
            Collection<ControllersParameter> params
    ){
        LinkedHashSet<String> statesKeysOfChannelByControllerMode = new LinkedHashSet<>();

        // The case labels are the literal numbers of CH_NUMB_OUT, CH_NUMB_IN_BUTTON and
        // CH_NUMB_TEMP. Case 0 gives OutOn and OutOff. Case 1 adds the InValue command key string.
        // Case 2 adds the InValue state key. Any other number, such as 3, gives an empty set.
        switch (channelNumber){
            case 0:
                statesKeysOfChannelByControllerMode.add(ChannelState.OutOn.getKey());
                statesKeysOfChannelByControllerMode.add(ChannelState.OutOff.getKey());

                break;
            case 1:
                statesKeysOfChannelByControllerMode.add(ChannelCommandType.InValue.toString());

                break;
            case 2:
                statesKeysOfChannelByControllerMode.add(ChannelState.InValue.getKey());

                break;
        }

        return statesKeysOfChannelByControllerMode;
    }

    //Режимы
    @Override
    public Set<Byte> getModes(){
        // There are no controller modes, so the mode code, key and titles below are 0 or empty
        // strings for any input.
        return new HashSet<>();
    }

    @Override
    public byte getModeCode(int controllerMode) {
        return 0;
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
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber){
        // The output gets both output modes. The temperature channel gets the input modes, which
        // is an empty set. The button and any other number also get an empty set.
        if (isOutChannel(channelNumber)) {
            return getOutChannelsModes();
        }

        if (isInChannel(channelNumber)) {
            return getInChannelsModes();
        }

        return new LinkedHashSet<>();
    }

    /**
     * A new set is built on each call, in the fixed order STATIC then IMPULSE, so callers may
     * modify the result.
     */
    public static LinkedHashSet<Byte> getOutChannelsModes(){
        LinkedHashSet<Byte> out_channels_modes = new LinkedHashSet<>();

        out_channels_modes.add(MODE_CH_OUT_STATIC);
        out_channels_modes.add(MODE_CH_OUT_IMPULSE);

        return out_channels_modes;
    }

    /**
     * Input channels have no selectable modes.
     */
    public static LinkedHashSet<Byte> getInChannelsModes(){
        LinkedHashSet<Byte> in_channels_modes = new LinkedHashSet<>();

        return in_channels_modes;
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel){
        // The channel must be non-null. The temperature channel reports mode 0, and every other
        // channel, including the button, is given an output mode from its impulse flag.
        if (isInChannel(channel.getNumber())){
            return 0;
        } else {
            return getModeOfOutChannel(channel);
        }
    }
    private static byte getModeOfOutChannel(Channel channel){
        byte mode;

        // An impulse channel gives MODE_CH_OUT_IMPULSE (1), and any other channel gives
        // MODE_CH_OUT_STATIC (0).
        if (channel.getIsImpulse()){
            mode = MODE_CH_OUT_IMPULSE;
        } else {
            mode = MODE_CH_OUT_STATIC;
        }

        return mode;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber){
        // Parameters have no modes, and getParamMode returns -1 for any parameter.
        return new LinkedHashSet<>();
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    ////////////////////////////////////////////////////////////////////////////
    //ЛОГИКА ВЗАИМОДЕЙСТВИЯ МЕЖДУ ЗНАЧЕНИЕМ КОМАНД В UI И МОДЕЛЬЮ
    ////////////////////////////////////////////////////////////////////////////
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue){
        //out
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            // The controller mode and channel number are ignored. OutSetValue passes the given
            // value through, OutOn gives 1, OutOff and OutStop both give 0, and any other key,
            // such as InValue, gives Integer.MIN_VALUE, meaning no value.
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

    /**
     * Same mapping as getChannelValueByCommandKeyAndControllerValue. For example, OutSetValue with
     * 7 gives 7, and DiscreteInverse gives Integer.MIN_VALUE.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue){
        //out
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
    public String getCommandKeyByChannelValue(
            int controllerMode,
            int channelNumber,
            int channelValue,
            Collection<Channel> channels
    ){
        // The checks run in order, so the temperature and the button return InValue before any
        // output logic runs.
        if (isSensorChannel(channelNumber)) return ChannelCommandType.InValue.toString();
        if (channelNumber == CH_NUMB_IN_BUTTON) return ChannelCommandType.InValue.toString();

        //out
        if (isOutChannel(channelNumber)) {
            // Looks the channel up in the passed collection, because the impulse flag decides
            // between Stop and Off. A missing channel falls back to OutOff.
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channel == null) return ChannelCommandType.OutOff.toString();

            // Only 0 counts as off. Any other value, negative ones included, gives OutOn. For
            // example, 0 on an impulse channel gives OutStop, 0 on a static channel gives OutOff,
            // and 1 on either gives OutOn.
            if (channelValue == 0) {
                return channel.getIsImpulse() ? ChannelCommandType.OutStop.toString() : ChannelCommandType.OutOff.toString();
            } else {
                return ChannelCommandType.OutOn.toString();
            }
        }

        //in
        if (isInChannel(channelNumber)){
            if (channelValue == 0) {
                return ChannelCommandType.InInactive.toString();
            } else if (channelValue > 0) {
                return ChannelCommandType.InActive.toString();
            }
        }

        // Numbers that match none of the branches, such as the virtual channel 3, get an empty
        // key.
        return "";
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        // Command titles come from getCommandTitles instead, so the per-key and per-parameter
        // lookups return empty strings.
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controller_type, ControllersParameter param, String command_key) {
        return "";
    }

    //ДОПОЛНИТЕЛЬНЫЕ МЕТОДЫ
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode){
        // Marks channels 0 and 2 as signed. Other channel numbers are absent from the map rather
        // than false. The double-brace form creates an anonymous HashMap subclass.
        return new HashMap<Integer, Boolean>(){{
            put(0, true);
            put(2, true);
        }};
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues){
        // No value scaling is needed for this type, so this and the converters below only copy the
        // map. The LinkedHashMap variants keep the input's iteration order.
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues){
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues){
        return new HashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues){
        return new HashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(
            int controllerMode,
            Map<Integer, Integer> channelsValues
    ){
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues){
        return new HashMap<>(channelsValues);
    }

    ////////////////////////////////////////////////////////////////////////////
    //ГЛОБАЛЬНЫЙ ПРИНЦИП РАБОТЫ В ЗАВИСИМОСТИ ОТ ТИПА КОНТРОЛЛЕРА
    ////////////////////////////////////////////////////////////////////////////
    /**
     * Ключ единственной команды канала: для импульсного или выключенного канала - включение,
     * для включенного - выключение
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel){
        // The temperature channel has no single command. The button is not an input channel by
        // isInChannel, so it falls through to the impulse test on its type. For example, a static
        // output with value 0 gives OutOn and with value 1 gives OutOff, while an impulse output
        // gives OutOn whatever its value.
        if (isInChannel(channel.getNumber())){
            return "";
        }

        return ChannelsHelper.isImpulseByType(channel.getChannelType()) ?
                ChannelCommandType.OutOn.toString() :
                (
                        ChannelsHelper.getChannelValueAsInteger(channel) == 0 ?
                                ChannelCommandType.OutOn.toString() : ChannelCommandType.OutOff.toString()
                );
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues){
        // None of the controller- or parameter-based key lookups apply to this type, so they
        // return empty strings.
        return "";
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue){
        return "";
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue){
        return "";
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey){
        return "";
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey){
        return "";
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber){
        // Channel values are never summed, and getSumChannelValue returns the Integer.MIN_VALUE
        // sentinel.
        return false;
    }
    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues){
        return Integer.MIN_VALUE;
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues){
        // This and the next three methods return placeholders for any input: Integer.MIN_VALUE for
        // values and -1 for the channel number.
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue){
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue){
        return Integer.MIN_VALUE;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode){
        return -1;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode){
        return Integer.MIN_VALUE;
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params){
        // Only channel 0 selects a parameter number. For any other channel the lookup is made with
        // Integer.MIN_VALUE. For example, {0: 0} looks up parameter -102 and {0: 1} looks up -101.
        // A parameter's title is added only when one with that number exists in params.
        ArrayList<String> speech_tags = new ArrayList<>();
        for (int channel_numb: channelsValues.keySet()){
            int param_number = Integer.MIN_VALUE;

            if (channel_numb == 0){
                param_number = (channelsValues.get(channel_numb) == 0) ?
                        MILLSW10Helper.PARAM_NUMB_OUT_SPEECH_TAG_OFF
                        :
                        MILLSW10Helper.PARAM_NUMB_OUT_SPEECH_TAG_ON;//out. 0 - OFF
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                    param_number,
                    params
            );
            if (param != null){
                speech_tags.add(param.getTitle());
            }
        }

        return speech_tags;
    }

    //////////////////////////////////////////////////
    ////ЗНАЧЕНИЕ КАНАЛА
    //////////////////////////////////////////////////

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue){
        // The output and unknown numbers, such as the virtual channel, use the discrete parser.
        // The button uses the analog parser with factor 1.0F. The temperature uses the sensor
        // helper's model conversion.
        switch (channelNumber){
            case CH_NUMB_OUT:
                return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
            case CH_NUMB_IN_BUTTON:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1.0F);
            case CH_NUMB_TEMP:
                return ModeSensorHelper.convertTemperatureForModel(channelValue);
            default:
                return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
        }
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue){
        // This mirrors convertChannelValueFromUiToModel. The button is formatted as an analog
        // value with factor 1 and 0 as the third argument, and the temperature goes through the
        // sensor helper unless it holds the absent marker.
        switch (channelNumber){
            case CH_NUMB_OUT:
                return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
            case CH_NUMB_IN_BUTTON:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1, 0);
            case CH_NUMB_TEMP:
                //-10000 - датчик отсутствует
                return channelValue == -10000 ? RelayTempHumHelper.VALUE_SENSOR_ABSENT_STR : ModeSensorHelper.convertTemperatureForUi(channelValue);
            default:
                return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
        }
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue){
        // Every parameter number uses the same conversion with factor 1, whatever the mode.
        return ControllersParametersHelper.convertParamValueFromString(
                paramValue,
                1
        );
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue){
        // Same factor 1 as convertParamValueFromUiToModel, so a value formatted here converts back
        // to the same int there.
        return ControllersParametersHelper.convertParamValueToString(
                paramValue,
                1
        );
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue){
        // Parameter masks are not used, so the mask converters, units and titles return empty
        // strings or Integer.MIN_VALUE.
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue){
        return Integer.MIN_VALUE;
    }

    @Override
    public String getParamMea(byte param_mode, int param_numb){
        return "";
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber){
        return "";
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber){
        // Reports a two-value discrete channel for every mode and channel number.
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        // The string form is checked by first converting it with convertChannelValueFromUiToModel,
        // which uses the analog parser for the button, and then applying the same inclusive 0-9
        // range as the int overload. A string that converts to 12 is rejected.
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            int value_converted = convertChannelValueFromUiToModel(controllerMode, channelNumber, channelValueString);
            if ((value_converted < 0)
                    || (value_converted > 9)
            ) return false;

            return true;
        }

        return true;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(
            int controllerMode,
            Collection<Channel> channels,
            Collection<ControllersParameter> params,
            Controller controller
    ) {
        // Collects universal keys of output channels (only number 0) whose type is impulse. The
        // trigger variant below takes the non-impulse ones, so each output channel lands in
        // exactly one of the two sets.
        LinkedHashSet<String> keys_of_independence_out_impulse_channels = new LinkedHashSet<>();

        for (Channel channel: channels){
            if (isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType())){
                keys_of_independence_out_impulse_channels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }

        return keys_of_independence_out_impulse_channels;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(
            int controllerMode,
            Collection<Channel> channels,
            Controller controller
    ) {
        // This is the complement of getKeysOfIndependenceOutImpulseChannels: it takes output
        // channels whose type is not impulse.
        LinkedHashSet<String> keys_of_independence_out_triggered_channels = new LinkedHashSet<>();

        for (Channel channel: channels){
            if (isOutChannel(channel.getNumber()) && !ChannelsHelper.isImpulseByType(channel.getChannelType())){
                keys_of_independence_out_triggered_channels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }

        return keys_of_independence_out_triggered_channels;
    }

    ////////////////////////////////////////////////
    //ЛОГИКА ВЗАИМОДЕЙСТВИЯ МЕЖДУ ПАРАМЕТРОМ/КОМАНДОЙ В UI И МОДЕЛЬЮ
    ////////////////////////////////////////////////
    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey){
        // Parameter masks are never combined with AND, and parameters are never signed.
        return false;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber){
        return false;
    }


    @Override
    public int getNumberOfComplexVirtualChannel(){
        // The virtual channel number is 3. It is not in the statistics or scenario channel lists.
        return CH_NUMB_VIRTUAL;
    }

    //STATISTICS и GRAPHICS
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion){
        // The firmware version is ignored, and statistics always cover channels 0, 1 and 2.
        ArrayList<Integer> result = new ArrayList<>();

        result.add(CH_NUMB_OUT);
        result.add(CH_NUMB_IN_BUTTON);
        result.add(CH_NUMB_TEMP);

        return result;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(
            int controllerMode,
            int firmwareVersion,
            Collection<ControllersParameter> params
    ){
        // Same channels as getChannelsNumbersOfStatistics, returned as an ordered set, whatever
        // the mode, firmware or parameters.
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        result.add(CH_NUMB_OUT);
        result.add(CH_NUMB_IN_BUTTON);
        result.add(CH_NUMB_TEMP);

        return result;
    }

    ///////////////////////
    //STATISTICS
    ///////////////////////

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion){
        // Statistics cover only parameter number 0, which is the value of
        // PARAM_NUMB_RELAY_MODE_TYPE.
        ArrayList<Integer> result = new ArrayList<>();

        result.add(0);

        return result;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(
            int controllerMode,
            int firmwareVersion,
            Collection<ControllersParameter> params
    ){
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        // Same single parameter 0 as getParamsNumbersOfStatistics, whatever the mode, firmware or
        // parameters.
        result.add(0);

        return result;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
            String controllerKey,
            byte mode,
            Collection<Channel> channels,
            Map<Integer, Integer> channelsValues,
            Controller controller,
            Map<String, Set<ChannelCommand_v2>> commands
    ){
        // Builds one row per output-side value: the channel name, then the command alias for the
        // value, with an optional countdown suffix. Entries are skipped when the channel number is
        // null, when it is the temperature or the button, when the value is null, or when no
        // channel with that number exists.
        ArrayList<StatisticsEntityDataUi> commands_and_channels_numbers = new ArrayList<>();

        for (Integer channelNumber : channelsValues.keySet()){
            // The null test must come first. isInChannel takes an int and the == with
            // CH_NUMB_IN_BUTTON unboxes, so a null key would throw without this short-circuit.
            if ((channelNumber == null) ||
                    isInChannel(channelNumber) ||
                    (channelNumber == CH_NUMB_IN_BUTTON)
            ) {
                continue;
            }

            Integer channelValue = channelsValues.get(channelNumber);
            if (channelValue == null) {
                continue;
            }

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channel == null) continue;

            // The key includes the mode, so commands are found only if the map was filled using
            // keys built with the same mode.
            String channelKeyUniversal = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
            Set<ChannelCommand_v2> channel_commands = commands.get(channelKeyUniversal);

            // A value that encodes a countdown timer gets its converted form appended in
            // parentheses after the alias. Any other value gets no suffix.
            String addStr = ChannelsHelper.isChannelValueCountdownTimer(channelValue) ? " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue) +")" : "";

            // The mode byte is passed as the controller mode, which getCommandKeyByChannelValue
            // ignores. The value then picks OutOn, OutOff or OutStop.
            String commandKey = getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels);
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(channel_commands, commandKey);
            // An unknown command leaves an empty alias, but the countdown suffix is still
            // appended.
            String command_alias = (command == null) ? "" : command.getAlias();
            command_alias += addStr;

            String channel_name = channel.getName();
            StatisticsEntityDataUi channelsOrControllerValueByCommand =
                    new StatisticsEntityDataUi(
                            channel_name,
                            command_alias,
                            "",
                            channelNumber
                    );

            commands_and_channels_numbers.add(channelsOrControllerValueByCommand);
        }

        return commands_and_channels_numbers;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(
            String controllerKey,
            byte mode,
            Collection<Channel> channels,
            SparseIntArray channelsValues,
            Controller controller,
            Map<String, Set<ChannelCommand_v2>> commands
    ){
        ArrayList<StatisticsEntityDataUi> commands_and_channels_numbers = new ArrayList<>();

        // Walks the SparseIntArray by index and keeps only the temperature channel and the button.
        // All other numbers are left to the output statistics method.
        for (int i = 0; i < channelsValues.size(); i++) {
            int channelNumber = channelsValues.keyAt(i);
            if (!isInChannel(channelNumber) && (channelNumber != CH_NUMB_IN_BUTTON)) {
                continue;
            }

            // The key came from keyAt, so get finds the stored value.
            int channelValue = channelsValues.get(channelNumber);

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channel == null) continue;

            String channelKeyUniversal = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
            Set<ChannelCommand_v2> channel_commands = commands.get(channelKeyUniversal);

            String commandKey = getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels);
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(channel_commands, commandKey);
            String command_alias = (command == null) ? "" : command.getAlias();

            // Both channels that pass the filter show their formatted value instead of the command
            // alias. The temperature goes through the sensor conversion, and the button uses the
            // same analog formatting as convertChannelValueFromModelToUi.
            if (channelNumber == CH_NUMB_TEMP) {
                command_alias = ModeSensorHelper.convertTemperatureForUi(channelValue);
            } else if (channelNumber == CH_NUMB_IN_BUTTON){
                command_alias = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1, 0);
            }

            // Only the temperature gets a unit, and the button gets an empty string.
            String measure_str = getMeaByChannelNumber(channelNumber, mode);

            //Имя
            String name;
            // The button always gets the button label from resources. Other channels use their own
            // name, and a null or empty name falls back to the generic input-channel label.
            if (channelNumber == CH_NUMB_IN_BUTTON){
                name = AppCore.getContext().getString(R.string.unit_button);
            } else {
                name = channel.getName();
            }
            if ((name == null) || (name.equals(""))) {
                name = AppCore.getContext().getString(R.string.controllers_channel_in);
            }

            StatisticsEntityDataUi channelsOrControllerValueByCommand =
                    new StatisticsEntityDataUi(
                            name,
                            command_alias,
                            measure_str,
                            channelNumber
                    );

            commands_and_channels_numbers.add(channelsOrControllerValueByCommand);
        }

        return commands_and_channels_numbers;
    }

    /**
     * The mode is ignored. Only CH_NUMB_TEMP has a unit, and every other number, listed or not,
     * gets an empty string.
     */
    private String getMeaByChannelNumber(int channelNumber, byte mode){
        switch(channelNumber){
            case CH_NUMB_TEMP : return ModeSensorHelper.MEA_TEMPERATURE;

            case CH_NUMB_OUT :
            case CH_NUMB_IN_BUTTON :
            default: return "";
        }
    }

    private String getMeaByChannelNumber_Sensor(int channelNumber, byte mode) {
        return ModeSensorHelper.getMeaByChannelIndex(
                getChannelIndexOfSensorByChannelNumber(channelNumber),
                mode
        );
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(
            int controllerMode,
            int paramMaskNumber
    ){
        // Parameter masks have no commands, so both mask key methods return empty sets.
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks(){
        return new LinkedHashSet<>();
    }

    @Override
    public boolean updateChannelsNamesByParams(
            Collection<Channel> channels,
            Map<Integer, Integer> paramsValues
    ){
        // Channel names are never derived from parameters, so this always reports no change.
        return false;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber){
        // Only the output channel (0) has daily-average values.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        // The mode and collection overloads ignore their extra argument and use the static tests
        // below.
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

    ////////////////////////////////////////////////////////////////////////////
    public static boolean isOutChannel(int channel_number) {return channel_number== CH_NUMB_OUT;}

    /**
     * Only the temperature channel counts as an input. The button is excluded, which is why
     * callers check CH_NUMB_IN_BUTTON separately.
     */
    public static boolean isInChannel(int channel_number) {
        return channel_number== CH_NUMB_TEMP;
    }

    /**
     * Same test as isInChannel. The temperature channel is both the only input and the only
     * sensor.
     */
    private boolean isSensorChannel(int channel_number) {return channel_number==CH_NUMB_TEMP; }

    /**
     * Channel groups are not used, so verification never reports a change.
     */
    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(
            Controller controller,
            Collection<ChannelsGroup> groups
    ){return false;}

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        // Returns the same object untouched, because statistics values need no conversion for this
        // type.
        return data;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        // No controller mode has several states, matching the empty state sets above.
        return false;
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        // No help text is provided for the clock or for any channel, so both methods return empty
        // help objects.
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(
            int channelNumber,
            Collection<Channel> channels,
            Collection<ControllersParameter> params
    ) {
        HelpInfo helpInfo = HelpInfo.createEmpty();

        return helpInfo;
    }

    /**
     * Returns a new empty list. The mPortHelper field initializer calls this during construction,
     * so the port helper starts with no ports.
     */
    @Override
    public ArrayList<ControllerPort> getPorts() {return new ArrayList<>();}
}
