/*
 * Collects shared constants for controllers: markers for an unset number, value, time or mode,
 * visibility flags in string and int form, package-private hardware version codes and public
 * visual type codes. Two static helpers sit beside them. formatMac turns a 12-character MAC string
 * into lowercase colon-separated pairs, and getControllerByIdInDb finds a controller in a
 * collection by its idInDb. The class holds no mutable state, so its members can be used in any
 * order.
 */
package com.mivolin.imcontrollers.model.controllers;

import java.util.Collection;

public class ControllersHelper {

    private static final String TAG = "1m_ControllersHelper";
    private static final String TAG_LOG = "ControllersHelper ";
    /**
     * 20 * 1000 is worked out as an int, giving 20000, and then widened to long; the product is
     * far below the int limit, so it cannot overflow.
     */
    private static final long TIMEOUT_WITHOUT_DATA = 20 * 1000;


    /**
     * The string and int forms pair up by truth value: "gone" goes with 0 and "visible" with 1.
     * The CHANNELS_AT_LIST_SCREEN pair below uses the same 0 for false and 1 for true.
     */
    public static final String VISIBILITY_FALSE_STR = "gone";
    public static final String VISIBILITY_TRUE_STR = "visible";
    public static final int VISIBILITY_FALSE_INT = 0;
    public static final int VISIBILITY_TRUE_INT = 1;
    public static final int CHANNELS_AT_LIST_SCREEN_FALSE = 0;
    public static final int CHANNELS_AT_LIST_SCREEN_TRUE = 1;

    private static final byte BYTE_NUMBER_OF_VALUE_WITHOUT_DAILY_AVERAGE = 0;
    private static final byte BYTE_NUMBER_OF_DAILY_AVERAGE = 1;

    /**
     * Markers for unset data. NUMBER_UNDEFINED is -1, so it never equals any non-negative number,
     * and getControllerByIdInDb below returns null for it at once because it rejects negative ids.
     */
    public static final int NUMBER_UNDEFINED = -1;
    /**
     * Integer.MIN_VALUE is -2147483648, and no int is smaller, so every other int compares greater
     * than this marker.
     */
    public static final int VALUE_UNDEFINED = Integer.MIN_VALUE;
    /**
     * Byte.MIN_VALUE is -128, the byte counterpart of VALUE_UNDEFINED.
     */
    public static final byte VALUE_UNDEFINED_BYTE = Byte.MIN_VALUE;
    /**
     * Holds the same int as VALUE_UNDEFINED, so a value equal to one of the two also equals the
     * other under ==.
     */
    public static final int WIFI_LEVEL_UNDEFINED = Integer.MIN_VALUE;
    /**
     * The cast keeps the value -1; read as unsigned with (value & 0xFF), it would become 255.
     */
    public static final byte MODE_UNDEFINED = (byte)-1;
    /**
     * 0x8000000000000000 has only the sign bit set, so it equals Long.MIN_VALUE,
     * -9223372036854775808, the smallest long.
     */
    public static final long TIME_UNDEFINED = 0x8000000000000000l;

    /**
     * Hardware version codes are package-private, and zero marks an undefined version. Every value
     * in this list is distinct, so a code matches at most one constant name.
     */
    static final int CONTROLLER_HARDWARE_VERSION_UNDEFINED = 0;
    static final int CONTROLLER_HARDWARE_VERSION_1M_RGB_DIMMER4 = 0x02020100; // LED_DIM4
    /**
     * Literals that start with 0xFE have the top bit set, so as Java ints they are negative:
     * 0xFE020000 is -33423360. Signed comparisons therefore place them below every code that
     * starts with 0x02.
     */
    static final int CONTROLLER_HARDWARE_VERSION_RGB_DIMMER130 = 0xFE020000;

