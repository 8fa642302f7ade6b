/*
 * Tells the rest of the app how one kind of networked relay controller behaves in each of its
 * operating modes: which channels exist, which commands and states they accept, which parameters
 * and masks can be controlled, and how values move between device, model and UI text. Most public
 * methods first reduce a mode parameter value to a mode code with getModeCode and then branch.
 * Code 0 is relay, 1 motion, 2 door and 3 watering, while codes 10 to 15 and isModeWithSensor
 * select the sensor handlers. One lazily created instance owns energy-monitor, port and statistic
 * helpers that the private constructor builds once and getters hand out. Visible text comes from
 * Android string resources through AppCore's context, so those paths need that context to be
 * available.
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
 * Subclass of ControllerHelperBase that fills its hooks for this controller kind. Many overrides
 * return a fixed empty set, empty string, false, -1 or Integer.MIN_VALUE, which tells callers the
 * feature does not apply here.
 */
public class SonoffMiniHelper extends ControllerHelperBase {
    private static final String TAG = "1m_" + "cSonoffMiniHelper";

    /**
     * Mode codes that getModeCode results are compared against. Codes 10 to 15 have no named
     * constant; the switches below route them to the same handlers that isModeWithSensor selects.
     */
    public static final int MODE_RELAY = 0;
    public static final int MODE_MOTION = 1;
    public static final int MODE_DOOR = 2;
    public static final int MODE_WATERING = 3;


    /**
     * Maps sensor titles to the type byte that identifies the sensor. LinkedHashMap keeps
     * insertion order, so values() yields 1, 0, 2, 3 up to 10, and both getSensors and the
     * sensor-title list in getModeTitleForStatisticsOfSensors follow that order, not byte order.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<String, Byte>();

    static {
        // AM2301 goes in first with byte 1 and DHT11 second with byte 0, so for the first two
        // entries the list position and the type byte differ; the later entries line up, position
        // n holding byte n.
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2301_DHT21_TITLE, (byte)1);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DHT11_TITLE, (byte)0);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2302_DHT22_TITLE, (byte)2);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DS18_TITLE, (byte)3);

        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SHT21_TITLE, (byte)4);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SONOFF_SI7021_TITLE, (byte)5);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BMP180_280_TITLE, (byte)6);

        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BH1750_TITLE, (byte)7);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BME280_TITLE, (byte)8);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_MHZ19_TITLE, (byte)9);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DSM501_TITLE, (byte)10);
    }


    // параметры индивидуальные для данного вида контроллера
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    /**
     * Negative numbers name parameters that the visibility, speech-tag and naming lookups fetch
     * with getParamByNumber, alongside the device's non-negative numbers. The output channel's
     * speech tags use -101 for on and -102 for off.
     */
    public static final int PARAM_NUMB_OUT_CHANNEL_NAME = -1;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_IN_BUTTON_NAME = -2;
    public static final int PARAM_NUMB_IN_CHANNEL_NAME = -3;
    public static final int PARAM_NUMB_SENSOR3_NAME = -17;

    // совместные настройки датчика температуры и влажности
    // и режима управления реле (с виртуального канала)
    public static final int PARAM_NUMB_TEMP_HUM_MIN_VALUE = -31;
    public static final int PARAM_NUMB_TEMP_HUM_MAX_VALUE = -32;
    public static final int DEFAULT_VALUE_TEMP_HUM_MIN_VALUE = 0;
    public static final int DEFAULT_VALUE_TEMP_HUM_MAX_VALUE = 1000;

    /**
     * Visibility and speech-tag parameter numbers for the energy-monitor channels, passed to
     * EnergyMonitorHelper in initEnergyMonitoHelper. getParamOfVisibility then hands channels 5 to
     * 9 to that helper, which resolves them through these numbers.
     */
    private static final int PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_VISIBILITY = -12;
    private static final int PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_VISIBILITY = -13;
    private static final int PARAM_NUMB_ENERGY_MONITOR_POWER_VISIBILITY = -11;
    private static final int PARAM_NUMB_ENERGY_MONITOR_TOTAL_VISIBILITY = -14;
    private static final int PARAM_NUMB_POWER_SPEECH_TAG_VALUE = -111;
    private static final int PARAM_NUMB_VOLTAGE_SPEECH_TAG_VALUE = -113;
    private static final int PARAM_NUMB_AMPERAGE_SPEECH_TAG_VALUE = -112;
    private static final int PARAM_NUMB_TOTAL_SPEECH_TAG_VALUE = -114;
    /**
     * Parameters 9 and 10 hold the low and high words of the energy monitor's initial total. They
     * go to EnergyMonitorHelper beside channels 8 and 9, which carry the running total as two
     * words.
     */
    public static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD = 9;
    public static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD = 10;

    /**
     * Parameter 11 receives the packed port codes built in initPortHelper, and parameter 12 is the
     * number given to StatisticHelper in the constructor.
     */
    private static final int PARAM_NUMB_PORTS1 = 11;
    private static final int PARAM_NUMB_STATISTICS = 12;

    /**
     * Parameter numbers for the counter labels and names and for channel visibility.
     * getParamOfVisibility reads -8, -9, -10 and -15 for channels 0, 1, 2 and 3.
     */
    public static final int PARAM_NUMB_UNIT_LABEL_MODE_COUNTER = -4;
    public static final int PARAM_NUMB_UNIT_CUR_CONSUMPTION_LABEL_MODE_COUNTER = -5;
    public static final int PARAM_NUMB_IN_TOTAL_NAME_MODE_COUNTER = -6;
    public static final int PARAM_NUMB_IN_CUR_CONSUMPTION_NAME_MODE_COUNTER = -7;
    public static final int PARAM_NUMB_OUT_VISIBILITY = -8;
    public static final int PARAM_NUMB_IN_BUTTON_VISIBILITY = -9;
    public static final int PARAM_NUMB_IN1_VISIBILITY = -10;
    public static final int PARAM_NUMB_IN2_VISIBILITY = -15;
    public static final int PARAM_NUMB_IN2_CHANNEL_NAME = -16;
    /**
     * Parameter number 5 has three names here (IN2_TYPE, IN_BUTTON_TYPE, LEVEL_DEVIATION_PLUS) and
     * 6 has two (IN_TYPE, LEVEL_DEVIATION_MINUS), so a lookup by number returns the same parameter
     * under any of these names.
     */
    public static final int PARAM_NUMB_IN2_TYPE = 5;
    public static final int PARAM_NUMB_IN_BUTTON_TYPE = 5;
    public static final int PARAM_NUMB_IN_TYPE = 6;
    public static final int PARAM_NUMB_IN_LINK = 7;
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF = -104;
    public static final int PARAM_NUMB_IN_MOTION_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_IN_MOTION_SPEECH_TAG_OFF = -106;
    public static final int PARAM_NUMB_IN_DOOR_SPEECH_TAG_ON = -107;
    public static final int PARAM_NUMB_IN_DOOR_SPEECH_TAG_OFF = -108;
    public static final int PARAM_NUMB_IN_WATERING_SPEECH_TAG_ON = -109;
    public static final int PARAM_NUMB_IN_WATERING_SPEECH_TAG_OFF = -110;
    /**
     * The deviation pair reuses numbers 5 and 6. DEFAULT_VALUES_OF_PARAMS_MODE_TEMP_HUM holds 20
     * in its sixth and seventh entries, the value of DEFAULT_VALUE_TEMP_HUM_DEVIATION.
     */
    public static final int PARAM_NUMB_LEVEL_DEVIATION_PLUS = 5;
    public static final int PARAM_NUMB_LEVEL_DEVIATION_MINUS = 6;

    /**
     * Parameters 1 to 4 configure the output channel. updateChannelsTypeByParameters reads
     * parameter 1 to decide whether channel 0 is impulse, and parameter 8 is the one kept by
     * isDefaultParamForModeRelay.
     */
    public static final int PARAM_NUMB_STATE = 8;
    public static final int PARAM_NUMB_OUT_TYPE = 1;
    public static final int PARAM_NUMB_OUT_DELAY_ON = 2;
    public static final int PARAM_NUMB_OUT_DELAY_OFF = 3;
    public static final int PARAM_NUMB_OUT_INIT_VALUE = 4;

    /**
     * Mode bytes returned by getChannelMode, getAllChannelModes and getParamMode. Several share 0,
     * so a returned 0 means static output, value input, unlinked input or value parameter
     * depending on the channel or parameter asked about.
     */
    public static final byte MODE_PARAM_VALUE = 0;
    public static final byte MODE_CH_OUT_STATIC = 0;
    public static final byte MODE_CH_OUT_IMPULSE = 1;
    public static final byte MODE_CH_IN_VALUE = 0;
    public static final byte MODE_CH_IN_UNLINKED = 0;
    public static final byte MODE_CH_IN_LINKED_TO_OUT = 1;

    /**
     * isAutoHandlingFlag tests bit 15 of the flags. A 0 there means auto handling and a 1 means
     * manual, which is why MASK_MODE_MANUAL sets exactly that bit.
     */
    public static final int BIT_NUMBER_OF_AUTO_HANDLING = 15;
    public static final int BIT_VALUE_OF_AUTO_HANDLING_FALSE = 1;
    public static final int BIT_VALUE_OF_AUTO_HANDLING_TRUE = 0;


    /**
     * Channel numbers. Slots 1, 2, 3 and 4 each have several names because the same slot carries a
     * button, a relay input, a sensor reading or a counter word depending on the mode.
     */
    public static final int CH_NUMB_OUT = 0;
    public static final int CH_NUMB_IN_BUTTON = 1;
    public static final int CH_NUMB_IN_TEMP_HUM_BUTTON = 1;
    public static final int CH_NUMB_IN = 2;
    public static final int CH_NUMB_IN_SENSOR1 = 2;
    public static final int CH_NUMB_IN_COUNTER_TOTAL_SMALL_WORD = 2;
    public static final int CH_NUMB_IN2 = 3;
    public static final int CH_NUMB_IN_SENSOR2 = 3;
    public static final int CH_NUMB_IN_COUNTER_TOTAL_BIG_WORD = 3;
    public static final int CH_NUMB_IN_COUNTER_CURRENT = 4;
    public static final int CH_NUMB_IN_SENSOR3 = 4;
    /**
     * Returned by getNumberOfComplexVirtualChannel. Channel 10 is not in any visibility,
     * statistics or channel-number list in this class.
     */
    public static final int CH_NUMB_VIRTUAL = 10;
    /**
     * Energy-monitor channels 5 to 9. The total is split across 8 (low word) and 9 (high word) and
     * joined again in getChannelValueBySmallAndBigWordsIfNecessary.
     */
    public static final int CH_NUMB_ENERGY_MONITOR_POWER = 5;
    public static final int CH_NUMB_ENERGY_MONITOR_VOLTAGE = 6;
    public static final int CH_NUMB_ENERGY_MONITOR_AMPERAGE = 7;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD = 8;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD = 9;



    /**
     * The single instance, created on the first getInstance call and then shared by every caller.
     */
    private static SonoffMiniHelper instance;

    /**
     * Built in the constructor and not reassigned afterwards. getParamOfVisibility,
     * getAllChannelsNumbersByControllerModeOfRelay and getEnergyMonitorHelpers all read it.
     */
    private EnergyMonitorHelper mEnergyMonitorHelper;
    /**
     * Built by initPortHelper from parameter 11 and returned by getPortHelper.
     */
    private PortHelper mPortHelper;
    private final String TAG_LOG;
    /**
     * Created with parameter number 12 and returned by getStatisticHelper.
     */
    private StatisticHelper mStatisticHelper;


    /**
     * The method is synchronized, so the null check and the creation run under one lock and
     * concurrent first calls cannot build two instances.
     */
    public static synchronized SonoffMiniHelper getInstance() {
        if (instance == null) {
            instance = new SonoffMiniHelper();
        }

        return instance;
    }


    /**
     * Default delays and values for the output and inputs. Watering uses 18000 for both delays
     * against 200 for motion and door; the units are set by the device and not stated here.
     */
    private static final int DEFAULT_VALUE_DELAY_ON = 0;
    private static final int DEFAULT_VALUE_DELAY_OFF = 0;
    private static final int DEFAULT_VALUE_INIT_VALUE = 0;
    private static final int DEFAULT_VALUE_OUT_TYPE = 1;
    private static final int DEFAULT_VALUE_MOTION_DELAY = 200;
    private static final int DEFAULT_VALUE_DOOR_DELAY = 200;
    private static final int DEFAULT_VALUE_WATERING_DELAY_ON = 18000;
    private static final int DEFAULT_VALUE_WATERING_DELAY_OFF = 18000;
    /**
     * These three values also appear as literals 20, 220 and 240 in
     * DEFAULT_VALUES_OF_PARAMS_MODE_TEMP_HUM, so changing a constant here does not change that
     * list.
     */
    private static final int DEFAULT_VALUE_TEMP_HUM_DEVIATION = 20;
    private static final int DEFAULT_VALUE_TEMP_HUM_COMFORT = 220;
    private static final int DEFAULT_VALUE_TEMP_HUM_STATE = 240;

    // параметры по умолчанию для некоторых режимов
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_RELAY = new ArrayList<Integer>
            (Arrays.asList(
                    0, (int) MODE_CH_OUT_IMPULSE,0,0,0,
                    (int) MODE_CH_IN_LINKED_TO_OUT, 0,0,0));

    /**
     * Each default list has nine entries. This one starts with 12, which lies among the codes 10
     * to 15 that the switches treat as sensor modes, and holds the temperature and humidity
     * numbers as literals rather than constants.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_TEMP_HUM = new ArrayList<Integer>
            (Arrays.asList(
                    12, (int) MODE_CH_OUT_IMPULSE,0,0,0,
                    20, 20, 220, 240));

    /**
     * These public static lists are mutable ArrayLists shared by all callers, so an add or set
     * through any reference changes the defaults everywhere for the rest of the process.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_MOTION = new ArrayList<Integer>
            (Arrays.asList(
                    (int) MODE_CH_OUT_IMPULSE, (int) MODE_CH_IN_LINKED_TO_OUT,
                    DEFAULT_VALUE_MOTION_DELAY, 0,0,
                    0, 0, 0, 0));

    /**
     * The third entry uses DEFAULT_VALUE_MOTION_DELAY, which equals DEFAULT_VALUE_DOOR_DELAY at
     * 200, so the list holds 200 either way.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_DOOR = new ArrayList<Integer>
            (Arrays.asList(
                    2, (int) MODE_CH_OUT_IMPULSE,
                    DEFAULT_VALUE_MOTION_DELAY, 0,0,
                    0, 0, 0, 0));

    /**
     * Starts with 3, the MODE_WATERING code, and holds 18000 for both the third and fourth
     * entries.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_WATERING = new ArrayList<Integer>
            (Arrays.asList(
                    3, (int) MODE_CH_OUT_IMPULSE,
                    DEFAULT_VALUE_WATERING_DELAY_ON, DEFAULT_VALUE_WATERING_DELAY_OFF, 0,
                    0, 0, 0, 0));

    /**
     * In-channel and button link defaults for relay mode: 0 for the input type and link, 1 for the
     * button link, matching MODE_CH_IN_UNLINKED and MODE_CH_IN_LINKED_TO_OUT in value.
     */
    private static final int DEFAULT_VALUE_IN_CHANNEL_TYPE_RELAY_MODE = 0;
    private static final int DEFAULT_VALUE_IN_CHANNEL_LINK_RELAY_MODE = 0;
    private static final int DEFAULT_VALUE_IN_BUTTON_LINK_RELAY_MODE = 1;

    /**
     * MASK_MODE_AUTO is 0x7FFF (32767, bits 0 to 14 set) and MASK_MODE_MANUAL is 0x8000 (32768,
     * only bit 15). isParamMaskAnd reports the auto command as an AND mask: ANDing with 0x7FFF
     * clears bit 15, the bit BIT_NUMBER_OF_AUTO_HANDLING names, and 0 there means auto.
     */
    private static final int MASK_MODE_AUTO = 0b1111_1111_1111_111;
    private static final int MASK_MODE_MANUAL = 0b1000_0000_0000_0000;


