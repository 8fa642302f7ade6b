package com.mivolin.core_1msmartphone.model.controllers;

/**
 * Holds two independent code spaces: public visual types (small ints) and package-private hardware
 * versions (32-bit codes). Only code in this package can read the hardware versions. Equal numbers
 * in different spaces do not clash. Within one space every value must be unique, or two devices
 * become indistinguishable.
 */
public class ControllersHelper {

    /**
     * Visual type values are neither contiguous nor declared in order: 66 comes before 64, 74
     * comes after 88, and the 39 to 53 block is at the end. Scan the whole list before picking a
     * new number. No constant here uses 1, 3, 4 or 10.
     */
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_TEMPERATURE_HUMIDITY = 6;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_MOTION = 7;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_COUNTER = 8;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_POWER = 9;
    public static final int CONTROLLER_VISUAL_TYPE_DIMMER = 11;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_DUAL_WITH_BUTTON = 12;
    public static final int CONTROLLER_VISUAL_TYPE_LEAKAGE = 13;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_QUARTET = 14;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_DOOR = 18;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_WATERING = 19;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_ONE_OUT = 20;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_MOTION_DIMMER = 21;

    public static final int CONTROLLER_VISUAL_TYPE_RELAY_THREE_IN_THREE_OUT = 22;
    /**
     * These four keep values outside the 6 to 22 run above (2, 5, 25, 28), so the next free number
     * cannot be read off the neighbouring lines.
     */
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_TWO_IN_TWO_OUT = 2; //Реле на 2 входа 2 выхода p20
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_ONE_IN_ONE_OUT = 5; //Одновходное реле с одним выходом
    public static final int CONTROLLER_VISUAL_TYPE_RELAY22E = 25; //Старый тип одновходного двухвыходного P21
    public static final int CONTROLLER_VISUAL_TYPE_RELAY_TWO_IN_ONE_OUT = 28; //Новый тип 2-х входного одновыходного реле р24

    public static final int CONTROLLER_VISUAL_TYPE_IR_GATE_1M = 29;
    public static final int CONTROLLER_VISUAL_TYPE_GUARD_GSM_RF_1M = 31;
    public static final int CONTROLLER_VISUAL_TYPE_H801_DIMMER5 = 32; //Диммер тип 5 Р17
    public static final int CONTROLLER_VISUAL_TYPE_DEA_DRIVE = 33;

    public static final int CONTROLLER_VISUAL_TYPE_RELAY_POWER_R2 = 35;

    public static final int CONTROLLER_VISUAL_TYPE_DEA_CONFIG = 66;
    public static final int CONTROLLER_VISUAL_TYPE_PZEM3_1M = 64;
    
    public static final int CONTROLLER_VISUAL_TYPE_LEAKAGE200 = 67;
    public static final int CONTROLLER_VISUAL_TYPE_LIGHTER120_1M = 68;
    public static final int CONTROLLER_VISUAL_TYPE_GATEWAY140 = 69;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY4CH = 72;
    public static final int CONTROLLER_VISUAL_TYPE_GOSUND_P1 = 73;
    public static final int CONTROLLER_VISUAL_TYPE_COUNTER120 = 75; //Счетчик РМ120
    public static final int CONTROLLER_VISUAL_TYPE_COUNTER110 = 77; //Счетчик РМ110
    public static final int CONTROLLER_VISUAL_TYPE_PZEM3CH4_1M = 78;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY4B = 79;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY8B = 80;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY16B = 81;
    public static final int CONTROLLER_VISUAL_TYPE_METER_DC100 = 82;
    public static final int CONTROLLER_VISUAL_TYPE_BOILEREXCH = 83;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY16BRF = 84;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY8BIR = 85;
    public static final int CONTROLLER_VISUAL_TYPE_RELAY32R = 86;
    public static final int CONTROLLER_VISUAL_TYPE_LEAKAGE101 = 87;
    public static final int CONTROLLER_VISUAL_TYPE_HOVER100 = 88;

    /**
     * Numerically this sits between GOSUND_P1 (73) and COUNTER120 (75), though it is declared
     * apart from them.
     */
    public static final int CONTROLLER_VISUAL_TYPE_AEROCLIM = 74; //Климат контроль

