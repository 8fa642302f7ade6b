/*
 * Maps each supported controller model to a fixed set of metadata: an integer hardware version, a
 * localized title and model label, a picture, and an integer visual type. Every constant resolves
 * its string and drawable resources once, in the constructor, through the application context, so
 * the strings and images are ready before any lookup runs. Callers find a constant either by the
 * numeric hardware version or by the constant's name, and then read its metadata through the
 * getters. Neither lookup throws on a miss; both return null instead.
 */
package com.mivolin.imcontrollers.model.controllers;

import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;

import java.io.Serializable;

/**
 * Enums are serialized by constant name only, with none of the fields written, so renaming or
 * removing a constant breaks data already stored under the old name. Reordering the constants
 * changes which one wins in the first-match lookups below.
 */
public enum ControllerType implements Serializable {
    /**
     * Its hardware version is 0, so getTypeByHardwareVersion(0) returns this constant rather than
     * null. Only versions matching no constant at all give null.
     */
    Undefined(0x00000000, R.string.controllers_Type_Undefined, R.string.controllers_Label_Undefined, R.drawable.logo_1m_bg_white, 0),
    Relay122(0x02010100, R.string.controllers_Type_1M_Relay22, R.string.controllers_Label_1M_Relay22, R.drawable.relay_1m_blue, 2),
    Relay220(0x02010300, R.string.controllers_Type_1M_Relay220, R.string.controllers_Label_1M_Relay220, R.drawable.relay_1m_blue, 2),
    /**
     * Hex literals at or above 0x80000000 are negative Java ints. For example, 0xfe010000 equals
     * -33488896. A version read from an unsigned or long source must be cast to int before it is
     * compared, or it will never match.
     */
    Relay22_FE(0xfe010000, R.string.controllers_Type_Relay22, R.string.controllers_Label_Relay22_free, R.drawable.logo_1m_bg_white, 2),
    Relay22E(0x02010200, R.string.controllers_Type_Relay22E, R.string.controllers_Label_Relay22E, R.drawable.electrodragon, 25),
    Relay133(0x02010003, R.string.controllers_Type_Relay133, R.string.controllers_Label_Relay133, R.drawable.relay_1m_blue, 22),
    RgbDimmer130(0x02020000, R.string.controllers_Type_1M_RgbDimmer, R.string.controllers_Label_1M_RgbDimmer, R.drawable.rgb_dimmer, 4),
    MagicLed(0x02300000, R.string.controllers_Type_MagicLed, R.string.controllers_Label_MagicLed, R.drawable.magic_led, 4),
    RgbDimmer4(0x02020100, R.string.controllers_Type_1M_RgbDimmer4, R.string.controllers_Label_1M_RgbDimmer4, R.drawable.rgb4, 27),
    DownLightFKDL101RGBW(0x29000005, R.string.controllers_Type_DownLight_FK_DL101_RGBW, R.string.controllers_Label_DownLight_FK_DL101_RGBW, R.drawable.dl101, 57),
    RgbDimmer140(0x02020101, R.string.controllers_Type_1M_RgbDimmer140, R.string.controllers_Label_1M_RgbDimmer140, R.drawable.relay1m_red, 27),
    H801Dimmer5(0x02700100, R.string.controllers_Type_H801_Dimmer5, R.string.controllers_Label_H801_RgbDimmer5, R.drawable.h801, 32),
    SonoffB1(0x02500e00, R.string.controllers_Type_SonoffB1, R.string.controllers_Label_SonoffB1, R.drawable.sonoff_b1, 46),
    RgbDimmer130_FE(0xfe020000, R.string.controllers_Type_RgbDimmer, R.string.controllers_Label_RgbDimmer, R.drawable.rgb_dimmer, 4),
    Thermo111(0x02040000, R.string.controllers_Type_Thermo111, R.string.controllers_Label_Thermo111, R.drawable.logo_1m_bg_white, 6),
    Gateway100(0x02080001, R.string.controllers_Type_GateWay100, R.string.controllers_Label_GateWay100, R.drawable.relay1m_red, 40),
    Gateway110(0x02080002, R.string.controllers_Type_GateWay110, R.string.controllers_Label_GateWay110, R.drawable.relay1m_red, 42),
    Gateway120(0x02080003, R.string.controllers_Type_GateWay120, R.string.controllers_Label_GateWay120, R.drawable.relay1m_red, 43),
    Leakage(0x02050000, R.string.controllers_Type_1M_Leakage, R.string.controllers_Label_1M_Leakage, R.drawable.leakage, 13),
    Leakage_FE(0xfe050000, R.string.controllers_Type_Leakage, R.string.controllers_Label_Leakage, R.drawable.leakage, 13),
    Leakage100(0x02f00006, R.string.controllers_Type_1M_Leakage100, R.string.controllers_Label_1M_Leakage100, R.drawable.leakage, 54),

