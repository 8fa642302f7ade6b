/*
 * Describes one relay device type for the app's generic controller framework. The device can run
 * as a plain relay, in three discrete-input modes (motion, door, watering) or in a family of
 * sensor modes, and this class answers each per-device question the base class asks: which
 * channels and parameters exist, which command and state keys each offers, how values convert
 * between model, UI and the device, and what statistics, help and speech tags to show. Nearly
 * every public method first reduces the raw mode parameter value to a mode code with
 * getModeCode(int), then branches to a per-mode private helper, so the mode code is the common key
 * through the file. One lazily created instance holds the only mutable state: an energy monitor
 * helper, a port helper and a statistics helper, all built once in the private constructor.
 * Channel and parameter numbers are reused with different meanings in different modes, so a number
 * alone never identifies a channel or parameter without the mode.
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

import static com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType.DiscreteInverse;
import static com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType.InActive;
import static com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType.InInactive;
import static com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType.InValue;
import static com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType.OutOff;
import static com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType.OutOn;
import static com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType.OutSetValue;
import static com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType.OutStop;

public class RelaySonoffR2PowerHelper extends ControllerHelperBase {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Параметры (params) контроллера
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0; // Параметр для хранения режима контроллера

    /**
     * Numbers 5 and 6 are shared with PARAM_NUMB_IN_BUTTON_TYPE, PARAM_NUMB_IN2_TYPE and
     * PARAM_NUMB_IN_TYPE, so which meaning applies depends on the mode. The default lists below
     * show this: position 5 holds a button-link default in the relay list but a deviation default
     * in the temperature/humidity list.
     */
    public static final int PARAM_NUMB_LEVEL_DEVIATION_PLUS = 5; // Допустимое отклонение от порога вверх
    public static final int PARAM_NUMB_LEVEL_DEVIATION_MINUS = 6; // Допустимое отклонение от порога вниз
    /**
     * In sensor modes this is the only parameter exposed to commands. OutSetValue targets it, it
     * is the sole control parameter, and getParamValueOfSensors multiplies a command value by ten
     * before it is stored here.
     */
    public static final int PARAM_NUMB_COMFORT = 7; // Пороговое (комфортное) значение в режимах с датчиками
    /**
     * Listed in every isDefaultParamForMode... set near the end, so each mode treats it as a
     * default parameter.
     */
    public static final int PARAM_NUMB_STATE = 8;

    // Параметры каналов которые не видятся пользователем и используются для внутреннего функционирования.
    public static final int PARAM_NUMB_OUT_CHANNEL_NAME = -1; // Параметр хранит имя выхода

    public static final int PARAM_NUMB_IN_BUTTON_NAME = -2; // Параметр хранит имя кнопки
    public static final int PARAM_NUMB_IN_CHANNEL_NAME = -3; // Параметр хранит имя входа

    // Пользовательские названия единиц измерения и значений в режиме счетчика
    public static final int PARAM_NUMB_UNIT_LABEL_MODE_COUNTER = -4;
    public static final int PARAM_NUMB_UNIT_CUR_CONSUMPTION_LABEL_MODE_COUNTER = -5;
    public static final int PARAM_NUMB_IN_TOTAL_NAME_MODE_COUNTER = -6;
    public static final int PARAM_NUMB_IN_CUR_CONSUMPTION_NAME_MODE_COUNTER = -7;

    // Параметры видимости каналов (1 - видимый)
    public static final int PARAM_NUMB_OUT_VISIBILITY = -8;
    public static final int PARAM_NUMB_IN_BUTTON_VISIBILITY = -9;
    public static final int PARAM_NUMB_IN1_VISIBILITY = -10;
    /**
     * The four energy monitor visibility numbers are passed to mEnergyMonitorHelper in
     * initEnergyMonitorHelper; its getParamOfVisibility resolves them when isChannelVisible asks
     * about channels 5 to 9.
     */
    private static final int PARAM_NUMB_ENERGY_MONITOR_POWER_VISIBILITY = -11;
    private static final int PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_VISIBILITY = -12;
    private static final int PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_VISIBILITY = -13;
    private static final int PARAM_NUMB_ENERGY_MONITOR_TOTAL_VISIBILITY = -14;
    public static final int PARAM_NUMB_IN2_VISIBILITY = -15;
    public static final int PARAM_NUMB_IN2_CHANNEL_NAME = -16; // Параметр хранит имя канала IN2
    public static final int PARAM_NUMB_SENSOR3_NAME = -17; // Параметр хранит имя SENSOR3 канала

    // Параметры голосовых уведомлений речевыми тегами
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF = -104;
    public static final int PARAM_NUMB_IN_MOTION_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_IN_MOTION_SPEECH_TAG_OFF = -106;
    public static final int PARAM_NUMB_IN_DOOR_SPEECH_TAG_ON = -107;
    public static final int PARAM_NUMB_IN_DOOR_SPEECH_TAG_OFF = -108;
    public static final int PARAM_NUMB_IN_WATERING_SPEECH_TAG_ON = -109;
    public static final int PARAM_NUMB_IN_WATERING_SPEECH_TAG_OFF = -110;

    /**
     * These four numbers go only to mEnergyMonitorHelper. They are not in field order (voltage is
     * -113, amperage -112), so pass them by name and never assume a sequence.
     */
    private static final int PARAM_NUMB_POWER_SPEECH_TAG_VALUE = -111;
    private static final int PARAM_NUMB_VOLTAGE_SPEECH_TAG_VALUE = -113;
    private static final int PARAM_NUMB_AMPERAGE_SPEECH_TAG_VALUE = -112;
    private static final int PARAM_NUMB_TOTAL_SPEECH_TAG_VALUE = -114;

    /**
     * The numbers from here on overlap the mode-level ones above: 6 is both PARAM_NUMB_IN_TYPE and
     * PARAM_NUMB_LEVEL_DEVIATION_MINUS, 7 is both PARAM_NUMB_IN_LINK and PARAM_NUMB_COMFORT, and 5
     * is shared three ways. The active mode decides which reading is correct.
     */
    public static final int PARAM_NUMB_OUT_TYPE = 1; // Режим работы выхода
    public static final int PARAM_NUMB_OUT_DELAY_ON = 2; // Задержка включения реле
    public static final int PARAM_NUMB_OUT_DELAY_OFF = 3; // Задержка выключения реле
    public static final int PARAM_NUMB_OUT_INIT_VALUE = 4; // Значение инициализации выхода
    public static final int PARAM_NUMB_IN_TYPE = 6; // Режим работы входа
    public static final int PARAM_NUMB_IN_LINK = 7; // Режим привязки входа к выходу
    public static final int PARAM_NUMB_IN2_TYPE = 5; // Режим работы входа IN2

    /**
     * The initial energy total is split over two parameter words. initEnergyMonitorHelper hands
     * only the big-word number to EnergyMonitorHelper.
     */
    public static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD = 9;
    public static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD = 10;

    public static final int PARAM_NUMB_IN_BUTTON_TYPE = 5;

    /**
     * Holds the packed port assignment that PortHelper reads and writes. initPortHelper builds its
     * default value from two port codes.
     */
    private static final int PARAM_NUMB_PORTS1 = 11;
    public static final int PARAM_NUMB_TEMP_HUM_MIN_VALUE = -31;
    public static final int PARAM_NUMB_TEMP_HUM_MAX_VALUE = -32;
    /**
     * Handed to StatisticHelper in the constructor as the number of the statistics parameter.
     */
    private static final int PARAM_NUMB_STATISTICS = 12;

    // endregion

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Каналы (channels) контроллера
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static final int CH_NUMB_OUT = 0; // Канал номер 0 является выходом
    /**
     * Channel 1 is also CH_NUMB_IN_TEMP_HUM_BUTTON. Several methods return InValue for number 1
     * before they look at the mode, so the button always behaves as a value channel.
     */
    public static final int CH_NUMB_IN_BUTTON = 1; // Канал номер 1 является входом (от кнопки)
    /**
     * Channels 2 and 3 double as the counter total words and as sensor inputs 1 and 2. In sensor
     * modes, channel 4 (CH_NUMB_IN_COUNTER_CURRENT, also CH_NUMB_IN_SENSOR3) is the third sensor
     * input.
     */
    public static final int CH_NUMB_IN = 2; // Канал номер 2 является входом
    public static final int CH_NUMB_IN2 = 3; // Канал номер 3 является входом

    /**
     * The counter channels share numbers with IN and IN2. Code that tests for CH_NUMB_IN therefore
     * also matches the counter's small word, and only the mode tells them apart.
     */
    public static final int CH_NUMB_IN_COUNTER_TOTAL_SMALL_WORD = 2;
    public static final int CH_NUMB_IN_COUNTER_TOTAL_BIG_WORD = 3;
    public static final int CH_NUMB_IN_COUNTER_CURRENT = 4;

    // Аналоговые входы со значениями энергомонитора
    public static final int CH_NUMB_ENERGY_MONITOR_POWER = 5;
    public static final int CH_NUMB_ENERGY_MONITOR_VOLTAGE = 6;
    public static final int CH_NUMB_ENERGY_MONITOR_AMPERAGE = 7;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD = 8;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD = 9;

    /**
     * Equal to CH_NUMB_IN_BUTTON. The checks that return only InValue for this number therefore
     * cover the button channel in every mode, not just temperature/humidity modes.
     */
    public static final int CH_NUMB_IN_TEMP_HUM_BUTTON = 1;
    /**
     * The sensor input numbers 2, 3 and 4 map to sensor indexes 1, 2 and 3 both in
     * getSensorsIndexesByChannelsNumbers and in getChannelIndexOfSensorByChannelNumber.
     */
    public static final int CH_NUMB_IN_SENSOR1 = 2; // какое-то значение с первого аналогового сенсора
    public static final int CH_NUMB_IN_SENSOR2 = 3; // какое-то значение со второго аналогового сенсора
    public static final int CH_NUMB_IN_SENSOR3 = 4; // какое-то значение с третьего аналогового сенсора

    /**
     * Returned unchanged by getNumberOfComplexVirtualChannel.
     */
    public static final int CH_NUMB_VIRTUAL = 10;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Параметры автоматического режима
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static final int BIT_VALUE_OF_AUTO_HANDLING_TRUE = 0;
    public static final int BIT_VALUE_OF_AUTO_HANDLING_FALSE = 1;
    public static final int BIT_NUMBER_OF_AUTO_HANDLING = 15;
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //endregion
    ////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Режимы (modes)
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static final byte MODE_PARAM_VALUE = 0;
    /**
     * Mask values for the mode parameter. 0x7fff has the low 15 bits set and bit 15 clear, and
     * 0x8000 has only bit 15 set, so AND-ing with the auto mask clears bit 15 and keeps the rest.
     * isParamMaskAnd reports AND only for the auto command.
     */
    private static final int MASK_MODE_AUTO = 0x7fff;
    private static final int MASK_MODE_MANUAL = 0x8000;
    /**
     * These codes are compared with getModeCode results. Sensor modes have no constant here; the
     * switches below and getModes list them as literal codes 10 to 15.
     */
    public static final int MODE_RELAY = 0;
    public static final int MODE_MOTION = 1;
    public static final int MODE_DOOR = 2;
    public static final int MODE_WATERING = 3;
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //endregion
    ////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Режимы каналов
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static final byte MODE_CH_OUT_STATIC = 0;
    public static final byte MODE_CH_OUT_IMPULSE = 1;
    public static final byte MODE_CH_IN_VALUE = 0;
    public static final byte MODE_CH_IN_UNLINKED = 0;
    /**
     * Offered for relay-mode inputs by getAllChannelModesOfRelay. getModeOfInChannelOfRelay still
     * reports MODE_CH_IN_UNLINKED for every input.
     */
    public static final byte MODE_CH_IN_LINKED_TO_OUT = 1;
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //endregion
    ////////////////////////////////////////////////////////////////////////////////////////////////


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Порты контроллера
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private PortHelper mPortHelper;
    ////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Внутренние хелперы
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private EnergyMonitorHelper mEnergyMonitorHelper;
    /**
     * Built in the constructor with PARAM_NUMB_STATISTICS and returned by getStatisticHelper.
     */
    private StatisticHelper mStatisticHelper;
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //endregion
    ////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Прочее
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private final String TAG_LOG = "cRelaySonoff100Helper ";
    private static final String TAG = "1m_cRelaySonoff100Helper";
    /**
     * Set once by getInstance and never cleared, so the three helpers live for the whole process.
     */
    private static RelaySonoffR2PowerHelper instance;
    ////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Значения по умолчанию
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private static final int DEFAULT_VALUE_INIT_VALUE = 0;
    private static final int DEFAULT_VALUE_OUT_TYPE = 1;
    private static final int DEFAULT_VALUE_IN_CHANNEL_LINK_RELAY_MODE = 0;
    private static final int DEFAULT_VALUE_IN_BUTTON_LINK_RELAY_MODE = 1;
    private static final int DEFAULT_VALUE_DELAY_ON = 0;
    private static final int DEFAULT_VALUE_DELAY_OFF = 0;
    private static final int DEFAULT_VALUE_IN_CHANNEL_TYPE_RELAY_MODE = 0;
    private static final int DEFAULT_VALUE_TEMP_HUM_DEVIATION = 20;
    private static final int DEFAULT_VALUE_DOOR_DELAY = 200;
    private static final int DEFAULT_VALUE_MOTION_DELAY = 200;
    private static final int DEFAULT_VALUE_WATERING_DELAY_ON = 18000;
    private static final int DEFAULT_VALUE_WATERING_DELAY_OFF = 18000;
    private static final int DEFAULT_VALUE_TEMP_HUM_COMFORT = 220;
    private static final int DEFAULT_VALUE_TEMP_HUM_STATE = 240;
    public static final int DEFAULT_VALUE_TEMP_HUM_MIN_VALUE = 0;
    public static final int DEFAULT_VALUE_TEMP_HUM_MAX_VALUE = 1000;
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();
    static {
        // The map keeps insertion order, which is not byte order (0x01 is put before 0x00).
        // getModeTitleForStatisticsOfSensors derives both its title list and the mode number from
        // the values in this order, so reordering the puts changes which title a sensor mode maps
        // to.
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2301_DHT21_TITLE, (byte) 0x01);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DHT11_TITLE, (byte) 0x00);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2302_DHT22_TITLE, (byte) 0x02);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DS18_TITLE, (byte) 0x03);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SHT21_TITLE, (byte) 0x04);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SONOFF_SI7021_TITLE, (byte) 0x05);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BMP180_280_TITLE, (byte) 0x06);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BH1750_TITLE, (byte) 0x07);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BME280_TITLE, (byte) 0x08);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_MHZ19_TITLE, (byte) 0x09);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DSM501_TITLE, (byte) 0x0a);
    }

    /**
     * Each list has nine entries. The first is the mode code of that mode: 0 for relay, 1 motion,
     * 2 door, 3 watering, and 12 for the temperature/humidity list. Entries 1 to 4 line up with
     * PARAM_NUMB_OUT_TYPE, _DELAY_ON, _DELAY_OFF and _INIT_VALUE, so each index follows the
     * parameter number.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_RELAY = new ArrayList<>(Arrays.asList(
            0,
            DEFAULT_VALUE_OUT_TYPE,
            DEFAULT_VALUE_DELAY_ON,
            DEFAULT_VALUE_DELAY_OFF,
            DEFAULT_VALUE_INIT_VALUE,
            DEFAULT_VALUE_IN_BUTTON_LINK_RELAY_MODE,
            DEFAULT_VALUE_IN_CHANNEL_LINK_RELAY_MODE,
            DEFAULT_VALUE_IN_CHANNEL_TYPE_RELAY_MODE,
            DEFAULT_VALUE_INIT_VALUE
    ));

    /**
     * Entries 5 to 8 give parameters 5 to 8 (deviation up, deviation down, comfort, state) the
     * values 20, 20, 220 and 240. The delay slots 2 and 3 are zero in this mode.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_TEMP_HUM = new ArrayList<>(Arrays.asList(
            12,
            DEFAULT_VALUE_OUT_TYPE,
            DEFAULT_VALUE_INIT_VALUE,
            DEFAULT_VALUE_INIT_VALUE,
            DEFAULT_VALUE_INIT_VALUE,
            DEFAULT_VALUE_TEMP_HUM_DEVIATION,
            DEFAULT_VALUE_TEMP_HUM_DEVIATION,
            DEFAULT_VALUE_TEMP_HUM_COMFORT,
            DEFAULT_VALUE_TEMP_HUM_STATE
    ));

    /**
     * Motion and door put their 200 default only in slot 2. Watering below puts 18000 in both slot
     * 2 and slot 3. All later slots are zero in these three lists.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_MOTION = new ArrayList<>(Arrays.asList(
            1,
            DEFAULT_VALUE_OUT_TYPE,
            DEFAULT_VALUE_MOTION_DELAY,
            DEFAULT_VALUE_INIT_VALUE,
            DEFAULT_VALUE_INIT_VALUE,
            DEFAULT_VALUE_INIT_VALUE,
            DEFAULT_VALUE_INIT_VALUE,
            DEFAULT_VALUE_INIT_VALUE,
            DEFAULT_VALUE_INIT_VALUE
    ));

    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_DOOR = new ArrayList<>(Arrays.asList(
            2,
            DEFAULT_VALUE_OUT_TYPE,
            DEFAULT_VALUE_DOOR_DELAY,
            DEFAULT_VALUE_INIT_VALUE,
            DEFAULT_VALUE_INIT_VALUE,
            DEFAULT_VALUE_INIT_VALUE,
            DEFAULT_VALUE_INIT_VALUE,
            DEFAULT_VALUE_INIT_VALUE,
            DEFAULT_VALUE_INIT_VALUE
    ));

    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_WATERING = new ArrayList<>(Arrays.asList(
            3,
            DEFAULT_VALUE_OUT_TYPE,
            DEFAULT_VALUE_WATERING_DELAY_ON,
            DEFAULT_VALUE_WATERING_DELAY_OFF,
            DEFAULT_VALUE_INIT_VALUE,
            DEFAULT_VALUE_INIT_VALUE,
            DEFAULT_VALUE_INIT_VALUE,
            DEFAULT_VALUE_INIT_VALUE,
            DEFAULT_VALUE_INIT_VALUE
    ));

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //endregion
    ////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //endregion
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //region Конструктор и синглтон
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private RelaySonoffR2PowerHelper() {
        // The constructor runs only inside getInstance, so these three helpers are built exactly
        // once. Every caller of the singleton shares them.
        initEnergyMonitorHelper();
        initPortHelper();
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    }

    private void initEnergyMonitorHelper() {
        // The arguments follow the helper's positional order: the power, voltage, amperage and
        // total channel numbers, the big-word init parameter, then four visibility numbers, four
        // speech-tag numbers and four numeric settings passed through as given.
        mEnergyMonitorHelper = new EnergyMonitorHelper(
                CH_NUMB_ENERGY_MONITOR_POWER,
                CH_NUMB_ENERGY_MONITOR_VOLTAGE,
                CH_NUMB_ENERGY_MONITOR_AMPERAGE,
                CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD,
                CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD,
                CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD,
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
    }

    private void initPortHelper() {
        // Starts from 0 and packs port codes into slots through
        // PortHelper.addCodeOfPortToParamValue: slot 0 gets Gpio3's code and slot 1 gets Gpio2's.
        // The result is the default value for PARAM_NUMB_PORTS1.
        int defaultSetOfPortsToParams = 0;
        defaultSetOfPortsToParams = PortHelper.addCodeOfPortToParamValue(defaultSetOfPortsToParams, 0, ControllerPort.Gpio3.getCode());
        defaultSetOfPortsToParams = PortHelper.addCodeOfPortToParamValue(defaultSetOfPortsToParams, 1, ControllerPort.Gpio2.getCode());

        // getPorts supplies every selectable port. Only the first parameter slot is backed by a
        // real parameter number; the other three use Integer.MIN_VALUE with defaults of 0.
        mPortHelper = new PortHelper(
                getPorts(), // все возможные порты контроллера
                PARAM_NUMB_PORTS1,
                Integer.MIN_VALUE, // Реализован только 1 параметр
                Integer.MIN_VALUE, // Реализован только 1 параметр
                Integer.MIN_VALUE, // Реализован только 1 параметр
                defaultSetOfPortsToParams,
                0, // Реализован только 1 параметр
                0, // Реализован только 1 параметр
                0 // Реализован только 1 параметр
        );
    }

    /**
     * synchronized stops two threads that call this first at the same time from building two
     * instances. Later calls return the same object and its shared helpers.
     */
    public static synchronized RelaySonoffR2PowerHelper getInstance() {
        if (instance == null) {
            instance = new RelaySonoffR2PowerHelper();
        }
        return instance;
    }

    /**
     * Converts the firmware number to its string form and returns FirmwareHelper's verdict on
     * whether it is newer than the fixed reference version written in the call.
     */
    public static boolean canUseDecimalTimeout(int firmwareVersion) {
        return FirmwareHelper.isFirstVersionNewerThanSecond(FirmwareHelper.getFirmwareVersionAsString(firmwareVersion), "0.7.2.59");
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //endregion
    ////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Параметры контроллера
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> params, int channelNumb) {
        // IN2 is always hidden, so PARAM_NUMB_IN2_VISIBILITY never affects this result even though
        // getParamOfVisibility can still find it.
        if (channelNumb == CH_NUMB_IN2) {
            return false;
        }
        // A channel with no visibility parameter counts as visible, and so does any number outside
        // the switch below. A stored 0 hides it, and so does any value other than 1.
        ControllersParameter paramOfVisibility = getParamOfVisibility(params, channelNumb);
        return paramOfVisibility == null
                || paramOfVisibility.getValue() == 1;
    }

    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> params, int channelNumb) {
        switch (channelNumb) {
            case CH_NUMB_OUT:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_VISIBILITY, params);
            case CH_NUMB_IN_BUTTON:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN_BUTTON_VISIBILITY, params);
            case CH_NUMB_IN:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN1_VISIBILITY, params);
            case CH_NUMB_IN2:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN2_VISIBILITY, params);
            case CH_NUMB_ENERGY_MONITOR_POWER:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE:
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
                // All five energy monitor channels, including both words of the total, defer to
                // the energy monitor helper for their visibility parameter.
                return mEnergyMonitorHelper.getParamOfVisibility(params, channelNumb);
            default:
                return null;
        }
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        // параметр для определения импульс ли канал
        ControllersParameter paramOut1Type = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_TYPE, controller.getParameters());
        // Without the output-type parameter the method returns early, and the output keeps
        // whatever impulse flag it already had.
        if (paramOut1Type == null) {
            return;
        }

        // ChannelsHelper turns the stored output type into the impulse flag. Only the relay output
        // channel receives it; input channels keep their flags.
        boolean isImpulseChannel = ChannelsHelper.isImpulseByType(paramOut1Type.getValue());

        Channel channelOut = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT);
        if (channelOut != null) {
            ChannelsHelper.setChannelImpulse(channelOut, isImpulseChannel);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Команды каналов (Управление с пульта)
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        // Speech-tag command titles apply only in relay mode. In every other mode the caller is
        // told not to set titles.
        return isModeRelay(controller);
    }

    @Override
    public Map<String, String> getCommandTitles(String controllerUniversalKey, String channelUniversalKey, ArrayList<String> speechTags, int groupNumber) {
        // Builds a map from command key to title over the commands the manager holds for this
        // channel. OutStop and DiscreteInverse always get their fixed names; off-type commands
        // (OutOff, InInactive) take speechTags[1] and all others take speechTags[0]. Example: tags
        // ["on", "off"] give OutOn "on" and OutOff "off"; tags ["on"] give OutOn "on" and leave
        // OutOff untitled.
        Map<String, String> titles = new HashMap<>();

        ChannelCommandsManager commandsManager = ChannelCommandsManager.getInstance();

        for (ChannelCommand_v2 command : commandsManager.getCommandsOfChannel(controllerUniversalKey, channelUniversalKey)) {

            if (command.getType() == OutStop) {
                titles.put(command.getKey(), OutStop.getName());
            } else if (command.getType() == DiscreteInverse) {
                titles.put(command.getKey(), DiscreteInverse.getName());
            } else {
                // Only OutOff and InInactive count as off-type. InActive, OutOn, InValue and
                // OutSetValue all take the first tag.
                boolean isOffCommand = (command.getType() == OutOff) || (command.getType() == InInactive);

                // Для "Выкл" и "Неактивен" используется второй речевой тег; если его нет, заголовок не задается
                if ((speechTags.size() < 2) && isOffCommand) {
                    continue;
                }

                // Non-off commands always use index 0. An off command reaches here only when at
                // least two tags exist, so it uses index 1.
                int indexOfVoiceText = 0;

                if ((speechTags.size() >= 2) && isOffCommand) {
                    indexOfVoiceText = 1;
                }

                // Guards the empty tag list. There, index 0 does not exist, and only OutStop and
                // DiscreteInverse end up with titles.
                if (indexOfVoiceText < speechTags.size()) {
                    String titleVal = speechTags.get(indexOfVoiceText);
                    titles.put(command.getKey(), titleVal);
                }
            }
        }
        return titles;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //endregion
    ////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Параметры автоматического режима
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static boolean isAutoHandlingFlag(byte flags) {
        // Auto handling means the bit equals BIT_VALUE_OF_AUTO_HANDLING_TRUE, which is 0, not 1.
        return HexHelper.getBit(BIT_NUMBER_OF_AUTO_HANDLING, flags) == BIT_VALUE_OF_AUTO_HANDLING_TRUE;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //endregion
    ////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Настройки использования устройства (определение специфических его параметров)
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private boolean isModeRelay(NetworkDevice controller) {
        return getModeCode(controller) == MODE_RELAY;
    }

    public byte getModeCode(NetworkDevice controller) {
        // A controller without a mode parameter is read as raw value 0 and then goes through
        // getModeCode(int) like any stored value.
        ControllersParameter controllerModeParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, controller.getParameters());

        int paramValue = (controllerModeParam == null ? 0 : controllerModeParam.getValue());
        return getModeCode(paramValue);
    }

    public boolean isModeWithSensor(int modeCode) {
        // ModeSensorHelper decides which codes are sensor modes. Many switches below list codes 10
        // to 15 directly for the same branches, so keep both in step when adding a sensor mode.
        return ModeSensorHelper.isModeWithSensor(modeCode);
    }

    @Override
    public boolean isChannelsGroupsData() {
        // Returns false, and the two methods below do nothing, so channel groups play no part for
        // this device.
        return false;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channelsGroups, int groupNumber, boolean isImpulse) { }

    public int getVisualTypeByMode(int paramMode) {
        // The branch order matters: relay is tested first, then the sensor check, then motion,
        // watering and door. An unknown code falls through to 0, and the other returned numbers
        // pass to the caller unchanged.
        byte modeCode = getModeCode(paramMode);

        if (modeCode == MODE_RELAY) {
            return 28;
        } else if (isModeWithSensor(modeCode)) {

            return 6;
        } else if (modeCode == MODE_MOTION) {
            return 7;
        } else if (modeCode == MODE_WATERING) {
            return 19;
        } else if (modeCode == MODE_DOOR) {
            return 18;
        }
        return 0;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        // Lists every channel command key this device can ever use, in a fixed order. The per-mode
        // methods below return subsets of it.
        commandsKeys.add(OutOn.toString());
        commandsKeys.add(OutOff.toString());
        commandsKeys.add(OutStop.toString());
        commandsKeys.add(InActive.toString());
        commandsKeys.add(InInactive.toString());
        commandsKeys.add(InValue.toString());
        commandsKeys.add(DiscreteInverse.toString());
        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        // A null channel yields an empty set rather than an exception.
        if (selectedChannel == null) {
            return new LinkedHashSet<>();
        }

        int channelNumb = selectedChannel.getNumber();

        // Number 1 is both the button and the temperature/humidity button, so channel 1 is offered
        // only InValue in every mode, before the mode is even read.
        if (channelNumb == CH_NUMB_IN_TEMP_HUM_BUTTON) {
            return new LinkedHashSet<>(Collections.singleton(InValue.toString()));
        } else {
            byte modeCode = getModeCode(controllerMode);

            // Here the output's impulse choice comes from the channelMode argument.
            // getCommandsKeysOfChannel below reads it from the channel's stored type instead.
            if (modeCode == MODE_RELAY) {
                return getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(selectedChannel, channelMode);
            } else if (modeCode == MODE_MOTION
                    || modeCode == MODE_DOOR
                    || modeCode == MODE_WATERING) {
                // Motion, door and watering outputs always offer OutOff, never OutStop, whatever
                // channelMode says.
                return getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscrete(selectedChannel);
            } else if (isModeWithSensor(modeCode)) {
                return getCommandsKeysOfChannelWithInChannelAnalogAndOutChannelDiscrete(selectedChannel);
            } else {
                // Unknown mode codes offer no commands.
                return new LinkedHashSet<>();
            }
        }
    }

    /**
     * Examples: an output with channelMode MODE_CH_OUT_IMPULSE yields OutOn, OutStop,
     * DiscreteInverse; with MODE_CH_OUT_STATIC it yields OutOn, OutOff, DiscreteInverse; an input
     * yields InActive and InInactive. The linked set keeps this display order.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(Channel channel, byte channelMode) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        // Whether a channel is an input is decided by ChannelsHelper from the channel type, not by
        // its number. Channel 1 never reaches here from the public callers.
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            commandsKeys.add(InActive.toString());
            commandsKeys.add(InInactive.toString());
        } else {
            commandsKeys.add(OutOn.toString());
            if (channelMode == MODE_CH_OUT_IMPULSE) {
                commandsKeys.add(OutStop.toString());
            } else {
                commandsKeys.add(OutOff.toString());
            }
            commandsKeys.add(DiscreteInverse.toString());
        }
        return commandsKeys;
    }

    /**
     * Same shape as the channelMode overload, but the decision uses only the controller mode and
     * the channel object.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (channel == null) {
            return new LinkedHashSet<>();
        }

        int channelNumb = channel.getNumber();

        if (channelNumb == CH_NUMB_IN_TEMP_HUM_BUTTON) {
            return new LinkedHashSet<>(Collections.singleton(InValue.toString()));
        } else {
            // getModeCode is applied to its own result here. The switch below then lists the
            // sensor codes 10 to 15 directly instead of calling isModeWithSensor.
            byte modeCode = getModeCode(getModeCode(controllerMode));

            if (modeCode == MODE_MOTION
                    || modeCode == MODE_DOOR
                    || modeCode == MODE_WATERING) {
                return getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscrete(channel);
            } else if (modeCode == MODE_RELAY) {
                return getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(channel);
            } else switch (modeCode) {
                // режимы с датчиками
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    return getCommandsKeysOfChannelWithInChannelAnalogAndOutChannelDiscrete(channel);
            }
        }
        return new LinkedHashSet<>();
    }

    /**
     * Gives the same key sets as the channelMode overload, but impulse comes from the channel's
     * stored type, so a caller without a channel mode still gets OutStop for an impulse output.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(Channel channel) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            commandsKeys.add(InActive.toString());
            commandsKeys.add(InInactive.toString());
        } else {
            commandsKeys.add(OutOn.toString());
            if (ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                commandsKeys.add(OutStop.toString());
            } else {
                commandsKeys.add(OutOff.toString());
            }
            commandsKeys.add(DiscreteInverse.toString());
        }
        return commandsKeys;
    }

    /**
     * No OutStop here: outputs in motion, door and watering modes always use OutOff, and inputs
     * get the active/inactive pair.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscrete(Channel channel) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            commandsKeys.add(InActive.toString());
            commandsKeys.add(InInactive.toString());
        } else {
            commandsKeys.add(OutOn.toString());
            commandsKeys.add(OutOff.toString());
            commandsKeys.add(DiscreteInverse.toString());
        }
        return commandsKeys;
    }

    /**
     * Sensor modes: inputs only report values, so they get InValue, and outputs get the three
     * discrete commands.
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelAnalogAndOutChannelDiscrete(Channel channel) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        // Channel 1 gets an empty set here. The public callers return InValue for it before they
        // reach this helper, so the early return only matters for new callers.
        if (channel.getNumber() == CH_NUMB_IN_TEMP_HUM_BUTTON) {
            return commandsKeys;
        }
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            commandsKeys.add(InValue.toString());
        } else {
            commandsKeys.add(OutOn.toString());
            commandsKeys.add(OutOff.toString());
            commandsKeys.add(DiscreteInverse.toString());
        }
        return commandsKeys;
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        Set<String> commandsKeys = new HashSet<>();
        // OutSetValue is the only parameter command this device offers in any mode.
        commandsKeys.add(OutSetValue.toString());
        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        // paramMode is ignored; the result depends only on the parameter and the controller mode.
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        if (param == null) {
            return new LinkedHashSet<>();
        }

        byte modeCode = getModeCode(controllerMode);

        // Outside sensor modes no parameter accepts commands, so the result is empty.
        if (isModeWithSensor(modeCode)) {
            return getCommandsKeysOfParameterOfSensors(param);
        } else {
            return new LinkedHashSet<>();
        }
    }

    private LinkedHashSet<String> getCommandsKeysOfParameterOfSensors(ControllersParameter param) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        // Only the comfort threshold accepts OutSetValue. Deviation, state and the other
        // parameters get nothing.
        if (param.getNumber() == PARAM_NUMB_COMFORT) {
            commandsKeys.add(OutSetValue.toString());
        }
        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        // The controller itself has no commands; all control goes through channels and the comfort
        // parameter.
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        return commandsKeys;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //endregion
    ////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Контрольные каналы и параметры
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> controlChannelsNumbers = new LinkedHashSet<>();
        // The relay output is the sole control channel in every mode. The channels argument is not
        // consulted.
        controlChannelsNumbers.add(CH_NUMB_OUT); // добавляем канал реле как контрольный
        return controlChannelsNumbers;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        byte modeCode = getModeCode(controllerMode);

            // Sensor modes expose the comfort threshold as a control parameter. Every other mode
            // exposes none.
            if (isModeWithSensor(modeCode)) {
                return getControlParametersNumbersOfSensors();
            } else {
                return new LinkedHashSet<>();
            }
    }

    private Set<Integer> getControlParametersNumbersOfSensors() {
        Set<Integer> controlParamsNumbers = new HashSet<>();
        controlParamsNumbers.add(PARAM_NUMB_COMFORT);

        return controlParamsNumbers;
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        // Relay mode returns an empty set. This is what makes every mask method below return its
        // empty or MIN_VALUE default in relay mode.
        byte modeCode = getModeCode(controllerMode);

        switch (modeCode) {
            case MODE_MOTION:
            case MODE_WATERING:
            case MODE_DOOR:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                // маска авто/ручного режима хранится в параметре режима
                return Collections.singleton(PARAM_NUMB_RELAY_MODE_TYPE);
            default:
                return new HashSet<>();
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //endregion
    ////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Управление состояниями стейтами контроллера
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) { return new LinkedHashSet<>();}

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerMode) { return new LinkedHashSet<>();}

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {

        // The channel must not be null here because it is dereferenced at once. Number 1 always
        // gets only InValue.
        if (channel.getNumber() == CH_NUMB_IN_TEMP_HUM_BUTTON) {
            return new LinkedHashSet<>(Collections.singleton(InValue.toString()));
        } else {
            // Each mode has its own helper even where the results match, so the modes can diverge
            // without touching each other.
            byte modeCode = getModeCode(controllerMode);

            if (modeCode == MODE_RELAY) {
                return getCommandsKeysOfControllerChannelByControllerTypeAndModeOfRelay(channel);
            } else if (isModeWithSensor(modeCode)) {
                return getCommandsKeysOfControllerChannelByControllerTypeAndModeOfSensors(channel);
            } else if (modeCode == MODE_MOTION) {
                return getCommandsKeysOfControllerChannelByControllerTypeAndModeOfMotion(channel);
            } else if (modeCode == MODE_DOOR) {
                return getCommandsKeysOfControllerChannelByControllerTypeAndModeOfDoor(channel);
            } else if (modeCode == MODE_WATERING) {
                return getCommandsKeysOfControllerChannelByControllerTypeAndModeOfWatering(channel);
            }

            return new LinkedHashSet<>();
        }
    }

    /**
     * Relay mode gives states to IN and IN2. Motion, door and watering below give them only to IN,
     * and the button gets nothing here.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfRelay(Channel channel) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        if (channel.getNumber() == CH_NUMB_OUT) {
            commandsKeys.add(OutOn.toString());
            // An impulse output stops rather than switches off, so OutStop takes the place of
            // OutOff; DiscreteInverse is offered either way.
            if (channel.getIsImpulse()) {
                commandsKeys.add(OutStop.toString());
            } else {
                commandsKeys.add(OutOff.toString());
            }
            commandsKeys.add(DiscreteInverse.toString());
        } else if (channel.getNumber() == CH_NUMB_IN || channel.getNumber() == CH_NUMB_IN2) {
            commandsKeys.add(InActive.toString());
            commandsKeys.add(InInactive.toString());
        }

        return commandsKeys;
    }

    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfMotion(Channel channel) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        if (channel.getNumber() == CH_NUMB_OUT) {
            commandsKeys.add(OutOn.toString());
            if (channel.getIsImpulse()) {
                commandsKeys.add(OutStop.toString());
            } else {
                commandsKeys.add(OutOff.toString());
            }
            commandsKeys.add(DiscreteInverse.toString());
        } else if (channel.getNumber() == CH_NUMB_IN) {
            commandsKeys.add(InActive.toString());
            commandsKeys.add(InInactive.toString());
        }

        return commandsKeys;
    }

    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfDoor(Channel channel) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        if (channel.getNumber() == CH_NUMB_OUT) {
            commandsKeys.add(OutOn.toString());
            if (channel.getIsImpulse()) {
                commandsKeys.add(OutStop.toString());
            } else {
                commandsKeys.add(OutOff.toString());
            }
            commandsKeys.add(DiscreteInverse.toString());
        } else if (channel.getNumber() == CH_NUMB_IN) {
            commandsKeys.add(InActive.toString());
            commandsKeys.add(InInactive.toString());
        }

        return commandsKeys;
    }

    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfWatering(Channel channel) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        if (channel.getNumber() == CH_NUMB_OUT) {
            commandsKeys.add(OutOn.toString());
            if (channel.getIsImpulse()) {
                commandsKeys.add(OutStop.toString());
            } else {
                commandsKeys.add(OutOff.toString());
            }
            commandsKeys.add(DiscreteInverse.toString());
        } else if (channel.getNumber() == CH_NUMB_IN) {
            commandsKeys.add(InActive.toString());
            commandsKeys.add(InInactive.toString());
        }

        return commandsKeys;
    }

    /**
     * Sensor inputs (IN, IN2 and channel 4) only report values, so they get InValue. The output
     * gets the three discrete commands and never OutStop, even if it is an impulse output.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfSensors(Channel channel) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        if (channel.getNumber() == CH_NUMB_OUT) {
            commandsKeys.add(OutOn.toString());
            commandsKeys.add(OutOff.toString());
            commandsKeys.add(DiscreteInverse.toString());
        } else if (channel.getNumber() == CH_NUMB_IN
                || channel.getNumber() == CH_NUMB_IN2
                || channel.getNumber() == CH_NUMB_IN_COUNTER_CURRENT) {
            commandsKeys.add(InValue.toString());
        }

        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        // Relay mode goes through its own helper, which returns an empty set. Only the comfort
        // parameter in sensor modes offers commands.
        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_RELAY) {
            return getCommandsKeysOfControllerParamByControllerTypeAndModeOfRelay();
        } else if (isModeWithSensor(modeCode)) {
            return getCommandsKeysOfControllerParamByControllerTypeAndModeOfSensors(controllerParam);
        }

        return new LinkedHashSet<>();
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerMode, ControllersParameter param, String commandKey) {
        // Titles are looked up only in sensor modes. For any other mode, parameter or key the
        // result is "".
        byte modeCode = getModeCode(controllerMode);
        if (isModeWithSensor(modeCode)) {
            return getCommandsTitleOfControllerParamOfSensors(param, commandKey);
        }
        return "";
    }

    private LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndModeOfRelay() {
        return new LinkedHashSet<>();
    }

    private LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndModeOfSensors(ControllersParameter param) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        if (param.getNumber() == PARAM_NUMB_COMFORT) {
            commandsKeys.add(OutSetValue.toString());
        }

        return commandsKeys;
    }

    private String getCommandsTitleOfControllerParamOfSensors(ControllersParameter param, String commandKey) {
        // Only the pair of comfort and OutSetValue has a title, taken from the command type's
        // name.
        if (param.getNumber() == PARAM_NUMB_COMFORT) {
            if (commandKey.equals(OutSetValue.toString())) {
                return OutSetValue.getName();
            }
        }

        return "";
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        // No controller-level commands exist, so there is no title for any key.
        return "";
    }

    @Override
    public byte getModeCode(int controllerMode) {
        // Every mode branch in this class goes through this extraction, so a change in
        // ControllersParametersHelper.getModeBits changes them all.
        return ControllersParametersHelper.getModeBits(controllerMode);
    }

    @Override
    public String getModeKey(int controllerMode) {
        // This device has no named controller modes or states. The key and title methods return
        // "", and the several-states check returns false.
        return "";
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
    public String getModeTitleForStatistics(int controllerMode) {
        // Relay mode returns the bare mode title. Every other known mode gets its title, a slash
        // and the auto/manual word. Example: motion with the auto bit gives "<motion>/<auto>"; a
        // sensor mode whose title lookup fails gives just "<auto>" with no slash; an unknown code
        // returns "".
        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_RELAY) {
            return getModeTitleForStatisticsOfRelay();
        }

        String title;
        if (isModeWithSensor(modeCode)) {
            title = getModeTitleForStatisticsOfSensors(controllerMode);
        } else if (modeCode == MODE_MOTION) {
            title = getModeTitleForStatisticsOfMotion();
        } else if (modeCode == MODE_DOOR) {
            title = getModeTitleForStatisticsOfDoor();
        } else if (modeCode == MODE_WATERING) {
            title = getModeTitleForStatisticsOfWatering();
        } else {
            return "";
        }
        String stateTitle;
        // The slash is added only when the mode title is non-empty, so a missing sensor title does
        // not leave a leading "/".
        if (!title.equals("")) {
            stateTitle = title + "/";
        } else {
            stateTitle = title;
        }

        String modeTitle = getTitleOfAutoOrManualMode(controllerMode);
        stateTitle = stateTitle + modeTitle;

        return stateTitle;
    }

    private String getTitleOfAutoOrManualMode(int paramMode) {
        String modeTitle;
        // The flags byte is read from the raw mode value, not from the mode code, so the
        // auto/manual decision uses bits the mode code does not carry.
        byte flags = ControllersParametersHelper.getFlagsByte(paramMode);
        boolean isAutoHandlingFlag = RelaySonoffR2PowerHelper.isAutoHandlingFlag(flags);

        if (isAutoHandlingFlag) {
            // Both words come from string resources through the application context, so this needs
            // AppCore's context to be set up.
            modeTitle = AppCore.getContext().getString(R.string.controllers_channel_mode_auto);
        } else {
            modeTitle = AppCore.getContext().getString(R.string.controllers_channel_mode_manual);
        }
        return modeTitle;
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

    private String getModeTitleForStatisticsOfSensors(int paramMode) {
        // Both the title list and the mode number are derived from SENSOR_TYPES in insertion
        // order. A number outside the list, negative included, returns "".
        ArrayList<String> modesTitles = ModeSensorHelper.getTitlesOfModesBySensorsTypes(SENSOR_TYPES.values());
        int modeNumb = getModeNumberFromModeByte_Sensors(paramMode);
        if (modeNumb >= 0 && modeNumb < modesTitles.size()) {
            return modesTitles.get(modeNumb);
        }
        return "";
    }

    private int getModeNumberFromModeByte_Sensors(int paramMode) {
        // Passes the sensor byte codes in map order, so the resulting number is a position in that
        // order.
        return ModeSensorHelper.getModeNumberFromModeParamValue(paramMode, getSensors());
    }

    private ArrayList<Byte> getSensors() {
        // Returns a new list each call, so callers may change it freely.
        return new ArrayList<>(SENSOR_TYPES.values());
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        // The channel numbers usable in scenario conditions depend on the mode. Unknown codes
        // yield an empty set.
        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_RELAY) {
            return getAllChannelsNumbersByControllerModeOfRelay(params);
        } else if (isModeWithSensor(modeCode)) {
            return getAllChannelsNumbersByControllerModeOfSensors(params);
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
     * params is not read. Relay, motion, door and watering all return the output, the button and
     * IN, in that order; IN2 is absent.
     */
    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfRelay(Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<>();

        channelNumbers.add(CH_NUMB_OUT);
        channelNumbers.add(CH_NUMB_IN_BUTTON);
        channelNumbers.add(CH_NUMB_IN);

        return channelNumbers;
    }

    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfMotion() {
        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<>();

        channelNumbers.add(CH_NUMB_OUT);
        channelNumbers.add(CH_NUMB_IN_BUTTON);
        channelNumbers.add(CH_NUMB_IN);

        return channelNumbers;
    }

    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfDoor() {
        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<>();

        channelNumbers.add(CH_NUMB_OUT);
        channelNumbers.add(CH_NUMB_IN_BUTTON);
        channelNumbers.add(CH_NUMB_IN);

        return channelNumbers;
    }

    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfWatering() {
        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<>();

        channelNumbers.add(CH_NUMB_OUT);
        channelNumbers.add(CH_NUMB_IN_BUTTON);
        channelNumbers.add(CH_NUMB_IN);

        return channelNumbers;
    }

    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfSensors(Collection<ControllersParameter> params) {
        // Order: OUT, IN, then IN2 when the sensor type has a second channel, then channel 4 when
        // it has a third, and the button last. Example: a type with a second channel but no third
        // gives {0, 2, 3, 1}.
        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<>();
        channelNumbers.add(CH_NUMB_OUT);
        channelNumbers.add(CH_NUMB_IN);

        // This check and the one below read the sensor type from the parameter collection, not
        // from the controllerMode argument.
        if (ModeSensorHelper.isSecondChannelBySensorType(params)) {
            channelNumbers.add(CH_NUMB_IN2);
        }

        if (ModeSensorHelper.isThirdChannelBySensorType(params)) {
            channelNumbers.add(CH_NUMB_IN_COUNTER_CURRENT);
        }
        channelNumbers.add(CH_NUMB_IN_TEMP_HUM_BUTTON);
        return channelNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // Channel 0 is the only output in every mode. The mode, channels and params arguments are
        // not read.
        LinkedHashSet<Integer> outChannels = new LinkedHashSet<>();
        outChannels.add(CH_NUMB_OUT);

        return outChannels;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        byte modeCode = getModeCode(controllerMode);

        // Only sensor modes have an output control parameter, and it is always comfort.
        if (isModeWithSensor(modeCode)) {
            return getOutControlParamsNumbersByModeOfSensors();
        } else {
            return new LinkedHashSet<>();
        }
    }

    private LinkedHashSet<Integer> getOutControlParamsNumbersByModeOfSensors() {
        LinkedHashSet<Integer> params = new LinkedHashSet<>();
        params.add(PARAM_NUMB_COMFORT);
        return params;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        // Users never enter values for controller commands. They may enter them for InValue on
        // channels and for OutSetValue on parameters, as the two methods below decide by key
        // alone.
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return (commandKey.equals(InValue.toString()));
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return (commandKey.equals(OutSetValue.toString()));
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        // The methods from here to getChannelsValuesOfController return fixed "not applicable"
        // results: false, Integer.MIN_VALUE, -1, "" or an empty map. This device has no summed
        // channels and no controller-level values.
        return false;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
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
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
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
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        Map<Integer, Integer> channelsValues = new HashMap<>();
        return channelsValues;
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        byte modeCode = getModeCode(controllerMode);

        if (isModeWithSensor(modeCode)) {
            // Only sensor modes produce a parameter value. Every other mode returns
            // VALUE_UNDEFINED.
            return getParamValueOfSensors(paramNumber, commandKey, controlChanelValue);
        }

        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    private int getParamValueOfSensors(int paramNumb, String commandKey, int value) {
        if (paramNumb == PARAM_NUMB_COMFORT) {
            if (commandKey.equals(OutSetValue.toString())) {
                // Scales the command value by ten before storing it. A command value of 22 becomes
                // 220, the same scale as DEFAULT_VALUE_TEMP_HUM_COMFORT. getParamValueByCommandKey
                // returns the value without this scaling.
                return value * 10;
            }
        }

        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        // The methods below cover channel states. The device has no string-valued allowable values
        // and no controller states, so the mode-wide state sets are empty.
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
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // channelMode is ignored; only the controller mode decides the state keys.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_RELAY) {
            return getStatesKeysOfChannelByControllerModeOfRelay(channelNumber);
        } else if (modeCode == MODE_MOTION) {
            return getStatesKeysOfChannelByControllerModeOfMotion(channelNumber);
        } else if (modeCode == MODE_WATERING) {
            return getStatesKeysOfChannelByControllerModeOfWatering(channelNumber);
        } else if (modeCode == MODE_DOOR) {
            return getStatesKeysOfChannelByControllerModeOfDoor(channelNumber);
        } else if (isModeWithSensor(modeCode)) {
            return getStatesKeysOfChannelByControllerModeOfSensors(channelNumber);
        } else {
            return new LinkedHashSet<>();
        }
    }

    /**
     * Relay mode: the output has on/off states and IN and IN2 have active/inactive. The button and
     * the energy monitor channels get none.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfRelay(int channelNumb) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        if (channelNumb == CH_NUMB_OUT) {
            commandsKeys.add(ChannelState.OutOn.getKey());
            commandsKeys.add(ChannelState.OutOff.getKey());
        } else if (channelNumb == CH_NUMB_IN || channelNumb == CH_NUMB_IN2) {
            commandsKeys.add(ChannelState.InActive.getKey());
            commandsKeys.add(ChannelState.InInactive.getKey());
        }

        return commandsKeys;
    }

    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfMotion(int channelNumb) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        if (channelNumb == CH_NUMB_OUT) {
            commandsKeys.add(ChannelState.OutOn.getKey());
            commandsKeys.add(ChannelState.OutOff.getKey());
        } else if (channelNumb == CH_NUMB_IN) {
            commandsKeys.add(ChannelState.InActive.getKey());
            commandsKeys.add(ChannelState.InInactive.getKey());
        }

        return commandsKeys;
    }

    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfWatering(int channelNumb) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        if (channelNumb == CH_NUMB_OUT) {
            commandsKeys.add(ChannelState.OutOn.getKey());
            commandsKeys.add(ChannelState.OutOff.getKey());
        } else if (channelNumb == CH_NUMB_IN) {
            // Watering: IN reports ChannelState.InValue and InInactive, the same pair door uses.
            commandsKeys.add(ChannelState.InValue.getKey());
            commandsKeys.add(ChannelState.InInactive.getKey());
        }

        return commandsKeys;
    }

    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfDoor(int channelNumb) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        if (channelNumb == CH_NUMB_OUT) {
            commandsKeys.add(ChannelState.OutOn.getKey());
            commandsKeys.add(ChannelState.OutOff.getKey());
        } else if (channelNumb == CH_NUMB_IN) {
            commandsKeys.add(ChannelState.InValue.getKey());
            commandsKeys.add(ChannelState.InInactive.getKey());
        }

        return commandsKeys;
    }

    /**
     * Sensor inputs report values only, so there is no inactive state. The output still has on and
     * off.
     */
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfSensors(int channelNumb) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        if (channelNumb == CH_NUMB_OUT) {
            commandsKeys.add(ChannelState.OutOn.getKey());
            commandsKeys.add(ChannelState.OutOff.getKey());
        } else if (channelNumb == CH_NUMB_IN
                   || channelNumb == CH_NUMB_IN2
                   || channelNumb == CH_NUMB_IN_COUNTER_CURRENT) {
            commandsKeys.add(ChannelState.InValue.getKey());
        }

        return commandsKeys;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //endregion
    ////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Режимы контроллера, каналов и параметров
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public Set<Byte> getModes() {
        // Ten mode codes: the four discrete modes plus sensor codes 10 to 15. This is a HashSet,
        // so iteration order does not follow the order of the add calls.
        Set<Byte> modes = new HashSet<>();
        modes.add((byte) MODE_RELAY);
        modes.add((byte) MODE_MOTION);
        modes.add((byte) MODE_DOOR);
        modes.add((byte) MODE_WATERING);
        // режимы с датчиками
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

        // Relay outputs can be static or impulse, and relay inputs linked or unlinked. All other
        // known modes allow only a static output and value inputs. Channels outside both groups,
        // and unknown modes, get no modes.
        if (modeCode == MODE_RELAY) {
            return getAllChannelModesOfRelay(channelNumber);
        } else if (isModeWithSensor(modeCode)
                || modeCode == MODE_MOTION
                || modeCode == MODE_DOOR
                || modeCode == MODE_WATERING) {
            return getAllChannelModesOfSensors(channelNumber);
        } else {
            return new LinkedHashSet<>();
        }
    }

    private LinkedHashSet<Byte> getAllChannelModesOfRelay(int channelNumb) {
        // Only channel 0 is an output. IN and IN2 are the relay inputs; the button and the energy
        // monitor channels fall to the empty set.
        if (isOutChannel(channelNumb)) {
            return getOutChannelsModes_ImpulseAndStatic();
        } else if (isInChannelOfRelay(channelNumb)) {
            return getInChannelsModes_LinkedAndUnlinked();
        } else {
            return new LinkedHashSet<>();
        }
    }

    private LinkedHashSet<Byte> getAllChannelModesOfSensors(int channelNumb) {
        if (isOutChannel(channelNumb)) {
            // A sensor-mode output offers only MODE_CH_OUT_STATIC, which matches the command sets
            // that never offer OutStop in these modes.
            return getOutChannelsModes_StaticOnly();
        } else if (isInChannelOfSensor(channelNumb)) {
            return getInChannelsModes_ValueOnly();
        } else {
            return new LinkedHashSet<>();
        }
    }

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
        ControllersParameter controllerModeParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, controller.getParameters());
        // Same fallback as getModeCode(NetworkDevice): a missing mode parameter reads as raw 0.
        // Unknown mode codes return -1.
        byte modeCode = getModeCode(controllerModeParam == null ? 0 : controllerModeParam.getValue());

        if (modeCode == MODE_RELAY) {
            return getChannelModeOfRelay(channel);
        } else if (isModeWithSensor(modeCode)
                || modeCode == MODE_MOTION
                || modeCode == MODE_DOOR
                || modeCode == MODE_WATERING) {
            return getChannelModeOfSensors(channel);
        } else {
            return -1;
        }
    }

    private byte getChannelModeOfRelay(Channel channel) {
        // Relay inputs always report MODE_CH_IN_UNLINKED here. Any other channel, the button
        // included, takes the output path and reports impulse or static from its flag.
        if (isInChannelOfRelay(channel.getNumber())) {
            return getModeOfInChannelOfRelay();
        } else {
            return getModeOfOutChannel_DiscreteOrImpulse(channel);
        }
    }

    private byte getChannelModeOfSensors(Channel channel) {
        // In sensor and discrete-input modes, any channel other than IN, IN2 and channel 4 is
        // reported as a static output, the button included.
        if (isInChannelOfSensor(channel.getNumber())) {
            return getModeOfInChannel_ValueOnly();
        } else {
            return getModeOfOutChannel_DiscreteOnly();
        }
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        byte modeCode = getModeCode(controllerMode);

        // Parameter modes exist only in sensor modes, and there only for comfort.
        if (isModeWithSensor(modeCode)) {
            return getAllParamModesOfSensors(paramNumber);
        } else {
            return new LinkedHashSet<>();
        }
    }

    private LinkedHashSet<Byte> getAllParamModesOfSensors(int paramNumb) {
        if (paramNumb == PARAM_NUMB_COMFORT) {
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
        ControllersParameter controllerModeParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, controller.getParameters());
        // Returns MODE_PARAM_VALUE only for comfort in sensor modes, and -1 in every other case,
        // including a missing mode parameter read as 0.
        byte modeCode = getModeCode(controllerModeParam == null ? 0 : controllerModeParam.getValue());

        if (isModeWithSensor(modeCode)) {
            return getParamModeOfSensors(param);
        } else {
            return -1;
        }
    }

    private byte getParamModeOfSensors(ControllersParameter param) {
        if (param.getNumber() == PARAM_NUMB_COMFORT) {
            return MODE_PARAM_VALUE;
        } else {
            return -1;
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //endregion
    ////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Значения каналов и параметров по ключам команд
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        byte modeCode = getModeCode(controllerMode);

        // Relay and the three discrete modes use the relay mapping, and sensor modes use an
        // identical one. Both give OutSetValue its own value, OutOn 1, OutOff and OutStop 0, and
        // any other key Integer.MIN_VALUE. Example: OutStop on an impulse output writes 0.
        if (modeCode == MODE_RELAY
                || modeCode == MODE_MOTION
                || modeCode == MODE_DOOR
                || modeCode == MODE_WATERING) {
            return getChannelValueByCommandKeyOfRelay(commandKey, channelValue);
        } else if (isModeWithSensor(modeCode)) {
            return getChannelValueByCommandKeyOfSensors(commandKey, channelValue);
        } else {
            return Integer.MIN_VALUE;
        }
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // Gives the same result as the method above. channelNumber is not used by either, so the
        // value depends only on mode and key.
        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_RELAY
                || modeCode == MODE_MOTION
                || modeCode == MODE_DOOR
                || modeCode == MODE_WATERING) {
            return getChannelValueByCommandKeyOfRelay(commandKey, channelValue);
        } else if (isModeWithSensor(modeCode)) {
            return getChannelValueByCommandKeyOfSensors(commandKey, channelValue);
        } else {
            return Integer.MIN_VALUE;
        }
    }

    private int getChannelValueByCommandKeyOfRelay(String commandKey, int value) {
        if (commandKey.equals(OutSetValue.toString())) {
            return value;
        } else if (commandKey.equals(OutOn.toString())) {
            return 1;
        } else if (commandKey.equals(OutOff.toString())) {
            return 0;
        } else if (commandKey.equals(OutStop.toString())) {
            return 0;
        }
        return Integer.MIN_VALUE;
    }

    private int getChannelValueByCommandKeyOfSensors(String commandKey, int value) {
        if (commandKey.equals(OutSetValue.toString())) {
            return value;
        } else if (commandKey.equals(OutOn.toString())) {
            return 1;
        } else if (commandKey.equals(OutOff.toString())) {
            return 0;
        } else if (commandKey.equals(OutStop.toString())) {
            return 0;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        byte modeCode = getModeCode(controllerMode);

        if (isModeWithSensor(modeCode)) {
            // Passes the control value through unchanged for comfort. Unlike
            // getParamValueOfController, no ×10 scaling is applied here.
            return getParamValueByCommandKeyOfSensors(paramNumber, controlChannelValue);
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        // Channel 1 always maps to InValue, whatever the value or the mode.
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            return InValue.toString();
        }

        byte modeCode = getModeCode(controllerMode);

        // For the output, a missing channel object falls back to OutOff. Value 0 gives OutStop for
        // an impulse output and OutOff otherwise, and any non-zero value, negative included, gives
        // OutOn.
        if (isOutChannel(channelNumber)) {
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channel == null) {
                return OutOff.toString();
            }

            if (channelValue == 0) {
                return channel.getIsImpulse() ? OutStop.toString() : OutOff.toString();
            } else {
                return OutOn.toString();
            }
        } else if (isModeWithSensor(modeCode)) {
            // In sensor modes the three value inputs give InValue. Any other channel number falls
            // through to "".
            if (channelNumber == CH_NUMB_IN
                    || channelNumber == CH_NUMB_IN2
                    || channelNumber == CH_NUMB_IN_COUNTER_CURRENT) {
                return InValue.toString();
            }
        } else {
            // Outside sensor modes, an input at 0 is inactive and any positive value is active. A
            // negative value matches neither and returns "". This branch also covers the energy
            // monitor channels.
            if (channelValue == 0) {
                return InInactive.toString();
            } else if (channelValue > 0) {
                return InActive.toString();
            }
        }

        return "";
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        byte modeCode = getModeCode(controllerMode);

        // Only comfort in sensor modes has a command key, whatever its value.
        if (isModeWithSensor(modeCode) && paramNumber == PARAM_NUMB_COMFORT) {
            return OutSetValue.toString();
        }
        return "";
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //endregion
    ////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Преобразование значений под экранное представление и отправку на контроллер / с контроллера
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        // Independent of mode: OUT, IN, IN2 and channel 4 are marked signed. Channels with no
        // entry, such as the button and the energy monitor channels, are simply absent from the
        // map.
        return getSignedByChannelsNumbersUsualMode();
    }

    private Map<Integer, Boolean> getSignedByChannelsNumbersUsualMode() {
        Map<Integer, Boolean> signs = new HashMap<>();

        signs.put(CH_NUMB_OUT, true);
        signs.put(CH_NUMB_IN, true);
        signs.put(CH_NUMB_IN2, true);
        signs.put(CH_NUMB_IN_COUNTER_CURRENT, true);

        return signs;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        // Only the comfort parameter is signed, and only under codes 10 to 15.
        switch (ControllersParametersHelper.getModeBits(controllerMode)) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                if (paramNumber == PARAM_NUMB_COMFORT) {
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
        // Channel and parameter values pass through unchanged in every direction. Each method
        // returns a new map built from the input, so callers may modify the result without
        // touching the source; the LinkedHashMap copies keep the source's iteration order.
        return convertChannelsValuesUsualMode(channelsValues);
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesUsualMode(Map<Integer, Integer> valuesFromModel) {
        return new LinkedHashMap<>(valuesFromModel);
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
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromUiForModel(int  controllerMode, Map<Integer, Integer> channelsValues) {
        return convertChannelsValuesForSendingUsualMode(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new HashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesForSending(int  controllerMode, Map<Integer, Integer> channelsValues) {
        return convertChannelsValuesForSendingUsualMode(channelsValues);
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesForSendingUsualMode(Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        // Non-output channels have no single-tap command.
        if (!isOutChannel(channel.getNumber())) {
            return "";
        }

        boolean isImpulse = ChannelsHelper.isImpulseByType(channel.getChannelType());
        // An impulse output always gets OutOn. A static output gets OutOff when its current value
        // is non-zero and OutOn when it is zero, so a single tap toggles it.
        boolean isStaticInTrueState = (!isImpulse && ChannelsHelper.getChannelValueAsInteger(channel) != 0);

        if (isImpulse || !isStaticInTrueState) {
            return OutOn.toString();
        } else {
            return OutOff.toString();
        }
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ControllersParameter controllerModeParameter = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, params);
        // The mode is read from the stored parameter through getModeByte and then getModeCode. A
        // missing parameter counts as 0.
        int mode = ControllersParametersHelper.getModeByte(controllerModeParameter == null ? 0 : controllerModeParameter.getValue());
        byte modeCode = getModeCode(mode);

        // Sensor modes speak only the output change. Relay mode adds the button, and motion, door
        // and watering add their IN channel. Each helper contributes at most one tag.
        if (isModeWithSensor(modeCode)) {
            return getSpeechTagsForNewChannelsValuesSensors(channelsValues, params);
        }
        if (modeCode == MODE_RELAY) {
            return getSpeechTagsForNewChannelsValuesRelay(channelsValues, params);
        } else if (modeCode == MODE_MOTION) {
            return getSpeechTagsForNewChannelsValuesMotion(channelsValues, params);
        } else if (modeCode == MODE_DOOR) {
            return getSpeechTagsForNewChannelsValuesDoor(channelsValues, params);
        } else if (modeCode == MODE_WATERING) {
            return getSpeechTagsForNewChannelsValuesWatering(channelsValues, params);
        } else {
            return new ArrayList<>();
        }
    }

    private ArrayList<String> getSpeechTagsForNewChannelsValuesRelay(LinkedHashMap<Integer, Integer> newChannelsValues, Collection<ControllersParameter> params) {
        ArrayList<String> speechTags = new ArrayList<>();

        // The output tag comes first, then the button tag, so the list follows a fixed order, not
        // the order of the changed channels.
        String newTagForOut1 = getSpeechTagForNewValueOfOutChannel(newChannelsValues, params);
        if (newTagForOut1 != null) {
            speechTags.add(newTagForOut1);
        }

        String newTagInButton = getSpeechTagsForNewValueOfInButtonChannel(newChannelsValues, params);
        if (newTagInButton != null) {
            speechTags.add(newTagInButton);
        }

        return speechTags;
    }

    private ArrayList<String> getSpeechTagsForNewChannelsValuesSensors(LinkedHashMap<Integer, Integer> newChannelsValues, Collection<ControllersParameter> params) {
        ArrayList<String> speechTags = new ArrayList<>();

        String newTagForOut1 = getSpeechTagForNewValueOfOutChannel(newChannelsValues, params);
        if (newTagForOut1 != null) {
            speechTags.add(newTagForOut1);
        }

        return speechTags;
    }

    private ArrayList<String> getSpeechTagsForNewChannelsValuesMotion(LinkedHashMap<Integer, Integer> newChannelsValues, Collection<ControllersParameter> params) {
        ArrayList<String> speechTags = new ArrayList<>();

        String newTagForOut1 = getSpeechTagForNewValueOfOutChannel(newChannelsValues, params);
        if (newTagForOut1 != null) {
            speechTags.add(newTagForOut1);
        }

        String newTagForMotion = getSpeechTagsForNewValueOfInMotionChannel(newChannelsValues, params);
        if (newTagForMotion != null) {
            speechTags.add(newTagForMotion);
        }

        return speechTags;
    }

    private ArrayList<String> getSpeechTagsForNewChannelsValuesDoor(LinkedHashMap<Integer, Integer> newChannelsValues, Collection<ControllersParameter> params) {
        ArrayList<String> speechTags = new ArrayList<>();

        String newTagForOut1 = getSpeechTagForNewValueOfOutChannel(newChannelsValues, params);
        if (newTagForOut1 != null) {
            speechTags.add(newTagForOut1);
        }

        String newTagForDoor = getSpeechTagsForNewValueOfInDoorChannel(newChannelsValues, params);
        if (newTagForDoor != null) {
            speechTags.add(newTagForDoor);
        }

        return speechTags;
    }

    private ArrayList<String> getSpeechTagsForNewChannelsValuesWatering(LinkedHashMap<Integer, Integer> newChannelsValues, Collection<ControllersParameter> params) {
        ArrayList<String> speechTags = new ArrayList<>();

        String newTagForOut1 = getSpeechTagForNewValueOfOutChannel(newChannelsValues, params);
        if (newTagForOut1 != null) {
            speechTags.add(newTagForOut1);
        }

        String newTagForOut2 = getSpeechTagsForNewValueOfInWateringChannel(newChannelsValues, params);
        if (newTagForOut2 != null) {
            speechTags.add(newTagForOut2);
        }

        return speechTags;
    }

    private String getSpeechTagForNewValueOfOutChannel(LinkedHashMap<Integer, Integer> newChannelsValues, Collection<ControllersParameter> params) {
        // Scans the keys in map order. For keys other than CH_NUMB_OUT the lookup runs with
        // Integer.MIN_VALUE, a number none of this class's parameter constants use. Returns the
        // title of the first tag parameter found: {0: 1} gives the title of parameter -101, {0: 0}
        // of -102, and the result is null when that parameter is absent.
        for (int channelNumb : newChannelsValues.keySet()) {

            int tagParamNumb = Integer.MIN_VALUE;

            if (channelNumb == CH_NUMB_OUT) {
                int newValue = newChannelsValues.get(channelNumb);

                if (newValue == 0) {
                    tagParamNumb = PARAM_NUMB_OUT_SPEECH_TAG_OFF;
                } else {
                    tagParamNumb = PARAM_NUMB_OUT_SPEECH_TAG_ON;
                }
            }

            ControllersParameter speechTagParam = ControllersParametersHelper.getParamByNumber(tagParamNumb, params);
            if (speechTagParam != null) {
                return speechTagParam.getTitle();
            }
        }

        return null;
    }

    private String getSpeechTagsForNewValueOfInButtonChannel(LinkedHashMap<Integer, Integer> newChannelsValues, Collection<ControllersParameter> params) {
        for (int channelNumb : newChannelsValues.keySet()) {

            int tagParamNumb = Integer.MIN_VALUE;

            if (channelNumb == CH_NUMB_IN_BUTTON) {
                // A button value of 0 picks the OFF tag, and any other value picks ON, even though
                // the button's UI range is 0 to 9.
                int newValue = newChannelsValues.get(channelNumb);
                if (newValue == 0) {
                    tagParamNumb = PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF;
                } else {
                    tagParamNumb = PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON;
                }
            }

            ControllersParameter speechTagParam = ControllersParametersHelper.getParamByNumber(tagParamNumb, params);
            if (speechTagParam != null) {
                return speechTagParam.getTitle();
            }
        }

        return null;
    }

    private String getSpeechTagsForNewValueOfInMotionChannel(LinkedHashMap<Integer, Integer> newChannelsValues, Collection<ControllersParameter> params) {
        for (int channelNumb : newChannelsValues.keySet()) {

            int tagParamNumb = Integer.MIN_VALUE;

            // In motion mode channel 2 carries the motion state. The door and watering helpers
            // below read the same channel with their own tag pairs.
            if (channelNumb == CH_NUMB_IN) {
                int newValue = newChannelsValues.get(channelNumb);

                if (newValue == 0) {
                    tagParamNumb = PARAM_NUMB_IN_MOTION_SPEECH_TAG_OFF;
                } else {
                    tagParamNumb = PARAM_NUMB_IN_MOTION_SPEECH_TAG_ON;
                }
            }

            ControllersParameter speechTagParam = ControllersParametersHelper.getParamByNumber(tagParamNumb, params);
            if (speechTagParam != null) {
                return speechTagParam.getTitle();
            }
        }

        return null;
    }

    private String getSpeechTagsForNewValueOfInDoorChannel(LinkedHashMap<Integer, Integer> newChannelsValues, Collection<ControllersParameter> params) {
        for (int channelNumb : newChannelsValues.keySet()) {

            int tagParamNumb = Integer.MIN_VALUE;

            if (channelNumb == CH_NUMB_IN) {
                int newValue = newChannelsValues.get(channelNumb);

                if (newValue == 0) {
                    tagParamNumb = PARAM_NUMB_IN_DOOR_SPEECH_TAG_OFF;
                } else {
                    tagParamNumb = PARAM_NUMB_IN_DOOR_SPEECH_TAG_ON;
                }
            }

            ControllersParameter speechTagParam = ControllersParametersHelper.getParamByNumber(tagParamNumb, params);
            if (speechTagParam != null) {
                return speechTagParam.getTitle();
            }
        }

        return null;
    }

    private String getSpeechTagsForNewValueOfInWateringChannel(LinkedHashMap<Integer, Integer> newChannelsValues, Collection<ControllersParameter> params) {
        for (int channelNumb : newChannelsValues.keySet()) {

            int tagParamNumb = Integer.MIN_VALUE;

            if (channelNumb == CH_NUMB_IN) {
                int newValue = newChannelsValues.get(channelNumb);

                if (newValue == 0) {
                    tagParamNumb = PARAM_NUMB_IN_WATERING_SPEECH_TAG_OFF;
                } else {
                    tagParamNumb = PARAM_NUMB_IN_WATERING_SPEECH_TAG_ON;
                }
            }

            ControllersParameter speechTagParam = ControllersParametersHelper.getParamByNumber(tagParamNumb, params);
            if (speechTagParam != null) {
                return speechTagParam.getTitle();
            }
        }

        return null;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //endregion
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        // True in relay, motion, door and watering for any channel, and for the output in every
        // other mode. Sensor inputs in sensor modes are not two-valued.
        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));

        return  (modeCode == MODE_RELAY
                || modeCode == MODE_MOTION
                || modeCode == MODE_DOOR
                || modeCode == MODE_WATERING
                || channelNumber == CH_NUMB_OUT);
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        for (Channel channel : channels) {
            // Impulse outputs go into this set and static outputs into the trigger set below, so
            // each output channel lands in exactly one of the two. Keys come from
            // UniversalKeyHelper_ControllerIdentifier.
            if (isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                keys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }

        return keys;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber()) && !ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                keys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }

        return keys;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        // Only the button channel is range-checked from text. The string is converted as in
        // convertChannelValueFromUiToModel and must land in 0 to 9; every other channel is
        // accepted.
        if (channelNumber != CH_NUMB_IN_BUTTON) {
            return true;
        } else {
            int channelValueNumb = convertChannelValueFromUiToModel(controllerMode, channelNumber, channelValueString);
            return (channelValueNumb >= 0 && channelValueNumb <= 9);
        }
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            return (channelValue >= 0 && channelValue <= 9);
        } else if (channelNumber == CH_NUMB_IN || channelNumber == CH_NUMB_IN2) {
            // IN and IN2 accept negative values only under codes 10 to 15 and must be at least 0
            // elsewhere.
            switch (ControllersParametersHelper.getModeBits(controllerMode)) {
                // в режимах с датчиками допустимы любые значения
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    return true;
                default:
                    return (channelValue >= 0);
            }
        } else if (channelNumber == CH_NUMB_ENERGY_MONITOR_POWER
                || channelNumber == CH_NUMB_ENERGY_MONITOR_VOLTAGE
                || channelNumber == CH_NUMB_ENERGY_MONITOR_AMPERAGE) {
            // Power, voltage and amperage must not be negative. Every other channel, including the
            // output and the energy total words, accepts any value.
            return (channelValue >= 0);
        } else {
            return true;
        }
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            // The button is converted as an analog value in every mode, before the mode is read.
            return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1);
        }

        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));

        if (modeCode == MODE_RELAY
                || modeCode == MODE_MOTION
                || modeCode == MODE_DOOR
                || modeCode == MODE_WATERING) {
            // In the four discrete modes every other channel, the energy channels included, is
            // parsed as a discrete value. Unknown mode codes return -1.
            return convertChannelValueFromUiToModel_DiscreteChannels(channelValue);
        } else switch (modeCode) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return convertChannelValueFromUiToModel_Sensors(controllerMode, channelNumber, channelValue);
            default:
                return -1;
        }
    }

    private int convertChannelValueFromUiToModel_DiscreteChannels(String channelValueUi) {
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValueUi);
    }

    private int convertChannelValueFromUiToModel_Sensors(int controllerMode, int channelNumb, String channelValueUi) {
        // In sensor modes the output and the button are discrete. The three sensor inputs use
        // ModeSensorHelper with sensor index 1, 2 or 3 from
        // getChannelIndexOfSensorByChannelNumber, and all other channels give -1.
        if (channelNumb == CH_NUMB_OUT || channelNumb == CH_NUMB_IN_BUTTON) {
            return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValueUi);
        } else if (channelNumb == CH_NUMB_IN
                || channelNumb == CH_NUMB_IN2
                || channelNumb == CH_NUMB_IN_COUNTER_CURRENT) {

            return ModeSensorHelper.convertValueForModel(controllerMode, getChannelIndexOfSensorByChannelNumber(channelNumb), channelValueUi);
        } else {
            return -1;
        }
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            // The inverse of the button conversion in convertChannelValueFromUiToModel. It is
            // applied in every mode and unknown mode codes return "".
            return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1, 0);
        }

        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));

        if (modeCode == MODE_RELAY
                || modeCode == MODE_MOTION
                || modeCode == MODE_DOOR
                || modeCode == MODE_WATERING) {
            return convertChannelValueFromModelToUi_DiscreteChannels(channelValue);
        } else switch (modeCode) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return convertChannelValueFromModelToUi_Sensors(controllerMode, channelNumber, channelValue);
            default:
                return "";
        }
    }

    private String convertChannelValueFromModelToUi_DiscreteChannels(int channelValueModel) {
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValueModel);
    }

    private String convertChannelValueFromModelToUi_Sensors(int controllerMode, int channelNumb, int channelValueModel) {
        if (channelNumb == CH_NUMB_OUT || channelNumb == CH_NUMB_IN_BUTTON) {
            // The output and the button are shown as discrete values in sensor modes as well.
            return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValueModel);
        } else if (channelNumb == CH_NUMB_IN
                || channelNumb == CH_NUMB_IN2
                || channelNumb == CH_NUMB_IN_COUNTER_CURRENT) {

            // -10000 - значение при отсутствующем датчике
            if (channelValueModel == -10000) {
                return ModeSensorHelper.VALUE_SENSOR_ABSENT_STR;
            }
            return ModeSensorHelper.convertValueForUi(
                    controllerMode, getChannelIndexOfSensorByChannelNumber(channelNumb), channelValueModel);
        } else {
            return "";
        }
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        // In the discrete modes every parameter is parsed through ControllersParametersHelper. In
        // sensor modes only comfort gets sensor-specific conversion; unknown mode codes return -1.
        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));

        if (modeCode == MODE_RELAY
                || modeCode == MODE_MOTION
                || modeCode == MODE_DOOR
                || modeCode == MODE_WATERING) {
            return convertParamValueFromUiToModel_Usual(paramValue);
        } else switch (modeCode) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return convertParamValueFromUiToModel_Sensors(controllerMode, paramNumber, paramValue);
            default:
                return -1;
        }
    }

    private int convertParamValueFromUiToModel_Usual(String paramValueUi) {
        return ControllersParametersHelper.convertParamValueFromString(paramValueUi, 1);
    }

    private int convertParamValueFromUiToModel_Sensors(int controllerMode, int paramNumb, String paramValueUi) {
        if (paramNumb == PARAM_NUMB_COMFORT) {
            // Comfort is converted by ModeSensorHelper with the controller mode, so its scale
            // follows the sensor type.
            return ModeSensorHelper.convertValueComfortForModel(controllerMode, paramValueUi);
        } else {
            return ControllersParametersHelper.convertParamValueFromString(paramValueUi, 1);
        }
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        // Mirror of convertParamValueFromUiToModel: comfort in sensor modes goes through
        // ModeSensorHelper, everything else through the generic converter, and unknown mode codes
        // give "".
        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));

        if (modeCode == MODE_RELAY
                || modeCode == MODE_MOTION
                || modeCode == MODE_DOOR
                || modeCode == MODE_WATERING) {
            return convertParamValueFromModelToUi_Usual(paramValue);
        } else switch (modeCode) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return convertParamValueFromModelToUi_Sensors(controllerMode, paramNumber, paramValue);
            default:
                return "";
        }
    }

    private String convertParamValueFromModelToUi_Usual(int paramValueModel) {
        return ControllersParametersHelper.convertParamValueToString(paramValueModel, 1);
    }

    private String convertParamValueFromModelToUi_Sensors(int controllerMode, int paramNumb, int paramValueModel) {
        if (paramNumb == PARAM_NUMB_COMFORT) {
            return ModeSensorHelper.convertValueComfortForUi(controllerMode, paramValueModel);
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
        channelsNumbers.add(CH_NUMB_IN_COUNTER_CURRENT);

        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        // The output and the button are always included. Example: a sensor code whose type has a
        // second channel but no third yields {0, 1, 2, 3}; an unknown code yields {0, 1}.
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT);
        channelsNumbers.add(CH_NUMB_IN_BUTTON);

        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));

        switch (modeCode) {
            case MODE_RELAY:
            case MODE_MOTION:
            case MODE_DOOR:
            case MODE_WATERING:
                channelsNumbers.add(CH_NUMB_IN);
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                channelsNumbers.add(CH_NUMB_IN);

                // The second- and third-channel checks here read the sensor type from the mode
                // value itself, not from a parameter collection.
                if (ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                    channelsNumbers.add(CH_NUMB_IN2);
                }

                if (ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                    channelsNumbers.add(CH_NUMB_IN_COUNTER_CURRENT);
                }
                break;
        }

        return channelsNumbers;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> params = new ArrayList<>();
        params.add(PARAM_NUMB_RELAY_MODE_TYPE);
        params.add(PARAM_NUMB_COMFORT);
        return params;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        // The mode parameter is always recorded. Comfort is added only under codes 10 to 15.
        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();
        paramsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);

        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));

        switch (modeCode) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                paramsNumbers.add(PARAM_NUMB_COMFORT);
                break;
            default:
                break;
        }

        return paramsNumbers;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> mapUniversalKeysAndChannelsCommands) {

        ArrayList<StatisticsEntityDataUi> channelsCommandsStatistics = new ArrayList<>();

        // Only the output channel produces an entry. Null keys, null values and channels missing
        // from the collection are skipped.
        for (Integer channelNumb : channelsValues.keySet()) {

            if (channelNumb == null || !isOutChannel(channelNumb)) {
                continue;
            }
            
            Integer channelValue = channelsValues.get(channelNumb);
            if (channelValue == null) {
                continue;
            }

            Channel usedChannel = ChannelsHelper.getChannelByNumb(channels, channelNumb);
            if (usedChannel == null) {
                continue;
            }

            String timerAdditionalInfoText = "";
            // A countdown-timer value adds its UI text in parentheses after the command alias:
            // alias "On" and timer text T give "On (T)".
            boolean isCountdownTimer = ChannelsHelper.isChannelValueCountdownTimer(channelValue);

            if (isCountdownTimer) {
                String countdownTimerText = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue);
                timerAdditionalInfoText = " ("+countdownTimerText+")";
            }

            // The command is found by the channel's universal key built with this mode, then by
            // the command key matched to the value. If either lookup finds nothing the alias stays
            // "".
            Set<ChannelCommand_v2> commands = mapUniversalKeysAndChannelsCommands.get(
                    UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, usedChannel, mode));

            String commandKey = getCommandKeyByChannelValue(mode, channelNumb, channelValue, channels);
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands, commandKey);

            String commandAlias = "";
            if (command != null) {
                commandAlias = command.getAlias();
            }

            StringBuilder valueUi = new StringBuilder(commandAlias);

            valueUi.append(timerAdditionalInfoText);

            String channelName = usedChannel.getName();
            if (channelName == null) {
                channelName = "";
            }

            // The third field is left empty for outputs; only sensor inputs fill it.
            String stateOfAutoOrManualOfController = "";

            channelsCommandsStatistics.add(new StatisticsEntityDataUi(channelName, valueUi.toString(), stateOfAutoOrManualOfController, channelNumb));
        }

        return channelsCommandsStatistics;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        // The raw byte is reduced to a mode code for the switch, but the helpers below receive the
        // raw mode byte.
        int modeByte = getModeCode(mode);

        switch (modeByte) {
            case MODE_RELAY:
                return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Relay(controllerKey, mode, channels, channelsValues, controller, commands);
            case MODE_MOTION:
                return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Motion(channelsValues);
            case MODE_DOOR:
                return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Door(channelsValues);
            case MODE_WATERING:
                return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Watering(channelsValues);
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Sensors(channelsValues, mode);
            default:
                return new ArrayList<>();
        }

    }

    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Relay(String usedControllerModeNetworkName, byte modeCode, Collection<Channel> controllerChannels, SparseIntArray usedChannelsNumbersAndValues, Controller controller, Map<String, Set<ChannelCommand_v2>> mapUniversalKeysAndChannelsCommands) {
        ArrayList<StatisticsEntityDataUi> channelsCommandsStatistics = new ArrayList<>();

        for (int i = 0; i < usedChannelsNumbersAndValues.size(); i++) {
            int channelNumb = usedChannelsNumbersAndValues.keyAt(i);

            // Accepts IN, IN2 and the button; entries for all other channels are skipped.
            if (!isInChannelOfRelay(channelNumb) && channelNumb != CH_NUMB_IN_BUTTON) {
                continue;
            }

            int channelValue = usedChannelsNumbersAndValues.get(channelNumb);

            Channel usedChannel = ChannelsHelper.getChannelByNumb(controllerChannels, channelNumb);
            if (usedChannel == null) {
                continue;
            }

            // Uses the same lookup as the output statistics, with modeCode, the raw mode passed
            // in, used to build the universal key.
            Set<ChannelCommand_v2> commands = mapUniversalKeysAndChannelsCommands.get(
                    UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, usedChannel, modeCode));

            String commandKey = getCommandKeyByChannelValue(modeCode, channelNumb, channelValue, controllerChannels);
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands, commandKey);

            String valueUi;
            // The button always maps to InValue, so its value is shown through
            // convertChannelValueFromModelToUi. Inputs show the alias of their active or inactive
            // command, or "" when no command matches.
            if (commandKey.equals(ChannelCommandType.InValue.toString())) {
                valueUi = convertChannelValueFromModelToUi(modeCode, channelNumb, channelValue);
            } else {
                String commandAlias = "";
                if (command != null) {
                    commandAlias = command.getAlias();
                }
                valueUi = commandAlias;
            }

            String channelName;
            // The button always uses the generic button string, whatever its channel name.
            if (channelNumb == CH_NUMB_IN_BUTTON) {
                channelName = AppCore.getContext().getString(R.string.unit_button);
            } else {
                channelName = usedChannel.getName();
            }
            // A missing or empty channel name falls back to the generic input string.
            if (channelName == null || channelName.equals("")) {
                channelName = AppCore.getContext().getString(R.string.controllers_channel_in);
            }

            String stateOfAutoOrManualOfController = "";

            channelsCommandsStatistics.add(new StatisticsEntityDataUi(channelName, valueUi, stateOfAutoOrManualOfController, channelNumb));
        }

        return channelsCommandsStatistics;
    }

    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Motion(SparseIntArray usedChannelsNumbersAndValues) {
        ArrayList<StatisticsEntityDataUi> channelsCommandsStatistics = new ArrayList<>();

        for (int i = 0; i < usedChannelsNumbersAndValues.size(); i++) {
            int channelNumb = usedChannelsNumbersAndValues.keyAt(i);

            if (!isInChannelOfRelay(channelNumb) && channelNumb != CH_NUMB_IN_BUTTON) {
                continue;
            }

            int channelValue = usedChannelsNumbersAndValues.get(channelNumb);
            String valueUi;

            String channelName;
            if (channelNumb == CH_NUMB_IN_BUTTON) {
                channelName = AppCore.getContext().getString(R.string.unit_button);
                valueUi = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1, 0);
            } else {
                channelName = AppCore.getContext().getString(R.string.param_title_sensor);
                // Motion: any positive value shows the motion string and zero or negative shows
                // the no-motion string. The button shows its numeric value.
                valueUi = (channelValue > 0 ? AppCore.getContext().getString(R.string.state_motion) : AppCore.getContext().getString(R.string.state_motion_absent));
            }

            String stateOfAutoOrManualOfController = "";

            channelsCommandsStatistics.add(new StatisticsEntityDataUi(channelName, valueUi, stateOfAutoOrManualOfController, channelNumb));
        }

        return channelsCommandsStatistics;
    }

    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Door(SparseIntArray usedChannelsNumbersAndValues) {
        ArrayList<StatisticsEntityDataUi> channelsCommandsStatistics = new ArrayList<>();

        for (int i = 0; i < usedChannelsNumbersAndValues.size(); i++) {
            int channelNumb = usedChannelsNumbersAndValues.keyAt(i);

            if (!isInChannelOfRelay(channelNumb) && channelNumb != CH_NUMB_IN_BUTTON) {
                continue;
            }

            int channelValue = usedChannelsNumbersAndValues.get(channelNumb);
            String valueUi;

            String channelName;
            if (channelNumb == CH_NUMB_IN_BUTTON) {
                channelName = AppCore.getContext().getString(R.string.unit_button);
                valueUi = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1, 0);
            } else {
                channelName = AppCore.getContext().getString(R.string.param_title_sensor);
                // Door: a positive value shows open and zero or negative shows closed. Channel
                // names here are fixed strings, not the channel's own name.
                valueUi = (channelValue > 0 ? AppCore.getContext().getString(R.string.state_door_open) : AppCore.getContext().getString(R.string.state_door_close));
            }

            String stateOfAutoOrManualOfController = "";

            channelsCommandsStatistics.add(new StatisticsEntityDataUi(channelName, valueUi, stateOfAutoOrManualOfController, channelNumb));
        }

        return channelsCommandsStatistics;
    }

    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Watering(SparseIntArray usedChannelsNumbersAndValues) {
        ArrayList<StatisticsEntityDataUi> channelsCommandsStatistics = new ArrayList<>();

        for (int i = 0; i < usedChannelsNumbersAndValues.size(); i++) {
            int channelNumb = usedChannelsNumbersAndValues.keyAt(i);

            if (!isInChannelOfRelay(channelNumb) && channelNumb != CH_NUMB_IN_BUTTON) {
                continue;
            }

            int channelValue = usedChannelsNumbersAndValues.get(channelNumb);
            String valueUi;

            String channelName;
            if (channelNumb == CH_NUMB_IN_BUTTON) {
                channelName = AppCore.getContext().getString(R.string.unit_button);
                valueUi = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1, 0);
            } else {
                channelName = AppCore.getContext().getString(R.string.param_title_sensor);
                // Watering: a positive value shows dry and zero or negative shows wet.
                valueUi = (channelValue > 0 ? AppCore.getContext().getString(R.string.state_dry) : AppCore.getContext().getString(R.string.state_wet));
            }

            String stateOfAutoOrManualOfController = "";

            channelsCommandsStatistics.add(new StatisticsEntityDataUi(channelName, valueUi, stateOfAutoOrManualOfController, channelNumb));
        }

        return channelsCommandsStatistics;
    }

    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Sensors(SparseIntArray usedChannelsNumbersAndValues, byte modeCode) {
        ArrayList<StatisticsEntityDataUi> channelsCommandsStatistics = new ArrayList<>();

        for (int i = 0; i < usedChannelsNumbersAndValues.size(); i++) {
            int channelNumb = usedChannelsNumbersAndValues.keyAt(i);

            // Accepts the three sensor inputs and the button; other channels, such as the energy
            // monitor, are skipped.
            if (!isInChannelOfSensor(channelNumb) && channelNumb != CH_NUMB_IN_BUTTON) {
                continue;
            }

            int channelValue = usedChannelsNumbersAndValues.get(channelNumb);
            String valueUi;

            if (channelNumb == CH_NUMB_IN_BUTTON) {
                valueUi = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1, 0);
            } else {
                // Sensor inputs go through the same conversion as
                // convertChannelValueFromModelToUi, so -10000 still shows the absent-sensor
                // string.
                valueUi = convertChannelValueFromModelToUi_Sensors(modeCode, channelNumb, channelValue);
            }

            String channelName;
            if (channelNumb == CH_NUMB_IN_BUTTON) {
                channelName = AppCore.getContext().getString(R.string.unit_button);
            } else if (channelNumb == CH_NUMB_IN) {
                // Default names use sensor index 1, 2 or 3, with the sensor type read from the
                // mode value, so renamed channels still show the default name in statistics.
                channelName = ModeSensorHelper.getDefaultChannelName((byte) 1, ModeSensorHelper.getSensorTypeByValueOfModeParam(modeCode));
            } else if (channelNumb == CH_NUMB_IN2) {
                channelName = ModeSensorHelper.getDefaultChannelName((byte) 2, ModeSensorHelper.getSensorTypeByValueOfModeParam(modeCode));
            } else if (channelNumb == CH_NUMB_IN_COUNTER_CURRENT) {
                channelName = ModeSensorHelper.getDefaultChannelName((byte) 3, ModeSensorHelper.getSensorTypeByValueOfModeParam(modeCode));
            } else {
                channelName = "";
            }

            // The third field receives ModeSensorHelper.getMeaByChannelIndex for this channel. The
            // button's index is Byte.MIN_VALUE.
            String stateOfAutoOrManualOfController = ModeSensorHelper.getMeaByChannelIndex(getChannelIndexOfSensorByChannelNumber(channelNumb), modeCode);

            channelsCommandsStatistics.add(new StatisticsEntityDataUi(channelName, valueUi, stateOfAutoOrManualOfController, channelNumb));
        }

        return channelsCommandsStatistics;
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        // Statistics data needs no conversion for this device and is returned as is.
        return data;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        // IN gives 1, IN2 gives 2 and channel 4 gives 3, matching
        // getSensorsIndexesByChannelsNumbers. Any other number returns Byte.MIN_VALUE.
        switch (channelNumber) {
            case CH_NUMB_IN:
                return 0x01;
            case CH_NUMB_IN2:
                return 0x02;
            case CH_NUMB_IN_COUNTER_CURRENT:
                return 0x03;
            default:
                return Byte.MIN_VALUE;
        }
    }

    @Override
    public String getParamMea(byte paramMode, int paramNumber) {
        // Units exist only in sensor modes and come from ModeSensorHelper; everywhere else the
        // unit is "".
        if (isModeWithSensor(paramMode)) {
            return getParamMea_Sensors(paramMode, paramNumber);
        }
        return "";
    }

    private String getParamMea_Sensors(byte paramMode, int paramNumber) {
        return ModeSensorHelper.getParamMea(paramMode, paramNumber);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //endregion
    ////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Управление маской параметра (метод getControlParametersMaskNumbers выше)
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        // Each mask method first checks that the parameter is a mask parameter in this mode. In
        // relay mode none is, so the result is empty. The switch after it repeats the mode list of
        // getControlParametersMaskNumbers.
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramMaskNumber)) {
            return new LinkedHashSet<>();
        }

        int modeCode = getModeCode(controllerMode);

        switch (modeCode) {
            case MODE_MOTION:
            case MODE_WATERING:
            case MODE_DOOR:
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

    private LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode_WithModeAutoManual(int paramNumb) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        // Only parameter 0 offers the auto and manual commands, in that order.
        if (paramNumb == PARAM_NUMB_RELAY_MODE_TYPE) {
            commandsKeys.add(ChannelCommandType.SetParamAuto.toString());
            commandsKeys.add(ChannelCommandType.SetParamManual.toString());
        }

        return commandsKeys;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return "";
        }

        int modeCode = getModeCode(controllerMode);

        switch (modeCode) {
            case MODE_MOTION:
            case MODE_WATERING:
            case MODE_DOOR:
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
        switch (paramNumber) {
            case PARAM_NUMB_RELAY_MODE_TYPE:
                // The mask title is the generic control string, shown only for parameter 0.
                return AppCore.getContext().getString(R.string.control);
            default:
                return "";
        }
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        // Lists every mask command key this device uses, whatever the mode.
        commandsKeys.add(ChannelCommandType.SetParamAuto.toString());
        commandsKeys.add(ChannelCommandType.SetParamManual.toString());
        return commandsKeys;
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return "";
        }

        byte modeCode = getModeCode(controllerMode);

        switch (modeCode) {
            case MODE_MOTION:
            case MODE_WATERING:
            case MODE_DOOR:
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
        switch (paramNumber) {
            case PARAM_NUMB_RELAY_MODE_TYPE:
                switch (paramValue) {
                    // Only the exact values 0x7fff and 0x8000 map to a name. Any other stored
                    // value returns "".
                    case MASK_MODE_AUTO:
                        return ChannelCommandType.SetParamAuto.getName();
                    case MASK_MODE_MANUAL:
                        return ChannelCommandType.SetParamManual.getName();
                    default:
                        return "";
                }
            default:
                return "";
        }
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return Integer.MIN_VALUE;
        }

        byte modeCode = getModeCode(controllerMode);

        switch (modeCode) {
            case MODE_MOTION:
            case MODE_WATERING:
            case MODE_DOOR:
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

    private int convertParamMaskValueFromUiToModel_WithModeAutoManual(int paramNumber, String paramValueUi) {
        switch (paramNumber) {
            case PARAM_NUMB_RELAY_MODE_TYPE:
                // Compares the UI text with the command names, so it round-trips with
                // convertParamMaskValueFromModelToUi. Text that matches neither returns
                // Integer.MIN_VALUE.
                if (paramValueUi.equals(ChannelCommandType.SetParamAuto.getName())) {
                    return MASK_MODE_AUTO;
                } else if (paramValueUi.equals(ChannelCommandType.SetParamManual.getName())) {
                    return MASK_MODE_MANUAL;
                } else {
                    return Integer.MIN_VALUE;
                }
            default:
                return Integer.MIN_VALUE;
        }
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return false;
        }

        byte modeCode = getModeCode(controllerMode);

        switch (modeCode) {
            case MODE_MOTION:
            case MODE_WATERING:
            case MODE_DOOR:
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
        switch (paramNumber) {
            case PARAM_NUMB_RELAY_MODE_TYPE:
                // The auto command is applied with AND and the manual command is not.
                return commandKey.equals(ChannelCommandType.SetParamAuto.toString());
            default:
                return false;
        }
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return Integer.MIN_VALUE;
        }

        byte modeCode = getModeCode(controllerMode);

        switch (modeCode) {
            case MODE_MOTION:
            case MODE_WATERING:
            case MODE_DOOR:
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

    private int getParamMaskAndValueByCommandKey_WithModeAutoManual(String commandKey) {
        // The key alone picks the mask; commandValue from the public method is not needed. Unknown
        // keys return Integer.MIN_VALUE.
        if (commandKey.equals(ChannelCommandType.SetParamAuto.toString())) {
            return MASK_MODE_AUTO;
        } else if (commandKey.equals(ChannelCommandType.SetParamManual.toString())) {
            return MASK_MODE_MANUAL;
        } else {
            return Integer.MIN_VALUE;
        }
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return "";
        }

        byte modeCode = getModeCode(controllerMode);

        switch (modeCode) {
            case MODE_MOTION:
            case MODE_WATERING:
            case MODE_DOOR:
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

    private String getCommandKeyByParamMaskValue_WithModeAutoManual(int paramNumber, int paramValue) {
        switch (paramNumber) {
            case PARAM_NUMB_RELAY_MODE_TYPE:
                switch (paramValue) {
                    // Exact inverse of getParamMaskAndValueByCommandKey_WithModeAutoManual for the
                    // two mask values. Any other value gives "".
                    case MASK_MODE_AUTO:
                        return ChannelCommandType.SetParamAuto.toString();
                    case MASK_MODE_MANUAL:
                        return ChannelCommandType.SetParamManual.toString();
                    default:
                        return "";
                }
            default:
                return "";
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //endregion
    ////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Дополнительная информация
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        // Only the output channel reports a daily average, in every mode.
        return isOutChannel(channelNumber);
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
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        // Every channel counts as independent, and every mode accepts text input for controller
        // values.
        return true;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte modeCode) {
        return true;
    }

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        // Both overloads ignore their first argument and defer to the number-only checks near the
        // end.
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
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        // Builds a new list on each call, holding the single shared energy monitor helper.
        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = new ArrayList<>();
        energyMonitorHelpers.add(mEnergyMonitorHelper);
        return energyMonitorHelpers;
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {

        // Help exists only in relay mode, and only for IN and IN2. A missing mode parameter or any
        // other mode yields an empty HelpInfo.
        int mode = ControllersParametersHelper.getValueOfModeParam(params);

        if (mode == ControllersParametersHelper.VALUE_UNDEFINED) {
            return HelpInfo.createEmpty();
        }

        byte modeCode = getModeCode(mode);

        if (modeCode == MODE_RELAY) {
            return getHelpInfoOfChannel_Relay(channelNumber, channels);
        }
        return HelpInfo.createEmpty();
    }

    private HelpInfo getHelpInfoOfChannel_Relay(int channelNumb, Collection<Channel> channels) {

        Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumb);

        String channelName;

        // A missing channel leaves the name empty, so the help title shows only the default.
        if (channel == null) {
            channelName = "";
        } else {
            channelName = channel.getName();
        }

        switch (channelNumb) {
            case CH_NUMB_IN:
                return getHelpInfoOfChannel_Relay_In1(channelName);
            case CH_NUMB_IN2:
                return getHelpInfoOfChannel_Relay_In2(channelName);
            default:
                return HelpInfo.createEmpty();
        }
    }

    private HelpInfo getHelpInfoOfChannel_Relay_In1(String channelName) {
        String title = getTitleForHelpInfo(AppCore.getContext().getString(R.string.controllers_channel_in1), channelName);
        String content = AppCore.getContext().getString(R.string.help_info_sonoffR2power_relay_in1);

        return new HelpInfo(title, content);
    }

    private HelpInfo getHelpInfoOfChannel_Relay_In2(String channelName) {
        String title = getTitleForHelpInfo(AppCore.getContext().getString(R.string.controllers_channel_in2), channelName);
        String content = AppCore.getContext().getString(R.string.help_info_sonoffR2power_relay_in2);

        return new HelpInfo(title, content);

    }

    private String getTitleForHelpInfo(String titleByDefault, String channelName) {
        // Example: default D with channel name N gives "D (N)". A name equal to D, or an empty
        // name, gives just D, and a null argument gives the empty HelpInfo title.
        if (titleByDefault == null || channelName == null) {
            return HelpInfo.createEmpty().title;
        }

        if (!titleByDefault.equals(channelName) && !channelName.equals("")) {
            return titleByDefault + " (" + channelName + ")";
        }

        return titleByDefault;
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        // Channel names change only in sensor modes. Without a mode value in the changed
        // parameters the method returns false and leaves the channels alone.
        int mode = ControllersParametersHelper.getValueOfModeParam(paramsValues);

        if (mode == ControllersParametersHelper.VALUE_UNDEFINED) {
            return false;
        }

        byte modeCode = getModeCode(mode);

        switch (modeCode) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return updateChannelsNamesByParams_Sensors(channels, paramsValues);
            default:
                return false;
        }
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        // RTC help uses fixed strings and does not depend on the mode.
        String title = AppCore.getContext().getString(R.string.help_info_rtc_title);
        String content = AppCore.getContext().getString(R.string.help_info_rtc_text_sonoff100);
        return new HelpInfo(title, content);
    }

    private boolean updateChannelsNamesByParams_Sensors(Collection<Channel> controllerChannels,
                                                        Map<Integer, Integer> changedParamsAndValues) {
        boolean isNameOfChannel1Changed = false;

        // Each update call sits where short-circuit evaluation cannot skip it. The first is OR-ed
        // onto false, and the later ones come before the ||, so all three channels are updated
        // even after an earlier one changed. The result is true if any of them was renamed.
        isNameOfChannel1Changed = isNameOfChannel1Changed
                || updateChannelNameOfSensor1AndReturnWasChanged(
                        controllerChannels, changedParamsAndValues);


        isNameOfChannel1Changed = updateChannelNameSensor2AndReturnWasChanged(
                        controllerChannels, changedParamsAndValues)
                || isNameOfChannel1Changed;

        isNameOfChannel1Changed = updateChannelNameSensor3AndReturnWasChanged(
                        controllerChannels, changedParamsAndValues)
                || isNameOfChannel1Changed;

        return isNameOfChannel1Changed;
    }

    private static boolean updateChannelNameOfSensor1AndReturnWasChanged(Collection<Channel> controllerChannels, Map<Integer, Integer> changedParamsAndValues) {
        Channel in1Channel = ChannelsHelper.getChannelByNumb(controllerChannels, CH_NUMB_IN);

        if (in1Channel != null) {

            int mode = ControllersParametersHelper.getValueOfModeParam(changedParamsAndValues);
            // The sensor type comes from the mode value in the changed-parameter map. A type
            // matching none of the four checks leaves the name as it is.
            byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(mode);

            String newName = "";

            if (ModeSensorHelper.isSensorTypeOfLuminosity(sensorType)) {
                newName = ModeSensorHelper.getDefaultChannelNameLuminosity();
            } else if (ModeSensorHelper.isSensorTypeOfTemperature_FirstSensorIndex(sensorType)) {
                newName = ModeSensorHelper.getDefaultChannelNameTemperature();
            } else if (ModeSensorHelper.isSensorTypeOfCO2(sensorType)) {
                newName = ModeSensorHelper.getDefaultChannelNameCO2();
            } else if (ModeSensorHelper.isSensorTypeOfDust(sensorType)) {
                newName = ModeSensorHelper.getDefaultChannelNameDustAqi();
            }

            // Renames only when a new name was found and it differs from the current one, so
            // repeated calls with the same mode return false.
            if (!newName.equals("") && !newName.equals(in1Channel.getName())) {
                in1Channel.setName(newName);

                return true;
            }
        }

        return false;
    }

    private static boolean updateChannelNameSensor2AndReturnWasChanged(Collection<Channel> controllerChannels, Map<Integer, Integer> changedParamsAndValues) {
        Channel in2Channel = ChannelsHelper.getChannelByNumb(controllerChannels, CH_NUMB_IN2);

        if (in2Channel != null) {


            int mode = ControllersParametersHelper.getValueOfModeParam(changedParamsAndValues);
            byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(mode);

            String newName = "";

            // The second input's name depends on which reading the sensor type puts on its second
            // channel: humidity, pressure, temperature or dust.
            if (ModeSensorHelper.isSensorTypeOfHumidity_SecondChannelIndex(sensorType)) {
                newName = ModeSensorHelper.getDefaultChannelNameHumidity();
            } else if (ModeSensorHelper.isSensorTypeOfPressure_SecondChannelIndex(sensorType)) {
                newName = ModeSensorHelper.getDefaultChannelNamePressure();
            } else if (ModeSensorHelper.isSensorTypeOfTemperature_SecondSensorIndex(sensorType)) {
                newName = ModeSensorHelper.getDefaultChannelNameTemperature();
            } else if (ModeSensorHelper.isSensorTypeOfDust(sensorType)) {
                newName = ModeSensorHelper.getDefaultChannelNameDust_1_0();
            }

            // A null name is replaced first so the equals call below cannot throw. This
            // replacement alone does not count as a change.
            if (in2Channel.getName() == null) {
                in2Channel.setName(AppCore.getContext().getString(R.string.controllers_channel_in2));
            }

            if (!newName.equals("") && !in2Channel.getName().equals(newName)) {
                in2Channel.setName(newName);

                return true;
            }
        }
        return false;
    }

    private static boolean updateChannelNameSensor3AndReturnWasChanged(Collection<Channel> controllerChannels, Map<Integer, Integer> changedParamsAndValues) {
        Channel in3Channel = ChannelsHelper.getChannelByNumb(controllerChannels, CH_NUMB_IN_COUNTER_CURRENT);

        if (in3Channel != null) {


            int mode = ControllersParametersHelper.getValueOfModeParam(changedParamsAndValues);
            byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(mode);

            String newName = "";

            // The third input is named by what the sensor type puts on its third channel:
            // humidity, pressure or a dust reading.
            if (ModeSensorHelper.isSensorTypeOfHumidity_ThirdChannelIndex(sensorType)) {
                newName = ModeSensorHelper.getDefaultChannelNameHumidity();
            } else if (ModeSensorHelper.isSensorTypeOfPressure_ThirdChannelIndex(sensorType)) {
                newName = ModeSensorHelper.getDefaultChannelNamePressure();
            } else if (ModeSensorHelper.isSensorTypeOfDust(sensorType)) {
                newName = ModeSensorHelper.getDefaultChannelNameDust_2_5();
            }

            // As for IN2, a null name is filled in before the comparison so that equals never runs
            // on null. This fill-in is not reported as a change.
            if (in3Channel.getName() == null) {
                in3Channel.setName(AppCore.getContext().getString(R.string.controllers_channel_in2));
            }

            if (!newName.equals("") && !in3Channel.getName().equals(newName)) {
                in3Channel.setName(newName);

                return true;
            }
        }
        return false;
    }

    @Override
    public ArrayList<ControllerPort> getPorts() {
        // Undefined comes first, then the five GPIO ports. The port helper receives this list in
        // initPortHelper as every port the device may use.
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

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerMode, int channelNumb) {
        // The output and the button never change smoothly. IN and IN2 do only when
        // isModeWithSensor accepts the value passed in. All other channels, such as the energy
        // monitor, do.
        if (channelNumb == CH_NUMB_OUT || channelNumb == CH_NUMB_IN_BUTTON) {
            return false;
        } else if (channelNumb == CH_NUMB_IN || channelNumb == CH_NUMB_IN2) {
            return isModeWithSensor(controllerMode);
        } else {
            return true;
        }
    }

    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber, SparseIntArray responseChannelsValues) {
        // Either half of the total returns the same combined value, so a caller asking for channel
        // 8 or channel 9 gets the full counter.
        if (channelNumber == CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD || channelNumber == CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD) {
            // значение счетчика хранится в двух каналах (младшее и старшее слово)
            return ChannelsHelper.convertValuesOfTwoChannelsToOneValue(
                    responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD, 0),
                    responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD, 0),
                    false);
        }
        // Any other channel missing from responseChannelsValues comes back as VALUE_UNDEFINED. A missing
        // half of the energy total is read as 0, so the half that is present still combines.
        return responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
    }

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        LinkedHashMap<Integer, Integer> sensorsIndexes = new LinkedHashMap<>();
        // Sensor channels 2, 3 and 4 map to indexes 1, 2 and 3, in that insertion order.
        sensorsIndexes.put(CH_NUMB_IN_SENSOR1, 1);
        sensorsIndexes.put(CH_NUMB_IN_SENSOR2, 2);
        sensorsIndexes.put(CH_NUMB_IN_SENSOR3, 3);
        return sensorsIndexes;
    }

    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        // Returns a copy, so callers cannot change SENSOR_TYPES through it. The copy keeps
        // insertion order.
        return new LinkedHashMap<>(SENSOR_TYPES);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //endregion
    ////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Вспомогательные функции
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private byte getModeOfOutChannel_DiscreteOnly() {
        return MODE_CH_OUT_STATIC;
    }

    private byte getModeOfInChannel_ValueOnly() {
        return MODE_CH_IN_VALUE;
    }

    /**
     * Relay inputs always report unlinked, whichever link mode the device is set to.
     */
    private byte getModeOfInChannelOfRelay() {
        return MODE_CH_IN_UNLINKED;
    }

    private byte getModeOfOutChannel_DiscreteOrImpulse(Channel channel) {
        // The output's mode follows the channel's impulse flag, which
        // updateChannelsTypeByParameters sets from the output-type parameter.
        if (channel.getIsImpulse()) {
            return MODE_CH_OUT_IMPULSE;
        } else {
            return MODE_CH_OUT_STATIC;
        }
    }

    /**
     * Relay mode treats only the state parameter as default. The other isDefaultParamFor...
     * methods return wider sets.
     */
    public static boolean isDefaultParamForModeRelay(int paramNumb) {
        return paramNumb == PARAM_NUMB_STATE;
    }

    /**
     * Each mode lists the parameter numbers it treats as default. The same number means different
     * things per mode; 5 and 6 here are the deviation pair, not the button or input type.
     */
    public static boolean isDefaultParamForModeSensors(int paramNumb) {
        return paramNumb == PARAM_NUMB_OUT_TYPE
                || paramNumb == PARAM_NUMB_OUT_DELAY_ON
                || paramNumb == PARAM_NUMB_OUT_INIT_VALUE
                || paramNumb == PARAM_NUMB_STATE;
    }

    public static boolean isDefaultParamForModeMotion(int paramNumb) {
        return paramNumb == PARAM_NUMB_OUT_TYPE
                || paramNumb == PARAM_NUMB_OUT_DELAY_OFF
                || paramNumb == PARAM_NUMB_OUT_INIT_VALUE
                || paramNumb == PARAM_NUMB_LEVEL_DEVIATION_PLUS
                || paramNumb == PARAM_NUMB_LEVEL_DEVIATION_MINUS
                || paramNumb == PARAM_NUMB_STATE;
    }

    public static boolean isDefaultParamForModeDoor(int paramNumb) {
        return paramNumb == PARAM_NUMB_OUT_TYPE
                || paramNumb == PARAM_NUMB_OUT_DELAY_OFF
                || paramNumb == PARAM_NUMB_OUT_INIT_VALUE
                || paramNumb == PARAM_NUMB_LEVEL_DEVIATION_PLUS
                || paramNumb == PARAM_NUMB_LEVEL_DEVIATION_MINUS
                || paramNumb == PARAM_NUMB_STATE;
    }

    public static boolean isDefaultParamForModeWatering(int paramNumb) {
        return paramNumb == PARAM_NUMB_OUT_TYPE
                || paramNumb == PARAM_NUMB_OUT_INIT_VALUE
                || paramNumb == PARAM_NUMB_LEVEL_DEVIATION_PLUS
                || paramNumb == PARAM_NUMB_LEVEL_DEVIATION_MINUS
                || paramNumb == PARAM_NUMB_STATE;
    }

    /**
     * Only channel 0 is an output.
     */
    private boolean isOutChannel(int channelNumb) {
        return (channelNumb == CH_NUMB_OUT);
    }

    /**
     * isInChannel and isInChannelOfRelay both cover IN and IN2. The sensor variant below also adds
     * channel 4.
     */
    private boolean isInChannel(int channelNumb) {
        return (channelNumb == CH_NUMB_IN || channelNumb == CH_NUMB_IN2);
    }

    private boolean isInChannelOfRelay(int channelNumb) {
        return (channelNumb == CH_NUMB_IN || channelNumb == CH_NUMB_IN2);
    }

    private boolean isInChannelOfSensor(int channelNumb) {
        return (channelNumb == CH_NUMB_IN || channelNumb == CH_NUMB_IN2 || channelNumb == CH_NUMB_IN_COUNTER_CURRENT);
    }

    /**
     * A comfort value passes through unchanged; any other parameter gives Integer.MIN_VALUE.
     */
    private int getParamValueByCommandKeyOfSensors(int paramNumb, int paramValue) {
        if (paramNumb == PARAM_NUMB_COMFORT) {
            return paramValue;
        } else {
            return Integer.MIN_VALUE;
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //endregion
    ////////////////////////////////////////////////////////////////////////////////////////////////
}
