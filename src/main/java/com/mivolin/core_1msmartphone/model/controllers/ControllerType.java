/*
 * Describes each supported controller model as one enum constant. Each constant holds a numeric
 * hardware version, a display title, a model label, a picture and an integer visual type. The
 * strings and picture are loaded from the application's resources once, in the constructor, when
 * the enum class is first initialized. Lookups go one of two ways: by the hardware version
 * reported for a device, or by the constant's name as a stored key. Both scan the constants in
 * declaration order and return null when nothing matches. Java serializes an enum constant by its
 * name only, so the resource-backed fields are never written into a serialized stream.
 */
package com.mivolin.core_1msmartphone.model.controllers;

import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;

import java.io.Serializable;

/*
 * Аргументы: аппаратная версия, строка типа, строка метки модели,
 * картинка, визуальный тип.
 */
public enum ControllerType implements Serializable
{
    /* Неизвестный тип устройства */
    Undefined(0x00000000,
            R.string.controllers_Type_Undefined,
            R.string.controllers_Label_Undefined,
            R.drawable.logo_1m_bg_white,
            0),

    /* 1M Relay122 */
    Relay122(0x02010100,
            R.string.controllers_Type_1M_Relay22,
            R.string.controllers_Label_1M_Relay22,
            R.drawable.relay_1m_blue,
            2),

    /* 1M Relay220 */
    Relay220(0x02010300,
        R.string.controllers_Type_1M_Relay220,
        R.string.controllers_Label_1M_Relay220,
        R.drawable.relay_1m_blue,
        2),

    /* Реле Relay22 FE */
    Relay22_FE(0xFE010000,
        R.string.controllers_Type_Relay22,
        R.string.controllers_Label_Relay22_free,
        R.drawable.logo_1m_bg_white,
        2),

    /* Electrodragon Relay22 */
    Relay22E(0x02010200,
            R.string.controllers_Type_Relay22E,
            R.string.controllers_Label_Relay22E,
            R.drawable.electrodragon,
            25),

    /* Relay133 */
    Relay133(0x02010003,
            R.string.controllers_Type_Relay133,
            R.string.controllers_Label_Relay133,
            R.drawable.relay_1m_blue,
            22),

    /* 1М RGBW диммер 130 */
    RgbDimmer130(0x02020000,
            R.string.controllers_Type_1M_RgbDimmer,
            R.string.controllers_Label_1M_RgbDimmer,
            R.drawable.rgb_dimmer,
            4),

    /* Magic LED */
    MagicLed(0x02300000,
            R.string.controllers_Type_MagicLed,
            R.string.controllers_Label_MagicLed,
            R.drawable.magic_led,
            4),

    /* Magic LED 3A */
    MagicLed3A(0x02300001,
            R.string.controllers_Type_MagicLed3A,
            R.string.controllers_Label_MagicLed3A,
            R.drawable.magic_led,
            4),

    /* Gosund SL2 Smart LED Bulb */
    GosundSL2(0x0220000B,
            R.string.controllers_Type_GosundSL2,
            R.string.controllers_Label_GosundSL2,
            R.drawable.gosund_sl2,
            4),

    /* 1М RGBW диммер 4 */
    RgbDimmer4(0x02020100,
            R.string.controllers_Type_1M_RgbDimmer4,
            R.string.controllers_Label_1M_RgbDimmer4,
            R.drawable.rgb4,
            27),

    /* Magic LED 4A */
    MagicLed4A(0x02300003,
            R.string.controllers_Type_MagicLed4A,
            R.string.controllers_Label_MagicLed4A,
            R.drawable.magic_led,
            27),

    /* Down Light RGBW */
    DownLightFKDL101RGBW(0x29000005,
            R.string.controllers_Type_DownLight_FK_DL101_RGBW,
            R.string.controllers_Label_DownLight_FK_DL101_RGBW,
            R.drawable.dl101,
            57),

    /* Down Light RGBWC */
    DownLightFKDL101RGBWC(0x2900000C,
            R.string.controllers_Type_DownLight_FK_DL101_RGBWC,
            R.string.controllers_Label_DownLight_FK_DL101_RGBWC,
            R.drawable.dl101,
            71),

    /* FL50W RGBWC */
    FL50W(0x29000015,
            R.string.controllers_Type_FL50W_RGBWC,
            R.string.controllers_Label_FL50W_RGBWC,
            R.drawable.fl50w,
            71),

    /* 1М RGBW диммер 140 */
    RgbDimmer140(0x02020101,
            R.string.controllers_Type_1M_RgbDimmer140,
            R.string.controllers_Label_1M_RgbDimmer140,
            R.drawable.relay1m_red,
            27),

    /* Лампа 20 Вт RGBW */
    Lamp20(0x2900000E,
            R.string.controllers_Type_Lamp20,
            R.string.controllers_Label_Lamp20,
            R.drawable.lamp20w_rgbw,
            27),


    /* H801 */
    /* 1М RGBW диммер 5 */
    H801Dimmer5(0x02700100,
            R.string.controllers_Type_H801_Dimmer5,
            R.string.controllers_Label_H801_RgbDimmer5,
            R.drawable.h801,
            32),

    /* Magic LED 5A */
    MagicLed5A(0x02300002,
            R.string.controllers_Type_MagicLed5A,
            R.string.controllers_Label_MagicLed5A,
            R.drawable.magic_led,
            32),

    /* Sonoff B1 */
    SonoffB1(0x02500E00,
            R.string.controllers_Type_SonoffB1,
            R.string.controllers_Label_SonoffB1,
            R.drawable.sonoff_b1,
            46),