    GateRf_1M(0x02000000, R.string.controllers_Type_RfGate, R.string.controllers_Label_RfGate, R.drawable.gate100, 23),
    GateRf_FE(0xfe000000, R.string.controllers_Type_RfGate_FE, R.string.controllers_Label_RfGate_FE, R.drawable.esp12, 26),
    GateIr_1M(0x02000100, R.string.controllers_Type_IrGate, R.string.controllers_Label_IrGate, R.drawable.gate100, 29),
    GuardGsmRf_1M(0x02000300, R.string.controllers_Type_GuardGsmRf1m, R.string.controllers_Label_GuardGsmRf, R.drawable.gate100, 31),
    ThermoLimiter2Sensors_1M(0x02f00001, R.string.controllers_Type_1M_ThermoLimiter_2Sensors, R.string.controllers_Label_1M_ThermoLimiter_2Sensors, R.drawable.logo_1m_bg_white, 34),
    /**
     * Shares its title resource with ThermoLimiter2Sensors_1M and differs only in label and
     * hardware version. The title alone therefore cannot identify the constant.
     */
    ThermoStat110(0x02f00017, R.string.controllers_Type_1M_ThermoLimiter_2Sensors, R.string.controllers_Label_1M_ThermoStat110, R.drawable.logo_1m_bg_white, 34),
    Lighter200_1M(0x02030200, R.string.controllers_Type_1M_Lighter200, R.string.controllers_Label_1M_Lighter200, R.drawable.logo_1m_bg_white, 47),
    Lighter120_1M(0x02030201, R.string.controllers_Type_1M_Lighter120, R.string.controllers_Label_1M_Lighter120, R.drawable.logo_1m_bg_white, 47),

    //sonoff
    SonoffMini(0x02500601, R.string.controllers_Type_RelaySonoffMini, R.string.controllers_Label_RelaySonoffMini, R.drawable.sonoff_mini, 6),
    RelaySonoff100(0x02500100, R.string.controllers_Type_RelaySonoff100, R.string.controllers_Label_RelaySonoff100, R.drawable.relay_sonoff, 6),
    RelaySonoff100Http(0x02501100, R.string.controllers_Type_RelaySonoff100Http, R.string.controllers_Label_RelaySonoff100Http, R.drawable.relay_sonoff, 6),
    RelaySonoffR2Power(0x02500101, R.string.controllers_Type_RelaySonoffR2Power, R.string.controllers_Label_RelaySonoffR2Power, R.drawable.relay_sonoff, 6),
    SonoffR3(0x02500102, R.string.controllers_Type_SonoffR3, R.string.controllers_Label_SonoffR3, R.drawable.sonoff_r3, 6),


    RelayTemperatureHumidity(0x02500200, R.string.controllers_Type_RelayTemperatureHumidity, R.string.controllers_Label_RelayTemperatureHumidity, R.drawable.sonoff_th, 6),
    /**
     * Title, label, image and visual type are identical to RelayTemperatureHumidity. Only the
     * constant name and the hardware version tell the two apart.
     */
    RelayTemperatureHumidityHttp(0x02500201, R.string.controllers_Type_RelayTemperatureHumidity, R.string.controllers_Label_RelayTemperatureHumidity, R.drawable.sonoff_th, 6),
    RelaySonoff300(0x02500300, R.string.controllers_Type_RelaySonoff300, R.string.controllers_Label_RelaySonoff300, R.drawable.sonoff_socket, 20),
    SonoffS55(0x02500301, R.string.controllers_Type_Sonoff_S55, R.string.controllers_Label_Sonoff_S55, R.drawable.s55, 20),
    OittmSmartPlug(0x02800001, R.string.controllers_Type_OittmSmartPlug, R.string.controllers_Label_OittmSmartPlug, R.drawable.oittm_smart_plug, 20),
    RelaySonoffTouch(0x02500400, R.string.controllers_Type_RelaySonoffTouch, R.string.controllers_Label_RelaySonoffTouch, R.drawable.sonoff_touch, 20),

