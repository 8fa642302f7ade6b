/*
 * Holds the firmware catalogue and the version rules for controllers: per-type available and
 * reserve version strings, the image file names that go with them, and version thresholds that
 * switch protocol and interface features on. A controller's packed int version is rendered by
 * getFirmwareVersionAsString into a dot-joined string, and the feature checks and
 * isAvailableNewFirmwareVersion compare that string with a threshold or catalogue string through
 * StringHelper. Two static maps, filled once by the static initializer, are the only shared state,
 * and both version getters read them. Image bytes are built by FirmwareFactory; this class maps
 * types to versions and turns update answer bytes into messages.
 */
package com.mivolin.core_1msmartphone.model.controllers.firmware;

import android.content.Context;

import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FirmwareHelper {

    private static final String LAST_VERSION_WITH_HIDDEN_ACTIVATES_SSID = "0.7.2.69";
    private static final String LAST_VERSION_WITHOUT_STATISTICS = "0.8.0.2";
    private static final String LAST_VERSION_WITHOUT_TIME_IN_CONTROLLER_IN_ANSWER = "0.8.0.10";
    private static final String LAST_VERSION_WITH_CONFIG_SIZE_512 = "0.8.2.32";
    private static final String LAST_VERSION_WITHOUT_SENSOR_GATE_SYS_1M = "0.9.0.3";
    private static final String FIRST_VERSION_WITH_MQTT_BROKER_CLOUD_1MSMART_COM = "0.8.3.57";
    private static final String FIRST_VERSION_WITH_MQTT_HARDWARE_FIRMWARE_IDENTIFIER = "0.8.3.57";
    private static final String FIRST_VERSION_WITH_COUNTDOWN_TIMER = "0.8.4.64";
    private static final String FIRST_VERSION_WITH_PORTS_THERMO_LIMITER_2SENSORS_1M = "0.8.4.61";
    private static final String FIRST_VERSION_WITH_PORTS_SONOFF100 = "0.8.4.65";
    private static final String FIRST_VERSION_WITH_PORTS_ENERGYFILTER = "0.9.5.20";
    private static final String FIRST_VERSION_WITH_PERMANENT_MQTT = "0.8.5.69";
    private static final String FIRST_VERSION_WITH_COMMAND_MOBILE_CONNECTED_HOME_NETWORK = "0.8.5.77";
    private static final String LAST_VERSION_WITHOUT_COMMAND_SET_TIME = "0.8.5.82";
    private static final String LAST_VERSION_THERMO_LIMITER_WITHOUT_COOLANT_NEGATIVE_DEVIATION = "0.8.5.83";
    private static final String LAST_VERSION_MAGIC_LED_WITHOUT_PARAM_TYPE = "0.8.5.96";
    private static final String LAST_VERSION_WITHOUT_MESH_FLAG = "0.8.5.99";
    private static final String LAST_VERSION_WITHOUT_BUTTON_CHANNEL_SONOFF_T1 = "0.8.5.97";
    private static final String LAST_VERSION_WITHOUT_BUTTON_CHANNEL_LIGHTER200 = "0.8.5.97";
    private static final String LAST_VERSION_WITHOUT_EXTRNAL_STATISTICS_NARODMON_COM = "0.8.6.3";
    private static final String LAST_VERSION_WITHOUT_UTC_OFFSET_AT_SERVICE_COMMAND_ANSWER = "0.8.7.3";
    private static final String LAST_VERSION_WITHOUT_FLAG_BLOCK_SYSTEM_BUTTON = "0.8.7.7";
    private static final String LAST_VERSION_WITHOUT_TIMERS = "0.9.0.5";
    private static final String FIRST_VERSION_WITH_CONFIG_SIZE_1536 = "0.8.4.66";
    private static final String FIRST_VERSION_WITH_CONFIG_SIZE_2048 = "0.9.6.5";
    private static final String LAST_VERSION_WITHOUT_SUNRISE_SUNSET = "0.7.4.82";
    private static final String LAST_VERSION_WITHOUT_SCENARIOS = "0.7.3.79";
    private static final String LAST_VERSION_WITHOUT_SENSOR_SONOFF_POWER = "0.8.2.34";
    private static final String LAST_VERSION_WITHOUT_SENSOR_SONOFF_4CH = "0.8.2.34";
    private static final String LAST_VERSION_WITHOUT_SENSOR_SONOFF_300 = "0.8.2.34";
    private static final String LAST_VERSION_WITHOUT_SENSOR_SONOFF_T1_1 = "0.8.5.79";
    private static final String LAST_VERSION_WITHOUT_SENSOR_SONOFF_T1_2 = "0.8.5.79";
    private static final String LAST_VERSION_WITHOUT_SENSOR_SONOFF_T1_3 = "0.8.5.79";
    private static final String LAST_VERSION_WITHOUT_SENSOR_SONOFF_DUAL_R2 = "0.8.2.34";
    private static final String LAST_VERSION_WITHOUT_SENSOR_RELAY22E = "0.8.5.91";
    private static final String LAST_VERSION_WITHOUT_SENSOR_ENERGY_FILTER_1M = "0.8.5.95";
    private static final String LAST_VERSION_WITHOUT_ID_IN_SYSTEM = "0.7.5.85";
    private static final String LAST_VERSION_WITHOUT_GET_SCENARIOS = "0.8.0.17";
    private static final String LAST_VERSION_WITHOUT_VIRTUAL_CHANNELS = "9.9.9.9";
    private static final String LAST_VERSION_WITHOUT_MESH_PATH_IN_UDP_PACKET = "0.8.0.0";
    private static final String LAST_VERSION_WITHOUT_WIFI_LEVEL_IN_CONTROLLER_IN_UDP_PACKET = "0.8.0.0";
    private static final String LAST_VERSION_WITHOUT_CONTROLLER_IDENTIFIERS_16_BYTES = "0.8.0.17";
    private static final String LAST_VERSION_WITHOUT_HARDWARE_IN_SSID = "0.8.1.18";
    private static final String LAST_VERSION_WITHOUT_ENERGY_MONITOR = "0.8.1.19";
    private static final String LAST_VERSION_WITHOUT_TYPES_OF_CHANNELS_GROUPS = "0.8.1.21";
    private static final String LAST_VERSION_WITHOUT_STATIC_IP = "9.9.9.9";
    private static final String LAST_VERSION_DEA_DRIVE_WITHOUT_REMOTE_CONFIG = "9.9.9.9";
    private static final String LAST_VERSION_WITHOUT_DAILY_AVERAGE_OUT_CHANNEL = "9.9.9.9";
    private static final String LAST_VERSION_WITHOUT_PARTNER_ID = "0.8.2.39";
    private static final String LAST_VERSION_WITHOUT_TEMPERATURE_RF_IR_1M = "0.8.2.39";
    private static final String LAST_VERSION_WITH_MQTT = "0.9.5.4";
    private static final String LAST_VERSION_SONOFF_LED_WITHOUT_MODE_MOTION = "0.7.6.91";
    private static final String LAST_VERSION_SONOFF_TOUCH_WITHOUT_MODE_THERMO = "0.8.0.6";
    private static final String LAST_VERSION_WITHOUT_RGB_EFFECT = "0.8.3.51";
    private static final String LAST_VERSION_SONOFF100_WITHOUT_MODES_DOOR_AND_WATERING = "0.7.5.87";
    private static final String LAST_VERSION_WITHOUT_IN_CHANNELS_LIGHTER120 = "0.9.5.14";

    private static final String AVAILABLE_FIRMWARE_DEVICES = "0.9.7.4";

    /**
     * Devices are described by four constants: the available version and its image file name, then
     * the reserve version and its file name. The version strings are private and reach callers
     * only through the two maps below; the file names are package-private, so other classes in
     * this package can refer to them without a getter.
     */
    private static final String AVAILABLE_FIRMWARE_RELAY22 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELAY22_FILE_NAME = "03.bin";
    private static final String RESERVE_FIRMWARE_RELAY22 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_RELAY22_FILE_NAME = "03r.bin";
    private static final String AVAILABLE_FIRMWARE_1M_RELAY22E = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_1M_RELAY22E_FILE_NAME = "3E.bin";
    private static final String RESERVE_FIRMWARE_1M_RELAY22E = "0.9.0.8";
    static final String RESERVE_FIRMWARE_1M_RELAY22E_FILE_NAME = "3Er.bin";
    private static final String AVAILABLE_FIRMWARE_RELAY133 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELAY133_FILE_NAME = "04.bin";
    private static final String RESERVE_FIRMWARE_RELAY133 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_RELAY133_FILE_NAME = "04r.bin";
    private static final String AVAILABLE_FIRMWARE_DEA_DRIVE_1M = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_DEA_DRIVE_1M_FILE_NAME = "43.bin";
    private static final String RESERVE_FIRMWARE_DEA_DRIVE_1M = "0.9.0.8";
    static final String RESERVE_FIRMWARE_DEA_DRIVE_1M_FILE_NAME = "43r.bin";
    private static final String AVAILABLE_FIRMWARE_DEA_CONFIG_1M = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_DEA_CONFIG_1M_FILE_NAME = "8E.bin";
    private static final String RESERVE_FIRMWARE_DEA_CONFIG_1M = "0.9.0.8";
    static final String RESERVE_FIRMWARE_DEA_CONFIG_1M_FILE_NAME = "8Er.bin";
    private static final String AVAILABLE_FIRMWARE_LEAKAGE = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_LEAKAGE_FILE_NAME = "0B.bin";
    private static final String RESERVE_FIRMWARE_LEAKAGE = "0.9.0.8";
    static final String RESERVE_FIRMWARE_LEAKAGE_FILE_NAME = "0Br.bin";
    private static final String AVAILABLE_FIRMWARE_1M_LEAKAGE100 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_1M_LEAKAGE100_FILE_NAME = "91.bin";
    private static final String RESERVE_FIRMWARE_1M_LEAKAGE100 = "0.9.5.19";
    static final String RESERVE_FIRMWARE_1M_LEAKAGE100_FILE_NAME = "91r.bin";
    private static final String AVAILABLE_FIRMWARE_1M_LEAKAGE101 = "0.9.7.4";
    static final String AVAILABLE_FIRMWARE_1M_LEAKAGE101_FILE_NAME = "CD.bin";
    private static final String RESERVE_FIRMWARE_1M_LEAKAGE101 = "0.9.7.2";
    static final String RESERVE_FIRMWARE_1M_LEAKAGE101_FILE_NAME = "CDr.bin";
    private static final String AVAILABLE_FIRMWARE_1M_LEAKAGE102 = "0.9.7.4";
    static final String AVAILABLE_FIRMWARE_1M_LEAKAGE102_FILE_NAME = "CE.bin";
    private static final String RESERVE_FIRMWARE_1M_LEAKAGE102 = "0.9.7.2";
    static final String RESERVE_FIRMWARE_1M_LEAKAGE102_FILE_NAME = "CEr.bin";
    private static final String AVAILABLE_FIRMWARE_1M_LEAKAGE200 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_1M_LEAKAGE200_FILE_NAME = "71.bin";
    private static final String RESERVE_FIRMWARE_1M_LEAKAGE200 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_1M_LEAKAGE200_FILE_NAME = "71r.bin";
    private static final String AVAILABLE_FIRMWARE_RELAY_SONOFF300 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELAY_SONOFF300_FILE_NAME = "30.bin";
    private static final String RESERVE_FIRMWARE_RELAY_SONOFF300 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_RELAY_SONOFF300_FILE_NAME = "30r.bin";
    private static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_TOUCH = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_TOUCH_FILE_NAME = "36.bin";
    private static final String RESERVE_FIRMWARE_RELAY_SONOFF_TOUCH = "0.9.0.8";
    static final String RESERVE_FIRMWARE_RELAY_SONOFF_TOUCH_FILE_NAME = "36r.bin";
    private static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_LED = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_LED_FILE_NAME = "37.bin";
    private static final String RESERVE_FIRMWARE_RELAY_SONOFF_LED = "0.9.0.8";
    static final String RESERVE_FIRMWARE_RELAY_SONOFF_LED_FILE_NAME = "37r.bin";
    private static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_DUAL = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_DUAL_FILE_NAME = "33.bin";
    private static final String RESERVE_FIRMWARE_RELAY_SONOFF_DUAL = "0.9.0.8";
    static final String RESERVE_FIRMWARE_RELAY_SONOFF_DUAL_FILE_NAME = "33r.bin";
    private static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_4CH = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_4CH_FILE_NAME = "31.bin";
    private static final String RESERVE_FIRMWARE_RELAY_SONOFF_4CH = "0.9.0.8";
    static final String RESERVE_FIRMWARE_RELAY_SONOFF_4CH_FILE_NAME = "31r.bin";
    private static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_4CH_HTTP = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_4CH_HTTP_FILE_NAME = "7F.bin";
    private static final String RESERVE_FIRMWARE_RELAY_SONOFF_4CH_HTTP = "0.9.5.20";
    static final String RESERVE_FIRMWARE_RELAY_SONOFF_4CH_HTTP_FILE_NAME = "7Fr.bin";
    private static final String AVAILABLE_FIRMWARE_SONOFF_CISL = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_SONOFF_CISL_FILE_NAME = "3D.bin";
    private static final String RESERVE_FIRMWARE_SONOFF_CISL = "0.9.0.8";
    static final String RESERVE_FIRMWARE_SONOFF_CISL_FILE_NAME = "3Dr.bin";
    private static final String AVAILABLE_FIRMWARE_SONOFF_SLAMPHER = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_SONOFF_SLAMPHER_FILE_NAME = "40.bin";
    private static final String RESERVE_FIRMWARE_SONOFF_SLAMPHER = "0.9.0.8";
    static final String RESERVE_FIRMWARE_SONOFF_SLAMPHER_FILE_NAME = "40r.bin";
    private static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_DUAL_R2 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_DUAL_R2_FILE_NAME = "34.bin";
    private static final String RESERVE_FIRMWARE_RELAY_SONOFF_DUAL_R2 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_RELAY_SONOFF_DUAL_R2_FILE_NAME = "34r.bin";
    private static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_DUAL_R2_HTTP = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_DUAL_R2_HTTP_FILE_NAME = "65.bin";
    private static final String RESERVE_FIRMWARE_RELAY_SONOFF_DUAL_R2_HTTP = "0.9.0.8";
    static final String RESERVE_FIRMWARE_RELAY_SONOFF_DUAL_R2_HTTP_FILE_NAME = "65r.bin";
    private static final String AVAILABLE_FIRMWARE_SONOFF_R3 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_SONOFF_R3_FILE_NAME = "72.bin";
    private static final String RESERVE_FIRMWARE_SONOFF_R3 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_SONOFF_R3_FILE_NAME = "72r.bin";
    private static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_POWER = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_POWER_FILE_NAME = "38.bin";
    private static final String RESERVE_FIRMWARE_RELAY_SONOFF_POWER = "0.9.0.8";
    static final String RESERVE_FIRMWARE_RELAY_SONOFF_POWER_FILE_NAME = "38r.bin";
    private static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_POWER_HTTP = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_POWER_HTTP_FILE_NAME = "66.bin";
    private static final String RESERVE_FIRMWARE_RELAY_SONOFF_POWER_HTTP = "0.9.0.8";
    static final String RESERVE_FIRMWARE_RELAY_SONOFF_POWER_HTTP_FILE_NAME = "66r.bin";
    private static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_POWER_R2 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_POWER_R2_FILE_NAME = "49.bin";
    private static final String RESERVE_FIRMWARE_RELAY_SONOFF_POWER_R2 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_RELAY_SONOFF_POWER_R2_FILE_NAME = "49r.bin";
    private static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_POWER_R2_HTTP = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_POWER_R2_HTTP_FILE_NAME = "67.bin";
    private static final String RESERVE_FIRMWARE_RELAY_SONOFF_POWER_R2_HTTP = "0.9.0.8";
    static final String RESERVE_FIRMWARE_RELAY_SONOFF_POWER_R2_HTTP_FILE_NAME = "67r.bin";
    private static final String AVAILABLE_FIRMWARE_DIGOO_NXSP202 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_DIGOO_NXSP202_FILE_NAME = "7D.bin";
    private static final String RESERVE_FIRMWARE_DIGOO_NXSP202 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_DIGOO_NXSP202_FILE_NAME = "7Dr.bin";
    private static final String AVAILABLE_FIRMWARE_OITTM_SMART_PLUG = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_OITTM_SMART_PLUG_FILE_NAME = "6D.bin";
    private static final String RESERVE_FIRMWARE_OITTM_SMART_PLUG = "0.9.0.8";
    static final String RESERVE_FIRMWARE_OITTM_SMART_PLUG_FILE_NAME = "6Dr.bin";
    private static final String AVAILABLE_FIRMWARE_COUNTER120 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_COUNTER120_FILE_NAME = "9A.bin";
    private static final String RESERVE_FIRMWARE_COUNTER120 = "0.9.7.3";
    static final String RESERVE_FIRMWARE_COUNTER120_FILE_NAME = "9Ar.bin";
    private static final String AVAILABLE_FIRMWARE_COUNTER110 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_COUNTER110_FILE_NAME = "B1.bin";
    private static final String RESERVE_FIRMWARE_COUNTER110 = "0.9.5.25";
    static final String RESERVE_FIRMWARE_COUNTER110_FILE_NAME = "B1r.bin";
    private static final String AVAILABLE_FIRMWARE_ENERGY_FILTER_1M = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_ENERGY_FILTER_1M_FILE_NAME = "56.bin";
    private static final String RESERVE_FIRMWARE_ENERGY_FILTER_1M = "0.9.0.8";
    static final String RESERVE_FIRMWARE_ENERGY_FILTER_1M_FILE_NAME = "56r.bin";
    private static final String AVAILABLE_FIRMWARE_ENERGY_FILTER110 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_ENERGY_FILTER110_FILE_NAME = "B5.bin";
    private static final String RESERVE_FIRMWARE_ENERGY_FILTER110 = "0.9.6.2";
    static final String RESERVE_FIRMWARE_ENERGY_FILTER110_FILE_NAME = "B5r.bin";
    private static final String AVAILABLE_FIRMWARE_BARRIER100_1M = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_BARRIER100_1M_FILE_NAME = "57.bin";
    private static final String RESERVE_FIRMWARE_BARRIER100_1M = "0.9.0.8";
    static final String RESERVE_FIRMWARE_BARRIER100_1M_FILE_NAME = "57r.bin";
    private static final String AVAILABLE_FIRMWARE_BARRIER120_1M = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_BARRIER120_1M_FILE_NAME = "58.bin";
    private static final String RESERVE_FIRMWARE_BARRIER120_1M = "0.9.0.8";
    static final String RESERVE_FIRMWARE_BARRIER120_1M_FILE_NAME = "58r.bin";
    private static final String AVAILABLE_FIRMWARE_YEWELINK_RELAY = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_YEWELINK_RELAY_FILE_NAME = "42.bin";
    private static final String RESERVE_FIRMWARE_YEWELINK_RELAY = "0.9.0.8";
    static final String RESERVE_FIRMWARE_YEWELINK_RELAY_FILE_NAME = "42r.bin";
    private static final String AVAILABLE_FIRMWARE_GATE_RF_IR_1M = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_GATE_RF_IR_1M_FILE_NAME = "00.bin";
    private static final String RESERVE_FIRMWARE_GATE_RF_IR_1M = "0.9.0.8";
    static final String RESERVE_FIRMWARE_GATE_RF_IR_1M_FILE_NAME = "00r.bin";
    private static final String AVAILABLE_FIRMWARE_GATE_SYS_1M = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_GATE_SYS_1M_FILE_NAME = "6E.bin";
    private static final String RESERVE_FIRMWARE_GATE_SYS_1M = "0.9.0.8";
    static final String RESERVE_FIRMWARE_GATE_SYS_1M_FILE_NAME = "6Er.bin";
    private static final String AVAILABLE_FIRMWARE_1M_RELAY22 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_1M_RELAY22_FILE_NAME = "02.bin";
    private static final String RESERVE_FIRMWARE_1M_RELAY22 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_1M_RELAY22_FILE_NAME = "02r.bin";
    private static final String AVAILABLE_FIRMWARE_RGB = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RGB_FILE_NAME = "06.bin";
    private static final String RESERVE_FIRMWARE_RGB = "0.9.0.8";
    static final String RESERVE_FIRMWARE_RGB_FILE_NAME = "06r.bin";
    private static final String AVAILABLE_FIRMWARE_RELE4CH = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELE4CH_FILE_NAME = "9B.bin";
    private static final String RESERVE_FIRMWARE_RELE4CH = "0.9.6.2";
    static final String RESERVE_FIRMWARE_RELE4CH_FILE_NAME = "9Br.bin";
    private static final String AVAILABLE_FIRMWARE_RELE4B = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELE4B_FILE_NAME = "B8.bin";
    private static final String RESERVE_FIRMWARE_RELE4B = "0.9.6.4";
    static final String RESERVE_FIRMWARE_RELE4B_FILE_NAME = "B8r.bin";
    private static final String AVAILABLE_FIRMWARE_RELE8B = "0.9.7.4";
    static final String AVAILABLE_FIRMWARE_RELE8B_FILE_NAME = "B9.bin";
    private static final String RESERVE_FIRMWARE_RELE8B = "0.9.6.4";
    static final String RESERVE_FIRMWARE_RELE8B_FILE_NAME = "B9r.bin";
    private static final String AVAILABLE_FIRMWARE_RELE16B = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELE16B_FILE_NAME = "BA.bin";
    private static final String RESERVE_FIRMWARE_RELE16B = "0.9.6.4";
    static final String RESERVE_FIRMWARE_RELE16B_FILE_NAME = "BAr.bin";
    private static final String AVAILABLE_FIRMWARE_RELE8R = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELE8R_FILE_NAME = "C6.bin";
    private static final String RESERVE_FIRMWARE_RELE8R = "0.9.7.2";
    static final String RESERVE_FIRMWARE_RELE8R_FILE_NAME = "C6r.bin";
    private static final String AVAILABLE_FIRMWARE_RELE16R = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELE16R_FILE_NAME = "C5.bin";
    private static final String RESERVE_FIRMWARE_RELE16R = "0.9.7.2";
    static final String RESERVE_FIRMWARE_RELE16R_FILE_NAME = "C5r.bin";
    private static final String AVAILABLE_FIRMWARE_RELE32R = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELE32R_FILE_NAME = "C4.bin";
    private static final String RESERVE_FIRMWARE_RELE32R = "0.9.7.2";
    static final String RESERVE_FIRMWARE_RELE32R_FILE_NAME = "C4r.bin";
    private static final String AVAILABLE_FIRMWARE_RELE8BIR = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELE8BIR_FILE_NAME = "C2.bin";
    private static final String RESERVE_FIRMWARE_RELE8BIR = "0.9.7.2";
    static final String RESERVE_FIRMWARE_RELE8BIR_FILE_NAME = "C2r.bin";
    private static final String AVAILABLE_FIRMWARE_RELE16BRF = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELE16BRF_FILE_NAME = "C3.bin";
    private static final String RESERVE_FIRMWARE_RELE16BRF = "0.9.7.2";
    static final String RESERVE_FIRMWARE_RELE16BRF_FILE_NAME = "C3r.bin";
    private static final String AVAILABLE_FIRMWARE_RELE4ADC = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELE4ADC_FILE_NAME = "BC.bin";
    private static final String RESERVE_FIRMWARE_RELE4ADC = "0.9.6.4";
    static final String RESERVE_FIRMWARE_RELE4ADC_FILE_NAME = "BCr.bin";
    private static final String AVAILABLE_FIRMWARE_1M_RGB4 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_1M_RGB4_FILE_NAME = "41.bin";
    private static final String RESERVE_FIRMWARE_1M_RGB4 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_1M_RGB4_FILE_NAME = "41r.bin";
    private static final String AVAILABLE_FIRMWARE_RELAY_SONOFF100 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELAY_SONOFF100_FILE_NAME = "32.bin";
    private static final String RESERVE_FIRMWARE_RELAY_SONOFF100 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_RELAY_SONOFF100_FILE_NAME = "32r.bin";
    private static final String AVAILABLE_FIRMWARE_RELAY_SONOFF100_HTTP = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELAY_SONOFF100_HTTP_FILE_NAME = "54.bin";
    private static final String RESERVE_FIRMWARE_RELAY_SONOFF100_HTTP = "0.9.0.8";
    static final String RESERVE_FIRMWARE_RELAY_SONOFF100_HTTP_FILE_NAME = "54r.bin";
    private static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_T1_1 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_T1_1_FILE_NAME = "39.bin";
    private static final String RESERVE_FIRMWARE_RELAY_SONOFF_T1_1 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_RELAY_SONOFF_T1_1_FILE_NAME = "39r.bin";
    private static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_T1_2 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_T1_2_FILE_NAME = "3A.bin";
    private static final String RESERVE_FIRMWARE_RELAY_SONOFF_T1_2 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_RELAY_SONOFF_T1_2_FILE_NAME = "3Ar.bin";
    private static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_T1_3 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_T1_3_FILE_NAME = "3B.bin";
    private static final String RESERVE_FIRMWARE_RELAY_SONOFF_T1_3 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_RELAY_SONOFF_T1_3_FILE_NAME = "3Br.bin";
    private static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_T1_1_HTTP = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_T1_1_HTTP_FILE_NAME = "BD.bin";
    private static final String RESERVE_FIRMWARE_RELAY_SONOFF_T1_1_HTTP = "0.9.6.4";
    static final String RESERVE_FIRMWARE_RELAY_SONOFF_T1_1_HTTP_FILE_NAME = "BDr.bin";
    private static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_T1_2_HTTP = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_T1_2_HTTP_FILE_NAME = "BE.bin";
    private static final String RESERVE_FIRMWARE_RELAY_SONOFF_T1_2_HTTP = "0.9.6.4";
    static final String RESERVE_FIRMWARE_RELAY_SONOFF_T1_2_HTTP_FILE_NAME = "BEr.bin";
    private static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_T1_3_HTTP = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_T1_3_HTTP_FILE_NAME = "BF.bin";
    private static final String RESERVE_FIRMWARE_RELAY_SONOFF_T1_3_HTTP = "0.9.6.4";
    static final String RESERVE_FIRMWARE_RELAY_SONOFF_T1_3_HTTP_FILE_NAME = "BFr.bin";
    private static final String AVAILABLE_FIRMWARE_SONOFF_RF_BRIDGE = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_SONOF_RF_BRIDGE_FILE_NAME = "3C.bin";
    private static final String RESERVE_FIRMWARE_SONOFF_RF_BRIDGE = "0.9.0.8";
    static final String RESERVE_FIRMWARE_SONOF_RF_BRIDGE_FILE_NAME = "3Cr.bin";
    private static final String AVAILABLE_FIRMWARE_SONOFF_RF_BRIDGE_HTTP = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_SONOFF_RF_BRIDGE_HTTP_FILE_NAME = "55.bin";
    private static final String RESERVE_FIRMWARE_SONOFF_RF_BRIDGE_HTTP = "0.9.0.8";
    static final String RESERVE_FIRMWARE_SONOFF_RF_BRIDGE_HTTP_FILE_NAME = "55r.bin";
    private static final String AVAILABLE_FIRMWARE_SONOFF_RF_BRIDGE_IR = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_SONOFF_RF_BRIDGE_IR_FILE_NAME = "60.bin";
    private static final String RESERVE_FIRMWARE_SONOFF_RF_BRIDGE_IR = "0.9.0.8";
    static final String RESERVE_FIRMWARE_SONOFF_RF_BRIDGE_IR_FILE_NAME = "60r.bin";
    private static final String AVAILABLE_FIRMWARE_RELAY_TEMPERATURE_HUMIDITY = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELAY_TEMPERATURE_HUMIDITY_FILE_NAME = "35.bin";
    private static final String RESERVE_FIRMWARE_RELAY_TEMPERATURE_HUMIDITY = "0.9.0.8";
    static final String RESERVE_FIRMWARE_RELAY_TEMPERATURE_HUMIDITY_FILE_NAME = "35r.bin";
    private static final String AVAILABLE_FIRMWARE_RELAY_TEMPERATURE_HUMIDITY_HTTP = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELAY_TEMPERATURE_HUMIDITY_HTTP_FILE_NAME = "7E.bin";
    private static final String RESERVE_FIRMWARE_RELAY_TEMPERATURE_HUMIDITY_HTTP = "0.9.5.19";
    static final String RESERVE_FIRMWARE_RELAY_TEMPERATURE_HUMIDITY_HTTP_FILE_NAME = "7Er.bin";
    private static final String AVAILABLE_FIRMWARE_1M_RGB = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_1M_RGB_FILE_NAME = "05.bin";
    private static final String RESERVE_FIRMWARE_1M_RGB = "0.9.0.8";
    static final String RESERVE_FIRMWARE_1M_RGB_FILE_NAME = "05r.bin";
    private static final String AVAILABLE_FIRMWARE_ROLLER100 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_ROLLER100_FILE_NAME = "50.bin";
    private static final String RESERVE_FIRMWARE_ROLLER100 = "0.9.5.23";
    static final String RESERVE_FIRMWARE_ROLLER100_FILE_NAME = "50r.bin";
    private static final String AVAILABLE_FIRMWARE_ROLLER120 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_ROLLER120_FILE_NAME = "51.bin";
    private static final String RESERVE_FIRMWARE_ROLLER120 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_ROLLER120_FILE_NAME = "51r.bin";
    private static final String AVAILABLE_FIRMWARE_ROLLER_SWITCH_1M = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_ROLLER_SWITCH_1M_FILE_NAME = "53.bin";
    private static final String RESERVE_FIRMWARE_ROLLER_SWITCH_1M = "0.9.0.8";
    static final String RESERVE_FIRMWARE_ROLLER_SWITCH_1M_FILE_NAME = "53r.bin";
    private static final String AVAILABLE_FIRMWARE_SONOFF_T1_ROLL = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_T1_ROLL_FILE_NAME = "52.bin";
    private static final String RESERVE_FIRMWARE_SONOFF_T1_ROLL = "0.9.0.8";
    static final String RESERVE_FIRMWARE_RELAY_SONOFF_T1_ROLL_FILE_NAME = "52r.bin";
    private static final String AVAILABLE_FIRMWARE_1M_RGB140 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_1M_RGB140_FILE_NAME = "70.bin";
    private static final String RESERVE_FIRMWARE_1M_RGB140 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_1M_RGB140_FILE_NAME = "70r.bin";
    private static final String AVAILABLE_FIRMWARE_BOILER110_1M = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_BOILER110_1M_FILE_NAME = "C0.bin";
    private static final String RESERVE_FIRMWARE_BOILER110_1M = "0.9.6.7";
    static final String RESERVE_FIRMWARE_BOILER110_1M_FILE_NAME = "C0r.bin";
    private static final String AVAILABLE_FIRMWARE_BOILER_1M = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_BOILER_1M_FILE_NAME = "68.bin";
    private static final String RESERVE_FIRMWARE_BOILER_1M = "0.9.0.8";
    static final String RESERVE_FIRMWARE_BOILER_1M_FILE_NAME = "68r.bin";
    private static final String AVAILABLE_FIRMWARE_METEO100_1M = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_METEO100_1M_FILE_NAME = "69.bin";
    private static final String RESERVE_FIRMWARE_METEO100_1M = "0.9.0.8";
    static final String RESERVE_FIRMWARE_METEO100_1M_FILE_NAME = "69r.bin";
    private static final String AVAILABLE_FIRMWARE_GOSUND_SL2 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_GOSUND_SL2_FILE_NAME = "A2.bin";
    private static final String RESERVE_FIRMWARE_GOSUND_SL2 = "0.9.5.19";
    static final String RESERVE_FIRMWARE_GOSUND_SL2_FILE_NAME = "A2r.bin";
    private static final String AVAILABLE_FIRMWARE_THERMO_LIMITER_2SENSORS_1M = "0.9.7.2";
    static final String AVAILABLE_FIRMWARE_THERMO_LIMITER_2SENSORS_1M_FILE_NAME = "48.bin";
    private static final String RESERVE_FIRMWARE_THERMO_LIMITER_2SENSORS_1M = "0.9.0.8";
    static final String RESERVE_FIRMWARE_THERMO_LIMITER_2SENSORS_1M_FILE_NAME = "48r.bin";
    private static final String AVAILABLE_FIRMWARE_H801_DIMMER = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_H801_DIMMER_FILE_NAME = "46.bin";
    private static final String RESERVE_FIRMWARE_H801_DIMMER = "0.9.0.8";
    static final String RESERVE_FIRMWARE_H801_DIMMER_FILE_NAME = "46r.bin";
    private static final String AVAILABLE_FIRMWARE_GATEWAY100_1M = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_GATEWAY100_1M_FILE_NAME = "59.bin";
    private static final String RESERVE_FIRMWARE_GATEWAY100_1M = "0.9.0.8";
    static final String RESERVE_FIRMWARE_GATEWAY100_1M_FILE_NAME = "59r.bin";
    private static final String AVAILABLE_FIRMWARE_GATEWAY110_1M = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_GATEWAY110_1M_FILE_NAME = "5A.bin";
    private static final String RESERVE_FIRMWARE_GATEWAY110_1M = "0.9.0.8";
    static final String RESERVE_FIRMWARE_GATEWAY110_1M_FILE_NAME = "5Ar.bin";
    private static final String AVAILABLE_FIRMWARE_GATEWAY120_1M = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_GATEWAY120_1M_FILE_NAME = "5B.bin";
    private static final String RESERVE_FIRMWARE_GATEWAY120_1M = "0.9.0.8";
    static final String RESERVE_FIRMWARE_GATEWAY120_1M_FILE_NAME = "5Br.bin";
    private static final String AVAILABLE_FIRMWARE_GATEWAY140_1M = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_GATEWAY140_1M_FILE_NAME = "93.bin";
    private static final String RESERVE_FIRMWARE_GATEWAY140_1M = "0.9.5.15";
    static final String RESERVE_FIRMWARE_GATEWAY140_1M_FILE_NAME = "93r.bin";
    private static final String AVAILABLE_FIRMWARE_COND_SONOFF_4CH = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_COND_SONOFF_4CH_FILE_NAME = "5D.bin";
    private static final String RESERVE_FIRMWARE_COND_SONOFF_4CH = "0.9.0.8";
    static final String RESERVE_FIRMWARE_COND_SONOFF_4CH_FILE_NAME = "5Dr.bin";
    private static final String AVAILABLE_FIRMWARE_1M_RELAY220 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_1M_RELAY220_FILE_NAME = "45.bin";
    private static final String RESERVE_FIRMWARE_1M_RELAY220 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_1M_RELAY220_FILE_NAME = "45r.bin";
    private static final String AVAILABLE_FIRMWARE_1M_LEAKAGE = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_1M_LEAKAGE_FILE_NAME = "0A.bin";
    private static final String RESERVE_FIRMWARE_1M_LEAKAGE = "0.9.0.8";
    static final String RESERVE_FIRMWARE_1M_LEAKAGE_FILE_NAME = "0Ar.bin";
    private static final String AVAILABLE_FIRMWARE_ROLLER141 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_ROLLER141_FILE_NAME = "B7.bin";
    private static final String RESERVE_FIRMWARE_ROLLER141 = "0.9.6.1";
    static final String RESERVE_FIRMWARE_ROLLER141_FILE_NAME = "B7r.bin";
    private static final String AVAILABLE_FIRMWARE_4CH_ESP8266 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_4CH_ESP8266_FILE_NAME = "47.bin";
    private static final String RESERVE_FIRMWARE_4CH_ESP8266 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_4CH_ESP8266_FILE_NAME = "47r.bin";
    private static final String AVAILABLE_FIRMWARE_4CH_ESP8266_HTTP = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_4CH_ESP8266_HTTP_FILE_NAME = "96.bin";
    private static final String RESERVE_FIRMWARE_4CH_ESP8266_HTTP = "0.9.0.8";
    static final String RESERVE_FIRMWARE_4CH_ESP8266_HTTP_FILE_NAME = "96r.bin";
    private static final String AVAILABLE_FIRMWARE_LIGHTER200_1M = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_LIGHTER200_1M_FILE_NAME = "61.bin";
    private static final String RESERVE_FIRMWARE_LIGHTER200_1M = "0.9.0.8";
    static final String RESERVE_FIRMWARE_LIGHTER200_1M_FILE_NAME = "61r.bin";
    private static final String AVAILABLE_FIRMWARE_LIGHTER120_1M = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_LIGHTER120_1M_FILE_NAME = "83.bin";
    private static final String RESERVE_FIRMWARE_LIGHTER120_1M = "0.9.0.12";
    static final String RESERVE_FIRMWARE_LIGHTER120_1M_FILE_NAME = "83r.bin";
    private static final String AVAILABLE_FIRMWARE_ESP01 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_ESP01_FILE_NAME = "5F.bin";
    private static final String RESERVE_FIRMWARE_ESP01 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_ESP01_FILE_NAME = "5Fr.bin";
    private static final String AVAILABLE_FIRMWARE_ESP01_INVERSE = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_ESP01_INVERSE_FILE_NAME = "98.bin";
    private static final String RESERVE_FIRMWARE_ESP01_INVERSE = "0.9.5.15";
    static final String RESERVE_FIRMWARE_ESP01_INVERSE_FILE_NAME = "98r.bin";
    private static final String AVAILABLE_FIRMWARE_SONOFF_B1 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_SONOFF_B1_FILE_NAME = "5E.bin";
    private static final String RESERVE_FIRMWARE_SONOFF_B1 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_SONOFF_B1_FILE_NAME = "5Er.bin";
    private static final String AVAILABLE_FIRMWARE_BWSS4_1M = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_BWSS4_1M_FILE_NAME = "A9.bin";
    private static final String RESERVE_FIRMWARE_BWSS4_1M = "0.9.5.25";
    static final String RESERVE_FIRMWARE_BWSS4_1M_FILE_NAME = "A3r.bin";
    private static final String AVAILABLE_FIRMWARE_SC500W_1M = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_SC500W_1M_FILE_NAME = "A3.bin";
    private static final String RESERVE_FIRMWARE_SC500W_1M = "0.9.5.21";
    static final String RESERVE_FIRMWARE_SC500W_1M_FILE_NAME = "A3r.bin";
    private static final String AVAILABLE_FIRMWARE_BW_SHP2 = "0.9.7.4";
    static final String AVAILABLE_FIRMWARE_BW_SHP2_FILE_NAME = "62.bin";
    private static final String RESERVE_FIRMWARE_BW_SHP2 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_BW_SHP2_FILE_NAME = "62r.bin";
    private static final String AVAILABLE_FIRMWARE_BW_SHP5 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_BW_SHP5_FILE_NAME = "84.bin";
    private static final String RESERVE_FIRMWARE_BW_SHP5 = "0.9.5.15";
    static final String RESERVE_FIRMWARE_BW_SHP5_FILE_NAME = "84r.bin";
    private static final String AVAILABLE_FIRMWARE_BW_SHP6 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_BW_SHP6_FILE_NAME = "6A.bin";
    private static final String RESERVE_FIRMWARE_BW_SHP6 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_BW_SHP6_FILE_NAME = "6Ar.bin";
    private static final String AVAILABLE_FIRMWARE_BW_SHP6_15 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_BW_SHP6_15_FILE_NAME = "90.bin";
    private static final String RESERVE_FIRMWARE_BW_SHP6_15 = "0.9.5.15";
    static final String RESERVE_FIRMWARE_BW_SHP6_15_FILE_NAME = "90r.bin";
    private static final String AVAILABLE_FIRMWARE_ALBOHES_SH08 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_ALBOHES_SH08_FILE_NAME = "82.bin";
    private static final String RESERVE_FIRMWARE_ALBOHES_SH08 = "0.9.5.1";
    static final String RESERVE_FIRMWARE_ALBOHES_SH08_FILE_NAME = "82r.bin";
    private static final String AVAILABLE_FIRMWARE_RF_BRIDGE_ALARM_1M = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RF_BRIDGE_ALARM_1M_FILE_NAME = "63.bin";
    private static final String RESERVE_FIRMWARE_RF_BRIDGE_ALARM_1M = "0.9.0.8";
    static final String RESERVE_FIRMWARE_RF_BRIDGE_ALARM_1M_FILE_NAME = "63r.bin";
    private static final String AVAILABLE_FIRMWARE_BW_SHP7 = "0.9.7.5";
    static final String AVAILABLE_FIRMWARE_BW_SHP7_FILE_NAME = "85.bin";
    private static final String RESERVE_FIRMWARE_BW_SHP7 = "0.9.7.3";
    static final String RESERVE_FIRMWARE_BW_SHP7_FILE_NAME = "85r.bin";
    private static final String AVAILABLE_FIRMWARE_BW_SHP8 = "0.9.7.4";
    static final String AVAILABLE_FIRMWARE_BW_SHP8_FILE_NAME = "75.bin";
    private static final String RESERVE_FIRMWARE_BW_SHP8 = "0.9.7.3";
    static final String RESERVE_FIRMWARE_BW_SHP8_FILE_NAME = "75r.bin";
    private static final String AVAILABLE_FIRMWARE_GATE_IR_1M = "0.9.7.4";
    static final String AVAILABLE_FIRMWARE_GATE_IR_1M_FILE_NAME = "01.bin";
    private static final String RESERVE_FIRMWARE_GATE_IR_1M = "0.9.7.3";
    static final String RESERVE_FIRMWARE_GATE_IR_1M_FILE_NAME = "01r.bin";
    private static final String AVAILABLE_FIRMWARE_MAGIC_LED = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_MAGIC_LED_FILE_NAME = "64.bin";
    private static final String RESERVE_FIRMWARE_MAGIC_LED = "0.9.0.8";
    static final String RESERVE_FIRMWARE_MAGIC_LED_FILE_NAME = "64r.bin";
    private static final String AVAILABLE_FIRMWARE_MAGIC_LED3A = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_MAGIC_LED3A_FILE_NAME = "AB.bin";
    private static final String RESERVE_FIRMWARE_MAGIC_LED3A = "0.9.5.25";
    static final String RESERVE_FIRMWARE_MAGIC_LED3A_FILE_NAME = "ABr.bin";
    private static final String AVAILABLE_FIRMWARE_MAGIC_LED4A = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_MAGIC_LED4A_FILE_NAME = "AD.bin";
    private static final String RESERVE_FIRMWARE_MAGIC_LED4A = "0.9.5.25";
    static final String RESERVE_FIRMWARE_MAGIC_LED4A_FILE_NAME = "ABr.bin";
    private static final String AVAILABLE_FIRMWARE_MAGIC_LED5A = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_MAGIC_LED5A_FILE_NAME = "AC.bin";
    private static final String RESERVE_FIRMWARE_MAGIC_LED5A = "0.9.5.25";
    static final String RESERVE_FIRMWARE_MAGIC_LED5A_FILE_NAME = "ACr.bin";
    private static final String AVAILABLE_FIRMWARE_POWER100 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_POWER100_FILE_NAME = "6C.bin";
    private static final String RESERVE_FIRMWARE_POWER100 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_POWER100_FILE_NAME = "6Cr.bin";
    private static final String AVAILABLE_FIRMWARE_JINGVOO_SM_AW713 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_JINGVOO_SM_AW713_FILE_NAME = "73.bin";
    private static final String RESERVE_FIRMWARE_JINGVOO_SM_AW713 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_JINGVOO_SM_AW713_FILE_NAME = "73r.bin";
    private static final String AVAILABLE_FIRMWARE_DUAL_PS1606 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_DUAL_PS1606_FILE_NAME = "6F.bin";
    private static final String RESERVE_FIRMWARE_DUAL_PS1606 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_DUAL_PS1606_FILE_NAME = "6Fr.bin";
    private static final String AVAILABLE_FIRMWARE_LINK_2CH = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_LINK_2CH_FILE_NAME = "6B.bin";
    private static final String RESERVE_FIRMWARE_LINK_2CH = "0.9.0.8";
    static final String RESERVE_FIRMWARE_LINK_2CH_FILE_NAME = "6Br.bin";
    private static final String AVAILABLE_FIRMWARE_ANAVI_THERMO = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_ANAVI_THERMO_FILE_NAME = "74.bin";
    private static final String RESERVE_FIRMWARE_ANAVI_THERMO = "0.9.5.28";
    static final String RESERVE_FIRMWARE_ANAVI_THERMO_FILE_NAME = "74r.bin";
    private static final String AVAILABLE_FIRMWARE_SMART_STRIP5CH = "0.9.7.5";
    static final String AVAILABLE_FIRMWARE_SMART_STRIP5CH_FILE_NAME = "8F.bin";
    private static final String RESERVE_FIRMWARE_SMART_STRIP5CH = "0.9.0.8";
    static final String RESERVE_FIRMWARE_SMART_STRIP5CH_FILE_NAME = "8Fr.bin";
    private static final String AVAILABLE_FIRMWARE_SOCKET100_1M = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_SOCKET100_1M_FILE_NAME = "8D.bin";
    private static final String RESERVE_FIRMWARE_SOCKET100_1M = "0.9.0.8";
    static final String RESERVE_FIRMWARE_SOCKET100_1M_FILE_NAME = "8Dr.bin";
    private static final String AVAILABLE_FIRMWARE_VALVE_JXS002 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_VALVE_JXS002_FILE_NAME = "C7.bin";
    private static final String RESERVE_FIRMWARE_VALVE_JXS002 = "0.9.7.2";
    static final String RESERVE_FIRMWARE_VALVE_JXS002_FILE_NAME = "C7r.bin";
    private static final String AVAILABLE_FIRMWARE_PZEM3CH4_1M = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_PZEM3CH4_1M_FILE_NAME = "B3.bin";
    private static final String RESERVE_FIRMWARE_PZEM3CH4_1M = "0.9.6.2";
    static final String RESERVE_FIRMWARE_PZEM3CH4_1M_FILE_NAME = "B3r.bin";
    private static final String AVAILABLE_FIRMWARE_PZEM3_1M = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_PZEM3_1M_FILE_NAME = "89.bin";
    private static final String RESERVE_FIRMWARE_PZEM3_1M = "0.9.5.15";
    static final String RESERVE_FIRMWARE_PZEM3_1M_FILE_NAME = "89r.bin";
    private static final String AVAILABLE_FIRMWARE_QIACHIP_RELAY = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_QIACHIP_RELAY_FILE_NAME = "8B.bin";
    private static final String RESERVE_FIRMWARE_QIACHIP_RELAY = "0.9.5.15";
    static final String RESERVE_FIRMWARE_QIACHIP_RELAY_FILE_NAME = "8Br.bin";
    private static final String AVAILABLE_FIRMWARE_KOOGEEK_KLSP2 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_KOOGEEK_KLSP2_FILE_NAME = "86.bin";
    private static final String RESERVE_FIRMWARE_KOOGEEK_KLSP2 = "0.9.5.19";
    static final String RESERVE_FIRMWARE_KOOGEEK_KLSP2_FILE_NAME = "86r.bin";
    private static final String AVAILABLE_FIRMWARE_DE2 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_DE2_FILE_NAME = "7A.bin";
    private static final String RESERVE_FIRMWARE_DE2 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_DE2_FILE_NAME = "7Ar.bin";
    private static final String AVAILABLE_FIRMWARE_SP10 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_SP10_FILE_NAME = "7B.bin";
    private static final String RESERVE_FIRMWARE_SP10 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_SP10_FILE_NAME = "7Br.bin";
    private static final String AVAILABLE_FIRMWARE_SS311KWS = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_SS311KWS_FILE_NAME = "9E.bin";
    private static final String RESERVE_FIRMWARE_SS311KWS = "0.9.5.19";
    static final String RESERVE_FIRMWARE_SS311KWS_FILE_NAME = "9Er.bin";
    private static final String AVAILABLE_FIRMWARE_SONOFF_MINI = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_SONOFF_MINI_FILE_NAME = "7C.bin";
    private static final String RESERVE_FIRMWARE_SONOFF_MINI = "0.9.0.8";
    static final String RESERVE_FIRMWARE_SONOFF_MINI_FILE_NAME = "7Cr.bin";
    private static final String AVAILABLE_FIRMWARE_ROLLER110 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_ROLLER110_FILE_NAME = "AA.bin";
    private static final String RESERVE_FIRMWARE_ROLLER110 = "0.9.5.23";
    static final String RESERVE_FIRMWARE_ROLLER110_FILE_NAME = "AAr.bin";
    private static final String AVAILABLE_FIRMWARE_BLSP3 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_BLSP3_FILE_NAME = "B6.bin";
    private static final String RESERVE_FIRMWARE_BLSP3 = "0.9.5.28";
    static final String RESERVE_FIRMWARE_BLSP3_FILE_NAME = "B6r.bin";
    private static final String AVAILABLE_FIRMWARE_KS621 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_KS621_FILE_NAME = "79.bin";
    private static final String RESERVE_FIRMWARE_KS621 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_KS621_FILE_NAME = "79r.bin";
    /**
     * The RGBW and RGBWC declarations are interleaved here, with both reserve version constants
     * placed after the RGBWC file name. The maps pair each version with its type by constant name,
     * not by position, so moving these lines changes nothing, but renaming a constant means
     * updating its put call as well.
     */
    private static final String AVAILABLE_FIRMWARE_DOWN_LIGHT_FK_DL101_RGBW = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_DOWN_LIGHT_FK_DL101_RGBW_FILE_NAME = "78.bin";
    static final String RESERVE_FIRMWARE_DOWN_LIGHT_FK_DL101_RGBW_FILE_NAME = "78r.bin";
    private static final String AVAILABLE_FIRMWARE_DOWN_LIGHT_FK_DL101_RGBWC = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_DOWN_LIGHT_FK_DL101_RGBWC_FILE_NAME = "9D.bin";
    private static final String RESERVE_FIRMWARE_DOWN_LIGHT_FK_DL101_RGBW = "0.9.0.8";
    private static final String RESERVE_FIRMWARE_DOWN_LIGHT_FK_DL101_RGBWC = "0.9.5.19";
    static final String RESERVE_FIRMWARE_DOWN_LIGHT_FK_DL101_RGBWC_FILE_NAME = "9Dr.bin";
    private static final String AVAILABLE_FIRMWARE_ROLLER221 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_ROLLER221_FILE_NAME = "8A.bin";
    private static final String RESERVE_FIRMWARE_ROLLER221 = "0.9.5.15";
    static final String RESERVE_FIRMWARE_ROLLER221_FILE_NAME = "8Ar.bin";
    private static final String AVAILABLE_FIRMWARE_ROLLER220 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_ROLLER220_FILE_NAME = "81.bin";
    private static final String RESERVE_FIRMWARE_ROLLER220 = "0.9.0.12";
    static final String RESERVE_FIRMWARE_ROLLER220_FILE_NAME = "81r.bin";
    private static final String AVAILABLE_FIRMWARE_BW_SS1 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_BW_SS1_FILE_NAME = "97.bin";
    private static final String RESERVE_FIRMWARE_BW_SS1 = "0.9.5.18";
    static final String RESERVE_FIRMWARE_BW_SS1_FILE_NAME = "97r.bin";
    private static final String AVAILABLE_FIRMWARE_ROLLER140 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_ROLLER140_FILE_NAME = "80.bin";
    private static final String RESERVE_FIRMWARE_ROLLER140 = "0.9.0.12";
    static final String RESERVE_FIRMWARE_ROLLER140_FILE_NAME = "80r.bin";
    private static final String AVAILABLE_FIRMWARE_EWELINK_LIGHT_DIMMER = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_EWELINK_LIGHT_DIMMER_FILE_NAME = "95.bin";
    private static final String RESERVE_FIRMWARE_EWELINK_LIGHT_DIMMER = "0.9.5.15";
    static final String RESERVE_FIRMWARE_EWELINK_LIGHT_DIMMER_FILE_NAME = "95r.bin";
    private static final String AVAILABLE_FIRMWARE_SONOFF_D1 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_SONOFF_D1_FILE_NAME = "99.bin";
    private static final String RESERVE_FIRMWARE_SONOFF_D1 = "0.9.5.18";
    static final String RESERVE_FIRMWARE_SONOFF_D1_FILE_NAME = "99r.bin";
    private static final String AVAILABLE_FIRMWARE_THERMO8 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_THERMO8_FILE_NAME = "9C.bin";
    private static final String RESERVE_FIRMWARE_THERMO8 = "0.9.5.18";
    static final String RESERVE_FIRMWARE_THERMO8_FILE_NAME = "9Cr.bin";
    private static final String AVAILABLE_FIRMWARE_OWENPCW_1M = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_OWENPCW_1M_FILE_NAME = "A6.bin";
    private static final String RESERVE_FIRMWARE_OWENPCW_1M = "0.9.5.19";
    static final String RESERVE_FIRMWARE_OWENPCW_1M_FILE_NAME = "A6r.bin";
    private static final String AVAILABLE_FIRMWARE_LAMP20 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_LAMP20_FILE_NAME = "A1.bin";
    private static final String RESERVE_FIRMWARE_LAMP20 = "0.9.5.19";
    static final String RESERVE_FIRMWARE_LAMP20_FILE_NAME = "A1r.bin";
    private static final String AVAILABLE_FIRMWARE_GOSUND_P1 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_GOSUND_P1_FILE_NAME = "A0.bin";
    private static final String RESERVE_FIRMWARE_GOSUND_P1 = "0.9.5.19";
    static final String RESERVE_FIRMWARE_GOSUND_P1_FILE_NAME = "A0r.bin";
    private static final String AVAILABLE_FIRMWARE_AEROCLIM9S_1M = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_AEROCLIM9S_1M_FILE_NAME = "A4.bin";
    private static final String RESERVE_FIRMWARE_AEROCLIM9S_1M = "0.9.5.19";
    static final String RESERVE_FIRMWARE_AEROCLIM9S_1M_FILE_NAME = "A4r.bin";
    private static final String AVAILABLE_FIRMWARE_SONOFF_S55 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_SONOFF_S55_FILE_NAME = "76.bin";
    private static final String RESERVE_FIRMWARE_SONOFF_S55 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_SONOFF_S55_FILE_NAME = "76r.bin";
    private static final String AVAILABLE_FIRMWARE_AEROCLIM5S_1M = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_AEROCLIM5S_1M_FILE_NAME = "A5.bin";
    private static final String RESERVE_FIRMWARE_AEROCLIM5S_1M = "0.9.5.19";
    static final String RESERVE_FIRMWARE_AEROCLIM5S_1M_FILE_NAME = "A5r.bin";
    private static final String AVAILABLE_FIRMWARE_MILLSW10 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_MILLSW10_FILE_NAME = "B0.bin";
    private static final String RESERVE_FIRMWARE_MILLSW10 = "0.9.5.25";
    static final String RESERVE_FIRMWARE_MILLSW10_FILE_NAME = "B0r.bin";
    private static final String AVAILABLE_FIRMWARE_SWUSB100 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_SWUSB100_FILE_NAME = "AF.bin";
    private static final String RESERVE_FIRMWARE_SWUSB100 = "0.9.5.25";
    static final String RESERVE_FIRMWARE_SWUSB100_FILE_NAME = "AFr.bin";
    private static final String AVAILABLE_FIRMWARE_THERMO6 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_THERMO6_FILE_NAME = "AE.bin";
    private static final String RESERVE_FIRMWARE_THERMO6 = "0.9.5.25";
    static final String RESERVE_FIRMWARE_THERMO6_FILE_NAME = "AEr.bin";
    private static final String AVAILABLE_FIRMWARE_THERMOSTAT110_1M = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_THERMOSTAT110_1M_FILE_NAME = "B4.bin";
    private static final String RESERVE_FIRMWARE_THERMOSTAT110_1M = "0.9.6.2";
    static final String RESERVE_FIRMWARE_THERMOSTAT110_1M_FILE_NAME = "B4r.bin";
    private static final String AVAILABLE_FIRMWARE_METER_DDS238_4W = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_METER_DDS238_4W_FILE_NAME = "77.bin";
    private static final String RESERVE_FIRMWARE_METER_DDS238_4W = "0.9.6.2";
    static final String RESERVE_FIRMWARE_METER_DDS238_4W_FILE_NAME = "77r.bin";
    private static final String AVAILABLE_FIRMWARE_METER_ZMAi90 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_METER_ZMAi90_FILE_NAME = "B2.bin";
    private static final String RESERVE_FIRMWARE_METER_ZMAi90 = "0.9.6.2";
    static final String RESERVE_FIRMWARE_METER_ZMAi90_FILE_NAME = "B2r.bin";
    private static final String AVAILABLE_FIRMWARE_METER_DC100 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_METER_DC100_FILE_NAME = "BB.bin";
    private static final String RESERVE_FIRMWARE_METER_DC100 = "0.9.6.2";
    static final String RESERVE_FIRMWARE_METER_DC100_FILE_NAME = "B2r.bin";
    private static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_R2POWER = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_RELAY_SONOFF_R2POWER_FILE_NAME = "5C.bin";
    private static final String RESERVE_FIRMWARE_RELAY_SONOFF_R2POWER = "0.9.0.8";
    static final String RESERVE_FIRMWARE_RELAY_SONOFF_R2POWER_FILE_NAME = "5Cr.bin";
    private static final String AVAILABLE_FIRMWARE_FL50W_RGBWC = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_FL50W_RGBWC_FILE_NAME = "CB.bin";
    private static final String RESERVE_FIRMWARE_FL50W_RGBWC = "0.9.7.2";
    static final String RESERVE_FIRMWARE_FL50W_RGBWC_FILE_NAME = "CBr.bin";
    private static final String AVAILABLE_FIRMWARE_GATE_RF_IR = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_GATE_RF_IR_FILE_NAME = "3F.bin";
    private static final String RESERVE_FIRMWARE_GATE_RF_IR = "0.9.0.8";
    static final String RESERVE_FIRMWARE_GATE_RF_IR_FILE_NAME = "3Fr.bin";
    private static final String AVAILABLE_FIRMWARE_GATE_RF_IR_GSM_1M = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_GATE_RF_IR_GSM_1M_FILE_NAME = "08.bin";
    private static final String RESERVE_FIRMWARE_GATE_RF_IR_GSM_1M = "0.9.0.8";
    static final String RESERVE_FIRMWARE_GATE_RF_IR_GSM_1M_FILE_NAME = "08r.bin";
    private static final String AVAILABLE_FIRMWARE_GATE111 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_GATE111_FILE_NAME = "88.bin";
    private static final String RESERVE_FIRMWARE_GATE111 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_GATE111_FILE_NAME = "88r.bin";
    private static final String AVAILABLE_FIRMWARE_GATE101 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_GATE101_FILE_NAME = "87.bin";
    private static final String RESERVE_FIRMWARE_GATE101 = "0.9.6.0";
    static final String RESERVE_FIRMWARE_GATE101_FILE_NAME = "87r.bin";
    private static final String AVAILABLE_FIRMWARE_THERMO111 = "0.9.7.3";
    static final String AVAILABLE_FIRMWARE_THERMO111_FILE_NAME = "35.bin";
    private static final String RESERVE_FIRMWARE_THERMO111 = "0.9.0.8";
    static final String RESERVE_FIRMWARE_THERMO111_FILE_NAME = "35r.bin";
    private static final String AVAILABLE_FIRMWARE_HOVER100 = "0.9.7.4";
    static final String AVAILABLE_FIRMWARE_HOVER100_FILE_NAME = "CF.bin";
    private static final String RESERVE_FIRMWARE_HOVER100 = "0.9.7.4";
    static final String RESERVE_FIRMWARE_HOVER100_FILE_NAME = "CFr.bin";
    private static final String AVAILABLE_FIRMWARE_CTRLGSM100 = "0.9.7.4";
    static final String AVAILABLE_FIRMWARE_CTRLGSM100_FILE_NAME = "CC.bin";
    private static final String RESERVE_FIRMWARE_CTRLGSM100 = "0.9.7.2";
    static final String RESERVE_FIRMWARE_CTRLGSM100_FILE_NAME = "CCr.bin";

    /**
     * Type-to-version catalogues read by getAvailableFirmwareVersion and
     * getReserveFirmwareVersion. Values are the private version constants above, and several types
     * can share one constant, as Leakage and Leakage_FE both take AVAILABLE_FIRMWARE_LEAKAGE.
     */
    private static final Map<ControllerType, String> availableFirmwares;
    private static final Map<ControllerType, String> reserveFirmwares;

    static {
        // Runs once when the class is initialized, before any static method can execute, so the
        // getters never see a null or half-filled map. The fields are final but the maps are
        // ordinary mutable HashMaps; nothing in this class writes to them after this block.
        availableFirmwares = new HashMap<>();
        // Key names and constant names do not always match: Relay122 takes the RELAY22 constants
        // and Relay22_FE the 1M_RELAY22 ones, so the map, not the naming, defines which version a
        // type gets.
        availableFirmwares.put(ControllerType.Relay122, AVAILABLE_FIRMWARE_RELAY22);
        availableFirmwares.put(ControllerType.Relay22_FE, AVAILABLE_FIRMWARE_1M_RELAY22);
        availableFirmwares.put(ControllerType.Relay22E, AVAILABLE_FIRMWARE_1M_RELAY22E);
        availableFirmwares.put(ControllerType.Relay133, AVAILABLE_FIRMWARE_RELAY133);
        availableFirmwares.put(ControllerType.Leakage, AVAILABLE_FIRMWARE_LEAKAGE);
        availableFirmwares.put(ControllerType.Counter120, AVAILABLE_FIRMWARE_COUNTER120);
        availableFirmwares.put(ControllerType.Counter110, AVAILABLE_FIRMWARE_COUNTER110);
        availableFirmwares.put(ControllerType.Leakage100, AVAILABLE_FIRMWARE_1M_LEAKAGE100);
        availableFirmwares.put(ControllerType.Leakage_FE, AVAILABLE_FIRMWARE_LEAKAGE);
        availableFirmwares.put(ControllerType.Leakage101, AVAILABLE_FIRMWARE_1M_LEAKAGE101);
        availableFirmwares.put(ControllerType.Leakage102, AVAILABLE_FIRMWARE_1M_LEAKAGE102);
        availableFirmwares.put(ControllerType.Leakage200, AVAILABLE_FIRMWARE_1M_LEAKAGE200);
        availableFirmwares.put(ControllerType.GuardGsmRf_1M, AVAILABLE_FIRMWARE_GATE_RF_IR_GSM_1M);
        availableFirmwares.put(ControllerType.GateIr_1M, AVAILABLE_FIRMWARE_GATE_IR_1M);
        availableFirmwares.put(ControllerType.Gate111, AVAILABLE_FIRMWARE_GATE111);
        availableFirmwares.put(ControllerType.GateRf_1M, AVAILABLE_FIRMWARE_GATE_RF_IR_1M);
        availableFirmwares.put(ControllerType.Gate101, AVAILABLE_FIRMWARE_GATE101);
        availableFirmwares.put(ControllerType.GateRf_FE, AVAILABLE_FIRMWARE_GATE_RF_IR);
        availableFirmwares.put(ControllerType.RelaySonoff300, AVAILABLE_FIRMWARE_RELAY_SONOFF300);
        availableFirmwares.put(ControllerType.SonoffS55, AVAILABLE_FIRMWARE_SONOFF_S55);
        availableFirmwares.put(ControllerType.RelaySonoff100, AVAILABLE_FIRMWARE_RELAY_SONOFF100);
        availableFirmwares.put(ControllerType.RelaySonoffPower, AVAILABLE_FIRMWARE_RELAY_SONOFF_POWER);
        availableFirmwares.put(ControllerType.RelayTemperatureHumidity, AVAILABLE_FIRMWARE_RELAY_TEMPERATURE_HUMIDITY);
        availableFirmwares.put(ControllerType.RelayTemperatureHumidityHttp, AVAILABLE_FIRMWARE_RELAY_TEMPERATURE_HUMIDITY_HTTP);
        availableFirmwares.put(ControllerType.RgbDimmer130, AVAILABLE_FIRMWARE_1M_RGB);
        availableFirmwares.put(ControllerType.RgbDimmer4, AVAILABLE_FIRMWARE_1M_RGB4);
        availableFirmwares.put(ControllerType.RgbDimmer140, AVAILABLE_FIRMWARE_1M_RGB140);
        availableFirmwares.put(ControllerType.RgbDimmer130_FE, AVAILABLE_FIRMWARE_RGB);
        availableFirmwares.put(ControllerType.RelaySonoffTouch, AVAILABLE_FIRMWARE_RELAY_SONOFF_TOUCH);
        availableFirmwares.put(ControllerType.RelaySonoffLed, AVAILABLE_FIRMWARE_RELAY_SONOFF_LED);
        availableFirmwares.put(ControllerType.RelaySonoffDual, AVAILABLE_FIRMWARE_RELAY_SONOFF_DUAL);
        availableFirmwares.put(ControllerType.RelaySonoffDualR2, AVAILABLE_FIRMWARE_RELAY_SONOFF_DUAL_R2);
        availableFirmwares.put(ControllerType.RelaySonoffDualR2Http, AVAILABLE_FIRMWARE_RELAY_SONOFF_DUAL_R2_HTTP);
        availableFirmwares.put(ControllerType.RelaySonoff4Ch, AVAILABLE_FIRMWARE_RELAY_SONOFF_4CH);
        availableFirmwares.put(ControllerType.RelaySonoffT1_1, AVAILABLE_FIRMWARE_RELAY_SONOFF_T1_1);
        availableFirmwares.put(ControllerType.RelaySonoffT1_2, AVAILABLE_FIRMWARE_RELAY_SONOFF_T1_2);
        availableFirmwares.put(ControllerType.RelaySonoffT1_3, AVAILABLE_FIRMWARE_RELAY_SONOFF_T1_3);
        availableFirmwares.put(ControllerType.RelaySonoffT1_1_HTTP, AVAILABLE_FIRMWARE_RELAY_SONOFF_T1_1_HTTP);
        availableFirmwares.put(ControllerType.RelaySonoffT1_2_HTTP, AVAILABLE_FIRMWARE_RELAY_SONOFF_T1_2_HTTP);
        availableFirmwares.put(ControllerType.RelaySonoffT1_3_HTTP, AVAILABLE_FIRMWARE_RELAY_SONOFF_T1_3_HTTP);
        availableFirmwares.put(ControllerType.SonoffRfBridge, AVAILABLE_FIRMWARE_SONOFF_RF_BRIDGE);
        availableFirmwares.put(ControllerType.SonoffRfBridgeHttp, AVAILABLE_FIRMWARE_SONOFF_RF_BRIDGE_HTTP);
        availableFirmwares.put(ControllerType.SonoffRfBridgeIr, AVAILABLE_FIRMWARE_SONOFF_RF_BRIDGE_IR);
        availableFirmwares.put(ControllerType.SonoffCisl, AVAILABLE_FIRMWARE_SONOFF_CISL);
        availableFirmwares.put(ControllerType.SonoffSlampher, AVAILABLE_FIRMWARE_SONOFF_SLAMPHER);
        availableFirmwares.put(ControllerType.YewelinkRelay, AVAILABLE_FIRMWARE_YEWELINK_RELAY);
        availableFirmwares.put(ControllerType.Thermo111, AVAILABLE_FIRMWARE_THERMO111);
        availableFirmwares.put(ControllerType.H801Dimmer5, AVAILABLE_FIRMWARE_H801_DIMMER);
        availableFirmwares.put(ControllerType.Relay4ChEsp8266, AVAILABLE_FIRMWARE_4CH_ESP8266);
        availableFirmwares.put(ControllerType.Relay4ChEsp8266Http, AVAILABLE_FIRMWARE_4CH_ESP8266_HTTP);
        availableFirmwares.put(ControllerType.Relay220, AVAILABLE_FIRMWARE_1M_RELAY220);
        availableFirmwares.put(ControllerType.DeaDrive1M, AVAILABLE_FIRMWARE_DEA_DRIVE_1M);
        availableFirmwares.put(ControllerType.DeaConfig1M, AVAILABLE_FIRMWARE_DEA_CONFIG_1M);
        availableFirmwares.put(ControllerType.ThermoLimiter2Sensors_1M, AVAILABLE_FIRMWARE_THERMO_LIMITER_2SENSORS_1M);
        availableFirmwares.put(ControllerType.ThermoStat110, AVAILABLE_FIRMWARE_THERMOSTAT110_1M);
        availableFirmwares.put(ControllerType.RelaySonoffPowerR2, AVAILABLE_FIRMWARE_RELAY_SONOFF_POWER_R2);
        availableFirmwares.put(ControllerType.Roller100_1M, AVAILABLE_FIRMWARE_ROLLER100);
        availableFirmwares.put(ControllerType.Roller110_1M, AVAILABLE_FIRMWARE_ROLLER110);
        availableFirmwares.put(ControllerType.SonoffT1Roll, AVAILABLE_FIRMWARE_SONOFF_T1_ROLL);
        availableFirmwares.put(ControllerType.RollerSwitch1M, AVAILABLE_FIRMWARE_ROLLER_SWITCH_1M);
        availableFirmwares.put(ControllerType.RelaySonoff100Http, AVAILABLE_FIRMWARE_RELAY_SONOFF100_HTTP);
        availableFirmwares.put(ControllerType.EnergyFilter1M, AVAILABLE_FIRMWARE_ENERGY_FILTER_1M);
        availableFirmwares.put(ControllerType.EnergyFilter110, AVAILABLE_FIRMWARE_ENERGY_FILTER110);
        availableFirmwares.put(ControllerType.Barrier100_1M, AVAILABLE_FIRMWARE_BARRIER100_1M);
        availableFirmwares.put(ControllerType.Barrier120_1M, AVAILABLE_FIRMWARE_BARRIER120_1M);
        availableFirmwares.put(ControllerType.Gateway100, AVAILABLE_FIRMWARE_GATEWAY100_1M);
        availableFirmwares.put(ControllerType.Gateway110, AVAILABLE_FIRMWARE_GATEWAY110_1M);
        availableFirmwares.put(ControllerType.Gateway120, AVAILABLE_FIRMWARE_GATEWAY120_1M);
        availableFirmwares.put(ControllerType.Gateway140, AVAILABLE_FIRMWARE_GATEWAY140_1M);
        availableFirmwares.put(ControllerType.RelaySonoffR2Power, AVAILABLE_FIRMWARE_RELAY_SONOFF_R2POWER);
        availableFirmwares.put(ControllerType.Sonoff4ChCond, AVAILABLE_FIRMWARE_COND_SONOFF_4CH);
        availableFirmwares.put(ControllerType.Roller120_1M, AVAILABLE_FIRMWARE_ROLLER120);
        availableFirmwares.put(ControllerType.Roller140_1M, AVAILABLE_FIRMWARE_ROLLER140);
        availableFirmwares.put(ControllerType.Roller141_1M, AVAILABLE_FIRMWARE_ROLLER141);
        availableFirmwares.put(ControllerType.Roller220_1M, AVAILABLE_FIRMWARE_ROLLER220);
        availableFirmwares.put(ControllerType.Roller221_1M, AVAILABLE_FIRMWARE_ROLLER221);
        availableFirmwares.put(ControllerType.SonoffB1, AVAILABLE_FIRMWARE_SONOFF_B1);
        availableFirmwares.put(ControllerType.Esp01, AVAILABLE_FIRMWARE_ESP01);
        availableFirmwares.put(ControllerType.Esp01Inverse, AVAILABLE_FIRMWARE_ESP01_INVERSE);
        availableFirmwares.put(ControllerType.Lighter200_1M, AVAILABLE_FIRMWARE_LIGHTER200_1M);
        availableFirmwares.put(ControllerType.Lighter120_1M, AVAILABLE_FIRMWARE_LIGHTER120_1M);
        availableFirmwares.put(ControllerType.SC500W_1M, AVAILABLE_FIRMWARE_SC500W_1M);
        availableFirmwares.put(ControllerType.BWSS4_1M, AVAILABLE_FIRMWARE_BWSS4_1M);
        availableFirmwares.put(ControllerType.BW_SHP2, AVAILABLE_FIRMWARE_BW_SHP2);
        availableFirmwares.put(ControllerType.BW_SHP6, AVAILABLE_FIRMWARE_BW_SHP6);
        availableFirmwares.put(ControllerType.BW_SHP8, AVAILABLE_FIRMWARE_BW_SHP8);
        availableFirmwares.put(ControllerType.RfBridgeAlarm_1M, AVAILABLE_FIRMWARE_RF_BRIDGE_ALARM_1M);
        availableFirmwares.put(ControllerType.MagicLed, AVAILABLE_FIRMWARE_MAGIC_LED);
        availableFirmwares.put(ControllerType.MagicLed3A, AVAILABLE_FIRMWARE_MAGIC_LED3A);
        availableFirmwares.put(ControllerType.MagicLed4A, AVAILABLE_FIRMWARE_MAGIC_LED4A);
        availableFirmwares.put(ControllerType.MagicLed5A, AVAILABLE_FIRMWARE_MAGIC_LED5A);
        availableFirmwares.put(ControllerType.GosundSL2, AVAILABLE_FIRMWARE_GOSUND_SL2);
        availableFirmwares.put(ControllerType.RelaySonoffPowerHttp, AVAILABLE_FIRMWARE_RELAY_SONOFF_POWER_HTTP);
        availableFirmwares.put(ControllerType.RelaySonoffPowerR2Http, AVAILABLE_FIRMWARE_RELAY_SONOFF_POWER_R2_HTTP);
        availableFirmwares.put(ControllerType.Boiler100_1M, AVAILABLE_FIRMWARE_BOILER_1M);
        availableFirmwares.put(ControllerType.Boiler110_1M, AVAILABLE_FIRMWARE_BOILER110_1M);
        availableFirmwares.put(ControllerType.Meteo100_1M, AVAILABLE_FIRMWARE_METEO100_1M);
        availableFirmwares.put(ControllerType.GateSys_1M, AVAILABLE_FIRMWARE_GATE_SYS_1M);
        availableFirmwares.put(ControllerType.Power100_1M, AVAILABLE_FIRMWARE_POWER100);
        availableFirmwares.put(ControllerType.OittmSmartPlug, AVAILABLE_FIRMWARE_OITTM_SMART_PLUG);
        availableFirmwares.put(ControllerType.DualPS1606, AVAILABLE_FIRMWARE_DUAL_PS1606);
        availableFirmwares.put(ControllerType.SonoffR3, AVAILABLE_FIRMWARE_SONOFF_R3);
        availableFirmwares.put(ControllerType.Link2Ch, AVAILABLE_FIRMWARE_LINK_2CH);
        availableFirmwares.put(ControllerType.JingvooSMAW713, AVAILABLE_FIRMWARE_JINGVOO_SM_AW713);
        availableFirmwares.put(ControllerType.ValveJXS002, AVAILABLE_FIRMWARE_VALVE_JXS002);
        availableFirmwares.put(ControllerType.AnaviThermo, AVAILABLE_FIRMWARE_ANAVI_THERMO);
        availableFirmwares.put(ControllerType.DownLightFKDL101RGBW, AVAILABLE_FIRMWARE_DOWN_LIGHT_FK_DL101_RGBW);
        availableFirmwares.put(ControllerType.DownLightFKDL101RGBWC, AVAILABLE_FIRMWARE_DOWN_LIGHT_FK_DL101_RGBWC);
        availableFirmwares.put(ControllerType.FL50W, AVAILABLE_FIRMWARE_FL50W_RGBWC);
        availableFirmwares.put(ControllerType.MeterDDS238_4W, AVAILABLE_FIRMWARE_METER_DDS238_4W);
        availableFirmwares.put(ControllerType.MeterZMAi90, AVAILABLE_FIRMWARE_METER_ZMAi90);
        availableFirmwares.put(ControllerType.MeterDC100, AVAILABLE_FIRMWARE_METER_DC100);
        availableFirmwares.put(ControllerType.BLSP3, AVAILABLE_FIRMWARE_BLSP3);
        availableFirmwares.put(ControllerType.SmartWallSocket_KS621, AVAILABLE_FIRMWARE_KS621);
        availableFirmwares.put(ControllerType.SmartSocket_DE2, AVAILABLE_FIRMWARE_DE2);
        availableFirmwares.put(ControllerType.SmartSocket_SP10, AVAILABLE_FIRMWARE_SP10);
        availableFirmwares.put(ControllerType.SonoffMini, AVAILABLE_FIRMWARE_SONOFF_MINI);
        availableFirmwares.put(ControllerType.DigooNXSP202, AVAILABLE_FIRMWARE_DIGOO_NXSP202);
        availableFirmwares.put(ControllerType.RelaySonoff4ChHttp, AVAILABLE_FIRMWARE_RELAY_SONOFF_4CH_HTTP);
        availableFirmwares.put(ControllerType.AlbohesSh08, AVAILABLE_FIRMWARE_ALBOHES_SH08);
        availableFirmwares.put(ControllerType.QiachipRelay, AVAILABLE_FIRMWARE_QIACHIP_RELAY);
        availableFirmwares.put(ControllerType.BW_SHP5, AVAILABLE_FIRMWARE_BW_SHP5);
        availableFirmwares.put(ControllerType.BW_SHP7, AVAILABLE_FIRMWARE_BW_SHP7);
        availableFirmwares.put(ControllerType.KOOGEEK_KLSP2, AVAILABLE_FIRMWARE_KOOGEEK_KLSP2);
        availableFirmwares.put(ControllerType.PZEM3_1M, AVAILABLE_FIRMWARE_PZEM3_1M);
        availableFirmwares.put(ControllerType.PZEM3CH4_1M, AVAILABLE_FIRMWARE_PZEM3CH4_1M);
        availableFirmwares.put(ControllerType.Socket100_1M, AVAILABLE_FIRMWARE_SOCKET100_1M);
        availableFirmwares.put(ControllerType.SmartStrip5Ch, AVAILABLE_FIRMWARE_SMART_STRIP5CH);
        availableFirmwares.put(ControllerType.BW_SHP6_15, AVAILABLE_FIRMWARE_BW_SHP6_15);
        availableFirmwares.put(ControllerType.EwelinkLightDimmer, AVAILABLE_FIRMWARE_EWELINK_LIGHT_DIMMER);
        availableFirmwares.put(ControllerType.BW_SS1, AVAILABLE_FIRMWARE_BW_SS1);
        availableFirmwares.put(ControllerType.SonoffD1, AVAILABLE_FIRMWARE_SONOFF_D1);
        availableFirmwares.put(ControllerType.Relay4Ch, AVAILABLE_FIRMWARE_RELE4CH);
        availableFirmwares.put(ControllerType.Thermo8, AVAILABLE_FIRMWARE_THERMO8);
        availableFirmwares.put(ControllerType.Thermo6, AVAILABLE_FIRMWARE_THERMO6);
        availableFirmwares.put(ControllerType.GosundP1, AVAILABLE_FIRMWARE_GOSUND_P1);
        availableFirmwares.put(ControllerType.Lamp20, AVAILABLE_FIRMWARE_LAMP20);
        availableFirmwares.put(ControllerType.SS311KWS, AVAILABLE_FIRMWARE_SS311KWS);
        availableFirmwares.put(ControllerType.AeroClim9S, AVAILABLE_FIRMWARE_AEROCLIM9S_1M);
        availableFirmwares.put(ControllerType.SWUSB100, AVAILABLE_FIRMWARE_SWUSB100);
        availableFirmwares.put(ControllerType.MILLSW10, AVAILABLE_FIRMWARE_MILLSW10);
        availableFirmwares.put(ControllerType.Relay4B, AVAILABLE_FIRMWARE_RELE4B);
        availableFirmwares.put(ControllerType.Relay8B, AVAILABLE_FIRMWARE_RELE8B);
        availableFirmwares.put(ControllerType.Relay16B, AVAILABLE_FIRMWARE_RELE16B);
        availableFirmwares.put(ControllerType.Relay8R, AVAILABLE_FIRMWARE_RELE8R);
        availableFirmwares.put(ControllerType.Relay16R, AVAILABLE_FIRMWARE_RELE16R);
        availableFirmwares.put(ControllerType.Relay32R, AVAILABLE_FIRMWARE_RELE32R);
        availableFirmwares.put(ControllerType.Relay8BIR, AVAILABLE_FIRMWARE_RELE8BIR);
        availableFirmwares.put(ControllerType.Relay16BRF, AVAILABLE_FIRMWARE_RELE16BRF);
        availableFirmwares.put(ControllerType.CtrlGSM100, AVAILABLE_FIRMWARE_CTRLGSM100);
        availableFirmwares.put(ControllerType.Hover100, AVAILABLE_FIRMWARE_HOVER100);

        // Built the same way as availableFirmwares, using the reserve constants. The insertion
        // order differs between the two blocks, which is irrelevant for a HashMap; a second put
        // for the same type would silently replace the first value.
        reserveFirmwares = new HashMap<>();
        reserveFirmwares.put(ControllerType.Relay122, RESERVE_FIRMWARE_RELAY22);
        reserveFirmwares.put(ControllerType.Relay22_FE, RESERVE_FIRMWARE_1M_RELAY22);
        reserveFirmwares.put(ControllerType.Relay22E, RESERVE_FIRMWARE_1M_RELAY22E);
        reserveFirmwares.put(ControllerType.Relay133, RESERVE_FIRMWARE_RELAY133);
        reserveFirmwares.put(ControllerType.Leakage, RESERVE_FIRMWARE_LEAKAGE);
        reserveFirmwares.put(ControllerType.Counter120, RESERVE_FIRMWARE_COUNTER120);
        reserveFirmwares.put(ControllerType.Counter110, RESERVE_FIRMWARE_COUNTER110);
        reserveFirmwares.put(ControllerType.Leakage100, RESERVE_FIRMWARE_1M_LEAKAGE100);
        reserveFirmwares.put(ControllerType.Leakage101, RESERVE_FIRMWARE_1M_LEAKAGE101);
        reserveFirmwares.put(ControllerType.Leakage102, RESERVE_FIRMWARE_1M_LEAKAGE102);
        reserveFirmwares.put(ControllerType.Leakage_FE, RESERVE_FIRMWARE_LEAKAGE);
        reserveFirmwares.put(ControllerType.Leakage200, RESERVE_FIRMWARE_1M_LEAKAGE200);
        reserveFirmwares.put(ControllerType.GuardGsmRf_1M, RESERVE_FIRMWARE_GATE_RF_IR_GSM_1M);
        reserveFirmwares.put(ControllerType.GateIr_1M, RESERVE_FIRMWARE_GATE_IR_1M);
        reserveFirmwares.put(ControllerType.Gate111, RESERVE_FIRMWARE_GATE111);
        reserveFirmwares.put(ControllerType.GateRf_1M, RESERVE_FIRMWARE_GATE_RF_IR_1M);
        reserveFirmwares.put(ControllerType.Gate101, RESERVE_FIRMWARE_GATE101);
        reserveFirmwares.put(ControllerType.GateRf_FE, RESERVE_FIRMWARE_GATE_RF_IR);
        reserveFirmwares.put(ControllerType.RelaySonoff300, RESERVE_FIRMWARE_RELAY_SONOFF300);
        reserveFirmwares.put(ControllerType.SonoffS55, RESERVE_FIRMWARE_SONOFF_S55);
        reserveFirmwares.put(ControllerType.RelaySonoff100, RESERVE_FIRMWARE_RELAY_SONOFF100);
        reserveFirmwares.put(ControllerType.RelaySonoffPower, RESERVE_FIRMWARE_RELAY_SONOFF_POWER);
        reserveFirmwares.put(ControllerType.RelayTemperatureHumidity, RESERVE_FIRMWARE_RELAY_TEMPERATURE_HUMIDITY);
        reserveFirmwares.put(ControllerType.RelayTemperatureHumidityHttp, RESERVE_FIRMWARE_RELAY_TEMPERATURE_HUMIDITY_HTTP);
        reserveFirmwares.put(ControllerType.RgbDimmer130, RESERVE_FIRMWARE_1M_RGB);
        reserveFirmwares.put(ControllerType.RgbDimmer4, RESERVE_FIRMWARE_1M_RGB4);
        reserveFirmwares.put(ControllerType.RgbDimmer140, RESERVE_FIRMWARE_1M_RGB140);
        reserveFirmwares.put(ControllerType.RgbDimmer130_FE, RESERVE_FIRMWARE_RGB);
        reserveFirmwares.put(ControllerType.RelaySonoffTouch, RESERVE_FIRMWARE_RELAY_SONOFF_TOUCH);
        reserveFirmwares.put(ControllerType.RelaySonoffLed, RESERVE_FIRMWARE_RELAY_SONOFF_LED);
        reserveFirmwares.put(ControllerType.RelaySonoffDual, RESERVE_FIRMWARE_RELAY_SONOFF_DUAL);
        reserveFirmwares.put(ControllerType.RelaySonoffDualR2, RESERVE_FIRMWARE_RELAY_SONOFF_DUAL_R2);
        reserveFirmwares.put(ControllerType.RelaySonoffDualR2Http, RESERVE_FIRMWARE_RELAY_SONOFF_DUAL_R2_HTTP);
        reserveFirmwares.put(ControllerType.RelaySonoff4Ch, RESERVE_FIRMWARE_RELAY_SONOFF_4CH);
        reserveFirmwares.put(ControllerType.RelaySonoff4ChHttp, RESERVE_FIRMWARE_RELAY_SONOFF_4CH_HTTP);
        reserveFirmwares.put(ControllerType.RelaySonoffT1_1, RESERVE_FIRMWARE_RELAY_SONOFF_T1_1);
        reserveFirmwares.put(ControllerType.RelaySonoffT1_2, RESERVE_FIRMWARE_RELAY_SONOFF_T1_2);
        reserveFirmwares.put(ControllerType.RelaySonoffT1_3, RESERVE_FIRMWARE_RELAY_SONOFF_T1_3);
        reserveFirmwares.put(ControllerType.RelaySonoffT1_1_HTTP, RESERVE_FIRMWARE_RELAY_SONOFF_T1_1_HTTP);
        reserveFirmwares.put(ControllerType.RelaySonoffT1_2_HTTP, RESERVE_FIRMWARE_RELAY_SONOFF_T1_2_HTTP);
        reserveFirmwares.put(ControllerType.RelaySonoffT1_3_HTTP, RESERVE_FIRMWARE_RELAY_SONOFF_T1_3_HTTP);
        reserveFirmwares.put(ControllerType.SonoffRfBridge, RESERVE_FIRMWARE_SONOFF_RF_BRIDGE);
        reserveFirmwares.put(ControllerType.SonoffRfBridgeHttp, RESERVE_FIRMWARE_SONOFF_RF_BRIDGE_HTTP);
        reserveFirmwares.put(ControllerType.SonoffRfBridgeIr, RESERVE_FIRMWARE_SONOFF_RF_BRIDGE_IR);
        reserveFirmwares.put(ControllerType.SonoffCisl, RESERVE_FIRMWARE_SONOFF_CISL);
        reserveFirmwares.put(ControllerType.SonoffSlampher, RESERVE_FIRMWARE_SONOFF_SLAMPHER);
        reserveFirmwares.put(ControllerType.YewelinkRelay, RESERVE_FIRMWARE_YEWELINK_RELAY);
        reserveFirmwares.put(ControllerType.Thermo111, RESERVE_FIRMWARE_THERMO111);
        reserveFirmwares.put(ControllerType.H801Dimmer5, RESERVE_FIRMWARE_H801_DIMMER);
        reserveFirmwares.put(ControllerType.Relay4ChEsp8266, RESERVE_FIRMWARE_4CH_ESP8266);
        reserveFirmwares.put(ControllerType.Relay4ChEsp8266Http, RESERVE_FIRMWARE_4CH_ESP8266_HTTP);
        reserveFirmwares.put(ControllerType.Relay220, RESERVE_FIRMWARE_1M_RELAY220);
        reserveFirmwares.put(ControllerType.DeaDrive1M, RESERVE_FIRMWARE_DEA_DRIVE_1M);
        reserveFirmwares.put(ControllerType.DeaConfig1M, RESERVE_FIRMWARE_DEA_CONFIG_1M);
        reserveFirmwares.put(ControllerType.ThermoLimiter2Sensors_1M, RESERVE_FIRMWARE_THERMO_LIMITER_2SENSORS_1M);
        reserveFirmwares.put(ControllerType.ThermoStat110, RESERVE_FIRMWARE_THERMOSTAT110_1M);
        reserveFirmwares.put(ControllerType.RelaySonoffPowerR2, RESERVE_FIRMWARE_RELAY_SONOFF_POWER_R2);
        reserveFirmwares.put(ControllerType.Roller100_1M, RESERVE_FIRMWARE_ROLLER100);
        reserveFirmwares.put(ControllerType.Roller110_1M, RESERVE_FIRMWARE_ROLLER110);
        reserveFirmwares.put(ControllerType.SonoffT1Roll, RESERVE_FIRMWARE_SONOFF_T1_ROLL);
        reserveFirmwares.put(ControllerType.RollerSwitch1M, RESERVE_FIRMWARE_ROLLER_SWITCH_1M);
        reserveFirmwares.put(ControllerType.RelaySonoff100Http, RESERVE_FIRMWARE_RELAY_SONOFF100_HTTP);
        reserveFirmwares.put(ControllerType.EnergyFilter1M, RESERVE_FIRMWARE_ENERGY_FILTER_1M);
        reserveFirmwares.put(ControllerType.EnergyFilter110, RESERVE_FIRMWARE_ENERGY_FILTER110);
        reserveFirmwares.put(ControllerType.Barrier100_1M, RESERVE_FIRMWARE_BARRIER100_1M);
        reserveFirmwares.put(ControllerType.Barrier120_1M, RESERVE_FIRMWARE_BARRIER120_1M);
        reserveFirmwares.put(ControllerType.Gateway100, RESERVE_FIRMWARE_GATEWAY100_1M);
        reserveFirmwares.put(ControllerType.Gateway110, RESERVE_FIRMWARE_GATEWAY110_1M);
        reserveFirmwares.put(ControllerType.Gateway120, RESERVE_FIRMWARE_GATEWAY120_1M);
        reserveFirmwares.put(ControllerType.Gateway140, RESERVE_FIRMWARE_GATEWAY140_1M);
        reserveFirmwares.put(ControllerType.RelaySonoffR2Power, RESERVE_FIRMWARE_RELAY_SONOFF_R2POWER);
        reserveFirmwares.put(ControllerType.Sonoff4ChCond, RESERVE_FIRMWARE_COND_SONOFF_4CH);
        reserveFirmwares.put(ControllerType.Roller120_1M, RESERVE_FIRMWARE_ROLLER120);
        reserveFirmwares.put(ControllerType.Roller140_1M, RESERVE_FIRMWARE_ROLLER140);
        reserveFirmwares.put(ControllerType.Roller141_1M, RESERVE_FIRMWARE_ROLLER141);
        reserveFirmwares.put(ControllerType.Roller220_1M, RESERVE_FIRMWARE_ROLLER220);
        reserveFirmwares.put(ControllerType.Roller221_1M, RESERVE_FIRMWARE_ROLLER221);
        reserveFirmwares.put(ControllerType.SonoffB1, RESERVE_FIRMWARE_SONOFF_B1);
        reserveFirmwares.put(ControllerType.Esp01, RESERVE_FIRMWARE_ESP01);
        reserveFirmwares.put(ControllerType.Esp01Inverse, RESERVE_FIRMWARE_ESP01_INVERSE);
        reserveFirmwares.put(ControllerType.Lighter200_1M, RESERVE_FIRMWARE_LIGHTER200_1M);
        reserveFirmwares.put(ControllerType.Lighter120_1M, RESERVE_FIRMWARE_LIGHTER120_1M);
        reserveFirmwares.put(ControllerType.SC500W_1M, RESERVE_FIRMWARE_SC500W_1M);
        reserveFirmwares.put(ControllerType.BWSS4_1M, RESERVE_FIRMWARE_BWSS4_1M);
        reserveFirmwares.put(ControllerType.BW_SHP2, RESERVE_FIRMWARE_BW_SHP2);
        reserveFirmwares.put(ControllerType.BW_SHP6, RESERVE_FIRMWARE_BW_SHP6);
        reserveFirmwares.put(ControllerType.BW_SHP8, RESERVE_FIRMWARE_BW_SHP8);
        reserveFirmwares.put(ControllerType.RfBridgeAlarm_1M, RESERVE_FIRMWARE_RF_BRIDGE_ALARM_1M);
        reserveFirmwares.put(ControllerType.MagicLed, RESERVE_FIRMWARE_MAGIC_LED);
        reserveFirmwares.put(ControllerType.MagicLed3A, RESERVE_FIRMWARE_MAGIC_LED3A);
        reserveFirmwares.put(ControllerType.MagicLed4A, RESERVE_FIRMWARE_MAGIC_LED4A);
        reserveFirmwares.put(ControllerType.MagicLed5A, RESERVE_FIRMWARE_MAGIC_LED5A);
        reserveFirmwares.put(ControllerType.GosundSL2, RESERVE_FIRMWARE_GOSUND_SL2);
        reserveFirmwares.put(ControllerType.RelaySonoffPowerHttp, RESERVE_FIRMWARE_RELAY_SONOFF_POWER_HTTP);
        reserveFirmwares.put(ControllerType.RelaySonoffPowerR2Http, RESERVE_FIRMWARE_RELAY_SONOFF_POWER_R2_HTTP);
        reserveFirmwares.put(ControllerType.Boiler100_1M, RESERVE_FIRMWARE_BOILER_1M);
        reserveFirmwares.put(ControllerType.Boiler110_1M, RESERVE_FIRMWARE_BOILER110_1M);
        reserveFirmwares.put(ControllerType.Meteo100_1M, RESERVE_FIRMWARE_METEO100_1M);
        reserveFirmwares.put(ControllerType.GateSys_1M, RESERVE_FIRMWARE_GATE_SYS_1M);
        reserveFirmwares.put(ControllerType.Power100_1M, RESERVE_FIRMWARE_POWER100);
        reserveFirmwares.put(ControllerType.OittmSmartPlug, RESERVE_FIRMWARE_OITTM_SMART_PLUG);
        reserveFirmwares.put(ControllerType.DualPS1606, RESERVE_FIRMWARE_DUAL_PS1606);
        reserveFirmwares.put(ControllerType.SonoffR3, RESERVE_FIRMWARE_SONOFF_R3);
        reserveFirmwares.put(ControllerType.Link2Ch, RESERVE_FIRMWARE_LINK_2CH);
        reserveFirmwares.put(ControllerType.JingvooSMAW713, RESERVE_FIRMWARE_JINGVOO_SM_AW713);
        reserveFirmwares.put(ControllerType.ValveJXS002, RESERVE_FIRMWARE_VALVE_JXS002);
        reserveFirmwares.put(ControllerType.AnaviThermo, RESERVE_FIRMWARE_ANAVI_THERMO);
        reserveFirmwares.put(ControllerType.DownLightFKDL101RGBW, RESERVE_FIRMWARE_DOWN_LIGHT_FK_DL101_RGBW);
        reserveFirmwares.put(ControllerType.DownLightFKDL101RGBWC, RESERVE_FIRMWARE_DOWN_LIGHT_FK_DL101_RGBWC);
        reserveFirmwares.put(ControllerType.FL50W, RESERVE_FIRMWARE_FL50W_RGBWC);
        reserveFirmwares.put(ControllerType.MeterDDS238_4W, RESERVE_FIRMWARE_METER_DDS238_4W);
        reserveFirmwares.put(ControllerType.MeterZMAi90, RESERVE_FIRMWARE_METER_ZMAi90);
        reserveFirmwares.put(ControllerType.MeterDC100, RESERVE_FIRMWARE_METER_DC100);
        reserveFirmwares.put(ControllerType.BLSP3, RESERVE_FIRMWARE_BLSP3);
        reserveFirmwares.put(ControllerType.SmartWallSocket_KS621, RESERVE_FIRMWARE_KS621);
        reserveFirmwares.put(ControllerType.SmartSocket_DE2, RESERVE_FIRMWARE_DE2);
        reserveFirmwares.put(ControllerType.SmartSocket_SP10, RESERVE_FIRMWARE_SP10);
        reserveFirmwares.put(ControllerType.SonoffMini, RESERVE_FIRMWARE_SONOFF_MINI);
        reserveFirmwares.put(ControllerType.DigooNXSP202, RESERVE_FIRMWARE_DIGOO_NXSP202);
        reserveFirmwares.put(ControllerType.AlbohesSh08, RESERVE_FIRMWARE_ALBOHES_SH08);
        reserveFirmwares.put(ControllerType.QiachipRelay, RESERVE_FIRMWARE_QIACHIP_RELAY);
        reserveFirmwares.put(ControllerType.BW_SHP5, RESERVE_FIRMWARE_BW_SHP5);
        reserveFirmwares.put(ControllerType.BW_SHP7, RESERVE_FIRMWARE_BW_SHP7);
        reserveFirmwares.put(ControllerType.KOOGEEK_KLSP2, RESERVE_FIRMWARE_KOOGEEK_KLSP2);
        reserveFirmwares.put(ControllerType.PZEM3_1M, RESERVE_FIRMWARE_PZEM3_1M);
        reserveFirmwares.put(ControllerType.PZEM3CH4_1M, RESERVE_FIRMWARE_PZEM3CH4_1M);
        reserveFirmwares.put(ControllerType.Socket100_1M, RESERVE_FIRMWARE_SOCKET100_1M);
        reserveFirmwares.put(ControllerType.SmartStrip5Ch, RESERVE_FIRMWARE_SMART_STRIP5CH);
        reserveFirmwares.put(ControllerType.BW_SHP6_15, RESERVE_FIRMWARE_BW_SHP6_15);
        reserveFirmwares.put(ControllerType.BW_SS1, RESERVE_FIRMWARE_BW_SS1);
        reserveFirmwares.put(ControllerType.EwelinkLightDimmer, RESERVE_FIRMWARE_EWELINK_LIGHT_DIMMER);
        reserveFirmwares.put(ControllerType.SonoffD1, RESERVE_FIRMWARE_SONOFF_D1);
        reserveFirmwares.put(ControllerType.Relay4Ch, RESERVE_FIRMWARE_RELE4CH);
        reserveFirmwares.put(ControllerType.Thermo8, RESERVE_FIRMWARE_THERMO8);
        reserveFirmwares.put(ControllerType.Thermo6, RESERVE_FIRMWARE_THERMO6);
        reserveFirmwares.put(ControllerType.Lamp20, RESERVE_FIRMWARE_LAMP20);
        reserveFirmwares.put(ControllerType.GosundP1, RESERVE_FIRMWARE_GOSUND_P1);
        reserveFirmwares.put(ControllerType.SS311KWS, RESERVE_FIRMWARE_SS311KWS);
        reserveFirmwares.put(ControllerType.AeroClim9S, RESERVE_FIRMWARE_AEROCLIM9S_1M);
        reserveFirmwares.put(ControllerType.SWUSB100, RESERVE_FIRMWARE_SWUSB100);
        reserveFirmwares.put(ControllerType.MILLSW10, RESERVE_FIRMWARE_MILLSW10);
        reserveFirmwares.put(ControllerType.Relay4B, RESERVE_FIRMWARE_RELE4B);
        reserveFirmwares.put(ControllerType.Relay8B, RESERVE_FIRMWARE_RELE8B);
        reserveFirmwares.put(ControllerType.Relay16B, RESERVE_FIRMWARE_RELE16B);
        reserveFirmwares.put(ControllerType.Relay8R, RESERVE_FIRMWARE_RELE8R);
        reserveFirmwares.put(ControllerType.Relay16R, RESERVE_FIRMWARE_RELE16R);
        reserveFirmwares.put(ControllerType.Relay32R, RESERVE_FIRMWARE_RELE32R);
        reserveFirmwares.put(ControllerType.Relay8BIR, RESERVE_FIRMWARE_RELE8BIR);
        reserveFirmwares.put(ControllerType.Relay16BRF, RESERVE_FIRMWARE_RELE16BRF);
        reserveFirmwares.put(ControllerType.CtrlGSM100, RESERVE_FIRMWARE_CTRLGSM100);
        reserveFirmwares.put(ControllerType.Hover100, RESERVE_FIRMWARE_HOVER100);
    }
    
    public static boolean isAvailableNewFirmwareVersion(Controller controller) {
        // A missing controller or type returns false before any lookup, so callers get "no update"
        // rather than an exception, and the map is never queried with a null key from here.
        if (controller == null || controller.getType() == null)
            return false;

        // A type absent from availableFirmwares comes back as an empty string, not null, and that
        // empty string is what reaches the comparison; the outcome for it is left to StringHelper.
        String availableFirmwareVersion = getAvailableFirmwareVersion(controller.getType());
        String currentFirmwareVersion = getFirmwareVersionAsString(controller.getFirmwareVersion());

        // The catalogue version is passed first. There is no equals shortcut on this path, so for
        // a controller already on the catalogue version the answer depends on StringHelper not
        // ranking two equal strings as newer.
        return isAvailableVersionNewerThanCurrent(availableFirmwareVersion, currentFirmwareVersion);
    }

    /**
     * Treats a firmware int as well formed unless one of its bytes is negative, with 0xFE
     * exempted. So bytes 0, 9, 7, 3 pass, and 0xFE in any position passes, while a byte of 0x80
     * (-128 as a signed Java byte) or 0xFF (-1) returns false at the first such byte.
     */
    public static boolean isFirmwareCorrect(int firmwareVersion) {

        // The flag true passed to Converter governs how the int is laid out into bytes;
        // getFirmwareVersionAsString and isFirmwareAfterSoftwareError pass the same flag, so all
        // three methods read the bytes in one order.
        byte[] firmwareVersionBytes = Converter.intToByteArray_4(firmwareVersion, true);

        for (byte b : firmwareVersionBytes) {
            // The byte is boxed and then unboxed again for both comparisons, so they are numeric:
            // 0xFE compares as -2 and matches BYTE_VALUE_SOFTWARE_ERROR, while any other value
            // below zero returns false.
            Byte currentByteNumber = b;
            if (currentByteNumber != BYTE_VALUE_SOFTWARE_ERROR && currentByteNumber < 0)
                return false;
        }

        // Reached only when no byte failed, so a version that renders with XX parts still counts
        // as correct here; isFirmwareAfterSoftwareError is the check that singles such values out.
        return true;
    }

    public static String getAvailableFirmwareVersion(ControllerType controllerType) {
        return availableFirmwares.get(controllerType) == null ? "" : availableFirmwares.get(controllerType);
    }

    public static String getReserveFirmwareVersion(ControllerType controllerType) {
        return reserveFirmwares.get(controllerType) == null ? "" : reserveFirmwares.get(controllerType);
    }

    /**
     * Hands the type straight to FirmwareFactory, which returns the image as a list of byte
     * arrays. No caching or checks are added here, and nothing in this method ties those bytes to
     * the string returned by getAvailableFirmwareVersion.
     */
    public static ArrayList<byte[]> getAvailableFirmware(ControllerType controllerType) {

        return FirmwareFactory.createAvailableFirmware(controllerType);
    }

    /**
     * Reserve counterpart of getAvailableFirmware, passing the type unchanged to
     * FirmwareFactory.createReserveFirmware.
     */
    public static ArrayList<byte[]> getReserveFirmware(ControllerType controllerType) {

        return FirmwareFactory.createReserveFirmware(controllerType);
    }

    /**
     * Index into the converted byte array that isFirmwareAfterSoftwareError inspects; being 0, it
     * selects whichever byte Converter.intToByteArray_4 places first for the flag true.
     */
    private static final byte BYTE_NUMBER_FLAG_SOFTWARE_ERROR = 0;
    /**
     * 0xFE as a signed byte is -2. getFirmwareVersionAsString shows it as XX, isFirmwareCorrect
     * exempts it from the negative-byte rule, and isFirmwareAfterSoftwareError tests the byte at
     * index 0 against it.
     */
    private static final byte BYTE_VALUE_SOFTWARE_ERROR = (byte)0xFE;
    private static final String BYTE_VALUE_SOFTWARE_ERROR_FOR_DISPLAY = "XX";

    public static String getFirmwareVersionAsString(int firmwareVersion) {
        byte[] firmwareVersionBytes = Converter.intToByteArray_4(firmwareVersion, true);

        StringBuilder firmwareVersionString = new StringBuilder();

        for (byte b : firmwareVersionBytes) {
            // String.valueOf on a Byte prints its signed value, so bytes above 0x7F appear as
            // negative numbers, 0x80 as -128 and 0xFF as -1; only 0xFE is replaced, by XX.
            Byte byteNumber = b;
            firmwareVersionString.append(byteNumber == BYTE_VALUE_SOFTWARE_ERROR ? BYTE_VALUE_SOFTWARE_ERROR_FOR_DISPLAY :
                    String.valueOf(byteNumber)).append(".");
        }

        // Drops the dot appended after the last part. This relies on at least one byte having been
        // appended, since substring(0, -1) on an empty builder would throw.
        return firmwareVersionString.substring(0, firmwareVersionString.length() - 1);
    }

    /**
     * Answer codes are single signed bytes: 0x80 is -128 and 0xFF is -1. ANSWER_ERROR_UNDEFINED is
     * public but has no case in getErrorDescription, so it receives the generic failure message.
     */
    public static final byte ANSWER_ERROR_UNDEFINED = (byte) 0x80;
    private static final byte ANSWER_OK = (byte) 0xFF;
    /**
     * The int literals 0x0002 and 0x0004 fit in a byte unchanged, giving 2 and 4; being
     * compile-time constants, they can serve as case labels in getErrorDescription.
     */
    private static final byte ANSWER_ERROR_WRITE = (byte)0x0002;
    private static final byte ANSWER_ERROR_PACKET = (byte)0x0004;

    /**
     * A null answer returns false; otherwise the Byte is unboxed and only 0xFF (-1) counts as
     * success, so the error codes 2 and 4, and every other value, return false.
     */
    public static boolean isAnswerOk(Byte answer) {
        return answer != null && answer == ANSWER_OK;
    }

    /**
     * Looks only at the byte at BYTE_NUMBER_FLAG_SOFTWARE_ERROR: a version whose first converted
     * byte is 0xFE returns true whatever the other bytes hold, and 0xFE in any other position
     * returns false.
     */
    public static boolean isFirmwareAfterSoftwareError(int version) {
        byte[] firmwareVersionBytes = Converter.intToByteArray_4(version, true);
        return firmwareVersionBytes[BYTE_NUMBER_FLAG_SOFTWARE_ERROR] == BYTE_VALUE_SOFTWARE_ERROR;
    }

    /**
     * Fixes the argument order for update checks: the catalogue version goes first, so true means
     * the catalogue is ahead of the controller.
     */
    public static boolean isAvailableVersionNewerThanCurrent(String availableVersion, String currentVersion) {
        return isFirstVersionNewerThanSecond(availableVersion, currentVersion);
    }

    /**
     * Every strict check in the class ends here, and the result rests wholly on StringHelper,
     * given "." as separator. There is no equals test, so how two identical strings are treated is
     * up to StringHelper.
     */
    public static boolean isFirstVersionNewerThanSecond(String firstVersion, String secondVersion) {
        return StringHelper.compareByPart_isFirstStringMoreThanSecondByOktant(firstVersion, secondVersion, ".");
    }

    /**
     * Inclusive variant: an exact string match returns true at once, and only otherwise does
     * StringHelper decide. firstVersion must not be null because equals is called on it; the
     * callers here pass either a rendered version, which getFirmwareVersionAsString always builds,
     * or a constant.
     */
    private static boolean isFirstVersionNewerOrEqualSecond(String firstVersion, String secondVersion) {
        return firstVersion.equals(secondVersion) ||
                StringHelper.compareByPart_isFirstStringMoreThanSecondByOktant(firstVersion, secondVersion, ".");
    }

    /**
     * Maps an update answer byte to a localized message from the app's string resources: 2 gives
     * the write-error text, 4 the packet-error text, and every other value, including 0x80, the
     * generic failure text. The Context is used only for getString.
     */
    public static String getErrorDescription(Context context, byte errorCode) {
        switch (errorCode) {
            case ANSWER_ERROR_WRITE: return context.getString(R.string.controller_update_firmware_failed_write_error);
            case ANSWER_ERROR_PACKET: return context.getString(R.string.controller_update_firmware_failed_packed_error);
            default: return context.getString(R.string.controller_update_firmware_failed);
        }
    }

    public static boolean isFirmwareWithActivatedSsidDEVICE1M(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITH_HIDDEN_ACTIVATES_SSID);
    }

    /**
     * Strict test against 0.7.5.85. The rendered version is always the first argument, so
     * StringHelper is asked whether the controller is newer than the boundary, never the reverse.
     */
    public static boolean isFirmwareWithIdInSystem(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_ID_IN_SYSTEM);
    }

    public static boolean isFirmwareWithScenarios(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_SCENARIOS);
    }

    public static boolean isFirmwareWithScenariosWithSunriseSunset(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_SUNRISE_SUNSET);
    }

    public static boolean isFirmwareSonoffWithModesDoorAndWatering(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_SONOFF100_WITHOUT_MODES_DOOR_AND_WATERING);
    }

    public static boolean isFirmwareSonoffLedWithModesMotion(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_SONOFF_LED_WITHOUT_MODE_MOTION);
    }

    public static boolean isFirmwareSonoffTouchWithModeThermo(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_SONOFF_TOUCH_WITHOUT_MODE_THERMO);
    }

    public static boolean isFirmwareWithStatistics(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_STATISTICS);
    }

    public static boolean isFirmwareWithValueOfOutChannelWithDailyAverage(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_DAILY_AVERAGE_OUT_CHANNEL);
    }

    public static boolean isFirmwareWithTimeInControllerInAnswer(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_TIME_IN_CONTROLLER_IN_ANSWER);
    }

    public static boolean isFirmwareWithWiFiLevelInControllerInUdpPacket(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_WIFI_LEVEL_IN_CONTROLLER_IN_UDP_PACKET);
    }

    public static boolean isFirmwareWithMeshPathInUdpPacket(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_MESH_PATH_IN_UDP_PACKET);
    }

    public static boolean isFirmwareWithControllerIdentifier16Bytes(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_CONTROLLER_IDENTIFIERS_16_BYTES);
    }

    public static boolean isFirmwareWithGetScenarios(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_GET_SCENARIOS);
    }

    public static boolean isFirmwareWithSsidWithHardware(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_HARDWARE_IN_SSID);
    }

    /**
     * Strict test against 0.8.1.19. At exactly that version only StringHelper's handling of equal
     * strings decides, since isFirstVersionNewerThanSecond has no equals test.
     */
    public static boolean isFirmwareWithEnergyMonitor(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_ENERGY_MONITOR);
    }


    /**
     * Strict test against 0.8.1.21. The rendered string keeps signed byte values, so an int whose
     * last converted byte is 0xFF renders a last part of -1 and is compared in that form.
     */
    public static boolean isFirmwareWithTypeOfChannelsGroups(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_TYPES_OF_CHANNELS_GROUPS);
    }

    public static boolean isFirmwareWithStaticIp(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_STATIC_IP);
    }

    public static boolean isFirmwareWithConfigSize1024(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITH_CONFIG_SIZE_512);
    }

    public static boolean isFirmwareWithConfigSize1536(int firmwareVersion) {
        return isFirstVersionNewerOrEqualSecond(getFirmwareVersionAsString(firmwareVersion), FIRST_VERSION_WITH_CONFIG_SIZE_1536);
    }

    public static boolean isFirmwareWithConfigSize2048(int firmwareVersion) {
        return isFirstVersionNewerOrEqualSecond(getFirmwareVersionAsString(firmwareVersion), FIRST_VERSION_WITH_CONFIG_SIZE_2048);
    }

    public static boolean isFirmwareWithSensor_SonoffPower(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_SENSOR_SONOFF_POWER);
    }

    public static boolean isFirmwareWithVirtualChannels(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_VIRTUAL_CHANNELS);
    }

    public static boolean isFirmwareWithPartnerId(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_PARTNER_ID);
    }

    public static boolean isFirmwareWithTemperature_RfIr1m(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_TEMPERATURE_RF_IR_1M);
    }

    public static boolean isFirmwareWithSensor_Sonoff4Ch(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_SENSOR_SONOFF_4CH);
    }

    public static boolean isFirmwareWithSensor_Sonoff300(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_SENSOR_SONOFF_300);
    }

    public static boolean isFirmwareWithSensor_SonoffT1_1(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_SENSOR_SONOFF_T1_1);
    }

    //Gate1m
    public static boolean isFirmwareWithSensor_GateSys1m(int firmwareVersion) {
        // Strict test against LAST_VERSION_WITHOUT_SENSOR_GATE_SYS_1M, 0.9.0.3. The other
        // per-device sensor boundaries all start 0.8, so this is the latest sensor boundary in the
        // class.
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_SENSOR_GATE_SYS_1M);
    }

    public static boolean isFirmwareWithSensor_EnergyFilter1m(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_SENSOR_ENERGY_FILTER_1M);
    }

    public static boolean isFirmwareWithSensor_SonoffT1_2(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_SENSOR_SONOFF_T1_2);
    }

    public static boolean isFirmwareWithSensor_SonoffT1_3(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_SENSOR_SONOFF_T1_3);
    }

    public static boolean isFirmwareWithSensor_SonoffDualR2(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_SENSOR_SONOFF_DUAL_R2);
    }

    public static boolean isFirmwareWithSensor_Relay22E(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_SENSOR_RELAY22E);
    }

    /**
     * Strict test against 0.8.3.51. It does not look at whether the controller is an RGB type at
     * all; only the version int reaches it.
     */
    public static boolean isFirmwareWithRgbEffect(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_RGB_EFFECT);
    }

    public static boolean isFirmwareWithMqttBroker_Cloud1msmartCom(int firmwareVersion) {
        return isFirstVersionNewerOrEqualSecond(getFirmwareVersionAsString(firmwareVersion), FIRST_VERSION_WITH_MQTT_BROKER_CLOUD_1MSMART_COM);
    }

    /**
     * Returns the raw boundary string rather than a boolean; it reads the same constant as the
     * check above, so both move together if that constant changes.
     */
    public static String getMinFirmwareForMqttBroker_Cloud1msmartCom() {
        return FIRST_VERSION_WITH_MQTT_BROKER_CLOUD_1MSMART_COM;
    }

    public static boolean isFirmwareWithMqttHardwareFirmwareIdentifier(int firmwareVersion) {
        return isFirstVersionNewerOrEqualSecond(getFirmwareVersionAsString(firmwareVersion), FIRST_VERSION_WITH_MQTT_HARDWARE_FIRMWARE_IDENTIFIER);
    }

    public static boolean isFirmwareWithCountdownTimer(int firmwareVersion) {
        return isFirstVersionNewerOrEqualSecond(getFirmwareVersionAsString(firmwareVersion), FIRST_VERSION_WITH_COUNTDOWN_TIMER);
    }

    public static boolean isFirmwareWithPorts_ThermoLimiter2Sensors1m(int firmwareVersion) {
        return isFirstVersionNewerOrEqualSecond(getFirmwareVersionAsString(firmwareVersion), FIRST_VERSION_WITH_PORTS_THERMO_LIMITER_2SENSORS_1M);
    }

    /**
     * Inclusive from 0.8.4.65. A controller rendering exactly that string returns true without
     * StringHelper being called, because the || in isFirstVersionNewerOrEqualSecond stops after a
     * successful equals.
     */
    public static boolean isFirmwareWithPorts_Sonoff100(int firmwareVersion) {
        return isFirstVersionNewerOrEqualSecond(getFirmwareVersionAsString(firmwareVersion), FIRST_VERSION_WITH_PORTS_SONOFF100);
    }

    public static boolean isFirmwareWithPorts_EnergyFilter1M(int firmwareVersion) {
        return isFirstVersionNewerOrEqualSecond(getFirmwareVersionAsString(firmwareVersion), FIRST_VERSION_WITH_PORTS_ENERGYFILTER);
    }

    public static boolean isFirmwareWithPermanentMqtt(int firmwareVersion) {
        return isFirstVersionNewerOrEqualSecond(getFirmwareVersionAsString(firmwareVersion), FIRST_VERSION_WITH_PERMANENT_MQTT);
    }

    /**
     * Inclusive from 0.8.5.77. Equal strings pass through equals; otherwise the rendered version
     * is the first argument to StringHelper and the boundary the second.
     */
    public static boolean isFirmwareWithCommandMobileConnectedHomeNetwork(int firmwareVersion) {
        return isFirstVersionNewerOrEqualSecond(getFirmwareVersionAsString(firmwareVersion), FIRST_VERSION_WITH_COMMAND_MOBILE_CONNECTED_HOME_NETWORK);
    }

    public static boolean isFirmwareWithCommandSetTime(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_COMMAND_SET_TIME);
    }

    public static boolean isFirmwareBeforeCommandSetTime(int firmwareVersion) {
        return isFirstVersionNewerOrEqualSecond(LAST_VERSION_WITHOUT_COMMAND_SET_TIME, getFirmwareVersionAsString(firmwareVersion));
    }

    public static boolean isFirmwareThermoLimiterWithCoolantNegativeDeviation(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_THERMO_LIMITER_WITHOUT_COOLANT_NEGATIVE_DEVIATION);
    }

    public static boolean isFirmwareMagicLedWithParamType(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_MAGIC_LED_WITHOUT_PARAM_TYPE);
    }

    public static boolean isFirmwareWithFlagMesh(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_MESH_FLAG);
    }

    public static boolean isFirmwareWithButtonChannel_SonoffT1(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_BUTTON_CHANNEL_SONOFF_T1);
    }

    public static boolean isFirmwareWithButtonChannel_Lighter200(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_BUTTON_CHANNEL_LIGHTER200);
    }

    public static boolean isFirmwareWithStatistics_NarodmonCom(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_EXTRNAL_STATISTICS_NARODMON_COM);
    }

    public static boolean isFirmwareWithUtcOffsetAtAnswer(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_UTC_OFFSET_AT_SERVICE_COMMAND_ANSWER);
    }

    public static boolean isFirmwareWithFlagBlockSystemButton(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_FLAG_BLOCK_SYSTEM_BUTTON);
    }

    /**
     * Strict test against 0.9.0.5. It is independent of isFirmwareWithCountdownTimer, which uses
     * the inclusive 0.8.4.64.
     */
    public static boolean isFirmwareWithTimers(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_TIMERS);
    }

    public static boolean isFirmwareWithoutMqtt(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITH_MQTT);
    }

    public static boolean isDeaDriveWithRemoteConfig(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_DEA_DRIVE_WITHOUT_REMOTE_CONFIG);
    }

    /**
     * Strict test against 0.9.5.14. Like every check here it keeps no cache, so each call renders
     * the int again and runs a fresh comparison.
     */
    public static boolean isFirmwareWithInChannels_Lighter120(int firmwareVersion) {
        return isFirstVersionNewerThanSecond(getFirmwareVersionAsString(firmwareVersion), LAST_VERSION_WITHOUT_IN_CHANNELS_LIGHTER120);
    }
}