    /**
     * Shares drawable rgb_dimmer and visual type 4 with RgbDimmer130, but its hardware version has
     * 0xFE instead of 0x02 as the top byte. Relay22_FE, Leakage_FE and GateRf_FE follow the same
     * pattern. As a Java int, 0xFE020000 is negative (-33423360), so a caller building this value
     * from an unsigned source must keep all 32 bits and must not widen it to a long before
     * comparing.
     */
    RgbDimmer130_FE(0xFE020000,
        R.string.controllers_Type_RgbDimmer,
        R.string.controllers_Label_RgbDimmer,
        R.drawable.rgb_dimmer,
        4),

    /*  Thermo111  */
    Thermo111(0x02f00000,
            R.string.controllers_Type_Thermo111,
            R.string.controllers_Label_Thermo111,
            R.drawable.logo_1m_bg_white,
            6),

    /*  GateWay 100   */
    Gateway100(0x02080001,
            R.string.controllers_Type_GateWay100,
            R.string.controllers_Label_GateWay100,
            R.drawable.relay1m_red,
            40),

    /*  GateWay 110   */
    Gateway110(0x02080002,
            R.string.controllers_Type_GateWay110,
            R.string.controllers_Label_GateWay110,
            R.drawable.relay1m_red,
            42),

    /*  GateWay 120   */
    Gateway120(0x02080003,
            R.string.controllers_Type_GateWay120,
            R.string.controllers_Label_GateWay120,
            R.drawable.relay1m_red,
            43),

    /*  GateWay 140   */
    Gateway140(0x02080004,
            R.string.controllers_Type_GateWay140,
            R.string.controllers_Label_GateWay140,
            R.drawable.relay1m_red,
            69),


    /* 1M Leakage */
    Leakage(0x02050000,
            R.string.controllers_Type_1M_Leakage,
            R.string.controllers_Label_1M_Leakage,
            R.drawable.leakage,
            13),

    /* FE проекта Leakage */
    Leakage_FE(0xFE050000,
            R.string.controllers_Type_Leakage,
            R.string.controllers_Label_Leakage,
            R.drawable.leakage,
            13),

    /* 1M Leakage100 */
    Leakage100(0x02050001,
            R.string.controllers_Type_1M_Leakage100,
            R.string.controllers_Label_1M_Leakage100,
            R.drawable.leakage130,
            54),

    /* 1M Leakage101 */
    Leakage101(0x02f00023,
            R.string.controllers_Type_1M_Leakage101,
            R.string.controllers_Label_1M_Leakage101,
            R.drawable.leakage130,
            87),

    /* 1M Leakage102 */
    Leakage102(0x02f00027,
            R.string.controllers_Type_1M_Leakage102,
            R.string.controllers_Label_1M_Leakage102,
            R.drawable.leakage130,
            87),

    /* 1M Leakage200 */
    Leakage200(0x02f00006,
	    R.string.controllers_Type_1M_Leakage200,
	    R.string.controllers_Label_1M_Leakage200,
	    R.drawable.esp12,
	    67),

    /* 1M Counter110 */
    Counter110(0x02f00016,
        R.string.controllers_Type_1M_Counter110,
        R.string.controllers_Label_1M_Counter110,
        R.drawable.counter0,
        77),

    /* 1M Counter120 */
    Counter120(0x02f0000C,
        R.string.controllers_Type_1M_Counter120,
	    R.string.controllers_Label_1M_Counter120,
	    R.drawable.counter0,
	    75),

    /* RF Шлюз */

    /* 1M RF Шлюз*/
    GateRf_1M(0x02000000,
            R.string.controllers_Type_RfGate,
            R.string.controllers_Label_RfGate,
            R.drawable.gate100,
            23),

    /* RF Шлюз 101 */
    Gate101(0x02000001,
            R.string.controllers_Type_Gate101,
            R.string.controllers_Label_Gate101,
            R.drawable.gate101,
            23),

    /**
     * Uses visual type 23, like GateRf_1M and Gate101, but the esp12 drawable instead of gate100
     * or gate101. Its hardware version 0xFE000000 is the int -33554432. getTypeByHardwareVersion
     * matches it only when it receives exactly that bit pattern.
     */
    GateRf_FE(0xFE000000,
        R.string.controllers_Type_RfGate_FE,
        R.string.controllers_Label_RfGate_FE,
        R.drawable.esp12,
        23),

    /* Шлюз IR */
    GateIr_1M(0x02000100,
        R.string.controllers_Type_IrGate,
        R.string.controllers_Label_IrGate,
        R.drawable.gate100,
        29),

    /* Шлюз IR 111 */
    Gate111(0x02000101,
        R.string.controllers_Type_Gate111,
        R.string.controllers_Label_Gate111,
        R.drawable.gate101,
        29),

    /* GSM/RF плата */
    GuardGsmRf_1M(0x02000300,
            R.string.controllers_Type_GuardGsmRf1m,
            R.string.controllers_Label_GuardGsmRf,
            R.drawable.gate100,
            31),

    /* 1М Dual ThermoLimiter */
    ThermoLimiter2Sensors_1M(0x02f00001,
            R.string.controllers_Type_1M_ThermoLimiter_2Sensors,
            R.string.controllers_Label_1M_ThermoLimiter_2Sensors,
            R.drawable.logo_1m_bg_white,
            34),

    /* 1М Termostat110 */
    ThermoStat110(0x02f00018,
        R.string.controllers_Type_1M_ThermoLimiter_2Sensors,
        R.string.controllers_Label_1M_ThermoStat110,
        R.drawable.logo_1m_bg_white,
        34),

    /* 1М Lighter200 */
    Lighter200_1M(0x02030000,
            R.string.controllers_Type_1M_Lighter200,
            R.string.controllers_Label_1M_Lighter200,
            R.drawable.logo_1m_bg_white,
            47),

