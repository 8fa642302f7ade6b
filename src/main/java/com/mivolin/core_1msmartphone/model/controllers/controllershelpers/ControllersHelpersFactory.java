/*
 * Picks the device-specific helper object for a ControllerType using two static switch statements,
 * and keeps no state of its own. getHelper covers the full range of types and returns a
 * ControllerHelperBase. Many related types share one helper by falling through to a common return,
 * and null or unlisted types get UndefinedControllerHelper. getRfIrHelper covers a small subset
 * and returns the narrower ControllerHelperRfIrBase, falling back to
 * UndefinedRfIrControllerHelper. Each branch only returns whatever the helper's getInstance()
 * yields, so callers can use either method in any order.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers;

import com.mivolin.core_1msmartphone.model.controllers.ControllerType;

public class ControllersHelpersFactory {

    /**
     * Resolves a type to its general helper; every path returns a non-null-looking factory result,
     * with UndefinedControllerHelper standing in for anything unrecognised.
     */
    public static ControllerHelperBase getHelper(ControllerType controllerType) {
        // Guarding null first matters because a Java switch on a null enum reference throws
        // NullPointerException before any case is tested.
        if (controllerType == null) return UndefinedControllerHelper.getInstance();

        switch (controllerType) {
            // The empty cases fall through, so all five constants down to Roller110_1M share
            // Relay22Helper. For example, getHelper(Roller100_1M) returns the same helper as
            // getHelper(Relay220). Adding a constant to this group gives it the same behaviour
            // without a new helper class.
            case Relay220:
            case Relay22_FE:
            case Relay122:
            case Roller100_1M:
            case Roller110_1M:
                return Relay22Helper.getInstance();
            // Relay22E is kept out of the group above and gets its own helper, so changes to
            // Relay22Helper do not reach it.
            case Relay22E:
                return Relay22EHelper.getInstance();

            case Relay133:
                return Relay33Helper.getInstance();

            case RgbDimmer140:
            case MagicLed4A:
            case RgbDimmer4:
            case Lamp20:
                return RgbDimmer4Helper.getInstance();


            // Only the RGBW downlight has a dedicated helper; the RGBWC variant on the next case
            // falls into the H801Dimmer5Helper group instead.
            case DownLightFKDL101RGBW:
                return DownLightFKDL101RGBWHelper.getInstance();
            case DownLightFKDL101RGBWC:
            case MagicLed5A:
            case H801Dimmer5:
            case SonoffB1:
            case FL50W:
                return H801Dimmer5Helper.getInstance();


            case RgbDimmer130:
            case RgbDimmer130_FE:
            case GosundSL2:
                return RgbDimmerHelper.getInstance();

            case Gateway100:
                return Gateway100Helper.getInstance();
            case Gateway110:
                return Gateway110Helper.getInstance();
            case Gateway120:
                return Gateway120Helper.getInstance();
            case Gateway140:
                return Gateway140Helper.getInstance();

            // Leakage types are split three ways: this group of three shares LeakageHelper,
            // Leakage100 is alone, and Leakage101 and Leakage102 share another helper.
            case Leakage_FE:
            case Leakage:
            case Leakage200:
                return LeakageHelper.getInstance();
            case Leakage100:
                return Leakage100Helper.getInstance();

            case Leakage101:
            case Leakage102:
                return Leakage101Helper.getInstance();

            case Counter120:
                return Counter120Helper.getInstance();
            case Counter110:
                return Counter110Helper.getInstance();

            // The gate and guard types here also appear in getRfIrHelper, and both methods map
            // them to the same helper classes, so any remapping has to be made in both switches.
            case Gate111:
            case GateIr_1M:
                return GateIr1mHelper.getInstance();

            case Gate101:
            case GateRf_1M:
            case GateRf_FE:
                return GateRfIr1mHelper.getInstance();

            case GuardGsmRf_1M:
                return GuardGsmRf1mHelper.getInstance();

            case Boiler100_1M:
                return Boiler100_1mHelper.getInstance();

            case Boiler110_1M:
                return Boiler110_1mHelper.getInstance();

            case Meteo100_1M:
                return Meteo100_1mHelper.getInstance();

            case GateSys_1M:
                return GateSys1mHelper.getInstance();


            case DualPS1606:
                return DualPS1606Helper.getInstance();


            // ValveJXS002 has no helper of its own and reuses JingvooSMAW713Helper.
            case ValveJXS002:
            case JingvooSMAW713:  
                return JingvooSMAW713Helper.getInstance();

	    // ThermoStat110 falls through to the two-sensor thermo limiter helper rather than getting
	    // a separate one.
	    case ThermoStat110:
            case ThermoLimiter2Sensors_1M:
                return ThermoLimiter2Sensors1MHelper.getInstance();

	    case Thermo111:
                return RelayThermo111Helper.getInstance();

	    case RelayTemperatureHumidity:
	    case RelayTemperatureHumidityHttp:
		return RelayTempHumHelper.getInstance();

            case RelaySonoff100:
            case RelaySonoff100Http:
            case BW_SS1:
	    case QiachipRelay:
                return RelaySonoff100Helper.getInstance();
            case SonoffMini:
                return SonoffMiniHelper.getInstance();

	    case SonoffR3:
		return SonoffR3Helper.getInstance();

	    case RelaySonoffR2Power:
		return RelaySonoffR2PowerHelper.getInstance();

            case SonoffCisl:
                return SonoffCislHelper.getInstance();

            case PZEM3_1M:
                return Pzem3_1mHelper.getInstance();

            case PZEM3CH4_1M:
               return Pzem3Ch4_1mHelper.getInstance();

            case RelaySonoff300:
            case SonoffS55:
            case OittmSmartPlug:
                return RelaySonoff300Helper.getInstance();

            // Both the HTTP and non-HTTP variants of the four-channel relays resolve to
            // RelaySonoff4ChHelper, while Relay4Ch just below maps to a different helper.
            case Relay4ChEsp8266Http:
            case RelaySonoff4ChHttp:
            case RelaySonoff4Ch:
            case Relay4ChEsp8266:
                                return RelaySonoff4ChHelper.getInstance();

	    case Relay4Ch:
		return Relay4ChHelper.getInstance();

	    case Relay4B:
		return Relay4BHelper.getInstance();

	    case Relay8B:
		return Relay8BHelper.getInstance();

	    case Relay16B:
		return Relay16BHelper.getInstance();

	    case Relay8BIR:
		return Relay8BIRHelper.getInstance();

	    case Relay16BRF:
		return Relay16BRFHelper.getInstance();

	    case Relay32R:
		return Relay32RHelper.getInstance();

	    case Relay16R:
		return Relay16RHelper.getInstance();

	    case Relay8R:
		return Relay8RHelper.getInstance();

	    // CtrlGSM100 falls through to SmartStrip5ChHelper.
	    case CtrlGSM100:
	    case SmartStrip5Ch:
		return SmartStrip5ChHelper.getInstance();

            case RelaySonoffDual:
                return RelaySonoffDualHelper.getInstance();

            case RelaySonoffDualR2Http: 
            case RelaySonoffDualR2:
            case AlbohesSh08:
                return RelaySonoffDualR2Helper.getInstance();

            case Link2Ch:
                return Link2ChHelper.getInstance();

            case RelaySonoffPowerHttp: 
            case RelaySonoffPower:
                return RelaySonoffPowerHelper.getInstance();

            case MeterDDS238_4W:
            case MeterZMAi90:
	    case BLSP3:
                return MeterDDS238_4WHelper.getInstance();               

	    case MeterDC100:
                return MeterDC100Helper.getInstance();  
            // Power-metering plugs under several type names, including HTTP variants and the
            // BW_SHP models, all share RelaySonoffPowerR2Helper.
            case RelaySonoffPowerR2Http: 
            case RelaySonoffPowerR2:
            case BW_SHP2:
	    case BW_SHP6:
	    case BW_SHP8:
	    case BW_SHP6_15:
                return RelaySonoffPowerR2Helper.getInstance();

            case Socket100_1M:
                return Socket100_1mHelper.getInstance();

            case SmartWallSocket_KS621:
                return KS621Helper.getInstance();

            case SmartSocket_DE2:
                return DE2Helper.getInstance();

            case SmartSocket_SP10:
                return SP10Helper.getInstance();

            case DigooNXSP202:
            case KOOGEEK_KLSP2:
            case BW_SHP5:
            case BW_SHP7:
                return DigooNXSP202Helper.getInstance();

      	    case Lighter200_1M:
                return Lighter200_1mHelper.getInstance();

            case SC500W_1M:
            case Lighter120_1M:
            case BWSS4_1M:
                return Lighter120_1mHelper.getInstance();
            case RelaySonoffT1_1:
            case RelaySonoffT1_1_HTTP:
                return RelaySonoffT1_1Helper.getInstance();

            case RelaySonoffT1_2:
            case RelaySonoffT1_2_HTTP:
                return RelaySonoffT1_2Helper.getInstance();

            case RelaySonoffT1_3:
            case RelaySonoffT1_3_HTTP:
                return RelaySonoffT1_3Helper.getInstance();

            case RelaySonoffTouch:
                return RelaySonoffTouchHelper.getInstance();


            case RelaySonoffLed:
                return SonoffLedHelper.getInstance();

            case SonoffRfBridge:
                return SonoffRfBridgeHelper.getInstance();

            case RfBridgeAlarm_1M:
                return RfBridgeAlarm1mHelper.getInstance();

            case SonoffRfBridgeHttp:
                return SonoffRfBridgeHttpHelper.getInstance();

	    case SonoffRfBridgeIr:
		return SonoffRfBridgeIrHelper.getInstance();


	    case EwelinkLightDimmer:
	    case SonoffD1:
                return EwelinkLightDimmerHelper.getInstance();

            // Roller types are spread over three helpers: this group uses RolletWithoutInHelper,
            // Roller120_1M and Roller140_1M use RolletTwoInHelper, and Roller100_1M and
            // Roller110_1M were already mapped to Relay22Helper at the top.
            case Roller220_1M:
            case Roller221_1M:
            case RollerSwitch1M:
	    case Roller141_1M:
            case SonoffT1Roll:
                return RolletWithoutInHelper.getInstance();
            case Roller120_1M:
            case Roller140_1M:
                return RolletTwoInHelper.getInstance();

            case Sonoff4ChCond:
                return CondSonoff4ChHelper.getInstance();

            case Barrier100_1M:
                return Barrier100Helper.getInstance();
            case Barrier120_1M:
                return Barrier120Helper.getInstance();

            case Esp01Inverse:
            case Esp01:
                return Esp01Helper.getInstance();
            case Power100_1M:
                return Power100Helper.getInstance();
            case DeaDrive1M:
                return DeaDrive1mHelper.getInstance();

            case DeaConfig1M:
                return DeaConfig1mHelper.getInstance();

            case EnergyFilter1M:
                return EnergyFilter1mHelper.getInstance();

            case EnergyFilter110:
                return EnergyFilter110Helper.getInstance();


	    case AnaviThermo:
		return AnaviThermoHelper.getInstance();


	    case Thermo8:
		return Thermo8Helper.getInstance();


	    case GosundP1:
		return GosundP1Helper.getInstance();

	    case YewelinkRelay:
		return YewelinkRelayHelper.getInstance();

	    case SonoffSlampher:
	    case SS311KWS:
		return SonoffSlampherHelper.getInstance();

	    case AeroClim9S:
		return AeroClim9S1MHelper.getInstance();
	    case Thermo6:
		return Thermo6Helper.getInstance();
	    case SWUSB100:
		return SWUSB100Helper.getInstance();		
	    case MILLSW10:
		return MILLSW10Helper.getInstance();	
	    case Hover100:
		return Hover100Helper.getInstance();	

            case MagicLed3A:
            case MagicLed:
                return MagicLedHelper.getInstance();	
            // Every enum constant not listed above lands here, including constants added to
            // ControllerType later. Such a constant compiles without warning and silently gets the
            // undefined helper until a case is added.
            default:
                return UndefinedControllerHelper.getInstance();
        }
    }

    /**
     * Returns the narrower helper type for the twelve constants listed, which share nine helper
     * classes. Each listed constant maps to the same class that getHelper gives it. Because those
     * classes are returned from both methods, they must be assignable to both ControllerHelperBase
     * and ControllerHelperRfIrBase.
     */
    public static ControllerHelperRfIrBase getRfIrHelper(ControllerType controllerType) {
        // As in getHelper, this avoids the NullPointerException a switch on null would throw, and
        // returns the RfIr fallback instead.
        if (controllerType == null) return UndefinedRfIrControllerHelper.getInstance();

        switch (controllerType) {
            // Case order differs from getHelper, but the mapping is identical: both gate IR
            // constants resolve to GateIr1mHelper.
            case GateIr_1M:
            case Gate111:
                return GateIr1mHelper.getInstance();

            case GateRf_1M:
            case GateRf_FE:
            case Gate101:
                return GateRfIr1mHelper.getInstance();

            case GuardGsmRf_1M:
                return GuardGsmRf1mHelper.getInstance();

	    case SonoffRfBridge:
		return SonoffRfBridgeHelper.getInstance();

	    case SonoffRfBridgeIr:
		return SonoffRfBridgeIrHelper.getInstance();

	    case SonoffRfBridgeHttp:
		return SonoffRfBridgeHttpHelper.getInstance();

	    case RfBridgeAlarm_1M:
		return RfBridgeAlarm1mHelper.getInstance();

	    // Of the many relay types in getHelper, only Relay8BIR and Relay16BRF have an entry in
	    // this switch.
	    case Relay8BIR:
		return Relay8BIRHelper.getInstance();

	    case Relay16BRF:
		return Relay16BRFHelper.getInstance();

            // Any type outside this switch falls back here even when getHelper has a real helper
            // for it. For example, Relay220 gets UndefinedRfIrControllerHelper here but
            // Relay22Helper from getHelper.
            default:
                return UndefinedRfIrControllerHelper.getInstance();
        }
    }
}
