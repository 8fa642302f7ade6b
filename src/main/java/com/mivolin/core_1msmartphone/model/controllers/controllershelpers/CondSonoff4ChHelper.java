/*
 * Describes one controller type to the rest of the app: a single relay output on channel 0, three
 * discrete inputs on channels 1 to 3, temperature and humidity inputs on 4 and 5, and a virtual
 * channel number 6. Its parameters are a comfort value (1) and a cold/warm bit kept in parameter
 * 0. One lazily created instance answers, through ControllerHelperBase overrides, which command
 * and state keys each channel or parameter accepts and how command keys map to channel and
 * parameter values and back. It also converts values between model integers and UI strings.
 * Parameter 0 is handled as a mask, so every mask method first checks
 * getControlParametersMaskNumbers and returns an empty or Integer.MIN_VALUE result for any other
 * number. The statistics builders near the end turn raw channel values into named, formatted rows
 * by reusing the command-key and conversion methods above.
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
 * Apart from the two helper fields, every answer comes from the fixed channel and parameter
 * numbers declared below. Many overrides take a controllerMode argument, but only getModeCode and
 * getModeTitleForStatistics read it, through the cold/warm bit and the sensor part of the mode
 * byte.
 */
public class CondSonoff4ChHelper extends ControllerHelperBase {

    private static final String TAG ="1m_c"+CondSonoff4ChHelper.class.getSimpleName();
    private static final String TAG_LOG = "c"+CondSonoff4ChHelper.class.getSimpleName() +" ";

    static final  String  VALUE_SENSOR_ABSENT_STR = ModeSensorHelper.VALUE_SENSOR_ABSENT_STR;

    public static final int VALUE_SENSOR_ABSENT = -10000;

    /**
     * Holds the shared instance created on the first getInstance call; the constructor is private,
     * so getInstance is the only way to obtain one.
     */
    private static CondSonoff4ChHelper instance;

    /**
     * Synchronized so that two threads racing on the first call cannot each create an instance,
     * which would give callers different port and statistic helpers.
     */
    public static synchronized CondSonoff4ChHelper getInstance() {
        if (instance == null)
            instance = new CondSonoff4ChHelper();

        return instance;
    }

    private CondSonoff4ChHelper(){
        super();

    }

    /**
     * Built in a field initializer, which runs after super() returns, so getPorts() is called on
     * this instance while it is still being constructed; here getPorts only returns a new empty
     * list. The remaining arguments are four Integer.MIN_VALUE values followed by CH_NUMB_OUT four
     * times.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
            Integer.MIN_VALUE, CH_NUMB_OUT, CH_NUMB_OUT, CH_NUMB_OUT, CH_NUMB_OUT);

    /**
     * Created once per instance and returned by getStatisticHelper, so every caller shares the
     * same StatisticHelper, sized by PARAM_NUMB_STATISTICS (5).
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * A compile-time constant, so its value is already fixed when the field initializer above
     * reads it, even though it is declared later in the class.
     */
    private static final int PARAM_NUMB_STATISTICS = 5;

    //---------------------------------------------------------------------------
    //params
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    /**
     * Parameter numbers. Parameter 0 (PARAM_NUMB_RELAY_MODE_TYPE) holds the cold/warm bit and is
     * reported only through the mask methods. Parameter 1 is the only parameter that accepts a
     * command (OutSetValue), has a unit, or counts as signed.
     */
    public static final int PARAM_NUMB_COMFORT = 1;
    public static final int PARAM_NUMB_DEVIATION_PLUS = 2;
    public static final int PARAM_NUMB_DEVIATION_MINUS = 3;
    public static final int PARAM_NUMB_DEVIATION_TURBO = 4;
    /**
     * None of the switches in this class has a case for these negative numbers; only the two
     * speech-tag numbers are used, as lookup keys in getSpeechTagsForNewChannelsValues.
     */
    public static final int PARAM_NUMB_MIN_VALUE = -31;
    public static final int PARAM_NUMB_MAX_VALUE = -32;
    public static final int PARAM_NUMB_OUT_NAME = -1;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;


    //---------------------------------------------------------------------------
    //channels

    public static final int CH_NUMB_OUT = 0;
    /**
     * Physical channel numbers. Channel 0 is the only output. Inputs 1 to 3 count as active when
     * their value is positive, and inputs 4 and 5 carry sensor readings converted by
     * ModeSensorHelper. Number 6 is returned only by getNumberOfComplexVirtualChannel and appears
     * in no channel list or switch here.
     */
    public static final int CH_NUMB_IN_COLD = 1;
    public static final int CH_NUMB_IN_WARM = 2;
    public static final int CH_NUMB_IN_TURBO = 3;
    public static final int CH_NUMB_IN_TEMPERATURE = 4;
    public static final int CH_NUMB_IN_HUMIDITY = 5;
    public static final int CH_NUMB_VIRTUAL = 6;

    /**
     * All three single-mode constants are 0, so getChannelMode always reports 0.
     * getAllChannelModes reports {0} for channels 0 to 5, and getParamMode reports 0 for the
     * comfort parameter.
     */
    public static final byte MODE_CH_OUT_STATIC = 0;
    private static final byte MODE_CH_IN_VALUE = 0;
    public static final byte MODE_PARAM_VALUE = 0;

    public static final int DEFAULT_VALUE_INIT_VALUE = 0;
    public static final int DEFAULT_VALUE_MIN_VALUE = 0;
    public static final int DEFAULT_VALUE_MAX_VALUE = 1000;
    public static final int DEFAULT_VALUE_COMFORT = 220;
    public static final int DEFAULT_VALUE_DEVIATION = 20;
    public static final int DEFAULT_VALUE_DEVIATION_TURBO = 40;

    /**
     * Bit 0 of the mode byte selects cold (0) or warm (1). isColdModeFlag reads this bit, and the
     * mask methods for parameter 0 report the same two values.
     */
    public static final int BIT_NUMBER_OF_MODE_COLD_WARM = 0;

    public static final int DEFAULT_VALUE_DELAY_ON = 0;
    public static final int DEFAULT_VALUE_DELAY_OFF = 0;

    /**
     * getSpeechTagsForNewChannelsValues treats an output value equal to CH_OUT_VALUE_OFF as off
     * and any other value, not only 1, as on.
     */
    public static final int CH_OUT_VALUE_OFF = 0;
    public static final int CH_OUT_VALUE_ON = 1;

    public static final int BIT_VALUE_OF_MODE_COLD = 0;
    public static final int BIT_VALUE_OF_MODE_WARM = 1;