    /* 1М Lighter120 */
    Lighter120_1M(0x02030001,
            R.string.controllers_Type_1M_Lighter120,
            R.string.controllers_Label_1M_Lighter120,
            R.drawable.logo_1m_bg_white,
            68),

    /* Sonoff Mini */
    SonoffMini(0x02500601,
            R.string.controllers_Type_RelaySonoffMini,
            R.string.controllers_Label_RelaySonoffMini,
            R.drawable.sonoff_mini,
            6),

    /* Sonoff */
    RelaySonoff100(0x02500100,
            R.string.controllers_Type_RelaySonoff100,
            R.string.controllers_Label_RelaySonoff100,
            R.drawable.relay_sonoff,
            6),

    /* Qiachip Relay */
    QiachipRelay(0x2900000A,
            R.string.controllers_Type_QiachipRelay,
            R.string.controllers_Label_QiachipRelay,
            R.drawable.qiachip,
            6),



    /* Sonoff HTTP */
    RelaySonoff100Http(0x02501100,
            R.string.controllers_Type_RelaySonoff100Http,
            R.string.controllers_Label_RelaySonoff100Http,
            R.drawable.relay_sonoff,
            6),

    /* RelaySonoffR2Power */
    RelaySonoffR2Power(0x02500101,
            R.string.controllers_Type_RelaySonoffR2Power,
            R.string.controllers_Label_RelaySonoffR2Power,
            R.drawable.relay_sonoff,
            6),

    /* Sonoff R3 */
    SonoffR3(0x02500102,
            R.string.controllers_Type_SonoffR3,
            R.string.controllers_Label_SonoffR3,
            R.drawable.sonoff_r3,
            6),

    /* Обычное реле, но с термометром и влагометром */
    RelayTemperatureHumidity(0x02500200,
            R.string.controllers_Type_RelayTemperatureHumidity,
            R.string.controllers_Label_RelayTemperatureHumidity,
            R.drawable.sonoff_th,
            6),

    /* Обычное реле, но с термометром и влагометром */
    RelayTemperatureHumidityHttp(0x02500201,
            R.string.controllers_Type_RelayTemperatureHumidityHttp,
            R.string.controllers_Label_RelayTemperatureHumidityHttp,
            R.drawable.sonoff_th,
            6),

    /* Sonoff 300 */
    RelaySonoff300(0x02500300,
            R.string.controllers_Type_RelaySonoff300,
            R.string.controllers_Label_RelaySonoff300,
            R.drawable.sonoff_socket,
            20),

    /*  Sonoff S55  */
    SonoffS55(0x02500301,
            R.string.controllers_Type_Sonoff_S55,
            R.string.controllers_Label_Sonoff_S55,
            R.drawable.s55,
            20),

    /*  OITTM Smart Plug  */
    OittmSmartPlug(0x02800001,
            R.string.controllers_Type_OittmSmartPlug,
            R.string.controllers_Label_OittmSmartPlug,
            R.drawable.oittm_smart_plug,
            20),

    /**
     * Belongs to the group with visual type 20, together with RelaySonoff300, SonoffS55 and
     * OittmSmartPlug. Its hardware version 0x02500400 differs from those constants, so the device
     * still resolves to this constant and gets its own title, label and sonoff_touch picture.
     */
    RelaySonoffTouch(0x02500400,
        R.string.controllers_Type_RelaySonoffTouch,
        R.string.controllers_Label_RelaySonoffTouch,
        R.drawable.sonoff_touch,
        20),

    /* SonoffPower */
    RelaySonoffPower(0x02500500,
            R.string.controllers_Type_RelaySonoffPower,
            R.string.controllers_Label_RelaySonoffPower,
            R.drawable.sonoff_power,
            9),

    /* SonoffPower R2 */
    RelaySonoffPowerR2(0x02500501,
            R.string.controllers_Type_RelaySonoffPowerR2,
            R.string.controllers_Label_RelaySonoffPowerR2,
            R.drawable.sonoff_power,
            35),

    /* SonoffPower HTTP */
    RelaySonoffPowerHttp(0x02501500,
            R.string.controllers_Type_RelaySonoffPower_http,
            R.string.controllers_Label_RelaySonoffPower_http,
            R.drawable.sonoff_power,
            9),

    /* SonoffPower R2 HTTP */
    RelaySonoffPowerR2Http(0x02501501,
            R.string.controllers_Type_RelaySonoffPowerR2_http,
            R.string.controllers_Label_RelaySonoffPowerR2_http,
            R.drawable.sonoff_power,
            35),

    /* Счетчик DDS238 4 Wire */
    MeterDDS238_4W(0x29000004,
            R.string.controllers_Type_Meter_DDS238_4W,
            R.string.controllers_Label_Meter_DDS238_4W,
            R.drawable.dds238,
            58),

    /* Счетчик ZMAi90 */
    MeterZMAi90(0x29000011,
            R.string.controllers_Type_Meter_ZMAi90,
            R.string.controllers_Label_Meter_ZMAi90,
            R.drawable.zmai90,
            58),

    /* счетчик DC100 */
    MeterDC100(0x29000013,
            R.string.controllers_Type_Meter_DC100,
            R.string.controllers_Label_Meter_DC100,
            R.drawable.logo_1m_bg_white,
            82),

    /* BLSP3 Power meter */
    BLSP3(0x29000012,
            R.string.controllers_Type_BLSP3,
            R.string.controllers_Label_BLSP3,
            R.drawable.blsp3,
            58),

    /* socket100-1m */
    Socket100_1M(0x02090002,
            R.string.controllers_Type_socket100_1m,
            R.string.controllers_Label_socket100_1m,
            R.drawable.socket100_1m,
            35),


    /* BW-SHP2 */
    BW_SHP2(0x02200001,
            R.string.controllers_Type_BW_SHP2,
            R.string.controllers_Label_BW_SHP2,
            R.drawable.bw_shp2,
            35),

