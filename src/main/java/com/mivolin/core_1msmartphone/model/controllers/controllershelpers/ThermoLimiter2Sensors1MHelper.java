/*
 * A single shared helper that describes one kind of controller to the rest of the app. The
 * controller has one discrete output (channel 0), four inputs (button 1, temperature 2, humidity
 * 3, coolant temperature 4) and the virtual channel number 5. Its methods map channel and
 * parameter numbers to command keys, state keys, modes, units and value text, and turn received
 * values into statistics rows. Only parameters 3 (comfort) and 6 (coolant limit) accept a value
 * command, and parameter mask 0 switches between auto and manual handling. The only state is the
 * static sensor type table and the port and statistics helpers built once by the private
 * constructor, which getInstance calls.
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

/**
 * Most overrides ignore the controllerMode argument and answer from the channel or parameter
 * number alone, so the same result comes back whatever mode the controller is in.
 */
public class ThermoLimiter2Sensors1MHelper extends ControllerHelperBase {

    private static final String TAG = "1m_c" + ThermoLimiter2Sensors1MHelper.class.getSimpleName();
    private static final String TAG_LOG = ThermoLimiter2Sensors1MHelper.class.getSimpleName() + " ";

    // Индекс порта в массиве портов
    public static final int PORT_INDEX_SENSOR_ENVIRONMENT = 0;
    /**
     * Index 1 is the coolant sensor slot; the constructor binds it to Gpio3, while index 0
     * (environment) gets Gpio14.
     */
    public static final int PORT_INDEX_SENSOR_COOLANT = 1;

    // Номер каналов
    public static final int CH_NUMB_OUT = 0;
    /**
     * Numbers 1 to 4 are exactly the set isInChannel accepts, and 0 is the only number
     * isOutChannel accepts; 5 never appears in the channel lists, statistics lists or sign map
     * below.
     */
    public static final int CH_NUMB_IN_BUTTON = 1;
    public static final int CH_NUMB_IN_TEMPERATURE = 2;
    public static final int CH_NUMB_IN_HUMIDITY = 3;
    public static final int CH_NUMB_IN_TEMPERATURE_COOLANT = 4;
    public static final int CH_NUMB_VIRTUAL = 5;


    // Номер параметра
    public static final int PARAM_NUMB_OUT_NAME = -1;
    /**
     * Negative numbers keep these app-side entries apart from the device parameters 0 to 9;
     * getSpeechTagsForNewChannelsValues looks up -101 and -102 by number in the parameter
     * collection.
     */
    public static final int PARAM_NUMB_IN_BUTTON_NAME = -2;
    public static final int PARAM_NUMB_IN_TEMPERATURE_NAME = -3;
    public static final int PARAM_NUMB_IN_HUMIDITY_NAME = -4;
    public static final int PARAM_NUMB_IN_TEMPERATURE_COOLANT_NAME = -5;

    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF = -104;
    public static final int PARAM_NUMB_IN_TEMPERATURE_SPEECH_TAG = -105;
    public static final int PARAM_NUMB_IN_HUMIDITY_SPEECH_TAG = -106;
    public static final int PARAM_NUMB_IN_TEMPERATURE_COOLANT_SPEECH_TAG = -107;

    /**
     * Device parameters 3 and 6 are the only ones offered OutSetValue, marked signed, scaled in
     * getParamValueOfController and given a temperature unit; parameter 1 packs both sensor type
     * bytes read by getTitleOfSensor.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    public static final int PARAM_NUMB_SENSOR_TYPE = 1;
    public static final int PARAM_NUMB_INIT_VALUE = 2;
    public static final int PARAM_NUMB_COMFORT = 3;
    public static final int PARAM_NUMB_DEVIATION_MINUS = 4;
    public static final int PARAM_NUMB_DEVIATION_PLUS = 5;
    public static final int PARAM_NUMB_COOLANT_LIMIT = 6;
    /**
     * Handed to PortHelper in the constructor as the parameter number that carries the port
     * assignment; 8 plays the same role for StatisticHelper.
     */
    private static final int PARAM_NUMB_PORTS1 = 7;
    private static final int PARAM_NUMB_STATISTICS = 8;
    public static final int PARAM_NUMB_INVERSE_OUT = 9;

    public static final int PARAM_NUMB_MIN_VALUE = -31;
    public static final int PARAM_NUMB_MAX_VALUE = -32;

    // Значения параметров по умолчанию
    public static final int DEFAULT_VALUE_INIT_VALUE = 0;
    /**
     * 220 and 900 are the values getParamValueOfController returns for command values 22 and 90,
     * since it multiplies by 10.
     */
    public static final int DEFAULT_VALUE_COMFORT = 220;
    public static final int DEFAULT_VALUE_DEVIATION = 20;
    public static final int DEFAULT_VALUE_MIN_VALUE = 0;
    public static final int DEFAULT_VALUE_MAX_VALUE = 1000;
    public static final int DEFAULT_VALUE_COOLANT_LIMIT = 900;
    public static final int DEFAULT_VALUE_DELAY_ON = 0;
    public static final int DEFAULT_VALUE_DELAY_OFF = 0;

    // Константы датчиков

    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();

