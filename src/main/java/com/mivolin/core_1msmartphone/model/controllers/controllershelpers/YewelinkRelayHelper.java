/*
 * Maps each mode of a relay-style controller to what the rest of the app asks of it through the
 * ControllerHelperBase overrides: its channels, parameters, command and state keys, value
 * conversions, speech phrases and statistics rows. The modes are relay, motion, door, watering,
 * and codes 10 to 15, which isInRegulatorMode accepts. Nearly every public method first reduces
 * the mode parameter value to a mode code with getModeCode and then branches into a private helper
 * for that mode. Methods that take a NetworkDevice or a parameter list read parameter 0
 * themselves, and fall back to value 0 (relay) when it is missing. The single shared instance owns
 * an energy monitor, a port helper and a statistic helper built from this class's constants;
 * everything else is static data. Channel numbers 2 to 4 mean different things in different modes,
 * so the mode must be known before a channel number can be read.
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
import com.mivolin.core_1msmartphone.utils.HexHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one shared instance, created on demand by getInstance; the private constructor stops other
 * code from making more. The instance owns the energy monitor, port and statistic helpers declared
 * below, while the mode, channel and parameter tables are static.
 */
public class YewelinkRelayHelper extends ControllerHelperBase {
    private static YewelinkRelayHelper instance;

    private static final String TAG = "1m_cYewelinkRelayHelper";

    /**
     * Mode codes compared with getModeCode results and stored as the first entry of each defaults
     * list. The sensor modes use codes 10 to 15, which have no named constant and are written as
     * literals in the switch statements below.
     */
    public static final int MODE_RELAY = 0;
    public static final int MODE_MOTION = 1;
    public static final int MODE_DOOR = 2;
    public static final int MODE_WATERING = 3;

    /**
     * Auto handling lives in bit 15: isAutoHandlingFlag reports auto when that bit is 0 and manual
     * when it is 1, and MASK_MODE_AUTO and MASK_MODE_MANUAL below clear or carry exactly this bit.
     */
    public static final int BIT_NUMBER_OF_AUTO_HANDLING = 15;
    public static final int BIT_VALUE_OF_AUTO_HANDLING_TRUE = 0;
    public static final int BIT_VALUE_OF_AUTO_HANDLING_FALSE = 1;

    private final String TAG_LOG = "c" + YewelinkRelayHelper.class.getSimpleName() + " ";

    /**
     * Output channel 0 is the only output in every mode; getControlChannelsNumbers and
     * getOutChannelsNumbersByMode return just this number.
     */
    public static final int CH_NUMB_OUT = 0;

    public static final int CH_NUMB_IN_BUTTON = 1;
    /**
     * The button keeps number 1 in sensor modes too; the alias only gives it a second name.
     */
    public static final int CH_NUMB_IN_TEMP_HUM_BUTTON = CH_NUMB_IN_BUTTON;

    /**
     * Inputs 2 and 3 share their numbers with the counter words and with sensor channels 1 and 2,
     * so the same number means different things depending on the mode.
     */
    public static final int CH_NUMB_IN = 2;
    public static final int CH_NUMB_IN2 = 3;

    /**
     * Counter totals take channels 2 and 3 as a small and a big word, the same numbers as the two
     * inputs, and channel 4 holds the current counter reading.
     */
    public static final int CH_NUMB_IN_COUNTER_TOTAL_SMALL_WORD = 2;
    public static final int CH_NUMB_IN_COUNTER_TOTAL_BIG_WORD = 3;
    public static final int CH_NUMB_IN_COUNTER_CURRENT = 4;

    /**
     * Energy monitor channels 5 to 9 are handed to mEnergyMonitorHelper; the total arrives as two
     * words on 8 and 9, which getChannelValueBySmallAndBigWordsIfNecessary combines into one
     * value.
     */
    public static final int CH_NUMB_ENERGY_MONITOR_POWER = 5;
    public static final int CH_NUMB_ENERGY_MONITOR_VOLTAGE = 6;
    public static final int CH_NUMB_ENERGY_MONITOR_AMPERAGE = 7;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD = 8;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD = 9;

    /**
     * Sensor channels 2, 3 and 4 map to sensor indices 1, 2 and 3 in
     * getChannelIndexOfSensorByChannelNumber and getSensorsIndexesByChannelsNumbers.
     */
    public static final int CH_NUMB_IN_SENSOR1 = 2;
    public static final int CH_NUMB_IN_SENSOR2 = 3;
    public static final int CH_NUMB_IN_SENSOR3 = 4;

    /**
     * Virtual channel 10 lies outside the real channel range and is reported by
     * getNumberOfComplexVirtualChannel.
     */
    public static final int CH_NUMB_VIRTUAL = 10;

    /**
     * Parameter numbers 0 to 8 line up with positions in the DEFAULT_VALUES_OF_PARAMS lists below,
     * so entry i of a defaults list is the default for the parameter numbered i. Negative numbers
     * are used for channel names, visibility flags and speech phrases, and are looked up with the
     * same getParamByNumber call.
     */
    public final static int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    public final static int PARAM_NUMB_OUT_CHANNEL_NAME = -1;
    public final static int PARAM_NUMB_OUT_TYPE = 1;
    public final static int PARAM_NUMB_OUT_DELAY_ON = 2;
    public final static int PARAM_NUMB_OUT_DELAY_OFF = 3;
    public final static int PARAM_NUMB_OUT_INIT_VALUE = 4;

    public final static int PARAM_NUMB_IN_CHANNEL_NAME = -3;
    public final static int PARAM_NUMB_IN_BUTTON_NAME = -2;

    /**
     * PARAM_NUMB_IN2_TYPE is the same parameter as the button type, number 5, so changing one
     * constant changes both.
     */
    public final static int PARAM_NUMB_IN_BUTTON_TYPE = 5;
    public final static int PARAM_NUMB_IN2_TYPE = PARAM_NUMB_IN_BUTTON_TYPE;
    public final static int PARAM_NUMB_IN_TYPE = 6;
    public final static int PARAM_NUMB_IN_LINK = 7;

    /**
     * параметр, отвечающий за состояние контроллера
     */
    public final static int PARAM_NUMB_STATE = 8;

    /**
     * Visibility flags for the output, button and inputs; isChannelVisible treats the value 1, or
     * a missing parameter, as visible.
     */
    public final static int PARAM_NUMB_IN_BUTTON_VISIBILITY = -9;
    public final static int PARAM_NUMB_IN1_VISIBILITY = -10;

    /**
     * Energy monitor start value split into two words, parameters 9 and 10, passed to
     * mEnergyMonitorHelper.
     */
    public final static int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD = 9;
    public final static int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD = 10;

    /**
     * Parameter 11 is handed to mStatisticHelper at construction and not read anywhere else here.
     */
    private final static int PARAM_NUMB_STATISTICS = 11;

    /**
     * These visibility numbers are private and reach the rest of the app only through
     * mEnergyMonitorHelper.getParamOfVisibility.
     */
    private final static int PARAM_NUMB_ENERGY_MONITOR_POWER_VISIBILITY = -11;
    private final static int PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_VISIBILITY = -12;
    private final static int PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_VISIBILITY = -13;
    private final static int PARAM_NUMB_ENERGY_MONITOR_TOTAL_VISIBILITY = -14;

    public final static int PARAM_NUMB_IN2_VISIBILITY = -15;
    public final static int PARAM_NUMB_IN2_CHANNEL_NAME = -16;

    public final static int PARAM_NUMB_IN_TOTAL_NAME_MODE_COUNTER = -6;
    public final static int PARAM_NUMB_IN_CUR_CONSUMPTION_NAME_MODE_COUNTER = -7;

    public final static int PARAM_NUMB_UNIT_LABEL_MODE_COUNTER = -4;
    public final static int PARAM_NUMB_UNIT_CUR_CONSUMPTION_LABEL_MODE_COUNTER = -5;


    public final static int PARAM_NUMB_TEMP_HUM_MAX_VALUE = -32;
    public final static int PARAM_NUMB_TEMP_HUM_MIN_VALUE = -31;

    /**
     * Numbers 5 and 6 are shared with the button and input type parameters. In the sensor-mode
     * defaults those positions hold DEFAULT_VALUE_TEMP_HUM_DEVIATION, so which meaning applies
     * depends on the mode.
     */
    public final static int PARAM_NUMB_LEVEL_DEVIATION_PLUS = 5;
    public final static int PARAM_NUMB_LEVEL_DEVIATION_MINUS = 6;

    /**
     * Speech phrase parameters: the parameter's title is the text to say, and the new channel
     * value picks between the on and off numbers, with 0 selecting off.
     */
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101; //сообщение при изменении выхода. Вкл
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102; //сообщение при изменении выхода. Выкл
    public static final int PARAM_NUMB_OUT_VISIBILITY = -8; //видимость выхода
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON = -103; //Вкл. Сообщение, которое произносится при включении внешнего выключателя, привязанного ко входу
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF = -104; //Выкл. Сообщение, которое произносится при выключении внешнего выключателя, привязанного ко входу
    public static final int PARAM_NUMB_IN_MOTION_SPEECH_TAG_ON = -105; //Сообщение, которое произносится при обнаружении движения
    public static final int PARAM_NUMB_IN_MOTION_SPEECH_TAG_OFF = -106; //Сообщение, которое произносится при прекращении обнаружения движения
    public static final int PARAM_NUMB_IN_WATERING_SPEECH_TAG_ON = -109; //Dry
    public static final int PARAM_NUMB_IN_WATERING_SPEECH_TAG_OFF = -110; //Wet
    public static final int PARAM_NUMB_IN_DOOR_SPEECH_TAG_ON = -107; // Сообщение, которое произносится при прекращении обнаружения магнита
    public static final int PARAM_NUMB_IN_DOOR_SPEECH_TAG_OFF = -108; //Сообщение, которое произносится при обнаружении магнита

    /**
     * Energy speech phrases are passed to mEnergyMonitorHelper; no method in this class looks them
     * up directly.
     */
    private static final int PARAM_NUMB_POWER_SPEECH_TAG_VALUE = -111;
    private static final int PARAM_NUMB_AMPERAGE_SPEECH_TAG_VALUE = -112;
    private static final int PARAM_NUMB_VOLTAGE_SPEECH_TAG_VALUE = -113;
    private static final int PARAM_NUMB_TOTAL_SPEECH_TAG_VALUE = -114;

    /**
     * These fill positions 5, 6 and 7 of DEFAULT_VALUES_OF_PARAMS_MODE_RELAY. The value 1 at
     * position 5 equals MODE_CH_IN_LINKED_TO_OUT, and the zeros equal MODE_CH_IN_VALUE and
     * MODE_CH_IN_UNLINKED.
     */
    private final static int DEFAULT_VALUE_IN_BUTTON_LINK_RELAY_MODE = 1; //Режим = Связать вход с выходом
    private final static int DEFAULT_VALUE_IN_CHANNEL_TYPE_RELAY_MODE = 0; //Режим = Значение
    private final static int DEFAULT_VALUE_IN_CHANNEL_LINK_RELAY_MODE = 0; //Режим = Не связывать

    /**
     * Default for position 1, the output type. updateChannelsTypeByParameters turns this parameter
     * into the output channel's impulse flag through ChannelsHelper.isImpulseByType.
     */
    private final static int DEFAULT_VALUE_OUT_TYPE = 1;
    private final static int DEFAULT_VALUE_INIT_VALUE = 0;
    /**
     * Delay defaults: door and motion put 200 in the delay-on position 2, watering puts 18000 in
     * both positions 2 and 3, and relay uses 0 for both.
     */
    private final static int DEFAULT_VALUE_DOOR_DELAY = 200;
    private final static int DEFAULT_VALUE_MOTION_DELAY = 200;
    private final static int DEFAULT_VALUE_DELAY_ON = 0;
    private final static int DEFAULT_VALUE_DELAY_OFF = 0;
    private final static int DEFAULT_VALUE_WATERING_DELAY_ON = 18000;
    private final static int DEFAULT_VALUE_WATERING_DELAY_OFF = 18000;

    private final static int DEFAULT_VALUE_TEMP_HUM_STATE = 240; //Температура 24 градуса, автоматика включена
    private final static int DEFAULT_VALUE_TEMP_HUM_COMFORT = 220; //Температура 22 градуса
    private final static int DEFAULT_VALUE_TEMP_HUM_DEVIATION = 20; //Рассогласование 2 градуса
    /**
     * Defaults for the max and min parameters -32 and -31; they are public and not part of the
     * positional defaults lists.
     */
    public final static int DEFAULT_VALUE_TEMP_HUM_MAX_VALUE = 1000;
    public final static int DEFAULT_VALUE_TEMP_HUM_MIN_VALUE = 0;