    /**
     * The mask values equal the bit values, so getModes returns exactly {0, 1}, the cold and warm
     * settings of bit 0.
     */
    private static final int MASK_MODE_COLD = BIT_VALUE_OF_MODE_COLD;
    private static final int MASK_MODE_WARM = BIT_VALUE_OF_MODE_WARM;

    /**
     * Returns the union of the keys that getCommandsKeysOfChannel can return across all channels,
     * in a fixed order kept by the LinkedHashSet.
     */
    @Override
    public LinkedHashSet<String>  getCommandsKeysOfChannels(){
        LinkedHashSet<String> commandKeys = new LinkedHashSet<>();

        commandKeys.add(ChannelCommandType.OutOn.toString());
        commandKeys.add(ChannelCommandType.OutOff.toString());
        commandKeys.add(ChannelCommandType.InActive.toString());
        commandKeys.add(ChannelCommandType.InInactive.toString());
        commandKeys.add(ChannelCommandType.InValue.toString());
        commandKeys.add(ChannelCommandType.DiscreteInverse.toString());

        return commandKeys;
    }

    /**
     * Channel mode plays no part, because each channel has a single mode (MODE_CH_OUT_STATIC or
     * MODE_CH_IN_VALUE); this delegates to the mode-free variant.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode){
        return getCommandsKeysOfChannel( selectedChannel, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode){

        // A null channel yields an empty set rather than an exception.
        if ( channel == null)
            return new LinkedHashSet<>();

        LinkedHashSet<String> commands = new LinkedHashSet<>();

        // Output 0 accepts on, off and inverse; discrete inputs accept active and inactive; sensor
        // inputs accept a value. Channel 6 and any other number match no case and yield an empty
        // set.
        switch (channel.getNumber()) {
            case CH_NUMB_OUT:
                commands.add(ChannelCommandType.OutOn.toString());
                commands.add(ChannelCommandType.OutOff.toString());

                commands.add(ChannelCommandType.DiscreteInverse.toString());
                break;

            case CH_NUMB_IN_COLD:
            case CH_NUMB_IN_WARM:
            case CH_NUMB_IN_TURBO:
                commands.add(ChannelCommandType.InActive.toString());
                commands.add(ChannelCommandType.InInactive.toString());
                break;

            case CH_NUMB_IN_TEMPERATURE:
            case CH_NUMB_IN_HUMIDITY:
                commands.add(ChannelCommandType.InValue.toString());
                break;
        }

        return commands;
    }

    /**
     * OutSetValue is the only parameter command; getCommandsKeysOfParameter below shows that only
     * the comfort parameter accepts it.
     */
    @Override
    public Set<String> getCommandsKeysOfParameters() {

        Set<String> commands = new HashSet<>();

        commands.add(ChannelCommandType.OutSetValue.toString());

        return commands;
    }

    /**
     * Parameter mode plays no part, because the comfort parameter has the single mode
     * MODE_PARAM_VALUE.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode){
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode){
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        // Only comfort gets OutSetValue. Parameter 0 gets an empty set here because its commands
        // come from getCommandsKeysOfControllerParamMaskByControllerTypeAndMode instead.
        switch (param.getNumber()){
            case CondSonoff4ChHelper.PARAM_NUMB_COMFORT:
                commands.add(ChannelCommandType.OutSetValue.toString());
                break;
        }

        return commands;
    }

    /**
     * Controller-level command lists are empty. Control goes through channel 0, parameter 1 and
     * the parameter-0 mask, as reported by the three methods that follow.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfController(){
        return new LinkedHashSet<>();
    }

    /**
     * Always returns {0}, whatever channels are passed in.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers( Collection<Channel> channels) {

        Set<Integer> numbers = new LinkedHashSet<>();

        numbers.add(CondSonoff4ChHelper.CH_NUMB_OUT);

        return numbers;
    }

    @Override
    public Set<Integer> getControlParametersNumbers( int controllerMode) {
        Set<Integer> numbers = new HashSet<>();

        numbers.add(CondSonoff4ChHelper.PARAM_NUMB_COMFORT);

        return numbers;
    }

    /**
     * Collections.singleton gives an immutable one-element set. Every mask method below gates on
     * it, so parameter 0 is the only number they answer for.
     */
    @Override
    public Set<Integer> getControlParametersMaskNumbers( int controllerMode) {
        return Collections.singleton(PARAM_NUMB_RELAY_MODE_TYPE);
    }

