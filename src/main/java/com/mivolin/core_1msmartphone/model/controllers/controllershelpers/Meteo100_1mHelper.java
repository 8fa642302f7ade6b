/*
 * Describes a fixed eight-input meteo controller to the shared controller framework: which channel
 * numbers exist, which commands, states and modes each allows, how raw channel values become
 * display strings and back, and which channels feed statistics. Sensor models are stored one byte
 * each inside two packed parameters and read through getSensorType, while the name-to-code table
 * SENSOR_TYPES is handed out as a copy. Channel visibility is driven by negative-numbered
 * parameters looked up per channel. The single instance comes from getInstance and holds a port
 * helper and a statistic helper. Nearly every other override returns a fixed value or a fresh
 * empty collection, so the device has no output channels, controller commands or parameter masks.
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

/**
 * One shared instance serves every controller of this type. Every override except getModeCode
 * ignores its controllerMode argument, so the device behaves the same in any mode.
 */
@SuppressWarnings("ALL")
public class Meteo100_1mHelper extends ControllerHelperBase {

    private static final String TAG = "1m_cMeteo100_1mHelper";
    private static final String TAG_LOG = "cMeteo100_1mHelper ";

    /**
     * Package-visible alias of the absent-sensor text from ModeSensorHelper, so code in this
     * package can reach it through this helper.
     */
    static final String VALUE_SENSOR_ABSENT_STR = ModeSensorHelper.VALUE_SENSOR_ABSENT_STR;

    public static final int VALUE_SENSOR_ABSENT = -10000;

    /**
     * Parameter 1 packs two sensor-type bytes: byte 0 holds the temperature/humidity/pressure
     * sensor and byte 1 the luminosity sensor, as read by getSensorTypeTempHumPressure and
     * getSensorTypeLuminosity.
     */
    public static final int PARAM_NUMB_SENSORS_TEMP_HUM_PRESSURE_LUMINOSITY = 1;
    /**
     * Parameter 2 uses the same two-byte layout, with the CO2 sensor type in byte 0 and the dust
     * sensor type in byte 1.
     */
    public static final int PARAM_NUMB_SENSORS_CO2_DUST = 2;

    /**
     * Parameter number handed to the StatisticHelper field below.
     */
    private static final int PARAM_NUMB_STATISTICS = 3;

    /**
     * Byte positions within the array that Converter.intToByteArray_2 produces from a packed
     * parameter value; each pair indexes the same two-byte layout.
     */
    private static final int SENSOR_INDEX_IN_PARAM_VALUE_TEMP_HUM_PRESSURE = 0;
    private static final int SENSOR_INDEX_IN_PARAM_VALUE_LUMINOSITY = 1;

    private static final int SENSOR_INDEX_IN_PARAM_VALUE_CO2 = 0;
    private static final int SENSOR_INDEX_IN_PARAM_VALUE_DUST = 1;

    /**
     * Maps sensor titles to the byte codes stored in the packed sensor parameters. A LinkedHashMap
     * keeps insertion order, so listings show AM2301/DHT21 (code 1) before DHT11 (code 0) instead
     * of ordering by code.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();

    static {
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
     * Each of the four public getters fixes which packed parameter and which byte to read, so
     * callers supply only the parameter collection.
     */
    public static byte getSensorTypeTempHumPressure(Collection<ControllersParameter> params) {
        return getSensorType(params, PARAM_NUMB_SENSORS_TEMP_HUM_PRESSURE_LUMINOSITY,
                SENSOR_INDEX_IN_PARAM_VALUE_TEMP_HUM_PRESSURE);
    }

    public static byte getSensorTypeLuminosity(Collection<ControllersParameter> params) {
        return getSensorType(params, PARAM_NUMB_SENSORS_TEMP_HUM_PRESSURE_LUMINOSITY,
                SENSOR_INDEX_IN_PARAM_VALUE_LUMINOSITY);
    }