    static final int CONTROLLER_HARDWARE_VERSION_1M_RGB_DIMMER130 = 0x02020000; // RGB_DIMMER_130
    static final int CONTROLLER_HARDWARE_VERSION_1M_RGB_DIMMER140 = 0x02020101; // RGB_DIMMER_140


    static final int CONTROLLER_HARDWARE_VERSION_1M_LIGHTER200 = 0x02030200; //LED_AMP200
    static final int CONTROLLER_HARDWARE_VERSION_1M_LIGHTER120 = 0x02030201; // LED_AMP120

    static final int CONTROLLER_HARDWARE_VERSION_1M_RF_GATE = 0x02000000; //RF_GATE
    static final int CONTROLLER_HARDWARE_VERSION_BOILER100_1M = 0X02F00003; // BOILER100_1M

    static final int CONTROLLER_HARDWARE_VERSION_1M_RELAY33 = 0x02010003; // Relay_33
    static final int CONTROLLER_HARDWARE_VERSION_1M_RELAY22 = 0x02010100; // Relay_22
    static final int CONTROLLER_HARDWARE_VERSION_1M_RELAY22E = 0x02010200;
    static final int CONTROLLER_HARDWARE_VERSION_1M_RELAY220 = 0x02010300;

    static final int CONTROLLER_HARDWARE_VERSION_1M_LEAKAGE100 = 0x02F00006; // LEAKAGE_100
    static final int CONTROLLER_HARDWARE_VERSION_1M_THERMOSTAT110 = 0x02F00017;

    static final int CONTROLLER_HARDWARE_VERSION_1M_LEAKAGE = 0X02050000;
    static final int CONTROLLER_HARDWARE_VERSION_LEAKAGE = 0XFE050000;
    static final int CONTROLLER_HARDWARE_VERSION_RF_GATE = 0XFE000000;
    static final int CONTROLLER_HARDWARE_VERSION_RELAY22 = 0XFE010000;

    static final int CONTROLLER_HARDWARE_VERSION_1M_THERMO_LIMITER_2SENSORS = 0X02F00001;
    static final int CONTROLLER_HARDWARE_VERSION_ENERGY_FILTER_1M = 0X02F00002;
    static final int CONTROLLER_HARDWARE_VERSION_GATE_SYS_1M = 0X02E00000;
    static final int CONTROLLER_HARDWARE_VERSION_DUAL_PS1606 = 0X02F00007;
    static final int CONTROLLER_HARDWARE_VERSION_METEO100_1M = 0X02F00004; // метео станци.
    static final int CONTROLLER_HARDWARE_VERSION_1M_THERMO111 = 0X02040000;

    static final int CONTROLLER_HARDWARE_VERSION_BARRIER100 = 0X02070001; // BARRIER 100
    static final int CONTROLLER_HARDWARE_VERSION_BARRIER120 = 0X02070002; // BARRIER 120

    static final int CONTROLLER_HARDWARE_VERSION_GATEWAY100 = 0X02080001;
    static final int CONTROLLER_HARDWARE_VERSION_GATEWAY110 = 0X02080002;
    static final int CONTROLLER_HARDWARE_VERSION_GATEWAY120 = 0X02080003;
    static final int CONTROLLER_HARDWARE_VERSION_POWER100_1M = 0X02090001;

    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_R2POWER = 0X02500101; //   R2 Power

    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_LED = 0x02500700; // Sonoff-LED
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_DUAL = 0x02500800; // Sonoff-Dual
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_DUAL_R2 = 0x02500801; // Sonoff-Dual_r2
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_S55 = 0x02500301;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_R3 = 0x02500102;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_TOUCH = 0x02500400;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_POWER = 0x02500500;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_POWER_R2 = 0x02500501;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_MINI = 0x02500601;

    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_CISL = 0x02500C00; // Sonoff cisl
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_B1 = 0x02500E00;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_SLAMPHER = 0x02500D00; // слампер

