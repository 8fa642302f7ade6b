/*
 * Describes one family of relay controllers to the rest of the app through a single shared
 * instance: which channel and parameter numbers exist, which commands and states each mode offers,
 * and how raw values convert to and from UI text. Most methods first reduce the mode parameter
 * value to a mode code with getModeCode. They then branch between relay (0), motion, door,
 * watering and the sensor codes 10 to 15 that isModeOfSensor accepts. Channel numbers are reused
 * across modes, so 2 is the discrete input in relay-like modes but the first sensor in sensor
 * modes, and callers must always pass the mode with the number. Energy-monitor channels, ports and
 * statistics go to helper objects built once in the private constructor.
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
 * Helper для контроллеров SONOFF CISL
 */
public class SonoffCislHelper extends ControllerHelperBase {

    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = "1m_cSonoffCislHelper";

    /**
     * Single shared instance, created on the first getInstance call and then kept in the static
     * field; it owns the energy-monitor, port and statistic helpers, so every caller works with
     * the same helper objects.
     */
    private static SonoffCislHelper instance;

    /**
     * Synchronized so two threads calling at once cannot both see null and build two instances,
     * each with its own helpers; after the first call it only returns the stored reference.
     */
    public static synchronized SonoffCislHelper getInstance() {
        if (instance == null) {
            instance = new SonoffCislHelper();
        }
        return instance;
    }

    /**
     * Может ли прошивка с такой версией использовать десятичный тайм-аут
     */
    public static boolean canUseDecimalTimeout(int controllerVersionCode) {
        return FirmwareHelper.isFirstVersionNewerThanSecond(FirmwareHelper.getFirmwareVersionAsString(controllerVersionCode), "0.7.2.59");
    }

    /**
     * Режим
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    /**
     * Признак способа обработки
     */
    public static final int BIT_NUMBER_OF_AUTO_HANDLING = 15;
    /**
     * The two readings of bit 15: isAutoHandlingFlag reports automatic handling when the bit is 0
     * and manual when it is 1, so the constant named TRUE is the cleared bit.
     */
    public static final int BIT_VALUE_OF_AUTO_HANDLING_FALSE = 1;
    public static final int BIT_VALUE_OF_AUTO_HANDLING_TRUE = 0;

    /**
     * Mask paired with SetParamAuto: 0x7FFF has bits 0 to 14 set, so ANDing a 16-bit mode value
     * with it clears only bit 15, the bit isAutoHandlingFlag reads as automatic when 0;
     * isParamMaskAnd answers true only for the command that maps to this mask.
     */
    private static final int MASK_MODE_AUTO = 0x7FFF;

    /**
     * Mask paired with SetParamManual: 0x8000 (32768) has only bit 15 set. Both mask constants are
     * compared by exact value, so any other mask value converts to an empty title and an empty
     * command key.
     */
    private static final int MASK_MODE_MANUAL = 0x8000;

    /**
     * Канал выхода
     */
    public static final int CH_NUMB_OUT = 0;
    /**
     * Канал входа-кнопки
     */
    public static final int CH_NUMB_IN_BUTTON = 1;
    /**
     * Same number as CH_NUMB_IN_BUTTON. Several channel constants share numbers (2 is CH_NUMB_IN,
     * CH_NUMB_IN_SENSOR1 and CH_NUMB_IN_COUNTER_TOTAL_SMALL_WORD; 3 and 4 likewise), so a switch
     * can list only one name per number and the mode decides which meaning applies.
     */
    public static final int CH_NUMB_IN_TEMP_HUM_BUTTON = 1;
    /**
     * Канал входа 1
     */
    public static final int CH_NUMB_IN = 2;
    /**
     * Канал входа 1 для темп-влаж. режима (датчик)
     */
    public static final int CH_NUMB_IN_SENSOR1 = 2;
    /**
     * Канал входа 2
     */
    public static final int CH_NUMB_IN2 = 3;
    /**
     * Канал входа 2 для темп-влаж. режима (датчик)
     */
    public static final int CH_NUMB_IN_SENSOR2 = 3;
    /**
     * Канал текущего потребления счетчика
     */
    public static final int CH_NUMB_IN_COUNTER_CURRENT = 4;
    /**
     * Канал входа 3 для темп-влаж. режима (датчик)
     */
    public static final int CH_NUMB_IN_SENSOR3 = 4;
    /**
     * Канал общего потребления счетчика (младшее слово)
     */
    public static final int CH_NUMB_IN_COUNTER_TOTAL_SMALL_WORD = 2;
    /**
     * Канал общего потребления счетчика (старшее слово)
     */
    public static final int CH_NUMB_IN_COUNTER_TOTAL_BIG_WORD = 3;
    /**
     * Energy-monitor channels 5 to 9, handed to EnergyMonitorHelper in the constructor; 8 and 9
     * are the low and high halves of one total, joined by
     * getChannelValueBySmallAndBigWordsIfNecessary.
     */
    public static final int CH_NUMB_ENERGY_MONITOR_POWER = 5;
    public static final int CH_NUMB_ENERGY_MONITOR_VOLTAGE = 6;
    public static final int CH_NUMB_ENERGY_MONITOR_AMPERAGE = 7;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD = 8;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD = 9;

    /**
     * Виртуальные каналы
     */
    public static final int CH_NUMB_VIRTUAL = 10;

    /**
     * Название канала выхода
     */
    public static final int PARAM_NUMB_OUT_CHANNEL_NAME = -1;
    /**
     * Название канала входа-кнопки
     */
    public static final int PARAM_NUMB_IN_BUTTON_NAME = -2;
    /**
     * Название канала входа
     */
    public static final int PARAM_NUMB_IN_CHANNEL_NAME = -3;
    /**
     * Единица измерения для канала расхода
     */
    public static final int PARAM_NUMB_UNIT_LABEL_MODE_COUNTER = -4;
    /**
     * Единица измерения для канала текущего потребления
     */
    public static final int PARAM_NUMB_UNIT_CUR_CONSUMPTION_LABEL_MODE_COUNTER = -5;
    /**
     * Название канала ОБЩЕГО ПОТРЕБЛЕНИЯ
     */
    public static final int PARAM_NUMB_IN_TOTAL_NAME_MODE_COUNTER = -6;
    /**
     * Название канала ТЕКУЩЕГО ПОТРЕБЛЕНИЯ
     */
    public static final int PARAM_NUMB_IN_CUR_CONSUMPTION_NAME_MODE_COUNTER = -7;

    /**
     * Номер скрываемого или показываемого канала выхода
     */
    public static final int PARAM_NUMB_OUT_VISIBILITY = -8;
    /**
     * Номер скрываемого или показываемого канала входа-кнопки
     */
    private static final int PARAM_NUMB_IN_BUTTON_VISIBILITY = -9;
    /**
     * Номер скрываемого или показываемого канала входа 1
     */
    public static final int PARAM_NUMB_IN1_VISIBILITY = -10;
    /**
     * Номер скрываемого или показываемого канала входа 2
     */
    public static final int PARAM_NUMB_IN2_VISIBILITY = -15;

    /**
     * Состояние включения/ выключения
     */
    public static final int PARAM_NUMB_STATE = 8;

    /**
     * The energy monitor's visibility, initial-value and speech-tag parameters are private, and
     * this class reads them only in the constructor, where they are passed to EnergyMonitorHelper.
     */
    private static final int PARAM_NUMB_ENERGY_MONITOR_POWER_VISIBILITY = -11;
    private static final int PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_VISIBILITY = -12;
    private static final int PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_VISIBILITY = -13;
    private static final int PARAM_NUMB_ENERGY_MONITOR_TOTAL_VISIBILITY = -14;
    /**
     * Название включения для канала выхода
     */
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;
    /**
     * Название выключения для канала выхода
     */
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;
    /**
     * Название включения для канала кнопки
     */
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON = -103;
    /**
     * Название выключения для канала кнопки
     */
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF = -104;
    /**
     * Название включения для канала движения
     */
    public static final int PARAM_NUMB_IN_MOTION_SPEECH_TAG_ON = -105;
    /**
     * Название выключения для канала движения
     */
    public static final int PARAM_NUMB_IN_MOTION_SPEECH_TAG_OFF = -106;
    /**
     * Название включения для канала двери
     */
    public static final int PARAM_NUMB_IN_DOOR_SPEECH_TAG_ON = -107;
    /**
     * Название выключения для канала двери
     */
    public static final int PARAM_NUMB_IN_DOOR_SPEECH_TAG_OFF = -108;
    /**
     * Название включения для канала датчика влажности
     */
    public static final int PARAM_NUMB_IN_WATERING_SPEECH_TAG_ON = -109;
    /**
     * Название выключения для канала датчика влажности
     */
    public static final int PARAM_NUMB_IN_WATERING_SPEECH_TAG_OFF = -110;
    /**
     * Название тега для канала ПОТРЕБЛЕНИЕ
     */
    private static final int PARAM_NUMB_POWER_SPEECH_TAG_VALUE = -111;
    /**
     * Название тега для канала НАПРЯЖЕНИЕ
     */
    private static final int PARAM_NUMB_VOLTAGE_SPEECH_TAG_VALUE = -113;
    /**
     * Название тега для канала СИЛА ТОКА
     */
    private static final int PARAM_NUMB_AMPERAGE_SPEECH_TAG_VALUE = -112;
    /**
     * Название тега для канала ТОТАЛ
     */
    private static final int PARAM_NUMB_TOTAL_SPEECH_TAG_VALUE = -114;

    /**
     * Тип канала
     */
    public static final int PARAM_NUMB_IN_TYPE = 6;
    /**
     * Parameter 1 holds the output channel type; updateChannelsTypeByParameters reads it to set
     * the impulse flag of channel 0, and every default-value list keeps DEFAULT_VALUE_OUT_TYPE at
     * index 1.
     */
    public static final int PARAM_NUMB_OUT_TYPE = 1;
    public static final int PARAM_NUMB_IN_BUTTON_TYPE = 5;

    /**
     * Привязка канала входа
     */
    public static final int PARAM_NUMB_IN_LINK = 7;

    /**
     * Output channel modes returned by getChannelMode and getAllChannelModes; static is 0, the
     * same number as MODE_CH_IN_VALUE, MODE_CH_IN_UNLINKED and MODE_PARAM_VALUE, so a returned 0
     * only means something together with the channel it was asked for.
     */
    public static final byte MODE_CH_OUT_STATIC = 0;
    public static final byte MODE_CH_OUT_IMPULSE = 1;

    public static final byte MODE_CH_IN_VALUE = 0;

    /**
     * Relay-mode input modes; getAllChannelModes offers both for input 2, while
     * getChannelModeOfRelay always reports unlinked for it.
     */
    public static final byte MODE_CH_IN_UNLINKED = 0;
    public static final byte MODE_CH_IN_LINKED_TO_OUT = 1;

    /**
     * Задержка включения выхода
     */
    public static final int PARAM_NUMB_OUT_DELAY_ON = 2;
    /**
     * Задержка выключения выхода
     */
    public static final int PARAM_NUMB_OUT_DELAY_OFF = 3;
    /**
     * Начальное состояние выхода после включения питания
     */
    public static final int PARAM_NUMB_OUT_INIT_VALUE = 4;

    /**
     * Отклонение уровня вверх
     */
    public static final int PARAM_NUMB_LEVEL_DEVIATION_PLUS = 5;
    /**
     * Отклонение уровня вниз
     */
    public static final int PARAM_NUMB_LEVEL_DEVIATION_MINUS = 6;

    /**
     * Название канала входа 2
     */
    public static final int PARAM_NUMB_IN2_CHANNEL_NAME = -16;
    /**
     * The energy monitor's initial total is split over two parameters, 9 for the low word and 10
     * for the high word, mirroring the two total channels 8 and 9.
     */
    public static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD = 9;
    private static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD = 10;

    /**
     * Parameter number handed to StatisticHelper in the constructor.
     */
    private static final int PARAM_NUMB_STATISTICS = 11;

    /**
     * Negative parameter numbers for the sensor-mode value range; the
     * DEFAULT_VALUE_TEMP_HUM_MAX_VALUE (1000) and DEFAULT_VALUE_TEMP_HUM_MIN_VALUE (0) constants
     * below carry the matching names.
     */
    public static final int PARAM_NUMB_TEMP_HUM_MAX_VALUE = -32;
    public static final int PARAM_NUMB_TEMP_HUM_MIN_VALUE = -31;

    /**
     * The only parameter mode this helper knows: getParamMode and getAllParamModes return it for
     * parameter 7 in sensor modes, and getChannelMode and getParamMode also return it when the
     * controller has no mode parameter at all.
     */
    public static final byte MODE_PARAM_VALUE = 0;
    /**
     * Maps each sensor title to its byte code. Insertion order matters: getSensorsTypes,
     * getSensors and getModeTitleForStatisticsOfTempHum all walk this map in that order, so the
     * titles list and the mode-number lookup stay aligned only while both come from this same map.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();

    static {
        // Codes are not inserted in numeric order (1 comes before 0), so iteration follows the
        // title order, not the codes, and reordering these lines reorders the statistics mode
        // titles. Codes run 0 to 10, which fit in the four bits addSensorTypeBitsToModeByte shifts
        // into place.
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
     * Режим реле
     */
    public static final int MODE_RELAY = 0;
    /**
     * Discrete mode codes; relay is 0. Sensor modes use codes 10 to 15, written as bare numbers in
     * the switch statements, in isModeOfSensor and in getModes, so adding a sensor mode means
     * updating every such list.
     */
    public static final int MODE_DOOR = 2;
    public static final int MODE_MOTION = 1;
    public static final int MODE_WATERING = 3;