    /* BW-SHP6 */
    BW_SHP6(0x02200002,
            R.string.controllers_Type_BW_SHP6,
            R.string.controllers_Label_BW_SHP6_10,
            R.drawable.bw_shp6,
            35),
    /* BW-SHP6-15 */
    BW_SHP6_15(0x02200007,
            R.string.controllers_Type_BW_SHP6_15,
            R.string.controllers_Label_BW_SHP6_15,
            R.drawable.bw_shp6,
            35),

    /* BW-SHP8 */
    BW_SHP8(0x02200003,
            R.string.controllers_Type_BW_SHP8,
            R.string.controllers_Label_BW_SHP8,
            R.drawable.bw_shp8,
            35),

    /* BW-SHP5 */
    BW_SHP5(0x02200004,
            R.string.controllers_Type_BW_SHP5,
            R.string.controllers_Label_BW_SHP5,
            R.drawable.bw_shp5,
            63),

    /* BW SHP 7 */
    BW_SHP7(0x02200005,
            R.string.controllers_Type_BW_SHP7,
            R.string.controllers_Label_BW_SHP7,
            R.drawable.bw_shp7,
            62),

    /* BW SS1 */
    BW_SS1(0x02200009,
            R.string.controllers_Type_BW_SS1,
            R.string.controllers_Label_BW_SS1,
            R.drawable.bw_ss1,
            6),

    /* KOOGEEK KLSP2 */
    KOOGEEK_KLSP2(0x02200006,
            R.string.controllers_Type_KOOGEEK_KLSP2,
            R.string.controllers_Label_KOOGEEK_KLSP2,
            R.drawable.koogeek_klsp2,
            63),

    /* Умная розетка Ks-621 */
    SmartWallSocket_KS621(0x29000006,
            R.string.controllers_Type_KS621,
            R.string.controllers_Label_KS621,
            R.drawable.ks621,
            59),

    /* Умная розетка DE 2 */
    SmartSocket_DE2(0x29000007,
            R.string.controllers_Type_DE2,
            R.string.controllers_Label_DE2,
            R.drawable.de_2,
            60),

    /* Умная розетка SP10 */
    SmartSocket_SP10(0x29000008,
            R.string.controllers_Type_SP10,
            R.string.controllers_Label_SP10,
            R.drawable.sp10,
            61),

    /* digoo-nx-sp202 */
    DigooNXSP202(0x29000003,
            R.string.controllers_Type_digoo_nx_sp202,
            R.string.controllers_Label_digoo_nx_sp202,
            R.drawable.digoo_nx_sp202,
            62),

    /* SonoffDUAL */
    RelaySonoffDual(0x02500800,
            R.string.controllers_Type_RelaySonoffDual,
            R.string.controllers_Label_RelaySonoffDual,
            R.drawable.sonoff_power,
            12),

    /* SonoffDUAL R2 */
    RelaySonoffDualR2(0x02500801,
            R.string.controllers_Type_RelaySonoffDualR2,
            R.string.controllers_Label_RelaySonoffDualR2,
            R.drawable.sonoff_power,
            12),

    /* SonoffDUAL HTTP */
    RelaySonoffDualR2Http(0x02501801,
            R.string.controllers_Type_RelaySonoffDualR2Http,
            R.string.controllers_Label_RelaySonoffDualR2Http,
            R.drawable.sonoff_power,
            12),

    /* AlbohesSh08 */
    AlbohesSh08(0x29000009,
            R.string.controllers_Type_AlbohesSh08,
            R.string.controllers_Label_AlbohesSh08,
            R.drawable.albohes_sh08,
            12),

    /* Link 2 Channel */
    Link2Ch(0x02510801,
            R.string.controllers_Type_Link_2CH,
            R.string.controllers_Label_Link_2CH,
            R.drawable.linkdiy_2ch,
            12),

    /* Sonoff 4 Ch */
    RelaySonoff4Ch(0x02500900,
            R.string.controllers_Type_RelaySonoff4Ch,
            R.string.controllers_Label_RelaySonoff4Ch,
            R.drawable.sonoff_4ch,
            14),

    /* Sonoff 4 Ch HTTP */
    RelaySonoff4ChHttp(0x02500903,
            R.string.controllers_Type_RelaySonoff4ChHttp,
            R.string.controllers_Label_RelaySonoff4ChHttp,
            R.drawable.sonoff_4ch,
            14),

    /* Sonoff 4 Ch Condensed */
    Sonoff4ChCond(0x02500902,
            R.string.controllers_Type_RelaySonoff4ChCond,
            R.string.controllers_Label_RelaySonoff4ChCond,
            R.drawable.sonoff_4ch,
            41),

    /* Relay 4 ESP 8266  */
    Relay4ChEsp8266(0x02500901,
            R.string.controllers_Type_RelaySonoff4Ch,
            R.string.controllers_Label_Sonoff4ChESP82,
            R.drawable.sonoff_4ch,
            14),

    /* Relay 4 ESP 8266 HTTP */
    Relay4ChEsp8266Http(0x02500904,
            R.string.controllers_Type_RelaySonoff4ChHttp,
            R.string.controllers_Label_Sonoff4ChESP82Http,
            R.drawable.sonoff_4ch,
            14),

    /* Relay 4Ch */
    Relay4Ch(0x02f0000D,
        R.string.controllers_Type_Relay4Ch,
        R.string.controllers_Label_Relay4Out4In,
        R.drawable.logo_1m_bg_white,
        72),

    /* Ewelink светодиммер */
    EwelinkLightDimmer(0x02500701,
            R.string.controllers_Type_EwelinkLightDimmer,
            R.string.controllers_Label_EwelinkLightDimmer,
            R.drawable.ewelink_light_dimmer,
            11),