    public static final int CONTROLLER_VISUAL_TYPE_LIGHTER200_1M = 47;
    public static final int CONTROLLER_VISUAL_TYPE_BARRIER100 = 44; //Карта доступа (контлер "Барьер" РМ100)
    public static final int CONTROLLER_VISUAL_TYPE_BARRIER120 = 45; //Карта доступа (контлер "Барьер" РМ120)
    public static final int CONTROLLER_VISUAL_TYPE_GATEWAY100 = 40; //Шлюз PM100
    public static final int CONTROLLER_VISUAL_TYPE_GATEWAY110 = 42; //Шлюз PM110
    public static final int CONTROLLER_VISUAL_TYPE_GATEWAY120 = 43; //Шлюз PM120
    public static final int CONTROLLER_VISUAL_TYPE_METEO = 49; //Метеостанция
    public static final int CONTROLLER_VISUAL_TYPE_BOILER = 50; //Котёл РМ100
    public static final int CONTROLLER_VISUAL_TYPE_POWER100 = 51; //Интерфейс учёта Power100
    public static final int CONTROLLER_VISUAL_TYPE_GATE_SYS = 52; //Sys АВ
    public static final int CONTROLLER_VISUAL_TYPE_DUAL_PS1606 = 53; //Энергомоніторинг
    public static final int CONTROLLER_VISUAL_TYPE_ENERGY_FILTER_1M = 39; // Силовой фильтр РM100 ps10

    public static final int CONTROLLER_VISUAL_TYPE_LEAKAGE100 = 54;

    public static final int CONTROLLER_VISUAL_TYPE_ANAVI_THERMO = 56;
    public static final int CONTROLLER_VISUAL_TYPE_DOWN_LIGHT_FK_DL101_RGBW = 57;

    // Счетчик, расходомер, энергомонитор
    public static final int CONTROLLER_VISUAL_TYPE_METER_DDS238_4W = 58; 
    
    public static final int CONTROLLER_VISUAL_TYPE_KS621 = 59;
    public static final int CONTROLLER_VISUAL_TYPE_DE2 = 60;
    public static final int CONTROLLER_VISUAL_TYPE_JINGVOO_SM_AW713 = 55;
    public static final int CONTROLLER_VISUAL_TYPE_DOWN_LIGHT_FK_DL101_RGBWC = 71;

    /**
     * Zero is the code for an unknown hardware version, and no other constant here uses it.
     */
    static final int CONTROLLER_HARDWARE_VERSION_UNDEFINED = 0x00000000;
    /**
     * These 0xfe... codes are above Integer.MAX_VALUE, so as Java ints they are negative:
     * 0xfe000000 is -33554432. Any signed comparison or sort puts them before UNDEFINED and before
     * every 0x02... code.
     */
    static final int CONTROLLER_HARDWARE_VERSION_RF_GATE = 0xfe000000;
    static final int CONTROLLER_HARDWARE_VERSION_LEAKAGE = 0xfe050000;
    static final int CONTROLLER_HARDWARE_VERSION_RELAY22 = 0xfe010000;
    static final int CONTROLLER_HARDWARE_VERSION_RGB_DIMMER130 = 0xfe020000;
 
    /**
     * Codes starting with 0x02 are positive ints, so they sort after UNDEFINED and after all the
     * 0xfe... codes above.
     */
    static final int CONTROLLER_HARDWARE_VERSION_1M_IR_GATE = 0x02000100;
    static final int CONTROLLER_HARDWARE_VERSION_1M_RF_GATE = 0x02000000;
    static final int CONTROLLER_HARDWARE_VERSION_GATE101 = 0x02000001;
    static final int CONTROLLER_HARDWARE_VERSION_GATE111 = 0x02000101;
    static final int CONTROLLER_HARDWARE_VERSION_1M_GUARD_GSM_RF = 0x02000300;
    static final int CONTROLLER_HARDWARE_VERSION_ESP01 = 0x02010001;
    static final int CONTROLLER_HARDWARE_VERSION_ESP01_INVERSE = 0x02010002;

    static final int CONTROLLER_HARDWARE_VERSION_1M_LIGHTER200 = 0x02030200;
    static final int CONTROLLER_HARDWARE_VERSION_1M_LIGHTER120 = 0x02030201;

