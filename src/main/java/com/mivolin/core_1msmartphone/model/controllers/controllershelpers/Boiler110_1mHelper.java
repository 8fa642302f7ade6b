/*
 * Describes one boiler controller model to the rest of the app. It fixes the channel numbers (one
 * discrete output, a button input, two temperature inputs and a virtual channel 4) and says which
 * command and state keys each channel accepts. It converts channel and parameter values between UI
 * strings and model integers, and chooses the rows and titles shown in statistics. It also handles
 * an auto/manual mask on parameter 0, whose two values differ only in bit 15. The single instance
 * comes from getInstance() and holds the only per-instance state: a PortHelper seeded with default
 * sensor ports, and a StatisticHelper. Many overrides only return an empty collection, an empty
 * string, -1 or Integer.MIN_VALUE.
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
import com.mivolin.core_1msmartphone.utils.Converter;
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

public class Boiler110_1mHelper extends ControllerHelperBase {

    private static final String TAG = "1m_cBoiler100_1mHelper";
    private static final String TAG_LOG = "cBoiler100_1mHelper ";

    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still produce one
     * object.
     */
    private static Boiler110_1mHelper instance;

    /**
     * Default bounds and values for the numeric boiler parameters; the coolant limit pair keeps
     * the minimum (400) below the maximum (800).
     */
    public final static int DEFAULT_VALUE_MIN_VALUE = 0;
    public final static int DEFAULT_VALUE_MAX_VALUE = 1000;
    public final static int DEFAULT_VALUE_INIT_VALUE = 0;
    public final static int DEFAULT_VALUE_DEVIATION_MIN = 10;
    public final static int DEFAULT_VALUE_DEVIATION_MAX = 10;
    public final static int DEFAULT_VALUE_AGENT_LIMIT_MIN = 400;
    public final static int DEFAULT_VALUE_AGENT_LIMIT_MAX = 800;
    public final static int DEFAULT_VALUE_DELAY_ON = 0;
    public final static int DEFAULT_VALUE_DELAY_OFF = 0;

    /**
     * Each channel kind has exactly one mode code; both the input and output codes are 0, so
     * getChannelMode and getAllChannelModes only ever report mode 0.
     */
    private static final byte MODE_CH_IN_VALUE = 0;

    public static final byte MODE_CH_OUT_STATIC = 0;

    public static final byte MODE_PARAM_VALUE = 0;

    /**
     * Byte positions inside the value of parameter PARAM_NUMB_SENSOR_TYPE: byte 0 holds the
     * environment sensor type and byte 1 holds the coolant sensor type.
     */
    private static final int BYTE_NUMBER_TYPE_OF_SENSOR_OUT = 0;
    private static final int BYTE_NUMBER_TYPE_OF_SENSOR_AGENT = 1;
    /**
     * Bit 0 of the mode bits uses inverted logic: 0 means the coolant is controlled in manual mode
     * and 1 means it is not.
     */
    private static final int BIT_NUMBER_CONTROL_AGENT_AT_MANUAL_MODE = 0;
    private static final int BIT_CONTROL_AGENT_AT_MANUAL_MODE_VALUE_TRUE = 0;
    private static final int BIT_CONTROL_AGENT_AT_MANUAL_MODE_VALUE_FALSE = 1;

    /**
     * Fixed channel numbers; isInChannel and isOutChannel decide only by these numbers, so channel
     * 4 counts as neither input nor output.
     */
    public static final int CH_NUMB_OUT = 0;
    public static final int CH_NUMB_IN_BUTTON = 1;
    public static final int CH_NUMB_IN_TEMPERATURE = 2;
    public static final int CH_NUMB_IN_TEMPERATURE_AGENT = 3;
    public static final int CH_NUMB_VIRTUAL = 4;

    /**
     * Slot positions used by the constructor when packing default port codes into the ports
     * parameter value.
     */
    public static final int PORT_INDEX_SENSOR = 0;
    public static final int PORT_INDEX_SENSOR_AGENT = 1;

    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    public static final int PARAM_NUMB_SENSOR_TYPE = 1;
    public static final int PARAM_NUMB_INIT_VALUE = 2;
    public static final int PARAM_NUMB_DEVIATION_MINUS = 3;
    public static final int PARAM_NUMB_DEVIATION_PLUS = 4;
    public static final int PARAM_NUMB_AGENT_LIMIT_MIN = 5;
    public static final int PARAM_NUMB_AGENT_LIMIT_MAX = 6;
    /**
     * Parameters 7 and 8 are owned by PortHelper and StatisticHelper, which receive these numbers
     * in the constructor.
     */
    private static final int PARAM_NUMB_PORTS1 = 7;
    private static final int PARAM_NUMB_STATISTICS = 8;
    public static final int PARAM_NUMB_INVERSE_OUT = 9;
    /**
     * Negative numbers hold the channel names and speech tags; getSpeechTagsForNewChannelsValues
     * looks up -101 and -102 and returns their titles.
     */
    public static final int PARAM_NUMB_IN_BUTTON_NAME = -2;
    public static final int PARAM_NUMB_IN_TEMPERATURE_NAME = -3;
    public static final int PARAM_NUMB_IN_TEMPERATURE_AGENT_NAME = -4;
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF = -104;
    public static final int PARAM_NUMB_IN_TEMPERATURE_SPEECH_TAG = -105;
    public static final int PARAM_NUMB_IN_TEMPERATURE_AGENT_SPEECH_TAG = -106;
    public static final int PARAM_NUMB_OUT_NAME = -1;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;

    /**
     * Sentinel model value for a missing temperature sensor; convertChannelValueFromModelToUi
     * shows VALUE_SENSOR_ABSENT_STR instead of a number for it.
     */
    public static final int VALUE_SENSOR_ABSENT = -10000;
    static final String VALUE_SENSOR_ABSENT_STR = ModeSensorHelper.VALUE_SENSOR_ABSENT_STR;

    /**
     * Both helpers are built once in the private constructor and returned as-is by getPortHelper
     * and getStatisticHelper.
     */
    private PortHelper mPortHelper;
    private StatisticHelper mStatisticHelper;

    // mask values of the auto/manual handling bit (bit 15)
    private static final int MASK_MODE_MANUAL = 1 << 15;
    /**
     * MASK_MODE_MANUAL is 32768 (only bit 15 set) and MASK_MODE_AUTO is 32767 (bits 0 to 14 set,
     * bit 15 clear), which matches bit 15 = 0 meaning auto handling below.
     */
    private static final int MASK_MODE_AUTO = MASK_MODE_MANUAL - 1;

    /**
     * Bit 15 equal to 0 means auto handling and 1 means manual; isAutoHandlingFlag and
     * getTitleOfAutoOrManualMode rely on this.
     */
    public static final int BIT_VALUE_OF_AUTO_HANDLING_TRUE = 0;
    public static final int BIT_VALUE_OF_AUTO_HANDLING_FALSE = 1;
    public static final int BIT_NUMBER_OF_AUTO_HANDLING = 15;

    /**
     * Packs the default sensor ports into one int: Gpio14 goes in slot 0 (temperature sensor) and
     * Gpio3 in slot 1 (coolant sensor), starting from 0. The PortHelper then gets that value as
     * its default, plus the port list and parameter number 7. getPorts() runs here during
     * construction, so it must not read fields assigned later in the constructor.
     */
    private Boiler110_1mHelper() {

        int address = 0;
        address = PortHelper.addCodeOfPortToParamValue(address, PORT_INDEX_SENSOR, ControllerPort.Gpio14.getCode());
        address = PortHelper.addCodeOfPortToParamValue(address, PORT_INDEX_SENSOR_AGENT, ControllerPort.Gpio3.getCode());

        mPortHelper = new PortHelper(getPorts(),
                PARAM_NUMB_PORTS1,
                Integer.MIN_VALUE,
                Integer.MIN_VALUE,
                Integer.MIN_VALUE,
                address,
                0,
                0,
                0);

        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

    }

    /**
     * Synchronized lazy singleton; every caller shares the same PortHelper and StatisticHelper.
     */
    public static synchronized Boiler110_1mHelper getInstance() {
        if (instance == null) {
            instance = new Boiler110_1mHelper();
        }
        return instance;
    }

    /**
     * Maps sensor titles to sensor type codes. Insertion order matters: getSensors and
     * getModeTitleForStatistics read values() in this order (1, 0, 2, 3), so reordering the puts
     * changes which title a mode number selects. getSensorsTypes returns a copy, but this public
     * map itself can still be modified.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();
    static {
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2301_DHT21_TITLE, (byte) 1);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DHT11_TITLE, (byte) 0);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2302_DHT22_TITLE, (byte) 2);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DS18_TITLE, (byte) 3);
    }

    /**
     * True when bit 15 of the flags reads 0, as defined by BIT_VALUE_OF_AUTO_HANDLING_TRUE.
     */
    public static boolean isAutoHandlingFlag(byte flags) {
        return HexHelper.getBit(BIT_NUMBER_OF_AUTO_HANDLING, flags) == BIT_VALUE_OF_AUTO_HANDLING_TRUE;
    }

    /**
     * Reads the environment sensor from byte 0 of the sensor-type parameter.
     */
    public static String getTitleOfSensorEnvironment(Collection<ControllersParameter> params) {
        return getTitleOfSensor(params, BYTE_NUMBER_TYPE_OF_SENSOR_OUT);
    }

    /**
     * Reads the coolant sensor from byte 1 of the sensor-type parameter.
     */
    public static String getTitleOfSensorCoolant(Collection<ControllersParameter> params) {
        return getTitleOfSensor(params, BYTE_NUMBER_TYPE_OF_SENSOR_AGENT);
    }

    /**
     * Finds parameter 1 in params and splits its value into bytes with Converter.intToByteArray_2.
     * It takes the byte at indexByteNumber (0 or 1 from the callers above) as the sensor type code
     * and maps it to a title. If the parameter is missing it returns "" without reading any bytes.
     */
    private static String getTitleOfSensor(Collection<ControllersParameter> params, int indexByteNumber){

        ControllersParameter paramSensor = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_SENSOR_TYPE, params);

        if (paramSensor == null)
            return "";

        byte[] temp = Converter.intToByteArray_2(paramSensor.getValue(), true);
        byte sensorType = temp[indexByteNumber];

        return ModeSensorHelper.getSensorTitleBySensorType(sensorType);

    }

    /**
     * Extracts the mode-bits byte from flags and tests bit 0 there; a 0 bit means manual-mode
     * coolant control.
     */
    public static boolean isControlCoolantAtManualMode(int flags){

        byte modeStates = ControllersParametersHelper.getModeBits(flags);

        int bit = HexHelper.getBit(BIT_NUMBER_CONTROL_AGENT_AT_MANUAL_MODE, modeStates);
        return (bit == BIT_CONTROL_AGENT_AT_MANUAL_MODE_VALUE_TRUE);

    }

    /**
     * Writes bit 0 of the given flags: isManual true writes 0 and false writes 1, mirroring the
     * inverted reading in isControlCoolantAtManualMode.
     */
    public static int setControlCoolantAtManualMode(int flags, boolean isManual){

        int newValueOfBit = isManual ? BIT_CONTROL_AGENT_AT_MANUAL_MODE_VALUE_TRUE : BIT_CONTROL_AGENT_AT_MANUAL_MODE_VALUE_FALSE;
        return HexHelper.setBitValue(flags, BIT_NUMBER_CONTROL_AGENT_AT_MANUAL_MODE, newValueOfBit);

    }

    /**
     * No channel carries a mode-specific significant value for this controller, so the number is
     * -1 and the value is Integer.MIN_VALUE.
     */
    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return -1;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    /**
     * Both temperature channels report sensor index 1; every other channel gets Byte.MIN_VALUE
     * (-128).
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        if(channelNumber == CH_NUMB_IN_TEMPERATURE || channelNumber == CH_NUMB_IN_TEMPERATURE_AGENT)
            return 1;
        else
            return Byte.MIN_VALUE;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * Every command key that any channel of this controller can take, in a fixed order for
     * display.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {

        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add(ChannelCommandType.OutOn.toString());
        result.add(ChannelCommandType.OutOff.toString());
        result.add(ChannelCommandType.InActive.toString());
        result.add(ChannelCommandType.InInactive.toString());
        result.add(ChannelCommandType.InValue.toString());
        result.add(ChannelCommandType.InValue.toString());
        result.add(ChannelCommandType.DiscreteInverse.toString());

        return result;

    }

    @Override
    public Map<String, String> getCommandTitles(String controllerKey, String command_key, ArrayList<String> origins, int controllerMode) {
        return new HashMap<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    /**
     * Chooses commands by channel type first, then by number. Any input-typed channel, or channel
     * 1 whatever its type, gets only InValue. Every other channel, including the virtual one, is
     * treated as an output and gets OutOn and OutOff. A null channel gives an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {

        if(channel == null)
            return new LinkedHashSet<>();

        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (ChannelsHelper.isInChannelByType(channel.getChannelType()) || channel.getNumber() == CH_NUMB_IN_BUTTON){
            result.add(ChannelCommandType.InValue.toString());
        } else {
            result.add(ChannelCommandType.OutOn.toString());
            result.add(ChannelCommandType.OutOff.toString());
        }

        return result;

    }

    /**
     * OutSetValue is the only parameter command key, but getCommandsKeysOfParameter offers no keys
     * for any single parameter.
     */
    @Override
    public Set<String> getCommandsKeysOfParameters() {

        Set<String> result = new HashSet<>();

        result.add(ChannelCommandType.OutSetValue.toString());

        return result;

    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {

        return new LinkedHashSet<>();

    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    /**
     * Only output channel 0 is a control channel; the channels argument is not consulted.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> set = new LinkedHashSet<>();
        set.add(CH_NUMB_OUT);
        return set;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        return new HashSet<>();
    }

    /**
     * The mode code is the mode byte extracted from the packed controllerMode int.
     */
    @Override
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    /**
     * Builds a title such as "<sensor title>/<auto or manual title>". The sensor part is looked up
     * by the mode number derived from the mode byte and the sensor codes, indexing the list of
     * sensor titles. A mode number that is negative or beyond the list leaves the sensor part
     * empty, so only the auto/manual title is returned, with no slash.
     */
    @Override
    public String getModeTitleForStatistics(int controllerMode) {

        String title = "";

        ArrayList<String> sensors_titles = ModeSensorHelper.getTitlesOfModesBySensorsTypes(SENSOR_TYPES.values());

        byte modeCode = getModeCode(controllerMode);
        int numberOfMode = ModeSensorHelper.getModeNumberFromModeParamValue(modeCode, getSensors());

        if (numberOfMode >= 0 && numberOfMode < sensors_titles.size())
            title = sensors_titles.get(numberOfMode);

        if (!title.equals(""))
            title += "/";
        title += getTitleOfAutoOrManualMode(controllerMode);

        return title;
    }

    /**
     * Sensor type codes in SENSOR_TYPES insertion order, in a new list each call.
     */
    private ArrayList<Byte> getSensors(){
        return new ArrayList<>(SENSOR_TYPES.values());
    }

    /**
     * Takes the flags byte from controllerMode and picks the string resource for auto (bit 15 = 0)
     * or manual (bit 15 = 1).
     */
    private static String getTitleOfAutoOrManualMode(int controllerMode){
        String title = "";
        byte flagsByte = ControllersParametersHelper.getFlagsByte(controllerMode);
        boolean isAuto = isAutoHandlingFlag(flagsByte);
        if (isAuto)
            title = AppCore.getContext().getString(R.string.controllers_channel_mode_auto);
        else
            title = AppCore.getContext().getString(R.string.controllers_channel_mode_manual);
        return title;
    }

    /**
     * Statistics cover the four physical channels 0 to 3; virtual channel 4 is never included,
     * regardless of firmware version.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> result = new ArrayList<>();

        result.add(CH_NUMB_OUT);
        result.add(CH_NUMB_IN_BUTTON);
        result.add(CH_NUMB_IN_TEMPERATURE);
        result.add(CH_NUMB_IN_TEMPERATURE_AGENT);

        return result;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(CH_NUMB_OUT);
        result.add(CH_NUMB_IN_BUTTON);
        result.add(CH_NUMB_IN_TEMPERATURE);
        result.add(CH_NUMB_IN_TEMPERATURE_AGENT);
        return result;
    }

    /**
     * Parameter 0, the auto/manual mask parameter, is the only parameter in statistics.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> result = new ArrayList<>();
        result.add(0);
        return result;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(0);
        return result;
    }

    /**
     * Adds one row per output channel in channelsValues. Null keys, non-output channels, missing
     * values and channels not in channels are skipped. The command title is empty when no command
     * in commands matches the key derived from the value.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {

        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();

        for (Integer channelNumber : channelsValues.keySet()){

            if (channelNumber == null ||
                    !isOutChannel(channelNumber))
                continue;

            Integer channelValue = channelsValues.get(channelNumber);

            if(channelValue == null)
                continue;

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);

            if(channel == null)
                continue;

            // Commands are stored per channel under a key built from the controller, the channel
            // and the mode byte.
            Set<ChannelCommand_v2> set = commands.get(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode));

            // The value picks the command type: 0 gives OutOff and any positive value gives OutOn.
            // For example, a value of 1 shows the alias of the stored OutOn command; a negative
            // value gives an empty key, so no command is found and the title is "".
            String commandKey = getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels);
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(set, commandKey);

            String commandTitle;
            if (command==null)
                commandTitle = "";
            else
                commandTitle = command.getAlias();

            // Output rows carry no unit, hence the empty third field.
            StatisticsEntityDataUi element = new StatisticsEntityDataUi(
                    channel.getName(), commandTitle, "", channelNumber);
            result.add(element);

        }

        return result;

    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {

        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();

        // Walks the sparse array by position; keyAt returns the channel numbers in ascending
        // order, so rows come out button first, then the two temperatures.
        for (int i = 0 ; i < channelsValues.size() ; i ++){

            int key = channelsValues.keyAt(i);

            if(isInChannel(key) || key == CH_NUMB_IN_BUTTON){
                int value = channelsValues.get(key);
                String title = "";
                // The button value is shown as a plain number (factor 1.0, 0 decimals);
                // temperatures go through convertChannelValueFromModelToUi, which also turns the
                // absent-sensor sentinel into its text.
                String value_str = key == CH_NUMB_IN_BUTTON ?
                        ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, 1.0f, 0) :
                        convertChannelValueFromModelToUi(mode, key, value);
                Channel channel = ChannelsHelper.getChannelByNumb(channels, key);
                // Temperature rows take fixed resource titles instead of the channel name. The
                // button row uses the channel name, or "" when the channel is not in channels.
                switch (key){
                    case CH_NUMB_IN_TEMPERATURE:
                        title = AppCore.getContext().getString(R.string.controllers_channel_temperature_boiler_inner);
                        break;
                    case CH_NUMB_IN_TEMPERATURE_AGENT:
                        title = AppCore.getContext().getString(R.string.controllers_channel_temperature_boiler_in);
                        break;
                    default:
                        title = channel == null ? "" : channel.getName();
                        break;
                }

                // Only the temperature rows get a unit; the button row's unit is "".
                String mea = getMeaByChannelNumber(key, mode);

                StatisticsEntityDataUi element = new StatisticsEntityDataUi(title, value_str, mea, key);
                result.add(element);
            }
        }

        return result;

    }

    /**
     * Unit by channel number alone; controllerMode does not affect the result.
     */
    private static String getMeaByChannelNumber(int channelNumber, byte controllerMode){
        String mea = "";
        switch (channelNumber){
            case CH_NUMB_IN_TEMPERATURE:
            case CH_NUMB_IN_TEMPERATURE_AGENT:
                mea = ModeSensorHelper.MEA_TEMPERATURE;
                break;
            default:
                break;
        }
        return mea;
    }

    /**
     * True only for parameter 0 paired with SetParamAuto; for example, parameter 0 with
     * SetParamManual returns false.
     */
    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return getControlParametersMaskNumbers(controllerMode).contains(paramNumber) &&
                commandKey.equals(ChannelCommandType.SetParamAuto.toString());
    }

    /**
     * Maps an exact mask value back to its command key: 32767 gives SetParamAuto and 32768 gives
     * SetParamManual. Any other value, such as 0 or 65535, gives "". Since the mask set is always
     * {0}, every other parameter number returns "" at the first check.
     */
    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {

        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
            return "";

        switch (paramNumber){
            case 0:{
                switch (paramValue){
                    case MASK_MODE_AUTO:
                        return ChannelCommandType.SetParamAuto.toString();
                    case MASK_MODE_MANUAL:
                        return ChannelCommandType.SetParamManual.toString();
                    default:
                        return "";
                }
            }
            default:
                return "";
        }

    }

    /**
     * Output channel: 0 maps to OutOff and positive values to OutOn, while negative values fall
     * through to "". Input channels 1 to 3 always map to InValue. The virtual channel and unknown
     * numbers give "".
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {

        if(isOutChannel(channelNumber)){
            if(channelValue == 0)
                return ChannelCommandType.OutOff.toString();
            else if (channelValue > 0)
                return ChannelCommandType.OutOn.toString();
        } else if (channelNumber == CH_NUMB_IN_TEMPERATURE || channelNumber == CH_NUMB_IN_TEMPERATURE_AGENT
                || channelNumber == CH_NUMB_IN_BUTTON) {
            return ChannelCommandType.InValue.toString();
        }

        return "";

    }

    /**
     * Users may type a value only for InValue channel commands and OutSetValue parameter commands,
     * never for controller commands.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    /**
     * All four physical channels are signed; channel 4 has no entry.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> result = new HashMap<>();
        result.put(CH_NUMB_OUT, true);
        result.put(CH_NUMB_IN_BUTTON, true);
        result.put(CH_NUMB_IN_TEMPERATURE, true);
        result.put(CH_NUMB_IN_TEMPERATURE_AGENT, true);
        return result;
    }

    /**
     * No unit conversion is needed for this model: each converter returns a new map with the same
     * entries, so callers may change the result without touching the input. The LinkedHashMap
     * results keep the source's iteration order.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new HashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new HashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new HashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> cellChannels, int flags, boolean auto) {}

    /**
     * Only output channel 0 yields a speech tag: a null or 0 value selects the off tag parameter
     * (-102) and any other value the on tag (-101). For other channels, paramNumb stays
     * Integer.MIN_VALUE and the lookup is expected to find nothing. The result holds the titles of
     * the parameters found, so {0: 1} returns the title of parameter -101 if it exists. A null key
     * would fail when unboxed to int.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {

        ArrayList<String> result = new ArrayList<>();

        for(int numb : channelsValues.keySet()){

            int paramNumb = Integer.MIN_VALUE;

            switch (numb){
                case CH_NUMB_OUT: {

                    Integer value = channelsValues.get(numb);

                    paramNumb = (value == null || (value == 0)) ?
                            PARAM_NUMB_OUT_SPEECH_TAG_OFF :
                            PARAM_NUMB_OUT_SPEECH_TAG_ON;
                }
                break;
                default:
                    break;
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumb, params);
            if(param != null)
                result.add(param.getTitle());

        }

        return result;

    }

    /**
     * Only the button channel is range-checked. The text is parsed as an analog value with factor
     * 1.0 and must lie in 0 to 9 inclusive, so "9" passes and "10" fails. All other channels
     * accept any text.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, final int channelNumber, String channelValueString) {

        if(channelNumber != CH_NUMB_IN_BUTTON)
            return true;

        int valueModelling = convertChannelValueFromUiToModel(controllerMode, channelNumber, channelValueString);

        return !(valueModelling < 0 || valueModelling > 9);

    }

    /**
     * Same 0 to 9 rule as the string overload, applied to an already parsed value; for example, -1
     * is rejected for channel 1.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {

        if(channelNumber != CH_NUMB_IN_BUTTON)
            return true;

        return !(channelValue < 0 || channelValue > 9);

    }

    /**
     * The discrete output and the button change in steps; the temperature and virtual channels
     * count as smoothly changing.
     */
    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerMode, int channelNumber) {
        return !(channelNumber == CH_NUMB_OUT || channelNumber == CH_NUMB_IN_BUTTON);
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {}

    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    /**
     * Scenario conditions may use the four physical channels in every mode; params is ignored.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(CH_NUMB_OUT);
        result.add(CH_NUMB_IN_BUTTON);
        result.add(CH_NUMB_IN_TEMPERATURE);
        result.add(CH_NUMB_IN_TEMPERATURE_AGENT);
        return result;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {

        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(CH_NUMB_OUT);
        return result;

    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * Only output channel 0 records a daily average value.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> params, int channelNumber){
        return true;
    }

    /**
     * Builds a new list each call, with Undefined first; the constructor's defaults Gpio14 and
     * Gpio3 are among these ports.
     */
    @Override
    public ArrayList<ControllerPort> getPorts() {

        ArrayList<ControllerPort> result = new ArrayList<>();

        result.add(ControllerPort.Undefined);
        result.add(ControllerPort.Gpio1);
        result.add(ControllerPort.Gpio2);
        result.add(ControllerPort.Gpio3);
        result.add(ControllerPort.Gpio14);
        result.add(ControllerPort.Gpio15);

        return result;

    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    /**
     * Returns a copy so callers cannot alter SENSOR_TYPES through it.
     */
    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    /**
     * Parameter 0 is titled with the "control" string resource; other numbers are rejected by the
     * mask check and get "".
     */
    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {

        if(!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
            return "";

        switch (paramNumber){
            case 0:
                return AppCore.getContext().getString(R.string.control);
            default:
                return "";
        }

    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add(ChannelCommandType.SetParamAuto.toString());
        result.add(ChannelCommandType.SetParamManual.toString());
        return result;
    }

    /**
     * Returns the command type's display name, which convertParamMaskValueFromUiToModel matches
     * back. For example, 32767 becomes SetParamAuto.getName() and converts back to 32767; values
     * other than the two masks give "".
     */
    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {

        if(!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
            return "";

        switch (paramNumber){
            case 0:{
                switch (paramMaskValue){
                    case MASK_MODE_AUTO:
                        return ChannelCommandType.SetParamAuto.getName();
                    case MASK_MODE_MANUAL:
                        return ChannelCommandType.SetParamManual.getName();
                    default:
                        return "";
                }
            }
            default:
                return "";
        }

    }

    /**
     * Integer.MIN_VALUE means no mask value. It is returned for any parameter other than 0 and for
     * text matching neither name. value must not be null when paramNumber is 0.
     */
    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {

        if(!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
            return Integer.MIN_VALUE;

        switch (paramNumber){
            case 0:{
                if (paramMaskValue.equals(ChannelCommandType.SetParamAuto.getName()))
                    return MASK_MODE_AUTO;

                if (paramMaskValue.equals(ChannelCommandType.SetParamManual.getName()))
                    return MASK_MODE_MANUAL;

                return Integer.MIN_VALUE;
            }
            default:
                return Integer.MIN_VALUE;
        }

    }

    /**
     * In every mode, parameter 0 is the only mask parameter; all the mask methods above and below
     * check against this set first.
     */
    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return Collections.singleton(0);
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * channelMode is ignored because each channel kind has a single mode.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * States by channel number: the output has OutOn and OutOff, the three inputs have InValue,
     * and the virtual or unknown channels have none.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {

        LinkedHashSet<String> result = new LinkedHashSet<>();

        switch (channelNumber){
            case CH_NUMB_OUT:{
                result.add(ChannelState.OutOn.getKey());
                result.add(ChannelState.OutOff.getKey());
                break;
            }
            case CH_NUMB_IN_BUTTON:
            case CH_NUMB_IN_TEMPERATURE:
            case CH_NUMB_IN_TEMPERATURE_AGENT:{
                result.add(ChannelState.InValue.getKey());
                break;
            }
            default:
                break;
        }

        return result;

    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    /**
     * Parameter 0 offers both auto and manual commands; any other number fails the mask check and
     * gets an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {

        if(!getControlParametersMaskNumbers(controllerMode).contains(paramMaskNumber))
            return new LinkedHashSet<>();

        LinkedHashSet<String> result = new LinkedHashSet<>();

        switch (paramMaskNumber){
            case 0 :{
                result.add(ChannelCommandType.SetParamAuto.toString());
                result.add(ChannelCommandType.SetParamManual.toString());
                break;
            }
            default:
                break;
        }

        return result;
    }

    /**
     * Unlike getCommandsKeysOfChannel, this picks keys by channel number only, never by channel
     * type; channel must not be null, because getNumber() is called on it directly.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {

        LinkedHashSet<String> result = new LinkedHashSet<>();

        switch (channel.getNumber()){
            case CH_NUMB_OUT:{
                result.add(ChannelCommandType.OutOn.toString());
                result.add(ChannelCommandType.OutOff.toString());
                break;
            }
            case CH_NUMB_IN_BUTTON:
            case CH_NUMB_IN_TEMPERATURE:
            case CH_NUMB_IN_TEMPERATURE_AGENT:{
                result.add(ChannelCommandType.InValue.toString());
                break;
            }
            default:
                break;
        }

        return result;

    }

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        return "";
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public String getParamMea(byte mode, int paramNumb) {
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

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return false;
    }

    @Override
    public String getModeKey(int controllerMode) {
        return "";
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        return "";
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    /**
     * Only the output channel is a discrete channel with two values (0 or positive for off/on).
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return channelNumber == CH_NUMB_OUT;
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerMode, ControllersParameter param, String commandKey) {
        return "";
    }

    @Override
    public Set<Byte> getModes() {
        return new HashSet<>();
    }

    /**
     * Channel 4 is the complex virtual channel; it has no statistics, signing or state keys in
     * this helper.
     */
    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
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
     * Parses UI text by channel: the button and unknown channels are analog with factor 1.0, the
     * output is discrete, and the temperatures use ModeSensorHelper's temperature format.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        switch (channelNumber){
            case CH_NUMB_IN_BUTTON:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue ,1.0f);
            case CH_NUMB_OUT:
                return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
            case CH_NUMB_IN_TEMPERATURE:
            case CH_NUMB_IN_TEMPERATURE_AGENT:
                return ModeSensorHelper.convertTemperatureForModel(channelValue);
            default:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue , 1.0f);
        }
    }

    /**
     * Inverse of convertChannelValueFromUiToModel. The temperature channels and unknown channels
     * check VALUE_SENSOR_ABSENT (-10000) first and show its text instead of formatting the number.
     */
    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {

        switch (channelNumber){
            case CH_NUMB_IN_BUTTON:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0f, 0);
            case CH_NUMB_OUT:
                return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
            case CH_NUMB_IN_TEMPERATURE:
            case CH_NUMB_IN_TEMPERATURE_AGENT:
                return channelValue == VALUE_SENSOR_ABSENT ?
                        VALUE_SENSOR_ABSENT_STR :
                        ModeSensorHelper.convertTemperatureForUi(channelValue);
            default:
                return channelValue == VALUE_SENSOR_ABSENT ?
                        VALUE_SENSOR_ABSENT_STR :
                        ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0f, 0);
        }

    }

    /**
     * Every parameter converts with factor 1, whatever its number or the controller mode.
     */
    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        return ControllersParametersHelper.convertParamValueFromString(paramValue , 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    /**
     * channel must not be null. Input channels get the input mode and everything else, including
     * channel 4, gets the output mode; both codes are 0.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        return isInChannel(channel.getNumber()) ? getModeOfInChannel() : getModeOfOutChannel();
    }

    /**
     * The output channel gets the static output mode, inputs get the value mode, and the virtual
     * channel gets an empty set.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        if(isOutChannel(channelNumber))
            return getOutChannelsModes();
        if(isInChannel(channelNumber))
            return getInChannelsModes();
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    /**
     * OutSetValue passes channelValue through, OutOn maps to 1 and OutOff to 0; any other key
     * returns Integer.MIN_VALUE. commandKey must not be null.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {

        if(commandKey.equals(ChannelCommandType.OutSetValue.toString()))
            return channelValue;

        if(commandKey.equals(ChannelCommandType.OutOn.toString()))
            return 1;

        if(commandKey.equals(ChannelCommandType.OutOff.toString()))
            return 0;

        return Integer.MIN_VALUE;

    }

    /**
     * Same mapping as getChannelValueByCommandKeyAndControllerValue: OutSetValue with 57 returns
     * 57, OutOn returns 1 and OutOff returns 0 whatever channelValue is, and other keys give
     * Integer.MIN_VALUE. commandKey must not be null.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {

        if(commandKey.equals(ChannelCommandType.OutSetValue.toString()))
            return channelValue;

        if(commandKey.equals(ChannelCommandType.OutOn.toString()))
            return 1;

        if(commandKey.equals(ChannelCommandType.OutOff.toString()))
            return 0;

        return Integer.MIN_VALUE;

    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    /**
     * Maps the two mask commands to their mask values whatever commandValue holds. Other keys
     * or parameters give Integer.MIN_VALUE.
     */
    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {

        if(!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
            return Integer.MIN_VALUE;

        if(commandKey.equals(ChannelCommandType.SetParamAuto.toString()))
            return MASK_MODE_AUTO;

        if(commandKey.equals(ChannelCommandType.SetParamManual.toString()))
            return MASK_MODE_MANUAL;

        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    /**
     * Collects the keys of output channels whose type is impulse. Together with
     * getKeysOfIndependenceOutTriggerChannels, this splits the output channels into two sets with
     * no overlap. channels and its elements must not be null.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {

        LinkedHashSet<String> result = new LinkedHashSet<>();

        for(Channel channel : channels){

            if(!(isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType())))
                continue;

            result.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));

        }
        return result;
    }

    /**
     * Output channels that are not impulse-typed; with the impulse method this covers every output
     * channel once. channels and its elements must not be null.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        
        LinkedHashSet<String> result = new LinkedHashSet<>();

        for(Channel channel : channels){

            if(!isOutChannel(channel.getNumber()))
                continue;

            if(ChannelsHelper.isImpulseByType(channel.getChannelType()))
                continue;

            result.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));

        }
        return result;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        return false;
    }

    /**
     * These overloads ignore the mode and the collection and decide only by channel number.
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

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    /**
     * Statistics need no conversion for this model, so the same object is returned.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    /**
     * A new set each call holding only the static output mode 0.
     */
    public static LinkedHashSet<Byte> getOutChannelsModes(){
        LinkedHashSet<Byte> result = new LinkedHashSet<>();
        result.add(MODE_CH_OUT_STATIC);
        return result;
    }

    /**
     * A new set each call holding only the input value mode 0.
     */
    public static LinkedHashSet<Byte> getInChannelsModes(){
        LinkedHashSet<Byte> result = new LinkedHashSet<>();
        result.add(MODE_CH_IN_VALUE);
        return result;
    }

    private static LinkedHashSet<Byte> getModesOfParamComfort(){
        LinkedHashSet<Byte> result = new LinkedHashSet<>();
        result.add(MODE_PARAM_VALUE);
        return result;
    }

    private static byte getModeOfInChannel(){
        return MODE_CH_IN_VALUE;
    }

    private static byte getModeOfOutChannel() {
        return MODE_CH_OUT_STATIC;
    }

    /**
     * Channels 1, 2 and 3 are inputs; the button counts as an input here even though some methods
     * also test CH_NUMB_IN_BUTTON separately.
     */
    public static boolean isInChannel(int channelNumber){
        return channelNumber == CH_NUMB_IN_BUTTON ||
                channelNumber == CH_NUMB_IN_TEMPERATURE ||
                channelNumber == CH_NUMB_IN_TEMPERATURE_AGENT;
    }

    /**
     * Only channel 0 is an output; channel 4 is neither input nor output.
     */
    public static boolean isOutChannel(int channelNumber){
        return channelNumber == CH_NUMB_OUT;
    }

}