    /**
     * Private so that only getInstance builds the object. The energy and port helpers are built
     * before the statistic helper, and initPortHelper calls getPorts from inside the constructor,
     * which here only returns a new empty list.
     */
    private SonoffMiniHelper() {
        super();

        TAG_LOG = "cSonoffMiniHelper ";

        initEnergyMonitoHelper();
        initPortHelper();

        // StatisticHelper gets parameter number 12; getStatisticHelper returns this same object on
        // every call.
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    }


    /**
     * Passes this class's channel numbers and parameter numbers for power, voltage, amperage and
     * total, in that order, followed by the four numbers 10, 100, 1 and 1000, whose meaning is set
     * by EnergyMonitorHelper.
     */
    private void initEnergyMonitoHelper() {
        mEnergyMonitorHelper = new EnergyMonitorHelper(
                CH_NUMB_ENERGY_MONITOR_POWER, CH_NUMB_ENERGY_MONITOR_VOLTAGE,
                CH_NUMB_ENERGY_MONITOR_AMPERAGE, CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD,
                CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD,
                PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD, PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD,
                PARAM_NUMB_ENERGY_MONITOR_POWER_VISIBILITY, PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_VISIBILITY,
                PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_VISIBILITY, PARAM_NUMB_ENERGY_MONITOR_TOTAL_VISIBILITY,
                PARAM_NUMB_POWER_SPEECH_TAG_VALUE, PARAM_NUMB_VOLTAGE_SPEECH_TAG_VALUE,
                PARAM_NUMB_AMPERAGE_SPEECH_TAG_VALUE, PARAM_NUMB_TOTAL_SPEECH_TAG_VALUE,
                10, 100, 1, 1000);
    }


    /**
     * Builds the value for parameter 11 starting from 0. It places Gpio14's code at position 0 and
     * then Gpio3's code at position 1 through PortHelper.addCodeOfPortToParamValue, each call
     * taking the previous result, so the order of the two calls is the order of the ports.
     */
    private void initPortHelper() {
        int paramValuePorts1 = 0;
        paramValuePorts1 = PortHelper.addCodeOfPortToParamValue(
                paramValuePorts1, 0, ControllerPort.Gpio14.getCode());
        paramValuePorts1 = PortHelper.addCodeOfPortToParamValue(
                paramValuePorts1, 1, ControllerPort.Gpio3.getCode());

        // Parameter 11 is the only port parameter used. The other three parameter-number slots get
        // Integer.MIN_VALUE and their packed values are 0.
        mPortHelper = new PortHelper(
                getPorts(), PARAM_NUMB_PORTS1, Integer.MIN_VALUE, Integer.MIN_VALUE,
                Integer.MIN_VALUE, paramValuePorts1, 0, 0, 0);
    }


    /**
     * True only when the mode bits are 10 to 15. For example, a value whose mode bits are 12 gives
     * true, while bits 0 (relay) or 3 (watering) give false.
     */
    public static boolean isInRegulatorMode(int paramValueForModeParam) {
        byte modeCode = ControllersParametersHelper.getModeBits(paramValueForModeParam);

        switch (modeCode) {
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
     * Reads the firmware version packed in the mode parameter value and returns what
     * FirmwareHelper.isFirstVersionNewerThanSecond reports for it against the fixed threshold
     * string.
     */
    public static boolean canUseDecimalTimeout(int ctrlParamMode) {
        String ctrlVersion = FirmwareHelper.getFirmwareVersionAsString(ctrlParamMode);
        String versionShouldBeBiggerThan = "0.7.2.59";

        if (FirmwareHelper.isFirstVersionNewerThanSecond(ctrlVersion, versionShouldBeBiggerThan)) {
            return true;
        } else {
            return false;
        }
    }



    /**
     * Hides a channel only when a visibility parameter exists and its value is not 1. A missing
     * parameter counts as visible, so value 0 hides the channel while value 1 or no parameter
     * shows it. Channel 4 and the virtual channel 10 have no visibility parameter and are always
     * visible.
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> controllerParams, int channelNumber) {
        ControllersParameter param = getParamOfVisibility(controllerParams, channelNumber);

        if (param != null && param.getValue() != 1) {
            return false;
        } else {
            return true;
        }
    }


    /*
        Получить параметр, значение которого указывает на видимость канала указанного контроллера

        Параметры:
            controllerParams - параметры контроллера, в котором нужно искать парметр видимости канала
            channelNumber - номер канала

        Результат:
            Параметр, значение которого указывает на видимость канала с указанным номером ИЛИ
            - null, если такого параметра нет
     */
    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> controllerParams, int channelNumber) {
        // Channels 0 to 3 map to the visibility parameters -8, -9, -10 and -15. The energy
        // channels are resolved by EnergyMonitorHelper, and every other number returns null, which
        // the caller reads as visible.
        switch (channelNumber) {
            case CH_NUMB_OUT:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_VISIBILITY, controllerParams);

            case CH_NUMB_IN_BUTTON:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN_BUTTON_VISIBILITY, controllerParams);

            case CH_NUMB_IN:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN1_VISIBILITY, controllerParams);