    public static byte getSensorTypeCo2(Collection<ControllersParameter> params) {
        return getSensorType(params, PARAM_NUMB_SENSORS_CO2_DUST,
                SENSOR_INDEX_IN_PARAM_VALUE_CO2);
    }

    public static byte getSensorTypeDust(Collection<ControllersParameter> params) {
        return getSensorType(params, PARAM_NUMB_SENSORS_CO2_DUST,
                SENSOR_INDEX_IN_PARAM_VALUE_DUST);
    }

    /**
     * Finds the parameter by number in params, splits its int value into bytes and returns the
     * byte at the given index. When the parameter is absent it returns 15, the same byte
     * getDefaultValueParamSensors places in both sensor slots.
     */
    private static byte getSensorType(Collection<ControllersParameter> params,
                                      int numParamSensors,
                                      int indexSensorTypeInParamValue) {
        ControllersParameter param =
                ControllersParametersHelper.getParamByNumber(numParamSensors, params);
        if (param == null) {
            return 15;
        }
        // Only indexes 0 and 1 are ever passed here, and they are fixed by the four getters above.
        byte[] valueBytes = Converter.intToByteArray_2(param.getValue(), true);
        return valueBytes[indexSensorTypeInParamValue];
    }

    /**
     * Builds the initial value for parameters 1 and 2 by packing 15 into both sensor slots, the
     * value getSensorType also reports for a missing parameter.
     */
    public static int getDefaultValueParamSensors() {
        byte[] bytes = {15, 15};
        return Converter.byteArrayToInt(bytes, false);
    }

    /**
     * Input channels 0 to 7 are the only numbers isInChannel accepts. The scenario, statistics and
     * signedness lists each name exactly these eight.
     */
    public static final int CH_NUMB_IN_TEMPERATURE = 0;
    public static final int CH_NUMB_IN_HUMIDITY = 1;
    public static final int CH_NUMB_IN_PRESSURE = 2;
    public static final int CH_NUMB_IN_LUMINOSITY = 3;
    public static final int CH_NUMB_IN_CO2 = 4;
    public static final int CH_NUMB_IN_DUST_1_0 = 5;
    public static final int CH_NUMB_IN_DUST_2_5 = 6;
    public static final int CH_NUMB_IN_DUST_AQI = 7;

    /**
     * Channel 8 is not an input channel. getNumberOfComplexVirtualChannel computes the same number
     * as CH_NUMB_IN_DUST_AQI + 1, and it is the only channel for which
     * isSmoothChangingValueOfChannel returns false.
     */
    public static final int CH_NUMB_VIRTUAL = 8;

    /**
     * Mode 0. getChannelMode returns it for input channels through this constant and for all other
     * channels through a separate literal 0.
     */
    private static final byte MODE_CH_IN_VALUE = 0;

    /**
     * Parameter 0 is the only parameter listed for statistics.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;

    /**
     * Speech-tag parameter numbers run from -101 to -108 in channel order. They sit apart from the
     * visibility (-1 to -8) and name (-9 to -16) ranges and below zero, so none equals a device
     * parameter number 0 to 3 defined here.
     */
    public static final int PARAM_NUMB_IN_TEMPERATURE_SPEECH_TAG = -101;
    public static final int PARAM_NUMB_IN_HUMIDITY_SPEECH_TAG = -102;
    public static final int PARAM_NUMB_IN_PRESSURE_SPEECH_TAG = -103;
    public static final int PARAM_NUMB_IN_LUMINOSITY_SPEECH_TAG = -104;
    public static final int PARAM_NUMB_IN_CO2_SPEECH_TAG = -105;
    public static final int PARAM_NUMB_IN_DUST_1_0_SPEECH_TAG = -106;
    public static final int PARAM_NUMB_IN_DUST_2_5_SPEECH_TAG = -107;
    public static final int PARAM_NUMB_IN_DUST_AQI_SPEECH_TAG = -108;