    static final int CONTROLLER_HARDWARE_VERSION_GATE_SYS_1M = 0x02e00000; //Шлюз с Sys плагином
    //Контроллеры реле
    static final int CONTROLLER_HARDWARE_VERSION_1M_RELAY22 = 0x02010100;
    static final int CONTROLLER_HARDWARE_VERSION_1M_RELAY22E = 0x02010200;
    static final int CONTROLLER_HARDWARE_VERSION_1M_RELAY220 = 0x02010300;
    /**
     * RELAY33 (0x02010003) continues the ESP01 numbering (0x02010001, 0x02010002), not the
     * 0x020101xx to 0x020104xx relay steps around it. Check both patterns before adding a
     * 0x0201.... code.
     */
    static final int CONTROLLER_HARDWARE_VERSION_1M_RELAY33 = 0x02010003;
    static final int CONTROLLER_HARDWARE_VERSION_DEA_DRIVE_1M = 0x02010400;
    static final int CONTROLLER_HARDWARE_VERSION_DEA_CONFIG_1M = 0x02010401;

    /**
     * The roller series 0x020600xx is declared out of order (03, 04, 01, 02, 05...), and
     * SONOFF_T1_ROLL holds slot 03. Check all nine entries before adding one.
     */
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_T1_ROLL = 0x02060003;
    static final int CONTROLLER_HARDWARE_VERSION_ROLLER_SWITCH_1M = 0x02060004;
    static final int CONTROLLER_HARDWARE_VERSION_ROLLER100_1M = 0x02060001;
    static final int CONTROLLER_HARDWARE_VERSION_ROLLER120_1M = 0x02060002;
    static final int CONTROLLER_HARDWARE_VERSION_ROLLER140_1M = 0x02060005;
    static final int CONTROLLER_HARDWARE_VERSION_ROLLER220_1M = 0x02060006;
    static final int CONTROLLER_HARDWARE_VERSION_ROLLER221_1M = 0x02060007;
    static final int CONTROLLER_HARDWARE_VERSION_ROLLER110_1M = 0x02060008;
    static final int CONTROLLER_HARDWARE_VERSION_ROLLER141_1M = 0x02060009;

    //Контроллеры ШИМ led
    static final int CONTROLLER_HARDWARE_VERSION_1M_RGB_DIMMER130 = 0x02020000;
    static final int CONTROLLER_HARDWARE_VERSION_1M_RGB_DIMMER4 = 0x02020100;
    static final int CONTROLLER_HARDWARE_VERSION_1M_RGB_DIMMER140 = 0x02020101;

    //Защита от протечки
    static final int CONTROLLER_HARDWARE_VERSION_1M_LEAKAGE = 0x02050000;
    static final int CONTROLLER_HARDWARE_VERSION_1M_LEAKAGE100 = 0x02050001; //Защита от протечки с вариацией корпуса(тип 1)
    /**
     * Unlike LEAKAGE and LEAKAGE100 (0x0205xxxx), these leakage codes come from the 0x02f000xx
     * series. The name group does not imply a shared prefix, so test for the exact value, not a
     * mask.
     */
    static final int CONTROLLER_HARDWARE_VERSION_1M_LEAKAGE101 = 0x02f00023;
    static final int CONTROLLER_HARDWARE_VERSION_1M_LEAKAGE102 = 0x02f00027;
    static final int CONTROLLER_HARDWARE_VERSION_1M_LEAKAGE200 = 0x02f00006;

    //Датчик освещенности
    static final int CONTROLLER_HARDWARE_VERSION_1M_LIGHTDIM100 = 0x02030000;

    static final int CONTROLLER_HARDWARE_VERSION_CTRLGSM100 = 0x02040000;
    static final int CONTROLLER_HARDWARE_VERSION_HOVER100 = 0x02040001;

    static final int CONTROLLER_HARDWARE_VERSION_BARRIER100 = 0x02070001;
    static final int CONTROLLER_HARDWARE_VERSION_BARRIER120 = 0x02070002;

    static final int CONTROLLER_HARDWARE_VERSION_GATEWAY100 = 0x02080001;
    static final int CONTROLLER_HARDWARE_VERSION_GATEWAY110 = 0x02080002;
    static final int CONTROLLER_HARDWARE_VERSION_GATEWAY120 = 0x02080003;
    static final int CONTROLLER_HARDWARE_VERSION_GATEWAY140 = 0x02080004;

