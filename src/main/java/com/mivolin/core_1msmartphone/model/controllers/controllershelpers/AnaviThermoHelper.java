/*
 * Describes a sensor-only controller to the shared controller framework. It has twelve input
 * channels, 0 to 11, for temperature, humidity, pressure, luminosity, CO2, dust and ADC readings,
 * plus a virtual channel 12, and no output channels, modes or controllable parameters. One lazily
 * created instance answers the ControllerHelperBase queries; many of them return empty
 * collections, empty strings or sentinels such as Integer.MIN_VALUE, and the rest switch on the
 * channel-number constants. Channel values pass through convertChannelValueFromUiToModel and
 * convertChannelValueFromModelToUi, which send each channel to the matching ModeSensorHelper
 * converter, and the input-statistics path reuses the model-to-UI converter and getChannelMea to
 * build display rows. Channel visibility and the kinds of attached sensors are read from the
 * controller's parameter list: negative parameter numbers hold per-channel visibility flags, and
 * parameters 1 and 2 each pack two sensor-type codes.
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
import com.mivolin.core_1msmartphone.utils.Converter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AnaviThermoHelper extends ControllerHelperBase {

    /**
     * Shared instance, created on the first call to getInstance; the constructor is private, so
     * getInstance is the only way to obtain one.
     */
    private static AnaviThermoHelper instance;

    public static final int PARAM_NUMB_RELAY_MODE_TYPE               = 0;
    /**
     * Parameter 1 packs two sensor-type codes: slot 0 of its two-byte form is read by
     * getSensorTypeTempHumPressure and slot 1 by getSensorTypeLuminosity.
     */
    public static final int PARAM_NUMB_SENSORS_TEMP_HUM_PRESSURE_LUMINOSITY = 1;
    /**
     * Parameter 2 packs two codes the same way: slot 0 is read by getSensorTypeCo2 and slot 1 by
     * getSensorTypeDust.
     */
    public static final int PARAM_NUMB_SENSORS_CO2_DUST = 2;
    //parameters-statistics
    private static final int PARAM_NUMB_STATISTICS = 3;

    /**
     * The only channel mode. Input channels report it, and through getModeOfOutChannel so does
     * every other channel number.
     */
    private static final byte MODE_CH_IN_VALUE = 0;

    /**
     * Channel numbers 0 to 11 are the readings that isInChannel accepts; the scenario and
     * statistics channel sets list them in this numeric order.
     */
    public static final int CH_NUMB_IN_TEMPERATURE_DHT22 = 0;
    public static final int CH_NUMB_IN_HUMIDITY_DHT22 = 1;
    public static final int CH_NUMB_IN_TEMPERATURE_DS18 = 2;
    public static final int CH_NUMB_IN_TEMPERATURE_I2C = 3;
    public static final int CH_NUMB_IN_HUMIDITY_I2C = 4;
    public static final int CH_NUMB_IN_PRESSURE = 5;
    public static final int CH_NUMB_IN_LUMINOSITY = 6;
    public static final int CH_NUMB_IN_CO2 = 7;
    public static final int CH_NUMB_IN_DUST_1_0 = 8;
    public static final int CH_NUMB_IN_DUST_2_5 = 9;
    public static final int CH_NUMB_IN_DUST_AQI = 10;
    public static final int CH_NUMB_IN_ADC = 11;
    /**
     * Channel 12 is not an input. isInChannel rejects it, getSignedByChannelsNumbers leaves it
     * out, isSmoothChangingValueOfChannel returns false only for it, and
     * getNumberOfComplexVirtualChannel reports it.
     */
    public static final int CH_NUMB_VIRTUAL = 12;

    private static final String TAG = "1m_cAnaviThermoHelper";
    private static final String TAG_LOG = "cAnaviThermoHelper ";

    /**
     * -10000 marks a reading from a sensor that is not present; the string form is taken from
     * ModeSensorHelper, so both helpers use the same text.
     */
    public static final int VALUE_SENSOR_ABSENT = -10000;
    static final String VALUE_SENSOR_ABSENT_STR = ModeSensorHelper.VALUE_SENSOR_ABSENT_STR;

    /**
     * Visibility flags live in parameters with negative numbers, one per input channel, and
     * getParamOfVisibility maps each channel to its number. ADC uses -24 because -12 to -23 are
     * already taken by the block below.
     */
    private static final int PARAM_NUMB_TEMPERATURE_DHT22_VISIBILITY = -1;
    private static final int PARAM_NUMB_HUMIDITY_DHT22_VISIBILITY = -2;
    private static final int PARAM_NUMB_TEMPERATURE_DS18_VISIBILITY = -3;
    private static final int PARAM_NUMB_TEMPERATURE_I2C_VISIBILITY = -4;
    private static final int PARAM_NUMB_HUMIDITY_I2C_VISIBILITY = -5;
    private static final int PARAM_NUMB_PRESSURE_VISIBILITY = -6;
    private static final int PARAM_NUMB_LUMINOSITY_VISIBILITY = -7;
    private static final int PARAM_NUMB_CO2_VISIBILITY = -8;
    private static final int PARAM_NUMB_DUST_1_0_VISIBILITY = -9;
    private static final int PARAM_NUMB_DUST_2_5_VISIBILITY = -10;
    private static final int PARAM_NUMB_DUST_AQI_VISIBILITY = -11;
    private static final int PARAM_NUMB_ADC_VISIBILITY = -24;

    /**
     * Parameter numbers -12 to -23 follow the same channel order as the visibility block, from
     * DHT22 temperature through ADC.
     */
    public static final int PARAM_NUMB_IN_TEMPERATURE_DHT22_NAME = -12;
    public static final int PARAM_NUMB_IN_HUMIDITY_DHT22_NAME = -13;
    public static final int PARAM_NUMB_IN_TEMPERATURE_DS18_NAME = -14;
    public static final int PARAM_NUMB_IN_TEMPERATURE_I2C_NAME = -15;
    public static final int PARAM_NUMB_IN_HUMIDITY_I2C_NAME = -16;
    public static final int PARAM_NUMB_IN_PRESSURE_NAME = -17;
    public static final int PARAM_NUMB_IN_LUMINOSITY_NAME = -18;
    public static final int PARAM_NUMB_IN_CO2_NAME = -19;
    public static final int PARAM_NUMB_IN_DUST_1_0_NAME = -20;
    public static final int PARAM_NUMB_IN_DUST_2_5_NAME = -21;
    public static final int PARAM_NUMB_IN_DUST_AQI_NAME = -22;
    public static final int PARAM_NUMB_IN_ADC_NAME = -23;

    /**
     * -101 to -112 repeat that channel order once more, again one number per input channel.
     */
    public static final int PARAM_NUMB_IN_TEMPERATURE_DHT22_SPEECH_TAG = -101;
    public static final int PARAM_NUMB_IN_HUMIDITY_DHT22_SPEECH_TAG = -102;
    public static final int PARAM_NUMB_IN_TEMPERATURE_DS18_SPEECH_TAG = -103;
    public static final int PARAM_NUMB_IN_TEMPERATURE_I2C_SPEECH_TAG = -104;
    public static final int PARAM_NUMB_IN_HUMIDITY_I2C_SPEECH_TAG = -105;
    public static final int PARAM_NUMB_IN_PRESSURE_SPEECH_TAG = -106;
    public static final int PARAM_NUMB_IN_LUMINOSITY_SPEECH_TAG = -107;
    public static final int PARAM_NUMB_IN_CO2_SPEECH_TAG = -108;
    public static final int PARAM_NUMB_IN_DUST_1_0_SPEECH_TAG = -109;
    public static final int PARAM_NUMB_IN_DUST_2_5_SPEECH_TAG = -110;
    public static final int PARAM_NUMB_IN_DUST_AQI_SPEECH_TAG = -111;
    public static final int PARAM_NUMB_IN_ADC_SPEECH_TAG = -112;

    /**
     * Synchronized so that two threads calling at the same moment cannot each create an instance;
     * every later call returns the cached one.
     */
    public static synchronized AnaviThermoHelper getInstance(){
        if (instance == null){
            instance = new AnaviThermoHelper();
        }
        return instance;
    }

    private AnaviThermoHelper() {
    }

    /**
     * Built while the instance is constructed, from getPorts(), which for this controller returns
     * a new empty list, so the port helper receives no ports.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE,
            Integer.MIN_VALUE, Integer.MIN_VALUE, 0, 0, 0, 0);
    /**
     * Created once together with the singleton, so every caller of getStatisticHelper shares this
     * object.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(3);


    /**
     * Return default title of channel
     */
    public static String getDefaultChannelName(int channelNumb){
        // Physical channels get a localized sensor title. A suffix is added where channels measure
        // the same quantity: channel 0 gives the temperature title plus " DHT22", and channel 3
        // the same title plus " I2C". Pressure also gets " I2C". Luminosity, CO2 and dust channels
        // have no suffix, and ADC is the literal "ADC". Any other number, such as 12, falls back
        // to the localized channel word, a space and the number.
        switch (channelNumb){
            case CH_NUMB_IN_TEMPERATURE_DHT22:
                return ModeSensorHelper.getDefaultChannelNameTemperature() + " DHT22";
            case CH_NUMB_IN_HUMIDITY_DHT22:
                return ModeSensorHelper.getDefaultChannelNameHumidity() + " DHT22";
            case CH_NUMB_IN_TEMPERATURE_DS18:
                return ModeSensorHelper.getDefaultChannelNameTemperature() + " DS18";
            case CH_NUMB_IN_TEMPERATURE_I2C:
                return ModeSensorHelper.getDefaultChannelNameTemperature() + " I2C";
            case CH_NUMB_IN_HUMIDITY_I2C:
                return ModeSensorHelper.getDefaultChannelNameHumidity() + " I2C";
            case CH_NUMB_IN_PRESSURE:
                return ModeSensorHelper.getDefaultChannelNamePressure() + " I2C";
            case CH_NUMB_IN_LUMINOSITY:
                return ModeSensorHelper.getDefaultChannelNameLuminosity();
            case CH_NUMB_IN_CO2:
                return ModeSensorHelper.getDefaultChannelNameCO2();
            case CH_NUMB_IN_DUST_1_0:
                return ModeSensorHelper.getDefaultChannelNameDust_1_0();
            case CH_NUMB_IN_DUST_2_5:
                return ModeSensorHelper.getDefaultChannelNameDust_2_5();
            case CH_NUMB_IN_DUST_AQI:
                return ModeSensorHelper.getDefaultChannelNameDustAqi();
            case CH_NUMB_IN_ADC:
                return "ADC";
            default:
                return AppCore.getContext().getString(R.string.controllers_channel) + " " + channelNumb;
        }
    }

    public static byte getSensorTypeTempHumPressure(Collection<ControllersParameter> parameters){
        return getSensorType(parameters, PARAM_NUMB_SENSORS_TEMP_HUM_PRESSURE_LUMINOSITY, 0);
    }

    public static byte getSensorTypeLuminosity(Collection<ControllersParameter> parameters){
        return getSensorType(parameters, PARAM_NUMB_SENSORS_TEMP_HUM_PRESSURE_LUMINOSITY, 1);
    }

    public static byte getSensorTypeCo2(Collection<ControllersParameter> parameters){
        return getSensorType(parameters, PARAM_NUMB_SENSORS_CO2_DUST, 0);
    }

    public static byte getSensorTypeDust(Collection<ControllersParameter> parameters){
        return getSensorType(parameters, PARAM_NUMB_SENSORS_CO2_DUST, 1);
    }

    // sensor types are packed as bytes of the parameter value; 15 when the parameter is missing
    private static byte getSensorType(Collection<ControllersParameter> parameters,
                                      int paramNumber, int index) {
        // Looks the parameter up by number in the given collection. When it is absent the code 15
        // is returned, which is the same value getDefaultValueParamSensors stores in both slots.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, parameters);
        if (param == null) {
            return 15;
        }
        // The parameter value is split into a two-byte array and index picks the slot; callers in
        // this class pass only 0 or 1.
        return Converter.intToByteArray_2(param.getValue(), true)[index];
    }

    public static int getDefaultValueParamSensors(){
        // Both bytes are 15, so byte order does not change the packed result, and a fresh sensors
        // parameter carries 15 in each slot.
        return Converter.byteArrayToInt(new byte[]{15, 15}, false);
    }


    /**
     * Selectable sensor titles mapped to their type codes. LinkedHashMap keeps insertion order, so
     * lists built from it show the sensors in this order.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();
    static {
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SHT21_TITLE, (byte) 4);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BMP180_280_TITLE, (byte) 6);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BH1750_TITLE, (byte) 7);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BME280_TITLE, (byte) 8);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_MHZ19_TITLE, (byte) 9);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DSM501_TITLE, (byte) 10);
    }


    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> parameters, int channelNumb) {
        // A channel is visible when it has no visibility parameter or when that parameter's value
        // is exactly 1. A channel that getParamOfVisibility does not map, such as 12, counts as
        // having none. For example, a stored 0 or 2 hides the channel.
        ControllersParameter paramOfVisibility = getParamOfVisibility(parameters, channelNumb);
        return paramOfVisibility == null || //hide if VISIBLE_FALSE
                paramOfVisibility.getValue() == 1;
    }

    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> parameters, int channelNumb){
        // Each input channel maps to its own negative visibility parameter. Unmapped numbers
        // return null, which isChannelVisible treats as visible.
        switch(channelNumb){
            case CH_NUMB_IN_TEMPERATURE_DHT22:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_TEMPERATURE_DHT22_VISIBILITY, parameters);
            case CH_NUMB_IN_HUMIDITY_DHT22:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_HUMIDITY_DHT22_VISIBILITY, parameters);
            case CH_NUMB_IN_TEMPERATURE_DS18:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_TEMPERATURE_DS18_VISIBILITY, parameters);
            case CH_NUMB_IN_TEMPERATURE_I2C:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_TEMPERATURE_I2C_VISIBILITY, parameters);
            case CH_NUMB_IN_HUMIDITY_I2C:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_HUMIDITY_I2C_VISIBILITY, parameters);
            case CH_NUMB_IN_PRESSURE:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_PRESSURE_VISIBILITY, parameters);
            case CH_NUMB_IN_LUMINOSITY:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_LUMINOSITY_VISIBILITY, parameters);
            case CH_NUMB_IN_CO2:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_CO2_VISIBILITY, parameters);
            case CH_NUMB_IN_DUST_1_0:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_DUST_1_0_VISIBILITY, parameters);
            case CH_NUMB_IN_DUST_2_5:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_DUST_2_5_VISIBILITY, parameters);
            case CH_NUMB_IN_DUST_AQI:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_DUST_AQI_VISIBILITY, parameters);
            case CH_NUMB_IN_ADC:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ADC_VISIBILITY, parameters);
            default:
                return null;
        }
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        // No parameter is treated as signed, whatever the mode or number.
        return false;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        // The helper built with the instance, shared by all callers because the class is a
        // singleton.
        return mStatisticHelper;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }
    @Override
    public Map<String, String> getCommandTitles(String controllerStateKey, String controllerModeKey,
                                                ArrayList<String> allowableValues, int controllerMode) {

        // No command titles exist here, so a new empty map is returned for any state, mode or
        // allowed values.
        Map<String, String> map = new HashMap<>();

        return map;
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        // Channels accept only the InValue command key. The set is rebuilt on each call, so a
        // caller may modify it.
        LinkedHashSet<String> hash = new LinkedHashSet<>();
        hash.add(ChannelCommandType.InValue.toString());
        return hash;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(
            Channel selectedChannel, int controllerMode, byte channelMode) {
        // The channel mode does not affect the keys; this delegates to getCommandsKeysOfChannel.
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        // Every channel, input or not and in any mode, gets the single InValue key.
        return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        // Parameters expose no commands. This method and the parameter and controller key queries
        // that follow each return a new empty set.
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(
            ControllersParameter param, int controllerMode, byte paramMode) {
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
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

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        // No channel is a control channel, so the set is empty even when the collection is not.
        return new LinkedHashSet<>();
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
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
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
        // The mode code is derived by ControllersParametersHelper.getModeBits rather than by a
        // table in this class.
        return ControllersParametersHelper.getModeBits(controllerMode);
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(
            int controllerMode, Collection<ControllersParameter> params) {

        // Scenario clauses may use all twelve input channels, 0 to 11 in numeric order, whatever
        // the mode or parameters; virtual channel 12 is left out.
        LinkedHashSet<Integer> channelsList = new LinkedHashSet<>();

        channelsList.add(CH_NUMB_IN_TEMPERATURE_DHT22);
        channelsList.add(CH_NUMB_IN_HUMIDITY_DHT22);
        channelsList.add(CH_NUMB_IN_TEMPERATURE_DS18);
        channelsList.add(CH_NUMB_IN_TEMPERATURE_I2C);
        channelsList.add(CH_NUMB_IN_HUMIDITY_I2C);
        channelsList.add(CH_NUMB_IN_PRESSURE);
        channelsList.add(CH_NUMB_IN_LUMINOSITY);
        channelsList.add(CH_NUMB_IN_CO2);
        channelsList.add(CH_NUMB_IN_DUST_1_0);
        channelsList.add(CH_NUMB_IN_DUST_2_5);
        channelsList.add(CH_NUMB_IN_DUST_AQI);
        channelsList.add(CH_NUMB_IN_ADC);

        return channelsList;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // There are no output channels, so the set is empty for any mode, channels or parameters.
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        // The instance overloads ignore the mode and the channel collection and defer to the
        // static checks, so the answer depends only on the channel number.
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

    public static boolean isInChannel(int channelNumb) {
        // True exactly for 0 through 11; the virtual channel 12 and any other number give false.
        return channelNumb == CH_NUMB_IN_TEMPERATURE_DHT22
                || channelNumb == CH_NUMB_IN_HUMIDITY_DHT22
                || channelNumb == CH_NUMB_IN_TEMPERATURE_DS18
                || channelNumb == CH_NUMB_IN_TEMPERATURE_I2C
                || channelNumb == CH_NUMB_IN_HUMIDITY_I2C
                || channelNumb == CH_NUMB_IN_PRESSURE
                || channelNumb == CH_NUMB_IN_LUMINOSITY
                || channelNumb == CH_NUMB_IN_CO2
                || channelNumb == CH_NUMB_IN_DUST_1_0
                || channelNumb == CH_NUMB_IN_DUST_2_5
                || channelNumb == CH_NUMB_IN_DUST_AQI
                || channelNumb == CH_NUMB_IN_ADC;
    }

    public static boolean isOutChannel(int channelNumb) {
        // False for every number, so getAllChannelModes never enters its output branch.
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        // Only InValue may be set for a channel. A null key throws NullPointerException because
        // equals is called on it.
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        // Parameter values may be set only under the OutSetValue key; a null key throws here as
        // well.
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(
            int controllerMode, String commandKey, int commandValue) {
        // No command derives channel values from a controller value, so the map is empty.
        return new HashMap<>();
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        // VALUE_UNDEFINED signals that no parameter value follows from a controller command.
        return ControllersParametersHelper.VALUE_UNDEFINED;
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
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(
            int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // The channel mode is irrelevant here; this delegates to the mode-only variant.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(
            int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // Every channel, whatever its number, reports the single InValue state.
        return new LinkedHashSet<>(Collections.singleton(ChannelState.InValue.getKey()));
    }

    @Override
    public Set<Byte> getModes() {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {

        // The output check runs first but never matches. Channels 0 to 11 therefore get a set
        // holding MODE_CH_IN_VALUE, and any other number, such as 12, gets an empty set.
        if (isOutChannel(channelNumber)){
            return getOutChannelsModes();
        } else if (isInChannel(channelNumber)){
            return getInChannelsModes();
        } else {
            return new LinkedHashSet<>();
        }
    }

    public static LinkedHashSet<Byte> getOutChannelsModes() {
        return new LinkedHashSet<>();
    }

    public static LinkedHashSet<Byte> getInChannelsModes() {
        return new LinkedHashSet<>(Collections.singleton(MODE_CH_IN_VALUE));
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        // Both branches yield MODE_CH_IN_VALUE, so every channel gets mode 0. The channel must be
        // non-null, since getNumber is called on it.
        return isInChannel(channel.getNumber()) ? getModeOfInChannel() : getModeOfOutChannel();
    }

    private static byte getModeOfInChannel(){
        return MODE_CH_IN_VALUE;
    }
    private static byte getModeOfOutChannel(){
        return MODE_CH_IN_VALUE;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public String getCommandKeyByChannelValue(
            int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        // Any value of any channel maps to the InValue key.
        return ChannelCommandType.InValue.toString();
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        // No range check applies: every string and every int value is accepted for every channel.
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        return true;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerMode, int channelNumb) {

        // Only the virtual channel 12 is reported as not changing smoothly; every reading and any
        // unknown number count as changing smoothly.
        switch (channelNumb){
            case CH_NUMB_VIRTUAL:
                return false;
            default:
                return true;
        }
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {

        // All twelve input channels are marked signed. Channel 12 is not in the map, so a lookup
        // for it gets null.
        Map<Integer, Boolean> map = new HashMap<>();

        map.put(CH_NUMB_IN_TEMPERATURE_DHT22, true);
        map.put(CH_NUMB_IN_HUMIDITY_DHT22, true);
        map.put(CH_NUMB_IN_TEMPERATURE_DS18, true);
        map.put(CH_NUMB_IN_TEMPERATURE_I2C, true);
        map.put(CH_NUMB_IN_HUMIDITY_I2C, true);
        map.put(CH_NUMB_IN_PRESSURE, true);
        map.put(CH_NUMB_IN_LUMINOSITY, true);
        map.put(CH_NUMB_IN_CO2, true);
        map.put(CH_NUMB_IN_DUST_1_0, true);
        map.put(CH_NUMB_IN_DUST_2_5, true);
        map.put(CH_NUMB_IN_DUST_AQI, true);
        map.put(CH_NUMB_IN_ADC, true);

        return map;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return false;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return false;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(
            int controllerMode, Map<Integer, Integer> channelsValues) {

        // This and the next five converters pass values through unchanged. Each returns a new map
        // with the same entries; the LinkedHashMap versions keep the input's iteration order. A
        // caller can change the result without touching the input, and a null input throws
        // NullPointerException.
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(
            int controllerMode, Map<Integer, Integer> paramsValues) {

        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(
            int controllerMode, Map<Integer, Integer> channelsValues) {

        return new HashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(
            int controllerMode, Map<Integer, Integer> paramsValues) {

        return new HashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(
            int controllerMode, Map<Integer, Integer> channelsValues) {

        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(
            int controllerMode, Map<Integer, Integer> channelsValues) {

        return new HashMap<>(channelsValues);
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(
            LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {

        // No speech tags are produced for new values, whatever the parameters.
        return new ArrayList<>();
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        // An empty string means that no channel here has a single command key.
        return "";
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(
            int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {

        // No output channels exist, so there are no impulse or trigger channel keys for any mode.
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        // No output channel exists whose value could be a daily average.
        return false;
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {

        // Each input channel goes to the ModeSensorHelper parser for its quantity. The three
        // temperature channels share one parser, as do the two humidity channels and the two dust
        // channels, and AQI has its own. ADC and any other number, including 12, are parsed as a
        // plain analog value with factor 1.0.
        switch (channelNumber){
            case CH_NUMB_IN_TEMPERATURE_DHT22:
            case CH_NUMB_IN_TEMPERATURE_DS18:
            case CH_NUMB_IN_TEMPERATURE_I2C:
                return ModeSensorHelper.convertTemperatureForModel(channelValue);
            case CH_NUMB_IN_HUMIDITY_DHT22:
            case CH_NUMB_IN_HUMIDITY_I2C:
                return ModeSensorHelper.convertHumidityForModel(channelValue);
            case CH_NUMB_IN_PRESSURE:
                return ModeSensorHelper.convertPressureForModel(channelValue);
            case CH_NUMB_IN_LUMINOSITY:
                return ModeSensorHelper.convertLuminosityForModel(channelValue);
            case CH_NUMB_IN_CO2:
                return ModeSensorHelper.convertCO2ForModel(channelValue);
            case CH_NUMB_IN_DUST_1_0:
            case CH_NUMB_IN_DUST_2_5:
                return ModeSensorHelper.convertDustForModel(channelValue);
            case CH_NUMB_IN_DUST_AQI:
                return ModeSensorHelper.convertDustForModel_AqiChannel(channelValue);
            case CH_NUMB_IN_ADC:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1.0f);
            default:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1.0f);
        }
    }

    @Override
    public String convertChannelValueFromModelToUi(
            int controllerMode, int channelNumber, int channelValue) {

        // Mirror of convertChannelValueFromUiToModel; a change to one channel's case has to be
        // made in both so that values round-trip. ADC and unknown numbers are formatted as analog
        // with factor 1.0 and a third argument of 0.
        switch (channelNumber){
            case CH_NUMB_IN_TEMPERATURE_DHT22:
            case CH_NUMB_IN_TEMPERATURE_DS18:
            case CH_NUMB_IN_TEMPERATURE_I2C:
                return ModeSensorHelper.convertTemperatureForUi(channelValue);
            case CH_NUMB_IN_HUMIDITY_DHT22:
            case CH_NUMB_IN_HUMIDITY_I2C:
                return ModeSensorHelper.convertHumidityForUi(channelValue);
            case CH_NUMB_IN_PRESSURE:
                return ModeSensorHelper.convertPressureForUi(channelValue);
            case CH_NUMB_IN_LUMINOSITY:
                return ModeSensorHelper.convertLuminosityForUi(channelValue);
            case CH_NUMB_IN_CO2:
                return ModeSensorHelper.convertCO2ForUi(channelValue);
            case CH_NUMB_IN_DUST_1_0:
            case CH_NUMB_IN_DUST_2_5:
                return ModeSensorHelper.convertDustForUi(channelValue);
            case CH_NUMB_IN_DUST_AQI:
                return ModeSensorHelper.convertDustForUi_AqiChannel(channelValue);
            case CH_NUMB_IN_ADC:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0f, 0);
            default:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0f, 0);
        }
    }

    @Override
    public int convertParamValueFromUiToModel(
            int controllerMode, int paramNumber, String paramValue) {

        // Parameters are parsed with factor 1, the same factor convertParamValueFromModelToUi
        // formats with, so a value survives a UI round trip.
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public int convertParamMaskValueFromUiToModel(
            int controllerMode, int paramNumber, String paramMaskValue) {

        // Integer.MIN_VALUE is the no-value result; this controller lists no parameter-mask
        // command keys.
        return Integer.MIN_VALUE;
    }

    @Override
    public String convertParamValueFromModelToUi(
            int controllerMode, int paramNumber, int paramValue) {

        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }
    @Override
    public String convertParamMaskValueFromModelToUi(
            int controllerMode, int paramNumber, int paramMaskValue) {

        // Empty text for every mask value, matching the absence of parameter masks.
        return "";
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {

        // The firmwareVersion argument is not consulted; the list names the input channels that
        // take part in statistics.
        ArrayList<Integer> numbers = new ArrayList<>();

        numbers.add(CH_NUMB_IN_TEMPERATURE_DHT22);
        numbers.add(CH_NUMB_IN_TEMPERATURE_DS18);
        numbers.add(CH_NUMB_IN_HUMIDITY_DHT22);
        numbers.add(CH_NUMB_IN_TEMPERATURE_DS18);
        numbers.add(CH_NUMB_IN_TEMPERATURE_I2C);
        numbers.add(CH_NUMB_IN_HUMIDITY_I2C);
        numbers.add(CH_NUMB_IN_PRESSURE);
        numbers.add(CH_NUMB_IN_LUMINOSITY);
        numbers.add(CH_NUMB_IN_CO2);
        numbers.add(CH_NUMB_IN_DUST_1_0);
        numbers.add(CH_NUMB_IN_DUST_2_5);
        numbers.add(CH_NUMB_IN_DUST_AQI);
        numbers.add(CH_NUMB_IN_ADC);

        return numbers;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(
            int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {

        // The set holds channels 0 to 11 in numeric order; controllerMode, firmwareVersion and
        // params do not affect it.
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();

        numbers.add(CH_NUMB_IN_TEMPERATURE_DHT22);
        numbers.add(CH_NUMB_IN_HUMIDITY_DHT22);
        numbers.add(CH_NUMB_IN_TEMPERATURE_DS18);
        numbers.add(CH_NUMB_IN_TEMPERATURE_I2C);
        numbers.add(CH_NUMB_IN_HUMIDITY_I2C);
        numbers.add(CH_NUMB_IN_PRESSURE);
        numbers.add(CH_NUMB_IN_LUMINOSITY);
        numbers.add(CH_NUMB_IN_CO2);
        numbers.add(CH_NUMB_IN_DUST_1_0);
        numbers.add(CH_NUMB_IN_DUST_2_5);
        numbers.add(CH_NUMB_IN_DUST_AQI);
        numbers.add(CH_NUMB_IN_ADC);

        return numbers;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {

        ArrayList<Integer> numbers = new ArrayList<>();

        // Only parameter 0 takes part in statistics, in any firmware version.
        numbers.add(0);

        return numbers;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(
            int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {

        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();

        // Parameter 0 again, regardless of mode, firmware or the parameter list.
        numbers.add(0);

        return  numbers;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
            String controllerKey, byte mode, Collection<Channel> channels,
            Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {

        // No output channels, so no output statistics rows are built.
        return new ArrayList<>();
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(
            String controllerKey, byte mode, Collection<Channel> channels,
            SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {

        ArrayList<StatisticsEntityDataUi> listForReturn = new ArrayList<>();

        int channelNumber;
        String uiValue;
        // Walks the sparse array by index: keyAt gives the channel number, which is then used to
        // fetch the value by key.
        for (int i = 0 ; i < channelsValues.size(); i++) {

            channelNumber = channelsValues.keyAt(i);
            // Keys outside 0 to 11, such as virtual 12, are skipped, so the result can be shorter
            // than the input.
            if (isInChannel(channelNumber)) {

                // mode is the byte passed in, widened to int; the conversion in this class does
                // not depend on it.
                uiValue = convertChannelValueFromModelToUi(mode, channelNumber, channelsValues.get(channelNumber));

                Channel channelByNumb = ChannelsHelper.getChannelByNumb(channels, channelNumber);
                // A reading whose channel is missing from channels still gets a row, with an empty
                // name.
                String channelName = channelByNumb == null ? "" : channelByNumb.getName();

                String mea = getChannelMea(channelNumber);

                // For example, key 7 with a CO2 reading becomes a row with that channel's name,
                // the CO2 UI string, MEA_CO2 and number 7.
                listForReturn.add(new StatisticsEntityDataUi(channelName, uiValue, mea, channelNumber));
            }
        }

        return listForReturn;
    }

    private String getChannelMea(int channelNumber){
        // Unit text for each channel. The AQI channel has no case and falls to the default,
        // getting an empty unit like unknown numbers. ADC uses the voltage unit from
        // EnergyMonitorHelper.
        switch (channelNumber){
            case CH_NUMB_IN_TEMPERATURE_DHT22:
            case CH_NUMB_IN_TEMPERATURE_DS18:
            case CH_NUMB_IN_TEMPERATURE_I2C:
                return ModeSensorHelper.MEA_TEMPERATURE;
            case CH_NUMB_IN_HUMIDITY_DHT22:
            case CH_NUMB_IN_HUMIDITY_I2C:
                return ModeSensorHelper.MEA_HUMIDITY;
            case CH_NUMB_IN_PRESSURE:
                return ModeSensorHelper.MEA_PRESSURE;
            case CH_NUMB_IN_LUMINOSITY:
                return ModeSensorHelper.MEA_LUMINOSITY;
            case CH_NUMB_IN_CO2:
                return ModeSensorHelper.MEA_CO2;
            case CH_NUMB_IN_DUST_1_0:
            case CH_NUMB_IN_DUST_2_5:
                return ModeSensorHelper.MEA_DUST;
            case CH_NUMB_IN_ADC:
                return EnergyMonitorHelper.getMeaVoltage();
            default:
                return "";
        }
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        // No energy monitors belong to this controller, so the list is always new and empty.
        return new ArrayList<>();
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumb) {
        // Values are never summed for any command; getSumChannelValue answers with the
        // Integer.MIN_VALUE sentinel.
        return false;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber,
                                                             String commandKey, int channelValue) {
        // Integer.MIN_VALUE means that no channel value follows from a controller value.
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber,
                                                          String commandKey, int channelValue) {
        // The channel value passes through unchanged for every command key.
        return channelValue;
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(
            int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        // No controller command value can be derived from the channel values.
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(
            String commandKey, int controllerMode) {
        return -1;
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        // Statistics data needs no conversion, so the same object is returned.
        return data;
    }

    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(
            int controllerMode, int channelNumber, SparseIntArray responseChannelsValues) {
        // Values are read directly by channel number, without combining words. A missing key
        // yields ChannelsHelper.VALUE_UNDEFINED.
        return responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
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
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        // Controller values are entered as text for every mode.
        return true;
    }
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        // -128, the smallest byte value, is returned for every channel, so no channel maps to a
        // sensor index.
        return -128;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        // Every channel is independent of the others, in any mode.
        return true;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller,
                                                                        Collection<ChannelsGroup> groups) {

        // Channel groups are not checked, so nothing is changed and false is reported.
        return false;
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    /**
     * No-op: the channels keep their type whatever the group type or reset flag.
     */
    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channelsOfGroup, int groupType,
                                                boolean shouldReset) {

    }

    /**
     * No-op: channel types are not updated from parameters.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {

    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {

        // There is no display-mode parameter; callers receive null.
        return null;
    }


    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        // Channel names are not derived from parameter values, so false is reported and nothing is
        // renamed.
        return false;
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // No per-channel help: the empty HelpInfo is returned for any channel.
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        // RTC help is built from localized strings through the application context, so AppCore
        // must have a context when this is called.
        String title = AppCore.getContext().getString(R.string.help_info_rtc_title);
        String text = AppCore.getContext().getString(R.string.help_info_rtc_text_sda_gpio4_scl_gpio5);
        return new HelpInfo(title, text);
    }

    @Override
    public String getModeKey(int controllerMode) {

        // No modes have keys or titles, so this and the following mode and command text queries
        // return empty strings.
        return "";
    }

    @Override
    public String getModeTitleByModeKey(String modeKey){

        return "";
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode){

        return "";
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues){

        return "";
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {

        return "";
    }
    @Override
    public String getCommandsTitleOfControllerParam(int controllerMode, ControllersParameter param, String commandKey) {

        return "";
    }

    @Override
    public ArrayList<ControllerPort> getPorts() {
        // No ports: a new empty list, which is also what the port helper field is built from.
        ArrayList<ControllerPort> ports = new ArrayList<>();

        return ports;
    }

    @Override
    public PortHelper getPortHelper() {
        // Returns the helper created together with the instance.
        return mPortHelper;
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        // The virtual channel 12.
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        // -1 is returned for every parameter, meaning no parameter mode.
        return -1;
    }

    @Override
    public String getParamMea(byte paramMode, int paramNumber) {
        // Parameters have no unit text.
        return "";
    }

    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        // Copy of SENSOR_TYPES in the same order, so a caller can edit it without changing the
        // shared static map.
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

}