    /**
     * Visibility parameter numbers: channel n uses -(n+1), so pressure channel 2 uses -3.
     * getParamOfVisibility applies this mapping.
     */
    private static final int PARAM_NUMB_TEMPERATURE_VISIBILITY = -1;
    private static final int PARAM_NUMB_HUMIDITY_VISIBILITY = -2;
    private static final int PARAM_NUMB_PRESSURE_VISIBILITY = -3;
    private static final int PARAM_NUMB_LUMINOSITY_VISIBILITY = -4;
    private static final int PARAM_NUMB_CO2_VISIBILITY = -5;
    private static final int PARAM_NUMB_DUST_1_0_VISIBILITY = -6;
    private static final int PARAM_NUMB_DUST_2_5_VISIBILITY = -7;
    private static final int PARAM_NUMB_DUST_AQI_VISIBILITY = -8;

    /**
     * Name parameter numbers: channel n uses -(n+9), so CO2 channel 4 uses -13.
     */
    public static final int PARAM_NUMB_IN_TEMPERATURE_NAME = -9;
    public static final int PARAM_NUMB_IN_HUMIDITY_NAME = -10;
    public static final int PARAM_NUMB_IN_PRESSURE_NAME = -11;
    public static final int PARAM_NUMB_IN_LUMINOSITY_NAME = -12;
    public static final int PARAM_NUMB_IN_CO2_NAME = -13;
    public static final int PARAM_NUMB_IN_DUST_1_0_NAME = -14;
    public static final int PARAM_NUMB_IN_DUST_2_5_NAME = -15;
    public static final int PARAM_NUMB_IN_DUST_AQI_NAME = -16;

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static Meteo100_1mHelper instance = null;

    /**
     * Built while the singleton is constructed. getPorts is an override called from a field
     * initializer, which works here because it only builds an empty list and reads no field.
     */
    private PortHelper mPortHelper = new PortHelper(
            getPorts(),
            Integer.MIN_VALUE,
            Integer.MIN_VALUE,
            Integer.MIN_VALUE,
            Integer.MIN_VALUE,
            0,
            0,
            0,
            0);

    /**
     * Created once per instance with parameter number 3 and returned by getStatisticHelper, so
     * every caller gets the same helper object.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

    private Meteo100_1mHelper() {
    }

    /**
     * synchronized makes the null check and the creation atomic, so concurrent first calls cannot
     * build two instances with separate helper fields.
     */
    public static synchronized Meteo100_1mHelper getInstance() {
        if (instance == null) {
            instance = new Meteo100_1mHelper();
        }

        return instance;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        // commandKey must not be null because equals is called on it. Channels accept user
        // input only for InValue.
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        // commandKey must not be null. Parameters accept user input only for OutSetValue.
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    /**
     * Every channel is reported as independent of the others for any mode and channel number.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    /**
     * A channel is visible when its visibility parameter is missing or equals exactly 1; any other
     * value, such as 0 or 2, hides it. Channel 8 and unknown numbers have no visibility parameter,
     * so they always come out visible.
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> params, int channelNumber) {
        ControllersParameter paramOfVisibility = getParamOfVisibility(params, channelNumber);
        return paramOfVisibility == null
                || paramOfVisibility.getValue() == 1;
    }

    /**
     * Returns null both for channel numbers outside 0 to 7 and when the matching parameter is not
     * in params.
     */
    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> params, int channelNumber) {
        switch (channelNumber) {
            case CH_NUMB_IN_TEMPERATURE:
                return ControllersParametersHelper.getParamByNumber(
                        PARAM_NUMB_TEMPERATURE_VISIBILITY, params);
            case CH_NUMB_IN_HUMIDITY:
                return ControllersParametersHelper.getParamByNumber(
                        PARAM_NUMB_HUMIDITY_VISIBILITY, params);
            case CH_NUMB_IN_PRESSURE:
                return ControllersParametersHelper.getParamByNumber(
                        PARAM_NUMB_PRESSURE_VISIBILITY, params);
            case CH_NUMB_IN_LUMINOSITY:
                return ControllersParametersHelper.getParamByNumber(
                        PARAM_NUMB_LUMINOSITY_VISIBILITY, params);
            case CH_NUMB_IN_CO2:
                return ControllersParametersHelper.getParamByNumber(
                        PARAM_NUMB_CO2_VISIBILITY, params);
            case CH_NUMB_IN_DUST_1_0:
                return ControllersParametersHelper.getParamByNumber(
                        PARAM_NUMB_DUST_1_0_VISIBILITY, params);
            case CH_NUMB_IN_DUST_2_5:
                return ControllersParametersHelper.getParamByNumber(
                        PARAM_NUMB_DUST_2_5_VISIBILITY, params);
            case CH_NUMB_IN_DUST_AQI:
                return ControllersParametersHelper.getParamByNumber(
                        PARAM_NUMB_DUST_AQI_VISIBILITY, params);
        }
        return null;
    }