    static final int CONTROLLER_HARDWARE_VERSION_POWER100_1M = 0x02090001;
    static final int CONTROLLER_HARDWARE_VERSION_SOCKET100_1M = 0x02090002;

    /**
     * The 0x02f000xx series is shared with the leakage codes declared above (0x02f00006,
     * 0x02f00023, 0x02f00027). A new value here must be checked against that block too, since a
     * gap in this list is not enough to show the number is free.
     */
    static final int CONTROLLER_HARDWARE_VERSION_1M_THERMO111 = 0x02f00000;
    static final int CONTROLLER_HARDWARE_VERSION_1M_THERMO_LIMITER_2SENSORS = 0x02f00001;
    static final int CONTROLLER_HARDWARE_VERSION_ENERGY_FILTER_1M = 0x02f00002;
    static final int CONTROLLER_HARDWARE_VERSION_BOILER100_1M = 0x02f00003;
    static final int CONTROLLER_HARDWARE_VERSION_METEO100_1M = 0x02f00004;
    static final int CONTROLLER_HARDWARE_VERSION_DUAL_PS1606 = 0x02f00007;
    static final int CONTROLLER_HARDWARE_VERSION_PZEM3_1M = 0x02f00009;
    static final int CONTROLLER_HARDWARE_VERSION_1M_COUNTER120 = 0x02f0000c;
    static final int CONTROLLER_HARDWARE_VERSION_RELAY4CH = 0x02f0000d;
    static final int CONTROLLER_HARDWARE_VERSION_THERMO8 = 0x02f0000e;
    static final int CONTROLLER_HARDWARE_VERSION_1M_AEROCLIM9S = 0x02f0000f;
    static final int CONTROLLER_HARDWARE_VERSION_1M_AEROCLIM5S = 0x02f00010;
    static final int CONTROLLER_HARDWARE_VERSION_1M_OWENPCW = 0x02f00011;
    static final int CONTROLLER_HARDWARE_VERSION_THERMO6 = 0x02f00014;
    static final int CONTROLLER_HARDWARE_VERSION_ENERGY_FILTER_110 = 0x02f00015;
    static final int CONTROLLER_HARDWARE_VERSION_1M_COUNTER110 = 0x02f00016;
    static final int CONTROLLER_HARDWARE_VERSION_PZEM3CH4_1M = 0x02f00017;
    static final int CONTROLLER_HARDWARE_VERSION_1M_THERMOSTAT110 = 0x02f00018;
    static final int CONTROLLER_HARDWARE_VERSION_1M_RELAY4B = 0x02f00019;
    static final int CONTROLLER_HARDWARE_VERSION_1M_RELAY8B = 0x02f0001a;
    static final int CONTROLLER_HARDWARE_VERSION_1M_RELAY16B = 0x02f0001b;
    static final int CONTROLLER_HARDWARE_VERSION_1M_RELAY8BIR = 0x02f0001c;
    static final int CONTROLLER_HARDWARE_VERSION_1M_RELAY16BRF = 0x02f0001d;
    static final int CONTROLLER_HARDWARE_VERSION_1M_RELAY32R = 0x02f0001e;
    static final int CONTROLLER_HARDWARE_VERSION_1M_RELAY16R = 0x02f0001f;
    static final int CONTROLLER_HARDWARE_VERSION_1M_RELAY8R = 0x02f00020;
    static final int CONTROLLER_HARDWARE_VERSION_BOILER110_1M = 0x02f00021;

    /**
     * These two continue the socket series numerically: 0x220000b (GOSUND_SL2) is followed by
     * 0x0220000c, so new codes in either block must avoid both.
     */
    static final int CONTROLLER_HARDWARE_VERSION_1M_SC500W = 0x0220000c;
    static final int CONTROLLER_HARDWARE_VERSION_1M_BWSS4 = 0x0220000d;