    @Override
    public LinkedHashSet<String>  getCommandsKeysOfControllerByModeKey( String controllerModeKey){

        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode( int controllerMode){

        return new LinkedHashSet<>();
    }

    /**
     * The parameter collection plays no part; the result is the same as getCommandsKeysOfChannel
     * for that channel.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(
            int controllerMode, Channel channel, Collection<ControllersParameter> params) {

        return getCommandsKeysOfChannel(channel, controllerMode);
    }

    /**
     * Repeats the switch of getCommandsKeysOfParameter, so a new parameter command must be added
     * in both places to stay consistent.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode,
                                                                                         ControllersParameter controllerParam) {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        switch (controllerParam.getNumber()){
            case CondSonoff4ChHelper.PARAM_NUMB_COMFORT:
                commands.add(ChannelCommandType.OutSetValue.toString());
                break;
        }

        return commands;
    }

    /**
     * A display name is returned only for the comfort parameter paired with the OutSetValue key.
     * Any other key or parameter falls through to the empty string.
     */
    @Override
    public String getCommandsTitleOfControllerParam(int controllerMode, ControllersParameter param, String commandKey) {
        switch (param.getNumber()){
            case CondSonoff4ChHelper.PARAM_NUMB_COMFORT:
                if ( commandKey.equals(ChannelCommandType.OutSetValue.toString()))
                    return ChannelCommandType.OutSetValue.getName();
                break;
        }

        return "";
    }


    /**
     * No command titles are defined for this controller, so an empty map is returned.
     */
    @Override
    public Map<String, String> getCommandTitles(String controllerKey, String commandKey, ArrayList<String> params, int controllerMode) {

        return new HashMap<>();
    }

    /**
     * Decoding is delegated to ControllersParametersHelper.getModeByte. isColdModeFlag reads the
     * same byte, so both views of the mode agree.
     */
    @Override
    public byte getModeCode( int controllerMode){
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    /**
     * Joins a sensor title and the cold/warm title with "/". When no sensor title is found, only
     * the cold/warm title is returned, with no leading slash.
     */
    @Override
    public String getModeTitleForStatistics( int controllerMode){
        String modeTitle = "";

        ArrayList<String> titles = ModeSensorHelper.getTitlesOfModesBySensorsTypes(SENSOR_TYPES.values());

        // Both the titles and getSensors() come from SENSOR_TYPES.values(), so they follow the
        // same insertion order.
        int modeNumber = ModeSensorHelper.getModeNumberFromModeParamValue(getModeCode( controllerMode), getSensors());

        // A negative or out-of-range mode number leaves the sensor title empty instead of throwing
        // IndexOutOfBoundsException.
        if ( modeNumber >= 0 && modeNumber < titles.size())
            modeTitle = titles.get(modeNumber);

        if ( !modeTitle.equals(""))
            modeTitle += "/";

        modeTitle += getTitleOfColdOrWarmMode( controllerMode);

        return modeTitle;
    }

    /**
     * Builds a new list on each call, so callers cannot change SENSOR_TYPES through it.
     */
    private ArrayList<Byte> getSensors(){
        return new ArrayList<>(SENSOR_TYPES.values());
    }

    /**
     * Maps sensor titles to byte codes. The list order comes from insertion order, not byte value,
     * so index 0 of any values() list is 0x01 and index 1 is 0x00. getSensorsTypes hands out a
     * copy of this map.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();

    static {
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2301_DHT21_TITLE, (byte) 0x01);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DHT11_TITLE, (byte) 0x00);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2302_DHT22_TITLE, (byte) 0x02);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DS18_TITLE, (byte) 0x03);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SHT21_TITLE, (byte) 0x04);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SONOFF_SI7021_TITLE, (byte) 0x05);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BMP180_280_TITLE, (byte) 0x06);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BH1750_TITLE, (byte) 0x07);
    }

    private static final int BYTE_NUMBER_TYPE_OF_SENSOR_ENVIRONMENT = 0;

    /**
     * Compares what HexHelper.getBit returns for bit BIT_NUMBER_OF_MODE_COLD_WARM of the mode byte
     * with BIT_VALUE_OF_MODE_COLD (0). A 0 means cold; any other result is treated as warm.
     */
    public static boolean isColdModeFlag( int mode){
        return HexHelper.getBit(BIT_NUMBER_OF_MODE_COLD_WARM, ControllersParametersHelper.getModeByte(mode)) == BIT_VALUE_OF_MODE_COLD;
    }

    /**
     * Reads string resources through AppCore.getContext(), so the application context must be
     * available when this is called.
     */
    public static String getTitleOfColdOrWarmMode( int mode){
        String title = "";

        if ( isColdModeFlag( mode))
            title = AppCore.getContext().getString(R.string.controllers_mode_cold);
        else
            title = AppCore.getContext().getString(R.string.controllers_mode_warm);

        return title;
    }

    public static String getTitleOfSensorEnvironment(Collection<ControllersParameter> params){
        return getTitleOfSensor(params);
    }

    /**
     * Finds the mode parameter among params, turns its value into a sensor type with
     * ModeSensorHelper, and returns that type's title.
     */
    private static String getTitleOfSensor(Collection<ControllersParameter> params){
        String title = "";
        ControllersParameter param = ControllersParametersHelper.getModeParam(params);

        // With no mode parameter in the collection, the result is the empty string.
        if ( param == null)
            return title;

        byte sensor = ModeSensorHelper.getSensorTypeByValueOfModeParam(param.getValue());

        return ModeSensorHelper.getSensorTitleBySensorType(sensor);

    }

    /**
     * Scenario clauses can use channels 0 to 5; the virtual channel 6 is left out.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params){
        LinkedHashSet<Integer> numbers  = new LinkedHashSet<>();

        numbers.add(CH_NUMB_OUT);
        numbers.add(CH_NUMB_IN_COLD);
        numbers.add(CH_NUMB_IN_WARM);
        numbers.add(CH_NUMB_IN_TURBO);
        numbers.add(CH_NUMB_IN_TEMPERATURE);
        numbers.add(CH_NUMB_IN_HUMIDITY);

        return numbers;
    }

    /**
     * Channel 0 is the only output, for every mode.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels,
                                                               Collection<ControllersParameter> params){
        LinkedHashSet<Integer> numbers  = new LinkedHashSet<>();

        numbers.add(CH_NUMB_OUT);

        return numbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode){
        LinkedHashSet<Integer> numbers  = new LinkedHashSet<>();

        numbers.add(CondSonoff4ChHelper.PARAM_NUMB_COMFORT);

        return numbers;
    }

    /**
     * No controller-level command takes a user-entered value; this matches the empty controller
     * command lists above.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForController( String commandKey){
        return false;
    }

    /**
     * For channels, only InValue lets the user type a value, matching the sensor inputs 4 and 5
     * that accept it.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel( String commandKey){

        if (commandKey.equals(ChannelCommandType.InValue.toString()))
            return true;
        else
            return false;
    }

    /**
     * For parameters, only OutSetValue takes a user value, matching the comfort parameter, the
     * only one that accepts it.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam( String commandKey){

        if (commandKey.equals(ChannelCommandType.OutSetValue.toString()))
            return true;
        else
            return false;
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController( int controllerMode, String commandKey, int commandValue){

        return new HashMap<>();
    }

    /**
     * Scales a comfort command value by ten, for example 22 becomes 220, the value of
     * DEFAULT_VALUE_COMFORT. getParamValueByCommandKey, by contrast, passes the value through
     * unchanged.
     */
    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue){

        if (paramNumber == PARAM_NUMB_COMFORT &&
                commandKey.equals(ChannelCommandType.OutSetValue.toString()))
            return controlChanelValue*10;

        // Any other parameter or command key yields VALUE_UNDEFINED.
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    /**
     * The controller has no states of its own, so both state lists are empty.
     */
    @Override
    public LinkedHashSet<String>  getStatesOfAllModes(){

        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesByMode( int controllerMode){

        return new LinkedHashSet<>();
    }

    /**
     * Channel mode plays no part; this delegates to the mode-free variant below.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode( int controllerMode, int channelNumber,
                                                                                       byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {

        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * Groups channels the same way as getCommandsKeysOfChannel but returns state keys: on/off for
     * 0, active/inactive for 1 to 3, value for 4 and 5, and an empty set for any other number.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode( int controllerMode, int channelNumber,
                                                                        Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<String> gcStates = new LinkedHashSet<>();

        switch (channelNumber) {
            case CH_NUMB_OUT:
                gcStates.add(ChannelState.OutOn.getKey());
                gcStates.add(ChannelState.OutOff.getKey());
                break;

            case CH_NUMB_IN_COLD:
            case CH_NUMB_IN_WARM:
            case CH_NUMB_IN_TURBO:
                gcStates.add(ChannelState.InActive.getKey());
                gcStates.add(ChannelState.InInactive.getKey());
                break;

            case CH_NUMB_IN_TEMPERATURE:
            case CH_NUMB_IN_HUMIDITY:
                gcStates.add(ChannelState.InValue.getKey());
                break;
        }

        return gcStates;

    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str(){
        return  false;
    }

    /**
     * Output 0 gets the output mode set and inputs 1 to 5 get the input mode set, each {0}.
     * Channel 6 and unknown numbers get an empty set.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes( int controllerMode, int channelNumber){

        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        if ( isOutChannel( channelNumber))
            modes = getOutChannelsModes();
        else
            if ( isInChannel(channelNumber))
                modes = getInChannelsModes();

        return modes;
    }

    /**
     * Both mode-set builders return a new set on each call, so callers may modify the result.
     */
    public static LinkedHashSet<Byte> getOutChannelsModes(){
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        modes.add(MODE_CH_OUT_STATIC);

        return modes;
    }

    public static LinkedHashSet<Byte> getInChannelsModes(){
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        modes.add(MODE_CH_IN_VALUE);

        return modes;
    }

    /**
     * Returns the two values of the cold/warm bit as controller modes.
     */
    @Override
    public Set<Byte> getModes() {
        Set<Byte> controllerModes = new HashSet<>();

        controllerModes.add((byte) MASK_MODE_COLD);
        controllerModes.add((byte)MASK_MODE_WARM );

        return controllerModes;
    }

    /**
     * Both branches yield 0, so every channel, including numbers outside 0 to 5, reports mode 0.
     */
    @Override
    public byte getChannelMode( NetworkDevice controller, Channel channel) {

        byte mode = 0;

        int numb = channel.getNumber();

        if ( isInChannel( numb))
            mode = getModeOfInChannel();
        else
            mode = getModeOfOutChannel();

        return mode;
    }

    private static byte getModeOfInChannel(){
        return 0;
    }

    private static byte getModeOfOutChannel(){
        return 0;
    }

    /**
     * Only the comfort parameter has a mode set ({0}); any other number, including 0, gets an
     * empty set.
     */
    @Override
    public LinkedHashSet<Byte> getAllParamModes( int controllerMode, int paramNumber){

        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        switch (paramNumber) {
            case CondSonoff4ChHelper.PARAM_NUMB_COMFORT:
                modes = getModesOfParamComfort();
                break;
        }

        return modes;
    }

    private static LinkedHashSet<Byte> getModesOfParamComfort(){
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        modes.add(MODE_PARAM_VALUE);

        return modes;
    }

    /**
     * The comfort parameter reports mode 0; every other parameter, including the mask parameter 0,
     * reports -1.
     */
    @Override
    public byte getParamMode( NetworkDevice controller, ControllersParameter param){

        byte mode = -1;

        switch (param.getNumber()) {
            case CondSonoff4ChHelper.PARAM_NUMB_COMFORT:
                mode = MODE_PARAM_VALUE;
                break;
        }

        return mode;
    }

    /**
     * Maps a command key to a channel value. For example, OutOn gives 1, OutSetValue with 25 gives
     * 25, and InActive gives Integer.MIN_VALUE. The initial default is overwritten on every path.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue( int controllerMode, int channelNumber,
                                                              String commandKey, int channelValue) {

        int adcTh = DEFAULT_VALUE_INIT_VALUE;

        if ( commandKey.equals(ChannelCommandType.OutSetValue.toString()))
            adcTh = channelValue;
        else if ( commandKey.equals(ChannelCommandType.OutOn.toString()))
            adcTh = 1;
        else if ( commandKey.equals(ChannelCommandType.OutOff.toString()))
            adcTh = 0;
        else
            adcTh = Integer.MIN_VALUE;

        return adcTh;
    }


    /**
     * Uses the same mapping as the method above and must stay in step with it; the starting
     * VALUE_UNDEFINED is also overwritten on every path.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue( int controllerMode, int channelNumber, String commandKey, int channelValue){

        int newChannelValue = ControllersParametersHelper.VALUE_UNDEFINED;

        if ( commandKey.equals(ChannelCommandType.OutSetValue.toString()))
            newChannelValue = channelValue;
        else if ( commandKey.equals(ChannelCommandType.OutOn.toString()))
            newChannelValue = 1;
        else if ( commandKey.equals(ChannelCommandType.OutOff.toString()))
            newChannelValue = 0;
        else
            newChannelValue = Integer.MIN_VALUE;

        return newChannelValue;
    }

    /**
     * For comfort the value passes through unchanged whatever the command key is; every other
     * parameter yields Integer.MIN_VALUE.
     */
    @Override
    public int getParamValueByCommandKey( int controllerMode, int paramNumber, String commandKey, int controlChannelValue){

        int param_value = Integer.MIN_VALUE;

        switch (paramNumber){
            case CondSonoff4ChHelper.PARAM_NUMB_COMFORT:
                param_value = controlChannelValue;
                break;
        }

        return param_value;
    }

    /**
     * Only parameter 0 gives a mask value: SetParamWarm gives 1 and SetParamCold gives 0. Any
     * other key or parameter gives Integer.MIN_VALUE.
     */
    @Override
    public int getParamMaskValueByCommandKey( int controllerMode, int paramNumber,
                                              String commandKey, int commandValue) {
        if ( !getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
            return Integer.MIN_VALUE;

        if ( commandKey.equals(ChannelCommandType.SetParamWarm.toString()))
            return CondSonoff4ChHelper.BIT_VALUE_OF_MODE_WARM;
        else if ( commandKey.equals(ChannelCommandType.SetParamCold.toString()))
            return CondSonoff4ChHelper.BIT_VALUE_OF_MODE_COLD;
        else
            return Integer.MIN_VALUE;
    }

    /**
     * Reverse of the value mappings above. It picks the command key that a stored channel value
     * corresponds to, with the rules depending on the channel group.
     */
    @Override
    public String getCommandKeyByChannelValue( int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {

        String commandKey = "";

        Channel channel;

        switch (channelNumber) {
            case CH_NUMB_OUT:
                channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);

                // If the output channel is not found among channels, OutOff is returned as the
                // fallback.
                if ( channel == null)
                    return ChannelCommandType.OutOff.toString();

                // Value 0 means stop on an impulse channel and off otherwise. Any non-zero value,
                // including a negative one, maps to OutOn.
                if ( channelValue == 0) {
                    if (channel.getIsImpulse())
                        commandKey = ChannelCommandType.OutStop.toString();
                    else
                        commandKey = ChannelCommandType.OutOff.toString();
                }
                else
                    commandKey = ChannelCommandType.OutOn.toString();
                break;

            case CH_NUMB_IN_COLD:
            case CH_NUMB_IN_WARM:
            case CH_NUMB_IN_TURBO:
                // For discrete inputs, 0 means inactive and a positive value means active. A
                // negative value leaves the key empty.
                if ( channelValue == 0)
                    commandKey = ChannelCommandType.InInactive.toString();
                else
                if ( channelValue > 0)
                    commandKey = ChannelCommandType.InActive.toString();
                break;

            case CH_NUMB_IN_TEMPERATURE:
            case CH_NUMB_IN_HUMIDITY:
                // Sensor inputs always map to InValue, whatever the reading is.
                commandKey = ChannelCommandType.InValue.toString();
                break;
        }

        return commandKey;
    }

    /**
     * Comfort always maps to OutSetValue regardless of its value; other parameters get the empty
     * string.
     */
    @Override
    public String getCommandKeyByParamValue( int controllerMode, int paramNumber, int paramValue){

        String commandKey = "";

        switch (paramNumber){
            case PARAM_NUMB_COMFORT:
                commandKey = ChannelCommandType.OutSetValue.toString();
                break;
        }

        return commandKey;
    }


    /**
     * This method and the controller-level lookups below return empty strings or
     * Integer.MIN_VALUE, because the controller defines no commands, states or mode keys of its
     * own.
     */
    @Override
    public  String getCommandKeyOfControllerByChannelsValues( int controllerMode, Map<Integer, Integer> channelsValues){

        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues( int controllerMode, String commandKey,
                                                                       Map<Integer, Integer> channelsValues){

        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByControllerStateKey( String stateKey){
        return "";
    }

    @Override
    public String getStateKeyByControllerCommandKey( String controllerCommandKey){
        return "";
    }

    @Override
    public  String getCommandKeyOfChannelIfItIsSingleCommand( int controllerMode, Channel channel){

        return "";
    }

    @Override
    public String getModeKey(int controllerMode){
        return "";
    }

    @Override
    public String getModeTitleByModeKey( String modeKey){
        return "";
    }

    /**
     * Only the two sensor inputs are signed. Channel 6 has no entry, so a get on it returns null
     * rather than false.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers( int controllerMode) {
        Map<Integer, Boolean> signedByNumbers = new HashMap<>();

        signedByNumbers.put(CH_NUMB_OUT, false);
        signedByNumbers.put(CH_NUMB_IN_COLD, false);
        signedByNumbers.put(CH_NUMB_IN_WARM, false);
        signedByNumbers.put(CH_NUMB_IN_TURBO, false);
        signedByNumbers.put(CH_NUMB_IN_TEMPERATURE, true);
        signedByNumbers.put(CH_NUMB_IN_HUMIDITY, true);

        return signedByNumbers;
    }

    @Override
    public String getCommandTitle( int controllerMode, String commandKey) {
        return "";
    }

    /**
     * No command combines several channel values, so no sum is produced and needSumChannelValue
     * below is always false.
     */
    @Override
    public int getSumChannelValue( int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return  Integer.MIN_VALUE;
    }

    @Override
    public boolean needSumChannelValue( int controllerMode, String commandKey, int channelNumber) {
        return false;
    }

    @Override
    public boolean needSetCommandsTitles( Controller controller) {
        return false;
    }

    /**
     * This and the other identity conversions down to convertReceivedChannelsValues copy the map
     * without changing any value. Because of the copy, callers can modify the result without
     * touching the input.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi( int controllerMode, Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi( int controllerMode, Map<Integer, Integer> paramsValues){
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel( int controllerMode, Map<Integer, Integer> channelsValues){
        return new HashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel( int controllerMode, Map<Integer, Integer> paramsValues){
        return new HashMap<>(paramsValues);
    }

    @Override
    public boolean isOutChannel( int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    /**
     * Only channel 0 is an output.
     */
    public static boolean isOutChannel( int chPhisycalNumber){

        if ( chPhisycalNumber == CH_NUMB_OUT)
            return true;

        return false;
    }

    @Override
    public boolean isInChannel( Collection<Channel> channels, int channelNumber) {
        return isInChannel(channelNumber);
    }

    /**
     * Channels 1 to 5 are inputs. Channel 0 and the virtual channel 6 are not.
     */
    public static boolean isInChannel( int chPhisycalNumber){

        if ( chPhisycalNumber == CH_NUMB_IN_COLD ||
                chPhisycalNumber == CH_NUMB_IN_WARM ||
                chPhisycalNumber == CH_NUMB_IN_TURBO ||
                chPhisycalNumber == CH_NUMB_IN_TEMPERATURE ||
                chPhisycalNumber == CH_NUMB_IN_HUMIDITY)
            return true;

        return false;
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending( int controllerMode, Map<Integer, Integer> channelsValues){
        return new HashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues( int controllerMode, Map<Integer, Integer> channelsValues){
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary( StatisticsParsedData data){
        return data;
    }

    /**
     * Returns a copy, so callers cannot change the static SENSOR_TYPES map through it.
     */
    @Override
    public LinkedHashMap<String, Byte>  getSensorsTypes(){

        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    /**
     * String values are not checked here; every string is accepted.
     */
    @Override
    public boolean isValueCorrectOfChannel( int controllerMode, int channelNumber, String channelValueString) {

        return true;
    }

    /**
     * Negative values are rejected on the discrete inputs and on humidity. For example, -1 on
     * channel 5 is false while -50 on temperature channel 4 is true, and the output and unknown
     * channels accept any value.
     */
    @Override
    public boolean isValueCorrectOfChannel( int controllerMode, int channelNumber, int channelValue) {

        boolean isCorrect = true;

        switch (channelNumber){
            case CH_NUMB_IN_COLD:
            case CH_NUMB_IN_WARM:
            case CH_NUMB_IN_TURBO:
            case CH_NUMB_IN_HUMIDITY:
                if ( channelValue < 0)
                    isCorrect = false;
                break;
        }

        return isCorrect;
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels,
                                         Collection<ControllersParameter> params){
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc(){
        return HelpInfo.createEmpty();
    }

    /**
     * Returns a new empty list on each call; the PortHelper field was built from one such list.
     */
    @Override
    public ArrayList<ControllerPort> getPorts(){
        return new ArrayList<>();
    }

    @Override
    public PortHelper getPortHelper(){
        return mPortHelper;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {

    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues){
        return false;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode){
        return false;
    }

    /**
     * Gives the sensor index 1 for temperature and 2 for humidity; every other channel gets
     * Byte.MIN_VALUE.
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        byte chIndex  = Byte.MIN_VALUE;

        switch ( channelNumber) {

            case CH_NUMB_IN_TEMPERATURE:
                chIndex = 1;
                break;

            case CH_NUMB_IN_HUMIDITY:
                chIndex = 2;
                break;
        }

        return chIndex;
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers(){
        return new ArrayList<>();
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber){
        return true;
    }

    /**
     * Output 0 and the discrete inputs change in steps. Temperature, humidity, channel 6 and any
     * unknown number count as smooth.
     */
    @Override
    public boolean isSmoothChangingValueOfChannel(int mode, int chPhisycalNumber){

        boolean isSmoothChanging = true;

        switch (chPhisycalNumber){
            case CH_NUMB_OUT:
            case CH_NUMB_IN_COLD:
            case CH_NUMB_IN_WARM:
            case CH_NUMB_IN_TURBO:
                isSmoothChanging = false;
                break;
        }

        return isSmoothChanging;
    }

    /**
     * The comfort value goes through ModeSensorHelper with 0 as its first argument. Every other
     * parameter is parsed by ControllersParametersHelper with 1 as its second argument, mirroring
     * convertParamValueFromModelToUi, so the two switches must stay paired.
     */
    @Override
    public int convertParamValueFromUiToModel( int controllerMode, int paramNumber, String paramValue){

        int value = ControllersParametersHelper.VALUE_UNDEFINED;

        switch ( paramNumber) {
            case CondSonoff4ChHelper.PARAM_NUMB_COMFORT:
                value = ModeSensorHelper.convertValueOfMainChannelForModel( 0, paramValue);
                break;
            default:
                value = ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
                break;
        }

        return value;
    }

    /**
     * Temperature and humidity each use their own ModeSensorHelper parser. Output 0, inputs 1 to 3
     * and any other number use the discrete-channel parser; convertChannelValueFromModelToUi is
     * the reverse.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue){

        int value = ControllersParametersHelper.VALUE_UNDEFINED;

        switch ( channelNumber) {

            case CondSonoff4ChHelper.CH_NUMB_IN_TEMPERATURE:
                value = ModeSensorHelper.convertTemperatureForModel(channelValue);
                break;

            case CondSonoff4ChHelper.CH_NUMB_IN_HUMIDITY:
                value = ModeSensorHelper.convertHumidityForModel(channelValue);
                break;

            default:
                value = ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
                break;
        }

        return value;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode){

        return  true;
    }

    /**
     * No channel carries a significant value for a controller command, so the value is
     * Integer.MIN_VALUE and the channel number below is -1.
     */
    @Override
    public  int getChannelValueWithSignificantValueByControllerMode( String commandKey, int controllerMode){

        return  Integer.MIN_VALUE;
    }

    @Override
    public  byte getChannelNumberWithSignificantValueByControllerMode( String commandKey, int controllerMode){

        return  -1;
    }

    /**
     * Only parameter 0 has a title, the localized mode string; it needs AppCore.getContext() at
     * call time.
     */
    @Override
    public String getTitleOfParamMask( int controllerMode, int paramNumber){

        if ( !getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
            return "";

        String title = "";

        switch ( paramNumber){
            case PARAM_NUMB_RELAY_MODE_TYPE:
                title = AppCore.getContext().getString(R.string.mode);
                break;
        }

        return  title;
    }

    /**
     * These are the only mask command keys. getParamMaskValueByCommandKey turns them into bit
     * values 0 and 1.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks(){

        LinkedHashSet<String> commandKeys = new LinkedHashSet<>();

        commandKeys.add(ChannelCommandType.SetParamCold.toString());
        commandKeys.add(ChannelCommandType.SetParamWarm.toString());

        return commandKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(
            int controllerMode, int paramMaskNumber) {

        // Numbers other than parameter 0 get an empty set before the switch is reached.
        if ( !getControlParametersMaskNumbers(controllerMode).contains(paramMaskNumber))
            return new LinkedHashSet<>();

        LinkedHashSet<String> keys = new LinkedHashSet<>();

        switch ( paramMaskNumber){
            case PARAM_NUMB_RELAY_MODE_TYPE:
                keys.add(ChannelCommandType.SetParamCold.toString());
                keys.add(ChannelCommandType.SetParamWarm.toString());
                break;
        }

        return keys;
    }

    /**
     * Mask value 0 shows as the SetParamCold display name and 1 as the SetParamWarm one; any other
     * value yields the empty string.
     */
    @Override
    public String convertParamMaskValueFromModelToUi( int controllerMode, int paramNumber, int paramMaskValue){


        if ( !getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
            return "";

        String valueStr = "";

        switch ( paramNumber) {

            case PARAM_NUMB_RELAY_MODE_TYPE:

                switch ( paramMaskValue) {
                    case BIT_VALUE_OF_MODE_COLD:
                        valueStr = ChannelCommandType.SetParamCold.getName();
                        break;
                    case BIT_VALUE_OF_MODE_WARM:
                        valueStr = ChannelCommandType.SetParamWarm.getName();
                        break;
                }
        }

        return valueStr;
    }

    /**
     * Compares against the display names from getName(), not the toString() keys. This makes it
     * the reverse of convertParamMaskValueFromModelToUi: 1 becomes the SetParamWarm name and
     * converts back to 1. An unmatched string stays Integer.MIN_VALUE.
     */
    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber,
                                                   String paramMaskValue){

        if ( !getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
            return Integer.MIN_VALUE;

        int value = Integer.MIN_VALUE;

        switch ( paramNumber) {
            case PARAM_NUMB_RELAY_MODE_TYPE:

                if ( paramMaskValue.equals(ChannelCommandType.SetParamWarm.getName())){
                    value = BIT_VALUE_OF_MODE_WARM;
                }
                else
                if ( paramMaskValue.equals(ChannelCommandType.SetParamCold.getName())){
                    value = BIT_VALUE_OF_MODE_COLD;
                }
        }

        return value;
    }

    /**
     * True only for SetParamCold on parameter 0. SetParamWarm and every other key or parameter
     * give false.
     */
    @Override
    public boolean isParamMaskAnd( int controllerMode, int paramNumber,  String commandKey){
        if ( !getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
            return false;

        boolean isAnd = false;

        switch (paramNumber) {
            case PARAM_NUMB_RELAY_MODE_TYPE:

                if ( commandKey.equals(ChannelCommandType.SetParamCold.toString()))
                    isAnd = true;
                break;
        }

        return isAnd;
    }

    /**
     * Reverse of getParamMaskValueByCommandKey: 0 gives the SetParamCold key and 1 gives the
     * SetParamWarm key. Any other value or parameter gives the empty string.
     */
    @Override
    public String getCommandKeyByParamMaskValue( int controllerMode, int paramNumber, int paramValue) {

        if ( !getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
            return "";

        String commandKey = "";

        switch ( paramNumber) {
            case PARAM_NUMB_RELAY_MODE_TYPE:

                switch (paramValue) {
                    case BIT_VALUE_OF_MODE_COLD:
                        commandKey = ChannelCommandType.SetParamCold.toString();
                        break;
                    case BIT_VALUE_OF_MODE_WARM:
                        commandKey = ChannelCommandType.SetParamWarm.toString();
                        break;
                }
        }

        return  commandKey;
    }

    /**
     * Only output channel 0 gets a daily average in statistics.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber){
        return isOutChannel( controllerMode, channelNumber);
    }

    @Override
    public boolean isOutChannel( Collection<Channel> channels, int channelNumber){
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isChannelsGroupsData(){
        return false;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups){

        return false;
    }

    /**
     * Collects keys of output channels whose type counts as impulse. The trigger method below
     * takes the complement, so each output channel lands in exactly one of the two sets.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels,
                                                                          Collection<ControllersParameter> params,
                                                                          Controller controller){

        LinkedHashSet<String> keys = new LinkedHashSet<>();

        for ( Channel channel : channels){
            if ( isOutChannel( controllerMode, channel.getNumber()) &&
                    ChannelsHelper.isImpulseByType( channel.getChannelType()))
                keys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel( controller, channel));
        }

        return keys;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels,
                                                                          Controller controller) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        for ( Channel channel : channels) {
            if ( isOutChannel( controllerMode, channel.getNumber()) &&
                    !ChannelsHelper.isImpulseByType( channel.getChannelType()))
                keys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel( controller, channel));
        }

        return keys;
    }

    /**
     * Only output 0 is reported as two-valued; inputs 1 to 3 are not, even though they take on/off
     * states.
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber){
        return channelNumber == CH_NUMB_OUT;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int mode, boolean isGroupImpulse){

    }

    @Override
    public ControllersParameter getParamDisplayMode( Collection<ControllersParameter> params){
        return null;
    }

    /**
     * Builds one statistics row per output channel value. Each row holds the channel's own name,
     * the alias of the command matching that value, and any countdown suffix; the unit column is
     * always empty.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey,
                                                                                                      byte mode, Collection<Channel> channels,
                                                                                                      Map<Integer, Integer> channelsValues,
                                                                                                      Controller controller,
                                                                                                      Map<String, Set<ChannelCommand_v2>> commands){

        ArrayList<StatisticsEntityDataUi> controllerOutChannelState = new ArrayList<>();

        // Entries are skipped if their key is null, not an output channel, has a null value, or
        // has no matching Channel object.
        for ( Integer phisNumber : channelsValues.keySet()){

            if ( phisNumber == null)
                continue;

            if (!isOutChannel(phisNumber))
                continue;

            Integer channelValue = channelsValues.get(phisNumber);

            if ( channelValue == null)
                continue;

            Channel ch = ChannelsHelper.getChannelByNumb( channels, phisNumber);

            if ( ch == null)
                continue;

            String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel( controller, ch, mode);

            String command = "";
            // A value of 0 on an impulse channel yields OutStop, so the alias looked up is the
            // stop command's alias rather than the off command's.
            String commandKey = getCommandKeyByChannelValue( mode, phisNumber, channelValue, channels);

            String countdownTimerValueSuffix = "";

            // Countdown-timer values get their converted time appended in parentheses after the
            // alias.
            if (ChannelsHelper.isChannelValueCountdownTimer(channelValue))
                countdownTimerValueSuffix = " ("+ ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue) + ")";

            // The channel key includes mode, so commands registered under a key for a
            // different mode are not found here. In that case the alias stays empty.
            ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(chKey), commandKey);
            if (c != null)
                command = c.getAlias();

            // The suffix is appended even when no alias was found, so such a row shows only the
            // bracketed timer text, or nothing.
            command += countdownTimerValueSuffix;

            controllerOutChannelState.add(new StatisticsEntityDataUi(ch.getName(), command, "", phisNumber));
        }

        return controllerOutChannelState;
    }

    /**
     * Builds one statistics row per input channel value, with its converted value and unit.
     * SparseIntArray keeps its keys sorted, so rows come out in ascending channel order.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey,
                                                                                                    byte mode, Collection<Channel> channels,
                                                                                                    SparseIntArray channelsValues,
                                                                                                    Controller controller,
                                                                                                    Map<String, Set<ChannelCommand_v2>> commands){


        ArrayList<StatisticsEntityDataUi> controllerInChannelState = new ArrayList<>();

        for ( int i=0; i<channelsValues.size(); i++){

            int phiscNumber = channelsValues.keyAt(i);

            if (!isInChannel( phiscNumber))
                continue;


            // Temperature and humidity values go through their sensor converters; the discrete
            // inputs use the discrete formatter, as in convertChannelValueFromModelToUi.
            String value = convertChannelValueFromModelToUi(mode, phiscNumber, channelsValues.get(phiscNumber));
            String name;
            // Row names come from fixed string resources, not from the user's channel names, so
            // renaming a channel does not change these rows.
            switch (phiscNumber){
                case CH_NUMB_IN_TEMPERATURE:
                    name = AppCore.getContext().getString(R.string.controllers_channel_temperature);
                    break;
                case CH_NUMB_IN_HUMIDITY:
                    name = AppCore.getContext().getString(R.string.controllers_channel_humidity);
                    break;
                case CH_NUMB_IN_WARM:
                    name = AppCore.getContext().getString(R.string.controllers_channel_warm);
                    break;
                case CH_NUMB_IN_COLD:
                    name = AppCore.getContext().getString(R.string.controllers_channel_cold);
                    break;
                case CH_NUMB_IN_TURBO:
                    name = AppCore.getContext().getString(R.string.controllers_channel_turbo);
                    break;
                default:
                    Channel ch = ChannelsHelper.getChannelByNumb(channels, phiscNumber);
                    name = ch == null ? "" : ch.getName();
                    break;
            }

            // Only temperature and humidity rows get a unit; the discrete input rows get an empty
            // string.
            String mea = getMeaByChannelNumber(phiscNumber, mode);

            controllerInChannelState.add(new StatisticsEntityDataUi(name, value, mea, phiscNumber));
        }

        return controllerInChannelState;
    }

    private static String getMeaByChannelNumber(int channelNumber, byte channelMode){
        switch (channelNumber){
            case CondSonoff4ChHelper.CH_NUMB_IN_TEMPERATURE:
                return ModeSensorHelper.MEA_TEMPERATURE;

            case CondSonoff4ChHelper.CH_NUMB_IN_HUMIDITY:
                return ModeSensorHelper.MEA_HUMIDITY;
        }

        return "";
    }

    /**
     * The comfort parameter is shown in the temperature unit; other parameters have none.
     */
    @Override
    public String getParamMea(byte controllerMode, int paramNumber){

        String mea = "";

        switch ( paramNumber){
            case CondSonoff4ChHelper.PARAM_NUMB_COMFORT:
                mea = ModeSensorHelper.MEA_TEMPERATURE;
                break;
        }

        return mea;
    }

    /**
     * Reverse of convertParamValueFromUiToModel: the comfort value uses the ModeSensorHelper
     * formatter with 0 as its first argument, and every other parameter uses the generic formatter
     * with 1.
     */
    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue){

        String value = "";

        switch ( paramNumber) {
            case CondSonoff4ChHelper.PARAM_NUMB_COMFORT:
                    value = ModeSensorHelper.convertValueOfMainChannelForUi( 0, paramValue);
                    break;
            default:
                value = ControllersParametersHelper.convertParamValueToString(paramValue, 1);
                break;
        }

        return value;
    }

    /**
     * Only the comfort parameter is signed; the list is rebuilt on every call just to test
     * membership.
     */
    @Override
    public boolean isParamSigned( int controllerMode, int paramNumber){

        ArrayList<Integer> numbers = new ArrayList<>();

        numbers.add(CondSonoff4ChHelper.PARAM_NUMB_COMFORT);

        return numbers.contains(paramNumber);
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue){

        String value = "";
        int inValue = channelValue;

        switch ( channelNumber) {

            case CondSonoff4ChHelper.CH_NUMB_IN_TEMPERATURE:
                value = ModeSensorHelper.convertTemperatureForUi(inValue);
                break;

            case CondSonoff4ChHelper.CH_NUMB_IN_HUMIDITY:
                value = ModeSensorHelper.convertHumidityForUi(inValue);
                break;

            default:
                value = ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
                break;
        }

        return value;
    }

    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> params, int chPhisycalNumber){

        return true;
    }

    /**
     * Statistics cover channels 0 to 5 in fixed order, for any firmware version; the virtual
     * channel 6 is not included.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics( int firmwareVersion){

        ArrayList<Integer> numbers = new ArrayList<>();

        numbers.add(CondSonoff4ChHelper.CH_NUMB_OUT);
        numbers.add(CondSonoff4ChHelper.CH_NUMB_IN_COLD);
        numbers.add(CondSonoff4ChHelper.CH_NUMB_IN_WARM);
        numbers.add(CondSonoff4ChHelper.CH_NUMB_IN_TURBO);
        numbers.add(CondSonoff4ChHelper.CH_NUMB_IN_TEMPERATURE);
        numbers.add(CondSonoff4ChHelper.CH_NUMB_IN_HUMIDITY);

        return numbers;
    }

    /**
     * Returns the same channels as getChannelsNumbersOfStatistics, for every mode and parameter
     * set.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode( int controllerMode, int firmwareVersion,
                                                                                   Collection<ControllersParameter> params){

        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();

        numbers.add(CondSonoff4ChHelper.CH_NUMB_OUT);
        numbers.add(CondSonoff4ChHelper.CH_NUMB_IN_COLD);
        numbers.add(CondSonoff4ChHelper.CH_NUMB_IN_WARM);
        numbers.add(CondSonoff4ChHelper.CH_NUMB_IN_TURBO);
        numbers.add(CondSonoff4ChHelper.CH_NUMB_IN_TEMPERATURE);
        numbers.add(CondSonoff4ChHelper.CH_NUMB_IN_HUMIDITY);

        return numbers;
    }

    /**
     * Statistics cover the mask parameter 0 and the comfort parameter 1 for every firmware version
     * and mode.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion){

        ArrayList<Integer> numbers = new ArrayList<>();

        numbers.add(CondSonoff4ChHelper.PARAM_NUMB_RELAY_MODE_TYPE);
        numbers.add(CondSonoff4ChHelper.PARAM_NUMB_COMFORT);

        return numbers;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode( int controllerMode, int firmwareVersion,
                                                                                 Collection<ControllersParameter> params){

        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();

        numbers.add(CondSonoff4ChHelper.PARAM_NUMB_RELAY_MODE_TYPE);
        numbers.add(CondSonoff4ChHelper.PARAM_NUMB_COMFORT);

        return numbers;
    }

    /**
     * Turns new channel values into speakable titles by looking up speech-tag parameters. Titles
     * are added in the iteration order of channelsValues.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues( LinkedHashMap<Integer, Integer> channelsValues,
                                                              Collection<ControllersParameter> params){
        ArrayList<String> speakableNewValues = new ArrayList<>();

        for ( Integer phisicalNumber : channelsValues.keySet()){

            int chValue = Integer.MIN_VALUE;

            // For output 0, a value equal to CH_OUT_VALUE_OFF picks the off tag number -102 and
            // any other value the on tag -101. Other channels keep Integer.MIN_VALUE as the lookup
            // number.
            if (phisicalNumber == CondSonoff4ChHelper.CH_NUMB_OUT)
                chValue = (channelsValues.get(phisicalNumber) == CondSonoff4ChHelper.CH_OUT_VALUE_OFF) ?
                        CondSonoff4ChHelper.PARAM_NUMB_OUT_SPEECH_TAG_OFF : CondSonoff4ChHelper.PARAM_NUMB_OUT_SPEECH_TAG_ON;

            ControllersParameter p = ControllersParametersHelper.getParamByNumber(chValue, params);

            // A title is added only when a parameter with that number exists in params.
            if ( p != null)
                speakableNewValues.add(p.getTitle());
        }

        return speakableNewValues;
    }

    /**
     * Reports channel 6 as the complex virtual channel. It appears in none of the channel lists or
     * switches above, so the lookups here return their empty or default results for it.
     */
    @Override
    public int getNumberOfComplexVirtualChannel(){
        return CH_NUMB_VIRTUAL;
    }

}