            case CH_NUMB_IN2:
                return ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN2_VISIBILITY, controllerParams);

            case CH_NUMB_ENERGY_MONITOR_POWER:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE:
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD:
                return mEnergyMonitorHelper.getParamOfVisibility(controllerParams, channelNumber);

            default:
                return null;
        }
    }


    /**
     * Returns the helper built in the constructor, the same object on every call.
     */
    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }


    /*
        Обновить позначение типа каналов на основе значений параметров канала
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        // Without parameter 1 the channel type stays as it is. The method returns before touching
        // channel 0, so a missing parameter never resets the channel to non-impulse.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                PARAM_NUMB_OUT_TYPE, controller.getParameters());
        if (param == null)
            return;

        // Parameter 1's value is read with ChannelsHelper.isImpulseByType, the same test applied
        // to channel types elsewhere, so the parameter value and the channel type share one
        // encoding.
        boolean outChannelsTypeIsImpulse = ChannelsHelper.isImpulseByType(param.getValue());

        // Only channel 0 is updated, and a controller without channel 0 is left unchanged.
        Channel channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT);
        if (channel != null) {
            ChannelsHelper.setChannelImpulse(channel, outChannelsTypeIsImpulse);
        }
    }


    /**
     * Command titles are customised only in relay mode. A device without parameter 0 also counts,
     * because getModeCode(NetworkDevice) then uses the value 0.
     */
    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return isModeRelay(controller);
    }


    /**
     * Builds a map from command key to title for the commands ChannelCommandsManager lists for
     * this type and mode. OutStop and DiscreteInverse keep their type names, off or inactive
     * commands take commandTitles[1], and every other command takes commandTitles[0]. For example,
     * titles [Open, Close] give OutOn mapped to Open and OutOff mapped to Close, and
     * paramValueForModeParam is not read.
     */
    @Override
    public Map<String, String> getCommandTitles(String controllerType, String controllerMode, ArrayList<String> commandTitles, int paramValueForModeParam) {
        Map<String, String> commandTitlesMap = new HashMap<>();

        for (ChannelCommand_v2 command : ChannelCommandsManager.getInstance().getCommandsOfChannel(
                controllerType, controllerMode)) {
            if (command.getType() == ChannelCommandType.OutStop) {
                commandTitlesMap.put(command.getKey(), ChannelCommandType.OutStop.getName());
            } else if (command.getType() == ChannelCommandType.DiscreteInverse) {
                commandTitlesMap.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
            } else {
                int commandTitleIndex = 0;
                // With at most one title there is no second text for off or inactive commands, so
                // they get no entry at all instead of sharing the first title.
                if (commandTitles.size() <= 1 && (command.getType() == ChannelCommandType.OutOff ||
                        command.getType() == ChannelCommandType.InInactive)) {
                    continue;
                }
                // With two or more titles the off or inactive command takes the second entry.
                // Titles beyond index 1 are never used.
                if (commandTitles.size() > 1 && (command.getType() == ChannelCommandType.OutOff ||
                        command.getType() == ChannelCommandType.InInactive)) {
                    commandTitleIndex = 1;
                }

                // This guard covers the empty list: with no titles, index 0 is not below size 0,
                // so only OutStop and DiscreteInverse end up in the map.
                if (commandTitleIndex < commandTitles.size()) {
                    commandTitlesMap.put(command.getKey(), commandTitles.get(commandTitleIndex));
                }
            }
        }

        return commandTitlesMap;
    }


    /**
     * Compares bit 15 of the flags with BIT_VALUE_OF_AUTO_HANDLING_TRUE (0), so a clear bit
     * reports auto and a set bit reports manual.
     */
    public static boolean isAutoHandlingFlag(byte flagsValue) {
        return (HexHelper.getBit(BIT_NUMBER_OF_AUTO_HANDLING, flagsValue) == BIT_VALUE_OF_AUTO_HANDLING_TRUE);
    }


    /**
     * Used by needSetCommandsTitles, and through getModeCode(NetworkDevice) it treats a missing
     * parameter 0 as value 0.
     */
    private boolean isModeRelay(NetworkDevice device) {
        return (getModeCode(device) == MODE_RELAY);
    }


    /**
     * Reads parameter 0 from the device and reduces it with the int overload. A device without
     * that parameter is handled as if the value were 0.
     */
    public byte getModeCode(NetworkDevice device) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE,
                device.getParameters());

        return getModeCode((param == null ? 0 : param.getValue()));
    }


    /**
     * Delegates the sensor-mode test to ModeSensorHelper. Callers here pass either a full mode
     * value or an already reduced mode code.
     */
    public boolean isModeWithSensor(int paramValueForModeParam) {
        return ModeSensorHelper.isModeWithSensor(paramValueForModeParam);
    }


    /**
     * Maps the mode code to a visual-type number: relay 28, sensor modes 6, motion 7, watering 19,
     * door 18 and anything else 0. The sensor test runs before the motion, door and watering
     * comparisons, so a code it accepts never reaches them.
     */
    public int getVisualTypeByMode(int paramValueForModeParam) {
        int paramValueForVisualTypeParam;
        byte modeCode = getModeCode(paramValueForModeParam);

        if (modeCode == MODE_RELAY) {
            paramValueForVisualTypeParam = 28;
        } else if (isModeWithSensor(modeCode)) {
            paramValueForVisualTypeParam = 6;
        } else if (modeCode == MODE_MOTION) {
            paramValueForVisualTypeParam = 7;
        } else if (modeCode == MODE_WATERING) {
            paramValueForVisualTypeParam = 19;
        } else if (modeCode == MODE_DOOR) {
            paramValueForVisualTypeParam = 18;
        } else {
            paramValueForVisualTypeParam = 0;
        }

        return paramValueForVisualTypeParam;
    }


    /*
        Получить ключи всех возможных команд всех каналов контроллера
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        // The union of every channel command key any method here can return. The LinkedHashSet
        // keeps OutOn, OutOff, OutStop, InActive, InInactive, InValue, DiscreteInverse in that
        // order for callers.
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        commandsKeys.add(ChannelCommandType.OutOn.toString());
        commandsKeys.add(ChannelCommandType.OutOff.toString());
        commandsKeys.add(ChannelCommandType.OutStop.toString());
        commandsKeys.add(ChannelCommandType.InActive.toString());
        commandsKeys.add(ChannelCommandType.InInactive.toString());
        commandsKeys.add(ChannelCommandType.InValue.toString());
        commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());

        return commandsKeys;
    }


    /*
        Получить ключи всех команд, которые можно отправлять конкретному каналу при указанном
        режиме указанного контроллера и указанном режиме канала
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel,
                                                                       int controllerMode,
                                                                       byte channelMode) {
        // A null channel yields an empty set rather than an exception.
        if (selectedChannel == null)
            return new LinkedHashSet<>();

        // Channel 1 accepts only InValue whatever the mode. The check runs before the mode lookup,
        // so it overrides the relay branch that would otherwise give it discrete commands.
        if (selectedChannel.getNumber() == CH_NUMB_IN_BUTTON) {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }

        byte modeCode = getModeCode(controllerMode);

        // In relay mode the channelMode argument, not the channel's stored type, decides between
        // OutStop and OutOff for the output.
        if (modeCode == MODE_RELAY) {
            return getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(selectedChannel, channelMode);
        }

        else if (modeCode == MODE_MOTION || modeCode == MODE_WATERING || modeCode == MODE_DOOR) {
            // Motion, watering and door always offer OutOff rather than OutStop on outputs,
            // whatever the channel mode.
            return getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscrete(selectedChannel);
        } else if (isModeWithSensor(modeCode)) {
            // Sensor modes give inputs InValue and the output on, off and inverse.
            return getCommandsKeysOfChannelWithInChannelAnalogAndOutChannelDiscrete(selectedChannel);
        }

        // Mode codes no branch recognises get no commands.
        return new LinkedHashSet<>();
    }


    /*
        Получить ключи команд канала, который имеет тип дискретный вход или тип дискретный выход

        1. Если канал - входной, то
            inActive и inInactive
        2. Иначе (канал - выходной)
            outOn, outStop, discreteInverse (для импульсного режима канала) или
            outOn, outOff, discreteInverse
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(
            Channel channel, byte channelModeCode) {
        // Input versus output is decided from the channel's type through
        // ChannelsHelper.isInChannelByType, not from its number, so any channel whose type is
        // input gets InActive and InInactive.
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            commandsKeys.add(ChannelCommandType.InActive.toString());
            commandsKeys.add(ChannelCommandType.InInactive.toString());
        } else {
            commandsKeys.add(ChannelCommandType.OutOn.toString());

            // Only MODE_CH_OUT_IMPULSE (1) swaps OutOff for OutStop. Any other byte, including -1
            // from getChannelMode for an unknown mode, gives OutOff.
            if (channelModeCode == MODE_CH_OUT_IMPULSE) {
                commandsKeys.add(ChannelCommandType.OutStop.toString());
            } else {
                commandsKeys.add(ChannelCommandType.OutOff.toString());
            }

            commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commandsKeys;
    }


    /*
        Получить ключи всех команд, которые можно отправлять конкретному каналу при указанном режиме указанного контроллера
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel,
                                                          int controllerMode) {
        // A null channel yields an empty set.
        if (channel == null)
            return new LinkedHashSet<>();

        // Channel 1 again takes only InValue, before any mode handling.
        if (channel.getNumber() == CH_NUMB_IN_BUTTON) {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }

        // getModeCode is applied twice here: the inner call extracts the mode bits from the value
        // and the outer call reduces that byte again before the switch.
        byte modeCode = getModeCode(getModeCode(controllerMode));

        switch (modeCode) {
            case MODE_RELAY:
                // Unlike the channel-mode overload above, this relay branch reads impulse from the
                // channel's own type.
                return getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(channel);

            case MODE_MOTION:
            case MODE_WATERING:
            case MODE_DOOR:
                return getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscrete(channel);

            // Codes 10 to 15 go to the analog-input helper, which gives inputs InValue and outputs
            // on, off and inverse.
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


    /*
        Получить ключи команд канала, который имеет тип дискретный вход или тип дискретный выход;
        для выходного канала набор команд зависит от типа канала (импульсный или нет)
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse(Channel channel) {
        // Same split as the channel-mode variant, but the output's impulse flag comes from
        // ChannelsHelper.isImpulseByType on the channel type, so a change to the channel type
        // changes the command set.
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            commandsKeys.add(ChannelCommandType.InActive.toString());
            commandsKeys.add(ChannelCommandType.InInactive.toString());
        } else {
            commandsKeys.add(ChannelCommandType.OutOn.toString());

            // An impulse output gets OutStop, anything else OutOff; OutOn and DiscreteInverse are
            // added in both cases.
            if (ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                commandsKeys.add(ChannelCommandType.OutStop.toString());
            } else {
                commandsKeys.add(ChannelCommandType.OutOff.toString());
            }

            commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commandsKeys;
    }

    /*
        Получить ключи команд (активность - дискретный вход), которые можно отправлять указанному каналу указанного контроллера,
        который имеет тип дискретный вход или тип дискретный выход при режиме работы с дискретными командами

        1. Если канал - входной, то
            1.1 inActive и inInactive
        2. Иначе (канал - выходной)
            2.1 outOn, outOff, discreteInverse
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscrete(Channel channel) {
        // No impulse case here: outputs always get OutOn, OutOff and DiscreteInverse, and inputs
        // InActive and InInactive, both decided from the channel type.
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            commandsKeys.add(ChannelCommandType.InActive.toString());
            commandsKeys.add(ChannelCommandType.InInactive.toString());
        } else {
            commandsKeys.add(ChannelCommandType.OutOn.toString());
            commandsKeys.add(ChannelCommandType.OutOff.toString());
            commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commandsKeys;
    }


    /*
        Получить ключи команд (значение - аналоговый вход), которые можно отправлять указанному каналу указанного контроллера,
        который имеет тип аналоговый вход или тип дискретный выход при режиме работы с аналоговыми командами

        0.1. Если канал - канал 1 (кнопка), то
            команды не отправляем
        0.2. Если канал - входной, то
            команда InValue
        0.3. Если канал - выходной, то
            outOn, outOff, discreteInverse
     */
    private LinkedHashSet<String> getCommandsKeysOfChannelWithInChannelAnalogAndOutChannelDiscrete(Channel channel) {
        // Inputs are identified by channel type, so every channel typed as input in a sensor mode
        // gets InValue only.
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        // Channel 1 gets an empty set from this helper before its type is checked.
        if (channel.getNumber() == CH_NUMB_IN_BUTTON) {
            return commandsKeys;
        }

        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            commandsKeys.add(ChannelCommandType.InValue.toString());
        } else {
            commandsKeys.add(ChannelCommandType.OutOn.toString());
            commandsKeys.add(ChannelCommandType.OutOff.toString());
            commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commandsKeys;
    }


    /*
        Получить ключи возможных команд всех параметров контроллера
     */
    @Override
    public Set<String> getCommandsKeysOfParameters() {
        // Parameters share a single command, OutSetValue. This is a HashSet, so, unlike the
        // LinkedHashSets elsewhere, iteration order is not fixed.
        Set<String> commandsKeys = new HashSet<>();

        commandsKeys.add(ChannelCommandType.OutSetValue.toString());

        return commandsKeys;
    }


    /*
        Получить ключи всех возможных команд конкретного параметра контроллера
        указанного вида при указанном режиме работы контроллера

        Примечание:
         - режим управления параметром НЕ влияет на список возможных команд параметра
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param,
                                                                       int controllerMode, byte paramMode) {
        // The parameter mode is ignored; the result depends only on the parameter and the
        // controller mode.
        return getCommandsKeysOfParameter(param, controllerMode);
    }


    /*
        Получить ключи всех возможных команд конкретного параметра контроллера при указанном режиме работы контроллера
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param,
                                                            int controllerMode) {
        // A null parameter yields an empty set.
        if (param == null) {
            return new LinkedHashSet<>();
        }

        // Only sensor modes give a parameter any command. In all other modes every parameter gets
        // an empty set.
        if (isModeWithSensor(getModeCode(controllerMode))) {
            return getCommandsKeysOfParameterOfSensors(param);
        }

        return new LinkedHashSet<>();
    }


    private LinkedHashSet<String> getCommandsKeysOfParameterOfSensors(ControllersParameter parameter) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        // Parameter 7 is the only one that takes OutSetValue.
        // getControlParametersNumbersOfSensors, getOutControlParamsNumbersByModeOfSensors,
        // getParamValueOfSensors and getAllParamModesOfSensors use the same number.
        if (parameter.getNumber() == 7) {
            commandsKeys.add(ChannelCommandType.OutSetValue.toString());
        }

        return commandsKeys;
    }


    /*
        Вернуть ключи ВСЕХ команд, которые можно использовать для "управления"
        состоянием конкретного контроллера
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        // No command controls the controller as a whole, so scenario code works through channels
        // and parameters instead.
        return new LinkedHashSet<>();
    }


    /*
        Получить те номера каналов, через которые в принципе возможно управление состоянием

        Параметры:
            channels - каналы контроллера
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        // Channel 0 is the only control channel, whatever the channels collection holds.
        Set<Integer> controlChannelsNumbers = new LinkedHashSet<>();
        controlChannelsNumbers.add(CH_NUMB_OUT);

        return controlChannelsNumbers;
    }


    /*
        Получить все номера управляющих параметров для всех возможных состояний контроллера
     */
    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        // Sensor modes report parameter 7 as their control parameter; all other modes report none.
        if (isModeWithSensor(getModeCode(controllerMode))) {
            return getControlParametersNumbersOfSensors();
        }

        return new LinkedHashSet<>();
    }


    private Set<Integer> getControlParametersNumbersOfSensors() {
        // A new HashSet holding 7 on each call, so callers may modify it freely.
        Set<Integer> controlParametersNumbers = new HashSet<>();

        controlParametersNumbers.add(7);

        return controlParametersNumbers;
    }


    /*
        Получить все номера управляющих параметров с масками для всех возможных
        состояний контроллера
     */
    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        // Parameter 0 is the mask parameter for motion, door, watering and codes 10 to 15. Relay
        // and unknown codes have none, which makes every mask method below return its empty, false
        // or Integer.MIN_VALUE result for them.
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
                // Collections.singleton returns an immutable set, unlike the mutable HashSet of
                // the default branch, so callers must not add to the result.
                return Collections.singleton(0);

            default:
                return new HashSet<>();
        }
    }


    /*
        Вернуть ключи ВСЕХ команд, которые можно отправлять конкретному контроллеру
        указанного вида при указанном режиме работы контроллера
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        // No controller-level commands by mode key.
        return new LinkedHashSet<>();
    }


    /*
        Вернуть ключи ВСЕХ команд, которые можно отправлять конкретному контроллеру
        указанного вида при указанном режиме работы контроллера
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int paramValueForModeParam) {
        // No controller-level commands by mode value either.
        return new LinkedHashSet<>();
    }


    /*
        Вернуть ключи ВСЕХ!!! команд, которые можно отправлять конкретному каналу
        конкретного вида контроллера при указанном режиме этого вида контроллера
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        // The channel must not be null; its number is read first. Channel 1 then gets InValue in
        // every mode.
        if (channel.getNumber() == CH_NUMB_IN_BUTTON) {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }

        byte modeCode = getModeCode(controllerMode);

        // Relay is checked first and the sensor test before motion, door and watering; unknown
        // codes get an empty set.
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
        } else {
            return new LinkedHashSet<>();
        }
    }


    /**
     * These per-mode helpers decide by channel number and read impulse from getIsImpulse. Relay
     * lists inputs 2 and 3, while motion, door and watering list input 2 only.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfRelay(Channel channel) {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        if (channel.getNumber() == CH_NUMB_OUT) {
            commands.add(ChannelCommandType.OutOn.toString());
            if (channel.getIsImpulse()) {
                commands.add(ChannelCommandType.OutStop.toString());
            } else {
                commands.add(ChannelCommandType.OutOff.toString());
            }
            commands.add(ChannelCommandType.DiscreteInverse.toString());
        } else if (channel.getNumber() == CH_NUMB_IN || channel.getNumber() == CH_NUMB_IN2) {
            // Both relay inputs 2 and 3 take InActive and InInactive; any other channel number
            // gets an empty set.
            commands.add(ChannelCommandType.InActive.toString());
            commands.add(ChannelCommandType.InInactive.toString());
        }

        return commands;
    }


    /**
     * Same output handling as relay; only input 2 gets InActive and InInactive, so channel 3 has
     * no commands in motion mode.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfMotion(Channel channel) {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        if (channel.getNumber() == CH_NUMB_OUT) {
            commands.add(ChannelCommandType.OutOn.toString());
            if (channel.getIsImpulse()) {
                commands.add(ChannelCommandType.OutStop.toString());
            } else {
                commands.add(ChannelCommandType.OutOff.toString());
            }
            commands.add(ChannelCommandType.DiscreteInverse.toString());
        } else if (channel.getNumber() == CH_NUMB_IN) {
            // Input 2 is the motion input here.
            commands.add(ChannelCommandType.InActive.toString());
            commands.add(ChannelCommandType.InInactive.toString());
        }

        return commands;
    }


    /**
     * Door mode handles only output 0 and input 2, in the same way as motion.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfDoor(Channel channel) {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        if (channel.getNumber() == CH_NUMB_OUT) {
            commands.add(ChannelCommandType.OutOn.toString());
            if (channel.getIsImpulse()) {
                commands.add(ChannelCommandType.OutStop.toString());
            } else {
                commands.add(ChannelCommandType.OutOff.toString());
            }
            commands.add(ChannelCommandType.DiscreteInverse.toString());
        } else if (channel.getNumber() == CH_NUMB_IN) {
            commands.add(ChannelCommandType.InActive.toString());
            commands.add(ChannelCommandType.InInactive.toString());
        }

        return commands;
    }


    /**
     * Watering mode handles only output 0 and input 2, in the same way as motion and door.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfWatering(Channel channel) {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        if (channel.getNumber() == CH_NUMB_OUT) {
            commands.add(ChannelCommandType.OutOn.toString());
            if (channel.getIsImpulse()) {
                commands.add(ChannelCommandType.OutStop.toString());
            } else {
                commands.add(ChannelCommandType.OutOff.toString());
            }
            commands.add(ChannelCommandType.DiscreteInverse.toString());
        } else if (channel.getNumber() == CH_NUMB_IN) {
            commands.add(ChannelCommandType.InActive.toString());
            commands.add(ChannelCommandType.InInactive.toString());
        }

        return commands;
    }


    /**
     * In sensor modes the output gets on, off and inverse with no stop command, whatever its
     * impulse flag.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndModeOfSensors(Channel channel) {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        if (channel.getNumber() == CH_NUMB_OUT) {
            commands.add(ChannelCommandType.OutOn.toString());
            commands.add(ChannelCommandType.OutOff.toString());
            commands.add(ChannelCommandType.DiscreteInverse.toString());
        } else if (channel.getNumber() == CH_NUMB_IN_SENSOR1 ||
                channel.getNumber() == CH_NUMB_IN_SENSOR2 ||
                channel.getNumber() == CH_NUMB_IN_SENSOR3) {
            // Slots 2, 3 and 4 all take InValue; other channel numbers, including the energy
            // channels, get an empty set.
            commands.add(ChannelCommandType.InValue.toString());
        }

        return commands;
    }


    /*
        Вернуть ключи ВСЕХ!!! команд, которые можно отправлять конкретному параметру
        конкретного вида контроллера при указанном режиме этого вида контроллера
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        // Relay gives parameters no commands and sensor modes give parameter 7 OutSetValue; every
        // other mode gets an empty set.
        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_RELAY) {
            return getCommandsKeysOfControllerParamByControllerTypeAndModeOfRelay();
        } else if (isModeWithSensor(modeCode)) {
            return getCommandsKeysOfControllerParamByControllerTypeAndModeOfSensors(controllerParam);
        } else {
            return new LinkedHashSet<>();
        }
    }


    /**
     * Relay mode exposes no parameter commands.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndModeOfRelay() {
        return new LinkedHashSet<>();
    }


    /**
     * Returns OutSetValue only for parameter 7. The parameter must not be null because its number
     * is read directly.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndModeOfSensors(ControllersParameter parameter) {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        if (parameter.getNumber() == 7) {
            commands.add(ChannelCommandType.OutSetValue.toString());
        }

        return commands;
    }


    /*
        Вернуть заголовок конкретной команды конкретного параметра, который
        можно отправлять конкретному параметру конкретного вида контроллера при указанном
        режиме этого вида контроллера
     */
    @Override
    public String getCommandsTitleOfControllerParam(int paramValueForModeParam, ControllersParameter controllerParam, String commandKey) {
        // Only sensor modes have parameter command titles; other modes give ''.
        byte modeCode = getModeCode(paramValueForModeParam);

        if (isModeWithSensor(modeCode)) {
            return getCommandsTitleOfControllerParamOfSensors(controllerParam, commandKey);
        } else {
            return "";
        }
    }


    private String getCommandsTitleOfControllerParamOfSensors(ControllersParameter controllerParam, String commandKey) {
        // Both the number 7 and the OutSetValue key must match. Any other combination gives '' and
        // not null, so callers can append or compare without a null check.
        if ((controllerParam.getNumber() == 7) && commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return ChannelCommandType.OutSetValue.getName();
        } else {
            return "";
        }
    }


    @Override
    public String getModeTitleByModeKey(String modeKey) {
        // Mode keys are not used by this controller kind, so every key maps to ''.
        return "";
    }


    /*
        Вернуть код режима работы адаптера
     */
    @Override
    public byte getModeCode(int controllerMode) {
        // All mode dispatch in this class goes through here. It returns the mode bits that
        // ControllersParametersHelper.getModeBits extracts from the full parameter value.
        return ControllersParametersHelper.getModeBits(controllerMode);
    }


    @Override
    public String getModeKey(int controllerMode) {
        return "";
    }


    /*
        Получить заголовок режима, который будет использоваться при отображении
        статистики и при выборе режима пользователем
     */
    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        // Relay returns its bare title. Other known modes append '/' and then Auto or Manual from
        // the flags, so motion in auto reads as the motion title, a slash and the auto title; a
        // sensor mode whose title is '' gives only the auto or manual word, and unknown codes give
        // ''.
        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_RELAY) {
            return getModeTitleForStatisticsOfRelay();
        }

        String modeTitle;
        if (isModeWithSensor(modeCode)) {
            modeTitle = getModeTitleForStatisticsOfSensors(controllerMode);
        } else if (modeCode == MODE_MOTION) {
            modeTitle = getModeTitleForStatisticsOfMotion();
        } else if (modeCode == MODE_DOOR) {
            modeTitle = getModeTitleForStatisticsOfDoor();
        } else if (modeCode == MODE_WATERING) {
            modeTitle = getModeTitleForStatisticsOfWatering();
        } else {
            return "";
        }

        // The slash is added only after a non-empty title, so an unresolved sensor title does not
        // leave a leading '/'.
        if (modeTitle.equals("") == false) {
            modeTitle += "/";
        }

        // The same full mode value is passed on so its flags byte can be read.
        modeTitle += getTitleOfAutoOrManualMode(controllerMode);

        return modeTitle;
    }


    private String getTitleOfAutoOrManualMode(int paramValueForModeParam) {
        String modeTitle;

        // The flags come from getFlagsByte of the same value, and bit 15 clear means auto.
        if (isAutoHandlingFlag(ControllersParametersHelper.getFlagsByte(paramValueForModeParam))) {
            modeTitle = AppCore.getContext().getString(R.string.controllers_channel_mode_auto);
        } else {
            modeTitle = AppCore.getContext().getString(R.string.controllers_channel_mode_manual);
        }

        return modeTitle;
    }


    /**
     * These four return fixed string resources through AppCore's context; the text does not depend
     * on the mode value.
     */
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
     * Titles are built from SENSOR_TYPES values in map order, and the index comes from
     * getModeNumberFromModeByte_Sensors through getSensors in the same order, so the two stay
     * aligned as long as both read SENSOR_TYPES.
     */
    private String getModeTitleForStatisticsOfSensors(int paramValueForModeParam) {
        ArrayList<String> sensorsNames = ModeSensorHelper.getTitlesOfModesBySensorsTypes(SENSOR_TYPES.values());

        int modeNumber = getModeNumberFromModeByte_Sensors(paramValueForModeParam);

        // An index outside the list, for example -1 or one past the end, yields '' instead of
        // throwing.
        if (modeNumber >= 0 && modeNumber < sensorsNames.size()) {
            return sensorsNames.get(modeNumber);
        }

        return "";
    }


    /**
     * Resolves the sensor's position in getSensors from the mode value; the result is used as an
     * index into the title list.
     */
    private int getModeNumberFromModeByte_Sensors(int paramValueForModeParam) {
        return ModeSensorHelper.getModeNumberFromModeParamValue(paramValueForModeParam, getSensors());
    }


    /**
     * A new list on each call, in SENSOR_TYPES order, so callers cannot change the map through it.
     */
    private ArrayList<Byte> getSensors() {
        return new ArrayList<Byte>(SENSOR_TYPES.values());
    }


    /*
        Получить ключи ВСЕХ каналов, которые используются режимом работы данного типа контроллера
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        // Lists the channels a scenario clause may use in the current mode. Relay is checked
        // first, then the sensor test, then motion, door and watering; unknown codes get none.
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
     * Relay always lists output 0, button 1 and input 2.
     */
    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfRelay(Collection<ControllersParameter> controllerParams) {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();

        numbers.add(CH_NUMB_OUT);
        numbers.add(CH_NUMB_IN_BUTTON);
        numbers.add(CH_NUMB_IN);

        // Channel 3 is added only when the energy-monitor helper is null or reports that no energy
        // monitor is in use for these parameters.
        if (mEnergyMonitorHelper == null || (mEnergyMonitorHelper.isEnergyMonitorUsed(controllerParams) == false)) {
            numbers.add(CH_NUMB_IN2);
        }

        return numbers;
    }


    /**
     * Motion, door and watering list the same three channels: output 0, button 1 and input 2.
     */
    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfMotion() {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();

        numbers.add(CH_NUMB_OUT);
        numbers.add(CH_NUMB_IN_BUTTON);
        numbers.add(CH_NUMB_IN);

        return numbers;
    }


    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfDoor() {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();

        numbers.add(CH_NUMB_OUT);
        numbers.add(CH_NUMB_IN_BUTTON);
        numbers.add(CH_NUMB_IN);

        return numbers;
    }


    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfWatering() {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();

        numbers.add(CH_NUMB_OUT);
        numbers.add(CH_NUMB_IN_BUTTON);
        numbers.add(CH_NUMB_IN);

        return numbers;
    }


    /**
     * Sensor modes list output 0 and slot 2, then 3 and 4 only when ModeSensorHelper finds a
     * second or third reading for the configured sensor type.
     */
    private LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeOfSensors(Collection<ControllersParameter> controllerParams) {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();

        numbers.add(CH_NUMB_OUT);
        numbers.add(CH_NUMB_IN);

        if (ModeSensorHelper.isSecondChannelBySensorType(controllerParams)) {
            numbers.add(CH_NUMB_IN2);
        }

        if (ModeSensorHelper.isThirdChannelBySensorType(controllerParams)) {
            numbers.add(CH_NUMB_IN_SENSOR3);
        }

        // The button is added last, so it follows the sensor slots in iteration order, unlike the
        // other modes, where it comes second.
        numbers.add(CH_NUMB_IN_BUTTON);

        return numbers;
    }


    /*
        Получить номера всех выходных каналов контроллера указанного вида
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // Channel 0 is the only output in every mode, whatever channels or params hold.
        LinkedHashSet<Integer> outChannelsNumbers = new LinkedHashSet<>();
        outChannelsNumbers.add(CH_NUMB_OUT);

        return outChannelsNumbers;
    }


    /*
        Получить все номера управляющих параметров при конкретном режиме, которые учитываются при каналах с текущими значениями
     */
    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        // Only sensor modes have a control parameter tied to current channel values, and that
        // parameter is 7.
        if (isModeWithSensor(getModeCode(controllerMode))) {
            return getOutControlParamsNumbersByModeOfSensors();
        }

        return new LinkedHashSet<>();
    }


    /**
     * Returns a new set holding parameter 7.
     */
    private LinkedHashSet<Integer> getOutControlParamsNumbersByModeOfSensors() {
        LinkedHashSet<Integer> outControlParamsNumbers = new LinkedHashSet<>();
        outControlParamsNumbers.add(7);

        return outControlParamsNumbers;
    }


    /*
        Можно ли пользователю указывать значение для команды, которая отправляется
        конкретному контроллеру
     */
    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        // Controller-level commands never take a user value.
        return false;
    }


    /*
        Можно ли пользователю указывать значение для данной команды, которая отправляется
        конкретному каналу конкретного вида контроллера
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        // Of the channel commands, only InValue lets the user enter a value; every other key,
        // including OutSetValue, returns false here.
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }


    /*
        Можно ли пользователю указывать значение для данной команды, которая отправляется
        конкретному параметру конкретного вида контроллера
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        // For parameters, only OutSetValue takes a user-entered value.
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }


    /*
        Получить значения всех каналов контроллера указанного вида при указанном ключе
        команды и значении команды
     */
    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        // No command sets channel values at controller level, so the map is always empty.
        return new HashMap<Integer, Integer>();
    }


    /*
        Получить значение параметра контроллера указанного вида при указанном ключе
        команды и значении команды
     */
    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        // Only sensor modes convert a command into a parameter value; other modes return
        // VALUE_UNDEFINED.
        if (isModeWithSensor(getModeCode(controllerMode))) {
            return getParamValueOfSensors(paramNumber, commandKey, controlChanelValue);
        }

        return ControllersParametersHelper.VALUE_UNDEFINED;
    }


    private int getParamValueOfSensors(int parameterNumber, String commandKey, int commandValue) {
        if ((parameterNumber == 7) && commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            // Multiplies by 10: a command value of 22 gives 220, the value
            // DEFAULT_VALUE_TEMP_HUM_COMFORT holds. Inputs above 214748364 overflow int.
            return commandValue * 10;
        }

        return ControllersParametersHelper.VALUE_UNDEFINED;
    }


    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        // State keys are not mapped to controller commands, in either direction.
        return "";
    }


    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }


    /*
        Получить ключ команды контроллера по значениям его каналов
     */
    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        // No controller command is derived from channel values.
        return "";
    }


    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        // Integer.MIN_VALUE is this class's "no value" result for int lookups.
        return Integer.MIN_VALUE;
    }


    /*
        Получить номер комплексного виртуального канала контроллера
     */
    @Override
    public int getNumberOfComplexVirtualChannel() {
        // Returns channel 10, which none of the channel lists in this class include.
        return CH_NUMB_VIRTUAL;
    }


    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        // -1 reports that no channel carries a significant value for any command.
        return -1;
    }


    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        // No significant channel value exists, so the usual Integer.MIN_VALUE marker is returned.
        return Integer.MIN_VALUE;
    }


    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        // No display-mode parameter exists for this controller kind.
        return null;
    }



    /*
        Получить одинаковый список всех возможных состояний - для кнопки старого вида
        и для кнопки основанной на состояниях
     */
    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        // No states in any mode, so a state-based button offers nothing for this controller.
        return new LinkedHashSet<>();
    }


    /*
        Получить одинаковый список всех возможных состояний контроллера - для кнопки,
        основанной на состояниях - при конкретном режиме указанного вида контроллера

        Примечание:
         - если ничего не возвращено, то контроллеру нет смысла вообще задавать состояния
           (т.е. он не может быть в каком-то из возможных состояний)
     */
    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        // Always empty, so per the method's note there is no point in assigning states to this
        // controller in any mode.
        return new LinkedHashSet<>();
    }


    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode,
                                                                                       Collection<Channel> channels,
                                                                                       Collection<ControllersParameter> params) {
        // The channel mode is ignored and the call goes straight to the mode-only variant.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }


    /*
        Получить ключи состояний канала при конкретном режиме указанного вида контроллера
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels,
                                                                         Collection<ControllersParameter> params) {
        // Here the motion, door and watering checks come before the sensor test, the reverse of
        // the command methods.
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
            return getStatesKeysOfChannelByControllerModeOfSensors(channelNumber);
        } else {
            return new LinkedHashSet<>();
        }
    }


    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfRelay(int channelNumber) {
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();

        // Relay output states are on and off; inputs 2 and 3 use active and inactive, and other
        // channels get none.
        if (channelNumber == CH_NUMB_OUT) {
            statesKeys.add(ChannelState.OutOn.getKey());
            statesKeys.add(ChannelState.OutOff.getKey());
        } else if (channelNumber == CH_NUMB_IN || channelNumber == CH_NUMB_IN2) {
            statesKeys.add(ChannelState.InActive.getKey());
            statesKeys.add(ChannelState.InInactive.getKey());
        }

        return statesKeys;
    }


    /*
        Получить ключи состояний канала при конкретном режиме указанного вида контроллера
        (Motion)

        0.1. Если канал - выходной, то
            OutOn, OutOff
        0.2. Если канал - входной, то
            InActive, InInactive
    */
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfMotion(int channelNumber) {
        // Only input 2 has states in motion mode.
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();

        if (channelNumber == CH_NUMB_OUT) {
            statesKeys.add(ChannelState.OutOn.getKey());
            statesKeys.add(ChannelState.OutOff.getKey());
        } else if (channelNumber == CH_NUMB_IN) {
            statesKeys.add(ChannelState.InActive.getKey());
            statesKeys.add(ChannelState.InInactive.getKey());
        }

        return statesKeys;
    }


    /*
       Получить ключи состояний канала при конкретном режиме указанного вида контроллера
       (Watering)

       0.1. Если канал - выходной, то
           OutOn, OutOff
       0.2. Если канал - входной, то
           InValue, InInactive
   */
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfWatering(int channelNumber) {
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();

        if (channelNumber == CH_NUMB_OUT) {
            statesKeys.add(ChannelState.OutOn.getKey());
            statesKeys.add(ChannelState.OutOff.getKey());
        } else if (channelNumber == CH_NUMB_IN) {
            // Watering input states are InValue and InInactive, not InActive as in motion mode.
            statesKeys.add(ChannelState.InValue.getKey());
            statesKeys.add(ChannelState.InInactive.getKey());
        }

        return statesKeys;
    }


    /*
       Получить ключи состояний канала при конкретном режиме указанного вида контроллера
       (Door)

       0.1. Если канал - выходной, то
           OutOn, OutOff
       0.2. Если канал - входной, то
           InValue, InInactive
   */
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfDoor(int channelNumber) {
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();

        if (channelNumber == CH_NUMB_OUT) {
            statesKeys.add(ChannelState.OutOn.getKey());
            statesKeys.add(ChannelState.OutOff.getKey());
        } else if (channelNumber == CH_NUMB_IN) {
            // Door input states match watering: InValue and InInactive.
            statesKeys.add(ChannelState.InValue.getKey());
            statesKeys.add(ChannelState.InInactive.getKey());
        }

        return statesKeys;
    }


    /*
        Получить ключи состояний канала при конкретном режиме указанного вида контроллера
    */
    private LinkedHashSet<String> getStatesKeysOfChannelByControllerModeOfSensors(int channelNumber ) {
        // Sensor slots 2 to 4 have only InValue; the button and energy channels have no states.
        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();

        if (channelNumber == CH_NUMB_OUT) {
            statesKeys.add(ChannelState.OutOn.getKey());
            statesKeys.add(ChannelState.OutOff.getKey());
        } else if (channelNumber == CH_NUMB_IN_SENSOR1 ||
                channelNumber == CH_NUMB_IN_SENSOR2 ||
                channelNumber == CH_NUMB_IN_SENSOR3 ) {
            statesKeys.add(ChannelState.InValue.getKey());
        }

        return statesKeys;
    }


    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        // Command titles come from elsewhere; this helper adds none.
        return "";
    }


    /*
        Получить режим указанного канала при текущем режиме контроллера
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        // Reads the mode from parameter 0. Relay distinguishes inputs 2 and 3 from the rest, the
        // other known modes distinguish sensor slots 2 to 4, and unknown codes return -1.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                PARAM_NUMB_RELAY_MODE_TYPE, controller.getParameters());

        // A missing parameter 0 is treated as value 0.
        int paramValueForModeParam = (param == null ? 0 : param.getValue());

        byte modeCode = getModeCode(paramValueForModeParam);

        if (modeCode == MODE_RELAY) {
            return getChannelModeOfRelay(channel);
        } else if (isModeWithSensor(modeCode) || modeCode == MODE_MOTION ||
                modeCode == MODE_DOOR || modeCode == MODE_WATERING) {
            return getChannelModeOfSensors(channel);
        }

        // -1 matches no channel mode constant;
        // getCommandsKeysOfChannelWithInChannelDiscreteAndOutChannelDiscreteOrImpulse treats it as
        // non-impulse.
        return -1;
    }


    /**
     * Inputs 2 and 3 return 0. Every other channel, including button 1, is treated as output and
     * returns 1 when impulse and 0 otherwise.
     */
    private byte getChannelModeOfRelay(Channel channel) {
        // входные каналы
        if (isInChannelOfRelay(channel.getNumber())) {
            return getModeOfInChannelOfRelay();
        }

        // выходные каналы
        return getModeOfOutChannel_DiscreteOrImpulse(channel);
    }


    /**
     * Slots 2 to 4 return MODE_CH_IN_VALUE (0) and every other channel returns MODE_CH_OUT_STATIC
     * (0), so in these modes the result is 0 for any channel.
     */
    private byte getChannelModeOfSensors(Channel channel) {
        // входные каналы
        if (isInChannelOfSensor(channel.getNumber())) {
            return getModeOfInChannel_ValueOnly();
        }

        // выходные каналы
        return getModeOfOutChannel_DiscreteOnly();
    }


    /**
     * The impulse flag comes from the channel's getIsImpulse, not from parameter 1.
     */
    private byte getModeOfOutChannel_DiscreteOrImpulse(Channel channel) {
        return channel.getIsImpulse() ? MODE_CH_OUT_IMPULSE : MODE_CH_OUT_STATIC;
    }


    private byte getModeOfOutChannel_DiscreteOnly() {
        return MODE_CH_OUT_STATIC;
    }


    /**
     * Returns 0, the same value as MODE_CH_IN_UNLINKED, whatever the link parameter holds.
     */
    private byte getModeOfInChannelOfRelay() {
        return 0;
    }


    private byte getModeOfInChannel_ValueOnly() {
        return MODE_CH_IN_VALUE;
    }


    /*
        Получить все режимы для указанного параметра
     */
    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        // Only sensor modes give parameters any mode.
        if (isModeWithSensor(getModeCode(controllerMode))) {
            return getAllParamModesOfSensors(paramNumber);
        }

        return new LinkedHashSet<>();
    }


    /**
     * Parameter 7 has a single mode; every other parameter has none.
     */
    private LinkedHashSet<Byte> getAllParamModesOfSensors(int parameterNumber) {
        if (parameterNumber == 7) {
            return getModesOfParamComfort();
        }

        return new LinkedHashSet<>();
    }


    /**
     * The only mode offered is MODE_PARAM_VALUE (0).
     */
    private LinkedHashSet<Byte> getModesOfParamComfort() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        modes.add(MODE_PARAM_VALUE);

        return modes;
    }


    /*
        Получить режим параметра, который управляет значением указанного параметра
     */
    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter parameter) {
        // Reads the mode from parameter 0, using 0 when it is missing, and returns -1 outside
        // sensor modes.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                PARAM_NUMB_RELAY_MODE_TYPE, controller.getParameters());
        int paramValueForModeParam = (param == null ? 0 : param.getValue());

        byte modeCode = getModeCode(paramValueForModeParam);

        if (isModeWithSensor(modeCode)) {
            return getParamModeOfSensors(parameter);
        }

        return -1;
    }


    /**
     * Parameter 7 is in MODE_PARAM_VALUE and every other parameter reports -1.
     */
    private byte getParamModeOfSensors(ControllersParameter parameter) {
        if (parameter.getNumber() == 7) {
            return MODE_PARAM_VALUE;
        } else {
            return -1;
        }
    }


    /*
        Получить значение канала по значению его контроллера при указанном режиме указанного вида контроллера
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(
            int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // Relay, motion, door, watering and sensor modes share the same mapping: OutSetValue
        // passes the value through, OutOn gives 1, OutOff and OutStop give 0, and any other key
        // gives Integer.MIN_VALUE. channelNumber is not consulted.
        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_RELAY || modeCode == MODE_MOTION
                || modeCode == MODE_DOOR || modeCode == MODE_WATERING)  {
            return getChannelValueByCommandKeyOfRelay(commandKey, channelValue);
        } else if (isModeWithSensor(modeCode)) {
            return getChannelValueByCommandKeyOfSensors(commandKey, channelValue);
        }

        // Unknown mode codes give Integer.MIN_VALUE.
        return Integer.MIN_VALUE;
    }


    /*
        Получить значение канала по конкретной команде и значению канала при указанном
        режиме указанного вида контроллера
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber,  String commandKey, int channelValue) {
        // Same dispatch and results as getChannelValueByCommandKeyAndControllerValue, so the two
        // stay interchangeable for this controller kind.
        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_RELAY || modeCode == MODE_MOTION
                || modeCode == MODE_DOOR || modeCode == MODE_WATERING) {
            return getChannelValueByCommandKeyOfRelay(commandKey, channelValue);
        } else if (isModeWithSensor(modeCode)) {
            return getChannelValueByCommandKeyOfSensors(commandKey, channelValue);
        }

        return Integer.MIN_VALUE;
    }


    private int getChannelValueByCommandKeyOfRelay(String commandKey, int channelValue) {
        // For example, OutSetValue with 37 returns 37, OutOn returns 1 whatever value is passed,
        // and InActive returns Integer.MIN_VALUE.
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        } else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        }

        // Keys such as InActive, InValue or DiscreteInverse have no fixed channel value and return
        // Integer.MIN_VALUE.
        return Integer.MIN_VALUE;
    }


    /**
     * Identical to the relay mapping; both are kept separate per mode family.
     */
    private int getChannelValueByCommandKeyOfSensors(String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        } else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        }

        return Integer.MIN_VALUE;
    }


    /*
        Получить значение параметра по заданному значению параметра при указанном режиме
        указанного вида контроллера
     */
    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        // Only sensor modes map a parameter value; commandKey is not read.
        if (isModeWithSensor(getModeCode(controllerMode))) {
            return getParamValueByCommandKeyOfSensors(paramNumber, controlChannelValue);
        }

        return Integer.MIN_VALUE;
    }


    /**
     * Parameter 7 passes the value through unchanged, unlike getParamValueOfSensors, which
     * multiplies it by 10.
     */
    private int getParamValueByCommandKeyOfSensors(int parameterNumber, int parameterValue) {
        if (parameterNumber == 7) {
            return parameterValue;
        }

        return Integer.MIN_VALUE;
    }


    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        // Only parameter numbers in getControlParametersMaskNumbers, which is parameter 0 in the
        // masked modes, get past this check.
        if (getControlParametersMaskNumbers(controllerMode).contains(paramNumber) == false)
            return Integer.MIN_VALUE;

        byte modeCode = getModeCode(controllerMode);
        // After the check only motion, watering, door and codes 10 to 15 reach this switch, all
        // sending the key to the auto/manual helper.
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


    /**
     * SetParamAuto returns 0x7FFF and SetParamManual returns 0x8000; any other key returns
     * Integer.MIN_VALUE.
     */
    private int getParamMaskAndValueByCommandKey_WithModeAutoManual(String commandKey) {
        if (commandKey.equals(ChannelCommandType.SetParamAuto.toString())) {
            return MASK_MODE_AUTO;
        } else if (commandKey.equals(ChannelCommandType.SetParamManual.toString())) {
            return MASK_MODE_MANUAL;
        }

        return Integer.MIN_VALUE;
    }


    /*
        Получить ключ команды, которая может дать конкретное значение канала
        конкретного вида контроллера при конкретном режиме контроллера.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        // Channel 1 maps to InValue before the mode is looked at, whatever the value.
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            return ChannelCommandType.InValue.toString();
        }

        // The mode code matters only for non-output channels below; outputs depend on the value
        // and the impulse flag.
        byte modeCode = getModeCode(controllerMode);

        String commandKey;

        // An output channel that is not found in channels yields OutOff, without looking
        // at the value.
        if (isOutChannel(channelNumber)) {
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channel == null) {
                return ChannelCommandType.OutOff.toString();
            }

            // Value 0 becomes OutStop for an impulse channel and OutOff otherwise; any non-zero
            // value, negative included, becomes OutOn.
            if (channelValue == 0) {
                if (channel.getIsImpulse()) {
                    commandKey = ChannelCommandType.OutStop.toString();
                } else {
                    commandKey = ChannelCommandType.OutOff.toString();
                }
            } else {
                commandKey = ChannelCommandType.OutOn.toString();
            }
        } else {
            // In sensor modes slots 2 to 4 give InValue whatever the value; other non-output
            // channels give ''.
            if (isModeWithSensor(modeCode)) {
                if (channelNumber == CH_NUMB_IN_SENSOR1 ||
                        channelNumber == CH_NUMB_IN_SENSOR2 ||
                        channelNumber == CH_NUMB_IN_SENSOR3) {
                    return ChannelCommandType.InValue.toString();
                } else {
                    commandKey = "";
                }
            } else {
                // Other modes read inputs as discrete: 0 is inactive, a positive value active and
                // a negative value ''. For example, 5 gives InActive.
                if (channelValue == 0) {
                    commandKey = ChannelCommandType.InInactive.toString();
                } else if (channelValue > 0) {
                    commandKey = ChannelCommandType.InActive.toString();
                } else {
                    commandKey = "";
                }
            }
        }

        return commandKey;
    }


    /*
        Получить ключ команды, которая может дать конкретное значение параметра
        конкретного вида контроллера при конкретном режиме контроллера.
     */
    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        // The condition groups as (sensor mode and parameter 7), so any other combination returns
        // '' regardless of the value.
        return (isModeWithSensor(getModeCode(controllerMode)) == true) &&
                (paramNumber == 7) ?
                ChannelCommandType.OutSetValue.toString() :
                "";
    }


    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        // The same mask-number check as the other mask methods; relay and unknown modes return ''
        // here.
        if (getControlParametersMaskNumbers(controllerMode).contains(paramNumber) == false)
            return "";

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


    /**
     * Only parameter 0 and the exact values 0x7FFF and 0x8000 are recognised. Any other value, for
     * example 0x7FFE, gives ''.
     */
    private String getCommandKeyByParamMaskValue_WithModeAutoManual(int parameterNumber, int maskValue) {
        if (parameterNumber == 0) {
            if (maskValue == MASK_MODE_AUTO) {
                return ChannelCommandType.SetParamAuto.toString();
            } else if (maskValue == MASK_MODE_MANUAL) {
                return ChannelCommandType.SetParamManual.toString();
            }
        }

        return "";
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        // Non-mask parameters and modes without a mask get an empty set.
        if (getControlParametersMaskNumbers(controllerMode).contains(paramMaskNumber) == false)
            return new LinkedHashSet<>();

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
                return getCommandsKeysOfControllerParamMaskByControllerTypeAndMode_WithModeAutoManual(paramMaskNumber);

            default:
                return new LinkedHashSet<>();
        }
    }


    /**
     * Parameter 0 offers SetParamAuto then SetParamManual; other numbers get an empty set.
     */
    private LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode_WithModeAutoManual(int parameterNumber) {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        if (parameterNumber == 0) {
            commands.add(ChannelCommandType.SetParamAuto.toString());
            commands.add(ChannelCommandType.SetParamManual.toString());
        }

        return commands;
    }


    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        // Returns the mask title only for a parameter that passes the mask check.
        if (getControlParametersMaskNumbers(controllerMode).contains(paramNumber) == false)
            return "";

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
                return getTitleOfParamMask_WithModeAutoManual(paramNumber);

            default:
                return "";
        }
    }


    /**
     * Parameter 0's mask is titled with the control string resource; other numbers get ''.
     */
    private String getTitleOfParamMask_WithModeAutoManual(int parameterNumber) {
        if (parameterNumber != 0) {
            return "";
        }

        return AppCore.getContext().getString(R.string.control);
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        // All mask command keys regardless of mode, in auto then manual order.
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        commandsKeys.add(ChannelCommandType.SetParamAuto.toString());
        commandsKeys.add(ChannelCommandType.SetParamManual.toString());

        return commandsKeys;
    }


    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        // Turns a stored mask value into the command type's display name, or '' when no mask
        // applies.
        if (getControlParametersMaskNumbers(controllerMode).contains(paramNumber) == false)
            return "";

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


    /**
     * 0x7FFF shows as SetParamAuto's name and 0x8000 as SetParamManual's; anything else gives ''.
     */
    private String convertParamMaskValueFromModelToUi_WithModeAutoManual(int parameterNumber, int maskValue) {
        if (parameterNumber == 0) {
            if (maskValue == MASK_MODE_AUTO) {
                return ChannelCommandType.SetParamAuto.getName();
            } else if (maskValue == MASK_MODE_MANUAL) {
                return ChannelCommandType.SetParamManual.getName();
            }
        }

        return "";
    }


    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        // Inverse of convertParamMaskValueFromModelToUi, guarded by the same mask check.
        if (getControlParametersMaskNumbers(controllerMode).contains(paramNumber) == false)
            return Integer.MIN_VALUE;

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


    private int convertParamMaskValueFromUiToModel_WithModeAutoManual(int parameterNumber, String maskValue) {
        if (parameterNumber == 0) {
            // Matches the UI text against the command type names, so the text must equal getName
            // exactly; any other string gives Integer.MIN_VALUE.
            if (maskValue.equals(ChannelCommandType.SetParamAuto.getName())) {
                return MASK_MODE_AUTO;
            } else if (maskValue.equals(ChannelCommandType.SetParamManual.getName())) {
                return MASK_MODE_MANUAL;
            }
        }

        return Integer.MIN_VALUE;
    }


    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        // Only the mask parameter in masked modes can be an AND mask.
        if (getControlParametersMaskNumbers(controllerMode).contains(paramNumber) == false)
            return false;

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


    /**
     * Auto is an AND mask on parameter 0 (0x7FFF clears bit 15); manual is not, so its 0x8000 is
     * combined in another way, chosen by the caller.
     */
    private boolean isParamMaskAnd_WithModeAutoManual(int parameterNumber, String commandKey) {
        return parameterNumber == 0 && commandKey.equals(ChannelCommandType.SetParamAuto.toString());
    }


    @Override
    public boolean needSumChannelValue(int paramValueForModeParam, String commandKey, int channelNumber) {
        // Channel values are never summed for this controller kind, which matches
        // getSumChannelValue returning Integer.MIN_VALUE.
        return false;
    }


    /*
        Получить ключ команды канала, если его значение может задаваться одной единственной командой
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        // The channel number is compared with CH_NUMB_OUT.
        if (isOutChannel(channel.getNumber()) == false) {
            return "";
        }

        // A non-impulse output whose value is currently non-zero needs OutOff to switch it,
        // otherwise OutOn. Impulse outputs always get OutOn; a static output at 1 gives OutOff, at
        // 0 OutOn.
        if (ChannelsHelper.isImpulseByType(channel.getChannelType()) == false &&
                ChannelsHelper.getChannelValueAsInteger(channel) != 0) {
            return ChannelCommandType.OutOff.toString();
        } else {
            return ChannelCommandType.OutOn.toString();
        }
    }


    /*
        Получить "суммированное" значение канала, необходимое для отправки команды контроллеру,
        для указанного вида контроллера и указанной команды
     */
    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        // No summed value exists, matching needSumChannelValue.
        return Integer.MIN_VALUE;
    }


    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        // No string list of allowed channel values is offered.
        return false;
    }


    /*
        Получить индексы датчиков по номерам каналов
     */
    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        // Maps slots 2, 3 and 4 to sensor indexes 1, 2 and 3, the same mapping
        // getChannelIndexOfSensorByChannelNumber uses.
        LinkedHashMap<Integer, Integer> sensorsIndexesByChannelsNumbers = new LinkedHashMap<Integer, Integer>();
        sensorsIndexesByChannelsNumbers.put(CH_NUMB_IN_SENSOR1, 1);
        sensorsIndexesByChannelsNumbers.put(CH_NUMB_IN_SENSOR2, 2);
        sensorsIndexesByChannelsNumbers.put(CH_NUMB_IN_SENSOR3, 3);

        return sensorsIndexesByChannelsNumbers;
    }


    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        // Returns a copy, so callers cannot change SENSOR_TYPES; insertion order is kept.
        return new LinkedHashMap<>(SENSOR_TYPES);
    }


    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        byte sensorFirstIndex = 1;
        byte sensorSecondIndex = 2;
        byte sensorThirdIndex = 3;


        // Slots 2, 3 and 4 give indexes 1, 2 and 3.
        switch (channelNumber) {
            case CH_NUMB_IN_SENSOR1:
                return sensorFirstIndex;

            case CH_NUMB_IN_SENSOR2:
                return sensorSecondIndex;

            case CH_NUMB_IN_SENSOR3:
                return sensorThirdIndex;

            default:
                // Byte.MIN_VALUE (-128) marks a channel that is not a sensor slot.
                return Byte.MIN_VALUE;
        }
    }


    /*
        Получить режимы, которые можно пользователю показать в качестве вариантов режима
        работы контроллера
     */
    @Override
    public Set<Byte> getModes() {
        // Ten selectable codes: 0 to 3 and 10 to 15. This is a HashSet, so insertion order does
        // not carry over to iteration.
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


    /*
        Получить все режимы для указанного канала с учетом текущего режима контроллера
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        // Relay offers both output and input modes; sensor, motion, door and watering share the
        // sensor variant; unknown codes get none.
        byte modeCode = getModeCode(controllerMode);

        if (modeCode == MODE_RELAY) {
            return getAllChannelModesOfRelay(channelNumber);
        }

        else if (isModeWithSensor(modeCode) ||
                modeCode == MODE_MOTION || modeCode == MODE_DOOR || modeCode == MODE_WATERING)  {
            return getAllChannelModesOfSensors(channelNumber);
        }

        return new LinkedHashSet<>();
    }


    private LinkedHashSet<Byte> getAllChannelModesOfRelay(int channelNumber) {
        // выходные каналы
        if (isOutChannel(channelNumber)) {
            // Channel 0 offers static and impulse in relay mode.
            return getOutChannelsModes_ImpulseAndStatic();
        }

        // входные каналы
        if (isInChannelOfRelay(channelNumber)) {
            return getInChannelsModes_LinkedAndUnlinked();
        }

        return new LinkedHashSet<>();
    }


    /**
     * Outside relay the output is static only, and sensor slots 2 to 4 have the value mode only.
     */
    private LinkedHashSet<Byte> getAllChannelModesOfSensors(int channelNumber) {
        // выходные каналы
        if (isOutChannel(channelNumber)) {
            return getOutChannelsModes_StaticOnly();
        }

        // входные каналы - датчики
        if (isInChannelOfSensor(channelNumber)) {
            return getInChannelsModes_ValueOnly();
        }

        return new LinkedHashSet<>();
    }


    /**
     * Two distinct bytes, 0 and 1, so the set holds two modes in static then impulse order.
     */
    private LinkedHashSet<Byte> getOutChannelsModes_ImpulseAndStatic() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        modes.add(MODE_CH_OUT_STATIC);
        modes.add(MODE_CH_OUT_IMPULSE);

        return modes;
    }


    /**
     * A single MODE_CH_OUT_STATIC entry.
     */
    private LinkedHashSet<Byte> getOutChannelsModes_StaticOnly() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        modes.add(MODE_CH_OUT_STATIC);

        return modes;
    }


    /**
     * Unlinked (0) then linked (1) for relay inputs 2 and 3.
     */
    private LinkedHashSet<Byte> getInChannelsModes_LinkedAndUnlinked() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        modes.add(MODE_CH_IN_UNLINKED);
        modes.add(MODE_CH_IN_LINKED_TO_OUT);

        return modes;
    }


    /**
     * Static because it reads no instance state; returns only MODE_CH_IN_VALUE.
     */
    private static LinkedHashSet<Byte> getInChannelsModes_ValueOnly() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        modes.add(MODE_CH_IN_VALUE);

        return modes;
    }


    /*
        Проверить правильность указанного значения канала контроллера для указанного
        канала и указанного режима (задаваемого например значением параметра)
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        // Only channel 1 is checked for text input; every other channel accepts any text.
        if (channelNumber != CH_NUMB_IN_BUTTON) {
            return true;
        }

        // The text is parsed by convertChannelValueFromUiToModel, which reads channel 1 as analog
        // with factor 1.0.
        int channelValueForModel = convertChannelValueFromUiToModel(controllerMode, channelNumber, channelValueString);

        // The parsed value must lie in 0 to 9: a parse result of 7 passes, 12 or -1 fails.
        if (channelValueForModel < 0 || channelValueForModel > 9) {
            return false;
        } else {
            return true;
        }
    }


    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        // Button values must be 0 to 9; inputs 2 and 3 accept any value in codes 10 to 15 and only
        // non-negative values otherwise; power, voltage and amperage must be non-negative; all
        // other channels pass.
        switch (channelNumber) {
            case CH_NUMB_IN_BUTTON:
                return (channelValue >= 0 && channelValue <= 9);

            case CH_NUMB_IN:
            case CH_NUMB_IN2:
                // Codes 10 to 15 allow negative sensor readings on slots 2 and 3.
                switch(getModeCode(controllerMode)) {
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

            case CH_NUMB_ENERGY_MONITOR_POWER:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE:
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE:
                return (channelValue >= 0);

            default:
                return true;
        }
    }


    /*
        Является ли канал дискретным (принимающим только значения 0 или 1)
        при указанном режиме контроллера
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        // The mode is taken with getModeByte and then reduced by getModeCode. In relay, motion,
        // door and watering every channel counts as two-valued; in other modes only channel 0
        // does.
        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));

        return ((modeCode == MODE_RELAY) || (modeCode == MODE_MOTION) || (modeCode == MODE_WATERING) || (modeCode == MODE_DOOR))
                || (channelNumber == CH_NUMB_OUT);
    }


    @Override
    public boolean isSmoothChangingValueOfChannel(int paramValueForModeParam, int channelNumber) {
        // Output and button never change smoothly.
        switch(channelNumber) {
            case CH_NUMB_OUT:
            case CH_NUMB_IN_BUTTON:
                return false;

            case CH_NUMB_IN_SENSOR1:
            case CH_NUMB_IN_SENSOR2:
                // Slots 2 and 3 are smooth only when the mode value passes isModeWithSensor; every
                // other channel, including slot 4 and the energy channels, is smooth.
                return isModeWithSensor(paramValueForModeParam);

            default:
                return true;
        }
    }


    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber,
                                                            SparseIntArray responseChannelsValues) {
        // Both total channels, 8 and 9, return the same combined value, so either one shows the
        // full total.
        switch (channelNumber) {
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD:
                // A missing word reads as 0, so a response carrying only the low word still yields
                // a value.
                int smallWordValue = responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD, 0);
                int bigWordValue = responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD, 0);

                // The low and high words are joined by
                // ChannelsHelper.convertValuesOfTwoChannelsToOneValue, with false as its third
                // argument.
                return ChannelsHelper.convertValuesOfTwoChannelsToOneValue(smallWordValue, bigWordValue, false);

            default:
                // Other channels absent from the response give ChannelsHelper.VALUE_UNDEFINED.
                return responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
        }
    }


    /*
        Получить значение канала контроллера, которое может быть нужно для отправки (если необходимо)
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Returns a new map with the same entries in the argument's iteration order; no values are
        // changed before sending.
        LinkedHashMap<Integer, Integer> channelsValuesAfterConvesion = new LinkedHashMap<Integer, Integer>(channelsValues);

        return channelsValuesAfterConvesion;
    }


    /*
        Получить значения каналов контроллера после их получения от контроллера
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Received values also pass through unchanged, copied into a new LinkedHashMap.
        LinkedHashMap<Integer, Integer> channelsValuesAfterConvesion = new LinkedHashMap<Integer, Integer>(channelsValues);

        return channelsValuesAfterConvesion;
    }


    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        // Only parameter 7 is signed, and only in codes 10 to 15.
        byte modeCode = getModeCode(controllerMode);

        switch (modeCode) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return (paramNumber == 7);

            default:
                return false;
        }
    }


    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(
            int controllerMode, Map<Integer, Integer> paramsValues) {
        // Parameter values are shown without conversion; the copy keeps the argument's order.
        LinkedHashMap<Integer, Integer> paramsValuesAfterConvesion = new LinkedHashMap<Integer, Integer>(paramsValues);

        return paramsValuesAfterConvesion;
    }


    /*
        Получить значение канала контроллера, которое можно пользователю показать
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Reuses the received-value conversion, which copies values unchanged.
        LinkedHashMap<Integer, Integer> channelsValuesAfterConvesion = convertReceivedChannelsValues(
                controllerMode, channelsValues);

        return channelsValuesAfterConvesion;
    }


    /*
        Получить значение канала, которое нужно отправить контроллеру на основе того, что
        ввел пользователь
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Reuses the sending conversion, so UI values reach the model unchanged.
        LinkedHashMap<Integer, Integer> channelsValuesAfterConvesion = convertChannelsValuesForSending(controllerMode, channelsValues);

        return channelsValuesAfterConvesion;
    }


    /*
        Получить значение параметра, которое нужно отправить контроллеру на основе того, что
        ввел пользователь
     */
    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        // A plain HashMap copy; unlike the other conversions it does not keep order.
        Map<Integer, Integer> paramsValuesAfterConvesion = new HashMap<Integer, Integer>(paramsValues);

        return paramsValuesAfterConvesion;
    }


    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        // The same signedness map applies in every mode.
        return getSignedByChannelsNumbersUsualMode();
    }


    private Map<Integer, Boolean> getSignedByChannelsNumbersUsualMode() {
        // Channels 0, 2, 3 and 4 are marked signed; any other channel has no entry, so a lookup
        // for it returns null.
        Map<Integer, Boolean> signedByChannelsNumbersUsualMode = new HashMap<Integer, Boolean>();

        signedByChannelsNumbersUsualMode.put(CH_NUMB_OUT, true);
        signedByChannelsNumbersUsualMode.put(CH_NUMB_IN_SENSOR1, true);
        signedByChannelsNumbersUsualMode.put(CH_NUMB_IN_SENSOR2, true);
        signedByChannelsNumbersUsualMode.put(CH_NUMB_IN_SENSOR3, true);

        return signedByChannelsNumbersUsualMode;
    }


    /*
        Получить речевые теги для новых значений каналов контроллера
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues,
                                                               Collection<ControllersParameter> params) {
        // The mode comes from parameter 0, using 0 when missing, through getModeByte and
        // getModeCode. Sensor modes are tested first.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                PARAM_NUMB_RELAY_MODE_TYPE, params);

        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(param == null ? 0 : param.getValue()));

        if (isModeWithSensor(modeCode)) {
            return getSpeechTagsForNewChannelsValuesSensors(channelsValues, params);
        } else if (modeCode == MODE_RELAY) {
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


    /**
     * Relay mode speaks for the output and the button, in that order.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesRelay(LinkedHashMap<Integer, Integer> channelsValues,
                                                                     Collection<ControllersParameter> controllerParams) {
        ArrayList<String> speechTags = new ArrayList<>();

        String speechTagOfOutChannel = getSpeechTagForNewValueOfOutChannel(channelsValues, controllerParams);
        if (speechTagOfOutChannel != null) {
            speechTags.add(speechTagOfOutChannel);
        }

        // A null result means no tag parameter matched and nothing is added.
        String speechTagOfInButtonChannel = getSpeechTagsForNewValueOfInButtonChannel(channelsValues, controllerParams);
        if (speechTagOfInButtonChannel != null) {
            speechTags.add(speechTagOfInButtonChannel);
        }

        return speechTags;
    }


    /**
     * Sensor modes speak only for the output.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesSensors(LinkedHashMap<Integer, Integer> channelsValues,
                                                                       Collection<ControllersParameter> controllerParams) {
        ArrayList<String> speechTags = new ArrayList<>();

        String speechTagOfOutChannel = getSpeechTagForNewValueOfOutChannel(channelsValues, controllerParams);
        if (speechTagOfOutChannel != null) {
            speechTags.add(speechTagOfOutChannel);
        }

        return speechTags;
    }


    /**
     * Motion speaks for the output and then input 2.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesMotion(LinkedHashMap<Integer, Integer> channelsValues,
                                                                      Collection<ControllersParameter> controllerParams) {
        ArrayList<String> speechTags = new ArrayList<>();

        String speechTagOfOutChannel = getSpeechTagForNewValueOfOutChannel(channelsValues, controllerParams);
        if (speechTagOfOutChannel != null) {
            speechTags.add(speechTagOfOutChannel);
        }

        String speechTagOfInMotionChannel = getSpeechTagsForNewValueOfInMotionChannel(channelsValues, controllerParams);
        if (speechTagOfInMotionChannel != null) {
            speechTags.add(speechTagOfInMotionChannel);
        }

        return speechTags;
    }


    /**
     * Door speaks for the output and then input 2, using the door tag parameters.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesDoor(LinkedHashMap<Integer, Integer> channelsValues,
                                                                    Collection<ControllersParameter> controllerParams) {
        ArrayList<String> speechTags = new ArrayList<>();

        String speechTagOfOutChannel = getSpeechTagForNewValueOfOutChannel(channelsValues, controllerParams);
        if (speechTagOfOutChannel != null) {
            speechTags.add(speechTagOfOutChannel);
        }

        String speechTagOfInDoorChannel = getSpeechTagsForNewValueOfInDoorChannel(channelsValues, controllerParams);
        if (speechTagOfInDoorChannel != null) {
            speechTags.add(speechTagOfInDoorChannel);
        }

        return speechTags;
    }


    /**
     * Watering speaks for the output and then input 2, using the watering tag parameters.
     */
    private ArrayList<String> getSpeechTagsForNewChannelsValuesWatering(LinkedHashMap<Integer, Integer> channelsValues,
                                                                        Collection<ControllersParameter> controllerParams) {
        ArrayList<String> speechTags = new ArrayList<>();

        String speechTagOfOutChannel = getSpeechTagForNewValueOfOutChannel(channelsValues, controllerParams);
        if (speechTagOfOutChannel != null) {
            speechTags.add(speechTagOfOutChannel);
        }

        String speechTagOfInWateringChannel = getSpeechTagsForNewValueOfInWateringChannel(channelsValues, controllerParams);
        if (speechTagOfInWateringChannel != null) {
            speechTags.add(speechTagOfInWateringChannel);
        }

        return speechTags;
    }


    /**
     * Scans the new values for channel 0. Value 0 selects parameter -102 and any other value -101;
     * the found parameter's title is the tag text, and the first match ends the search, so at most
     * one tag comes back.
     */
    private String getSpeechTagForNewValueOfOutChannel(LinkedHashMap<Integer, Integer> channelsValues,
                                                       Collection<ControllersParameter> controllerParams) {
        for (Integer channelNumber : channelsValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;
            if (channelNumber == CH_NUMB_OUT) {
                paramNumber = (channelsValues.get(channelNumber) == 0 ?
                        PARAM_NUMB_OUT_SPEECH_TAG_OFF : PARAM_NUMB_OUT_SPEECH_TAG_ON);
            }

            // For other channels the lookup uses Integer.MIN_VALUE, which matches only a parameter
            // that carries that number.
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controllerParams);
            if (param != null) {
                return param.getTitle();
            }
        }

        return null;
    }


    /**
     * Channel 1's value 0 selects -104 and any other value -103.
     */
    private String getSpeechTagsForNewValueOfInButtonChannel(LinkedHashMap<Integer, Integer> channelsValues,
                                                             Collection<ControllersParameter> controllerParams) {
        for (Integer channelNumber : channelsValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;
            if (channelNumber == CH_NUMB_IN_BUTTON) {
                paramNumber = (channelsValues.get(channelNumber) == 0 ?
                        PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF : PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON);
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controllerParams);
            if (param != null) {
                return param.getTitle();
            }
        }

        return null;
    }


    /**
     * Input 2's value 0 selects -106 and any other value -105.
     */
    private String getSpeechTagsForNewValueOfInMotionChannel(LinkedHashMap<Integer, Integer> channelsValues,
                                                             Collection<ControllersParameter> controllerParams) {
        for (Integer channelNumber : channelsValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;
            if (channelNumber == CH_NUMB_IN) {
                paramNumber = (channelsValues.get(channelNumber) == 0 ?
                        PARAM_NUMB_IN_MOTION_SPEECH_TAG_OFF : PARAM_NUMB_IN_MOTION_SPEECH_TAG_ON);
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controllerParams);
            if (param != null) {
                return param.getTitle();
            }
        }

        return null;
    }


    /**
     * Input 2's value 0 selects -108 and any other value -107.
     */
    private String getSpeechTagsForNewValueOfInDoorChannel(LinkedHashMap<Integer, Integer> channelsValues,
                                                           Collection<ControllersParameter> controllerParams) {
        for (Integer channelNumber : channelsValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;
            if (channelNumber == CH_NUMB_IN) {
                paramNumber = (channelsValues.get(channelNumber) == 0 ?
                        PARAM_NUMB_IN_DOOR_SPEECH_TAG_OFF : PARAM_NUMB_IN_DOOR_SPEECH_TAG_ON);
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controllerParams);
            if (param != null) {
                return param.getTitle();
            }
        }

        return null;
    }


    /**
     * Input 2's value 0 selects -110 and any other value -109.
     */
    private String getSpeechTagsForNewValueOfInWateringChannel(LinkedHashMap<Integer, Integer> channelsValues,
                                                               Collection<ControllersParameter> controllerParams) {
        for (Integer channelNumber : channelsValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;
            if (channelNumber == CH_NUMB_IN) {
                paramNumber = (channelsValues.get(channelNumber) == 0 ?
                        PARAM_NUMB_IN_WATERING_SPEECH_TAG_OFF : PARAM_NUMB_IN_WATERING_SPEECH_TAG_ON);
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controllerParams);
            if (param != null) {
                return param.getTitle();
            }
        }

        return null;
    }


    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // Only relay mode has help text. An undefined mode parameter or any other mode returns
        // HelpInfo.createEmpty().
        int controllerParamsMode = ControllersParametersHelper.getValueOfModeParam(params);
        if (controllerParamsMode == ControllersParametersHelper.VALUE_UNDEFINED) {
            return HelpInfo.createEmpty();
        }

        byte modeCode = getModeCode(controllerParamsMode);

        if (modeCode != MODE_RELAY) {
            return HelpInfo.createEmpty();
        }

        return getHelpInfoOfChannel_Relay(channelNumber, channels);
    }


    private HelpInfo getHelpInfoOfChannel_Relay(int channelNumber, Collection<Channel> controllerChannels) {
        Channel channel = ChannelsHelper.getChannelByNumb(controllerChannels, channelNumber);

        // A channel missing from the collection still gets help; its name is '', so the title is
        // the base text alone.
        String channelName = (channel == null ? "" : channel.getName());

        HelpInfo helpInfo = null;

        // Only inputs 2 and 3 have help; every other channel gets an empty HelpInfo.
        switch (channelNumber) {
            case CH_NUMB_IN:
                helpInfo = getHelpInfoOfChannel_Relay_In1(channelName);
                break;

            case CH_NUMB_IN2:
                helpInfo = getHelpInfoOfChannel_Relay_In2(channelName);
                break;

            default:
                helpInfo = HelpInfo.createEmpty();
                break;
        }

        return helpInfo;
    }


    private HelpInfo getHelpInfoOfChannel_Relay_In1(String channelName) {
        String title = getTitleForHelpInfo(
                AppCore.getContext().getString(R.string.controllers_channel_in1),
                channelName);

        String text = AppCore.getContext().getString(R.string.help_info_sonoffmini_relay_in1);

        return new HelpInfo(title, text);
    }


    private HelpInfo getHelpInfoOfChannel_Relay_In2(String channelName) {
        String title = getTitleForHelpInfo(
                AppCore.getContext().getString(R.string.controllers_channel_in2),
                channelName);

        String text = AppCore.getContext().getString(R.string.help_info_sonoff100_relay_in2);

        return new HelpInfo(title, text);
    }


    /**
     * Joins the base title with the channel name in brackets unless the two are equal or the name
     * is empty. For example, base 'In1' with name 'Pump' gives 'In1 (Pump)', while name 'In1' or
     * '' gives 'In1'.
     */
    private String getTitleForHelpInfo(String titleBase, String channelName) {
        // Either input being null yields the empty HelpInfo's title.
        if (titleBase == null || channelName == null) {
            return HelpInfo.createEmpty().title;
        }

        return (titleBase.equals(channelName) || channelName.equals("")) ?
                titleBase : titleBase + " (" + channelName + ")";
    }


    @Override
    public HelpInfo getHelpInfoOfRtc() {
        // No clock help for this controller kind.
        return HelpInfo.createEmpty();
    }


    /*
        Обновить в каналах удаленного контроллера значения их имен в соответствии с настройками
        устройства

        Результат:
         - true, если хотя бы одно имя канала было изменено
         - false, если ни одно имя канала не было изменено
     */
    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        // Renames channels only in codes 10 to 15; other modes and an undefined mode parameter
        // return false without touching any channel.
        boolean nameWasChanged = false;

        int controllerMode = ControllersParametersHelper.getValueOfModeParam(paramsValues);
        if (controllerMode == ControllersParametersHelper.VALUE_UNDEFINED)
            return false;

        byte modeCode = getModeCode(controllerMode);

        switch (modeCode) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                nameWasChanged = updateChannelsNamesByParams_Sensors(channels, paramsValues);
                break;

            default:
                break;
        }

        return nameWasChanged;
    }


    /**
     * Each of the three renames always runs.
     */
    private boolean updateChannelsNamesByParams_Sensors(Collection<Channel> controllerChannels, Map<Integer, Integer> controllerParams) {
        boolean nameWasChanged = false;

        nameWasChanged = updateChannelNameOfSensor1AndReturnWasChanged(controllerChannels, controllerParams);

        // The call is placed before '||', so a true from sensor 1 does not short-circuit the
        // sensor 2 and sensor 3 updates.
        nameWasChanged = updateChannelNameSensor2AndReturnWasChanged(controllerChannels, controllerParams) || nameWasChanged;

        return updateChannelNameSensor3AndReturnWasChanged(controllerChannels, controllerParams) || nameWasChanged;
    }


    private static boolean updateChannelNameOfSensor1AndReturnWasChanged(
        Collection<Channel> controllerChannels, Map<Integer, Integer> controllerParams) {
        Channel channel1 = ChannelsHelper.getChannelByNumb(controllerChannels, CH_NUMB_IN_SENSOR1);

        if (channel1 != null) {
            int modeParamValue = ControllersParametersHelper.getValueOfModeParam(controllerParams);
            // The sensor type comes from the mode parameter found again in the map, not from the
            // mode code used for dispatch.
            byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(modeParamValue);

            String nameCh1 = "";
            // Luminosity is tested first, then temperature, CO2 and dust; the first match wins and
            // an unmatched type leaves the name alone.
            if (ModeSensorHelper.isSensorTypeOfLuminosity(sensorType)) {
                nameCh1 = ModeSensorHelper.getDefaultChannelNameLuminosity();
            } else if (ModeSensorHelper.isSensorTypeOfTemperature_FirstSensorIndex(sensorType)) {
                nameCh1 = ModeSensorHelper.getDefaultChannelNameTemperature();
            } else if (ModeSensorHelper.isSensorTypeOfCO2(sensorType)) {
                nameCh1 = ModeSensorHelper.getDefaultChannelNameCO2();
            } else if (ModeSensorHelper.isSensorTypeOfDust(sensorType)) {
                nameCh1 = ModeSensorHelper.getDefaultChannelNameDustAqi();
            }

            // A null current name differs from any non-empty default, so it is replaced; true is
            // returned only when the name actually changes.
            if (nameCh1.equals("") == false && nameCh1.equals(channel1.getName()) == false) {
                channel1.setName(nameCh1);

                return true;
            }
        }

        return false;
    }


    private static boolean updateChannelNameSensor2AndReturnWasChanged(
        Collection<Channel> controllerChannels, Map<Integer, Integer> controllerParams) {
        Channel channel2 = ChannelsHelper.getChannelByNumb(controllerChannels, CH_NUMB_IN_SENSOR2);

        if (channel2 != null) {
            int modeParamValue = ControllersParametersHelper.getValueOfModeParam(controllerParams);
            byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(modeParamValue);

            String nameCh2 = "";
            // Slot 3 may carry humidity, pressure, temperature or dust; the tests run in that
            // order.
            if (ModeSensorHelper.isSensorTypeOfHumidity_SecondChannelIndex(sensorType)) {
                nameCh2 = ModeSensorHelper.getDefaultChannelNameHumidity();
            } else if (ModeSensorHelper.isSensorTypeOfPressure_SecondChannelIndex(sensorType)) {
                nameCh2 = ModeSensorHelper.getDefaultChannelNamePressure();
            } else if (ModeSensorHelper.isSensorTypeOfTemperature_SecondSensorIndex(sensorType)) {
                nameCh2 = ModeSensorHelper.getDefaultChannelNameTemperature();
            } else if (ModeSensorHelper.isSensorTypeOfDust(sensorType)) {
                nameCh2 = ModeSensorHelper.getDefaultChannelNameDust_1_0();
            }

            // A null name is filled with the in2 string first, so the equals below has a value to
            // compare; that fill alone is not reported as a change.
            if (channel2.getName() == null) {
                channel2.setName(AppCore.getContext().getString(R.string.controllers_channel_in2));
            }

            if (nameCh2.equals("") == false && channel2.getName().equals(nameCh2) == false) {
                channel2.setName(nameCh2);

                return true;
            }
        }

        return false;
    }


    private static boolean updateChannelNameSensor3AndReturnWasChanged(
            Collection<Channel> controllerChannels, Map<Integer, Integer> controllerParams) {
        Channel channel3 = ChannelsHelper.getChannelByNumb(controllerChannels, CH_NUMB_IN_SENSOR3);

        if (channel3 != null) {
            int modeParamValue = ControllersParametersHelper.getValueOfModeParam(controllerParams);
            byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(modeParamValue);

            String nameCh3 = "";
            // Slot 4 may carry humidity, pressure or dust.
            if (ModeSensorHelper.isSensorTypeOfHumidity_ThirdChannelIndex(sensorType)) {
                nameCh3 = ModeSensorHelper.getDefaultChannelNameHumidity();
            } else if (ModeSensorHelper.isSensorTypeOfPressure_ThirdChannelIndex(sensorType)) {
                nameCh3 = ModeSensorHelper.getDefaultChannelNamePressure();
            } else if (ModeSensorHelper.isSensorTypeOfDust(sensorType)) {
                nameCh3 = ModeSensorHelper.getDefaultChannelNameDust_2_5();
            }

            // The same in2 string fills a null name here before comparing; that fill alone is not
            // reported as a change.
            if (channel3.getName() == null) {
                channel3.setName(AppCore.getContext().getString(R.string.controllers_channel_in2));
            }

            if (nameCh3.equals("") == false && channel3.getName().equals(nameCh3) == false) {
                channel3.setName(nameCh3);

                return true;
            }
        }

        return false;
    }


    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        // No mode has several controller states, matching the empty state lists.
        return false;
    }


    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte modeCode) {
        // Values entered by the user are text in every mode.
        return true;
    }


    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        // Only channel 0 carries a daily average.
        return isOutChannel(channelNumber);
    }


    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        // Both overloads ignore their extra arguments and test only for channel 0.
        return isOutChannel(channelNumber);
    }


    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        return isOutChannel(channelNumber);
    }


    /**
     * Channel 0 is the only output.
     */
    private boolean isOutChannel(int channelNumber) {
        return channelNumber == CH_NUMB_OUT;
    }


    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        // Inputs are decided by number alone; the channels collection is ignored.
        return isInChannel(channelNumber);
    }


    /**
     * Sensor slots 2, 3 and 4.
     */
    private boolean isInChannelOfSensor(int channelNumber) {
        return channelNumber == CH_NUMB_IN_SENSOR1
                || channelNumber == CH_NUMB_IN_SENSOR2
                || channelNumber == CH_NUMB_IN_SENSOR3;
    }


    /**
     * Relay inputs 2 and 3; button 1 is not included.
     */
    private boolean isInChannelOfRelay(int channelNumber) {
        return channelNumber == CH_NUMB_IN || channelNumber == CH_NUMB_IN2;
    }


    /**
     * Same test as isInChannelOfRelay, so button 1 and slot 4 are not inputs for isInChannel.
     */
    private boolean isInChannel(int channelNumber) {
        return channelNumber == CH_NUMB_IN || channelNumber == CH_NUMB_IN2;
    }


    /**
     * Door and motion accept the same parameter numbers: 1, 3, 4, 5, 6 and 8.
     */
    public static boolean isDefaultParamForModeDoor(int parameterNumber) {
        return parameterNumber == 1 || parameterNumber == 3 || parameterNumber == 4
                || parameterNumber == 5 || parameterNumber == 6 || parameterNumber == 8;
    }


    /**
     * Same set as door: 1, 3, 4, 5, 6 and 8.
     */
    public static boolean isDefaultParamForModeMotion(int parameterNumber) {
        return parameterNumber == 1 || parameterNumber == 3 || parameterNumber == 4
                || parameterNumber == 5 || parameterNumber == 6 || parameterNumber == 8;
    }


    /**
     * Relay accepts only parameter 8.
     */
    public static boolean isDefaultParamForModeRelay(int parameterNumber) {
        return parameterNumber == 8;
    }


    /**
     * Sensor modes accept parameters 1, 2, 4 and 8.
     */
    public static boolean isDefaultParamForModeSensors(int parameterNumber) {
        return parameterNumber == 1 || parameterNumber == 2 || parameterNumber == 4 || parameterNumber == 8;
    }


    /**
     * Watering accepts 1, 4, 5, 6 and 8; unlike door and motion, 3 is missing.
     */
    public static boolean isDefaultParamForModeWatering(int parameterNumber) {
        return parameterNumber == 1 || parameterNumber == 4 || parameterNumber == 5
                || parameterNumber == 6 || parameterNumber == 8;
    }


    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        // Every channel counts as independent in every mode.
        return true;
    }


    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        // Statistics data is returned unchanged, as the same object.
        return data;
    }


    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        // A new list holding the single energy-monitor helper built in the constructor.
        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = new ArrayList<>();
        energyMonitorHelpers.add(mEnergyMonitorHelper);

        return energyMonitorHelpers;
    }


    /*
        Получить ключи всех независимых выходных импульсных каналов (значения которых можно использовать в условиях сценариев)
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels,
                                 Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> independenceChannelsKeys = new LinkedHashSet<>();

        String channelKey;
        for (Channel channel: channels) {
            // Keys are made only for channel 0, and only when its type is impulse; the controller
            // identifies the channel in UniversalKeyHelper_ControllerIdentifier's key.
            if (isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                independenceChannelsKeys.add(channelKey);
            }
        }

        return independenceChannelsKeys;
    }

    /*
        Получить ключи всех независимых выходных не импульсных каналов (значения которых можно использовать в условиях сценариев)
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> independenceChannelsKeys = new LinkedHashSet<>();

        String channelKey;
        for (Channel channel: channels) {
            // The complement of the impulse variant: channel 0 gets a key only when its type is
            // not impulse.
            if (isOutChannel(channel.getNumber()) && !ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                independenceChannelsKeys.add(channelKey);
            }
        }

        return independenceChannelsKeys;
    }


    /*
        Получить числовое представление значения канала контроллера, которое было получено от пользователя,
        для указанного вида контроллера для указанного канала
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        // The button is parsed as analog with factor 1.0 in every mode.
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1.0f);
        }

        int channelValueForModel;

        // Other channels dispatch on the mode code taken from getModeByte, and unknown codes yield
        // -1.
        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        switch (modeCode) {
            case MODE_RELAY:
            case MODE_MOTION:
            case MODE_DOOR:
            case MODE_WATERING:
                channelValueForModel = convertChannelValueFromUiToModel_DiscreteChannels(channelValue);
                break;

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                channelValueForModel = convertChannelValueFromUiToModel_Sensors(controllerMode, channelNumber, channelValue);
                break;

            default:
                channelValueForModel = -1;
                break;
        }

        return channelValueForModel;
    }


    /**
     * Discrete modes parse the text with ChannelsHelper's discrete conversion for every non-button
     * channel.
     */
    private int convertChannelValueFromUiToModel_DiscreteChannels(String channelValue) {
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }


    /**
     * Output and button parse as discrete; slots 2 to 4 go through ModeSensorHelper with sensor
     * index 1 to 3 and the full mode value; any other channel yields -1.
     */
    private int convertChannelValueFromUiToModel_Sensors(int modeValue, int channelNumber, String channelValue) {
        int channelValueForModel;

        switch (channelNumber) {
            case CH_NUMB_OUT:
            case CH_NUMB_IN_BUTTON:
                channelValueForModel = ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
                break;

            case CH_NUMB_IN_SENSOR1:
            case CH_NUMB_IN_SENSOR2:
            case CH_NUMB_IN_SENSOR3:
                byte channelIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
                channelValueForModel = ModeSensorHelper.convertValueForModel(modeValue, channelIndex, channelValue);
                break;

            default:
                channelValueForModel = -1;
        }

        return channelValueForModel;
    }


    /*
        Получить представление значения канала контроллера для пользователя, которое было получено из настроек контроллера,
        для указанного вида контроллера для указанного канала
     */
    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        // The button is shown as an analog number with factor 1.0 and 0 decimals in every mode.
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0f, 0);
        }

        String channelValueForUi;
        // Other channels dispatch on the mode code from getModeByte; unknown codes give ''.
        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        switch (modeCode) {
            case MODE_RELAY:
            case MODE_MOTION:
            case MODE_DOOR:
            case MODE_WATERING:
                channelValueForUi = convertChannelValueFromModelToUi_DiscreteChannels(channelValue);
                break;

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                channelValueForUi = convertChannelValueFromModelToUi_Sensors(controllerMode, channelNumber, channelValue);
                break;

            default:
                channelValueForUi = "";
                break;
        }

        return channelValueForUi;
    }


    /**
     * Discrete modes format every non-button channel as discrete text.
     */
    private String convertChannelValueFromModelToUi_DiscreteChannels(int channelValue) {
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }


    private String convertChannelValueFromModelToUi_Sensors(int modeValue, int channelNumber, int channelValue) {
        String channelValueForUi;

        switch (channelNumber) {
            case CH_NUMB_OUT:
            case CH_NUMB_IN_BUTTON:
                channelValueForUi = ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
                break;

            case CH_NUMB_IN_SENSOR1:
            case CH_NUMB_IN_SENSOR2:
            case CH_NUMB_IN_SENSOR3:
                // -10000 - датчик отсутствует
                if (channelValue == -10000) {
                    channelValueForUi = ModeSensorHelper.VALUE_SENSOR_ABSENT_STR;
                } else {
                    // Other values are formatted by ModeSensorHelper using the slot's sensor index
                    // and the full mode value; channels outside 0 to 4 get ''.
                    byte channelIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
                    channelValueForUi = ModeSensorHelper.convertValueForUi(modeValue, channelIndex, channelValue);
                }
                break;

            default:
                channelValueForUi = "";
        }

        return channelValueForUi;
    }


    /*
        Получить значение параметра контроллера, которое будет использоваться клиентом для работы с контроллером,
        когда значение параметра получено (например, от пользователя)
     */
    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        // Parameter text is parsed per mode; unknown codes give -1.
        int paramValueForModel;

        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        switch (modeCode) {
            case MODE_RELAY:
            case MODE_MOTION:
            case MODE_DOOR:
            case MODE_WATERING:
                paramValueForModel = convertParamValueFromUiToModel_Usual(paramValue);
                break;

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                paramValueForModel = convertParamValueFromUiToModel_Sensors(controllerMode, paramNumber, paramValue);
                break;

            default:
                paramValueForModel = -1;
                break;
        }

        return paramValueForModel;
    }


    /**
     * Parses with factor 1, so the text is taken at face value.
     */
    private int convertParamValueFromUiToModel_Usual(String parameterValue) {
        return ControllersParametersHelper.convertParamValueFromString(parameterValue, 1);
    }


    /**
     * Parameter 7 is parsed by ModeSensorHelper.convertValueComfortForModel using the mode value;
     * every other parameter uses factor 1.
     */
    private int convertParamValueFromUiToModel_Sensors(int modeValue, int parameterNumber, String parameterValue) {
        if (parameterNumber == 7) {
            return ModeSensorHelper.convertValueComfortForModel(modeValue, parameterValue);

        } else {
            return ControllersParametersHelper.convertParamValueFromString(parameterValue, 1);
        }
    }


    /*
        Получить представление значения параметра контроллера для пользователя, которое было получено из настроек контроллера,
        для указанного вида контроллера
     */
    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        // Parameter values are formatted per mode; unknown codes give ''.
        String paramValueForUi;

        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        switch (modeCode) {
            case MODE_RELAY:
            case MODE_MOTION:
            case MODE_DOOR:
            case MODE_WATERING:
                paramValueForUi = convertParamValueFromModelToUi_Usual(paramValue);
                break;

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                paramValueForUi = convertParamValueFromModelToUi_Sensors(controllerMode, paramNumber, paramValue);
                break;

            default:
                paramValueForUi = "";
                break;
        }

        return paramValueForUi;
    }


    /**
     * Formats with factor 1, the inverse of convertParamValueFromUiToModel_Usual.
     */
    private String convertParamValueFromModelToUi_Usual(int parameterValue) {
        return ControllersParametersHelper.convertParamValueToString(parameterValue, 1);
    }


    /**
     * Parameter 7 is formatted by convertValueComfortForUi; the rest use factor 1.
     */
    private String convertParamValueFromModelToUi_Sensors(int modeValue, int parameterNumber, int parameterValue) {
        if (parameterNumber == 7) {
            return ModeSensorHelper.convertValueComfortForUi(modeValue, parameterValue);
        } else {
            return ControllersParametersHelper.convertParamValueToString(parameterValue, 1);
        }
    }


    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        // A fixed list of channels 0 to 4 whatever the firmware version; 4 is listed under its
        // sensor-3 name.
        ArrayList<Integer> channelsNumbers = new ArrayList<>();

        channelsNumbers.add(CH_NUMB_OUT);
        channelsNumbers.add(CH_NUMB_IN_BUTTON);
        channelsNumbers.add(CH_NUMB_IN);
        channelsNumbers.add(CH_NUMB_IN2);
        channelsNumbers.add(CH_NUMB_IN_SENSOR3);

        return channelsNumbers;
    }


    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion,
                                                                                 Collection<ControllersParameter> params) {
        // Output 0 and button 1 always come first.
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        channelsNumbers.add(CH_NUMB_OUT);
        channelsNumbers.add(CH_NUMB_IN_BUTTON);

        // Relay adds 2 and 3; motion, door and watering add 2; codes 10 to 15 add slot 2 and then
        // 3 and 4 when the sensor type has those readings.
        byte modeCode = getModeCode(ControllersParametersHelper.getModeByte(controllerMode));
        switch (modeCode) {
            case MODE_RELAY:
                channelsNumbers.add(CH_NUMB_IN);
                channelsNumbers.add(CH_NUMB_IN2);
                break;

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
                channelsNumbers.add(CH_NUMB_IN_SENSOR1);
                // Extra slots are decided from the mode value itself, not from the params
                // collection as in the scenario-clause list.
                if (ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                    channelsNumbers.add(CH_NUMB_IN_SENSOR2);
                }
                if (ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                    channelsNumbers.add(CH_NUMB_IN_SENSOR3);
                }
                break;

            default:
                break;
        }

        return channelsNumbers;
    }


    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        // Parameter 0 and parameter 7 are recorded whatever the firmware version.
        ArrayList<Integer> paramsNumbers = new ArrayList<>();

        paramsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        paramsNumbers.add(7);

        return paramsNumbers;
    }


    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion,
                                                                               Collection<ControllersParameter> params) {
        // Parameter 0 always; parameter 7 only in codes 10 to 15.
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
                paramsNumbers.add(7);
                break;

            default:
                break;
        }

        return paramsNumbers;
    }


    /**
     * Builds one statistics row per output channel present in channelsValues. The text is the
     * alias of the command that would give that value, plus a countdown suffix when the value
     * encodes a timer.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
            String controllerKey, byte mode, Collection<Channel> channels,
            Map<Integer, Integer> channelsValues, Controller controller,
            Map<String, Set<ChannelCommand_v2>> commandsByChannelsKeys) {
        ArrayList<StatisticsEntityDataUi> entities = new ArrayList<>();

        for (Integer channelNumber : channelsValues.keySet()) {
            // Null keys and non-output channels are skipped, so the result has at most one row,
            // for channel 0.
            if (channelNumber == null || isOutChannel(channelNumber) == false) {
                continue;
            }

            Integer channelValue = channelsValues.get(channelNumber);
            // A missing value, or a channel absent from channels, skips the entry
            // instead of showing a blank row.
            if (channelValue == null) {
                continue;
            }

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channel == null) {
                continue;
            }

            // When ChannelsHelper reads the value as a countdown timer, its converted text is
            // appended in brackets after the alias; otherwise nothing is added.
            String countdownTimerText = ChannelsHelper.isChannelValueCountdownTimer(channelValue) ?
                    " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue) + ")" : "";

            // Commands are looked up by the universal channel key for this controller, channel and
            // mode.
            Set<ChannelCommand_v2> commands = commandsByChannelsKeys.get(
                    UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode));
            // The command key comes from getCommandKeyByChannelValue, so value 0 on an impulse
            // output looks up OutStop and any non-zero value looks up OutOn.
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands,
                    getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels));

            // A missing command leaves only the countdown text, possibly ''.
            String commandText = (command == null ? "" : command.getAlias()).concat(countdownTimerText);

            String channelName = channel.getName();
            // A null channel name is shown as ''.
            if (channelName == null) {
                channelName = "";
            }

            entities.add(new StatisticsEntityDataUi(channelName, commandText, "", channelNumber));
        }

        return entities;
    }


    /**
     * Dispatches input-channel statistics by mode code; unknown codes give an empty list.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(
            String controllerKey, byte mode, Collection<Channel> channels,
            SparseIntArray channelsValues, Controller controller,
            Map<String, Set<ChannelCommand_v2>> commands) {
        byte modeCode = getModeCode(mode);

        switch (modeCode) {
            case MODE_RELAY:
                return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Relay(controllerKey, mode,
                        channels, channelsValues, controller, commands);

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


    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Relay(
            String controllerType, byte modeValue, Collection<Channel> controllerChannels,
            SparseIntArray channelsValues, Controller controller,
            Map<String, Set<ChannelCommand_v2>> commandsByChannelsKeys) {
        ArrayList<StatisticsEntityDataUi> entities = new ArrayList<>();

        for (int i = 0; i < channelsValues.size(); i++) {
            int channelNumber = channelsValues.keyAt(i);
            // Rows are made for relay inputs 2 and 3 and for button 1 only.
            if (isInChannelOfRelay(channelNumber) == false && channelNumber != CH_NUMB_IN_BUTTON) {
                continue;
            }

            int channelValue = channelsValues.get(channelNumber);

            Channel channel = ChannelsHelper.getChannelByNumb(controllerChannels, channelNumber);
            if (channel == null) {
                continue;
            }

            Set<ChannelCommand_v2> commands = commandsByChannelsKeys.get(
                    UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, modeValue));
            // The button always maps to InValue, and inputs map to InActive or InInactive by
            // value.
            String commandKey = getCommandKeyByChannelValue(modeValue, channelNumber, channelValue, controllerChannels);
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands, commandKey);

            String valueText;
            // InValue rows show the converted number, while other rows show the matched command's
            // alias or ''.
            if (commandKey.equals(ChannelCommandType.InValue.toString())) {
                valueText = convertChannelValueFromModelToUi(modeValue, channelNumber, channelValue);
            } else {
                valueText = (command == null ? "" : command.getAlias());
            }

            String channelName;
            // The button is named by the unit_button resource whatever its stored name.
            if (channelNumber == CH_NUMB_IN_BUTTON) {
                channelName = AppCore.getContext().getString(R.string.unit_button);
            } else {
                channelName = channel.getName();
            }

            // An empty or null name falls back to the generic input resource.
            if (channelName == null || channelName.equals("")) {
                channelName = AppCore.getContext().getString(R.string.controllers_channel_in);
            }

            entities.add(new StatisticsEntityDataUi(channelName, valueText, "", channelNumber));
        }

        return entities;
    }


    /**
     * Unlike relay, names and texts come from fixed resources and no Channel or command lookup
     * happens, so a row appears for every listed channel in the values. A positive input value
     * reads as motion, 0 or negative as no motion.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Motion(
            SparseIntArray channelsValues) {
        ArrayList<StatisticsEntityDataUi> entities = new ArrayList<>();

        for (int i = 0; i < channelsValues.size(); i++) {
            int channelNumber = channelsValues.keyAt(i);
            if (isInChannelOfRelay(channelNumber) == false && channelNumber != CH_NUMB_IN_BUTTON) {
                continue;
            }

            int channelValue = channelsValues.get(channelNumber);

            String valueText;
            String channelName;
            if (channelNumber == CH_NUMB_IN_BUTTON) {
                valueText = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0f, 0);
                channelName = AppCore.getContext().getString(R.string.unit_button);
            } else {
                valueText = channelValue > 0 ?
                        AppCore.getContext().getString(R.string.state_motion) :
                        AppCore.getContext().getString(R.string.state_motion_absent);
                channelName = AppCore.getContext().getString(R.string.param_title_sensor);
            }

            entities.add(new StatisticsEntityDataUi(channelName, valueText, "", channelNumber));
        }

        return entities;
    }


    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Door(
            SparseIntArray channelsValues) {
        ArrayList<StatisticsEntityDataUi> entities = new ArrayList<>();

        for (int i = 0; i < channelsValues.size(); i++) {
            int channelNumber = channelsValues.keyAt(i);
            if (isInChannelOfRelay(channelNumber) == false && channelNumber != CH_NUMB_IN_BUTTON) {
                continue;
            }

            int channelValue = channelsValues.get(channelNumber);

            String valueText;
            String channelName;
            if (channelNumber == CH_NUMB_IN_BUTTON) {
                valueText = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0f, 0);
                channelName = AppCore.getContext().getString(R.string.unit_button);
            } else {
                // A positive value shows open and anything else closed.
                valueText = channelValue > 0 ?
                        AppCore.getContext().getString(R.string.state_door_open) :
                        AppCore.getContext().getString(R.string.state_door_close);
                channelName = AppCore.getContext().getString(R.string.param_title_sensor);
            }

            entities.add(new StatisticsEntityDataUi(channelName, valueText, "", channelNumber));
        }

        return entities;
    }


    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Watering(
            SparseIntArray channelsValues) {
        ArrayList<StatisticsEntityDataUi> entities = new ArrayList<>();

        for (int i = 0; i < channelsValues.size(); i++) {
            int channelNumber = channelsValues.keyAt(i);
            if (isInChannelOfRelay(channelNumber) == false && channelNumber != CH_NUMB_IN_BUTTON) {
                continue;
            }

            int channelValue = channelsValues.get(channelNumber);

            String valueText;
            String channelName;
            if (channelNumber == CH_NUMB_IN_BUTTON) {
                valueText = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0f, 0);
                channelName = AppCore.getContext().getString(R.string.unit_button);
            } else {
                // A positive value shows dry and anything else wet.
                valueText = channelValue > 0 ?
                        AppCore.getContext().getString(R.string.state_dry) :
                        AppCore.getContext().getString(R.string.state_wet);
                channelName = AppCore.getContext().getString(R.string.param_title_sensor);
            }

            entities.add(new StatisticsEntityDataUi(channelName, valueText, "", channelNumber));
        }

        return entities;
    }


    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Sensors(
            SparseIntArray channelsValues, byte modeValue) {
        ArrayList<StatisticsEntityDataUi> entities = new ArrayList<>();

        for (int i = 0; i < channelsValues.size(); i++) {
            int channelNumber = channelsValues.keyAt(i);
            // Rows are made for sensor slots 2 to 4 and for the button.
            if (isInChannelOfSensor(channelNumber) == false && channelNumber != CH_NUMB_IN_BUTTON) {
                continue;
            }

            int channelValue = channelsValues.get(channelNumber);

            String valueText;
            if (channelNumber == CH_NUMB_IN_BUTTON) {
                valueText = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0f, 0);
            } else {
                // Sensor values reuse convertChannelValueFromModelToUi_Sensors, so -10000 shows
                // the absent-sensor text.
                valueText = convertChannelValueFromModelToUi_Sensors(modeValue, channelNumber, channelValue);
            }

            String channelName;
            if (channelNumber == CH_NUMB_IN_BUTTON) {
                channelName = AppCore.getContext().getString(R.string.unit_button);
            } else if (channelNumber == CH_NUMB_IN_SENSOR1) {
                // Names are ModeSensorHelper defaults for sensor index 1 to 3 and the sensor type
                // read from the mode value, not the channel's stored name.
                channelName = ModeSensorHelper.getDefaultChannelName((byte) 1,
                        ModeSensorHelper.getSensorTypeByValueOfModeParam(modeValue));
            } else if (channelNumber == CH_NUMB_IN_SENSOR2) {
                channelName = ModeSensorHelper.getDefaultChannelName((byte) 2,
                        ModeSensorHelper.getSensorTypeByValueOfModeParam(modeValue));
            } else if (channelNumber == CH_NUMB_IN_SENSOR3) {
                channelName = ModeSensorHelper.getDefaultChannelName((byte) 3,
                        ModeSensorHelper.getSensorTypeByValueOfModeParam(modeValue));
            } else {
                channelName = "";
            }

            // For the button, getChannelIndexOfSensorByChannelNumber yields Byte.MIN_VALUE (-128),
            // and that is the index getMeaByChannelIndex receives.
            String mea = ModeSensorHelper.getMeaByChannelIndex(getChannelIndexOfSensorByChannelNumber(channelNumber),
                    modeValue);

            entities.add(new StatisticsEntityDataUi(channelName, valueText, mea, channelNumber));
        }

        return entities;
    }


    /**
     * Outside sensor modes parameters have no unit text.
     */
    @Override
    public String getParamMea(byte modeValue, int parameterNumber) {
        return isModeWithSensor(modeValue) ? getParamMea_Sensors(modeValue, parameterNumber) : "";
    }


    /**
     * Delegates to ModeSensorHelper with the raw mode byte.
     */
    private String getParamMea_Sensors(byte modeValue, int parameterNumber) {
        return ModeSensorHelper.getParamMea(modeValue, parameterNumber);
    }


    /**
     * A new empty list each call; initPortHelper passes it to PortHelper.
     */
    @Override
    public ArrayList<ControllerPort> getPorts() {
        return new ArrayList<>();
    }


    /**
     * Returns the helper built in initPortHelper.
     */
    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }


    /*
        Есть ли у контроллера данные групп каналов
     */
    @Override
    public boolean isChannelsGroupsData() {
        // This controller has no channel-group data.
        return false;
    }


    /**
     * Does nothing, since this controller has no channel groups.
     */
    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int currentChannelsGroupIndex, boolean imp_0_permanent_1) {
    }


    /**
     * No groups exist to verify, so nothing is ever reported as changed.
     */
    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }
}