    RelaySonoffPower(0x02500500, R.string.controllers_Type_RelaySonoffPower, R.string.controllers_Label_RelaySonoffPower, R.drawable.sonoff_power, 9),
    RelaySonoffPowerR2(0x02500501, R.string.controllers_Type_RelaySonoffPowerR2, R.string.controllers_Label_RelaySonoffPowerR2, R.drawable.sonoff_power, 35),
    RelaySonoffPowerHttp(0x02501500, R.string.controllers_Type_RelaySonoffPower_http, R.string.controllers_Label_RelaySonoffPower_http, R.drawable.sonoff_power, 9),
    RelaySonoffPowerR2Http(0x02501501, R.string.controllers_Type_RelaySonoffPowerR2_http, R.string.controllers_Label_RelaySonoffPowerR2_http, R.drawable.sonoff_power, 35),
    MeterDDS238_4W(0x29000004, R.string.controllers_Type_Meter_DDS238_4W, R.string.controllers_Label_Meter_DDS238_4W, R.drawable.dds238, 58),

    BW_SHP2(0x02200001, R.string.controllers_Type_BW_SHP2, R.string.controllers_Label_BW_SHP2, R.drawable.bw_shp2, 35),
    BW_SHP6(0x02200002, R.string.controllers_Type_BW_SHP6, R.string.controllers_Label_BW_SHP6_10, R.drawable.bw_shp6, 35),
    BW_SHP8(0x02200003, R.string.controllers_Type_BW_SHP8, R.string.controllers_Label_BW_SHP8, R.drawable.bw_shp8, 35),
    SmartWallSocket_KS621(0x29000006, R.string.controllers_Type_KS621, R.string.controllers_Label_KS621, R.drawable.ks621, 59),
    SmartSocket_DE2(0x29000007, R.string.controllers_Type_DE2, R.string.controllers_Label_DE2, R.drawable.de_2, 60),
    SmartSocket_SP10(0x29000008, R.string.controllers_Type_SP10, R.string.controllers_Label_SP10, R.drawable.sp10, 61),
    DigooNXSP202(0x29000003, R.string.controllers_Type_digoo_nx_sp202, R.string.controllers_Label_digoo_nx_sp202, R.drawable.digoo_nx_sp202, 62),



    RelaySonoffDual(0x02500800, R.string.controllers_Type_RelaySonoffDual, R.string.controllers_Label_RelaySonoffDual, R.drawable.sonoff_power, 12),
    RelaySonoffDualR2(0x02500801, R.string.controllers_Type_RelaySonoffDualR2, R.string.controllers_Label_RelaySonoffDualR2, R.drawable.sonoff_power, 12),
    RelaySonoffDualR2Http(0x02501801, R.string.controllers_Type_RelaySonoffDualHttp, R.string.controllers_Label_RelaySonoffDualHttp, R.drawable.sonoff_power, 12),
    AlbohesSh08(0x29000009, R.string.controllers_Type_AlbohesSh08, R.string.controllers_Label_AlbohesSh08, R.drawable.albohes_sh08, 12),
    Link2Ch(0x02510801, R.string.controllers_Type_Link_2CH, R.string.controllers_Label_Link_2CH, R.drawable.logo_1m_bg_white, 12),

    RelaySonoff4Ch(0x02500900, R.string.controllers_Type_RelaySonoff4Ch, R.string.controllers_Label_RelaySonoff4Ch, R.drawable.sonoff_4ch, 14),
    /**
     * Uses the same title, label, image and visual type as RelaySonoff4Ch. Relay4ChEsp8266 also
     * reuses this title, so only its name and version distinguish it.
     */
    RelaySonoff4ChHttp(0x02500903, R.string.controllers_Type_RelaySonoff4Ch, R.string.controllers_Label_RelaySonoff4Ch, R.drawable.sonoff_4ch, 14),
    Sonoff4ChCond(0x02500902, R.string.controllers_Type_RelaySonoff4ChCond, R.string.controllers_Label_RelaySonoff4ChCond, R.drawable.sonoff_4ch, 41),
    Relay4ChEsp8266(0x02500901, R.string.controllers_Type_RelaySonoff4Ch, R.string.controllers_Label_Relay4Ch, R.drawable.sonoff_4ch, 14),
    RelaySonoffLed(0x02500700, R.string.controllers_Type_RelaySonoffLed, R.string.controllers_Label_RelaySonoffLed, R.drawable.sonoff_led, 11),
    RelaySonoffT1_1(0x02500a01, R.string.controllers_Type_RelaySonoffT1_1, R.string.controllers_Label_RelaySonoffT1_1, R.drawable.sonoff_t1_1, 15),
    RelaySonoffT1_2(0x02500a02, R.string.controllers_Type_RelaySonoffT1_2, R.string.controllers_Label_RelaySonoffT1_2, R.drawable.sonoff_t1_2, 16),
    RelaySonoffT1_3(0x02500a03, R.string.controllers_Type_RelaySonoffT1_3, R.string.controllers_Label_RelaySonoffT1_3, R.drawable.sonoff_t1_3, 17),