    /**
     * Returns the shared field instead of a new helper, so every caller gets the same object.
     */
    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * This device has no command titles. A new empty map is returned on each call, so callers may
     * fill it without affecting one another.
     */
    @Override
    public Map<String, String> getCommandTitles(String controllerModeKey, String commandKeyStr, ArrayList<String> commandsGeereraliztionTags, int typeStrCommand) {
        return new HashMap<>();
    }

    /**
     * InValue is the only channel command key, matching
     * canUserSetValueOfThisCommandForControllerChannel.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> commandsKeysStr = new LinkedHashSet<>();
        commandsKeysStr.add(ChannelCommandType.InValue.toString());
        return commandsKeysStr;
    }

    /**
     * channelMode is ignored; the result is the same single InValue key returned for any channel.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel,
                                                                       int controllerMode,
                                                                       byte channelMode) {
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
    }

    /**
     * Parameters offer no command keys, and each parameter command query below likewise returns an
     * empty set.
     */
    @Override
    public Set<String> getCommandsKeysOfParameters() {
        return new HashSet<>();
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
     * No channel is a control channel, so the returned set is always empty.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        LinkedHashSet<Integer> controlChNumbs = new LinkedHashSet<>();
        return controlChNumbs;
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
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int mode) {
        return new LinkedHashSet<>();
    }