    /**
     * Positional default parameter lists per mode, nine entries each, filled in the static block.
     * They are public mutable ArrayLists, so a change made by any caller is seen by every later
     * reader.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_RELAY;
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_TEMP_HUM;
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_MOTION;
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_DOOR;
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_WATERING;




    /**
     * Several of these codes share the value 0, so a value-only input, an unlinked input and a
     * static output cannot be told apart by code alone. MODE_PARAM_VALUE also serves as the
     * fallback mode parameter value, which getModeCode turns into relay.
     */
    public static final byte MODE_PARAM_VALUE = 0; //значение
    public static final byte MODE_CH_IN_VALUE = 0;
    public static final byte MODE_CH_IN_UNLINKED = 0;
    public static final byte MODE_CH_IN_LINKED_TO_OUT = 1;
    public static final byte MODE_CH_OUT_STATIC = 0;
    public static final byte MODE_CH_OUT_IMPULSE = 1;

    /**
     * Maps a sensor title to its type byte. As a LinkedHashMap it keeps insertion order, and the
     * positional mode title lookup in getModeTitleForStatisticsOfTempHum depends on that order. It
     * is public and mutable; getSensorsTypes and getSensors hand out copies.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();

    /**
     * 0x7FFF has bits 0 to 14 set and 0x8000 has only bit 15 set. The mask conversions below
     * compare against these exact values when reading them back.
     */
    private static final int MASK_MODE_AUTO = 0x7FFF;
    private static final int MASK_MODE_MANUAL = 0x8000;

    /**
     * One energy monitor per instance, built from this class's channel and parameter numbers. It
     * resolves visibility for channels 5 to 9, decides whether channel 3 is offered in relay mode,
     * and is what getEnergyMonitorHelpers returns.
     */
    private EnergyMonitorHelper mEnergyMonitorHelper =
            new EnergyMonitorHelper(
                    CH_NUMB_ENERGY_MONITOR_POWER,
                    CH_NUMB_ENERGY_MONITOR_VOLTAGE,
                    CH_NUMB_ENERGY_MONITOR_AMPERAGE,
                    CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD,
                    CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD,
                    PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD,
                    PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD,
                    PARAM_NUMB_ENERGY_MONITOR_POWER_VISIBILITY,
                    PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_VISIBILITY,
                    PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_VISIBILITY,
                    PARAM_NUMB_ENERGY_MONITOR_TOTAL_VISIBILITY,
                    PARAM_NUMB_POWER_SPEECH_TAG_VALUE,
                    PARAM_NUMB_VOLTAGE_SPEECH_TAG_VALUE,
                    PARAM_NUMB_AMPERAGE_SPEECH_TAG_VALUE,
                    PARAM_NUMB_TOTAL_SPEECH_TAG_VALUE,
                    10,
                    100,
                    1,
                    1000
            );

    /**
     * Built during field initialisation from getPorts(), which returns a new empty list, so the
     * port helper starts with no ports.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(),
            Integer.MIN_VALUE,
            Integer.MIN_VALUE,
            Integer.MIN_VALUE,
            Integer.MIN_VALUE,
            0,
            0,
            0,
            0);

    /**
     * Returned unchanged by getStatisticHelper for the life of the singleton.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);


    static {
        // Runs after SENSOR_TYPES is created, because static initialisers execute in text order.
        // The byte values are not in insertion order, so SENSOR_TYPES.values() yields 1, 0, 2, 3
        // and onward, and any positional lookup built from it follows that order.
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

        // Relay defaults in parameter order: mode 0, output type, both delays, initial value,
        // button link, input type, input link and state.
        DEFAULT_VALUES_OF_PARAMS_MODE_RELAY = new ArrayList<>(Arrays.asList(MODE_RELAY, DEFAULT_VALUE_OUT_TYPE,
                DEFAULT_VALUE_DELAY_ON, DEFAULT_VALUE_DELAY_OFF, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_IN_BUTTON_LINK_RELAY_MODE,
                DEFAULT_VALUE_IN_CHANNEL_TYPE_RELAY_MODE, DEFAULT_VALUE_IN_CHANNEL_LINK_RELAY_MODE, DEFAULT_VALUE_INIT_VALUE));
        // Sensor defaults start with mode code 12. Positions 5 and 6 hold the deviation 20,
        // position 7 the comfort 220 and position 8 the state 240, while the delays and initial
        // value are 0.
        DEFAULT_VALUES_OF_PARAMS_MODE_TEMP_HUM = new ArrayList<>(Arrays.asList(12, DEFAULT_VALUE_OUT_TYPE,
                DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_TEMP_HUM_DEVIATION, DEFAULT_VALUE_TEMP_HUM_DEVIATION, DEFAULT_VALUE_TEMP_HUM_COMFORT, DEFAULT_VALUE_TEMP_HUM_STATE));
        // Motion defaults: only the delay-on position 2 is non-zero (200); every later position is
        // 0.
        DEFAULT_VALUES_OF_PARAMS_MODE_MOTION = new ArrayList<>(Arrays.asList(MODE_MOTION, DEFAULT_VALUE_OUT_TYPE,
                DEFAULT_VALUE_MOTION_DELAY, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE));
        // Door defaults match motion's, with DEFAULT_VALUE_DOOR_DELAY at position 2.
        DEFAULT_VALUES_OF_PARAMS_MODE_DOOR = new ArrayList<>(Arrays.asList(MODE_DOOR, DEFAULT_VALUE_OUT_TYPE,
                DEFAULT_VALUE_DOOR_DELAY, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE));
        // Watering is the only mode with a non-zero delay-off, 18000 at position 3 next to 18000
        // at position 2.
        DEFAULT_VALUES_OF_PARAMS_MODE_WATERING = new ArrayList<>(Arrays.asList(MODE_WATERING, DEFAULT_VALUE_OUT_TYPE,
                DEFAULT_VALUE_WATERING_DELAY_ON, DEFAULT_VALUE_WATERING_DELAY_OFF, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE, DEFAULT_VALUE_INIT_VALUE));

    }

    private YewelinkRelayHelper() {
    }

    /**
     * Lazy singleton; because the method is synchronized, two threads calling it on first use
     * cannot each create an instance.
     */
    public static synchronized YewelinkRelayHelper getInstance() {
        if (instance == null) {
            instance = new YewelinkRelayHelper();
        }
        return instance;
    }