    //esp8266 плагины
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF100 = 0x02500100;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_R2POWER = 0x02500101;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_R3 = 0x02500102;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF100_HTTP = 0x02501100;
    static final int CONTROLLER_HARDWARE_VERSION_RELAY_TEMPERATURE_HUMIDITY = 0x02500200;
    static final int CONTROLLER_HARDWARE_VERSION_RELAY_TEMPERATURE_HUMIDITY_HTTP = 0x02500201;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF300 = 0x02500300;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_S55 = 0x02500301; //esp8266 Sonoff S55
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_TOUCH = 0x02500400;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_POWER = 0x02500500;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_POWER_R2 = 0x02500501;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_POWER_HTTP = 0x02501500;//esp8266 Sonoff Power заливка по HTTP
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_POWER_R2_HTTP = 0x02501501;//esp8266 Sonoff Power R2 заливка по HTTP
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_MINI = 0x02500601;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_LED = 0x02500700;//esp8266 Sonoff led
    static final int CONTROLLER_HARDWARE_VERSION_EWELINK_LIGHT_DIMMER = 0x02500701;//esp8266 диммер 1 канал
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_D1 = 0x02500702;//esp8266 Sonoff d1
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_DUAL = 0x02500800;//esp8266 Sonoff Dual
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_DUAL_R2 = 0x02500801;//esp8266 Sonoff Dual R2
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_DUAL_R2_HTTP = 0x02501801;//esp8266 Sonoff Dual R2 заливка по HTTP
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_4CH = 0x02500900;//esp8266 Sonoff 4 канальный
    static final int CONTROLLER_HARDWARE_VERSION_4CH_ESP8266 = 0x02500901;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_4CH_COND = 0x02500902;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_4CH_HTTP = 0x02500903;//esp8266 Sonoff 4 канальный заливка по HTTP
    static final int CONTROLLER_HARDWARE_VERSION_4CH_ESP8266_HTTP = 0x02500904;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_T1_1 = 0x02500a01; //esp8266 Sonoff T1 1 канальный
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_T1_2 = 0x02500a02; //esp8266 Sonoff T1 2 канальный
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_T1_3 = 0x02500a03; //esp8266 Sonoff T1 3 канальный
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_T1_1_HTTP = 0x02500a04; //esp8266 Sonoff T1 1 канальный HTTP
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_T1_2_HTTP = 0x02500a05;//esp8266 Sonoff T1 2 канальный HTTP
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_T1_3_HTTP = 0x02500a06;//esp8266 Sonoff T1 3 канальный HTTP
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_RF_BRIDGE = 0x02500b00; //esp8266 Sonoff RF Bridge
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_RF_BRIDGE_HTTP = 0x02500b01; //esp8266 Sonoff RF Bridge HTTP
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_RF_BRIDGE_IR = 0x02500b02; //esp8266 Sonoff RF Bridge + IR
    static final int CONTROLLER_HARDWARE_VERSION_RF_BRIDGE_ALARM_1M = 0x02500b03;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_CISL = 0x02500c00; //esp8266 Sonoff Сисла
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_SLAMPHER = 0x02500d00;
    static final int CONTROLLER_HARDWARE_VERSION_SONOFF_B1 = 0x02500e00;
    static final int CONTROLLER_HARDWARE_VERSION_LINK_2CH = 0x02510801;

    static final int CONTROLLER_HARDWARE_VERSION_YEWELINK_RELAY = 0x02600100;
    static final int CONTROLLER_HARDWARE_VERSION_H801_DIMMER5 = 0x02700100;