    /**
     * The only override that reads controllerMode; ControllersParametersHelper extracts the mode
     * bits from it.
     */
    @Override
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeBits(controllerMode);
    }

    /**
     * Offers all eight input channels for scenario clauses regardless of mode or params, so a
     * channel hidden by its visibility parameter is still offered. Virtual channel 8 is left out.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> chNumbs = new LinkedHashSet<>();
        chNumbs.add(CH_NUMB_IN_TEMPERATURE);
        chNumbs.add(CH_NUMB_IN_HUMIDITY);
        chNumbs.add(CH_NUMB_IN_PRESSURE);
        chNumbs.add(CH_NUMB_IN_LUMINOSITY);
        chNumbs.add(CH_NUMB_IN_CO2);
        chNumbs.add(CH_NUMB_IN_DUST_1_0);
        chNumbs.add(CH_NUMB_IN_DUST_2_5);
        chNumbs.add(CH_NUMB_IN_DUST_AQI);
        return chNumbs;
    }

    /**
     * Every channel gets just InValue, whatever the mode, channel or params.
     */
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
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    /**
     * The controller itself accepts no user-set command.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    /**
     * Both overloads ignore their extra arguments and defer to the static check, which is false
     * for every number.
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
     * True only for 0 to 7. Channel 8 and negative numbers give false, which sends them to the
     * fallback branches in getAllChannelModes and getChannelMode.
     */
    public static boolean isInChannel(int number) {
        return number == CH_NUMB_IN_TEMPERATURE
                || number == CH_NUMB_IN_HUMIDITY
                || number == CH_NUMB_IN_PRESSURE
                || number == CH_NUMB_IN_LUMINOSITY
                || number == CH_NUMB_IN_CO2
                || number == CH_NUMB_IN_DUST_1_0
                || number == CH_NUMB_IN_DUST_2_5
                || number == CH_NUMB_IN_DUST_AQI;
    }

    /**
     * No channel of this device is an output, so getAllChannelModes never takes its first branch.
     */
    public static boolean isOutChannel(int number) {
        return false;
    }

    /**
     * Any value, numeric or text, counts as correct for any channel.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return true;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte modeCode) {
        return true;
    }

    /**
     * No controller command maps onto channel values, so the map is empty.
     */
    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
    }

    /**
     * Returns the helper's undefined marker, because no controller command sets a parameter.
     */
    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return false;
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
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode,
                                                                                      int channelNumber,
                                                                                      byte channelMode,
                                                                                      Collection<Channel> channels,
                                                                                      Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * Each channel reports exactly one state, InValue, for any mode or channel number; the
     * channel-mode variant above forwards here.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode,
                                                                        int channelNumber,
                                                                        Collection<Channel> channels,
                                                                        Collection<ControllersParameter> params) {
        return new LinkedHashSet<>(Collections.singleton(ChannelState.InValue.getKey()));
    }

    @Override
    public Set<Byte> getModes() {
        return new HashSet<>();
    }

    /**
     * Because isOutChannel is always false, input channels 0 to 7 get the set holding mode 0, and
     * anything else, such as channel 8, gets an empty set.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        if (isOutChannel(channelNumber)) {
            return getOutChannelsModes();
        } else if (isInChannel(channelNumber)) {
            return getInChannelsModes();
        }

        return new LinkedHashSet<>();
    }

    public static LinkedHashSet<Byte> getOutChannelsModes() {
        return new LinkedHashSet<>();
    }

    /**
     * A new set on each call holding only mode 0, so callers can change it without touching shared
     * state.
     */
    public static LinkedHashSet<Byte> getInChannelsModes() {
        LinkedHashSet<Byte> res = new LinkedHashSet<>();

        res.add(MODE_CH_IN_VALUE);

        return res;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * Every channel value maps to InValue, whatever the channel number or value.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        return ChannelCommandType.InValue.toString();
    }

    /**
     * All eight input channels are marked signed. Channel 8 has no entry, so lookups for it find
     * nothing.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> res = new HashMap<>();

        res.put(CH_NUMB_IN_TEMPERATURE, true);
        res.put(CH_NUMB_IN_HUMIDITY, true);
        res.put(CH_NUMB_IN_PRESSURE, true);
        res.put(CH_NUMB_IN_LUMINOSITY, true);
        res.put(CH_NUMB_IN_CO2, true);
        res.put(CH_NUMB_IN_DUST_1_0, true);
        res.put(CH_NUMB_IN_DUST_2_5, true);
        res.put(CH_NUMB_IN_DUST_AQI, true);

        return res;
    }

    /**
     * The four model/UI conversions copy the map unchanged. The LinkedHashMap copies keep the
     * source map's iteration order; the HashMap copies promise no order.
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

    /**
     * Received values are used as they are, copied into a new map so the result is not the
     * caller's map.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> resultValues = new LinkedHashMap<>(channelsValues);

        return resultValues;
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new HashMap<>(channelsValues);
    }


    /**
     * No speech tags are produced for new values.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        return new ArrayList<>();
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode,
                                                                         Collection<Channel> channels,
                                                                         Collection<ControllersParameter> params,
                                                                         Controller controller) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode,
                                                                         Collection<Channel> channels,
                                                                         Controller controller) {
        return new LinkedHashSet<>();
    }

    /**
     * Parses a UI string into the model integer per channel. Dust 1.0 and dust 2.5 share one
     * converter, AQI has its own, and any other number, such as virtual channel 8, falls back to
     * the generic analog parse with factor 1.0.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        switch (channelNumber) {
            case CH_NUMB_IN_TEMPERATURE:
                return ModeSensorHelper.convertTemperatureForModel(channelValue);
            case CH_NUMB_IN_HUMIDITY:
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
        }
        return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(
                channelValue, 1.0F);
    }

    /**
     * Inverse of convertChannelValueFromUiToModel, using the same per-channel grouping; the
     * fallback formats with factor 1.0 and a final argument of 0.
     */
    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        switch (channelNumber) {
            case CH_NUMB_IN_TEMPERATURE:
                return ModeSensorHelper.convertTemperatureForUi(channelValue);
            case CH_NUMB_IN_HUMIDITY:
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
        }
        return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0F, 0);
    }

    /**
     * Returns Integer.MIN_VALUE for every command key and mode.
     */
    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    /**
     * Parameters use factor 1 in both directions, independent of mode and parameter number.
     */
    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        return ControllersParametersHelper.convertParamValueFromString(
                paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(
                paramValue, 1);
    }

    /**
     * The eight input channels are recorded in statistics for every firmware version; the
     * mode-specific variant below returns the same eight in the same order.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {

        ArrayList<Integer> res = new ArrayList<>();
        res.add(CH_NUMB_IN_TEMPERATURE);
        res.add(CH_NUMB_IN_HUMIDITY);
        res.add(CH_NUMB_IN_PRESSURE);
        res.add(CH_NUMB_IN_LUMINOSITY);
        res.add(CH_NUMB_IN_CO2);
        res.add(CH_NUMB_IN_DUST_1_0);
        res.add(CH_NUMB_IN_DUST_2_5);
        res.add(CH_NUMB_IN_DUST_AQI);

        return res;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> res = new LinkedHashSet<>();
        res.add(CH_NUMB_IN_TEMPERATURE);
        res.add(CH_NUMB_IN_HUMIDITY);
        res.add(CH_NUMB_IN_PRESSURE);
        res.add(CH_NUMB_IN_LUMINOSITY);
        res.add(CH_NUMB_IN_CO2);
        res.add(CH_NUMB_IN_DUST_1_0);
        res.add(CH_NUMB_IN_DUST_2_5);
        res.add(CH_NUMB_IN_DUST_AQI);

        return res;
    }

    /**
     * Only parameter 0 is recorded, whatever the firmware version.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {

        ArrayList<Integer> res = new ArrayList<>();
        res.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return res;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> res = new LinkedHashSet<>();
        res.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return res;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return false;
    }

    /**
     * No output channels exist, so there are no entries.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
            String controllerKey,
            byte mode,
            Collection<Channel> channels,
            Map<Integer, Integer> channelsValues,
            Controller controller,
            Map<String, Set<ChannelCommand_v2>> commands) {

        return new ArrayList<>();
    }

    /**
     * Builds one display row per input channel present in channelsValues. SparseIntArray keeps its
     * keys in ascending order, so rows come out sorted by channel number, and keys that are not
     * input channels, such as 8, are skipped.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(
            String controllerKey,
            byte mode,
            Collection<Channel> channels,
            SparseIntArray channelsValues,
            Controller controller,
            Map<String, Set<ChannelCommand_v2>> commands) {

        ArrayList<StatisticsEntityDataUi> statisticsEntitiesDataUi = new ArrayList<>();
        // Iterates by index rather than by key, so each stored entry is visited once.
        for (int i = 0; i < channelsValues.size(); i++) {
            int numbCh = channelsValues.keyAt(i);
            if (isInChannel(numbCh)) {
                // The conversion does not use its first argument, so passing mode there
                // has no effect on the result.
                String value = convertChannelValueFromModelToUi(
                        mode,
                        numbCh,
                        channelsValues.get(numbCh));
                // A channel missing from channels still gets a row, with an empty name.
                Channel channel = ChannelsHelper.getChannelByNumb(channels, numbCh);
                String chName = channel == null
                        ? ""
                        : channel.getName();
                String mea = getChannelMea(numbCh);
                statisticsEntitiesDataUi.add(
                        new StatisticsEntityDataUi(chName, value, mea, numbCh));
            }
        }

        return statisticsEntitiesDataUi;
    }

    /**
     * The controller has no modes or states, so this and the following key and title lookups
     * return empty strings.
     */
    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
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
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    /**
     * Every channel changes smoothly except virtual channel 8.
     */
    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerType, int channelNumb) {
        return channelNumb != CH_NUMB_VIRTUAL;
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }

    @Override
    public String getParamMea(byte controllerType, int paramNumber) {
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter param, String commandKeyStr) {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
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

    /**
     * Units come from ModeSensorHelper, and dust 1.0 and 2.5 share one unit. AQI channel 7,
     * virtual channel 8 and unknown numbers get an empty string, so their statistics rows show no
     * unit.
     */
    private String getChannelMea(int numbCh) {
        switch (numbCh) {
            case CH_NUMB_IN_TEMPERATURE:
                return ModeSensorHelper.MEA_TEMPERATURE;
            case CH_NUMB_IN_HUMIDITY:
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
        }
        return "";
    }

    /**
     * No energy monitors are attached.
     */
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber,
                                         Collection<Channel> channels,
                                         Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    /**
     * Reads both strings through AppCore's context, so that context must be available before this
     * is called. The text resource is fixed and does not depend on the controller.
     */
    @Override
    public HelpInfo getHelpInfoOfRtc() {
        String title = AppCore.getContext().getString(R.string.help_info_rtc_title);
        String text = AppCore.getContext().getString(R.string.help_info_rtc_text_sda_gpio2_scl_gpio5);
        return new HelpInfo(title, text);
    }

    /**
     * Parameters never rename channels here, so false reports that nothing changed.
     */
    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    /**
     * Does nothing; channel types are not derived from parameters for this device.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {

    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    /**
     * 7 + 1 = 8, equal to CH_NUMB_VIRTUAL, so the complex virtual channel sits just after the last
     * input channel.
     */
    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_IN_DUST_AQI + 1;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channelsOfGroup, int GroupForm, boolean withGroupSend) {

    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    /**
     * Statistics pass through unchanged, as the same object.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    /**
     * Returns the field built at construction, whose port list came from getPorts and is empty.
     */
    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    /**
     * Each channel value is a single entry read directly by channel number. A missing entry yields
     * ChannelsHelper.VALUE_UNDEFINED instead of SparseIntArray's default of 0.
     */
    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber, SparseIntArray responseChannelsValues) {
        return responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
    }

    /**
     * Returns -1 for every command key and mode.
     */
    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return -1;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKeyStr, int channelNumber) {
        return false;
    }

    /**
     * Returns a new empty list on each call; the port helper field was built from one such list.
     */
    @Override
    public ArrayList<ControllerPort> getPorts() {
        return new ArrayList<>();
    }

    /**
     * Returns Byte.MIN_VALUE for every channel number.
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        return -128;
    }

    /**
     * The channel value passes through unchanged for any command key.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        return channelValue;
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }


    /**
     * Returns a copy, so callers cannot change the shared static table; the copy keeps its
     * insertion order.
     */
    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    /**
     * channel must not be null, because its number is read. Input channels get mode 0 through
     * MODE_CH_IN_VALUE and all others get it through getModeOfOutChannel, so every channel reports
     * mode 0.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        if (isInChannel(channel.getNumber())) {
            return getModeOfInChannel();
        }
        return getModeOfOutChannel();
    }

    /**
     * Both mode getters return 0; changing only one of them would make input and other channels
     * report different modes.
     */
    private static byte getModeOfInChannel() {
        return MODE_CH_IN_VALUE;
    }

    private static byte getModeOfOutChannel() {
        return 0;
    }

}