    public static final int DEFAULT_VALUE_TEMP_HUM_MAX_VALUE = 1000;
    public static final int DEFAULT_VALUE_TEMP_HUM_MIN_VALUE = 0;

    /**
     * Building blocks for the DEFAULT_VALUES_OF_PARAMS_ lists below; each value goes into its list
     * unchanged.
     */
    private static final int DEFAULT_VALUE_INIT_VALUE = 0;
    private static final int DEFAULT_VALUE_OUT_TYPE = 1;
    private static final int DEFAULT_VALUE_IN_BUTTON_LINK_RELAY_MODE = 1;
    private static final int DEFAULT_VALUE_IN_CHANNEL_TYPE_RELAY_MODE = 0;
    private static final int DEFAULT_VALUE_IN_CHANNEL_LINK_RELAY_MODE = 0;
    private static final int DEFAULT_VALUE_DELAY_ON = 0;
    private static final int DEFAULT_VALUE_DELAY_OFF = 0;

    /**
     * Sensor-mode defaults; getParamValueOfTempHum turns a set value of 22 for parameter 7 into
     * 220, the same number as DEFAULT_VALUE_TEMP_HUM_COMFORT.
     */
    private static final int DEFAULT_VALUE_TEMP_HUM_COMFORT = 220;
    private static final int DEFAULT_VALUE_TEMP_HUM_DEVIATION = 20;
    private static final int DEFAULT_VALUE_TEMP_HUM_STATE = 240;
    private static final int DEFAULT_VALUE_MOTION_DELAY = 200;
    private static final int DEFAULT_VALUE_DOOR_DELAY = 200;
    /**
     * 18 * 1_000 is 18000; the underscore is only Java digit grouping.
     */
    private static final int DEFAULT_VALUE_WATERING_DELAY_ON = 18 * 1_000;
    private static final int DEFAULT_VALUE_WATERING_DELAY_OFF = 18 * 1_000;

    /**
     * Значения списков полей параметров (для режимов)
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_RELAY = new ArrayList<>(Arrays.asList(
            MODE_RELAY, DEFAULT_VALUE_OUT_TYPE,
            DEFAULT_VALUE_DELAY_ON, DEFAULT_VALUE_DELAY_OFF,
            DEFAULT_VALUE_INIT_VALUE,
            DEFAULT_VALUE_IN_BUTTON_LINK_RELAY_MODE,
            DEFAULT_VALUE_IN_CHANNEL_TYPE_RELAY_MODE, DEFAULT_VALUE_IN_CHANNEL_LINK_RELAY_MODE, 0));
    /**
     * Each default list has nine entries, and as in the relay list above the entry at index i
     * lines up with parameter number i: index 0 is the mode code, 1 the output type, 2 and 3 the
     * on and off delays, 4 the initial value, 8 the state. Here index 0 is 12, one of the sensor
     * codes, and indexes 5 to 7 hold the two deviations and the comfort value. The lists are
     * static, so every caller shares the same list objects.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_TEMP_HUM = new ArrayList<>(Arrays.asList(
            12, DEFAULT_VALUE_OUT_TYPE,
            0, 0, 0,
            DEFAULT_VALUE_TEMP_HUM_DEVIATION, DEFAULT_VALUE_TEMP_HUM_DEVIATION,
            DEFAULT_VALUE_TEMP_HUM_COMFORT, DEFAULT_VALUE_TEMP_HUM_STATE));
    /**
     * Motion and door lists differ only at index 0 and put a delay of 200 at index 2; the watering
     * list sets both delays, indexes 2 and 3, to 18000.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_MOTION = new ArrayList<>(Arrays.asList(
            MODE_MOTION, DEFAULT_VALUE_OUT_TYPE,
            DEFAULT_VALUE_MOTION_DELAY, 0,
            0, 0,
            0, 0, 0));
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_DOOR = new ArrayList<>(Arrays.asList(MODE_DOOR,
            DEFAULT_VALUE_OUT_TYPE,
            DEFAULT_VALUE_DOOR_DELAY, 0,
            0, 0,
            0, 0, 0));
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_WATERING = new ArrayList<>(Arrays.asList(
            MODE_WATERING,
            DEFAULT_VALUE_OUT_TYPE,
            DEFAULT_VALUE_WATERING_DELAY_ON, DEFAULT_VALUE_WATERING_DELAY_OFF,
            0, 0,
            0, 0, 0));

    /**
     * Per-instance log prefix built from the runtime class name, giving "cSonoffCislHelper ".
     */
    private final String TAG_LOG = "c" + getClass().getSimpleName() + " ";

    /**
     * Helpers created once in the constructor and shared by every caller of the singleton;
     * getEnergyMonitorHelpers, getPortHelper and getStatisticHelper hand out these same objects.
     */
    private EnergyMonitorHelper mEnergyMonitorHelper;
    private PortHelper mPortHelper;
    private StatisticHelper mStatisticHelper;

    private SonoffCislHelper() {
        // Passes the energy channels 5 to 9, the initial-value parameters 9 and 10, the visibility
        // parameters -11 to -14 and the speech-tag parameters -111 to -114, then four numeric
        // settings whose use lies inside EnergyMonitorHelper. All arguments are plain ints, so
        // their order must match that constructor's parameter order exactly; a swap would still
        // compile.
        mEnergyMonitorHelper = new EnergyMonitorHelper(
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
                1000);
        // getPorts() is called from the constructor, so the port helper receives the empty list
        // that getPorts returns; the Integer.MIN_VALUE and 0 arguments are passed through as
        // given.
        mPortHelper = new PortHelper(
                getPorts(),
                Integer.MIN_VALUE,
                Integer.MIN_VALUE,
                Integer.MIN_VALUE,
                Integer.MIN_VALUE,
                0,
                0,
                0,
                0);
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    }