    /**
     * Takes the mode bits from the full mode parameter value with getModeBits. Only codes 10 to 15
     * give true, the same set the switch statements below list by hand; relay, motion, door,
     * watering and any other code give false.
     */
    public static boolean isInRegulatorMode(int modeParam) {
        switch (ControllersParametersHelper.getModeBits(modeParam)) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return true;
            default:
                return false;
        }
    }

    /**
     * Turns the packed firmware value into its dotted string form and leaves the comparison with
     * the fixed version text to FirmwareHelper.
     */
    public static boolean canUseDecimalTimeout(int firmwareValue)
    {
        return FirmwareHelper.isFirstVersionNewerThanSecond(FirmwareHelper.getFirmwareVersionAsString(firmwareValue), "0.7.2.59");
    }

    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> controllersParameters, int channelNumber) {
        // A channel counts as visible when it has no visibility parameter, or when that
        // parameter's value is exactly 1; a 0 or any other number hides it. Channels missing from
        // getParamOfVisibility, such as channel 4 or virtual channel 10, are therefore always
        // visible.
        ControllersParameter param = getParamOfVisibility(controllersParameters, channelNumber);
        return (param == null) || (param.getValue() == 1);
    }

    /**
     * Maps a channel number to the parameter that stores its visibility. The output, button and
     * two inputs each have their own negative parameter number, the five energy channels are
     * resolved by mEnergyMonitorHelper, and every other number returns null. A null result also
     * comes back when the parameter is absent from the list.
     */
    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> controllersParameters, int channelNumber) {
        ControllersParameter param;
        switch (channelNumber) {
            case CH_NUMB_OUT:
                param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_VISIBILITY, controllersParameters);
                break;
            case CH_NUMB_IN_BUTTON:
                param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN_BUTTON_VISIBILITY, controllersParameters);
                break;
            case CH_NUMB_IN:
                param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN1_VISIBILITY, controllersParameters);
                break;
            case CH_NUMB_IN2:
                param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN2_VISIBILITY, controllersParameters);
                break;
            case CH_NUMB_ENERGY_MONITOR_POWER:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE:
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD:
                param = mEnergyMonitorHelper.getParamOfVisibility(controllersParameters, channelNumber);
                break;
            default:
                param = null;
                break;
        }

        return param;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        // Reads parameter 1, the output type, and copies whether it denotes an impulse type onto
        // output channel 0. Nothing changes when the parameter or the channel is missing, so the
        // channel then keeps its previous impulse flag.
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_TYPE, controller.getParameters());
        if (modeParam == null) return;

        boolean isImpulse = ChannelsHelper.isImpulseByType(modeParam.getValue());
        Channel channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT);
        if(channel!=null)ChannelsHelper.setChannelImpulse(channel, isImpulse);
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        // Command titles are set only in relay mode. That includes a device with no mode
        // parameter, since getModeCode then falls back to value 0.
        return isModeRelay(controller);
    }

    @Override
    public Map<String, String> getCommandTitles(String controllerType, String controllerMode, ArrayList<String> statesTitles, int controllerChannelValue) {
        Map<String, String> titles = new HashMap<>();
        for (ChannelCommand_v2 command : ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerType, controllerMode)) {
            if (command.getType() == ChannelCommandType.OutStop) {
                titles.put(command.getKey(), ChannelCommandType.OutStop.getName());
            } else if (command.getType() == ChannelCommandType.DiscreteInverse) {
                titles.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
            } else {
                // With fewer than two state titles there is no text for the off or inactive state,
                // so those commands get no entry at all rather than reusing the first title.
                if (statesTitles.size() < 2 && (command.getType() == ChannelCommandType.OutOff || command.getType() == ChannelCommandType.InInactive)) continue;
                // Off and inactive commands take the second title, and every other command the
                // first. Example: with titles [On, Off], OutOn maps to On and OutOff to Off; with
                // only [On], OutOff is skipped and OutOn still maps to On. An empty list makes
                // get(0) throw for any command that reaches this point.
                int statesCounter = (statesTitles.size() > 1) && (command.getType() == ChannelCommandType.OutOff || command.getType() == ChannelCommandType.InInactive) ? 1 : 0;
                titles.put(command.getKey(), statesTitles.get(statesCounter));
            }
        }
        return titles;
    }

    /**
     * Reads bit BIT_NUMBER_OF_AUTO_HANDLING through HexHelper.getBit and reports auto handling
     * only when it equals BIT_VALUE_OF_AUTO_HANDLING_TRUE (0); any other result means manual.
     */
    public static boolean isAutoHandlingFlag(byte flagByte) {
        return HexHelper.getBit(BIT_NUMBER_OF_AUTO_HANDLING, flagByte) == BIT_VALUE_OF_AUTO_HANDLING_TRUE;
    }



    /**
     * Relay is mode code 0, so a device whose mode parameter is missing is treated as relay
     * through the fallback in getModeCode.
     */
    private boolean isModeRelay(NetworkDevice networkDevice) {
        return (getModeCode(networkDevice) == MODE_RELAY);
    }

    /**
     * Looks up parameter 0 on the device and reduces its value to a mode code. A missing parameter
     * yields value 0 and therefore MODE_RELAY, so an unconfigured device never causes an error
     * here.
     */
    public byte getModeCode(NetworkDevice networkDevice) {
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, networkDevice.getParameters());
        int paramValue = (modeParam != null) ? modeParam.getValue() : MODE_PARAM_VALUE;
        return getModeCode(paramValue);
    }

    /**
     * The sensor-mode test lives in ModeSensorHelper; every sensor branch in this class goes
     * through this one method.
     */
    private boolean isModeWithSensor(int paramValue) {
        return ModeSensorHelper.isModeWithSensor(paramValue);
    }

    /**
     * Chooses a visual type number by mode. It tests relay first, then the sensor modes, then
     * motion, watering and door, and any other code gives 0. The numbers are only passed back to
     * the caller and are not interpreted here.
     */
    public int getVisualTypeByMode(int modeParam) {
        byte modeCode = getModeCode(modeParam);

        if (modeCode == MODE_RELAY)
            return 28;
        else if (isModeWithSensor(modeCode))
            return 6;
        else if (modeCode == MODE_MOTION)
            return 7;
        else if (modeCode == MODE_WATERING)
            return 19;
        else if (modeCode == MODE_DOOR)
            return 18;
        else return 0;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add(ChannelCommandType.OutOn.toString());
        result.add(ChannelCommandType.OutOff.toString());
        result.add(ChannelCommandType.OutStop.toString());
        result.add(ChannelCommandType.InActive.toString());
        result.add(ChannelCommandType.InInactive.toString());
        result.add(ChannelCommandType.InValue.toString());
        result.add(ChannelCommandType.DiscreteInverse.toString());

        return result;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        if (selectedChannel == null) return new LinkedHashSet<>();
        if (selectedChannel.getNumber() == CH_NUMB_IN_BUTTON) return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));

        byte modeCode = getModeCode(controllerMode);
        if (modeCode == MODE_RELAY) {
            return getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(selectedChannel, channelMode);
        } else if (modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {
            return getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscrete(selectedChannel);
        } else if (isModeWithSensor(modeCode)) {
            return getCommandsKeysOfChannelWithInChannelAnalogAndOutChannelDiscrete(selectedChannel);
        } else {
            return new LinkedHashSet<>();
        }
    }

    /**
     * Input channels get active and inactive. The output gets on, then stop or off depending on
     * channelMode, then inverse. Example: channelMode MODE_CH_OUT_IMPULSE (1) yields OutOn,
     * OutStop, DiscreteInverse, and 0 yields OutOn, OutOff, DiscreteInverse.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(Channel channel, byte channelMode) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            result.add(ChannelCommandType.InActive.toString());
            result.add(ChannelCommandType.InInactive.toString());
        } else {
            result.add(ChannelCommandType.OutOn.toString());
            if (channelMode == MODE_CH_OUT_IMPULSE) {
                result.add(ChannelCommandType.OutStop.toString());
            } else {
                result.add(ChannelCommandType.OutOff.toString());
            }
            result.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return result;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (channel == null) return new LinkedHashSet<>();
        if (channel.getNumber() == CH_NUMB_IN_BUTTON) return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));

        byte modeCode = getModeCode(controllerMode);
        modeCode = getModeCode(modeCode);
        if (modeCode == MODE_RELAY) {
            return getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(channel);
        } else if (modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {
            return getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscrete(channel);
        } else {
            switch (modeCode) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    return getCommandsKeysOfChannelWithInChannelAnalogAndOutChannelDiscrete(channel);
                default:
                    return new LinkedHashSet<>();
            }
        }
    }

    /**
     * ChannelsHelper.isImpulseByType on the channel type decides between OutStop and OutOff.
     * Whether the channel counts as an input is also read from its type, not its number.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(Channel channel) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            result.add(ChannelCommandType.InActive.toString());
            result.add(ChannelCommandType.InInactive.toString());
        } else {
            result.add(ChannelCommandType.OutOn.toString());
            if (ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                result.add(ChannelCommandType.OutStop.toString());
            } else {
                result.add(ChannelCommandType.OutOff.toString());
            }
            result.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return result;
    }

    /**
     * For motion, door and watering the output never offers OutStop, whatever its type, and inputs
     * are discrete with active and inactive commands.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscrete(Channel channel) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            result.add(ChannelCommandType.InActive.toString());
            result.add(ChannelCommandType.InInactive.toString());
        } else {
            result.add(ChannelCommandType.OutOn.toString());
            result.add(ChannelCommandType.OutOff.toString());
            result.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return result;
    }

    /**
     * In sensor modes inputs carry measured values, so they accept only InValue, while the output
     * stays discrete. If channel 1 reaches this helper directly it gets an empty set, unlike the
     * public callers, which return InValue for it first.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelAnalogAndOutChannelDiscrete(Channel channel) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (channel.getNumber() == CH_NUMB_IN_BUTTON) return result;

        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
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

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        if (param == null) return new LinkedHashSet<>();

        byte modeCode = getModeCode(controllerMode);
        if (isModeWithSensor(modeCode)) {
            return getCommandsKeysOfParameterOfTempHum(param);
        } else {
            return new LinkedHashSet<>();
        }
    }

    /**
     * Only parameter 7 can be set by command. In the sensor defaults list that position holds
     * DEFAULT_VALUE_TEMP_HUM_COMFORT, and getModesOfParamComfort uses the same number.
     */
    private LinkedHashSet<String> getCommandsKeysOfParameterOfTempHum(ControllersParameter controllersParameter) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (controllersParameter.getNumber() == 7) {
            result.add(ChannelCommandType.OutSetValue.toString());
        }
        return result;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT);
        return channelsNumbers;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        byte modeCode = getModeCode(controllerMode);
        if (isModeWithSensor(modeCode)) {
            return getControlParametersNumbersOfTempHum();
        } else {
            return new LinkedHashSet<>();
        }
    }

    private Set<Integer> getControlParametersNumbersOfTempHum() {
        Set<Integer> result = new HashSet<>();
        result.add(7);
        return result;
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        byte modeCode = getModeCode(controllerMode);
        switch (modeCode) {
            case MODE_MOTION:
            case MODE_DOOR:
            case MODE_WATERING:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return Collections.singleton(0);
            default:
                return new HashSet<>();
        }
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int modeParam) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        if (channel.getNumber() == CH_NUMB_IN_BUTTON)
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));

        byte modeCode = getModeCode(controllerMode);
        if (modeCode == MODE_RELAY) {
            return getCommandsKeysOfControllerChannelByControllerTypeAndModeOfRelay(channel);
        } else if (isModeWithSensor(modeCode)) {
            return getCommandsKeysOfControllerChannelByControllerTypeAndModeOfTempHum(channel);
        } else if (modeCode == MODE_MOTION) {
            return getCommandsKeysOfControllerChannelByControllerTypeAndModeOfMotion(channel);
        } else if (modeCode == MODE_DOOR) {
            return getCommandsKeysOfControllerChannelByControllerTypeAndModeOfDoor(channel);
        } else if (modeCode == MODE_WATERING) {
            return getCommandsKeysOfControllerChannelByControllerTypeAndModeOfWatering(channel);
        } else {
            return new LinkedHashSet<>();
        }
    }

    /**
     * In relay mode the output's commands depend on the channel's impulse flag, and inputs 2 and 3
     * are both discrete. Example: an impulse output yields OutOn, OutStop, DiscreteInverse. Any
     * other channel number, such as an energy monitor channel, yields an empty set.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfRelay(Channel controllerChannel) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (controllerChannel.getNumber() == CH_NUMB_OUT) {
            result.add(ChannelCommandType.OutOn.toString());
            if (controllerChannel.getIsImpulse()) {
                result.add(ChannelCommandType.OutStop.toString());
            } else {
                result.add(ChannelCommandType.OutOff.toString());
            }
            result.add(ChannelCommandType.DiscreteInverse.toString());
        } else if ((controllerChannel.getNumber() == CH_NUMB_IN) || (controllerChannel.getNumber() == CH_NUMB_IN2)) {
            result.add(ChannelCommandType.InActive.toString());
            result.add(ChannelCommandType.InInactive.toString());
        }
        return result;
    }

    /**
     * Motion mode has a single input, channel 2; unlike relay mode, channel 3 gets no commands.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfMotion(Channel controllerChannel) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (controllerChannel.getNumber() == CH_NUMB_OUT) {
            result.add(ChannelCommandType.OutOn.toString());
            if (controllerChannel.getIsImpulse()) {
                result.add(ChannelCommandType.OutStop.toString());
            } else {
                result.add(ChannelCommandType.OutOff.toString());
            }
            result.add(ChannelCommandType.DiscreteInverse.toString());
        } else if (controllerChannel.getNumber() == CH_NUMB_IN) {
            result.add(ChannelCommandType.InActive.toString());
            result.add(ChannelCommandType.InInactive.toString());
        }
        return result;
    }

    /**
     * Door mode offers the same commands as motion: impulse-dependent output commands, and active
     * or inactive on input 2 only.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfDoor(Channel controllerChannel) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (controllerChannel.getNumber() == CH_NUMB_OUT) {
            result.add(ChannelCommandType.OutOn.toString());
            if (controllerChannel.getIsImpulse()) {
                result.add(ChannelCommandType.OutStop.toString());
            } else {
                result.add(ChannelCommandType.OutOff.toString());
            }
            result.add(ChannelCommandType.DiscreteInverse.toString());
        } else if (controllerChannel.getNumber() == CH_NUMB_IN) {
            result.add(ChannelCommandType.InActive.toString());
            result.add(ChannelCommandType.InInactive.toString());
        }
        return result;
    }

    /**
     * Watering repeats the motion and door rules exactly.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfWatering(Channel controllerChannel) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (controllerChannel.getNumber() == CH_NUMB_OUT) {
            result.add(ChannelCommandType.OutOn.toString());
            if (controllerChannel.getIsImpulse()) {
                result.add(ChannelCommandType.OutStop.toString());
            } else {
                result.add(ChannelCommandType.OutOff.toString());
            }
            result.add(ChannelCommandType.DiscreteInverse.toString());
        } else if (controllerChannel.getNumber() == CH_NUMB_IN) {
            result.add(ChannelCommandType.InActive.toString());
            result.add(ChannelCommandType.InInactive.toString());
        }
        return result;
    }

    /**
     * In sensor modes the output always offers OutOff, never OutStop, even for an impulse channel.
     * Channels 2, 3 and 4 carry sensor readings and accept only InValue.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfTempHum(Channel controllerChannel) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (controllerChannel.getNumber() == CH_NUMB_OUT) {
            result.add(ChannelCommandType.OutOn.toString());
            result.add(ChannelCommandType.OutOff.toString());
            result.add(ChannelCommandType.DiscreteInverse.toString());
        } else if (controllerChannel.getNumber() == CH_NUMB_IN_SENSOR1 || controllerChannel.getNumber() == CH_NUMB_IN_SENSOR2 || controllerChannel.getNumber() == CH_NUMB_IN_SENSOR3) {
            result.add(ChannelCommandType.InValue.toString());
        }
        return result;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        byte modeCode = getModeCode(controllerMode);
        if (modeCode == MODE_RELAY) {
            return getCommandsKeysOfControllerParamByControllerTypeAndModeOfRelay();
        } else if (isModeWithSensor(modeCode)) {
            return getCommandsKeysOfControllerParamByControllerTypeAndModeOfTempHum(controllerParam);
        } else {
            return new LinkedHashSet<>();
        }
    }

    private LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndModeOfRelay() {
        return new LinkedHashSet<>();
    }

    /**
     * OutSetValue is offered only for parameter 7; every other parameter gets an empty set.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndModeOfTempHum(ControllersParameter controllerParameter) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (controllerParameter.getNumber() == 7) {
            result.add(ChannelCommandType.OutSetValue.toString());
        }
        return result;
    }

    @Override
    public String getCommandsTitleOfControllerParam(int modeParamValue, ControllersParameter controllerParameter, String commandKey) {
        byte modeCode = getModeCode(modeParamValue);
        if (isModeWithSensor(modeCode)) {
            return getCommandsTitleOfControllerParamOfTempHum(controllerParameter, commandKey);
        } else {
            return "";
        }
    }

    private String getCommandsTitleOfControllerParamOfTempHum(ControllersParameter controllerParameter, String commandKey) {
        if (controllerParameter.getNumber() == 7 && commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return ChannelCommandType.OutSetValue.getName();
        } else {
            return "";
        }
    }

    @Override
    public byte getModeCode(int controllerMode) {
        byte modeCode = ControllersParametersHelper.getModeBits(controllerMode);
        switch (modeCode) {
            case MODE_RELAY:
            case MODE_MOTION:
            case MODE_DOOR:
            case MODE_WATERING:
                return modeCode;
            default:
                return modeCode;
        }
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        byte modeCode = getModeCode(controllerMode);
        if (modeCode == MODE_RELAY)
            return getModeTitleForStatisticsOfRelay();

        String statisticsTitleRel;
        if (isModeWithSensor(modeCode))
            statisticsTitleRel = getModeTitleForStatisticsOfTempHum(controllerMode);
        else if (modeCode == MODE_MOTION)
            statisticsTitleRel = getModeTitleForStatisticsOfMotion();
        else if (modeCode == MODE_DOOR)
            statisticsTitleRel = getModeTitleForStatisticsOfDoor();
        else if (modeCode == MODE_WATERING)
            statisticsTitleRel = getModeTitleForStatisticsOfWatering();
        else return "";

        String modeAutoManualTitle = getTitleOfAutoOrManualMode(controllerMode);
        // An empty mode title drops the slash, so the label never starts with one.
        return (!statisticsTitleRel.equals("")) ? statisticsTitleRel + "/" + modeAutoManualTitle : modeAutoManualTitle;
    }

    /**
     * Takes the flags byte from the mode value and picks the auto or manual string resource. The
     * strings are read through the application context from AppCore, which must be available.
     */
    private String getTitleOfAutoOrManualMode(int modeParam) {
        boolean isAutoMode = isAutoHandlingFlag(ControllersParametersHelper.getFlagsByte(modeParam));
        return isAutoMode ? AppCore.getContext().getString(R.string.controllers_channel_mode_auto) : AppCore.getContext().getString(R.string.controllers_channel_mode_manual);
    }

    private String getModeTitleForStatisticsOfRelay() {
        return AppCore.getContext().getString(R.string.mode_relay);
    }

    private String getModeTitleForStatisticsOfMotion() {
        return AppCore.getContext().getString(R.string.mode_motion);
    }

    private String getModeTitleForStatisticsOfDoor() {
        return AppCore.getContext().getString(R.string.mode_door);
    }

    private String getModeTitleForStatisticsOfWatering() {
        return AppCore.getContext().getString(R.string.mode_watering);
    }

    /**
     * Finds the sensor mode title by position. ModeSensorHelper builds the titles from
     * SENSOR_TYPES in insertion order and computes the mode number against a copy of the same
     * values, so both follow one order. A number below 0 or past the end of the list gives an
     * empty title.
     */
    private String getModeTitleForStatisticsOfTempHum(int modeParamValue) {
        ArrayList<String> titles = ModeSensorHelper.getTitlesOfModesBySensorsTypes(SENSOR_TYPES.values());
        int modeNumber = getModeNumberFromModeByte_TempHum(modeParamValue);

        return ((modeNumber >= 0) && (modeNumber < titles.size())) ? titles.get(modeNumber) : "";
    }

    /**
     * Passes a fresh copy of the sensor type bytes, in SENSOR_TYPES order, to ModeSensorHelper,
     * which derives the mode number from the parameter value.
     */
    private int getModeNumberFromModeByte_TempHum(int modeParamValue) {
        ArrayList<Byte> sensors = getSensors();
        return ModeSensorHelper.getModeNumberFromModeParamValue(modeParamValue, sensors);
    }

    /**
     * Copies the values, so callers cannot change SENSOR_TYPES through the returned list.
     */
    private ArrayList<Byte> getSensors() {
        return new ArrayList<>(SENSOR_TYPES.values());
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        byte modeCode = getModeCode(controllerMode);
        if (modeCode == MODE_RELAY) {
            return getAllChannelsNumbersByControllerModeOfRelay(params);
        } else if (isModeWithSensor(modeCode)) {
            return getAllChannelsNumbersByControllerModeOfTempHum(params);
        } else if (modeCode == MODE_MOTION) {
            return getAllChannelsNumbersByControllerModeOfMotion();
        } else if (modeCode == MODE_DOOR) {
            return getAllChannelsNumbersByControllerModeOfDoor();
        } else if (modeCode == MODE_WATERING) {
            return getAllChannelsNumbersByControllerModeOfWatering();
        } else {
            return new LinkedHashSet<>();
        }
    }

    /**
     * Relay mode always offers output 0, button 1 and input 2, in that order.
     */
    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfRelay(Collection<ControllersParameter> controllerParameters) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT);
        channelsNumbers.add(CH_NUMB_IN_BUTTON);
        channelsNumbers.add(CH_NUMB_IN);

        // Channel 3 is added only when there is no energy monitor helper, or when the helper
        // reports that these parameters do not use the monitor.
        if (mEnergyMonitorHelper == null || !mEnergyMonitorHelper.isEnergyMonitorUsed(controllerParameters)){
            channelsNumbers.add(CH_NUMB_IN2);
        }

        return channelsNumbers;
    }

    /**
     * Motion exposes output 0, button 1 and a single input 2; door and watering below build the
     * same set.
     */
    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfMotion() {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT);
        channelsNumbers.add(CH_NUMB_IN_BUTTON);
        channelsNumbers.add(CH_NUMB_IN);
        return channelsNumbers;
    }

    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfDoor() {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT);
        channelsNumbers.add(CH_NUMB_IN_BUTTON);
        channelsNumbers.add(CH_NUMB_IN);
        return channelsNumbers;
    }

    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfWatering() {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT);
        channelsNumbers.add(CH_NUMB_IN_BUTTON);
        channelsNumbers.add(CH_NUMB_IN);
        return channelsNumbers;
    }

    /**
     * Sensor modes always expose the output and sensor 1. Sensors 2 and 3 are added only when
     * ModeSensorHelper says the configured type has them, and the button comes last. Example: with
     * both extra channels present the order is {0, 2, 3, 4, 1}; with neither it is {0, 2, 1}.
     */
    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfTempHum(Collection<ControllersParameter> controllerParameters) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT);
        channelsNumbers.add(CH_NUMB_IN_SENSOR1);

        if (ModeSensorHelper.isSecondChannelBySensorType(controllerParameters))
            channelsNumbers.add(CH_NUMB_IN_SENSOR2);
        if (ModeSensorHelper.isThirdChannelBySensorType(controllerParameters))
            channelsNumbers.add(CH_NUMB_IN_SENSOR3);

        channelsNumbers.add(CH_NUMB_IN_BUTTON);
        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(CH_NUMB_OUT);
        return result;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        byte modeCode = getModeCode(controllerMode);
        if (isModeWithSensor(modeCode)) {
            return getOutControlParamsNumbersByModeOfTempHum();
        } else {
            return new LinkedHashSet<>();
        }
    }

    private LinkedHashSet<Integer> getOutControlParamsNumbersByModeOfTempHum() {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(7);
        return result;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return (commandKey.equals(ChannelCommandType.InValue.toString()));
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return (commandKey.equals(ChannelCommandType.OutSetValue.toString()));
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        byte modeCode = getModeCode(controllerMode);
        if (isModeWithSensor(modeCode)) {
            return getParamValueOfTempHum(paramNumber, commandKey, controlChanelValue);
        } else {
            return ControllersParametersHelper.VALUE_UNDEFINED;
        }
    }

    /**
     * Parameter 7 is multiplied by 10. A value of 22 becomes 220, the same number as
     * DEFAULT_VALUE_TEMP_HUM_COMFORT, whose note reads 22 degrees. Other parameters or command
     * keys give VALUE_UNDEFINED, and very large inputs overflow int without an error.
     */
    private int getParamValueOfTempHum(int paramNumber, String commandKey, int value) {
        if (paramNumber == 7 && commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return value * 10;
        } else {
            return ControllersParametersHelper.VALUE_UNDEFINED;
        }
    }

    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        return new LinkedHashSet<>();
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_RELAY) {
            return getStatesKeysOfChannelByControllerModeOfRelay(channelNumber);
        } else if (modeCode == MODE_MOTION) {
            return getStatesKeysOfChannelByControllerModeOfMotion(channelNumber);
        } else if (modeCode == MODE_DOOR) {
            return getStatesKeysOfChannelByControllerModeOfDoor(channelNumber);
        } else if (modeCode == MODE_WATERING) {
            return getStatesKeysOfChannelByControllerModeOfWatering(channelNumber);
        } else if (isModeWithSensor(modeCode)) {
            return getStatesKeysOfChannelByControllerModeOfTempHum(channelNumber);
        } else {
            return new LinkedHashSet<>();
        }
    }

    /**
     * Relay: the output has on and off, inputs 2 and 3 have active and inactive, and every other
     * channel has no states.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfRelay(int channelNumber) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (channelNumber == CH_NUMB_OUT) {
            result.add(ChannelState.OutOn.getKey());
            result.add(ChannelState.OutOff.getKey());
        } else if (channelNumber == CH_NUMB_IN || channelNumber == CH_NUMB_IN2) {
            result.add(ChannelState.InActive.getKey());
            result.add(ChannelState.InInactive.getKey());
        }
        return result;
    }

    /**
     * Motion: besides the output, only input 2 has states, active and inactive.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfMotion(int channelNumber) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (channelNumber == CH_NUMB_OUT) {
            result.add(ChannelState.OutOn.getKey());
            result.add(ChannelState.OutOff.getKey());
        } else if (channelNumber == CH_NUMB_IN) {
            result.add(ChannelState.InActive.getKey());
            result.add(ChannelState.InInactive.getKey());
        }
        return result;
    }

    /**
     * Watering and door report InValue and InInactive for input 2, where motion reports InActive
     * and InInactive.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfWatering(int channelNumber) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (channelNumber == CH_NUMB_OUT) {
            result.add(ChannelState.OutOn.getKey());
            result.add(ChannelState.OutOff.getKey());
        } else if (channelNumber == CH_NUMB_IN) {
            result.add(ChannelState.InValue.getKey());
            result.add(ChannelState.InInactive.getKey());
        }
        return result;
    }

    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfDoor(int channelNumber) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (channelNumber == CH_NUMB_OUT) {
            result.add(ChannelState.OutOn.getKey());
            result.add(ChannelState.OutOff.getKey());
        } else if (channelNumber == CH_NUMB_IN) {
            result.add(ChannelState.InValue.getKey());
            result.add(ChannelState.InInactive.getKey());
        }
        return result;
    }

    /**
     * Sensor modes: the output has on and off and each sensor channel 2 to 4 has only a value
     * state. Any other number, the button included, falls through the switch and gets an empty
     * set.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfTempHum(int channelNumber) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        switch (channelNumber) {
            case CH_NUMB_OUT:
                result.add(ChannelState.OutOn.getKey());
                result.add(ChannelState.OutOff.getKey());
                break;
            case CH_NUMB_IN_SENSOR1:
            case CH_NUMB_IN_SENSOR2:
            case CH_NUMB_IN_SENSOR3:
                result.add(ChannelState.InValue.getKey());
                break;
        }

        return result;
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
    public Set<Byte> getModes() {
        Set<Byte> modes = new HashSet<>();
        modes.add((byte) MODE_RELAY);
        modes.add((byte) MODE_MOTION);
        modes.add((byte) MODE_DOOR);
        modes.add((byte) MODE_WATERING);
        modes.add((byte) 12);
        modes.add((byte) 13);
        modes.add((byte) 14);
        modes.add((byte) 15);
        modes.add((byte) 10);
        modes.add((byte) 11);
        return modes;
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        byte modeCode = getModeCode(controllerMode);
        if (modeCode == MODE_RELAY) {
            return getAllChannelModesOfRelay(channelNumber);
        } else if (isModeWithSensor(modeCode) || modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {
            return getAllChannelModesOfTempHum(channelNumber);
        } else {
            return new LinkedHashSet<>();
        }
    }

    /**
     * In relay mode only channel 0 and inputs 2 and 3 have modes; the button and energy channels
     * get none.
     */
    private LinkedHashSet<Byte> getAllChannelModesOfRelay(int channelNumber) {
        if (isOutChannel(channelNumber)) {
            return getOutChannelsModes_ImpulseAndStatic();
        } else if (isInChannelOfRelay(channelNumber)) {
            return getInChannelsModes_LinkedAndUnlinked();
        } else {
            return new LinkedHashSet<>();
        }
    }

    /**
     * Outside relay the output is static only and channels 2, 3 and 4 are value-only; motion, door
     * and watering also use this path.
     */
    private LinkedHashSet<Byte> getAllChannelModesOfTempHum(int channelNumber) {
        if (isOutChannel(channelNumber)) {
            return getOutChannelsModes_StaticOnly();
        } else if (isInChannelOfTempHum(channelNumber)) {
            return getInChannelsModes_ValueOnly();
        } else {
            return new LinkedHashSet<>();
        }
    }

    /**
     * Relay inputs are channels 2 and 3; the button (1) is not counted.
     */
    private boolean isInChannelOfRelay(int channelNumber) {
        return (channelNumber == CH_NUMB_IN || channelNumber == CH_NUMB_IN2);
    }

    /**
     * Channels 2, 3 and 4 are the same numbers as sensor channels 1 to 3, so this covers both the
     * inputs and the sensors.
     */
    private boolean isInChannelOfTempHum(int channelNumber) {
        return channelNumber == CH_NUMB_IN || channelNumber == CH_NUMB_IN2 || channelNumber == CH_NUMB_IN_SENSOR3;
    }

    private boolean isOutChannel(int channelNumber) {
        return (channelNumber == CH_NUMB_OUT);
    }

    /**
     * Insertion order puts static (0) before impulse (1).
     */
    private LinkedHashSet<Byte> getOutChannelsModes_ImpulseAndStatic() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_CH_OUT_STATIC);
        modes.add(MODE_CH_OUT_IMPULSE);
        return modes;
    }

    private LinkedHashSet<Byte> getOutChannelsModes_StaticOnly() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_CH_OUT_STATIC);
        return modes;
    }

    /**
     * Unlinked (0) comes before linked to output (1). Because 0 is also MODE_CH_IN_VALUE, a
     * value-only input and an unlinked input report the same code.
     */
    private LinkedHashSet<Byte> getInChannelsModes_LinkedAndUnlinked() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_CH_IN_UNLINKED);
        modes.add(MODE_CH_IN_LINKED_TO_OUT);
        return modes;
    }

    private static LinkedHashSet<Byte> getInChannelsModes_ValueOnly() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_CH_IN_VALUE);
        return modes;
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        byte modeCode = getModeCode(controller);
        if (modeCode == MODE_RELAY) {
            return getChannelModeOfRelay(channel);
        } else if (isModeWithSensor(modeCode) || modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {
            return getChannelModeOfTempHum(channel);
        } else {
            return -1;
        }
    }

    /**
     * Relay inputs always report MODE_CH_IN_VALUE (0), which equals MODE_CH_IN_UNLINKED; no
     * parameter is read to tell whether an input is linked.
     */
    private byte getModeOfInChannelOfRelay() {
        return MODE_CH_IN_VALUE;
    }

    private byte getModeOfInChannel_ValueOnly() {
        return MODE_CH_IN_VALUE;
    }

    private byte getModeOfOutChannel_DiscreteOnly() {
        return MODE_CH_OUT_STATIC;
    }

    /**
     * Any channel other than inputs 2 and 3, the button and energy channels included, is treated
     * as the output and gets a static or impulse mode from its own flag.
     */
    private byte getChannelModeOfRelay(Channel channel) {
        if (isInChannelOfRelay(channel.getNumber())) {
            return getModeOfInChannelOfRelay();
        } else {
            return getModeOfOutChannel_DiscreteOrImpulse(channel);
        }
    }

    /**
     * Channels 2 to 4 report value mode, and every other channel, the button included, reports the
     * static output mode.
     */
    private byte getChannelModeOfTempHum(Channel channel) {
        if (isInChannelOfTempHum(channel.getNumber())) {
            return getModeOfInChannel_ValueOnly();
        } else {
            return getModeOfOutChannel_DiscreteOnly();
        }
    }

    /**
     * Maps the channel's impulse flag to MODE_CH_OUT_IMPULSE (1) or MODE_CH_OUT_STATIC (0).
     */
    private byte getModeOfOutChannel_DiscreteOrImpulse(Channel channel) {
        byte mode;
        if (channel.getIsImpulse()) {
            mode = MODE_CH_OUT_IMPULSE;
        } else {
            mode = MODE_CH_OUT_STATIC;
        }
        return mode;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        byte modeCode = getModeCode(controllerMode);
        if (isModeWithSensor(modeCode)) {
            return getAllParamModesOfTempHum(paramNumber);
        } else {
            return new LinkedHashSet<>();
        }
    }

    private LinkedHashSet<Byte> getAllParamModesOfTempHum(int paramNumber) {
        if (paramNumber == 7) {
            return getModesOfParamComfort();
        } else {
            return new LinkedHashSet<>();
        }
    }

    private LinkedHashSet<Byte> getModesOfParamComfort() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_PARAM_VALUE);
        return modes;
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, controller.getParameters());
        int paramModeValue = (modeParam != null) ? modeParam.getValue() : MODE_PARAM_VALUE;

        byte modeCode = getModeCode(paramModeValue);
        if (isModeWithSensor(modeCode)) {
            return getParamModeOfTempHum(param);
        } else {
            return -1;
        }
    }

    /**
     * Parameter 7 has value mode 0; any other parameter gives -1.
     */
    private byte getParamModeOfTempHum(ControllersParameter controllersParameter) {
        if (controllersParameter.getNumber() == 7) {
            return MODE_PARAM_VALUE;
        } else {
            return -1;
        }
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        byte modeCode = getModeCode(controllerMode);
        if (modeCode == MODE_RELAY || modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {
            return getChannelValueByCommandKeyOfRelay(commandKey, channelValue);
        } else if (isModeWithSensor(modeCode)) {
            return getChannelValueByCommandKeyOfTempHum(commandKey, channelValue);
        } else {
            return Integer.MIN_VALUE;
        }
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        byte modeCode = getModeCode(controllerMode);
        if (modeCode == MODE_RELAY || modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {
            return getChannelValueByCommandKeyOfRelay(commandKey, channelValue);
        } else if (isModeWithSensor(modeCode)) {
            return getChannelValueByCommandKeyOfTempHum(commandKey, channelValue);
        } else {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * OutSetValue passes the given value through, OutOn gives 1, and OutOff and OutStop give 0.
     * Every other key, InValue included, gives Integer.MIN_VALUE.
     */
    private int getChannelValueByCommandKeyOfRelay(String commandKey, int value) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return value;
        } else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        } else {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Same table as the relay version; both methods give identical results for every key.
     */
    private int getChannelValueByCommandKeyOfTempHum(String commandKey, int value) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return value;
        } else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        } else {
            return Integer.MIN_VALUE;
        }
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        byte modeCode = getModeCode(controllerMode);
        if (isModeWithSensor(modeCode)) {
            return getParamValueByCommandKeyOfTempHum(paramNumber, controlChannelValue);
        } else {
            return Integer.MIN_VALUE;
        }
    }


    private int getParamValueByCommandKeyOfTempHum(int parameterNumber, int value) {
        if (parameterNumber == 7) {
            return value;
        } else {
            return Integer.MIN_VALUE;
        }
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
            return Integer.MIN_VALUE;

        byte modeCode = getModeCode(controllerMode);
        switch (modeCode) {
            case MODE_MOTION:
            case MODE_DOOR:
            case MODE_WATERING:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return getParamMaskAndValueByCommandKey_WithModeAutoManual(commandKey);
            default:
                return Integer.MIN_VALUE;
        }
    }

    /**
     * Auto maps to 0x7FFF, which keeps bits 0 to 14 and clears bit 15 when combined with AND;
     * isParamMaskAnd is true for auto. Manual maps to 0x8000, which has only bit 15 set. Example:
     * a mode value 0x800C ANDed with 0x7FFF becomes 0x000C. Any other command key gives
     * Integer.MIN_VALUE.
     */
    private int getParamMaskAndValueByCommandKey_WithModeAutoManual(String commandKey) {
        if (commandKey.equals(ChannelCommandType.SetParamAuto.toString())) {
            return MASK_MODE_AUTO;
        } else if (commandKey.equals(ChannelCommandType.SetParamManual.toString())) {
            return MASK_MODE_MANUAL;
        } else {
            return Integer.MIN_VALUE;
        }
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            return ChannelCommandType.InValue.toString();
        }

        String result = "";
        byte modeCode = getModeCode(controllerMode);

        if (isOutChannel(channelNumber)) {
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channel == null) {
                result = ChannelCommandType.OutOff.toString();
            } else {
                if (channelValue == 0) {
                    result = (channel.getIsImpulse()) ? ChannelCommandType.OutStop.toString() : ChannelCommandType.OutOff.toString();
                } else {
                    result = ChannelCommandType.OutOn.toString();
                }
            }
        } else if (isModeWithSensor(modeCode)) {
            // In sensor modes only channels 2 to 4 produce InValue; any other input keeps the
            // empty result.
            if (channelNumber == CH_NUMB_IN_SENSOR1 || channelNumber == CH_NUMB_IN_SENSOR2 || channelNumber == CH_NUMB_IN_SENSOR3) {
                result = ChannelCommandType.InValue.toString();
            }
        } else {
            // Discrete inputs: 0 means inactive and any positive value active. A negative value
            // matches neither branch, so the result stays an empty string.
            if (channelValue == 0) {
                result = ChannelCommandType.InInactive.toString();
            } else if (channelValue > 0) {
                result = ChannelCommandType.InActive.toString();
            }
        }
        return result;
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        String result = "";
        byte modeCode = getModeCode(controllerMode);
        if (isModeWithSensor(modeCode)) {
            if (paramNumber == 7) {
                result = ChannelCommandType.OutSetValue.toString();
            }
        }
        return result;
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        return getSignedByChannelsNumbersUsualMode();
    }

    /**
     * Channels 0, 2, 3 and 4 are marked signed. Channels outside the map, such as the button or
     * the energy channels, have no entry at all rather than a false one.
     */
    private Map<Integer, Boolean> getSignedByChannelsNumbersUsualMode() {
        Map<Integer, Boolean> channelsSigned = new HashMap<>();
        channelsSigned.put(CH_NUMB_OUT, true);
        channelsSigned.put(CH_NUMB_IN_SENSOR1, true);
        channelsSigned.put(CH_NUMB_IN_SENSOR2, true);
        channelsSigned.put(CH_NUMB_IN_SENSOR3, true);

        return channelsSigned;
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
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        byte modeCode = getModeCode(controllerMode);
        switch (modeCode) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                if (paramNumber == 7) {
                    return true;
                } else {
                    return false;
                }
            default:
                return false;
        }
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        byte modeCode = getModeCode(controllerMode);
        if (modeCode == MODE_RELAY || modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {
            return convertChannelsValuesUsualMode(channelsValues);
        } else {
            return convertChannelsValuesRegulatorMode(channelsValues);
        }
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesUsualMode(Map<Integer, Integer> channelsValuesFromModel) {
        return new LinkedHashMap<>(channelsValuesFromModel);
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesRegulatorMode(Map<Integer, Integer> channelsValuesFromModel) {
        return new LinkedHashMap<>(channelsValuesFromModel);
    }

    /**
     * Parameter values are copied unchanged into a new map, so the caller may modify it without
     * touching the input.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        byte modeCode = getModeCode(controllerMode);
        if (modeCode == MODE_RELAY || modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {
            return convertChannelsValuesUsualMode(channelsValues);
        } else {
            return convertChannelsValuesRegulatorMode(channelsValues);
        }
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        byte modeCode = getModeCode(controllerMode);
        if (modeCode == MODE_RELAY || modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {
            return convertChannelsValuesForSendingUsualMode(channelsValues);
        } else {
            return convertChannelsValuesForSendingRegulatorMode(channelsValues);
        }
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new HashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        byte modeCode = getModeCode(controllerMode);
        if (modeCode == MODE_RELAY || modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {
            return convertChannelsValuesForSendingUsualMode(channelsValues);
        } else {
            return convertChannelsValuesForSendingRegulatorMode(channelsValues);
        }
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesForSendingUsualMode(Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<>(channelsValues);
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesForSendingRegulatorMode(Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        String commandKey = "";

        if (isOutChannel(channel.getNumber())) {
            if (ChannelsHelper.isImpulseByType(channel.getChannelType()) ||
                    ChannelsHelper.getChannelValueAsInteger(channel) == 0) {
                commandKey = ChannelCommandType.OutOn.toString();
            } else {
                commandKey = ChannelCommandType.OutOff.toString();
            }
        }
        return commandKey;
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
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, params);
        int paramValue = (modeParam != null) ? modeParam.getValue() : MODE_PARAM_VALUE;

        byte modeByte = ControllersParametersHelper.getModeByte(paramValue);
        byte modeCode = getModeCode(modeByte);
        if (isModeWithSensor(modeCode)) {
            return getSpeechTagsForNewChannelsValuesTempHum(channelsValues, params);
        } else {
            switch (modeCode) {
                case MODE_RELAY:
                    return getSpeechTagsForNewChannelsValuesRelay(channelsValues, params);
                case MODE_MOTION:
                    return getSpeechTagsForNewChannelsValuesMotion(channelsValues, params);
                case MODE_DOOR:
                    return getSpeechTagsForNewChannelsValuesDoor(channelsValues, params);
                case MODE_WATERING:
                    return getSpeechTagsForNewChannelsValuesWatering(channelsValues, params);
                default:
                    return new ArrayList<>();
            }
        }
    }

    /**
     * Relay announces the output and the button; inputs 2 and 3 produce no phrases.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesRelay(LinkedHashMap<Integer, Integer> channelNumbersAndNewValues, Collection<ControllersParameter> controllerParameters) {
        ArrayList<String> result = new ArrayList<>();

        String speechTagForNewValueOfOutChannel = getSpeechTagForNewValueOfOutChannel(channelNumbersAndNewValues, controllerParameters);
        if (speechTagForNewValueOfOutChannel != null)
            result.add(speechTagForNewValueOfOutChannel);

        String speechTagsForNewValueOfInButtonChannel = getSpeechTagsForNewValueOfInButtonChannel(channelNumbersAndNewValues, controllerParameters);
        if (speechTagsForNewValueOfInButtonChannel != null)
            result.add(speechTagsForNewValueOfInButtonChannel);

        return result;
    }

    /**
     * Sensor modes announce only output changes; sensor readings produce no phrases.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesTempHum(LinkedHashMap<Integer, Integer> channelNumbersAndNewValues, Collection<ControllersParameter> controllerParameters) {
        ArrayList<String> result = new ArrayList<>();

        String speechTagForNewValueOfOutChannel = getSpeechTagForNewValueOfOutChannel(channelNumbersAndNewValues, controllerParameters);
        if (speechTagForNewValueOfOutChannel != null)
            result.add(speechTagForNewValueOfOutChannel);

        return result;
    }

    /**
     * Motion announces the output, then input 2 with the motion phrases, in that order.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesMotion(LinkedHashMap<Integer, Integer> channelNumbersAndNewValues, Collection<ControllersParameter> controllerParameters) {
        ArrayList<String> result = new ArrayList<>();

        String speechTagForNewValueOfOutChannel = getSpeechTagForNewValueOfOutChannel(channelNumbersAndNewValues, controllerParameters);
        if (speechTagForNewValueOfOutChannel != null)
            result.add(speechTagForNewValueOfOutChannel);

        String speechTagsForNewValueOfInMotionChannel = getSpeechTagsForNewValueOfInMotionChannel(channelNumbersAndNewValues, controllerParameters);
        if (speechTagsForNewValueOfInMotionChannel != null)
            result.add(speechTagsForNewValueOfInMotionChannel);

        return result;
    }

    /**
     * Door announces the output, then input 2 with the door phrases.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesDoor(LinkedHashMap<Integer, Integer> channelNumbersAndNewValues, Collection<ControllersParameter> controllerParameters) {
        ArrayList<String> result = new ArrayList<>();

        String speechTagForNewValueOfOutChannel = getSpeechTagForNewValueOfOutChannel(channelNumbersAndNewValues, controllerParameters);
        if (speechTagForNewValueOfOutChannel != null)
            result.add(speechTagForNewValueOfOutChannel);

        String speechTagsForNewValueOfInDoorChannel = getSpeechTagsForNewValueOfInDoorChannel(channelNumbersAndNewValues, controllerParameters);
        if (speechTagsForNewValueOfInDoorChannel != null)
            result.add(speechTagsForNewValueOfInDoorChannel);

        return result;
    }

    /**
     * Watering announces the output, then input 2 with the watering phrases.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesWatering(LinkedHashMap<Integer, Integer> channelNumbersAndNewValues, Collection<ControllersParameter> controllerParameters) {
        ArrayList<String> result = new ArrayList<>();

        String speechTagForNewValueOfOutChannel = getSpeechTagForNewValueOfOutChannel(channelNumbersAndNewValues, controllerParameters);
        if (speechTagForNewValueOfOutChannel != null)
            result.add(speechTagForNewValueOfOutChannel);

        String speechTagsForNewValueOfInWateringChannel = getSpeechTagsForNewValueOfInWateringChannel(channelNumbersAndNewValues, controllerParameters);
        if (speechTagsForNewValueOfInWateringChannel != null)
            result.add(speechTagsForNewValueOfInWateringChannel);

        return result;
    }

    /**
     * Finds the first key equal to channel 0 and returns the title of the matching speech
     * parameter: a value of 0 selects the off phrase, and any other value, negative included, the
     * on phrase. For other keys the lookup uses Integer.MIN_VALUE, which none of this class's
     * parameter numbers use. Returns null when nothing matches, and callers then skip it.
     */
    private String getSpeechTagForNewValueOfOutChannel(LinkedHashMap<Integer, Integer> channelNumbersAndNewValues, Collection<ControllersParameter> controllerParameters) {
        String speechTagForNewValueOfOutChannel = null;
        for (int channelNumber : channelNumbersAndNewValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;
            if (channelNumber == CH_NUMB_OUT) {
                int turnedOn = channelNumbersAndNewValues.get(channelNumber);
                paramNumber = (turnedOn == 0) ? PARAM_NUMB_OUT_SPEECH_TAG_OFF : PARAM_NUMB_OUT_SPEECH_TAG_ON;
            }
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controllerParameters);
            if (param != null) {
                speechTagForNewValueOfOutChannel = param.getTitle();
                // The loop stops at the first parameter found, so at most one phrase comes back
                // per channel.
                break;
            }
        }
        return speechTagForNewValueOfOutChannel;
    }

    /**
     * Same search for button channel 1, using the button on and off phrases.
     */
    private String getSpeechTagsForNewValueOfInButtonChannel(LinkedHashMap<Integer, Integer> channelNumbersAndNewValues, Collection<ControllersParameter> controllerParameters) {
        String speechTagsForNewValueOfInButtonChannel = null;
        for (int channelNumber : channelNumbersAndNewValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;
            if (channelNumber == CH_NUMB_IN_BUTTON) {
                int turnedOn = channelNumbersAndNewValues.get(channelNumber);
                paramNumber = (turnedOn == 0) ? PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF : PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON;
            }
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controllerParameters);
            if (param != null) {
                speechTagsForNewValueOfInButtonChannel = param.getTitle();
                break;
            }
        }
        return speechTagsForNewValueOfInButtonChannel;
    }

    /**
     * Motion input 2: 0 selects the phrase for motion ending, and any other value the phrase for
     * motion detected.
     */
    private String getSpeechTagsForNewValueOfInMotionChannel(LinkedHashMap<Integer, Integer> channelNumbersAndNewValues, Collection<ControllersParameter> controllerParameters) {
        String speechTagsForNewValueOfInMotionChannel = null;
        for (int channelNumber : channelNumbersAndNewValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;
            if (channelNumber == CH_NUMB_IN) {
                int turnedOn = channelNumbersAndNewValues.get(channelNumber);
                paramNumber = (turnedOn == 0) ? PARAM_NUMB_IN_MOTION_SPEECH_TAG_OFF : PARAM_NUMB_IN_MOTION_SPEECH_TAG_ON;
            }
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controllerParameters);
            if (param != null) {
                speechTagsForNewValueOfInMotionChannel = param.getTitle();
                break;
            }
        }
        return speechTagsForNewValueOfInMotionChannel;
    }

    /**
     * Door input 2: a non-zero value selects -107 and 0 selects -108.
     */
    private String getSpeechTagsForNewValueOfInDoorChannel(LinkedHashMap<Integer, Integer> channelNumbersAndNewValues, Collection<ControllersParameter> controllerParameters) {
        String speechTagsForNewValueOfInDoorChannel = null;
        for (int channelNumber : channelNumbersAndNewValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;
            if (channelNumber == CH_NUMB_IN) {
                int turnedOn = channelNumbersAndNewValues.get(channelNumber);
                paramNumber = (turnedOn == 0) ? PARAM_NUMB_IN_DOOR_SPEECH_TAG_OFF : PARAM_NUMB_IN_DOOR_SPEECH_TAG_ON;
            }
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controllerParameters);
            if (param != null) {
                speechTagsForNewValueOfInDoorChannel = param.getTitle();
                break;
            }
        }
        return speechTagsForNewValueOfInDoorChannel;
    }

    /**
     * Watering input 2: a non-zero value selects -109 (noted Dry) and 0 selects -110 (Wet),
     * matching the statistics text, where a positive value shows as dry.
     */
    private String getSpeechTagsForNewValueOfInWateringChannel(LinkedHashMap<Integer, Integer> channelNumbersAndNewValues, Collection<ControllersParameter> controllerParameters) {
        String speechTagsForNewValueOfInDoorChannel = null;
        for (int channelNumber : channelNumbersAndNewValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;
            if (channelNumber == CH_NUMB_IN) {
                int turnedOn = channelNumbersAndNewValues.get(channelNumber);
                paramNumber = (turnedOn == 0) ? PARAM_NUMB_IN_WATERING_SPEECH_TAG_OFF : PARAM_NUMB_IN_WATERING_SPEECH_TAG_ON;
            }
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controllerParameters);
            if (param != null) {
                speechTagsForNewValueOfInDoorChannel = param.getTitle();
                break;
            }
        }
        return speechTagsForNewValueOfInDoorChannel;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            int channelValueInt = convertChannelValueFromUiToModel(controllerMode, channelNumber, channelValueString);
            if ((channelValueInt < 0) || (channelValueInt > 9)) {
                return false;
            } else {
                return true;
            }
        } else return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        switch (channelNumber) {
            case CH_NUMB_IN_BUTTON: {
                if ((channelValue < 0) || (channelValue > 9)) {
                    return false;
                } else {
                    return true;
                }
            }
            case CH_NUMB_IN:
            case CH_NUMB_IN2: {
                byte modeCode = getModeCode(controllerMode);
                switch (modeCode) {
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        return true;
                    default:
                        if (channelValue < 0) return false;
                        else return true;
                }
            }

            case CH_NUMB_ENERGY_MONITOR_POWER:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE:
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE: {
                if (channelValue < 0) return false;
                else return true;

            }

            default:
                return true;
        }
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        return (modeCode == MODE_RELAY || modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING || channelNumber == 0);
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> keysOfIndependenceOutImpulseChannels = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType()))
                keysOfIndependenceOutImpulseChannels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
        }
        return keysOfIndependenceOutImpulseChannels;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> keysOfIndependenceOutTriggerChannels = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber()) && !ChannelsHelper.isImpulseByType(channel.getChannelType()))
                keysOfIndependenceOutTriggerChannels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
        }
        return keysOfIndependenceOutTriggerChannels;
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1.0F);
        }
        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        if (modeCode == MODE_RELAY || modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {
            return convertChannelValueFromUiToModel_DiscreteChannels(channelValue);
        } else {
            switch (modeCode) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    return convertChannelValueFromUiToModel_TempHum(controllerMode, channelNumber, channelValue);
                default:
                    return -1;
            }
        }
    }

    private int convertChannelValueFromUiToModel_DiscreteChannels(String channelValueUi) {
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValueUi);
    }

    /**
     * Output and button parse as discrete. Sensor channels 2 to 4 pass their sensor index 1 to 3
     * and the full mode value, so ModeSensorHelper can apply the sensor type's format. Other
     * channels give -1.
     */
    private int convertChannelValueFromUiToModel_TempHum(int controlParam, int channelNumber, String channelValueUi) {
        if (channelNumber == CH_NUMB_OUT || channelNumber == CH_NUMB_IN_BUTTON) {
            return convertChannelValueFromUiToModel_DiscreteChannels(channelValueUi);
        } else if (channelNumber == CH_NUMB_IN_SENSOR1 || channelNumber == CH_NUMB_IN_SENSOR2 || channelNumber == CH_NUMB_IN_SENSOR3) {
            byte sensorIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
            return ModeSensorHelper.convertValueForModel(controlParam, sensorIndex, channelValueUi);
        } else {
            return -1;
        }
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0F, 0);
        }
        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        if (modeCode == MODE_RELAY || modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {
            return convertChannelValueFromModelToUi_DiscreteChannels(channelValue);
        } else {
            switch (modeCode) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    return convertChannelValueFromModelToUi_TempHum(controllerMode, channelNumber, channelValue);
                default:
                    return "";
            }
        }
    }

    private String convertChannelValueFromModelToUi_DiscreteChannels(int channelValueModel) {
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValueModel);
    }

    /**
     * Sensor channels print through ModeSensorHelper with their sensor index, except for the
     * absent-sensor marker; output and button print as discrete, and other channels as an empty
     * string.
     */
    private String convertChannelValueFromModelToUi_TempHum(int controlParam, int channelNumber, int channelValueModel) {
        if (channelNumber == CH_NUMB_OUT || channelNumber == CH_NUMB_IN_BUTTON) {
            return convertChannelValueFromModelToUi_DiscreteChannels(channelValueModel);
        } else if (channelNumber == CH_NUMB_IN_SENSOR1 || channelNumber == CH_NUMB_IN_SENSOR2 || channelNumber == CH_NUMB_IN_SENSOR3) {
            byte sensorIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);

            // -10000 means the sensor is absent
            return (channelValueModel == -10000) ? RelayTempHumHelper.VALUE_SENSOR_ABSENT_STR : ModeSensorHelper.convertValueForUi(controlParam, sensorIndex, channelValueModel);
        } else {
            return "";
        }
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        byte sensorIndex;
        switch (channelNumber) {
            case CH_NUMB_IN_SENSOR1: {
                sensorIndex = 1;
                break;
            }
            case CH_NUMB_IN_SENSOR2: {
                sensorIndex = 2;
                break;
            }
            case CH_NUMB_IN_SENSOR3: {
                sensorIndex = 3;
                break;
            }
            default: {
                sensorIndex = -128; //0b10000000
            }
        }
        return sensorIndex;
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        if (modeCode == MODE_RELAY || modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {
            return convertParamValueFromUiToModel_Usual(paramValue);
        } else {
            switch (modeCode) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    return convertParamValueFromUiToModel_TempHum(controllerMode, paramNumber, paramValue);
                default:
                    return -1;
            }
        }
    }

    private int convertParamValueFromUiToModel_Usual(String paramValueUi) {
        return ControllersParametersHelper.convertParamValueFromString(paramValueUi, 1);
    }

    /**
     * Parameter 7 goes through ModeSensorHelper's comfort conversion with the full mode value;
     * other parameters parse with scale 1.
     */
    private int convertParamValueFromUiToModel_TempHum(int controlParam, int paramNumber, String paramValueUi) {
        if (paramNumber == 7) {
            return ModeSensorHelper.convertValueComfortForModel(controlParam, paramValueUi);
        } else {
            return ControllersParametersHelper.convertParamValueFromString(paramValueUi, 1);
        }
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        if (modeCode == MODE_RELAY || modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {
            return convertParamValueFromModelToUi_Usual(paramValue);
        } else {
            switch (modeCode) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    return convertParamValueFromModelToUi_TempHum(controllerMode, paramNumber, paramValue);
                default:
                    return "";
            }
        }
    }

    private String convertParamValueFromModelToUi_Usual(int paramValueModel) {
        return ControllersParametersHelper.convertParamValueToString(paramValueModel, 1);
    }

    private String convertParamValueFromModelToUi_TempHum(int controlParam, int paramNumber, int paramValueModel) {
        if (paramNumber == 7) {
            return ModeSensorHelper.convertValueComfortForUi(controlParam, paramValueModel);
        } else {
            return ControllersParametersHelper.convertParamValueToString(paramValueModel, 1);
        }
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> channelsNumbers = new ArrayList<>();
        channelsNumbers.add(CH_NUMB_OUT);
        channelsNumbers.add(CH_NUMB_IN_BUTTON);
        channelsNumbers.add(CH_NUMB_IN);
        channelsNumbers.add(CH_NUMB_IN2);
        channelsNumbers.add(CH_NUMB_IN_SENSOR3);
        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT);
        channelsNumbers.add(CH_NUMB_IN_BUTTON);

        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        if (modeCode == MODE_RELAY)
        {
            channelsNumbers.add(CH_NUMB_IN);
            channelsNumbers.add(CH_NUMB_IN2);
        } else if (modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {
            channelsNumbers.add(CH_NUMB_IN);
        } else {
            switch (modeCode) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    channelsNumbers.add(CH_NUMB_IN_SENSOR1);
                    if (ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode))
                        channelsNumbers.add(CH_NUMB_IN_SENSOR2);
                    if (ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode))
                        channelsNumbers.add(CH_NUMB_IN_SENSOR3);
                    break;
                default:
                    break;
            }
        }
        return channelsNumbers;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> entitiesDataToUiList = new ArrayList<>();
        for (Integer channelNumber : channelsValues.keySet()) {
            if (channelNumber == null) continue;
            if (!isOutChannel(channelNumber)) continue;
            Integer channelValue = channelsValues.get(channelNumber);
            if (channelValue == null) continue;

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channel == null) continue;

            String statesTitleSuffix = "";
            if (ChannelsHelper.isChannelValueCountdownTimer(channelValue))
                statesTitleSuffix = " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue) + ")";

            // Commands are looked up by the channel's universal key for the recorded mode. When
            // the key is absent, or no command matches, the title starts empty.
            ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode)),
                    getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels));

            String entityTitle = (channelCommand == null) ? "" : channelCommand.getAlias();
            entityTitle += statesTitleSuffix;

            String entityDescription = channel.getName();
            if (entityDescription == null) entityDescription = "";

            StatisticsEntityDataUi statisticsEntityDataUi = new StatisticsEntityDataUi(entityDescription, entityTitle, "", channelNumber);

            entitiesDataToUiList.add(statisticsEntityDataUi);
        }

        return entitiesDataToUiList;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        byte modeCode = getModeCode(mode);
        if (modeCode == MODE_RELAY) {
            return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Relay(controllerKey, mode, channels, channelsValues, controller, commands);
        } else if (modeCode == MODE_MOTION) {
            return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Motion(channelsValues);
        } else if (modeCode == MODE_DOOR) {
            return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Door(channelsValues);
        } else if (modeCode == MODE_WATERING) {
            return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Watering(channelsValues);
        } else {
            switch (modeCode) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_TempHum(channelsValues, mode);
                default:
                    return new ArrayList<>();
            }
        }
    }

    /**
     * For relay inputs 2 and 3 and the button, the row title is the value text for an InValue key
     * and the command alias otherwise. The row label falls back to a generic input string when the
     * channel has no name. Channels missing from the collection produce no row.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Relay(String controllerDeviceType, byte controllerState, Collection<Channel> controllerChannels, SparseIntArray controllerChannelsValuesToUi, Controller controller, Map<String, Set<ChannelCommand_v2>> controllerChannelsCommandsTemplate) {
        ArrayList<StatisticsEntityDataUi> entitiesDataToUiList = new ArrayList<>();
        for (int i = 0; i < controllerChannelsValuesToUi.size(); i++) {
            int channelNumber = controllerChannelsValuesToUi.keyAt(i);

            // Only relay inputs and the button produce rows here; outputs are handled by the
            // out-channel method.
            if (!isInChannelOfRelay(channelNumber) && channelNumber != CH_NUMB_IN_BUTTON) continue;

            int channelValue = controllerChannelsValuesToUi.get(channelNumber);

            Channel channel = ChannelsHelper.getChannelByNumb(controllerChannels, channelNumber);
            if (channel != null) {
                Set<ChannelCommand_v2> channelCommands = controllerChannelsCommandsTemplate.get(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, controllerState));

                String commandKey = getCommandKeyByChannelValue(controllerState, channelNumber, channelValue, controllerChannels);
                ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(channelCommands, commandKey);

                String entityTitle;
                if (commandKey.equals(ChannelCommandType.InValue.toString())) {
                    entityTitle = convertChannelValueFromModelToUi(controllerState, channelNumber, channelValue);
                } else {
                    entityTitle = (channelCommand == null) ? "" : channelCommand.getAlias();
                }

                String entityDescription = channel.getName();
                if (entityDescription == null || entityDescription.equals(""))
                    entityDescription = AppCore.getContext().getString(R.string.controllers_channel_in);

                StatisticsEntityDataUi statisticsEntityDataUi = new StatisticsEntityDataUi(entityDescription, entityTitle, "", channelNumber);

                entitiesDataToUiList.add(statisticsEntityDataUi);
            }
        }
        return entitiesDataToUiList;
    }

    /**
     * Motion rows: the button shows its number, and inputs 2 and 3 show motion or no motion
     * depending on whether the value is positive. Every row uses the generic sensor label.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Motion(SparseIntArray controllerChannelsValuesToUi) {
        ArrayList<StatisticsEntityDataUi> entitiesDataToUiList = new ArrayList<>();
        for (int i = 0; i < controllerChannelsValuesToUi.size(); i++) {
            int channelNumber = controllerChannelsValuesToUi.keyAt(i);

            if (!isInChannelOfRelay(channelNumber) && channelNumber != CH_NUMB_IN_BUTTON) continue;

            int channelValue = controllerChannelsValuesToUi.get(channelNumber);

            String entityTitle;
            if (channelNumber == CH_NUMB_IN_BUTTON) {
                entityTitle = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1, 0);
            } else {
                entityTitle = (channelValue > 0) ? AppCore.getContext().getString(R.string.state_motion) : AppCore.getContext().getString(R.string.state_motion_absent);
            }
            String entityDescription = AppCore.getContext().getString(R.string.param_title_sensor);

            StatisticsEntityDataUi statisticsEntityDataUi = new StatisticsEntityDataUi(entityDescription, entityTitle, "", channelNumber);

            entitiesDataToUiList.add(statisticsEntityDataUi);
        }
        return entitiesDataToUiList;
    }

    /**
     * Door rows: a positive value reads as open, and zero or a negative value as closed.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Door(SparseIntArray controllerChannelsValuesToUi) {
        ArrayList<StatisticsEntityDataUi> entitiesDataToUiList = new ArrayList<>();
        for (int i = 0; i < controllerChannelsValuesToUi.size(); i++) {
            int channelNumber = controllerChannelsValuesToUi.keyAt(i);

            if (!isInChannelOfRelay(channelNumber) && channelNumber != CH_NUMB_IN_BUTTON) continue;

            int channelValue = controllerChannelsValuesToUi.get(channelNumber);

            String entityTitle;
            if (channelNumber == CH_NUMB_IN_BUTTON) {
                entityTitle = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1, 0);
            } else {
                entityTitle = (channelValue > 0) ? AppCore.getContext().getString(R.string.state_door_open) : AppCore.getContext().getString(R.string.state_door_close);
            }
            String entityDescription = AppCore.getContext().getString(R.string.param_title_sensor);

            StatisticsEntityDataUi statisticsEntityDataUi = new StatisticsEntityDataUi(entityDescription, entityTitle, "", channelNumber);

            entitiesDataToUiList.add(statisticsEntityDataUi);
        }
        return entitiesDataToUiList;
    }

    /**
     * Watering rows: a positive value reads as dry, and zero or a negative value as wet.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Watering(SparseIntArray controllerChannelsValuesToUi) {
        ArrayList<StatisticsEntityDataUi> entitiesDataToUiList = new ArrayList<>();
        for (int i = 0; i < controllerChannelsValuesToUi.size(); i++) {
            int channelNumber = controllerChannelsValuesToUi.keyAt(i);

            if (!isInChannelOfRelay(channelNumber) && channelNumber != CH_NUMB_IN_BUTTON) continue;

            int channelValue = controllerChannelsValuesToUi.get(channelNumber);

            String entityTitle;
            if (channelNumber == CH_NUMB_IN_BUTTON) {
                entityTitle = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1, 0);
            } else {
                entityTitle = (channelValue > 0) ? AppCore.getContext().getString(R.string.state_dry) : AppCore.getContext().getString(R.string.state_wet);
            }
            String entityDescription = AppCore.getContext().getString(R.string.param_title_sensor);

            StatisticsEntityDataUi statisticsEntityDataUi = new StatisticsEntityDataUi(entityDescription, entityTitle, "", channelNumber);

            entitiesDataToUiList.add(statisticsEntityDataUi);
        }
        return entitiesDataToUiList;
    }

    /**
     * Rows for channels 2 to 4 and the button. Readings pass through the sensor conversion with
     * the recorded mode byte as the mode value, so -10000 still prints as absent. The label is the
     * default channel name for the sensor type, and the tag comes from getMeaByChannelIndex; the
     * button gets index -128.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_TempHum(SparseIntArray controllerChannelsValuesToUi, byte controllerState) {
        ArrayList<StatisticsEntityDataUi> entitiesDataToUiList = new ArrayList<>();
        for (int i = 0; i < controllerChannelsValuesToUi.size(); i++) {
            int channelNumber = controllerChannelsValuesToUi.keyAt(i);

            if (!isInChannelOfTempHum(channelNumber) && channelNumber != CH_NUMB_IN_BUTTON) continue;

            int channelValue = controllerChannelsValuesToUi.get(channelNumber);

            String entityTitle;
            if (channelNumber == CH_NUMB_IN_BUTTON) {
                entityTitle = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1, 0);
            } else {
                entityTitle = convertChannelValueFromModelToUi_TempHum(controllerState, channelNumber, channelValue);
            }
            String entityDescription;
            switch (channelNumber) {
                case CH_NUMB_IN_SENSOR1: {
                    byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(controllerState);
                    entityDescription = ModeSensorHelper.getDefaultChannelName((byte) 1, sensorType);
                    break;
                }
                case CH_NUMB_IN_SENSOR2: {
                    byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(controllerState);
                    entityDescription = ModeSensorHelper.getDefaultChannelName((byte) 2, sensorType);
                    break;
                }
                case CH_NUMB_IN_SENSOR3: {
                    byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(controllerState);
                    entityDescription = ModeSensorHelper.getDefaultChannelName((byte) 3, sensorType);
                    break;
                }
                default: {
                    entityDescription = "";
                }
            }
            byte sensorIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
            String entityDescriptionTag = ModeSensorHelper.getMeaByChannelIndex(sensorIndex, controllerState);

            StatisticsEntityDataUi statisticsEntityDataUi = new StatisticsEntityDataUi(entityDescription, entityTitle, entityDescriptionTag, channelNumber);

            entitiesDataToUiList.add(statisticsEntityDataUi);
        }
        return entitiesDataToUiList;
    }


    @Override
    public String getParamMea(byte modeCode, int parameterNumber) {
        if (isModeWithSensor(modeCode)) {
            return getParamMea_TempHum(modeCode, parameterNumber);
        } else {
            return "";
        }
    }

    private String getParamMea_TempHum(byte modeCode, int parameterNumber) {
        return ModeSensorHelper.getParamMea(modeCode, parameterNumber);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramMaskNumber))
            return new LinkedHashSet<>();

        byte modeCode = getModeCode(controllerMode);
        switch (modeCode) {
            case MODE_MOTION:
            case MODE_DOOR:
            case MODE_WATERING:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return getCommandsKeysOfControllerParamMaskByControllerTypeAndMode_WithModeAutoManual(paramMaskNumber);
            default:
                return new LinkedHashSet<>();
        }
    }

    private LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode_WithModeAutoManual(int paramNumber) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (paramNumber == 0) {
            result.add(ChannelCommandType.SetParamAuto.toString());
            result.add(ChannelCommandType.SetParamManual.toString());
        }
        return result;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
            return "";

        byte modeCode = getModeCode(controllerMode);
        switch (modeCode) {
            case MODE_MOTION:
            case MODE_DOOR:
            case MODE_WATERING:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return getTitleOfParamMask_WithModeAutoManual(paramNumber);
            default:
                return "";
        }
    }

    private String getTitleOfParamMask_WithModeAutoManual(int paramNumber) {
        String title = "";
        switch (paramNumber) {
            case 0:
                title = AppCore.getContext().getString(R.string.control);
                break;
        }
        return title;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add(ChannelCommandType.SetParamAuto.toString());
        result.add(ChannelCommandType.SetParamManual.toString());
        return result;
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
            return "";

        byte modeCode = getModeCode(controllerMode);
        switch (modeCode) {
            case MODE_MOTION:
            case MODE_DOOR:
            case MODE_WATERING:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return convertParamMaskValueFromModelToUi_WithModeAutoManual(paramNumber, paramMaskValue);
            default:
                return "";
        }
    }

    private String convertParamMaskValueFromModelToUi_WithModeAutoManual(int paramNumber, int paramValue) {
        String result = "";
        if (paramNumber == 0) {
            if (paramValue == MASK_MODE_AUTO) {
                result = ChannelCommandType.SetParamAuto.getName();
            } else if (paramValue == MASK_MODE_MANUAL) {
                result = ChannelCommandType.SetParamManual.getName();
            }
        }
        return result;
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
            return Integer.MIN_VALUE;

        byte modeCode = getModeCode(controllerMode);
        switch (modeCode) {
            case MODE_MOTION:
            case MODE_DOOR:
            case MODE_WATERING:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return convertParamMaskValueFromUiToModel_WithModeAutoManual(paramNumber, paramMaskValue);
            default:
                return Integer.MIN_VALUE;
        }
    }

    private int convertParamMaskValueFromUiToModel_WithModeAutoManual(int paramNumber, String paramValue) {
        int result = Integer.MIN_VALUE;
        if (paramNumber == 0) {
            if (paramValue.equals(ChannelCommandType.SetParamAuto.getName())) {
                result = MASK_MODE_AUTO;
            } else if (paramValue.equals(ChannelCommandType.SetParamManual.getName())) {
                result = MASK_MODE_MANUAL;
            }
        }
        return result;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
            return false;

        byte modeCode = getModeCode(controllerMode);
        switch (modeCode) {
            case MODE_MOTION:
            case MODE_DOOR:
            case MODE_WATERING:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return isParamMaskAnd_WithModeAutoManual(paramNumber, commandKey);
            default:
                return false;
        }
    }

    private boolean isParamMaskAnd_WithModeAutoManual(int paramNumber, String commandKey) {
        boolean isAnd;
        isAnd = (paramNumber == 0) && (commandKey.equals(ChannelCommandType.SetParamAuto.toString()));
        return isAnd;
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
            return "";

        byte modeCode = getModeCode(controllerMode);
        switch (modeCode) {
            case MODE_MOTION:
            case MODE_DOOR:
            case MODE_WATERING:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return getCommandKeyByParamMaskValue_WithModeAutoManual(paramNumber, paramValue);
            default:
                return "";
        }
    }

    private String getCommandKeyByParamMaskValue_WithModeAutoManual(int paramNumber, int maskValue) {
        String result = "";
        if (paramNumber == 0) {
            if (maskValue == MASK_MODE_AUTO) {
                result = ChannelCommandType.SetParamAuto.toString();
            } else if (maskValue == MASK_MODE_MANUAL) {
                result = ChannelCommandType.SetParamManual.toString();
            }
        }
        return result;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> result = new ArrayList<>();
        result.add(PARAM_NUMB_RELAY_MODE_TYPE);
        result.add(7);
        return result;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(PARAM_NUMB_RELAY_MODE_TYPE);

        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        switch (modeCode) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15: {
                result.add(7);
                break;
            }
        }
        return result;

    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {

        return data;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte modeCode) {
        return true;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channelsOfGroup, int modeParamValue, boolean value) {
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

    private boolean isInChannel(int channelNumber) {
        return (channelNumber == CH_NUMB_IN || channelNumber == CH_NUMB_IN2);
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
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = new ArrayList<>();
        energyMonitorHelpers.add(mEnergyMonitorHelper);

        return energyMonitorHelpers;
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
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        int controlParamValue = ControllersParametersHelper.getValueOfModeParam(params);
        if(controlParamValue==ControllersParametersHelper.VALUE_UNDEFINED)return HelpInfo.createEmpty();

        byte modeCode = getModeCode(controlParamValue);
        if(modeCode!=MODE_RELAY) return HelpInfo.createEmpty();

        return getHelpInfoOfChannel_Relay(channelNumber, channels);
    }

    /**
     * Looks up the channel name, using an empty string for a missing channel, and passes it to the
     * builder for that input.
     */
    private HelpInfo getHelpInfoOfChannel_Relay(int channelNumber, Collection<Channel> controllerChannels) {
        Channel channel = ChannelsHelper.getChannelByNumb(controllerChannels, channelNumber);
        String channelName = (channel==null) ? "" : channel.getName();
        switch (channelNumber) {
            case CH_NUMB_IN: return getHelpInfoOfChannel_Relay_In1(channelName);
            case CH_NUMB_IN2: return getHelpInfoOfChannel_Relay_In2(channelName);
            default: return HelpInfo.createEmpty();
        }
    }

    private HelpInfo getHelpInfoOfChannel_Relay_In1(String channelName) {
        return HelpInfo.createEmpty();
    }

    private HelpInfo getHelpInfoOfChannel_Relay_In2(String channelName) {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc()
    {
        return HelpInfo.createEmpty();
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues)
    {
        int controlParamValue = ControllersParametersHelper.getValueOfModeParam(paramsValues);
        if(controlParamValue==ControllersParametersHelper.VALUE_UNDEFINED)return false;

        byte modeCode = getModeCode(controlParamValue);
        switch (modeCode) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return updateChannelsNamesByParams_TempHum(channels, paramsValues);
            default:
                return false;
        }
    }

    /**
     * Checks sensor 1, then 2, then 3, and returns true as soon as one is renamed. The channels
     * after it are not examined in that call.
     */
    private boolean updateChannelsNamesByParams_TempHum(Collection<Channel> controllerChannels, Map<Integer, Integer> controllerParametersValues) {
        if(updateChannelNameSensor1AndReturnWasChanged(controllerChannels, controllerParametersValues)) return true;
        if(updateChannelNameSensor2AndReturnWasChanged(controllerChannels, controllerParametersValues)) return true;
        if(updateChannelNameSensor3AndReturnWasChanged(controllerChannels, controllerParametersValues)) return true;

        return false;
    }

    /**
     * Sensor 1 (channel 2) gets a luminosity, temperature, CO2 or dust name, depending on the
     * sensor type read from the mode parameter. A type that matches none leaves the name as it is.
     */
    private static boolean updateChannelNameSensor1AndReturnWasChanged(Collection<Channel> controllerChannels, Map<Integer, Integer> controllerParametersValues) {
        Channel channel = ChannelsHelper.getChannelByNumb(controllerChannels, CH_NUMB_IN_SENSOR1);
        if(channel==null) return false;

        int modeParamValue = ControllersParametersHelper.getValueOfModeParam(controllerParametersValues);
        byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(modeParamValue);
        String channelName="";
        if (ModeSensorHelper.isSensorTypeOfLuminosity(sensorType)) {
            channelName = ModeSensorHelper.getDefaultChannelNameLuminosity();
        } else if (ModeSensorHelper.isSensorTypeOfTemperature_FirstSensorIndex(sensorType)) {
            channelName = ModeSensorHelper.getDefaultChannelNameTemperature();
        } else if (ModeSensorHelper.isSensorTypeOfCO2(sensorType)) {
            channelName = ModeSensorHelper.getDefaultChannelNameCO2();
        } else if (ModeSensorHelper.isSensorTypeOfDust(sensorType)) {
            channelName = ModeSensorHelper.getDefaultChannelNameDustAqi();
        }

        // Renames only when a default name applies and differs from the current one. A channel
        // whose getName() returns null is renamed too.
        if (!channelName.equals("") && !channelName.equals(channel.getName())) {
            channel.setName(channelName);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sensor 2 (channel 3) gets a humidity, pressure, temperature or dust name by sensor type; the
     * order of the tests decides which name wins when a type matches more than one.
     */
    private static boolean updateChannelNameSensor2AndReturnWasChanged(Collection<Channel> controllerChannels, Map<Integer, Integer> controllerParametersValues) {
        Channel channel = ChannelsHelper.getChannelByNumb(controllerChannels, CH_NUMB_IN_SENSOR2);
        if(channel==null) return false;

        int modeParamValue = ControllersParametersHelper.getValueOfModeParam(controllerParametersValues);
        byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(modeParamValue);
        String channelName = "";
        if (ModeSensorHelper.isSensorTypeOfHumidity_SecondChannelIndex(sensorType)) {
            channelName = ModeSensorHelper.getDefaultChannelNameHumidity();
        } else if (ModeSensorHelper.isSensorTypeOfPressure_SecondChannelIndex(sensorType)) {
            channelName = ModeSensorHelper.getDefaultChannelNamePressure();
        } else if (ModeSensorHelper.isSensorTypeOfTemperature_SecondSensorIndex(sensorType)) {
            channelName = ModeSensorHelper.getDefaultChannelNameTemperature();
        } else if (ModeSensorHelper.isSensorTypeOfDust(sensorType)) {
            channelName = ModeSensorHelper.getDefaultChannelNameDust_1_0();
        }
        if (!channelName.equals("") && !channelName.equals(channel.getName())) {
            channel.setName( channelName);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sensor 3 (channel 4) gets a humidity, pressure or second dust name; this channel has no
     * temperature case.
     */
    private static boolean updateChannelNameSensor3AndReturnWasChanged(Collection<Channel> controllerChannels, Map<Integer, Integer> controllerParametersValues) {
        Channel channel = ChannelsHelper.getChannelByNumb(controllerChannels, CH_NUMB_IN_SENSOR3);
        if(channel==null) return false;

        int modeParamValue = ControllersParametersHelper.getValueOfModeParam(controllerParametersValues);
        byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(modeParamValue);
        String channelName="";
        if (ModeSensorHelper.isSensorTypeOfHumidity_ThirdChannelIndex(sensorType)) {
            channelName = ModeSensorHelper.getDefaultChannelNameHumidity();
        } else if (ModeSensorHelper.isSensorTypeOfPressure_ThirdChannelIndex(sensorType)) {
            channelName = ModeSensorHelper.getDefaultChannelNamePressure();
        } else if (ModeSensorHelper.isSensorTypeOfDust(sensorType)) {
            channelName = ModeSensorHelper.getDefaultChannelNameDust_2_5();
        }
        if (!channelName.equals("") && !channelName.equals(channel.getName())) {
            channel.setName(channelName);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber, SparseIntArray responseChannelsValues) {
        switch (channelNumber)
        {
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD:
            {
                return ChannelsHelper.convertValuesOfTwoChannelsToOneValue(responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD, 0),responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD, 0), false);
            }
            default:
                return responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
        }

    }

    @Override
    public ArrayList<ControllerPort> getPorts() {
        ArrayList<ControllerPort> ports = new ArrayList<>();
        return ports;
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controlParam, int channelNumber)
    {
        switch (channelNumber)
        {
            case CH_NUMB_IN_BUTTON:
            case CH_NUMB_OUT:
                return false;
        }
        if(channelNumber==CH_NUMB_IN || channelNumber==CH_NUMB_IN2)
        {
            return isModeWithSensor(controlParam);
        }

        return true;
    }

     @Override
     public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers()
     {
         LinkedHashMap<Integer,Integer> modeCodes=new LinkedHashMap<>();
         modeCodes.put(CH_NUMB_IN_SENSOR1,1);
         modeCodes.put(CH_NUMB_IN_SENSOR2,2);
         modeCodes.put(CH_NUMB_IN_SENSOR3,3);
         return modeCodes;
     }

    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    /**
     * Puts the sensor type into the upper four bits of the mode byte with OR. Example: mode 12
     * (0x0C) and type 2 give 0x2C. Only the low four bits of the type survive the shift into a
     * byte, and any upper bits already set in modeByte are kept, not cleared.
     */
    public static byte addSensorTypeBitsToModeByte(byte modeByte, byte sensorType) {
        return (byte) (modeByte | (byte) (sensorType << 4));
    }

    // Parameters that keep their default values in the door mode
    public static boolean isDefaultParamForModeDoor(int paramNumber) {
        // Positions 0 (mode) and 2 (delay on) are not in this set; position 2 is where the door
        // defaults put DEFAULT_VALUE_DOOR_DELAY (200).
        return paramNumber == PARAM_NUMB_OUT_TYPE || paramNumber == PARAM_NUMB_OUT_DELAY_OFF || paramNumber == PARAM_NUMB_OUT_INIT_VALUE
                || paramNumber == PARAM_NUMB_IN_BUTTON_TYPE || paramNumber == PARAM_NUMB_IN_TYPE || paramNumber == PARAM_NUMB_STATE;
    }

    // Parameters that keep their default values in the motion mode
    public static boolean isDefaultParamForModeMotion(int paramNumber) {
        // Same set as for door; in the motion defaults position 2 holds
        // DEFAULT_VALUE_MOTION_DELAY.
        return paramNumber == PARAM_NUMB_OUT_TYPE || paramNumber == PARAM_NUMB_OUT_DELAY_OFF || paramNumber == PARAM_NUMB_OUT_INIT_VALUE
                || paramNumber == PARAM_NUMB_IN_BUTTON_TYPE || paramNumber == PARAM_NUMB_IN_TYPE || paramNumber == PARAM_NUMB_STATE;
    }

    // Parameters that keep their default values in the relay mode
    public static boolean isDefaultParamForModeRelay(int paramNumber) {
        // In relay mode only the state parameter, number 8, is in the set.
        return paramNumber == PARAM_NUMB_STATE;
    }

    // Parameters that keep their default values in the watering mode
    public static boolean isDefaultParamForModeWatering(int paramNumber) {
        // Watering leaves out both delay positions, 2 and 3, the two entries its defaults set to
        // 18000.
        return paramNumber == PARAM_NUMB_OUT_TYPE || paramNumber == PARAM_NUMB_OUT_INIT_VALUE
                || paramNumber == PARAM_NUMB_IN_BUTTON_TYPE || paramNumber == PARAM_NUMB_IN_TYPE || paramNumber == PARAM_NUMB_STATE;
    }

}