    /* Sonoff D1 - диммер */
    SonoffD1(0x02500702,
        R.string.controllers_Type_SonoffD1,
        R.string.controllers_Label_SonoffD1,
        R.drawable.ewelink_light_dimmer,
        11),

    /* Лампочка Sonoff */
    RelaySonoffLed(0x02500700,
            R.string.controllers_Type_RelaySonoffLed,
            R.string.controllers_Label_RelaySonoffLed,
            R.drawable.sonoff_led,
            11),

    /* Sonoff T1 в варианте под один выбор */
    RelaySonoffT1_1(0x02500A01,
            R.string.controllers_Type_RelaySonoffT1_1,
            R.string.controllers_Label_RelaySonoffT11,
            R.drawable.sonoff_t1_1,
            15),

    /* Sonoff T1 в варианте под два выбора */
    RelaySonoffT1_2(0x02500A02,
            R.string.controllers_Type_RelaySonoffT1_2,
            R.string.controllers_Label_RelaySonoffT12,
            R.drawable.sonoff_t1_2,
            16),

    /* Sonoff T1 в варианте под три выбора */
    RelaySonoffT1_3(0x02500A03,
            R.string.controllers_Type_RelaySonoffT1_3,
            R.string.controllers_Label_RelaySonoffT13,
            R.drawable.sonoff_t1_3,
            17),

    /* Sonoff T1 в варианте под один выбор HTTP */
    RelaySonoffT1_1_HTTP(0x02500A04,
            R.string.controllers_Type_RelaySonoffT1_1_HTTP,
            R.string.controllers_Label_RelaySonoffT11_HTTP,
            R.drawable.sonoff_t1_1,
            15),

    /* Sonoff T1 в варианте под два выбора HTTP */
    RelaySonoffT1_2_HTTP(0x02500A05,
            R.string.controllers_Type_RelaySonoffT1_2_HTTP,
            R.string.controllers_Label_RelaySonoffT12_HTTP,
            R.drawable.sonoff_t1_2,
            16),

    /* Sonoff T1 в варианте под три выбора HTTP */
    RelaySonoffT1_3_HTTP(0x02500A06,
            R.string.controllers_Type_RelaySonoffT1_3_HTTP,
            R.string.controllers_Label_RelaySonoffT13_HTTP,
            R.drawable.sonoff_t1_3,
            17),

    /* Модуль моста RfBridge */
    SonoffRfBridge(0x02500B00,
            R.string.controllers_Type_RelaySonoffRfBridge,
            R.string.controllers_Label_RelaySonoffRfBridge,
            R.drawable.sonoff_rf_bridge,
            24),

    /* Модуль моста RfBridge+HTTP */
    SonoffRfBridgeHttp(0x02500B01,
            R.string.controllers_Type_RelaySonoffRfBridgeHttp,
            R.string.controllers_Label_RelaySonoffRfBridgeHttp,
            R.drawable.sonoff_rf_bridge,
            38),

    /* 1M RfBridgeAlarm */
    RfBridgeAlarm_1M(0x02500B03,
            R.string.controllers_Type_RfBridgeAlarm_1M,
            R.string.controllers_Label_RfBridgeAlarm_1M,
            R.drawable.sonoff_rf_bridge,
            48),

    /**
     * Takes visual type 24, the same as SonoffRfBridge, and not the 38 that SonoffRfBridgeHttp
     * uses. Its version 0x02500B02 falls between SonoffRfBridgeHttp (0x02500B01) and
     * RfBridgeAlarm_1M (0x02500B03). The declaration order differs from the numeric order, which
     * is harmless because lookup compares whole values and never relies on position.
     */
    SonoffRfBridgeIr(0x02500B02,
            R.string.controllers_Type_RelaySonoffRfBridgeIr,
            R.string.controllers_Label_RelaySonoffRfBridgeIr,
            R.drawable.sonoff_rf_bridge_ir,
            24),

    /* Модуль  Sonoff CSL */
    SonoffCisl(0x02500C00,
            R.string.controllers_Type_RelaySonoffCisl,
            R.string.controllers_Label_RelaySonoffCisl,
            R.drawable.sonoff_cisl,
            6),

    /* Модуль  Sonoff Slampher */
    SonoffSlampher(0x02500D00,
            R.string.controllers_Type_SonoffSlampher,
            R.string.controllers_Label_SonoffSlampher,
            R.drawable.slampher,
            5),

    /* SS311KWS */
    SS311KWS(0x2900000D,
            R.string.controllers_Type_SS311KWS,
            R.string.controllers_Label_SS311KWS,
            R.drawable.ss311kws,
            5),

    /* Реле Yewelink */
    YewelinkRelay(0x02600100,
            R.string.controllers_Type_YewelinkRelay,
            R.string.controllers_Label_RelayYewelink,
            R.drawable.yewelink_relay,
            30),

    /* heandler 1m esp01 */
    Esp01(0x02010001,
            R.string.controllers_Type_esp01,
            R.string.controllers_Label_esp01,
            R.drawable.esp12,
            5),

    /* heandler 1m esp01 inverse */
    Esp01Inverse(0x02010002,
            R.string.controllers_Type_esp01_inverse,
            R.string.controllers_Label_esp01_inverse,
            R.drawable.esp12,
            5),


    /* Контроллер для DEA реле */
    DeaDrive1M(0x02010400,
            R.string.controllers_Type_DeaDrive1M,
            R.string.controllers_Label_DeaDrive1m,
            R.drawable.dea_drive,
            33),


    /* Конфигуратор DEA */
    DeaConfig1M(0x02010401,
            R.string.controllers_Type_DeaConfig1M,
            R.string.controllers_Label_DeaConfig1m,
            R.drawable.logo_1m_bg_white,
            66),