    /**
     * isModeRelay reads parameter 0 from the controller, and a controller without that parameter
     * is judged by mode value 0.
     */
    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return isModeRelay(controller);
    }

    /**
     * Maps command keys to display titles for the commands stored for one channel. OutStop and
     * DiscreteInverse always get their own type names; off-type commands (OutOff, InInactive) take
     * the second visual name and every other command the first, and with fewer than two names
     * off-type commands are left out. For ["Open", "Closed"], OutOn maps to Open and OutOff to
     * Closed; for ["Open"], OutOff is skipped. An empty names list throws
     * IndexOutOfBoundsException as soon as an on-type command is reached.
     */
    @Override
    public Map<String, String> getCommandTitles(String controllerKey, String deviceKey,
                                                ArrayList<String> typeVisualNamesForUser, int controllerVersionCode) {
        Map<String, String> commandTitles = new HashMap<>();
        // Commands come from the shared ChannelCommandsManager for this controller and device key;
        // the result is keyed by command key, so a key that repeats keeps the last title written.
        for (ChannelCommand_v2 command : ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, deviceKey)) {
            if (command.getType() == ChannelCommandType.OutStop) {
                commandTitles.put(command.getKey(), ChannelCommandType.OutStop.getName());
            } else if (command.getType() == ChannelCommandType.DiscreteInverse) {
                commandTitles.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
            } else {
                if ((typeVisualNamesForUser.size() < 2) && ((command.getType() == ChannelCommandType.OutOff) || (command.getType() == ChannelCommandType.InInactive))) {
                    continue;
                }
                int titleIndex = ((typeVisualNamesForUser.size() > 1) && ((command.getType() == ChannelCommandType.OutOff) || (command.getType() == ChannelCommandType.InInactive))) ? 1 : 0;
                commandTitles.put(command.getKey(), typeVisualNamesForUser.get(titleIndex));
            }
        }
        return commandTitles;
    }

    /**
     * Reads bit 15 of the given mode with HexHelper.getBit and reports automatic handling when it
     * is 0, matching BIT_VALUE_OF_AUTO_HANDLING_TRUE.
     */
    public static boolean isAutoHandlingFlag(byte controllerMode) {
        int autoHandlingBit = HexHelper.getBit(BIT_NUMBER_OF_AUTO_HANDLING, controllerMode);
        return autoHandlingBit == BIT_VALUE_OF_AUTO_HANDLING_TRUE;
    }

    private boolean isModeRelay(NetworkDevice controllerOrController_Main) {
        return getModeCode(controllerOrController_Main) == MODE_RELAY;
    }

    /**
     * Looks up parameter 0 in the device's parameters and reduces its value to a mode code; a
     * device without that parameter is treated as mode value 0.
     */
    public byte getModeCode(NetworkDevice controllerOrController_Main) {
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, controllerOrController_Main.getParameters());
        return getModeCode(modeParam != null ? modeParam.getValue() : 0);
    }

    /**
     * Вернуть код режима по значению параметра "Режим".
     */
    @Override
    public byte getModeCode(int controllerMode) {
        // Most mode branches in this class pass through this call; isParamSigned and
        // isValueCorrectOfChannel call getModeBits directly and so get the same code.
        return ControllersParametersHelper.getModeBits(controllerMode);
    }

    /**
     * Accepts the six sensor codes 10 to 15 after passing its argument through
     * ModeSensorHelper.getModeCodeByValueOfModeParam; getModes, the switch statements and this
     * list must all name the same codes.
     */
    private boolean isModeOfSensor(int modeValue) {
        byte modeCode = ModeSensorHelper.getModeCodeByValueOfModeParam(modeValue);
        return (modeCode == 12)
                || (modeCode == 13)
                || (modeCode == 14)
                || (modeCode == 15)
                || (modeCode == 10)
                || (modeCode == 11);
    }

    /**
     * Maps the mode to a numeric visual type, testing relay first, then any sensor mode, then
     * motion, watering and door, and returning 0 for anything else.
     */
    public int getVisualTypeByMode(int modeParamValue) {
        byte realModeCode = getModeCode(modeParamValue);
        if (realModeCode == MODE_RELAY) {
            return 28;
        } else if (isModeOfSensor(realModeCode)) {
            return 6;
        } else if (realModeCode == MODE_MOTION) {
            return 7;
        } else if (realModeCode == MODE_WATERING) {
            return 19;
        } else if (realModeCode == MODE_DOOR) {
            return 18;
        }
        return 0;
    }

    /**
     * Relay-mode parameter numbers as strings: the output type (1) and the on delay (2); the set
     * is unordered.
     */
    private Set<String> getParamsNumbersByControllerTypeForMqttOfRelay() {
        return new HashSet<>(Arrays.asList(String.valueOf(PARAM_NUMB_OUT_TYPE), String.valueOf(PARAM_NUMB_OUT_DELAY_ON)));
    }

    /**
     * Sensor-mode parameter numbers as strings: output type 1, parameters 6 and 7, and the state
     * parameter 8.
     */
    private Set<String> getParamsNumbersByControllerTypeForMqttOfTempHum() {
        return new HashSet<>(Arrays.asList(
                String.valueOf(PARAM_NUMB_OUT_TYPE),
                String.valueOf(6),
                String.valueOf(7),
                String.valueOf(PARAM_NUMB_STATE)));
    }

    /**
     * Every channel command key this helper hands out, in a fixed order; the per-channel methods
     * below return subsets of these seven.
     */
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

    /**
     * Trusts the caller's channelMode instead of the channel's stored type. A null channel gives
     * an empty set and channel 1 always gives only InValue. In relay mode MODE_CH_OUT_IMPULSE
     * swaps OutOff for OutStop; motion, door and watering always offer OutOff; sensor and unknown
     * modes get an empty set here, unlike getCommandsKeysOfChannel.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        if (selectedChannel == null) {
            return new LinkedHashSet<>();
        }
        if (selectedChannel.getNumber() == CH_NUMB_IN_BUTTON) {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }

        byte modeCode = getModeCode(controllerMode);
        if (modeCode == MODE_RELAY) {
            return getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(selectedChannel, channelMode);
        } else if ((modeCode == MODE_MOTION) || (modeCode == MODE_DOOR) || (modeCode == MODE_WATERING)) {
            return getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscrete(selectedChannel, channelMode);
        } else {
            return new LinkedHashSet<>();
        }
    }

    /**
     * Same choice driven by the channel itself: relay outputs pick OutStop or OutOff from the
     * channel type, and sensor codes 10 to 15 use the analog-input variant. The mode value passes
     * through getModeCode twice before the switch.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (channel == null) {
            return new LinkedHashSet<>();
        }
        if (channel.getNumber() == CH_NUMB_IN_BUTTON) {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }

        byte modeCode = getModeCode(getModeCode(controllerMode));
        switch (modeCode) {
            case MODE_RELAY:
                return getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(channel);
            case MODE_MOTION:
            case MODE_DOOR:
            case MODE_WATERING:
                return getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscrete(channel);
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

    /**
     * Input-type channels get the active/inactive pair; outputs get OutOn, then OutStop in impulse
     * mode or OutOff otherwise, then DiscreteInverse. LinkedHashSet keeps that insertion order for
     * callers that list the commands.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(Channel channelToSetValue, byte channelMode) {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (ChannelsHelper.isInChannelByType(channelToSetValue.getChannelType())) {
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

    /**
     * Outputs always get OutOff here, whatever channelMode says.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscrete(Channel channelToSetValue, byte channelMode) {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (ChannelsHelper.isInChannelByType(channelToSetValue.getChannelType())) {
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
     * Decides impulse from the channel's stored type through ChannelsHelper.isImpulseByType rather
     * than from a mode passed in.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(Channel channelToSetValue) {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (ChannelsHelper.isInChannelByType(channelToSetValue.getChannelType())) {
            result.add(ChannelCommandType.InActive.toString());
            result.add(ChannelCommandType.InInactive.toString());
        } else {
            result.add(ChannelCommandType.OutOn.toString());
            if (ChannelsHelper.isImpulseByType(channelToSetValue.getChannelType())) {
                result.add(ChannelCommandType.OutStop.toString());
            } else {
                result.add(ChannelCommandType.OutOff.toString());
            }
            result.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return result;
    }

    /**
     * Outputs here never offer OutStop, even when the stored type is impulse.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscrete(Channel channelToSetValue) {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (ChannelsHelper.isInChannelByType(channelToSetValue.getChannelType())) {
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
     * Analog inputs such as the sensor channels get only InValue, outputs get the discrete trio,
     * and channel 1 yields an empty set.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelAnalogAndOutChannelDiscrete(Channel channelToSetValue) {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (channelToSetValue.getNumber() == CH_NUMB_IN_BUTTON) {
            return result;
        }

        if (ChannelsHelper.isInChannelByType(channelToSetValue.getChannelType())) {
            result.add(ChannelCommandType.InValue.toString());
        } else {
            result.add(ChannelCommandType.OutOn.toString());
            result.add(ChannelCommandType.OutOff.toString());
            result.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return result;
    }

    /**
     * The only parameter command; it pairs with canUserSetValueOfThisCommandForControllerParam,
     * which also accepts only OutSetValue.
     */
    @Override
    public Set<String> getCommandsKeysOfParameters() {
        Set<String> result = new HashSet<>();
        result.add(ChannelCommandType.OutSetValue.toString());
        return result;
    }

    /**
     * The answer depends only on the parameter and the controller mode; paramMode does not change
     * it.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    /**
     * Only sensor modes offer parameter commands, and only parameter 7 gets one; a null parameter
     * or any other mode gives an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        if (param == null) {
            return new LinkedHashSet<>();
        }

        byte controllerTypeCode = getModeCode(controllerMode);
        if (isModeOfSensor(controllerTypeCode)) {
            return getCommandsKeysOfParameterOfTempHum(param);
        }

        return new LinkedHashSet<>();
    }

    private LinkedHashSet<String> getCommandsKeysOfParameterOfTempHum(ControllersParameter param) {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        // 7 - параметр значения комфорта
        if (param.getNumber() == 7) {
            result.add(ChannelCommandType.OutSetValue.toString());
        }

        return result;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    /**
     * Channel 0 is the sole control channel whatever channels are passed in.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> result = new LinkedHashSet<>();
        result.add(CH_NUMB_OUT);
        return result;
    }

    /**
     * Sensor modes expose parameter 7 as a control parameter; other modes have none.
     */
    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        byte controllerTypeCode = getModeCode(controllerMode);
        if (isModeOfSensor(controllerTypeCode)) {
            return getControlParametersNumbersOfTempHum();
        }

        return new LinkedHashSet<>();
    }

    private Set<Integer> getControlParametersNumbersOfTempHum() {
        Set<Integer> controlParametersNumbers = new HashSet<>();
        controlParametersNumbers.add(7);
        return controlParametersNumbers;
    }

    /**
     * Parameter 0, the mode parameter itself, carries an auto/manual mask in motion, door,
     * watering and sensor modes; relay and unknown modes have no mask parameter. Every mask method
     * below checks this set first, so editing it turns the whole mask feature on or off for a
     * mode.
     */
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

    /**
     * Controller-level commands have no entries in this family; both variants return a new empty
     * set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerModeCode) {
        return new LinkedHashSet<>();
    }

    /**
     * Commands are chosen by channel number. Discrete modes serve output 0 and input 2, and sensor
     * modes serve output 0 and sensors 2 to 4. Other channels get an empty set. channel
     * must not be null, because it is read before any check.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        // Channel 1 returns before the mode is read, so it gets InValue in every mode, unknown
        // ones included.
        if (channel.getNumber() == CH_NUMB_IN_BUTTON) {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }

        byte controllerType = getModeCode(controllerMode);
        if (controllerType == MODE_RELAY) {
            return getCommandsKeysOfControllerChannelByControllerTypeAndModeOfRelay(channel);
        } else if (isModeOfSensor(controllerType)) {
            return getCommandsKeysOfControllerChannelByControllerTypeAndModeOfTempHum(channel);
        } else if (controllerType == MODE_MOTION) {
            return getCommandsKeysOfControllerChannelByControllerTypeAndModeOfMotion(channel);
        } else if (controllerType == MODE_DOOR) {
            return getCommandsKeysOfControllerChannelByControllerTypeAndModeOfDoor(channel);
        } else if (controllerType == MODE_WATERING) {
            return getCommandsKeysOfControllerChannelByControllerTypeAndModeOfWatering(channel);
        }

        return new LinkedHashSet<>();
    }

    /**
     * The relay, motion, door and watering helpers below behave identically: output 0 uses the
     * channel's impulse flag from getIsImpulse to choose OutStop over OutOff, and input 2 gets the
     * active/inactive pair. Channels 3 and 4 get an empty set in these modes.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfRelay(Channel channelToSetValue) {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (channelToSetValue.getNumber() == CH_NUMB_OUT) {
            result.add(ChannelCommandType.OutOn.toString());
            if (channelToSetValue.getIsImpulse()) {
                result.add(ChannelCommandType.OutStop.toString());
            } else {
                result.add(ChannelCommandType.OutOff.toString());
            }
            result.add(ChannelCommandType.DiscreteInverse.toString());
        } else if (channelToSetValue.getNumber() == CH_NUMB_IN) {
            result.add(ChannelCommandType.InActive.toString());
            result.add(ChannelCommandType.InInactive.toString());
        }

        return result;
    }

    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfMotion(Channel channelToSetValue) {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (channelToSetValue.getNumber() == CH_NUMB_OUT) {
            result.add(ChannelCommandType.OutOn.toString());
            if (channelToSetValue.getIsImpulse()) {
                result.add(ChannelCommandType.OutStop.toString());
            } else {
                result.add(ChannelCommandType.OutOff.toString());
            }
            result.add(ChannelCommandType.DiscreteInverse.toString());
        } else if (channelToSetValue.getNumber() == CH_NUMB_IN) {
            result.add(ChannelCommandType.InActive.toString());
            result.add(ChannelCommandType.InInactive.toString());
        }

        return result;
    }

    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfDoor(Channel channelToSetValue) {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (channelToSetValue.getNumber() == CH_NUMB_OUT) {
            result.add(ChannelCommandType.OutOn.toString());
            if (channelToSetValue.getIsImpulse()) {
                result.add(ChannelCommandType.OutStop.toString());
            } else {
                result.add(ChannelCommandType.OutOff.toString());
            }
            result.add(ChannelCommandType.DiscreteInverse.toString());
        } else if (channelToSetValue.getNumber() == CH_NUMB_IN) {
            result.add(ChannelCommandType.InActive.toString());
            result.add(ChannelCommandType.InInactive.toString());
        }

        return result;
    }

    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfWatering(Channel channelToSetValue) {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (channelToSetValue.getNumber() == CH_NUMB_OUT) {
            result.add(ChannelCommandType.OutOn.toString());
            if (channelToSetValue.getIsImpulse()) {
                result.add(ChannelCommandType.OutStop.toString());
            } else {
                result.add(ChannelCommandType.OutOff.toString());
            }
            result.add(ChannelCommandType.DiscreteInverse.toString());
        } else if (channelToSetValue.getNumber() == CH_NUMB_IN) {
            result.add(ChannelCommandType.InActive.toString());
            result.add(ChannelCommandType.InInactive.toString());
        }

        return result;
    }

    /**
     * In sensor modes the output never offers OutStop, whatever its impulse flag, and sensors 2 to
     * 4 report only InValue.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfTempHum(Channel channelToSetValue) {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (channelToSetValue.getNumber() == CH_NUMB_OUT) {
            result.add(ChannelCommandType.OutOn.toString());
            result.add(ChannelCommandType.OutOff.toString());
            result.add(ChannelCommandType.DiscreteInverse.toString());
        } else if ((channelToSetValue.getNumber() == CH_NUMB_IN_SENSOR1)
                || (channelToSetValue.getNumber() == CH_NUMB_IN_SENSOR2) || (channelToSetValue.getNumber() == CH_NUMB_IN_SENSOR3)) {
            result.add(ChannelCommandType.InValue.toString());
        }

        return result;
    }

    /**
     * Only parameter 7 in a sensor mode has a command; relay returns an empty set from its own
     * helper and every other mode falls through to an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        byte controllerType = getModeCode(controllerMode);
        if (controllerType == MODE_RELAY) {
            return getCommandsKeysOfControllerParamByControllerTypeAndModeOfRelay(controllerParam);
        } else if (isModeOfSensor(controllerType)) {
            return getCommandsKeysOfControllerParamByControllerTypeAndModeOfTempHum(controllerParam);
        }

        return new LinkedHashSet<>();
    }

    private LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndModeOfRelay(ControllersParameter param) {
        return new LinkedHashSet<>();
    }

    private LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndModeOfTempHum(ControllersParameter param) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (param.getNumber() == 7) {
            result.add(ChannelCommandType.OutSetValue.toString());
        }
        return result;
    }

    /**
     * Returns the OutSetValue type name only when all three match: a sensor mode, parameter 7 and
     * the OutSetValue key; otherwise the empty string. commandKey must not be null once those
     * checks are reached, since equals is called on it.
     */
    @Override
    public String getCommandsTitleOfControllerParam(int controllerModeValue, ControllersParameter param, String commandKey) {
        byte controllerTypeCode = getModeCode(controllerModeValue);
        if (isModeOfSensor(controllerTypeCode)) {
            return getCommandsTitleOfControllerParamOfTempHum(param, commandKey);
        }
        return "";
    }

    private String getCommandsTitleOfControllerParamOfTempHum(ControllersParameter param, String commandKey) {
        String result = "";

        if (param.getNumber() == 7) {
            if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
                result = ChannelCommandType.OutSetValue.getName();
            }
        }

        return result;
    }

    /**
     * A channel is visible when it has no visibility parameter or that parameter's value is
     * exactly 1; a value of 0 or 2 hides it. Channels without a visibility case, such as 4 or 10,
     * are therefore always visible.
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> controllerParameters, int channelNumb) {
        ControllersParameter visibilityParam = getParamOfVisibility(controllerParameters, channelNumb);

        return (visibilityParam == null) || (visibilityParam.getValue() == 1);
    }

    /**
     * Channel-to-parameter map for visibility: 0 to -8, 1 to -9, 2 to -10, 3 to -15; the energy
     * channels 5 to 9 are resolved by the energy-monitor helper.
     */
    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> controllerParameters, int channelNumb) {
        switch (channelNumb) {
            case CH_NUMB_OUT:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_VISIBILITY, controllerParameters);
            case CH_NUMB_IN_BUTTON:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN_BUTTON_VISIBILITY, controllerParameters);
            case CH_NUMB_IN:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN1_VISIBILITY, controllerParameters);
            case CH_NUMB_IN2:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN2_VISIBILITY, controllerParameters);
            case CH_NUMB_ENERGY_MONITOR_POWER:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE:
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD:
                return mEnergyMonitorHelper.getParamOfVisibility(controllerParameters, channelNumb);
            default:
                return null;
        }
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
    }

    /**
     * Only sensor modes convert a command value into a parameter value; everything else answers
     * VALUE_UNDEFINED.
     */
    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        byte controllerTypeCode = getModeCode(controllerMode);
        if (isModeOfSensor(controllerTypeCode)) {
            return getParamValueOfTempHum(paramNumber, commandKey, controlChanelValue);
        }
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    /**
     * For parameter 7 with OutSetValue the set value is scaled by 10, so 22 becomes 220 and 21
     * becomes 210. getParamValueByCommandKey returns the same input unscaled, so the two methods
     * give different numbers for the same value. Any other parameter or key gives VALUE_UNDEFINED.
     */
    private int getParamValueOfTempHum(int mainParamNumber, String commandKeyToSetValueInMainParamToSign, int setValueInMainChannelBySign) {
        if (mainParamNumber == 7) {
            if (commandKeyToSetValueInMainParamToSign.equals(ChannelCommandType.OutSetValue.toString())) {
                return setValueInMainChannelBySign * 10;
            }
        }
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    /**
     * Keeps channel 0's impulse flag in step with parameter 1: the parameter value is classified
     * by ChannelsHelper.isImpulseByType and applied with setChannelImpulse. Without parameter 1 or
     * without channel 0 nothing changes.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        ArrayList<ControllersParameter> parameters = controller.getParameters();

        ControllersParameter parameterOutType = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_TYPE, parameters);
        if (parameterOutType == null) {
            return;
        }

        boolean isImpulse = ChannelsHelper.isImpulseByType(parameterOutType.getValue());

        Channel channelOut = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT);
        if (channelOut != null) {
            ChannelsHelper.setChannelImpulse(channelOut, isImpulse);
        }
    }

    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * The answer is the same for every channelMode; the call is forwarded without it.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * Unknown modes give an empty set; channel 1 gets none in any mode either, since no mode
     * helper lists it.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        byte controllerType = getModeCode(controllerMode);
        if (controllerType == MODE_RELAY) {
            return getStatesKeysOfChannelByControllerModeOfRelay(channelNumber);
        } else if (controllerType == MODE_MOTION) {
            return getStatesKeysOfChannelByControllerModeOfMotion(channelNumber);
        } else if (controllerType == MODE_DOOR) {
            return getStatesKeysOfChannelByControllerModeOfDoor(channelNumber);
        } else if (controllerType == MODE_WATERING) {
            return getStatesKeysOfChannelByControllerModeOfWatering(channelNumber);
        } else if (isModeOfSensor(controllerType)) {
            return getStatesKeysOfChannelByControllerModeOfTempHum(channelNumber);
        }

        return new LinkedHashSet<>();
    }

    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfRelay(int channelNumber) {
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
     * Watering and door inputs report InValue with InInactive, while relay and motion inputs
     * report InActive with InInactive, so the state sets differ between modes that offer the same
     * commands.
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
     * Sensor channels 2 to 4 report only InValue; the output keeps the on/off pair.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfTempHum(int channelNumber) {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (channelNumber == CH_NUMB_OUT) {
            result.add(ChannelState.OutOn.getKey());
            result.add(ChannelState.OutOff.getKey());
        } else if (channelNumber == CH_NUMB_IN_SENSOR1 || channelNumber == CH_NUMB_IN_SENSOR2 || channelNumber == CH_NUMB_IN_SENSOR3) {
            result.add(ChannelState.InValue.getKey());
        }

        return result;
    }

    /**
     * The ten supported mode codes: 0 to 3 for the discrete modes and 10 to 15 for sensors.
     * HashSet does not keep the order of the add calls.
     */
    @Override
    public Set<Byte> getModes() {
        Set<Byte> modeCodes = new HashSet<>();
        modeCodes.add((byte) MODE_RELAY);
        modeCodes.add((byte) MODE_MOTION);
        modeCodes.add((byte) MODE_DOOR);
        modeCodes.add((byte) MODE_WATERING);
        modeCodes.add((byte) 12);
        modeCodes.add((byte) 13);
        modeCodes.add((byte) 14);
        modeCodes.add((byte) 15);
        modeCodes.add((byte) 10);
        modeCodes.add((byte) 11);
        return modeCodes;
    }

    /**
     * Motion, door and watering use the sensor-mode channel table: the output has only the static
     * mode and channels 2, 3 and 4 have only the value mode, so input 2 in motion mode reports
     * MODE_CH_IN_VALUE here. Relay outputs offer static and impulse, and relay input 2 offers
     * unlinked and linked.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        byte controllerModeCode = getModeCode(controllerMode);

        if (controllerModeCode == MODE_RELAY) {
            return getAllChannelModesOfRelay(channelNumber);
        } else if (isModeOfSensor(controllerModeCode)
                || (controllerModeCode == MODE_MOTION)
                || (controllerModeCode == MODE_DOOR)
                || (controllerModeCode == MODE_WATERING)) {
            return getAllChannelModesOfTempHum(channelNumber);
        }

        return new LinkedHashSet<>();
    }

    private LinkedHashSet<Byte> getAllChannelModesOfRelay(int channelNumber) {
        if (isOutChannel(channelNumber)) {
            return getOutChannelsModes_ImpulseAndStatic();
        } else if (isInChannelOfRelay(channelNumber)) {
            return getInChannelsModes_LinkedAndUnlinked();
        } else {
            return new LinkedHashSet<>();
        }
    }

    private LinkedHashSet<Byte> getAllChannelModesOfTempHum(int channelNumber) {
        if (isOutChannel(channelNumber)) {
            return getOutChannelsModes_StaticOnly();
        } else if (isInChannelOfTempHum(channelNumber)) {
            return getInChannelsModes_ValueOnly();
        } else {
            return new LinkedHashSet<>();
        }
    }

    private LinkedHashSet<Byte> getOutChannelsModes_ImpulseAndStatic() {
        LinkedHashSet<Byte> result = new LinkedHashSet<>();
        result.add(MODE_CH_OUT_STATIC);
        result.add(MODE_CH_OUT_IMPULSE);
        return result;
    }

    private LinkedHashSet<Byte> getOutChannelsModes_StaticOnly() {
        LinkedHashSet<Byte> result = new LinkedHashSet<>();
        result.add(MODE_CH_OUT_STATIC);
        return result;
    }

    private LinkedHashSet<Byte> getInChannelsModes_LinkedAndUnlinked() {
        LinkedHashSet<Byte> result = new LinkedHashSet<>();
        result.add(MODE_CH_IN_UNLINKED);
        result.add(MODE_CH_IN_LINKED_TO_OUT);
        return result;
    }

    private static LinkedHashSet<Byte> getInChannelsModes_ValueOnly() {
        LinkedHashSet<Byte> result = new LinkedHashSet<>();
        result.add(MODE_CH_IN_VALUE);
        return result;
    }

    /**
     * A controller without parameter 0 gets MODE_PARAM_VALUE (0); unknown modes get -1. In relay
     * mode any channel other than 2, the button included, is treated as an output and answers
     * static or impulse from its impulse flag.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, controller.getParameters());
        if (modeParam == null) {
            return MODE_PARAM_VALUE;
        }
        byte controllerModeCode = getModeCode(modeParam.getValue());
        if (controllerModeCode == MODE_RELAY) {
            return getChannelModeOfRelay(channel);
        } else if (isModeOfSensor(controllerModeCode)
                || (controllerModeCode == MODE_MOTION)
                || (controllerModeCode == MODE_DOOR)
                || (controllerModeCode == MODE_WATERING)) {
            return getChannelModeOfTempHum(channel);
        }
        return -1;
    }

    private byte getChannelModeOfRelay(Channel channel) {
        if (isInChannelOfRelay(channel.getNumber())) {
            return getModeOfInChannelOfRelay();
        } else {
            return getModeOfOutChannel_DiscreteOrImpulse(channel);
        }
    }

    private byte getChannelModeOfTempHum(Channel channel) {
        if (isInChannelOfTempHum(channel.getNumber())) {
            return getModeOfInChannel_ValueOnly();
        } else {
            return getModeOfOutChannel_DiscreteOnly();
        }
    }

    /**
     * Relay input 2 is always reported as unlinked, whatever the channel.
     */
    private byte getModeOfInChannelOfRelay() {
        return MODE_CH_IN_UNLINKED;
    }

    private byte getModeOfInChannel_ValueOnly() {
        return MODE_CH_IN_VALUE;
    }

    private byte getModeOfOutChannel_DiscreteOnly() {
        return MODE_CH_OUT_STATIC;
    }

    private byte getModeOfOutChannel_DiscreteOrImpulse(Channel channel) {
        return channel.getIsImpulse() ? MODE_CH_OUT_IMPULSE : MODE_CH_OUT_STATIC;
    }

    /**
     * Sensor modes give parameter 7 the single value mode; all other parameters and modes have no
     * modes.
     */
    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        byte controllerModeCode = getModeCode(controllerMode);

        if (isModeOfSensor(controllerModeCode)) {
            return getAllParamModesOfTempHum(paramNumber);
        }

        return new LinkedHashSet<>();
    }

    private LinkedHashSet<Byte> getAllParamModesOfTempHum(int paramNumber) {
        if (paramNumber == 7) {
            return getModesOfParamComfort();
        }
        return new LinkedHashSet<>();
    }

    private LinkedHashSet<Byte> getModesOfParamComfort() {
        LinkedHashSet<Byte> result = new LinkedHashSet<>();
        result.add(MODE_PARAM_VALUE);
        return result;
    }

    /**
     * A missing mode parameter yields MODE_PARAM_VALUE (0); a sensor mode yields 0 for parameter 7
     * and -1 for other parameters; non-sensor modes yield -1.
     */
    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, controller.getParameters());
        if (modeParam == null) {
            return MODE_PARAM_VALUE;
        }
        byte controllerModeCode = getModeCode(modeParam.getValue());
        if (isModeOfSensor(controllerModeCode)) {
            return getParamModeOfTempHum(param);
        }

        return -1;
    }

    private byte getParamModeOfTempHum(ControllersParameter param) {
        if (param.getNumber() == 7) {
            return MODE_PARAM_VALUE;
        }

        return -1;
    }

    /**
     * Вернуть значение канала для заданной команды.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // Both value lookups share one mapping: OutSetValue passes the value through, OutOn gives
        // 1, OutOff and OutStop give 0, and any other key, input keys such as InActive included,
        // gives Integer.MIN_VALUE. The discrete and sensor branches use identical helpers, so the
        // mode only matters for rejecting unknown modes with Integer.MIN_VALUE.
        byte realModeCode = getModeCode(controllerMode);
        if ((realModeCode == MODE_RELAY) || realModeCode == MODE_MOTION || realModeCode == MODE_DOOR || realModeCode == MODE_WATERING) {
            return getChannelValueByCommandKeyOfRelay(commandKey, channelValue);
        } else if (isModeOfSensor(realModeCode)) {
            return getChannelValueByCommandKeyOfTempHum(commandKey, channelValue);
        }
        return Integer.MIN_VALUE;
    }

    /**
     * No value of the controller itself can be typed by the user; the channel and parameter
     * variants below accept InValue and OutSetValue respectively.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    /**
     * Вернуть значение канала для заданной команды.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        byte realModeCode = getModeCode(controllerMode);
        if ((realModeCode == MODE_RELAY) || realModeCode == MODE_MOTION || realModeCode == MODE_DOOR || realModeCode == MODE_WATERING) {
            return getChannelValueByCommandKeyOfRelay(commandKey, channelValue);
        } else if (isModeOfSensor(realModeCode)) {
            return getChannelValueByCommandKeyOfTempHum(commandKey, channelValue);
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return -1;
    }

    /**
     * commandKey must not be null, since equals is called on it. Example: OutOn with any value
     * gives 1; OutSetValue with 35 gives 35.
     */
    private int getChannelValueByCommandKeyOfRelay(String commandKey, int commandIntValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return commandIntValue;
        } else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    private int getChannelValueByCommandKeyOfTempHum(String commandKey, int commandIntValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return commandIntValue;
        } else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Unlike getParamValueOfController, the value for parameter 7 is returned unscaled and the
     * command key is not checked, so 22 stays 22.
     */
    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        if (isModeOfSensor(getModeCode(controllerMode))) {
            return getParamValueByCommandKeyOfTempHum(paramNumber, commandKey, controlChannelValue);
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Parameter 8 (state) is the only one listed for relay mode. These checks are static, so they
     * can be asked without the singleton, and each returns true for a fixed set of parameter
     * numbers.
     */
    public static boolean isDefaultParamForModeRelay(int paramNumb) {
        return paramNumb == PARAM_NUMB_STATE;
    }

    /**
     * Sensor modes list parameters 1, 2, 4 and 8.
     */
    public static boolean isDefaultParamForModeTempHum(int paramNumber) {
        return (paramNumber == PARAM_NUMB_OUT_TYPE) ||
                (paramNumber == PARAM_NUMB_OUT_DELAY_ON) ||
                (paramNumber == PARAM_NUMB_OUT_INIT_VALUE) ||
                (paramNumber == PARAM_NUMB_STATE);
    }

    /**
     * Motion and door share one set, 1, 3, 4, 5, 6 and 8; watering below is the same set without
     * 3.
     */
    public static boolean isDefaultParamForModeMotion(int paramNumber) {
        return (paramNumber == PARAM_NUMB_OUT_TYPE) ||
                (paramNumber == PARAM_NUMB_OUT_DELAY_OFF) ||
                (paramNumber == PARAM_NUMB_OUT_INIT_VALUE) ||
                (paramNumber == PARAM_NUMB_LEVEL_DEVIATION_PLUS) ||
                (paramNumber == PARAM_NUMB_LEVEL_DEVIATION_MINUS) ||
                (paramNumber == PARAM_NUMB_STATE);
    }

    public static boolean isDefaultParamForModeDoor(int paramNumber) {
        return (paramNumber == PARAM_NUMB_OUT_TYPE) ||
                (paramNumber == PARAM_NUMB_OUT_DELAY_OFF) ||
                (paramNumber == PARAM_NUMB_OUT_INIT_VALUE) ||
                (paramNumber == PARAM_NUMB_LEVEL_DEVIATION_PLUS) ||
                (paramNumber == PARAM_NUMB_LEVEL_DEVIATION_MINUS) ||
                (paramNumber == PARAM_NUMB_STATE);
    }

    public static boolean isDefaultParamForModeWatering(int paramNumber) {
        return (paramNumber == PARAM_NUMB_OUT_TYPE) ||
                (paramNumber == PARAM_NUMB_OUT_INIT_VALUE) ||
                (paramNumber == PARAM_NUMB_LEVEL_DEVIATION_PLUS) ||
                (paramNumber == PARAM_NUMB_LEVEL_DEVIATION_MINUS) ||
                (paramNumber == PARAM_NUMB_STATE);
    }

    private int getParamValueByCommandKeyOfTempHum(int paramNumber, String commandKey, int intValue) {
        if (paramNumber == 7) {
            return intValue;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Returns the mask for a mode-parameter command: 0x7FFF for SetParamAuto and 0x8000 for
     * SetParamManual. Parameters outside getControlParametersMaskNumbers, relay mode and unknown
     * keys give Integer.MIN_VALUE. Example: door mode, parameter 0, SetParamManual gives 32768.
     */
    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        Set<Integer> maskParamNumbers = getControlParametersMaskNumbers(controllerMode);
        if (!maskParamNumbers.contains(paramNumber)) {
            return Integer.MIN_VALUE;
        }

        int maskValue = Integer.MIN_VALUE;
        byte modeCode = getModeCode(controllerMode);
        // Lists the same modes as getControlParametersMaskNumbers, so any mode that passed the
        // check above reaches the helper; both lists must change together.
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
                maskValue = getParamMaskAndValueByCommandKey_WithModeAutoManual(commandKey);
                break;
        }
        return maskValue;
    }

    private int getParamMaskAndValueByCommandKey_WithModeAutoManual(String commandKey) {
        if (commandKey.equals(ChannelCommandType.SetParamAuto.toString())) {
            return MASK_MODE_AUTO;
        } else if (commandKey.equals(ChannelCommandType.SetParamManual.toString())) {
            return MASK_MODE_MANUAL;
        } else {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Controller-level states and commands have no entries in this family; these four methods
     * return empty strings or Integer.MIN_VALUE.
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
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    /**
     * Derives the command a channel value stands for. Channel 1 is always InValue. Output 0
     * missing from channels reads as OutOff; value 0 reads as OutStop for an impulse channel and
     * OutOff otherwise; any other value, negatives included, reads as OutOn. In sensor modes
     * channels 2 to 4 read as InValue; in other modes a remaining channel reads 0 as InInactive
     * and a positive value as InActive. A negative input value, or another channel in a sensor
     * mode, gives the empty string.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            return ChannelCommandType.InValue.toString();
        }

        byte realModeCode = getModeCode(controllerMode);
        if (isOutChannel(channelNumber)) {
            Channel channelOut = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channelOut == null) {
                return ChannelCommandType.OutOff.toString();
            }
            if (channelValue == 0) {
                return (channelOut.getIsImpulse() ? ChannelCommandType.OutStop : ChannelCommandType.OutOff).toString();
            } else {
                return ChannelCommandType.OutOn.toString();
            }
        } else if (isModeOfSensor(realModeCode)) {
            if (channelNumber == CH_NUMB_IN_BUTTON) {
                if (channelValue == 0) {
                    return ChannelCommandType.InInactive.toString();
                } else if (channelValue > 0) {
                    return ChannelCommandType.InActive.toString();
                }
            } else if ((channelNumber == CH_NUMB_IN_SENSOR1) || (channelNumber == CH_NUMB_IN_SENSOR2) || (channelNumber == CH_NUMB_IN_SENSOR3)) {
                return ChannelCommandType.InValue.toString();
            }
        } else {
            if (channelValue == 0) {
                return ChannelCommandType.InInactive.toString();
            } else if (channelValue > 0) {
                return ChannelCommandType.InActive.toString();
            }
        }

        return "";
    }

    /**
     * Only parameter 7 in a sensor mode maps to a command, OutSetValue.
     */
    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        byte realModeCode = getModeCode(controllerMode);
        if (isModeOfSensor(realModeCode) && (paramNumber == 7)) {
            return ChannelCommandType.OutSetValue.toString();
        }
        return "";
    }

    /**
     * Channels 0, 2, 3 and 4 are marked signed in every mode; channel 1 and the energy channels
     * are absent from the map rather than false.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        return getSignedByChannelsNumbersUsualMode();
    }

    private Map<Integer, Boolean> getSignedByChannelsNumbersUsualMode() {
        Map<Integer, Boolean> signedByChannelsNumbers = new HashMap<>();
        signedByChannelsNumbers.put(CH_NUMB_OUT, true);
        signedByChannelsNumbers.put(CH_NUMB_IN, true);
        signedByChannelsNumbers.put(CH_NUMB_IN2, true);
        signedByChannelsNumbers.put(CH_NUMB_IN_COUNTER_CURRENT, true);
        return signedByChannelsNumbers;
    }

    /**
     * Only parameter 7 in sensor modes is signed; the mode code comes straight from getModeBits,
     * which getModeCode(int) also returns.
     */
    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        boolean isParamSigned = false;
        byte modeCode = ControllersParametersHelper.getModeBits(controllerMode);
        switch (modeCode) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                if (paramNumber == 7) {
                    isParamSigned = true;
                }
                break;
        }
        return isParamSigned;
    }

    /**
     * The value conversions for the model, the UI and sending copy the input map without changing
     * any value, in every mode. LinkedHashMap copies keep the input's iteration order, and the
     * caller can change a copy without touching the input.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        return convertChannelsValuesUsualMode(channelsValues);
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesUsualMode(Map<Integer, Integer> channelsValuesAfterReceiving) {
        return new LinkedHashMap<>(channelsValuesAfterReceiving);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return convertChannelsValuesUsualMode(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        return convertChannelsValuesForSendingUsualMode(channelsValues);
    }

    /**
     * Returns a plain HashMap copy, so key order is not kept, unlike the channel conversions.
     */
    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new HashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        return convertChannelsValuesForSendingUsualMode(channelsValues);
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesForSendingUsualMode(Map<Integer, Integer> channelValuesToSending) {
        return new LinkedHashMap<>(channelValuesToSending);
    }

    /**
     * Вернуть Ид команды канала в том случае если канал имеет только один вариант команды
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        // Picks the toggle command for output 0: an impulse-type channel, or one whose current
        // value is 0, gets OutOn; a static channel at any other value gets OutOff. Other channels
        // get the empty string, and channel must not be null.
        String result = "";
        if (isOutChannel(channel.getNumber())) {
            if (ChannelsHelper.isImpulseByType(channel.getChannelType()) || ChannelsHelper.getChannelValueAsInteger(channel) == 0) {
                result = ChannelCommandType.OutOn.toString();
            } else {
                result = ChannelCommandType.OutOff.toString();
            }
        }
        return result;
    }

    /**
     * Collects spoken texts for changed channel values. The mode comes from parameter 0 through
     * getModeByte and then getModeCode; a missing mode parameter or unknown mode gives an empty
     * list. Each mode adds the output tag first and then, when found, the tag of its input: the
     * button in relay mode, input 2 in motion, door and watering, none in sensor modes.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, params);
        if (modeParam == null) {
            return new ArrayList<>();
        }
        byte controllerModeCode = getModeCode(ControllersParametersHelper.getModeByte(modeParam.getValue()));
        if (isModeOfSensor(controllerModeCode)) {
            return getSpeechTagsForNewChannelsValuesTempHum(channelsValues, params);
        } else if (controllerModeCode == MODE_RELAY) {
            return getSpeechTagsForNewChannelsValuesRelay(channelsValues, params);
        } else if (controllerModeCode == MODE_MOTION) {
            return getSpeechTagsForNewChannelsValuesMotion(channelsValues, params);
        } else if (controllerModeCode == MODE_DOOR) {
            return getSpeechTagsForNewChannelsValuesDoor(channelsValues, params);
        } else if (controllerModeCode == MODE_WATERING) {
            return getSpeechTagsForNewChannelsValuesWatering(channelsValues, params);
        }
        return new ArrayList<>();
    }

    private ArrayList<String> getSpeechTagsForNewChannelsValuesRelay(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> controllerParams) {
        ArrayList<String> result = new ArrayList<>();

        String speechTagOutChannel = getSpeechTagForNewValueOfOutChannel(channelsValues, controllerParams);
        if (speechTagOutChannel != null) {
            result.add(speechTagOutChannel);
        }

        String tagInButtonChannel = getSpeechTagsForNewValueOfInButtonChannel(channelsValues, controllerParams);
        if (tagInButtonChannel != null) {
            result.add(tagInButtonChannel);
        }

        return result;
    }

    private ArrayList<String> getSpeechTagsForNewChannelsValuesTempHum(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> controllerParams) {
        ArrayList<String> result = new ArrayList<>();

        String speechTagOutChannel = getSpeechTagForNewValueOfOutChannel(channelsValues, controllerParams);
        if (speechTagOutChannel != null) {
            result.add(speechTagOutChannel);
        }

        return result;
    }

    private ArrayList<String> getSpeechTagsForNewChannelsValuesMotion(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> controllerParams) {
        ArrayList<String> result = new ArrayList<>();

        String speechTagOutChannel = getSpeechTagForNewValueOfOutChannel(channelsValues, controllerParams);
        if (speechTagOutChannel != null) {
            result.add(speechTagOutChannel);
        }

        String speechTagInMotionChannel = getSpeechTagsForNewValueOfInMotionChannel(channelsValues, controllerParams);
        if (speechTagInMotionChannel != null) {
            result.add(speechTagInMotionChannel);
        }

        return result;
    }

    private ArrayList<String> getSpeechTagsForNewChannelsValuesDoor(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> controllerParams) {
        ArrayList<String> result = new ArrayList<>();

        String speechTagOutChannel = getSpeechTagForNewValueOfOutChannel(channelsValues, controllerParams);
        if (speechTagOutChannel != null) {
            result.add(speechTagOutChannel);
        }

        String speechTagInDoorChannel = getSpeechTagsForNewValueOfInDoorChannel(channelsValues, controllerParams);
        if (speechTagInDoorChannel != null) {
            result.add(speechTagInDoorChannel);
        }

        return result;
    }

    private ArrayList<String> getSpeechTagsForNewChannelsValuesWatering(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> controllerParams) {
        ArrayList<String> result = new ArrayList<>();

        String speechTagOutChannel = getSpeechTagForNewValueOfOutChannel(channelsValues, controllerParams);
        if (speechTagOutChannel != null) {
            result.add(speechTagOutChannel);
        }

        String speechTagInWateringChannel = getSpeechTagsForNewValueOfInWateringChannel(channelsValues, controllerParams);
        if (speechTagInWateringChannel != null) {
            result.add(speechTagInWateringChannel);
        }

        return result;
    }

    /**
     * Walks the changed channels in insertion order and returns the title of the first speech-tag
     * parameter found. Channel 0 picks -102 for value 0 and -101 for anything else; other channels
     * look up Integer.MIN_VALUE, a number none of this class's constants use. Example: {0: 1}
     * returns the title of parameter -101. The value for channel 0 must not be null, since
     * comparing it with 0 unboxes it.
     */
    private String getSpeechTagForNewValueOfOutChannel(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> controllerParams) {
        for (int channelNumber : channelsValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;
            if (channelNumber == CH_NUMB_OUT) {
                paramNumber = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_OUT_SPEECH_TAG_OFF : PARAM_NUMB_OUT_SPEECH_TAG_ON;
            }
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controllerParams);
            if (param != null) {
                return param.getTitle();
            }
        }
        return null;
    }

    /**
     * Same search for the button, channel 1, using -104 for value 0 and -103 otherwise; the
     * motion, door and watering variants below search input 2 with their own on/off parameter
     * pairs.
     */
    private String getSpeechTagsForNewValueOfInButtonChannel(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> controllerParams) {
        for (int channelNumber : channelsValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;
            if (channelNumber == CH_NUMB_IN_BUTTON) {
                paramNumber = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF : PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON;
            }
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controllerParams);
            if (param != null) {
                return param.getTitle();
            }
        }
        return null;
    }

    private String getSpeechTagsForNewValueOfInMotionChannel(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> controllerParams) {
        for (int channelNumber : channelsValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;
            if (channelNumber == CH_NUMB_IN) {
                paramNumber = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_IN_MOTION_SPEECH_TAG_OFF : PARAM_NUMB_IN_MOTION_SPEECH_TAG_ON;
            }
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controllerParams);
            if (param != null) {
                return param.getTitle();
            }
        }
        return null;
    }

    private String getSpeechTagsForNewValueOfInDoorChannel(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> controllerParams) {
        for (int channelNumber : channelsValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;
            if (channelNumber == CH_NUMB_IN) {
                paramNumber = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_IN_DOOR_SPEECH_TAG_OFF : PARAM_NUMB_IN_DOOR_SPEECH_TAG_ON;
            }
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controllerParams);
            if (param != null) {
                return param.getTitle();
            }
        }
        return null;
    }

    private String getSpeechTagsForNewValueOfInWateringChannel(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> controllerParams) {
        for (int channelNumber : channelsValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;
            if (channelNumber == CH_NUMB_IN) {
                paramNumber = (channelsValues.get(channelNumber) == 0) ? PARAM_NUMB_IN_WATERING_SPEECH_TAG_OFF : PARAM_NUMB_IN_WATERING_SPEECH_TAG_ON;
            }
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controllerParams);
            if (param != null) {
                return param.getTitle();
            }
        }
        return null;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    /**
     * Only InValue lets the user type a channel value.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    /**
     * Text check for the button only: the string goes through convertChannelValueFromUiToModel
     * (analog conversion, factor 1.0) and must land in 0 to 9. "5" passes, and a string converting
     * to 12 or to a negative number fails. Every other channel is accepted without parsing.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        if (channelNumber != CH_NUMB_IN_BUTTON) {
            return true;
        }

        boolean isCorrect = true;

        int channelValueToModel = convertChannelValueFromUiToModel(controllerMode, channelNumber, channelValueString);
        if ((channelValueToModel < 0) || (channelValueToModel > 9)) {
            isCorrect = false;
        }

        return isCorrect;
    }

    /**
     * Numeric check: the button must be 0 to 9; inputs 2 and 3 accept any value in sensor modes
     * and only non-negative values otherwise; energy channels 5, 6 and 7 must be non-negative;
     * every other channel, output 0 included, is accepted. Example: input 2 at -15 passes in a
     * sensor mode and fails in relay mode.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        boolean isCorrect = true;

        if (channelNumber == CH_NUMB_IN_BUTTON) {
            if ((channelValue < 0) || (channelValue > 9)) {
                isCorrect = false;
            }
        } else if ((channelNumber == CH_NUMB_IN) || (channelNumber == CH_NUMB_IN2)) {
            switch (ControllersParametersHelper.getModeBits(controllerMode)) {
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    return true;
            }
            if (channelValue < 0) {
                isCorrect = false;
            }
        } else if (((channelNumber == CH_NUMB_ENERGY_MONITOR_POWER)
                || (channelNumber == CH_NUMB_ENERGY_MONITOR_VOLTAGE)
                || (channelNumber == CH_NUMB_ENERGY_MONITOR_AMPERAGE))
                && (channelValue < 0)) {
            isCorrect = false;
        }

        return isCorrect;
    }

    /**
     * Every channel is two-valued in relay, motion, door and watering; in sensor modes only output
     * 0 is.
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        byte controllerTypeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        return (controllerTypeCode == MODE_RELAY) ||
                (controllerTypeCode == MODE_MOTION) ||
                (controllerTypeCode == MODE_DOOR) ||
                (controllerTypeCode == MODE_WATERING) ||
                (channelNumber == CH_NUMB_OUT);
    }

    /**
     * Keys of output 0 when its stored type is impulse; the trigger method below takes output 0
     * when it is not, so each output channel lands in exactly one of the two sets.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                result.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }

        return result;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber()) && !ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                result.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }

        return result;
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        // Преобразуем значения каналов контроллера, полученных из UI, в значения,
        // которые нужно отправлять в модуль

        if (channelNumber == CH_NUMB_IN_BUTTON) {
             // The button is read as an analog value with factor 1.0 in every mode, before the
             // mode is looked at.
             return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(
                     channelValue,
                     1.0F);
        }

        // Discrete modes parse the text as a discrete value, sensor modes go through the sensor
        // conversion, and an unknown mode gives -1.
        byte controllerTypeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        switch (controllerTypeCode) {
            case MODE_RELAY:
            case MODE_MOTION:
            case MODE_DOOR:
            case MODE_WATERING:
                return convertChannelValueFromUiToModel_DiscreteChannels(channelValue);
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return convertChannelValueFromUiToModel_TempHum(controllerMode, channelNumber, channelValue);
        }

        return -1;
    }

    private int convertChannelValueFromUiToModel_DiscreteChannels(String channelValueStr) {
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValueStr);
    }

    /**
     * Конвертация для режимов с датчиками
     */
    private int convertChannelValueFromUiToModel_TempHum(int controllerModeValue, int channelNumber, String channelValueStr) {
        // Output 0 is parsed as a discrete value. Sensors 2 to 4 are converted by ModeSensorHelper
        // with their sensor index 1 to 3 and the full mode value, which also carries the sensor
        // type; any other channel gives -1.
        if ((channelNumber == CH_NUMB_OUT) || (channelNumber == CH_NUMB_IN_BUTTON)) {
            return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValueStr);
        } else if ((channelNumber == CH_NUMB_IN_SENSOR1) || (channelNumber == CH_NUMB_IN_SENSOR2) || (channelNumber == CH_NUMB_IN_SENSOR3)) {
            byte sensorIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
            return ModeSensorHelper.convertValueForModel(controllerModeValue, sensorIndex, channelValueStr);
        } else {
            return -1;
        }
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        // Преобразуем значения каналов контроллера, полученных из модуля, в значения для отображения

        if (channelNumber == CH_NUMB_IN_BUTTON) {
            // Button values are shown as analog text with factor 1.0 in every mode.
            return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0F, 0);
        }

        byte controllerTypeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        switch (controllerTypeCode) {
            case MODE_RELAY:
            case MODE_MOTION:
            case MODE_DOOR:
            case MODE_WATERING:
                return convertChannelValueFromModelToUi_DiscreteChannels(channelValue);
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return convertChannelValueFromModelToUi_TempHum(controllerMode, channelNumber, channelValue);
        }

        return "";
    }

    private String convertChannelValueFromModelToUi_DiscreteChannels(int channelValueInt) {
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValueInt);
    }

    /**
     * Конвертация для режимов с датчиками
     */
    private String convertChannelValueFromModelToUi_TempHum(int controllerModeValue, int channelNumber, int channelValueInt) {
        if ((channelNumber == CH_NUMB_OUT) || (channelNumber == CH_NUMB_IN_BUTTON)) {
            return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValueInt);
        } else if ((channelNumber == CH_NUMB_IN_SENSOR1) || (channelNumber == CH_NUMB_IN_SENSOR2) || (channelNumber == CH_NUMB_IN_SENSOR3)) {
            // The sensor index (1 to 3) and the full mode value let ModeSensorHelper pick the
            // formatting for that measurement; channels outside 0 to 4 give the empty string.
            byte sensorIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
            // -10000 - датчик отсутствует
            if (channelValueInt == -10000) {
                return RelayTempHumHelper.VALUE_SENSOR_ABSENT_STR;
            } else {
                return ModeSensorHelper.convertValueForUi(controllerModeValue, sensorIndex, channelValueInt);
            }
        } else {
            return "";
        }
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        // Преобразуем значения параметров контроллера, полученных из UI, в значения,
        // которые нужно отправлять в модуль

        byte controllerTypeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        // Discrete modes parse parameters with factor 1; sensor modes send parameter 7 through the
        // comfort conversion and parse the rest with factor 1; an unknown mode gives -1.
        switch (controllerTypeCode) {
            case MODE_RELAY:
            case MODE_MOTION:
            case MODE_DOOR:
            case MODE_WATERING:
                return convertParamValueFromUiToModel_Usual(paramValue);
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return convertParamValueFromUiToModel_TempHum(controllerMode, paramNumber, paramValue);
        }

        return -1;
    }

    private int convertParamValueFromUiToModel_Usual(String parameterValueStr) {
        return ControllersParametersHelper.convertParamValueFromString(parameterValueStr, 1);
    }

    /**
     * Конвертация для режимов с датчиками
     */
    private int convertParamValueFromUiToModel_TempHum(int controllerModeValue, int paramNumber, String parameterValueStr) {
        if (paramNumber == 7) {
            return ModeSensorHelper.convertValueComfortForModel(controllerModeValue, parameterValueStr);
        } else {
            return ControllersParametersHelper.convertParamValueFromString(parameterValueStr, 1);
        }
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        // Преобразуем значения параметров контроллера, полученных из модуля, в значения для отображения

        byte controllerTypeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        // Mirror of the conversion above for display: factor 1 text, the comfort formatting for
        // parameter 7 in sensor modes, and the empty string for an unknown mode.
        switch (controllerTypeCode) {
            case MODE_RELAY:
            case MODE_MOTION:
            case MODE_DOOR:
            case MODE_WATERING:
                return convertParamValueFromModelToUi_Usual(paramValue);
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return convertParamValueFromModelToUi_TempHum(controllerMode, paramNumber, paramValue);
        }

        return "";
    }

    private String convertParamValueFromModelToUi_Usual(int parameterValueInt) {
        return ControllersParametersHelper.convertParamValueToString(parameterValueInt, 1);
    }

    /**
     * Конвертация для режимов с датчиками
     */
    private String convertParamValueFromModelToUi_TempHum(int controllerModeValue, int paramNumber, int parameterValueInt) {
        if (paramNumber == 7) {
            return ModeSensorHelper.convertValueComfortForUi(controllerModeValue, parameterValueInt);
        } else {
            return ControllersParametersHelper.convertParamValueToString(parameterValueInt, 1);
        }
    }

    /**
     * Возвращает список каналов контроллера для статистики.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        // The list is the same for every firmware version: output 0, button 1, inputs 2 and 3, and
        // counter channel 4.
        ArrayList<Integer> result = new ArrayList<>();

        result.add(CH_NUMB_OUT);
        result.add(CH_NUMB_IN_BUTTON);
        result.add(CH_NUMB_IN);
        result.add(CH_NUMB_IN2);
        result.add(CH_NUMB_IN_COUNTER_CURRENT);

        return result;
    }

    /**
     * Версия {@link #getChannelsNumbersOfStatistics(int)} для режима
     * контроллера.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        // Starts with output 0 and button 1; discrete modes add input 2, and sensor modes add
        // sensor 2 plus sensors 3 and 4 when ModeSensorHelper says the sensor type has them.
        // Unknown modes keep just 0 and 1. The sensor checks receive the full mode value, not the
        // reduced code.
        LinkedHashSet<Integer> statisticsChannelNumbers = new LinkedHashSet<>();

        statisticsChannelNumbers.add(CH_NUMB_OUT);
        statisticsChannelNumbers.add(CH_NUMB_IN_BUTTON);
        byte controllerModeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        switch (controllerModeCode) {
            case MODE_RELAY:
            case MODE_MOTION:
            case MODE_DOOR:
            case MODE_WATERING:
                statisticsChannelNumbers.add(CH_NUMB_IN);
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                statisticsChannelNumbers.add(CH_NUMB_IN_SENSOR1);
                if (ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                    statisticsChannelNumbers.add(CH_NUMB_IN_SENSOR2);
                }
                if (ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                    statisticsChannelNumbers.add(CH_NUMB_IN_SENSOR3);
                }
                break;
        }

        return statisticsChannelNumbers;
    }

    /**
     * Вернуть список номеров параметров, которые участвуют в статистике
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        // Mode parameter 0 and parameter 7 for every firmware; the per-mode version keeps 7 only
        // in sensor modes.
        ArrayList<Integer> paramsNumbers = new ArrayList<>();
        paramsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        paramsNumbers.add(7);
        return paramsNumbers;
    }

    /**
     * Версия {@link #getParamsNumbersOfStatistics(int)} для режима
     * контроллера.
     */
    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> statisticsParamsNumbers = new LinkedHashSet<>();

        statisticsParamsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);

        byte controllerModeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        switch (controllerModeCode) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                statisticsParamsNumbers.add(7);
                break;
        }

        return statisticsParamsNumbers;
    }

    /**
     * Builds one statistics row per recorded output value. For each entry it finds the channel's
     * commands under the key built from controller, channel and mode, works out which command the
     * value stands for, and shows that command's alias, followed by a countdown in brackets when
     * the value encodes a timer. A missing command gives an empty alias, and a null channel name
     * shows as empty.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();

        // An entry is skipped if its key is null, it is not channel 0, its value is null, or its
        // channel is not in channels.
        for (Integer lastChannelsValueNumber : channelsValues.keySet()) {
            if ((lastChannelsValueNumber == null)
                    || (!isOutChannel(lastChannelsValueNumber))) {
                continue;
            }
            Integer channelValue = channelsValues.get(lastChannelsValueNumber);
            if (channelValue == null) {
                continue;
            }

            Channel channel = ChannelsHelper.getChannelByNumb(channels, lastChannelsValueNumber);
            if (channel == null) {
                continue;
            }

            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
            Set<ChannelCommand_v2> channelCommands = commands.get(channelKey);

            String channelValueTimerSuffix = ChannelsHelper.isChannelValueCountdownTimer(channelValue) ?
                    " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue) + ")" : "";

            String commandByChannelValueKey = getCommandKeyByChannelValue(mode, lastChannelsValueNumber, channelValue, channels);

            ChannelCommand_v2 commandOfChannel = ChannelCommandsHelper.getCommandByKeyOfType_v2(channelCommands, commandByChannelValueKey);
            // Example: a static output at 1 whose OutOn alias is "On" gives "On"; a timer value
            // appends its converted countdown in brackets.
            String valueStr = ((commandOfChannel == null) ? "" : commandOfChannel.getAlias()) + channelValueTimerSuffix;

            String channelName = (channel.getName() == null) ? "" : channel.getName();

            result.add(new StatisticsEntityDataUi(channelName, valueStr, "", lastChannelsValueNumber));
        }

        return result;
    }

    /**
     * Dispatches input statistics by mode; an unknown mode gives the empty list made above. Relay
     * resolves command aliases, motion, door and watering turn the value into fixed texts, and
     * sensor modes format the reading.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();

        byte realControllerMode = getModeCode(mode);
        switch (realControllerMode) {
            case SonoffCislHelper.MODE_RELAY:
                result = getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Relay(controllerKey, mode, channels, channelsValues, controller, commands);
                break;
            case SonoffCislHelper.MODE_MOTION:
                result = getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Motion(channelsValues);
                break;
            case SonoffCislHelper.MODE_DOOR:
                result = getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Door(channelsValues);
                break;
            case SonoffCislHelper.MODE_WATERING:
                result = getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Watering(channelsValues);
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                result = getCommandsOfChannelsOrControllerStateForStatistics_InChannels_TempHum(channels, channelsValues, mode);
                break;
        }

        return result;
    }

    /**
     * Covers input 2 and button 1; both must be present in the channels collection or the entry is
     * skipped. Input 2 shows the alias of the command its value maps to, and the button shows its
     * number as text. The button is named with the unit_button string, input 2 with its own name,
     * and an empty or null name falls back to controllers_channel_in.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Relay(String controllerKey, byte controllerModeCode,
                                                                                                                   Collection<Channel> f_controllerChannels, SparseIntArray lastChannelsValuesSparsed,
                                                                                                                   Controller mainChannel, Map<String, Set<ChannelCommand_v2>> commandsOfChannels) {
        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();

        for (int i = 0; i < lastChannelsValuesSparsed.size(); i++) {
            Set<ChannelCommand_v2> commandsOfChannel;
            int channelNumber = lastChannelsValuesSparsed.keyAt(i);
            if (isInChannelOfRelay(channelNumber) || (channelNumber == SonoffCislHelper.CH_NUMB_IN_BUTTON)) {
                // keyAt walks only recorded keys, so get never falls back to its default of 0
                // here.
                int channelValue = lastChannelsValuesSparsed.get(channelNumber);

                Channel channel = ChannelsHelper.getChannelByNumb(f_controllerChannels, channelNumber);
                if (channel == null) {
                    continue;
                }

                String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(mainChannel, channel, controllerModeCode);
                commandsOfChannel = commandsOfChannels.get(channelKey);

                String commandByChannelValueKey = getCommandKeyByChannelValue(controllerModeCode, channelNumber, channelValue, f_controllerChannels);
                ChannelCommand_v2 commandOfChannel = ChannelCommandsHelper.getCommandByKeyOfType_v2(commandsOfChannel, commandByChannelValueKey);

                String channelValueStr;
                if (channelNumber == SonoffCislHelper.CH_NUMB_IN_BUTTON) {
                    channelValueStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0F, 0);
                } else {
                    channelValueStr = (commandOfChannel == null) ? "" : commandOfChannel.getAlias();
                }

                String channelName;
                if (channelNumber == SonoffCislHelper.CH_NUMB_IN_BUTTON) {
                    channelName = AppCore.getContext().getString(R.string.unit_button);
                } else {
                    channelName = channel.getName();
                }
                if ((channelName == null) || channelName.equals("")) {
                    channelName = AppCore.getContext().getString(R.string.controllers_channel_in);
                }
                result.add(new StatisticsEntityDataUi(channelName, channelValueStr, "", channelNumber));
            }
        }

        return result;
    }

    /**
     * Motion statistics: input 2 reads as motion when its value is above 0 and as no motion
     * otherwise, negatives included; the button shows its number. Rows use fixed label strings,
     * not channel names, so renaming a channel does not change them.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Motion(SparseIntArray lastChannelsValuesSparsed) {
        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();

        for (int i = 0; i < lastChannelsValuesSparsed.size(); i++) {
            int channelNumber = lastChannelsValuesSparsed.keyAt(i);
            if (isInChannelOfRelay(channelNumber) || (channelNumber == SonoffCislHelper.CH_NUMB_IN_BUTTON)) {
                int channelInState = lastChannelsValuesSparsed.get(channelNumber);

                String channelValueStr;
                if (channelNumber == SonoffCislHelper.CH_NUMB_IN_BUTTON) {
                    channelValueStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelInState, 1.0F, 0);
                } else {
                    channelValueStr = (channelInState > 0) ? AppCore.getContext().getString(R.string.state_motion) : AppCore.getContext().getString(R.string.state_motion_absent);
                }
                String chName = (channelNumber == SonoffCislHelper.CH_NUMB_IN_BUTTON) ? AppCore.getContext().getString(R.string.unit_button) : AppCore.getContext().getString(R.string.param_title_sensor);
                result.add(new StatisticsEntityDataUi(chName, channelValueStr, "", channelNumber));
            }
        }

        return result;
    }

    /**
     * Door statistics work the same way: above 0 is open, 0 or below is closed.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Door(SparseIntArray lastChannelsValuesSparsed) {
        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();

        for (int i = 0; i < lastChannelsValuesSparsed.size(); i++) {
            int channelNumber = lastChannelsValuesSparsed.keyAt(i);
            if (isInChannelOfRelay(channelNumber) || (channelNumber == SonoffCislHelper.CH_NUMB_IN_BUTTON)) {
                int channelInState = lastChannelsValuesSparsed.get(channelNumber);

                String channelValueStr;
                if (channelNumber == SonoffCislHelper.CH_NUMB_IN_BUTTON) {
                    channelValueStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelInState, 1.0F, 0);
                } else {
                    channelValueStr = (channelInState > 0) ? AppCore.getContext().getString(R.string.state_door_open) : AppCore.getContext().getString(R.string.state_door_close);
                }
                String chName = (channelNumber == SonoffCislHelper.CH_NUMB_IN_BUTTON) ? AppCore.getContext().getString(R.string.unit_button) : AppCore.getContext().getString(R.string.param_title_sensor);
                result.add(new StatisticsEntityDataUi(chName, channelValueStr, "", channelNumber));
            }
        }

        return result;
    }

    /**
     * Watering statistics include only input 2: above 0 reads as dry, 0 or below as wet. The
     * button is not listed in this mode.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Watering(SparseIntArray lastChannelsValuesSparsed) {
        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();

        for (int i = 0; i < lastChannelsValuesSparsed.size(); i++) {
            int channelNumber = lastChannelsValuesSparsed.keyAt(i);
            if (isInChannelOfRelay(channelNumber)) {
                int channelInState = lastChannelsValuesSparsed.get(channelNumber);

                String channelValueStr;
                if (channelNumber == SonoffCislHelper.CH_NUMB_IN_BUTTON) {
                    channelValueStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelInState, 1.0F, 0);
                } else {
                    channelValueStr = (channelInState > 0) ? AppCore.getContext().getString(R.string.state_dry) : AppCore.getContext().getString(R.string.state_wet);
                }
                String chName = (channelNumber == SonoffCislHelper.CH_NUMB_IN_BUTTON) ? AppCore.getContext().getString(R.string.unit_button) : AppCore.getContext().getString(R.string.param_title_sensor);
                result.add(new StatisticsEntityDataUi(chName, channelValueStr, "", channelNumber));
            }
        }

        return result;
    }

    /**
     * Sensor statistics cover the button and sensors 2 to 4. Each sensor reading is formatted by
     * convertChannelValueFromModelToUi_TempHum, named by ModeSensorHelper from its index 1 to 3
     * and the sensor type in the mode byte, and given its unit by getMeaByChannelIndex; for the
     * button the index passed there is -128.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_TempHum(Collection<Channel> f_controllerChannels,
                                                                                                                    SparseIntArray lastChannelsValuesSparsed,
                                                                                                                    byte controllerModeCode) {
        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();

        for (int i = 0; i < lastChannelsValuesSparsed.size(); i++) {
            int channelNumber = lastChannelsValuesSparsed.keyAt(i);
            if (isInChannelOfTempHum(channelNumber) || (channelNumber == SonoffCislHelper.CH_NUMB_IN_BUTTON)) {
                int channelInState = lastChannelsValuesSparsed.get(channelNumber);

                String channelValueStr;
                if (channelNumber == SonoffCislHelper.CH_NUMB_IN_BUTTON) {
                    channelValueStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelInState, 1.0F, 0);
                } else {
                    channelValueStr = convertChannelValueFromModelToUi_TempHum(controllerModeCode, channelNumber, channelInState);
                }
                String chName = "";
                switch (channelNumber) {
                    case SonoffCislHelper.CH_NUMB_IN_BUTTON:
                        chName = AppCore.getContext().getString(R.string.unit_button);
                        break;
                    case SonoffCislHelper.CH_NUMB_IN_SENSOR1:
                        chName = ModeSensorHelper
                                .getDefaultChannelName((byte) 1, ModeSensorHelper.getSensorTypeByValueOfModeParam(controllerModeCode));
                        break;
                    case SonoffCislHelper.CH_NUMB_IN_SENSOR2:
                        chName = ModeSensorHelper
                                .getDefaultChannelName((byte) 2, ModeSensorHelper.getSensorTypeByValueOfModeParam(controllerModeCode));
                        break;
                    case SonoffCislHelper.CH_NUMB_IN_SENSOR3:
                        chName = ModeSensorHelper
                                .getDefaultChannelName((byte) 3, ModeSensorHelper.getSensorTypeByValueOfModeParam(controllerModeCode));
                        break;
                }
                byte valueByteMea = getChannelIndexOfSensorByChannelNumber(channelNumber);
                String valueStrMea = ModeSensorHelper.getMeaByChannelIndex(valueByteMea, controllerModeCode);
                result.add(new StatisticsEntityDataUi(chName, channelValueStr, valueStrMea, channelNumber));
            }
        }

        return result;
    }

    /**
     * Вернуть единицу измерения параметра
     */
    @Override
    public String getParamMea(byte controllerModeCode, int paramNumber) {
        if (isModeOfSensor(controllerModeCode)) {
            return getParamMea_TempHum(controllerModeCode, paramNumber);
        }
        return "";
    }

    /**
     * Вернуть единицу измерения параметра для режимов с датчиками.
     */
    private String getParamMea_TempHum(byte controllerModeCode, int paramNumber) {
        return ModeSensorHelper.getParamMea(controllerModeCode, paramNumber);
    }

    /**
     * Mask commands exist only for parameter 0 in the modes listed by
     * getControlParametersMaskNumbers: SetParamAuto, then SetParamManual.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramMaskNumber)) {
            return new LinkedHashSet<>();
        }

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
        if (paramNumber == PARAM_NUMB_RELAY_MODE_TYPE) {
            result.add(ChannelCommandType.SetParamAuto.toString());
            result.add(ChannelCommandType.SetParamManual.toString());
        }
        return result;
    }

    /**
     * The mask of parameter 0 is titled with the control string; anything else gets the empty
     * string.
     */
    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return "";
        }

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
        if (paramNumber != PARAM_NUMB_RELAY_MODE_TYPE) {
            return "";
        }
        return AppCore.getContext().getString(R.string.control);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add(ChannelCommandType.SetParamAuto.toString());
        result.add(ChannelCommandType.SetParamManual.toString());
        return result;
    }

    /**
     * Exact-value lookup: 0x7FFF shows as the SetParamAuto name and 0x8000 as the SetParamManual
     * name. A combined value such as 0xFFFF matches neither and shows as empty.
     */
    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return "";
        }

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

    private String convertParamMaskValueFromModelToUi_WithModeAutoManual(int paramNumber, int maskValue) {
        if (paramNumber == PARAM_NUMB_RELAY_MODE_TYPE) {
            if (maskValue == MASK_MODE_AUTO) {
                return ChannelCommandType.SetParamAuto.getName();
            } else if (maskValue == MASK_MODE_MANUAL) {
                return ChannelCommandType.SetParamManual.getName();
            }
        }
        return "";
    }

    /**
     * Reverse of the above, matching the display name exactly and case-sensitively through
     * String.equals; unmatched text gives Integer.MIN_VALUE, and paramMaskValue must not be null.
     */
    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return Integer.MIN_VALUE;
        }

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

    private int convertParamMaskValueFromUiToModel_WithModeAutoManual(int paramNumber, String maskValueStr) {
        if (paramNumber == PARAM_NUMB_RELAY_MODE_TYPE) {
            if (maskValueStr.equals(ChannelCommandType.SetParamAuto.getName())) {
                return MASK_MODE_AUTO;
            } else if (maskValueStr.equals(ChannelCommandType.SetParamManual.getName())) {
                return MASK_MODE_MANUAL;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * True only for SetParamAuto on parameter 0, the command whose mask 0x7FFF clears bit 15 when
     * ANDed; SetParamManual answers false.
     */
    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return false;
        }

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
        return (paramNumber == PARAM_NUMB_RELAY_MODE_TYPE) && commandKey.equals(ChannelCommandType.SetParamAuto.toString());
    }

    /**
     * Turns a stored mask back into its command key with the same exact matches as
     * convertParamMaskValueFromModelToUi.
     */
    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return "";
        }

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
        if (paramNumber == PARAM_NUMB_RELAY_MODE_TYPE) {
            if (maskValue == MASK_MODE_AUTO) {
                return ChannelCommandType.SetParamAuto.toString();
            } else if (maskValue == MASK_MODE_MANUAL) {
                return ChannelCommandType.SetParamManual.toString();
            }
        }
        return "";
    }

    /**
     * A new list each call, holding the one energy-monitor helper built in the constructor;
     * changing the list does not affect the helper.
     */
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        ArrayList<EnergyMonitorHelper> result = new ArrayList<>();
        result.add(mEnergyMonitorHelper);
        return result;
    }

    /**
     * Renames sensor channels to their default names when the mode parameter says a sensor mode is
     * active. The mode value comes from the params map; an undefined value, a discrete mode or an
     * unknown mode change nothing and return false. The return value tells the caller whether any
     * channel name changed.
     */
    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        int modeParamValue = ControllersParametersHelper.getValueOfModeParam(paramsValues);
        if (modeParamValue == ControllersParametersHelper.VALUE_UNDEFINED) {
            return false;
        }
        int modeCode = getModeCode(modeParamValue);
        switch (modeCode) {
            case MODE_RELAY:
            case MODE_MOTION:
            case MODE_DOOR:
            case MODE_WATERING:
                return false;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return updateChannelsNamesByParams_TempHum(channels, paramsValues);
        }
        return false;
    }

    /**
     * Each update call sits left of || so all three run; putting the accumulated flag first would
     * stop at the first true and skip later renames. Example: if sensor 1 is renamed and sensor 2
     * already has its name, the result is still true.
     */
    private boolean updateChannelsNamesByParams_TempHum(Collection<Channel> channels, Map<Integer, Integer> params) {
        boolean channelNamesWereUpdated = false;
        channelNamesWereUpdated = updateChannelNameSensor1AndReturnWasChanged(channels, params);
        channelNamesWereUpdated = updateChannelNameSensor2AndReturnWasChanged(channels, params) || channelNamesWereUpdated;
        channelNamesWereUpdated = updateChannelNameSensor3AndReturnWasChanged(channels, params) || channelNamesWereUpdated;
        return channelNamesWereUpdated;
    }

    /**
     * Chooses a name for sensor 1 from the sensor type in the mode value, checking luminosity,
     * temperature, CO2 and dust in that order. The name is written only when one was chosen and
     * differs from the current one (null counts as different), and only then does it return true;
     * a missing channel 2 gives false.
     */
    private static boolean updateChannelNameSensor1AndReturnWasChanged(Collection<Channel> f_controllerChannels, Map<Integer, Integer> params) {
        Channel channelInSensor1 = ChannelsHelper.getChannelByNumb(f_controllerChannels, CH_NUMB_IN_SENSOR1);
        if (channelInSensor1 != null) {
            int modeParamValue = ControllersParametersHelper.getValueOfModeParam(params);
            byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(modeParamValue);
            String channelName = "";
            if (ModeSensorHelper.isSensorTypeOfLuminosity(sensorType)) {
                channelName = ModeSensorHelper.getDefaultChannelNameLuminosity();
            } else if (ModeSensorHelper.isSensorTypeOfTemperature_FirstSensorIndex(sensorType)) {
                channelName = ModeSensorHelper.getDefaultChannelNameTemperature();
            } else if (ModeSensorHelper.isSensorTypeOfCO2(sensorType)) {
                channelName = ModeSensorHelper.getDefaultChannelNameCO2();
            } else if (ModeSensorHelper.isSensorTypeOfDust(sensorType)) {
                channelName = ModeSensorHelper.getDefaultChannelNameDustAqi();
            }
            if (!channelName.equals("") && ((channelInSensor1.getName() == null) || !channelInSensor1.getName().equals(channelName))) {
                channelInSensor1.setName(channelName);
                return true;
            }
        }
        return false;
    }

    /**
     * Sensor 2 checks humidity, pressure, temperature and dust in that order; dust gives the 1.0
     * dust name.
     */
    private static boolean updateChannelNameSensor2AndReturnWasChanged(Collection<Channel> f_controllerChannels, Map<Integer, Integer> params) {
        Channel channelInSensor2 = ChannelsHelper.getChannelByNumb(f_controllerChannels, CH_NUMB_IN_SENSOR2);
        if (channelInSensor2 != null) {
            int modeParamValue = ControllersParametersHelper.getValueOfModeParam(params);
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
            if (!channelName.equals("") && ((channelInSensor2.getName() == null) || !channelInSensor2.getName().equals(channelName))) {
                channelInSensor2.setName(channelName);
                return true;
            }
        }
        return false;
    }

    /**
     * Sensor 3 checks humidity, pressure and dust; dust gives the 2.5 dust name, and there is no
     * temperature case for this channel.
     */
    private static boolean updateChannelNameSensor3AndReturnWasChanged(Collection<Channel> f_controllerChannels, Map<Integer, Integer> params) {
        Channel channelInSensor3 = ChannelsHelper.getChannelByNumb(f_controllerChannels, CH_NUMB_IN_SENSOR3);
        if (channelInSensor3 != null) {
            int modeParamValue = ControllersParametersHelper.getValueOfModeParam(params);
            byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(modeParamValue);
            String channelName = "";
            if (ModeSensorHelper.isSensorTypeOfHumidity_ThirdChannelIndex(sensorType)) {
                channelName = ModeSensorHelper.getDefaultChannelNameHumidity();
            } else if (ModeSensorHelper.isSensorTypeOfPressure_ThirdChannelIndex(sensorType)) {
                channelName = ModeSensorHelper.getDefaultChannelNamePressure();
            } else if (ModeSensorHelper.isSensorTypeOfDust(sensorType)) {
                channelName = ModeSensorHelper.getDefaultChannelNameDust_2_5();
            }
            if (!channelName.equals("") && ((channelInSensor3.getName() == null) || !channelInSensor3.getName().equals(channelName))) {
                channelInSensor3.setName(channelName);
                return true;
            }
        }
        return false;
    }

    /**
     * No ports; the constructor passes this same empty list to PortHelper.
     */
    @Override
    public ArrayList<ControllerPort> getPorts() {
        return new ArrayList<>();
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    /**
     * Output 0 and button 1 change in steps; inputs 2 and 3 change smoothly only when
     * isModeOfSensor accepts the passed mode value; every other channel, 4 and the energy channels
     * included, is treated as smooth.
     */
    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerModeValue, int channelNumber) {
        if ((channelNumber == CH_NUMB_OUT) || (channelNumber == CH_NUMB_IN_BUTTON)) {
            return false;
        } else if ((channelNumber == CH_NUMB_IN) || (channelNumber == CH_NUMB_IN2)) {
            return isModeOfSensor(controllerModeValue);
        }
        return true;
    }

    /**
     * Channels other than 8 and 9 return their own value, or ChannelsHelper.VALUE_UNDEFINED when
     * missing. A request for either total channel combines both words through
     * ChannelsHelper.convertValuesOfTwoChannelsToOneValue, reading a missing word as 0, so asking
     * for 8 or for 9 gives the same number.
     */
    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber, SparseIntArray responseChannelsValues) {
        if ((channelNumber != CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD) && (channelNumber != CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD)) {
            return responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
        }
        return ChannelsHelper.convertValuesOfTwoChannelsToOneValue(
                responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD, 0),
                responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD, 0),
                false);
    }

    /**
     * Sensor index per channel, 2 to 1, 3 to 2 and 4 to 3, the same pairs
     * getChannelIndexOfSensorByChannelNumber returns.
     */
    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();
        result.put(CH_NUMB_IN_SENSOR1, 1);
        result.put(CH_NUMB_IN_SENSOR2, 2);
        result.put(CH_NUMB_IN_SENSOR3, 3);
        return result;
    }

    /**
     * A copy, so callers cannot change SENSOR_TYPES through the returned map; the copy keeps the
     * insertion order.
     */
    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    /**
     * Puts the sensor type into bits 4 to 7 beside the mode bits. Example: mode 12 (0x0C) with
     * sensor type 2 gives 0x2C, 44; sensor type 8 gives 0x8C, which as a byte is -116. A sensor
     * type of 16 or more loses its upper bits in the byte cast, and bits 4 to 7 already set in
     * modeByte stay set.
     */
    public static byte addSensorTypeBitsToModeByte(byte modeByte, byte sensorType) {
        return (byte) (modeByte | (byte) (sensorType << 4));
    }

    /**
     * Statistics data is returned as given; no channel conversion is applied.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }

    /**
     * Any channel that is not a sensor gets -128 (Byte.MIN_VALUE), which the sensor statistics
     * pass on unchanged.
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        if (channelNumber == CH_NUMB_IN_SENSOR1) {
            return 1;
        } else if (channelNumber == CH_NUMB_IN_SENSOR2) {
            return 2;
        } else if (channelNumber == CH_NUMB_IN_SENSOR3) {
            return 3;
        }
        return -128;
    }

    /**
     * Вернуть режим отображения контроллера
     */
    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    /**
     * Channel groups, mode keys, titles and channel sums have no handling here: the methods below
     * return false, empty strings, fixed true answers, the virtual channel number 10 or
     * Integer.MIN_VALUE, and leave their arguments untouched.
     */
    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> f_groupChannels, int type, boolean isImpulse) {
    }

    /**
     * Вернуть ключ режима контроллера.
     */
    @Override
    public String getModeKey(int controllerMode) {
        return "";
    }

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        return "";
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerModeCode) {
        return true;
    }

    @Override
    public boolean needSumChannelValue(int controllerModeCode, String commandKey, int channelNumber) {
        return false;
    }

    /**
     * Номер виртуального канала
     */
    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    /**
     * Вернуть название режима контроллера для статистики
     */
    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        // Relay shows just the relay title. Sensor, motion, door and watering titles get "/" and
        // the auto or manual text appended, and an empty sensor title leaves only that text.
        // Unknown modes give the empty string. Example: motion mode with the auto flag set gives
        // the motion title, a slash and the auto title.
        byte realMode = getModeCode(controllerMode);
        if (realMode == MODE_RELAY) {
            return getModeTitleForStatisticsOfRelay();
        }

        String modeTitle;
        if (isModeOfSensor(realMode)) {
            modeTitle = getModeTitleForStatisticsOfTempHum(controllerMode);
        } else if (realMode == MODE_MOTION) {
            modeTitle = getModeTitleForStatisticsOfMotion();
        } else if (realMode == MODE_DOOR) {
            modeTitle = getModeTitleForStatisticsOfDoor();
        } else if (realMode == MODE_WATERING) {
            modeTitle = getModeTitleForStatisticsOfWatering();
        } else {
            return "";
        }

        return (modeTitle.equals("") ? modeTitle : modeTitle + "/") + getTitleOfAutoOrManualMode(controllerMode);
    }

    private String getModeTitleForStatisticsOfRelay() {
        return AppCore.getContext().getString(R.string.mode_relay);
    }

    /**
     * Extracts the flags byte of the mode value with ControllersParametersHelper.getFlagsByte and
     * asks isAutoHandlingFlag about bit 15.
     */
    private String getTitleOfAutoOrManualMode(int modeCode) {
        boolean isAutoModeCode = isAutoHandlingFlag(ControllersParametersHelper.getFlagsByte(modeCode));
        return isAutoModeCode ?
                AppCore.getContext().getString(R.string.controllers_channel_mode_auto) :
                AppCore.getContext().getString(R.string.controllers_channel_mode_manual);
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
     * Indexes the list of sensor mode titles, built from SENSOR_TYPES in insertion order, with the
     * mode number ModeSensorHelper derives from the mode value and the same sensor list; an index
     * outside the list gives the empty string.
     */
    private String getModeTitleForStatisticsOfTempHum(int controllerModeValue) {
        ArrayList<String> modes = ModeSensorHelper.getTitlesOfModesBySensorsTypes(SENSOR_TYPES.values());
        int modeIndex = getModeNumberFromModeByte_TempHum(controllerModeValue);
        if ((modeIndex < 0) || (modeIndex >= modes.size())) {
            return "";
        }

        return modes.get(modeIndex);
    }

    private int getModeNumberFromModeByte_TempHum(int controllerModeValue) {
        return ModeSensorHelper.getModeNumberFromModeParamValue(controllerModeValue, getSensors());
    }

    private ArrayList<Byte> getSensors() {
        return new ArrayList<>(SENSOR_TYPES.values());
    }

    /**
     * Получить список номеров каналов для условий сценария по режиму контроллера.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        // Channels offered for scenario conditions: output, button and input 2 in the discrete
        // modes; in sensor modes output, button and sensor 2, plus 3 and 4 when the controller's
        // parameters show a sensor type that has them. Unknown modes give an empty set.
        byte controllerModeCode = getModeCode(controllerMode);

        if (controllerModeCode == MODE_RELAY) {
            return getAllChannelsNumbersByControllerModeOfRelay();
        } else if (isModeOfSensor(controllerModeCode)) {
            return getAllChannelsNumbersByControllerModeOfTempHum(params);
        } else if (controllerModeCode == MODE_MOTION) {
            return getAllChannelsNumbersByControllerModeOfMotion();
        } else if (controllerModeCode == MODE_DOOR) {
            return getAllChannelsNumbersByControllerModeOfDoor();
        } else if (controllerModeCode == MODE_WATERING) {
            return getAllChannelsNumbersByControllerModeOfWatering();
        }

        return new LinkedHashSet<>();
    }

    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfRelay() {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT);
        channelsNumbers.add(CH_NUMB_IN_BUTTON);
        channelsNumbers.add(CH_NUMB_IN);
        return channelsNumbers;
    }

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

    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfTempHum(Collection<ControllersParameter> controllerParams) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT);
        channelsNumbers.add(CH_NUMB_IN_BUTTON);
        channelsNumbers.add(CH_NUMB_IN_SENSOR1);
        if (ModeSensorHelper.isSecondChannelBySensorType(controllerParams)) {
            channelsNumbers.add(CH_NUMB_IN_SENSOR2);
        }
        if (ModeSensorHelper.isThirdChannelBySensorType(controllerParams)) {
            channelsNumbers.add(CH_NUMB_IN_SENSOR3);
        }
        return channelsNumbers;
    }

    /**
     * Получить список выходных каналов.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // Output 0 is the only output in every mode.
        LinkedHashSet<Integer> outChannels = new LinkedHashSet<>();
        outChannels.add(CH_NUMB_OUT);
        return outChannels;
    }

    /**
     * Получить список выходных параметров управления.
     */
    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        // Sensor modes control the output through parameter 7; other modes have no output
        // parameter.
        byte controllerTypeCode = getModeCode(controllerMode);
        if (isModeOfSensor(controllerTypeCode)) {
            return getOutControlParamsNumbersByModeOfTempHum();
        }
        return new LinkedHashSet<>();
    }

    private LinkedHashSet<Integer> getOutControlParamsNumbersByModeOfTempHum() {
        LinkedHashSet<Integer> outControlParamsNumbers = new LinkedHashSet<>();
        outControlParamsNumbers.add(7);
        return outControlParamsNumbers;
    }

    /**
     * Channel classification is by number alone: 0 is the output, 2 is the input of the relay-like
     * modes, and 2 to 4 are sensor inputs. The public overloads below delegate here, so their mode
     * and channel arguments do not change the answer.
     */
    private boolean isOutChannel(int channelNumber) {
        return channelNumber == CH_NUMB_OUT;
    }

    private boolean isInChannel(int channelNumber) {
        return channelNumber == CH_NUMB_IN;
    }

    private boolean isInChannelOfRelay(int channelNumber) {
        return channelNumber == CH_NUMB_IN;
    }

    private boolean isInChannelOfTempHum(int channelNumber) {
        return (channelNumber == CH_NUMB_IN_SENSOR1) || (channelNumber == CH_NUMB_IN_SENSOR2) || (channelNumber == CH_NUMB_IN_SENSOR3);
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
     * Daily averages apply only to output 0.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    /**
     * Both help methods return an empty HelpInfo.
     */
    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }
}