    static final int CONTROLLER_HARDWARE_VERSION_4CH_ESP8266 = 0x02500901; //4ch esp8266
    static final int CONTROLLER_HARDWARE_VERSION_LINK_2CH = 0x02510801; // sonoff link 2ch

    static final int CONTROLLER_HARDWARE_VERSION_SONOFF100 = 0x02500100;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF300 = 0x02500300;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_RF_BRIDGE = 0x02500B00;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_RF_BRIDGE_HTTP = 0x02500B01;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_RF_BRIDGE_IR = 0x02500B02;
    static final int CONTROLLER_HARDWARE_VERSION_RF_BRIDGE_ALARM_1M = 0x02500B03;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_4CH = 0x02500900; // SONOFF_4CH
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_4CH_COND = 0x02500902;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_4CH_HTTP = 0x02500903;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF100_HTTP = 0x02501100;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_DUAL_R2_HTTP = 0x02501801;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_POWER_HTTP = 0x02501500;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_POWER_R2_HTTP = 0x02501501;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_T1_1 = 0x02500A01; // SONOFF_T1_1
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_T1_2 = 0x02500A02;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_T1_3 = 0x02500A03; // SONOFF_T1_3
    static final int CONTROLLER_HARDWARE_VERSION_RELAY_TEMPERATURE_HUMIDITY = 0x02500200; // Rele températur humidity
    static final int CONTROLLER_HARDWARE_VERSION_RELAY_TEMPERATURE_HUMIDITY_HTTP = 0x02500201;

    static final int CONTROLLER_HARDWARE_VERSION_DEA_DRIVE_1M = 0x02010400;
    static final int CONTROLLER_HARDWARE_VERSION_H801_DIMMER5 = 0x02700100; // H801 DIMMER5 5 каналов



    static final int CONTROLLER_HARDWARE_VERSION_MAGIC_LED = 0x02300000;
    static final int CONTROLLER_HARDWARE_VERSION_OITTM_SMART_PLUG = 0x02800001;
    static final int CONTROLLER_HARDWARE_VERSION_BW_SHP2 = 0x02200001; //  BW-SHP2
    static final int CONTROLLER_HARDWARE_VERSION_BW_SHP6 = 0x02200002; //  BW-SHP6
    static final int CONTROLLER_HARDWARE_VERSION_BW_SHP8 = 0x02200003; // BW-SHP8

    static final int CONTROLLER_HARDWARE_VERSION_ESP01 = 0x02010001;

    static final int CONTROLLER_HARDWARE_VERSION_ROLLER_SWITCH_1M = 0x02060004;
    static final int CONTROLLER_HARDWARE_VERSION_ROLLER120_1M = 0x02060002;
    static final int CONTROLLER_HARDWARE_VERSION_ROLLER140_1M = 0x02060005;
    static final int CONTROLLER_HARDWARE_VERSION_ROLLER220_1M = 0x02060006;
    static final int CONTROLLER_HARDWARE_VERSION_ROLLER141_1M = 0x02060009;


    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_DUAL_ROLL = 0x02060001;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_T1_ROLL = 0x02060003;
    static final int CONTROLLER_HARDWARE_VERSION_YEWELINK_RELAY = 0x02600100;
    static final int CONTROLLER_HARDWARE_VERSION_1M_GUARD_GSM_RF = 0x02000300;
    static final int CONTROLLER_HARDWARE_VERSION_1M_IR_GATE = 0x02000100;

    static final int CONTROLLER_HARDWARE_VERSION_ANAVI_THERMO = 0X29000002;
    static final int CONTROLLER_HARDWARE_VERSION_DOWN_LIGHT_FK_DL101_RGBW = 0X29000005;
    static final int CONTROLLER_HARDWARE_VERSION_METER_DDS238_4W = 0X29000004;
    static final int CONTROLLER_HARDWARE_VERSION_JINGVOO_SM_AW713 = 0X29000001;
    static final int CONTROLLER_HARDWARE_VERSION_DIGOO_NX_SP202 = 0X29000003;
    static final int CONTROLLER_HARDWARE_VERSION_ALBOHES_SH08 = 0X29000009;
    static final int CONTROLLER_HARDWARE_VERSION_DE2 = 0X29000007;
    static final int CONTROLLER_HARDWARE_VERSION_SP10 = 0X29000008;
    static final int CONTROLLER_HARDWARE_VERSION_KS621 = 0X29000006;