    /* Контроллер для 1M roller100 */
    Roller100_1M(0x02060001,
            R.string.controllers_Type_Roller100,
            R.string.controllers_Label_Roller100,
            R.drawable.logo_1m_bg_white,
            2),


    /* Контроллер для 1M roller110 */
    Roller110_1M(0x02060008,
            R.string.controllers_Type_Roller110,
            R.string.controllers_Label_Roller110,
            R.drawable.logo_1m_bg_white,
            2),


    /* Контроллер для 1M roller120 */
    Roller120_1M(0x02060002,
            R.string.controllers_Type_Roller120,
            R.string.controllers_Label_Roller120,
            R.drawable.roller120,
            36),


    /* Контроллер для 1M roller140 */
    Roller140_1M(0x02060005,
            R.string.controllers_Type_Roller140,
            R.string.controllers_Label_Roller140,
            R.drawable.roller140,
            36),

    /* Контроллер для 1M roller141 */
    Roller141_1M(0x02060009,
            R.string.controllers_Type_Roller141,
            R.string.controllers_Label_Roller141,
            R.drawable.roller140,
            37),

    /* Sonoff T1 Roll */
    SonoffT1Roll(0x02060003,
            R.string.controllers_Type_SonofT1Roll,
            R.string.controllers_Label_SonoffT1Roll,
            R.drawable.sonoff_t1_2,
            37),

    /* Контроллер для 1M roller220 */
    Roller220_1M(0x02060006,
            R.string.controllers_Type_Roller220,
            R.string.controllers_Label_Roller220,
            R.drawable.roller220,
            37),


    /* Контроллер для 1M roller221 */
    Roller221_1M(0x02060007,
            R.string.controllers_Type_Roller221,
            R.string.controllers_Label_Roller221,
            R.drawable.roller221,
            37),

    /* Контроллер для 1M rolletswitch */
    RollerSwitch1M(0x02060004,
        R.string.controllers_Type_RollerSwitch1M,
        R.string.controllers_Label_RollerSwitch1m,
        R.drawable.sonoff_t1_2,
        37),

    /* energy filter 1m */
    EnergyFilter1M(0x02f00002,
        R.string.controllers_Type_EnergyFilter1m,
        R.string.controllers_Label_EnergyFilter1m,
        R.drawable.logo_1m_bg_white,
        39),

    /* energy filter 1m 110 */
    EnergyFilter110(0x02f00015,
	    R.string.controllers_Type_EnergyFilter110,
	    R.string.controllers_Label_EnergyFilter110,
	    R.drawable.logo_1m_bg_white,
	    39),


    /* Контроллер для 1M barrier100 */
    Barrier100_1M(0x02070001,
            R.string.controllers_Type_Barrier100,
            R.string.controllers_Label_Barrier100,
            R.drawable.relay1m_red,
            44),


    /* Контроллер для 1M barrier120 */
    Barrier120_1M(0x02070002,
            R.string.controllers_Type_Barrier120,
            R.string.controllers_Label_Barrier120,
            R.drawable.relay1m_red,
            45),

    /* Контроллер для 1M boiler100 */
    Boiler100_1M(0x02f00003,
            R.string.controllers_Type_Boiler100_1m,
            R.string.controllers_Label_Boiler100_1m,
            R.drawable.boiler100,
            50),

    /* Контроллер для 1M boiler110 */
    Boiler110_1M(0x02f00021,
	    R.string.controllers_Type_Boiler110_1m,
	    R.string.controllers_Label_Boiler110_1m,
	    R.drawable.boiler110,
	    83),

    /* Контроллер для 1M power100 */
    Power100_1M(0x02090001,
            R.string.controllers_Type_Power100_1m,
            R.string.controllers_Label_Power100_1m,
            R.drawable.logo_1m_bg_white,
            51),

    /* Контроллер для 1M Meteo100 */
    Meteo100_1M(0x02f00004,
            R.string.controllers_Type_Meteo100_1m,
            R.string.controllers_Label_Meteo100_1m,
            R.drawable.meteo,
            49),



    /* AnaviThermo */
    AnaviThermo(0x29000002,
            R.string.controllers_Type_AnaviThermo,
            R.string.controllers_Label_AnaviThermo,
            R.drawable.anavi_thermo,
            56),


        /* Термометр Thermo8 */
        Thermo8(0x02f0000E,R.string.controllers_Type_Thermo8,R.string.controllers_Label_Thermo8,R.drawable.logo_1m_bg_white,70),

    /* Термометр Thermo6 */
    Thermo6(0x02f00014,R.string.controllers_Type_Thermo6,R.string.controllers_Label_Thermo6,R.drawable.logo_1m_bg_white,76),

    /* GateSys_1M*/
    GateSys_1M(0x02e00000,
            R.string.controllers_Type_GateSys_1m,
            R.string.controllers_Label_GateSys_1m,
            R.drawable.logo_1m_bg_white,
            52),


    /* dual_ps1606 */
    DualPS1606(0x02f00007,
            R.string.controllers_Type_dual_ps1606,
            R.string.controllers_Label_dual_ps1606,
            R.drawable.dual_ps1606,
            53),


    /* sm_aw713 */
    JingvooSMAW713(0x29000001,
            R.string.controllers_Type_jingvoo_sm_aw_713,
            R.string.controllers_Label_jingvoo_sm_aw_713,
            R.drawable.sm_aw713,
            55),


   /*  valve jxs002 */
    ValveJXS002(0x29000014,
            R.string.controllers_Type_valve_jxs002,
            R.string.controllers_Label_valve_jxs002,
            R.drawable.jxs002,
            55),