    SonoffRfBridge(0x02500b00, R.string.controllers_Type_RelaySonoffRfBridge, R.string.controllers_Label_RelaySonoffRfBridge, R.drawable.sonoff_rf_bridge, 24),
    SonoffRfBridgeHttp(0x02500b01, R.string.controllers_Type_RelaySonoffRfBridgeHttp, R.string.controllers_Label_RelaySonoffRfBridgeHttp, R.drawable.sonoff_rf_bridge, 38),
    RfBridgeAlarm_1M(0x02500b03, R.string.controllers_Type_RfBridgeAlarm_1M, R.string.controllers_Label_RfBridgeAlarm_1M, R.drawable.sonoff_rf_bridge, 48),
    SonoffRfBridgeIr(0x02500b02, R.string.controllers_Type_RelaySonoffRfBridgeIr, R.string.controllers_Label_RelaySonoffRfBridgeIr, R.drawable.sonoff_rf_bridge_ir, 24),
    SonoffCisl(0x02500c00, R.string.controllers_Type_RelaySonoffCisl, R.string.controllers_Label_RelaySonoffCisl, R.drawable.sonoff_cisl, 6),
    SonoffSlampher(0x02500d00, R.string.controllers_Type_SonoffSlampher, R.string.controllers_Label_SonoffSlampher, R.drawable.slampher, 5),

    YewelinkRelay(0x02600100, R.string.controllers_Type_YewelinkRelay, R.string.controllers_Label_RelayYewelink, R.drawable.yewelink_relay, 30),

    Esp01(0x02010001, R.string.controllers_Type_esp01, R.string.controllers_Label_esp01, R.drawable.esp12, 5),
    DeaDrive1M(0x02010400, R.string.controllers_Type_DeaDrive1M, R.string.controllers_Label_DeaDrive1m, R.drawable.dea, 33),

    SonoffDualRoll(0x02060001, R.string.controllers_Type_SonoffDualRoll, R.string.controllers_Label_SonoffDualRoll, R.drawable.sonoff_power, 37),
    Roller120_1M(0x02060002, R.string.controllers_Type_Roller120, R.string.controllers_Label_Roller120, R.drawable.logo_1m_bg_white, 36),
    Roller140_1M(0x02060005, R.string.controllers_Type_Roller140, R.string.controllers_Label_Roller140, R.drawable.logo_1m_bg_white, 36),
    Roller141_1M(0x02060009, R.string.controllers_Type_Roller141, R.string.controllers_Label_Roller141, R.drawable.logo_1m_bg_white, 63),
    SonoffT1Roll(0x02060003, R.string.controllers_Type_SonofT1Roll, R.string.controllers_Label_SonoffT1Roll, R.drawable.sonoff_t1_2, 37),
    Roller220_1M(0x02060006, R.string.controllers_Type_Roller220, R.string.controllers_Label_Roller220, R.drawable.logo_1m_bg_white, 37),
    RollerSwitch1M(0x02060004, R.string.controllers_Type_RollerSwitch1M, R.string.controllers_Label_RollerSwitch1m, R.drawable.sonoff_t1_2, 37),
    EnergyFilter1M(0x02f00002, R.string.controllers_Type_EnergyFilter1m, R.string.controllers_Label_EnergyFilter1m, R.drawable.logo_1m_bg_white, 39),

    Barrier100_1M(0x02070001, R.string.controllers_Type_Barrier100, R.string.controllers_Label_Barrier100, R.drawable.relay1m_red, 44),
    Barrier120_1M(0x02070002, R.string.controllers_Type_Barrier120, R.string.controllers_Label_Barrier120, R.drawable.relay1m_red, 45),

    Boiler100_1M(0x02f00003, R.string.controllers_Type_Boiler100_1m, R.string.controllers_Label_Boiler100_1m, R.drawable.relay1m_red, 50),