    /**
     * Visual type codes are small ints, and zero marks undefined. The other codes rise from 2 to
     * 63, with 1, 3 and 10 absent, and each value appears once.
     */
    public static final int CONTROLLER_VISUAL_TYPE_UNDEFINED = 0;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_TWO_IN_TWO_OUT = 2;
    public static final int CONTROLLER_VISUAL_TYPE_RGB_DIMMER = 4;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_ONE_IN_ONE_OUT = 5;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_TEMPERATURE_HUMIDITY = 6;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_MOTION = 7;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_COUNTER = 8;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_POWER = 9;
    public static final int CONTROLLER_VISUAL_TYPE_DIMMER = 11;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_DUAL_WITH_BUTTON = 12;
    public static final int CONTROLLER_VISUAL_TYPE_LEAKAGE = 13;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_QUARTET = 14;
    public static final int CONTROLLER_VISUAL_TYPE_SWITCH_1 = 15;
    public static final int CONTROLLER_VISUAL_TYPE_SWITCH_2 = 16;
    public static final int CONTROLLER_VISUAL_TYPE_SWITCH_3 = 17;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_DOOR = 18;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_WATERING = 19;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_ONE_OUT = 20;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_MOTION_DIMMER = 21;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_THREE_IN_THREE_OUT = 22;
    public static final int CONTROLLER_VISUAL_TYPE_RF_GATE_1M = 23;
    public static final int CONTROLLER_VISUAL_TYPE_SONOFF_RF_BRIDGE = 24;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY22E = 25;
    public static final int CONTROLLER_VISUAL_TYPE_RF_GATE_FE = 26;
    public static final int CONTROLLER_VISUAL_TYPE_RGB_DIMMER4 = 27;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_TWO_IN_ONE_OUT = 28;
    public static final int CONTROLLER_VISUAL_TYPE_IR_GATE_1M = 29;
    /**
     * Unlike its neighbours, this constant has no public modifier, so only classes in this package
     * can read it.
     */
    static final int CONTROLLER_VISUAL_TYPE_YEWELINK_RELAY = 30;
    public static final int CONTROLLER_VISUAL_TYPE_GUARD_GSM_RF_1M = 31;
    public static final int CONTROLLER_VISUAL_TYPE_H801_DIMMER5 = 32;
    public static final int CONTROLLER_VISUAL_TYPE_DEA_DRIVE = 33;
    public static final int CONTROLLER_VISUAL_TYPE_THERMO_LIMITER_2SENSORS_1M = 34;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_POWER_R2 = 35;
    public static final int CONTROLLER_VISUAL_TYPE_ROLLET_TWO_IN = 36;
    public static final int CONTROLLER_VISUAL_TYPE_ROLLET_WITHOUT_IN = 37;
    public static final int CONTROLLER_VISUAL_TYPE_SONOFF_RF_BRIDGE_HTTP = 38;
    public static final int CONTROLLER_VISUAL_TYPE_ENERGY_FILTER_1M = 39;
    public static final int CONTROLLER_VISUAL_TYPE_GATEWAY100 = 40;
    public static final int CONTROLLER_VISUAL_TYPE_SONOFF_4CH_COND = 41;
    public static final int CONTROLLER_VISUAL_TYPE_GATEWAY110 = 42;
    public static final int CONTROLLER_VISUAL_TYPE_GATEWAY120 = 43;
    public static final int CONTROLLER_VISUAL_TYPE_BARRIER100 = 44;
    public static final int CONTROLLER_VISUAL_TYPE_BARRIER120 = 45;
    public static final int CONTROLLER_VISUAL_TYPE_SONOFF_B1 = 46;
    public static final int CONTROLLER_VISUAL_TYPE_LIGHTER200_1M = 47;
    public static final int CONTROLLER_VISUAL_TYPE_RF_BRIDGE_ALARM_1M = 48;
    public static final int CONTROLLER_VISUAL_TYPE_METEO = 49;
    public static final int CONTROLLER_VISUAL_TYPE_BOILER = 50;
    public static final int CONTROLLER_VISUAL_TYPE_POWER100 = 51;
    public static final int CONTROLLER_VISUAL_TYPE_GATE_SYS = 52;
    public static final int CONTROLLER_VISUAL_TYPE_DUAL_PS1606 = 53;
    public static final int CONTROLLER_VISUAL_TYPE_LEAKAGE100 = 54; // протечка
    public static final int CONTROLLER_VISUAL_TYPE_JINGVOO_SM_AW713 = 55;
    public static final int CONTROLLER_VISUAL_TYPE_ANAVI_THERMO = 56;
    public static final int CONTROLLER_VISUAL_TYPE_DOWN_LIGHT_FK_DL101_RGBW = 57;
    public static final int CONTROLLER_VISUAL_TYPE_METER_DDS238_4W = 58;
    public static final int CONTROLLER_VISUAL_TYPE_KS621 = 59;
    public static final int CONTROLLER_VISUAL_TYPE_DE2 = 60;
    public static final int CONTROLLER_VISUAL_TYPE_SP10 = 61;
    public static final int CONTROLLER_VISUAL_TYPE_DIGOO_NXSP202 = 62;
    public static final int CONTROLLER_VISUAL_TYPE_ROLLET_ONE_IN = 63;