    /**
     * Written without the leading zero, 0x2200001 is the same int as 0x02200001, because leading
     * zeros never change a hex literal. The series continues, spelled with leading zeros, at
     * 0x0220000c and 0x0220000d above.
     */
    static final int CONTROLLER_HARDWARE_VERSION_BW_SHP2 = 0x2200001;  //Силовая розетка без энергомонитора штыревая
    static final int CONTROLLER_HARDWARE_VERSION_BW_SHP6 = 0x2200002; //Силовая розетка с энергомонитором штыревая
    static final int CONTROLLER_HARDWARE_VERSION_BW_SHP8 = 0x2200003; //Силовая розетка без энергомонитора параллельная
    static final int CONTROLLER_HARDWARE_VERSION_BW_SHP5 = 0x2200004;//Силовая розетка с энергомонитором последовательная
    static final int CONTROLLER_HARDWARE_VERSION_BW_SHP7 = 0x2200005;//Силовая розетка с энергомонитором последовательная
    static final int CONTROLLER_HARDWARE_VERSION_KOOGEEK_KLSP2 = 0x2200006;
    static final int CONTROLLER_HARDWARE_VERSION_BW_SHP6_15 = 0x2200007;//Силовая розетка с энергомонитором 15А
    static final int CONTROLLER_HARDWARE_VERSION_BW_SS1 = 0x2200009;//Силовая розетка
    static final int CONTROLLER_HARDWARE_VERSION_GOSUND_P1 = 0x220000a; //Розетка Gosund SP-P1
    static final int CONTROLLER_HARDWARE_VERSION_GOSUND_SL2 = 0x220000b; //Лампа Gosund SL2
    static final int CONTROLLER_HARDWARE_VERSION_MAGIC_LED = 0x02300000;
    /**
     * 0x2300001 and 0x2300003 equal 0x02300001 and 0x02300003, so the mixed spelling in this group
     * does not change the values.
     */
    static final int CONTROLLER_HARDWARE_VERSION_MAGIC_LED3A = 0x2300001;
    static final int CONTROLLER_HARDWARE_VERSION_MAGIC_LED5A = 0x02300002;
    static final int CONTROLLER_HARDWARE_VERSION_MAGIC_LED4A = 0x2300003;
    static final int CONTROLLER_HARDWARE_VERSION_OITTM_SMART_PLUG = 0x02800001;

    /**
     * 0x29000001 is 687865857, far above every 0x02... code. Treat this block as its own series
     * when choosing the next value.
     */
    static final int CONTROLLER_HARDWARE_VERSION_JINGVOO_SM_AW713 = 0x29000001;
    static final int CONTROLLER_HARDWARE_VERSION_ANAVI_THERMO = 0x29000002;
    static final int CONTROLLER_HARDWARE_VERSION_DIGOO_NX_SP202 = 0x29000003;
    static final int CONTROLLER_HARDWARE_VERSION_METER_DDS238_4W = 0x29000004;
    static final int CONTROLLER_HARDWARE_VERSION_DOWN_LIGHT_FK_DL101_RGBW = 0x29000005;
    static final int CONTROLLER_HARDWARE_VERSION_KS621 = 0x29000006;
    static final int CONTROLLER_HARDWARE_VERSION_DE2 = 0x29000007;
    static final int CONTROLLER_HARDWARE_VERSION_SP10 = 0x29000008;
    static final int CONTROLLER_HARDWARE_VERSION_ALBOHES_SH08 = 0x29000009;
    static final int CONTROLLER_HARDWARE_VERSION_QIACHIP_RELAY = 0x2900000a;
    static final int CONTROLLER_HARDWARE_VERSION_SMART_STRIP5CH = 0x2900000b;
    static final int CONTROLLER_HARDWARE_VERSION_DOWN_LIGHT_FK_DL101_RGBWC = 0x2900000c;
    static final int CONTROLLER_HARDWARE_VERSION_SS311KWS = 0x2900000d;
    static final int CONTROLLER_HARDWARE_VERSION_LAMP20 = 0x2900000e;
    static final int CONTROLLER_HARDWARE_VERSION_SWUSB100 = 0x2900000f;
    static final int CONTROLLER_HARDWARE_VERSION_MILLSW10 = 0x29000010;
    static final int CONTROLLER_HARDWARE_VERSION_METER_ZMAi90 = 0x29000011;
    static final int CONTROLLER_HARDWARE_VERSION_BLSP3 = 0x29000012;
    static final int CONTROLLER_HARDWARE_VERSION_METER_DC100 = 0x29000013;
    static final int CONTROLLER_HARDWARE_VERSION_VALVE_JXS002 = 0x29000014;
    static final int CONTROLLER_HARDWARE_VERSION_FL50W_RGBWC = 0x29000015;

    private static final byte BYTE_NUMBER_OF_VALUE_WITHOUT_DAILY_AVERAGE = 0;
    private static final byte BYTE_NUMBER_OF_DAILY_AVERAGE = 1;
    /**
     * признак вывода контроллера (для subtype) на экране списка каналов
     */
    public final static int CHANNELS_AT_LIST_SCREEN_TRUE=1;
    /**
     * признак не вывода контроллера (для subtype) на экране списка каналов
     */
    public final static int CHANNELS_AT_LIST_SCREEN_FALSE=0;

}