      /*  PZEM3 */
        PZEM3_1M(0x02f00009,
                R.string.controllers_Type_pzem3_1m,
                R.string.controllers_Label_pzem3_1m,
                R.drawable.logo_1m_bg_white,
                64),

        /* PZEM3 CH4 */
        PZEM3CH4_1M(0x02f00017,
            R.string.controllers_Type_pzem3ch4_1m,
            R.string.controllers_Label_pzem3ch4_1m,
            R.drawable.logo_1m_bg_white,
            78),


    /* smart_strip5ch */
    SmartStrip5Ch(0x2900000B,
            R.string.controllers_Type_smart_strip5ch,
            R.string.controllers_Label_smart_strip5ch,
            R.drawable.smart_strip5ch,
            65),

    /* Gosund P1 */
    GosundP1(0x0220000A,
            R.string.controllers_Type_gosund_p1,
            R.string.controllers_Label_gosund_p1,
            R.drawable.gosund_p1,
            73),

    /**
     * Shares visual type 68 with Lighter120_1M and BWSS4_1M, while its picture (sc511wsc) and
     * strings are its own. Its hardware version 0x0220000C continues the 0x022000xx run used by
     * GosundP1 (0x0220000A) and GosundSL2 (0x0220000B).
     */
    SC500W_1M(0x0220000C,
            R.string.controllers_Type_1M_SC500W,
            R.string.controllers_Label_1M_SC500W,
            R.drawable.sc511wsc,
            68),


    /**
     * Also uses visual type 68. Its hardware version 0x0220000D is the next value after
     * SC500W_1M's 0x0220000C, so a device reporting 0x0220000D resolves here and shows the bw_ss4
     * picture.
     */
    BWSS4_1M(0x0220000D,
            R.string.controllers_Type_1M_BWSS4,
            R.string.controllers_Label_1M_BWSS4,
            R.drawable.bw_ss4,
            68),

    /**
     * Is the only constant with visual type 74. Its hardware version 0x02f0000F belongs to the
     * 0x02f000xx range, which holds many of the later constants, such as Thermo8 (0x02f0000E) and
     * Relay4B (0x02f00019).
     */
    AeroClim9S(0x02f0000F,
            R.string.controllers_Type_1M_AeroClim9S,
            R.string.controllers_Label_1M_AeroClim9S,
            R.drawable.aeroclim_9s,
            74),

    /*Switch Universal*/
    SWUSB100(0x2900000F,
            R.string.controllers_Type_SWUSB100,
            R.string.controllers_Label_SWUSB100,
            R.drawable.swusb100,
            15),


    /**
     * Uses visual type 15, as SWUSB100 and the single-channel RelaySonoffT1_1 variants do. Its
     * hardware version 0x29000010 is the value right after SWUSB100's 0x2900000F.
     */
    MILLSW10(0x29000010,
            R.string.controllers_Type_MILLSW10,
            R.string.controllers_Label_MILLSW10,
            R.drawable.millsw10,
            15),

    /* Universal Relays 4B */
    Relay4B(0x02f00019,
            R.string.controllers_Type_Relay4B,
            R.string.controllers_Label_Relay4B,
            R.drawable.logo_1m_bg_white,
            79),

    /**
     * Is one of the consecutive Relay… constants numbered 0x02f00019 to 0x02f00020. Unlike Relay4B
     * (79) and Relay16B (81), this one has visual type 80. All of them use the logo_1m_bg_white
     * picture instead of a model-specific image.
     */
    Relay8B(0x02f0001A,
            R.string.controllers_Type_Relay8B,
            R.string.controllers_Label_Relay8B,
            R.drawable.logo_1m_bg_white,
            80),

    /**
     * Has hardware version 0x02f0001B and visual type 81, which no other constant uses. Its title
     * and label come from the Relay16B string resources.
     */
    Relay16B(0x02f0001B,
            R.string.controllers_Type_Relay16B,
            R.string.controllers_Label_Relay16B,
            R.drawable.logo_1m_bg_white,
            81),

    /**
     * Has hardware version 0x02f0001C and visual type 85. This is higher than the 84 of Relay16BRF
     * declared just below it, so visual-type numbers do not follow declaration order here.
     */
    Relay8BIR(0x02f0001C,
            R.string.controllers_Type_Relay8BIR,
            R.string.controllers_Label_Relay8BIR,
            R.drawable.logo_1m_bg_white,
            85),

    /**
     * Has hardware version 0x02f0001D and visual type 84, which is unique to this constant.
     */
    Relay16BRF(0x02f0001D,
            R.string.controllers_Type_Relay16BRF,
            R.string.controllers_Label_Relay16BRF,
            R.drawable.logo_1m_bg_white,
            84),

    /**
     * Is the first of three constants (Relay32R, Relay16R, Relay8R) that all use visual type 86
     * and the same picture. Only their hardware versions 0x02f0001E, 0x02f0001F and 0x02f00020 and
     * their string resources tell them apart.
     */
    Relay32R(0x02f0001E,
            R.string.controllers_Type_Relay32R,
            R.string.controllers_Label_Relay32R,
            R.drawable.logo_1m_bg_white,
            86),

    /**
     * Has hardware version 0x02f0001F and visual type 86, like Relay32R and Relay8R.
     * getTypeByHardwareVersion(0x02f0001F) returns this constant and therefore the Relay16R title
     * and label.
     */
    Relay16R(0x02f0001F,
            R.string.controllers_Type_Relay16R,
            R.string.controllers_Label_Relay16R,
            R.drawable.logo_1m_bg_white,
            86),

    /**
     * Has hardware version 0x02f00020 and visual type 86. It is the last of the consecutive
     * 0x02f000xx relay values; Boiler110_1M continues the range at 0x02f00021.
     */
    Relay8R(0x02f00020,
            R.string.controllers_Type_Relay8R,
            R.string.controllers_Label_Relay8R,
            R.drawable.logo_1m_bg_white,
            86),