    /**
     * An all-zero address, written as the same six lowercase colon-separated pairs that formatMac
     * returns.
     */
    public final static String NULL_MAC = "00:00:00:00:00:00";

    /**
     * A string that already contains ':' is returned as given, with no lowercasing or length
     * check. A 12-character string is lowercased and cut into six two-character pairs, so
     * "ABCDEFGHIJKL" becomes "ab:cd:ef:gh:ij:kl", since the characters are not checked. A string
     * of any other length comes back unchanged and keeps its case.
     */
    static public String formatMac(String s){
        try {
            // The colon test comes first, so an already formatted 17-character string is never
            // split again; a null s fails at this call.
            if (s.contains(":")) {
                return(s);
            }else if (s.length()==12){
                String ss = s.toLowerCase();
                // The substring bounds step by two up to 12, which the length check guarantees, so
                // no index can fall outside the string.
                s = ss.substring(0,2)+":"+ss.substring(2,4)+":"+ss.substring(4,6)+":"+ss.substring(6,8)+":"+ss.substring(8,10)+":"+ss.substring(10,12);
            }
        } catch (Exception e) {
            // unformattable input (e.g. null) is returned unchanged
        }
        // s is reassigned in the 12-character branch, so this single return serves the formatted,
        // unchanged and failed cases alike.
        return  s;
    }

    /**
     * Linear search that returns the first controller, in the collection's iteration order, whose
     * identifier's idInDb equals the given id; when ids repeat, only the earliest match is found.
     */
    static public Controller getControllerByIdInDb(Collection<Controller> controllers, int idInDb) {
        // A negative id such as NUMBER_UNDEFINED, or a null collection, skips the loop and yields
        // null, and so does an empty collection.
        if (idInDb >= 0 && controllers != null) {
            for (Controller controller : controllers) {
                // A null element in the collection makes this call throw NullPointerException,
                // which nothing here catches.
                if (controller.getIdentifier().idInDb == idInDb) {
                    return controller;
                }
            }
        }
        return null;
    }

}