    Power100_1M(0x02090001, R.string.controllers_Type_Power100_1m, R.string.controllers_Label_Power100_1m, R.drawable.logo_1m_bg_white, 51),


    Meteo100_1M(0x02f00004, R.string.controllers_Type_Meteo100_1m, R.string.controllers_Label_Meteo100_1m, R.drawable.meteo, 49),
    AnaviThermo(0x29000002, R.string.controllers_Type_AnaviThermo, R.string.controllers_Label_AnaviThermo, R.drawable.anavi_thermo, 56),

    GateSys_1M(0x02e00000, R.string.controllers_Type_GateSys_1m, R.string.controllers_Label_GateSys_1m, R.drawable.logo_1m_bg_white, 52),

    DualPS1606(0x02f00007, R.string.controllers_Type_dual_ps1606, R.string.controllers_Label_dual_ps1606, R.drawable.dual_ps1606, 53),

    JingvooSMAW713(0x29000001, R.string.controllers_Type_jingvoo_sm_aw_713, R.string.controllers_Label_jingvoo_sm_aw_713, R.drawable.sm_aw713, 55);

    /**
     * Runs once per constant during class initialization, which happens the first time any code
     * touches ControllerType. App.getContext() must already return a usable context at that
     * moment; if the resource calls fail, the whole enum fails to initialize.
     */
    ControllerType(int hardwareVersion, int titleRes, int modelLabelRes, int imageRes, int visualType){

        this.hardwareVersion = hardwareVersion;
        // The text is resolved in the locale active at class initialization and is never reloaded.
        // A later change of language leaves the title and label in the old language for the life
        // of the process.
        this.title = App.getContext().getResources().getString(titleRes);
        this.modelLabel = App.getContext().getResources().getString(modelLabelRes);
        // The null theme means theme attributes inside the drawable resource are not resolved. The
        // Drawable object created here is kept for the life of the process and handed to every
        // caller of getImage.
        this.image = ResourcesCompat.getDrawable(App.getContext().getResources(), imageRes, null);
        this.visualType = visualType;
    }

    /**
     * Performs a linear scan over values() in declaration order, comparing the stored int with ==.
     * A call costs one pass over all constants, and values() allocates a fresh array on each call.
     */
    public static ControllerType getTypeByHardwareVersion(int hardwareVersion){
        ControllerType ress = null;
        for (ControllerType res: values()){
            // The break keeps the first constant with this version. If two constants ever shared a
            // value, the one declared earlier would always be returned.
            if (res.getHardwareVersion() == hardwareVersion){
                ress = res;
                break;
            }
        }
        // Stays null when no constant matches, so callers must check for null before calling any
        // getter on the result.
        return ress;
    }

    /**
     * Reverses the enum's default toString. Passing in the name of a constant, for example
     * "SonoffR3", returns that constant. The match is exact and case-sensitive, and it is not
     * compared against the title or label text.
     */
    public static ControllerType getTypeByKey(String key){
        ControllerType ress = null;
        for (ControllerType res: values()){
            // toString is not overridden here, so it yields the declared constant name. A null key
            // makes equals return false for every constant, so the method returns null instead of
            // throwing.
            if (res.toString().equals(key)){
                ress = res;
                break;
            }
        }
        return ress;
    }

    /**
     * Instance field initializers run before the constructor body, so the constructor always
     * overwrites these defaults. They are never visible through the getters.
     */
    private int hardwareVersion = 0;

    private String title = "";
    private Drawable image = null;
    private int visualType = 0;
    private String modelLabel = "";

    public String getTitle() {
        return title;
    }

    /**
     * Every call returns the same Drawable instance. Changing its bounds, alpha or tint in one
     * view also changes it for every other place that shows this controller type, unless the
     * caller uses mutate() or a copy.
     */
    public Drawable getImage() {
        return image;
    }

    /**
     * The value is not unique per constant. For example, Thermo111, SonoffMini and RelaySonoff100
     * all carry 6, and RgbDimmer130, MagicLed and RgbDimmer130_FE all carry 4.
     */
    public int getVisualType() {
        return visualType;
    }

    /**
     * Returns the value used by getTypeByHardwareVersion. It can be negative for the constants
     * whose literals start with 0xfe.
     */
    public int getHardwareVersion() {
        return hardwareVersion;
    }

    public String getModelLabel() {
        return modelLabel;
    }
}