    static {
        // LinkedHashMap keeps insertion order, so values() yields 1, 0, 2, 3, 4, 5, 6, 7 in that
        // order; getModeTitleForStatistics relies on this order because it picks a mode title by
        // position.
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2301_DHT21_TITLE, (byte) 1);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DHT11_TITLE, (byte) 0);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2302_DHT22_TITLE, (byte) 2);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DS18_TITLE, (byte) 3);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SHT21_TITLE, (byte) 4);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SONOFF_SI7021_TITLE, (byte) 5);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BMP180_280_TITLE, (byte) 6);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BH1750_TITLE, (byte) 7);
    }

    /**
     * All three mode codes are 0, so a mode byte alone cannot tell input from output channels; the
     * channel number makes that choice in getChannelMode and getAllChannelModes.
     */
    public static final byte MODE_PARAM_VALUE = 0;
    private static final byte MODE_CH_IN_VALUE = 0;
    public static final byte MODE_CH_OUT_STATIC = 0;

    /**
     * A sensor channel holding this value is shown as the shared "absent" text instead of being
     * converted as a measurement.
     */
    public static final int VALUE_SENSOR_ABSENT = -10000;
    static final String VALUE_SENSOR_ABSENT_STR = ModeSensorHelper.VALUE_SENSOR_ABSENT_STR;

    // Битовые маски режимов работы контроллера

    // Автоматическая обработка
    public static final int BIT_NUMBER_OF_AUTO_HANDLING = 15;
    /**
     * Inverted encoding: a 0 at bit 15 of the flags means auto handling and a 1 means manual.
     */
    public static final int BIT_VALUE_OF_AUTO_HANDLING_TRUE = 0;
    public static final int BIT_VALUE_OF_AUTO_HANDLING_FALSE = 1;

    // Контроль теплоносителя в ручном режиме
    private static final int BIT_NUMBER_CONTROL_COOLANT_AT_MANUAL_MODE = 0;
    /**
     * Also inverted: a 0 at bit 0 of the mode bits means coolant is still controlled in manual
     * mode.
     */
    private static final int BIT_CONTROL_COOLANT_AT_MANUAL_MODE_VALUE_TRUE = 0;
    private static final int BIT_CONTROL_COOLANT_AT_MANUAL_MODE_VALUE_FALSE = 1;

    // Константы байтов с данными параметров
    private static final int BYTE_NUMBER_TYPE_OF_SENSOR_ENVIRONMENT = 0;
    /**
     * Positions in the two-byte array made from parameter 1: byte 0 holds the environment sensor
     * type and byte 1 the coolant sensor type.
     */
    private static final int BYTE_NUMBER_TYPE_OF_SENSOR_COOLANT = 1;

    // Битовые маски параметров
    private static final int MASK_MODE_MANUAL = 32768;
    /**
     * 32768 is 0x8000, with only bit 15 set; 32767 is 0x7FFF, with bits 0 to 14 set. ANDing a
     * value with 0x7FFF clears bit 15, the position BIT_NUMBER_OF_AUTO_HANDLING names, where 0
     * means auto; isParamMaskAnd reports AND only for the auto command.
     */
    private static final int MASK_MODE_AUTO = 32767;
    /**
     * Created lazily by getInstance under the class lock, so every caller shares one helper and
     * its port and statistics helpers.
     */
    private static ThermoLimiter2Sensors1MHelper instance;
    /**
     * Both helpers are assigned only in the constructor and returned by getPortHelper and
     * getStatisticHelper, so every caller works on the same instances.
     */
    private PortHelper mPortHelper;
    private StatisticHelper mStatisticHelper;

    /**
     * Builds the default port value by packing Gpio14 into slot 0 and then Gpio3 into slot 1,
     * starting from 0; the second call takes the first call's result, so both codes end up in one
     * int. The port list comes from getPorts, and the Integer.MIN_VALUE and zero arguments are
     * passed to PortHelper unchanged.
     */
    private ThermoLimiter2Sensors1MHelper() {
        int addressOfPins = PortHelper.addCodeOfPortToParamValue(0, PORT_INDEX_SENSOR_ENVIRONMENT, ControllerPort.Gpio14.getCode());
        addressOfPins = PortHelper.addCodeOfPortToParamValue(addressOfPins, PORT_INDEX_SENSOR_COOLANT, ControllerPort.Gpio3.getCode());
        mPortHelper = new PortHelper(getPorts(), PARAM_NUMB_PORTS1,
                Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
                addressOfPins, 0, 0, 0);
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    }

    /**
     * synchronized keeps two threads from both seeing null and building two helpers.
     */
    public static synchronized ThermoLimiter2Sensors1MHelper getInstance() {
        if (instance == null) {
            instance = new ThermoLimiter2Sensors1MHelper();
        }
        return instance;
    }

    /**
     * Reads bit 15 through HexHelper and compares it with the inverted "true" value 0, so a
     * cleared bit returns true.
     */
    public static boolean isAutoHandlingFlag(byte flags) {
        int bit = HexHelper.getBit(BIT_NUMBER_OF_AUTO_HANDLING, flags);
        return bit == BIT_VALUE_OF_AUTO_HANDLING_TRUE;
    }


    public static String getTitleOfSensorEnvironment(Collection<ControllersParameter> params) {
        return getTitleOfSensor(params, BYTE_NUMBER_TYPE_OF_SENSOR_ENVIRONMENT);
    }

    public static String getTitleOfSensorCoolant(Collection<ControllersParameter> params) {
        return getTitleOfSensor(params, BYTE_NUMBER_TYPE_OF_SENSOR_COOLANT);
    }

    /**
     * Returns "" when parameter 1 is absent from the collection; otherwise it splits the parameter
     * value into two bytes and looks up the title of the byte at the given position.
     */
    private static String getTitleOfSensor(Collection<ControllersParameter> params, int byteNumber) {
        ControllersParameter paramSensor = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_SENSOR_TYPE, params);
        if (paramSensor == null) {
            return "";
        }
        int paramValue = paramSensor.getValue();
        // Converter.intToByteArray_2 is called with true, and the indexes 0 and 1 used by the two
        // public wrappers refer to positions in the array it returns.
        byte[] array_2 = Converter.intToByteArray_2(paramValue, true);
        byte sensorType = array_2[byteNumber];
        return ModeSensorHelper.getSensorTitleBySensorType(sensorType);
    }


    /**
     * The mode bits first pass through ControllersParametersHelper.getModeBits, then bit 0 is
     * compared with 0, so true means the bit is cleared.
     */
    public static boolean isControlCoolantAtManualMode(int modeBits) {
        int bit = HexHelper.getBit(BIT_NUMBER_CONTROL_COOLANT_AT_MANUAL_MODE, ControllersParametersHelper.getModeBits(modeBits));
        return bit == BIT_CONTROL_COOLANT_AT_MANUAL_MODE_VALUE_TRUE;
    }

    /**
     * Writes 0 at bit 0 for true and 1 for false, matching the inverted reading in
     * isControlCoolantAtManualMode; the other bits of modeBits are handed to HexHelper.setBitValue
     * as they are.
     */
    public static int setControlCoolantAtManualMode(int modeBits, boolean isControlCoolant) {
        int value = (isControlCoolant ? BIT_CONTROL_COOLANT_AT_MANUAL_MODE_VALUE_TRUE : BIT_CONTROL_COOLANT_AT_MANUAL_MODE_VALUE_FALSE);
        return HexHelper.setBitValue(modeBits, BIT_NUMBER_CONTROL_COOLANT_AT_MANUAL_MODE, value);
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    @Override
    public Map<String, String> getCommandTitles(String deviceKey, String modeKey, ArrayList<String> stateKeys, int controllerType) {
        return new HashMap<>();
    }

    /**
     * The union of keys the per-channel methods can offer: on, off and inverse for the output,
     * active, inactive and value for inputs. The set keeps insertion order.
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
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (channel == null) {
            return new LinkedHashSet<>();
        }
        LinkedHashSet<String> result = new LinkedHashSet<>();
        // Channel 1, the button, gets InValue even when its type is not an input type; any other
        // channel that is not an input type is treated as the output and gets on, off and inverse.
        if (ChannelsHelper.isInChannelByType(channel.getChannelType()) || channel.getNumber() == 1) {
            result.add(ChannelCommandType.InValue.toString());
        } else {
            result.add(ChannelCommandType.OutOn.toString());
            result.add(ChannelCommandType.OutOff.toString());
            result.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return result;
    }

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

    /**
     * param must not be null. Only comfort and coolant limit offer OutSetValue.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (param.getNumber() == PARAM_NUMB_COMFORT) {
            result.add(ChannelCommandType.OutSetValue.toString());
        }
        if (param.getNumber() == PARAM_NUMB_COOLANT_LIMIT) {
            result.add(ChannelCommandType.OutSetValue.toString());
        }
        return result;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    /**
     * The channels argument is ignored; channel 0 is the only controllable channel whatever
     * channels the controller has.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> result = new LinkedHashSet<>();
        result.add(CH_NUMB_OUT);
        return result;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        Set<Integer> paramsNums = new HashSet<>();

        paramsNums.add(PARAM_NUMB_COMFORT);
        paramsNums.add(PARAM_NUMB_COOLANT_LIMIT);

        return paramsNums;
    }

    /**
     * Mask number 0 is the only control mask; the mask methods below return their empty or
     * sentinel result for any other number. The returned set is immutable.
     */
    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return Collections.singleton(0);
    }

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
        LinkedHashSet<String> result = new LinkedHashSet<>();
        // channel is dereferenced without a null check, so callers must pass a real channel;
        // numbers outside 0 to 4 get an empty set.
        if (channel.getNumber() == CH_NUMB_OUT) {
            result.add(ChannelCommandType.OutOn.toString());
            result.add(ChannelCommandType.OutOff.toString());
            result.add(ChannelCommandType.DiscreteInverse.toString());
        } else if (channel.getNumber() == CH_NUMB_IN_BUTTON
                || channel.getNumber() == CH_NUMB_IN_HUMIDITY
                || channel.getNumber() == CH_NUMB_IN_TEMPERATURE
                || channel.getNumber() == CH_NUMB_IN_TEMPERATURE_COOLANT) {
            result.add(ChannelCommandType.InValue.toString());
        }

        return result;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (controllerParam.getNumber() == PARAM_NUMB_COMFORT) {
            result.add(ChannelCommandType.OutSetValue.toString());
        }
        if (controllerParam.getNumber() == PARAM_NUMB_COOLANT_LIMIT) {
            result.add(ChannelCommandType.OutSetValue.toString());
        }

        return result;
    }

    /**
     * Answers only the pair of a value parameter (3 or 6) with the OutSetValue key; every other
     * combination returns "".
     */
    @Override
    public String getCommandsTitleOfControllerParam(int currentControllerVersion, ControllersParameter controllersParameter, String key) {
        if (controllersParameter.getNumber() == PARAM_NUMB_COMFORT || controllersParameter.getNumber() == PARAM_NUMB_COOLANT_LIMIT) {
            if (key.equals(ChannelCommandType.OutSetValue.toString())) {
                return ChannelCommandType.OutSetValue.getName();
            }
        }
        return "";
    }

    @Override
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        ArrayList<String> titles = ModeSensorHelper.getTitlesOfModesBySensorsTypes(SENSOR_TYPES.values());
        // The mode code comes from getModeCode and is matched against the known sensor type bytes
        // in table order. A result of -1 or past the title list leaves the sensor part empty.
        int modeNumberFromModeParamValue = ModeSensorHelper.getModeNumberFromModeParamValue(getModeCode(controllerMode), getSensorsTypesByKnownChannelValues());
        String modeTitle = "";
        if (modeNumberFromModeParamValue >= 0 && modeNumberFromModeParamValue < titles.size()) {
            modeTitle = titles.get(modeNumberFromModeParamValue);
        }
        // The slash is added only when a sensor title was found, so the result is "Title/Auto" or
        // just "Auto", never "/Auto".
        if (!modeTitle.equals("")) {
            modeTitle += "/";
        }
        return modeTitle + getTitleOfAutoOrManualMode(controllerMode);
    }

    /**
     * Collects the type bytes in table order, 1, 0, 2 and so on, from a fresh copy of the table.
     */
    private ArrayList<Byte> getSensorsTypesByKnownChannelValues() {
        ArrayList<Byte> result = new ArrayList<>();
        LinkedHashMap<String, Byte> sensorsTypes = getSensorsTypes();
        result.addAll(sensorsTypes.values());
        return result;
    }

    /**
     * Takes the flags byte from the mode value and picks the localized auto or manual label;
     * AppCore must already hold a context.
     */
    private static String getTitleOfAutoOrManualMode(int controllerModeEntityValue) {
        String title;
        if (isAutoHandlingFlag(ControllersParametersHelper.getFlagsByte(controllerModeEntityValue))) {
            title = AppCore.getContext().getString(R.string.controllers_channel_mode_auto);
        } else {
            title = AppCore.getContext().getString(R.string.controllers_channel_mode_manual);
        }
        return title;
    }

    /**
     * All five real channels, output first; virtual channel 5 is not offered to scenario clauses.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(CH_NUMB_OUT);
        result.add(CH_NUMB_IN_BUTTON);
        result.add(CH_NUMB_IN_TEMPERATURE);
        result.add(CH_NUMB_IN_HUMIDITY);
        result.add(CH_NUMB_IN_TEMPERATURE_COOLANT);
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
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(PARAM_NUMB_COMFORT);
        result.add(PARAM_NUMB_COOLANT_LIMIT);
        return result;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        // Для контроллера в любом режиме в любом состоянии
        return false;
    }

    /**
     * Only InValue lets the user enter a channel value; on, off and inverse carry no value of
     * their own.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        boolean result = false;
        if (commandKey.equals(ChannelCommandType.InValue.toString())) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        boolean result = false;
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            result = true;
        }
        return result;
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    /**
     * Returns VALUE_UNDEFINED unless the parameter is 3 or 6 and the key is OutSetValue. The
     * command value is scaled by 10, so a command value of 22 gives 220.
     */
    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        int finalValue = ControllersParametersHelper.VALUE_UNDEFINED;
        if (paramNumber == PARAM_NUMB_COMFORT || paramNumber == PARAM_NUMB_COOLANT_LIMIT) {
            if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
                finalValue = controlChanelValue * 10;
            }
        }
        return finalValue;
    }

    /**
     * Unlike getParamValueOfController, this passes the value through unscaled, and ignores the
     * command key: 22 stays 22 for parameters 3 and 6, and any other parameter gets
     * Integer.MIN_VALUE.
     */
    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        if (paramNumber == PARAM_NUMB_COMFORT || paramNumber == PARAM_NUMB_COOLANT_LIMIT) {
            return controlChannelValue;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        // Rejects any mask number other than 0 before looking at the key; for mask 0, auto gives
        // 0x7FFF, manual gives 0x8000 and any other key gives Integer.MIN_VALUE.
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return Integer.MIN_VALUE;
        }
        if (commandKey.equals(ChannelCommandType.SetParamAuto.toString())) {
            return MASK_MODE_AUTO;
        } else if (commandKey.equals(ChannelCommandType.SetParamManual.toString())) {
            return MASK_MODE_MANUAL;
        } else {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Only the two settable value parameters may go negative; every other parameter number is
     * unsigned.
     */
    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        boolean result = false;
        switch (paramNumber) {
            case PARAM_NUMB_COMFORT:
            case PARAM_NUMB_COOLANT_LIMIT:
                result = true;
                break;
        }
        return result;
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
                                                                                      Collection<Channel> channels,
                                                                                      Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        switch (channelNumber) {
            case CH_NUMB_OUT:
                result.add(ChannelState.OutOn.getKey());
                result.add(ChannelState.OutOff.getKey());
                break;
            case CH_NUMB_IN_BUTTON:
            case CH_NUMB_IN_TEMPERATURE:
            case CH_NUMB_IN_HUMIDITY:
            case CH_NUMB_IN_TEMPERATURE_COOLANT:
                result.add(ChannelState.InValue.getKey());
                break;
        }
        return result;
    }

    /**
     * Parameters 3 and 6 each offer the single value mode 0; the two private builders return equal
     * sets, and any other parameter gets an empty set.
     */
    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        if (paramNumber == PARAM_NUMB_COMFORT) {
            return getModesOfParamComfort();
        } else if (paramNumber == PARAM_NUMB_COOLANT_LIMIT) {
            return getModesOfParamCoolant();
        }
        return new LinkedHashSet<>();
    }

    private static LinkedHashSet<Byte> getModesOfParamComfort() {
        LinkedHashSet<Byte> result = new LinkedHashSet<>();
        result.add(MODE_PARAM_VALUE);
        return result;
    }

    private static LinkedHashSet<Byte> getModesOfParamCoolant() {
        LinkedHashSet<Byte> result = new LinkedHashSet<>();
        result.add(MODE_PARAM_VALUE);
        return result;
    }

    /**
     * Returns -1 for any parameter other than 3 and 6, which callers can read as "no mode".
     */
    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        if (param.getNumber() == PARAM_NUMB_COMFORT || param.getNumber() == PARAM_NUMB_COOLANT_LIMIT) {
            return MODE_PARAM_VALUE;
        } else {
            return -1;
        }
    }

    @Override
    public Set<Byte> getModes() {
        return new HashSet<>();
    }

    /**
     * Unlike getChannelMode, numbers that are neither input nor output, such as 5, get an empty
     * set here.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        if (isOutChannel(channelNumber)) {
            return getOutChannelsModes();
        } else if (isInChannel(channelNumber)) {
            return getInChannelsModes();
        } else {
            return new LinkedHashSet<>();
        }
    }

    public static LinkedHashSet<Byte> getInChannelsModes() {
        LinkedHashSet<Byte> result = new LinkedHashSet<>();
        result.add(MODE_CH_IN_VALUE);
        return result;
    }

    public static LinkedHashSet<Byte> getOutChannelsModes() {
        LinkedHashSet<Byte> result = new LinkedHashSet<>();
        result.add(MODE_CH_OUT_STATIC);
        return result;
    }

    private static byte getModeOfInChannel() {
        return MODE_CH_IN_VALUE;
    }

    private static byte getModeOfOutChannel() {
        return MODE_CH_OUT_STATIC;
    }

    /**
     * Any channel that is not one of the four inputs, the virtual number 5 included, is given the
     * output mode.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        if (isInChannel(channel.getNumber())) {
            return getModeOfInChannel();
        } else {
            return getModeOfOutChannel();
        }
    }

    /**
     * The overloads below that take a mode or a channel collection ignore that argument and
     * delegate to these static number checks.
     */
    public static boolean isInChannel(int number) {
        boolean result = false;
        switch (number) {
            case CH_NUMB_IN_BUTTON:
            case CH_NUMB_IN_TEMPERATURE:
            case CH_NUMB_IN_HUMIDITY:
            case CH_NUMB_IN_TEMPERATURE_COOLANT:
                return true;
        }
        return result;
    }

    public static boolean isOutChannel(int number) {
        boolean result = false;
        switch (number) {
            case CH_NUMB_OUT:
                return true;
        }
        return result;
    }

    /**
     * Only output channel 0 keeps a daily average; sensor and button values do not.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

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
     * The channel number and mode are ignored: OutSetValue passes the value through, OutOn maps to
     * 1, OutOff to 0, and any other key returns Integer.MIN_VALUE. The next method applies the
     * same rules.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }
        if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        }
        if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }
        if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        }
        if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * The output and button values jump between discrete states; every other number, the sensor
     * channels and unknown numbers included, counts as smoothly changing.
     */
    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerVersion, int channelNumber) {
        boolean result = true;
        if (channelNumber == CH_NUMB_OUT || channelNumber == CH_NUMB_IN_BUTTON) {
            result = false;
        }
        return result;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    /**
     * All five real channels are signed, which lets temperatures below zero through; channel 5 has
     * no entry, so a lookup for it returns null.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> result = new HashMap<>();
        result.put(CH_NUMB_OUT, true);
        result.put(CH_NUMB_IN_BUTTON, true);
        result.put(CH_NUMB_IN_TEMPERATURE, true);
        result.put(CH_NUMB_IN_HUMIDITY, true);
        result.put(CH_NUMB_IN_TEMPERATURE_COOLANT, true);
        return result;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    /**
     * The conversion methods below do no scaling; each returns a new map built from the argument,
     * so changing the result leaves the caller's map untouched. The LinkedHashMap copies keep the
     * source iteration order.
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
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ArrayList<String> offTags = new ArrayList<>();
        ArrayList<String> onTags = new ArrayList<>();

        Collection<Integer> integers = channelsValues.keySet();
        for (int channelNumber : integers) {
            ControllersParameter parameter = null;
            int paramNumber = Integer.MIN_VALUE;
            switch (channelNumber) {
                case CH_NUMB_OUT: {
                    // For the output, a value of 0 picks the "off" tag parameter -102 and any
                    // other value picks the "on" tag -101; this unboxes the value, so a null value
                    // in the map would throw.
                    if (channelsValues.get(channelNumber) == 0) {
                        paramNumber = PARAM_NUMB_OUT_SPEECH_TAG_OFF;
                    } else {
                        paramNumber = PARAM_NUMB_OUT_SPEECH_TAG_ON;
                    }
                }
            }
            // Channels other than 0 keep paramNumber at Integer.MIN_VALUE, so they add a title
            // only if some parameter carries that number. Each title found goes into onTags in
            // channel order.
            parameter = ControllersParametersHelper.getParamByNumber(paramNumber, params);
            if (parameter != null) {
                onTags.add(parameter.getTitle());
            }
        }

        ArrayList<String> result = new ArrayList<>();
        result.addAll(offTags);
        result.addAll(onTags);

        return result;
    }

    /**
     * Splits output channels by type: this method keeps the impulse ones and the next keeps the
     * rest, so together they cover each output channel exactly once. Only channel 0 can qualify.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber())) {
                if (ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                    String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                    result.add(channelKey);
                }
            }
        }
        return result;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber())) {
                if (!ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                    String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                    result.add(channelKey);
                }
            }
        }

        return result;
    }

    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> parameters, int channelNumber) {
        return true;
    }

    /**
     * Only the output is two-valued (0 or 1); the button takes a range checked in
     * isValueCorrectOfChannel.
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        boolean result = false;
        int number = channelNumber;
        if (number == CH_NUMB_OUT) {
            result = true;
        }
        return result;
    }

    /**
     * The button text is parsed as a plain analog number with factor 1.0, the output as on or off,
     * and both temperatures through the shared temperature conversion.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            int channelValueIfInChannelAbsent = ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1.0F);
            return channelValueIfInChannelAbsent;
        } else if (channelNumber == CH_NUMB_OUT) {
            return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
        } else if (channelNumber == CH_NUMB_IN_TEMPERATURE || channelNumber == CH_NUMB_IN_TEMPERATURE_COOLANT) {
            return ModeSensorHelper.convertTemperatureForModel(channelValue);
        } else {
            // The fallback covers humidity and also any unknown number, channel 5 included, so
            // those are parsed as humidity.
            return ModeSensorHelper.convertHumidityForModel(channelValue);
        }
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0F, 0);
        } else if (channelNumber == CH_NUMB_OUT) {
            return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
        } else {
            // The absent value is checked only for sensor channels, before any conversion, so it
            // never reaches the temperature or humidity formatting.
            if (channelValue == VALUE_SENSOR_ABSENT) {
                return VALUE_SENSOR_ABSENT_STR;
            }
            if (channelNumber == CH_NUMB_IN_TEMPERATURE || channelNumber == CH_NUMB_IN_TEMPERATURE_COOLANT) {
                return ModeSensorHelper.convertTemperatureForUi(channelValue);
            } else {
                return ModeSensorHelper.convertHumidityForUi(channelValue);
            }
        }
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        if (paramNumber == PARAM_NUMB_COMFORT || paramNumber == PARAM_NUMB_COOLANT_LIMIT) {
            // Comfort and coolant limit are parsed like a main sensor value with mode 0; other
            // parameters are read as integers with factor 1.
            return ModeSensorHelper.convertValueOfMainChannelForModel(0, paramValue);
        } else {
            return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
        }
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        if (paramNumber == PARAM_NUMB_COMFORT || paramNumber == PARAM_NUMB_COOLANT_LIMIT) {
            // The reverse of convertParamValueFromUiToModel, with the same split between
            // parameters 3 and 6 and the rest.
            return ModeSensorHelper.convertValueOfMainChannelForUi(0, paramValue);
        } else {
            return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
        }
    }

    /**
     * Statistics cover the five real channels in number order; the by-mode variant below returns
     * the same numbers whatever its arguments.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> result = new ArrayList<>();
        result.add(CH_NUMB_OUT);
        result.add(CH_NUMB_IN_BUTTON);
        result.add(CH_NUMB_IN_TEMPERATURE);
        result.add(CH_NUMB_IN_HUMIDITY);
        result.add(CH_NUMB_IN_TEMPERATURE_COOLANT);
        return result;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(CH_NUMB_OUT);
        result.add(CH_NUMB_IN_BUTTON);
        result.add(CH_NUMB_IN_TEMPERATURE);
        result.add(CH_NUMB_IN_HUMIDITY);
        result.add(CH_NUMB_IN_TEMPERATURE_COOLANT);
        return result;
    }

    /**
     * Parameter 0, the relay mode type, is logged with the two value parameters; the sensor type,
     * ports and statistics parameters are not.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> paramsNameNumbers = new ArrayList<>();
        paramsNameNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        paramsNameNumbers.add(PARAM_NUMB_COMFORT);
        paramsNameNumbers.add(PARAM_NUMB_COOLANT_LIMIT);
        return paramsNameNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> paramsNameNumbers = new LinkedHashSet<>();
        paramsNameNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        paramsNameNumbers.add(PARAM_NUMB_COMFORT);
        paramsNameNumbers.add(PARAM_NUMB_COOLANT_LIMIT);
        return paramsNameNumbers;
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode,
                                                                                                              Collection<Channel> channels, Map<Integer, Integer> channelsValues,
                                                                                                              Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();
        Collection<Integer> chNumbers = channelsValues.keySet();
        Channel channel;
        for (Integer chNumber : chNumbers) {
            // Each row needs a non-null output key, a non-null value and a matching channel
            // object; any missing piece skips that entry silently instead of producing a blank
            // row.
            if (chNumber == null) {
                continue;
            }
            if (!isOutChannel(chNumber)) {
                continue;
            }
            String title = "";
            String message = "";
            String mea = "";
            StatisticsEntityDataUi statisticsEntityDataUi;

            Integer value = channelsValues.get(chNumber);
            if (value == null) {
                continue;
            }
            channel = ChannelsHelper.getChannelByNumb(channels, chNumber);
            if (channel == null) {
                continue;
            }

            // The key includes the mode byte, so commands stored under a key built for another
            // mode are not found and the alias stays "".
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
            Set<ChannelCommand_v2> channelCommands = commands.get(channelKey);
            // Reuses getCommandKeyByChannelValue: a value of 0 selects OutOff and any other value
            // selects OutOn, and that command's alias becomes the row text.
            String commandKey = getCommandKeyByChannelValue(mode, chNumber, value, channels);

            ChannelCommand_v2 commandByKeyOfType = ChannelCommandsHelper.getCommandByKeyOfType_v2(channelCommands, commandKey);
            title = channel.getName();
            String alias = (commandByKeyOfType == null ? "" : commandByKeyOfType.getAlias());
            message = alias;
            // A value that encodes a countdown timer gets its remaining time appended in
            // parentheses, so the row reads like "Alias (time)".
            if (ChannelsHelper.isChannelValueCountdownTimer(value)) {
                message += (" (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value) + ")");
            }

            statisticsEntityDataUi = new StatisticsEntityDataUi(title, message, mea, chNumber);
            result.add(statisticsEntityDataUi);
        }
        return result;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();
        Channel channel;
        int chNumber;

        int size = channelsValues.size();
        for (int i = 0; i < size; i++) {
            chNumber = channelsValues.keyAt(i);
            // isInChannel already accepts 1, so this condition lets through exactly the channels 1
            // to 4; the output and unknown numbers are skipped.
            if (!isInChannel(chNumber)
                    && chNumber != CH_NUMB_IN_BUTTON) {
                continue;
            }

            String title = "";
            String message = "";
            String mea = "";
            StatisticsEntityDataUi statisticsEntityDataUi;

            // The key comes from the same array, so get always finds it here.
            int value = channelsValues.get(chNumber);
            title = "";
            if (chNumber == CH_NUMB_IN_BUTTON) {
                message = ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, 1.0F, 0);
            } else {
                // The mode byte is widened to int for the controllerMode argument, which the
                // conversion ignores; sensor values that equal the absent value are shown as the
                // absent text.
                message = convertChannelValueFromModelToUi(mode, chNumber, value);
            }
            channel = ChannelsHelper.getChannelByNumb(channels, chNumber);
            // The three sensor rows use fixed localized titles whatever the user named the
            // channel; only the button row takes the channel name, and it stays "" when no channel
            // object matches.
            if (chNumber == CH_NUMB_IN_TEMPERATURE) {
                title = AppCore.getContext().getString(R.string.controllers_channel_temperature);
            } else if (chNumber == CH_NUMB_IN_HUMIDITY) {
                title = AppCore.getContext().getString(R.string.controllers_channel_humidity);
            } else if (chNumber == CH_NUMB_IN_TEMPERATURE_COOLANT) {
                title = AppCore.getContext().getString(R.string.controllers_channel_temperature_coolant);
            } else if (channel != null) {
                title = channel.getName();
            }
            mea = getMeaByChannelNumber(chNumber, mode);

            statisticsEntityDataUi = new StatisticsEntityDataUi(title, message, mea, chNumber);

            result.add(statisticsEntityDataUi);
        }
        return result;
    }

    /**
     * Both temperature channels share the temperature unit, humidity gets its own, and the button
     * and any other channel get "". modeByte is not used.
     */
    private static String getMeaByChannelNumber(int channelNumber, byte modeByte) {
        String mea = "";
        if (channelNumber == CH_NUMB_IN_TEMPERATURE ||
                channelNumber == CH_NUMB_IN_TEMPERATURE_COOLANT) {
            mea = ModeSensorHelper.MEA_TEMPERATURE;
        } else if (channelNumber == CH_NUMB_IN_HUMIDITY) {
            mea = ModeSensorHelper.MEA_HUMIDITY;
        }
        return mea;
    }

    /**
     * Comfort and coolant limit are shown in the temperature unit; every other parameter is
     * unitless.
     */
    @Override
    public String getParamMea(byte modeByte, int paramNumber) {
        String mea = "";
        if (paramNumber == PARAM_NUMB_COMFORT || paramNumber == PARAM_NUMB_COOLANT_LIMIT) {
            mea = ModeSensorHelper.MEA_TEMPERATURE;
        }
        return mea;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        // Индекс значения в данных датчика
        switch (channelNumber) {
            // Both temperatures use index 1 and humidity index 2; every other channel gets
            // Byte.MIN_VALUE, meaning it reads no sensor value.
            case CH_NUMB_IN_TEMPERATURE:
            case CH_NUMB_IN_TEMPERATURE_COOLANT:
                return 1;
            case CH_NUMB_IN_HUMIDITY:
                return 2;
            default:
                return Byte.MIN_VALUE;
        }
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return -1;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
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
    public boolean isChannelsGroupsData() {
        return false;
    }

    /**
     * Returns 5, a number no channel list or conversion in this helper treats as a real channel.
     */
    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    /**
     * Only mask 0 offers commands, the auto and manual pair; any other mask number returns an
     * empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramMaskNumber)) {
            return result;
        }
        if (paramMaskNumber == 0) {
            result.add(ChannelCommandType.SetParamAuto.toString());
            result.add(ChannelCommandType.SetParamManual.toString());
        }
        return result;
    }

    /**
     * Mask 0 is titled with the localized "control" string; every other number gets "".
     */
    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return "";
        }
        if (paramNumber == 0) {
            return AppCore.getContext().getString(R.string.control);
        }
        return "";
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        boolean result = false;
        if (channelNumber == CH_NUMB_OUT) {
            return true;
        } else if (channelNumber == CH_NUMB_IN_BUTTON) {
            // The button must lie in 0 to 9 inclusive, so 10 or -1 is rejected.
            if (channelValue >= 0 && channelValue <= 9) {
                result = true;
            }
        } else if (channelNumber == CH_NUMB_IN_TEMPERATURE
                || channelNumber == CH_NUMB_IN_TEMPERATURE_COOLANT) {
            return true;
        } else if (channelNumber == CH_NUMB_IN_HUMIDITY) {
            // Humidity may not be negative, while both temperatures accept any value, the absent
            // value -10000 included; unknown channel numbers pass.
            if (channelValue >= 0) {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        boolean result = false;
        if (channelNumber == CH_NUMB_OUT) {
            return true;
        } else if (channelNumber == CH_NUMB_IN_BUTTON) {
            // The text is first parsed the same way convertChannelValueFromUiToModel does, then
            // held to the 0 to 9 range; every channel other than the button passes without a
            // check.
            int value = convertChannelValueFromUiToModel(controllerMode, channelNumber, channelValueString);
            if (value >= 0 && value <= 9) {
                result = true;
            }
        } else {
            return true;
        }
        return result;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte modeByte) {
        return true;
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
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add(ChannelCommandType.SetParamAuto.toString());
        result.add(ChannelCommandType.SetParamManual.toString());
        return result;
    }

    /**
     * Maps the two mask constants to the display names of the auto and manual commands; other
     * values, or a mask number other than 0, give "".
     */
    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return "";
        }
        switch (paramMaskValue) {
            case MASK_MODE_AUTO:
                return ChannelCommandType.SetParamAuto.getName();
            case MASK_MODE_MANUAL:
                return ChannelCommandType.SetParamManual.getName();
            default:
                return "";
        }
    }

    /**
     * The reverse of convertParamMaskValueFromModelToUi: it matches display names, not command
     * keys, and returns Integer.MIN_VALUE for anything unmatched.
     */
    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return Integer.MIN_VALUE;
        }
        if (paramMaskValue.equals(ChannelCommandType.SetParamAuto.getName())) {
            return MASK_MODE_AUTO;
        } else if (paramMaskValue.equals(ChannelCommandType.SetParamManual.getName())) {
            return MASK_MODE_MANUAL;
        } else {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * True only for mask 0 with the auto command, whose value 0x7FFF is applied by AND to clear
     * bit 15; the manual command and other masks return false.
     */
    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        boolean result = false;
        if (getControlParametersMaskNumbers(controllerMode).contains(paramNumber) &&
                commandKey.equals(ChannelCommandType.SetParamAuto.toString()))
            result = true;
        return result;
    }

    /**
     * Unlike convertParamMaskValueFromModelToUi, this returns command keys (toString) rather than
     * display names.
     */
    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return "";
        }
        switch (paramValue) {
            case MASK_MODE_AUTO:
                return ChannelCommandType.SetParamAuto.toString();
            case MASK_MODE_MANUAL:
                return ChannelCommandType.SetParamManual.toString();
            default:
                return "";
        }
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    /**
     * Any non-zero output value counts as on; the four inputs map to InValue, and unknown numbers
     * such as 5 get "".
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        String commandKey = "";
        if (isOutChannel(channelNumber)) {
            if (channelValue == 0) {
                commandKey = ChannelCommandType.OutOff.toString();
            } else {
                commandKey = ChannelCommandType.OutOn.toString();
            }
        } else if (channelNumber == CH_NUMB_IN_BUTTON
                || channelNumber == CH_NUMB_IN_TEMPERATURE
                || channelNumber == CH_NUMB_IN_HUMIDITY
                || channelNumber == CH_NUMB_IN_TEMPERATURE_COOLANT) {
            commandKey = ChannelCommandType.InValue.toString();
        }
        return commandKey;
    }

    /**
     * Only comfort and coolant limit map to a command, the same OutSetValue key offered for them
     * everywhere else.
     */
    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        String commandKey = "";
        if (paramNumber == PARAM_NUMB_COMFORT
                || paramNumber == PARAM_NUMB_COOLANT_LIMIT) {
            commandKey = ChannelCommandType.OutSetValue.toString();
        }
        return commandKey;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return false;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int outChannelNumber) {
        return false;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        boolean changed = false;
        return changed;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int channelNumber, boolean controller) {
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {

    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    /**
     * Builds a new list on each call in a fixed order starting with Undefined; the constructor
     * hands this list to PortHelper.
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
     * Returns a copy, so callers can change the result without altering the static table, which
     * keeps its insertion order in the copy.
     */
    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        return new LinkedHashMap<>(SENSOR_TYPES);
    }


}