    /* CTRLGSM100 */
    CtrlGSM100(0x02040000,
            R.string.controllers_Type_ctrlgsm100,
            R.string.controllers_Label_ctrlgsm100,
            R.drawable.logo_1m_ua,
            65),


    /* Hover 100 */
    Hover100(0x02040001,
            R.string.controllers_Type_hover100,
            R.string.controllers_Label_hover100,
            R.drawable.logo_1m_ua,
            88),
    /**
     * This semicolon ends the constant list and must stay between the last constant and the first
     * field or method. A new constant must pass five arguments in constructor order: hardware
     * version, title string id, model label string id, drawable id and visual type. Its resources
     * are also loaded when the class initializes, so an invalid id breaks initialization of the
     * whole enum.
     */
    ;


    /**
     * Maps a hardware version reported by a device to its constant by comparing the whole int for
     * exact equality, with no masking. For example, 0x02500A02 returns RelaySonoffT1_2, while
     * 0x02500A07 matches nothing and returns null. Callers must handle null before calling any
     * getter on the result.
     */
    public static ControllerType getTypeByHardwareVersion (int _hardwareVersion ){

        // values() returns a fresh array in declaration order on each call, so every lookup is a
        // linear scan over all constants. If two constants ever held the same version, the one
        // declared first would always be returned.
        for (ControllerType val: ControllerType.values()) {
            // Compares primitive ints, so versions with the high bit set, such as 0xFE010000 (the
            // int -33488896), match only when the caller passes the same signed 32-bit value.
            if (val.getHardwareVersion() == _hardwareVersion)
                return val;
        }
        // Reached when no constant has the given version. This method returns null rather than
        // Undefined, so an unknown device produces null and is not mapped to the Undefined
        // constant.
        return null;
    }

    /**
     * Resolves a stored key back to its constant. The key is the constant's Java name, because the
     * enum does not override toString. Unlike valueOf, which throws for an unknown or null name,
     * this method returns null in both cases. Renaming a constant makes previously stored keys
     * unresolvable.
     */
    public static ControllerType getTypeByKey (String key ){

        // Scans all constants in declaration order. Since constant names are unique within an
        // enum, at most one can match.
        for (ControllerType val: ControllerType.values()) {
            // The equals call is made on the constant's name, so a null key yields false for every
            // constant instead of throwing. The match is case-sensitive: "Relay8R" finds Relay8R,
            // but "relay8r" returns null.
            if (val.toString().equals(key))
                return val;
        }
        // Reached for a null, empty or unknown key. The caller receives null and must decide on a
        // fallback.
        return null;
    }


    /**
     * Holds the Drawable created once in the constructor. getImage returns this same object to
     * every caller, so any change to its state, such as bounds or alpha, is seen by every other
     * holder of the reference.
     */
    private Drawable image;
    /**
     * Holds the already resolved text, not the resource id. It reflects the resources as they were
     * when the enum class was initialized and is not looked up again later.
     */
    private String title;
    /**
     * Holds the resolved model label text, loaded the same way as the title and fixed at class
     * initialization.
     */
    private String modelLabel;
    /**
     * Holds the raw integer passed as the fifth constructor argument. Many constants share a value
     * (for example, 6 is used by several relay models), so it cannot identify a constant on its
     * own.
     */
    private int visualType;
    /**
     * Holds the value that getTypeByHardwareVersion compares against. Of the fields shown, only
     * the constructor writes it, so it is fixed once the enum is initialized.
     */
    private int hardwareVersion;

    /**
     * Returns the title string resolved in the constructor. No resource access happens on this
     * call.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns the shared Drawable instance, not a new copy per call.
     */
    public Drawable getImage() {
        return image;
    }

    /**
     * Returns the integer given as the last constructor argument. Equal values across constants
     * are expected here.
     */
    public int getVisualType() {
        return visualType;
    }

    /**
     * Returns the exact int used by getTypeByHardwareVersion, so
     * getTypeByHardwareVersion(x.getHardwareVersion()) returns x whenever no earlier constant has
     * the same version.
     */
    public int getHardwareVersion() {
        return hardwareVersion;
    }

    /**
     * Returns the model label text resolved from the second string resource in the constructor.
     */
    public String getModelLabel() {
        return modelLabel;
    }

    /**
     * Runs once per constant while the enum class initializes, before any constant, values() or
     * static method can be used. AppCore.getContext() must therefore already provide resources at
     * the first touch of ControllerType. Any exception thrown here surfaces as
     * ExceptionInInitializerError, and the enum stays unusable for the rest of the process.
     */
    ControllerType(int _hardwareVersion,int _title, int _ModelName, int _drawable, int _visualType){
        // Stored unchanged. Values written in hex above 0x7FFFFFFF become negative ints, and the
        // lookup relies on exactly this stored bit pattern.
        hardwareVersion = _hardwareVersion;
        // getString resolves the id against the context's current configuration, so the title
        // language is fixed by the locale in effect at class initialization. An id that does not
        // resolve throws Resources.NotFoundException and breaks initialization.
        title = AppCore.getContext().getResources().getString(_title);
        // The second string id is stored as modelLabel and, like the title, is resolved once and
        // kept.
        modelLabel = AppCore.getContext().getResources().getString(_ModelName);
        // Passing a null theme inflates the drawable without a theme, so it cannot resolve theme
        // attributes. The result is created once and shared through getImage.
        image = ResourcesCompat.getDrawable(AppCore.getContext().getResources(),_drawable,null);
        // Stored as given, with no range check. Any int is accepted, including the 0 used by
        // Undefined.
        visualType = _visualType;
    }



}
