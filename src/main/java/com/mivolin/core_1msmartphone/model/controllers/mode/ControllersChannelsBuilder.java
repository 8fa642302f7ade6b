/*
 * Builds the default channel list for a controller: buildDefaultChannels maps a ControllerType
 * through one switch to a type-specific builder, then appends GSM, alarm-sensor and virtual
 * channels in that order. Each channel is a new AnalogIn or AnalogOut whose name is a localized
 * string read through AppCore.getContext(), whose number is its slot on the device and whose
 * channelType is a small integer code chosen by the builder. Builders for metering devices add
 * five channels per energy monitor reported by a helper singleton, and several builders take
 * channel numbers from helper constants. All methods are static, share no state and create fresh
 * objects on every call, so changing a returned list or channel does not affect later calls.
 */
package com.mivolin.core_1msmartphone.model.controllers.mode;

import android.content.res.Resources;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.AnalogIn;
import com.mivolin.core_1msmartphone.model.channels.AnalogOut;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoffDualR2Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.GuardHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.GsmHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateIr1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Link2ChHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay22EHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.DeaDrive1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.EnergyFilter110Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.EnergyFilter1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Esp01Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateRfIr1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateRfIrFeHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GuardGsmRf1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.JingvooSMAW713Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoff100Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RfBridgeAlarm1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffMiniHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffR3Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffRfBridgeHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffRfBridgeIrHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.YewelinkRelayHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Pzem3Ch4_1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Pzem3_1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffCislHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelayTempHumHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.AnaviThermoHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Hover100Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Thermo6Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Thermo8Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoff4ChHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoffDualHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GosundP1Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay16BHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay16BRFHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay16RHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay32RHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay4BHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay8BHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay8BIRHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay8RHelper;

// Builds the default channel lists for controller types, including GSM, guard and virtual channels.
public class ControllersChannelsBuilder {
    private static final String TAG = "1m_c"+"ControllersChannelsBuilder";
    /**
     * Prefix for the messages this class writes to MivoLinLogWriter, so a log entry shows which
     * class and method produced it; it is concatenated in front of the method name and message
     * text.
     */
    private static final String TAG_LOG = "ControllersChannelsBuilder ";

    /**
     * Returns channels in a fixed order: the type-specific block first, then the GSM call and SMS
     * inputs, then the alarm-sensor inputs, then one virtual channel. For a null type it logs and
     * returns an empty list without the trailing blocks. For a non-null type that no case lists,
     * the type block is empty but the three trailing blocks are still appended. Example: Relay122
     * yields four relay channels at 0 to 3, then whatever GSM and guard channels its helper
     * reports, then the virtual channel.
     */
    public static ArrayList<Channel> buildDefaultChannels(ControllerType controllerType) {

        // The list is created before the null check, so even the null path hands back an empty
        // list and never null; callers can iterate or addAll the result without checking.
        ArrayList<Channel> channels = new ArrayList<>();
        // The null check has to come first because a Java switch on a null enum reference throws
        // NullPointerException, and the trailing builders would pass the same null on to the
        // helper lookups.
        if (controllerType == null) {
            // Only the null path writes a log entry; a non-null type that falls through the switch
            // without a matching case is not logged and still gets the common blocks.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"buildDefaultChannels() controllerType is NULL");
            return  channels;
        }

        // Case labels are grouped so that types with the same channel layout share one builder,
        // which means editing a builder changes the default list of every type in its group. The
        // switch has no default branch, so an unlisted type adds nothing here and execution simply
        // continues to the common blocks below.
        switch (controllerType) {
            // These five types take the two-output, two-input layout of buildRelay22Channels:
            // relay outputs at 0 and 1 with channelType 1 and relay inputs at 2 and 3 with
            // channelType 0.
            case Relay122:
            case Relay22_FE:
            case Relay220:
            case Roller100_1M:
            case Roller110_1M:
                channels.addAll(buildRelay22Channels());
                break;
            // Relay22E gets the Relay22 layout plus an ADC input at 12, energy-monitor channels
            // and three sensors at 9 to 11, so it has its own builder.
            case Relay22E:
                channels.addAll(buildRelay22EChannels());
                break;
            // Relay133 extends the two-relay pattern to three outputs at 0 to 2 and three inputs
            // at 3 to 5.
            case Relay133:
                channels.addAll(buildRelay133Channels());
                break;
            // These five types all use the roller builder whose outputs at 0 and 1 are impulse
            // channels with channelType 5 and whose channels at 2 and 3 have channelType 0.
            case SonoffT1Roll:
            case Roller220_1M:
            case Roller221_1M:
            case RollerSwitch1M:
            case Roller141_1M:
                channels.addAll(buildRolletWithoutInChannels());
                break;
            // Roller120 and Roller140 use buildRolletTwoInChannels, which yields the same numbers
            // and channel types, 0 and 1 impulse outputs and 2 and 3 static channels.
            case Roller120_1M:
            case Roller140_1M:
                channels.addAll(buildRolletTwoInChannels());
                break;
            // Five lighting types share the three-colour dimmer layout: red, green and blue at 0
            // to 2 and four effect channels at 3 to 6.
            case RgbDimmer130: //rgbDimmer
            case RgbDimmer130_FE: //rgbDimmer_fe
            case MagicLed:
            case MagicLed3A:
            case GosundSL2:
                channels.addAll(buildRgbDimmerChannels());
                break;
            // Four lighting types share the four-output dimmer layout: outputs at 0 to 3 and five
            // effect channels at 4 to 8.
            case RgbDimmer4: //rgbDimmer4
            case RgbDimmer140: //rgbDimmer4
            case Lamp20: //rgbDimmer4
            case MagicLed4A: //rgbDimmer4
                channels.addAll(buildRgbDimmer4Channels());
                break;
            // This type gets the same numbers as the four-output dimmer group, 0 to 3 for outputs
            // and 4 to 8 for effects, built through its own private effect builder.
            case DownLightFKDL101RGBW: //downLightFKDL101RGBW
                channels.addAll(buildDownLightFKDL101RGBWChannels());
                break;
            // Five-output dimmers: outputs at 0 to 4 and six effect channels at 5 to 10.
            case H801Dimmer5:
            case MagicLed5A:
                channels.addAll(buildH801Dimmer5Channels());
                break;
            // Same five outputs and six effects as the H801 group, with identical names and
            // numbers.
            case DownLightFKDL101RGBWC://downLightFKDL101RGBWC
            case FL50W:
                channels.addAll(buildDownLightFKDL101RGBWCChannels());
                break;
            // Five dimmer outputs where 3 and 4 carry the white and yellow names, followed by the
            // same effects at 5 to 10 as the H801 group.
            case SonoffB1:
                channels.addAll(buildSonoffB1Channels());
                break;
            // Three types share the two-tap leakage layout of thirteen channels numbered 0 to 12.
            case Leakage:
            case Leakage200:
            case Leakage_FE:
                channels.addAll(buildLeakageChannels());
                break;
            // Leakage100 has a single tap and eight channels numbered 0 to 7.
            case Leakage100:
                channels.addAll(buildLeakage100Channels());
                break;
            // Leakage101 and Leakage102 get only three channels: tap 0, leak input 1 and
            // temperature 2.
            case Leakage101:
            case Leakage102:
                channels.addAll(buildLeakage101Channels());
                break;
            // Counter120 gets eleven inputs 0 to 10; Counter110 below gets an output and five
            // inputs with temperature at 1.
            case Counter120:
                channels.addAll(buildCounter120Channels());
                break;
            case Counter110:
                channels.addAll(buildCounter110Channels());
                break;
            // Both types use the IR gate layout: model channels at 0 to 2 followed by IR impulse
            // ranges from GateIr1mHelper constants.
            case GateIr_1M:
            case Gate111:
                channels.addAll(buildGateIr1mChannels());
                break;
            // Both types use the RF and IR gate layout with five model channels at 0 to 4 and
            // three ranges from GateRfIr1mHelper.
            case GateRf_1M:
            case Gate101:
                channels.addAll(buildGateRfIr1mChannels());
                break;
            // GateRf_FE uses four model channels at 0 to 3 and the UI ranges declared on
            // GateRfIrFeHelper.
            case GateRf_FE:
                channels.addAll(buildGateRfFeChannels());
                break;
            // Only RF impulse outputs are built here; any GSM and alarm channels for this type
            // come from the common blocks after the switch.
            case GuardGsmRf_1M:
                channels.addAll(buildGateRfIrGsm1mChannels());
                break;
            case YewelinkRelay:
                channels.addAll(buildYewelinkRelayChannels());
                break;
            // Both Esp01 variants share one builder, so the inverse variant has the same numbers
            // and names as the plain one.
            case Esp01:
            case Esp01Inverse:
                channels.addAll(buildEsp01Channels());
                break;
            // Five relay types share the single-output layout: output 0, button 1, inputs 2 and 3,
            // consumption 4, plus the energy-monitor channels of RelaySonoff100Helper whichever of
            // the five is being built.
            case RelaySonoff100:
            case RelaySonoff100Http:
            case RelaySonoffR2Power:
            case QiachipRelay:
            case BW_SS1:
                channels.addAll(buildRelaySonoff100Channels());
                break;
            // SonoffMini and SonoffR3 below repeat the same fixed five channels but read energy
            // monitors from their own helper singletons.
            case SonoffMini:
                channels.addAll(buildRelaySonoffMiniChannels());
                break;
            case SonoffR3:
                channels.addAll(buildSonoffR3Channels());
                break;
            // SonoffCisl adds its inputs in the order 2, 1, 3, so list order differs from channel
            // numbers for this type.
            case SonoffCisl:
                channels.addAll(buildSonoffCislChannels());
                break;
            // PZEM3_1M has fixed channels at 0 to 5 and at 22 to 24 with energy-monitor channels
            // between them in the list.
            case PZEM3_1M:
                channels.addAll(buildPZEM3_1MChannels());
                break;
            case PZEM3CH4_1M:
                channels.addAll(buildPZEM3CH4_1MChannels());
                break;
            // Three types share output 0, button 1 and sensors at 2, 3 and 4.
            case RelaySonoff300:
            case SonoffS55:
            case OittmSmartPlug:
                channels.addAll(buildRelaySonoff300Channels());
                break;
            // Barrier100 has one impulse output and two sensors; Barrier120 adds two LED-strip
            // outputs and shifts the sensors to 3 and 4.
            case Barrier100_1M:
                channels.addAll(buildBarrier100Channels());
                break;
            case Barrier120_1M:
                channels.addAll(buildBarrier120Channels());
                break;
            // The four gateway builders follow one rule: n impulse outputs at 0 to n-1 and the
            // opened and closed sensors at n and n+1.
            case Gateway100:
                channels.addAll(buildGateway100Channels());
                break;
            case Gateway110:
                channels.addAll(buildGateway110Channels());
                break;
            case Gateway120:
                channels.addAll(buildGateway120Channels());
                break;
            case Gateway140:
                channels.addAll(buildGateway140Channels());
                break;
            // The touch relay layout is output 0, button 1, temperature 2 and humidity 3, which
            // the public touch builders rebuild one channel at a time.
            case RelaySonoffTouch:
                channels.addAll(buildRelaySonoffTouchChannels());
                break;
            // Eight types share the ten-channel metering layout of buildRelaySonoffPowerChannels,
            // numbered 0 through 9 in list order.
            case RelaySonoffPower:
            case RelaySonoffPowerR2:
            case RelaySonoffPowerHttp:
            case RelaySonoffPowerR2Http:
            case BW_SHP2:
            case BW_SHP6:
            case BW_SHP8:
            case BW_SHP6_15:
                channels.addAll(buildRelaySonoffPowerChannels());
                break;
            // The next three types use the same ten numbers 0 to 9 as the power relay, each
            // through its own private single-channel builders.
            case Socket100_1M:
                channels.addAll(buildSocket100_1MChannels());
                break;
            case SmartWallSocket_KS621:
                channels.addAll(buildKS621Channels());
                break;
            case SmartSocket_DE2:
                channels.addAll(buildDE2Channels());
                break;
            // SP10 matches numbers 0 to 6 of the power layout and adds an LED dimmer at 7 instead
            // of sensors.
            case SmartSocket_SP10:
                channels.addAll(buildSP10Channels());
                break;
            // Four types share a layout with two outputs at 0 and 1 and no button, followed by
            // power, voltage, amperage and two kWh channels.
            case DigooNXSP202:
            case BW_SHP5:
            case BW_SHP7:
            case KOOGEEK_KLSP2:
                channels.addAll(buildDigooNXSP202Channels());
                break;
            // Three meter types share one eight-channel layout with no button channel; the power
            // reading starts at number 1 because the output takes 0.
            case MeterDDS238_4W:
            case MeterZMAi90:
            case BLSP3:
                channels.addAll(buildMeterDDS238_4WChannels());
                break;
            // MeterDC100 repeats the eight meter channels with the same numbers and adds
            // temperature at 8.
            case MeterDC100:
                channels.addAll(buildMeterDC100Channels());
                break;
            // Power100 has the power-relay numbers 0 to 6 plus temperature at 7.
            case Power100_1M:
                channels.addAll(buildPower100Channels());
                break;
            case Thermo111:
                channels.addAll(buildThermo111Channels());
                break;
            // Both variants share output, button, temperature, humidity, sensor at 4 and
            // RelayTempHumHelper energy-monitor channels.
            case RelayTemperatureHumidity:
            case RelayTemperatureHumidityHttp:
                channels.addAll(buildRelayTempHumChannels());
                break;
            // Boiler100 has three temperature inputs at 2 to 4; Boiler110 below has two at 2 and
            // 3.
            case Boiler100_1M:
                channels.addAll(buildChannels_Boiler100_1m());
                break;
            case Boiler110_1M:
                channels.addAll(buildChannels_Boiler110_1m());
                break;
            // Meteo100 is the only layout with no outputs: eight readings numbered 0 to 7 by a
            // running counter.
            case Meteo100_1M:
                channels.addAll(buildChannels_Meteo100_1m());
                break;
            // AnaviThermo takes all twelve channel names from
            // AnaviThermoHelper.getDefaultChannelName.
            case AnaviThermo:
                channels.addAll(buildChannels_AnaviThermo());
                break;
            // GateSys builds a clock input at 0 and four sensors at 1 to 4.
            case GateSys_1M:
                channels.addAll(buildChannels_GateSys1m());
                break;
            case DualPS1606:
                channels.addAll(buildChannels_DualPS1606());
                break;
            // Two thermostat types share output, button, temperature, humidity and a coolant
            // temperature at 4.
            case ThermoLimiter2Sensors_1M:
            case ThermoStat110:
                channels.addAll(buildThermoLimiter2Sensors1mChannels());
                break;
            case Sonoff4ChCond:
                channels.addAll(buildCondSonoff4ChChannels());
                break;
            // RelaySonoffLed gets one dimmer output at 0 and a motion input at 1.
            case RelaySonoffLed:
                channels.addAll(buildDimmerChannels());
                break;
            // These two types get just one dimmer output at 0.
            case EwelinkLightDimmer:
            case SonoffD1:
                channels.addAll(buildEwelinkLightDimmerChannels());
                break;
            // Two types share output 0, button 1 and relay input 2.
            case SonoffSlampher:
            case SS311KWS:
                channels.addAll(buildSlampherChannels());
                break;
            // The first dual relay puts its button at 2 and its inputs at 3 and 4, unlike the
            // DualR2 group, whose inputs are at 2 and 3.
            case RelaySonoffDual:
                channels.addAll(buildSonoffDualChannels());
                break;
            // These three types use the DualR2 layout, and the energy-monitor channels come from
            // RelaySonoffDualR2Helper for each of them.
            case RelaySonoffDualR2:
            case RelaySonoffDualR2Http:
            case AlbohesSh08:
                channels.addAll(buildSonoffDualR2Channels());
                break;
            case Link2Ch:
                channels.addAll(buildLink2ChChannels());
                break;
            // Four types share buildSonoff4ChChannels, whose energy monitors always come from
            // RelaySonoff4ChHelper.
            case RelaySonoff4Ch:
            case Relay4ChEsp8266:
            case Relay4ChEsp8266Http:
            case RelaySonoff4ChHttp:
                channels.addAll(buildSonoff4ChChannels());
                break;
            // Relay4Ch has no energy monitors but twelve fixed channels 0 to 11, including sensors
            // and an ADC channel.
            case Relay4Ch:
                channels.addAll(buildRelay4ChChannels());
                break;
            // The relay-board builders below end their output block with one or more inputs whose
            // names come from the matching helper class.
            case Relay4B:
                channels.addAll(buildRelay4BChannels());
                break;
            case Relay8B:
                channels.addAll(buildRelay8BChannels());
                break;
            case Relay16B:
                channels.addAll(buildRelay16BChannels());
                break;
            // Relay8BIR numbers its outputs from 1 and puts an extra channel at 0.
            case Relay8BIR:
                channels.addAll(buildRelay8BIRChannels());
                break;
            case Relay16BRF:
                channels.addAll(buildRelay16BRFChannels());
                break;
            case Relay32R:
                channels.addAll(buildRelay32RChannels());
                break;
            case Relay16R:
                channels.addAll(buildRelay16RChannels());
                break;
            case Relay8R:
                channels.addAll(buildRelay8RChannels());
                break;
            // Hover100 names every channel through Hover100Helper.getDefaultChannelName and adds
            // them in a non-sorted order.
            case Hover100:
                channels.addAll(buildChannels_Hover100());
                break;
            case SmartStrip5Ch:
            // CtrlGSM100 reuses the five-output strip layout; any GSM channels for it come from
            // buildGsmChannels below if its helper has a GSM helper.
            case CtrlGSM100:
                channels.addAll(buildSmartStrip5ChChannels());
                break;
            case Lighter200_1M:
                channels.addAll(buildLighter200_1mChannels());
                break;
            // Three types share the Lighter120 layout: outputs 0 and 1, inputs 2 and 3, button 4.
            case Lighter120_1M:
            case SC500W_1M:
            case BWSS4_1M:
                channels.addAll(buildLighter120_1mChannels());
                break;
            // The three T1 builders follow one rule: n outputs at 0 to n-1, sensors at n to n+2
            // and the button at n+3.
            case RelaySonoffT1_1:
            case RelaySonoffT1_1_HTTP:
                channels.addAll(buildSonoffT1_1Channels());
                break;
            case RelaySonoffT1_2:
            case RelaySonoffT1_2_HTTP:
                channels.addAll(buildSonoffT1_2Channels());
                break;
            case RelaySonoffT1_3:
            case RelaySonoffT1_3_HTTP:
                channels.addAll(buildSonoffT1_3Channels());
                break;
            // Both RF bridge variants share RF model channels at 0 and 1 and one impulse output
            // per SonoffRfBridgeHelper number.
            case SonoffRfBridge:
            case SonoffRfBridgeHttp:
                channels.addAll(buildSonoffRfBridgeChannels());
                break;
            case SonoffRfBridgeIr:
                channels.addAll(buildSonoffRfBridgeIrChannels());
                break;
            // The alarm bridge appends a discrete alarm output at 2 after its RF impulse outputs.
            case RfBridgeAlarm_1M:
                channels.addAll(buildRfBridgeAlarm1mChannels());
                break;
            // DeaDrive1M combines two impulse outputs, an input and a set of static UI channels;
            // DeaConfig1M below has only one static channel.
            case DeaDrive1M:
                channels.addAll(buildDeaDrive1MChannels());
                break;
            case DeaConfig1M:
                channels.addAll(buildDeaConfig1MChannels());
                break;
            // Both energy filters share output 0, energy-monitor channels and sensors at 6 to 8,
            // differing only in which helper supplies the monitors.
            case EnergyFilter1M:
                channels.addAll(buildEnergyFilter1mChannels());
                break;
            case EnergyFilter110:
                channels.addAll(buildEnergyFilter110Channels());
                break;
            // Both types use the valve output at 0 and read energy monitors from
            // JingvooSMAW713Helper.
            case JingvooSMAW713:
            case ValveJXS002:
                channels.addAll(buildJingvooSMAW713Channels());
                break;
            // Thermo8 and Thermo6 build all their temperature channels with a starting value of
            // -10000.
            case Thermo8:
                channels.addAll(buildChannels_Thermo8());
                break;
                case GosundP1:
                channels.addAll(buildChannels_GosundP1());
                break;
                // AeroClim9S mixes AnalogOut and AnalogIn channels and adds them in a non-sorted
                // order of numbers.
                case AeroClim9S:
                channels.addAll(buildAeroClim9SChannels());
                break;
                case Thermo6:
                channels.addAll(buildChannels_Thermo6());
                break;
                // SWUSB100 has output 0 and button 1; MILLSW10 below adds a temperature channel at
                // 2.
                case SWUSB100:
                channels.addAll(buildSWUSB100Channels());
                break;
                case MILLSW10:
                channels.addAll(buildMILLSW10Channels());
                break;
        }

        // Блок формирования каналов гсм
        channels.addAll(buildGsmChannels(controllerType));

        // Блок формирования каналов сигнализации
        channels.addAll(buildGuardChannels(controllerType));

        // Блок формирования виртуальных каналов
        channels.addAll(buildVirtualChannels(controllerType));

        // The list is returned as assembled, with no sorting by channel number and no merging of
        // channels that share a number, so list order is the order of the blocks above.
        return  channels;
    }

    /**
     * Returns no channels when the helper for this type has no GSM helper; otherwise exactly two
     * AnalogIn channels, the call channel first and the SMS channel second, each at the number the
     * GSM helper reports. Example: if getChannelNumberInCall() gives 20 and
     * getChannelNumberInSms() gives 21, the list is [call at 20, SMS at 21]. The result of
     * ControllersHelpersFactory.getHelper is used without a check, so it has to return a helper
     * for every type that reaches this method.
     */
    private static ArrayList<Channel> buildGsmChannels(ControllerType controllerType) {
        GsmHelper gsmHelper = ControllersHelpersFactory.getHelper(controllerType).getGsmHelper();
        // A fresh empty list is returned rather than null, so the caller's addAll can always take
        // the result.
        if (gsmHelper == null) return new ArrayList<>();

        ArrayList<Channel> channels = new ArrayList<>();
        int channelNumberInCall = gsmHelper.getChannelNumberInCall();
        int channelNumberInSms  = gsmHelper.getChannelNumberInSms();

        // Both GSM channels use channelType 0 and start at value 0; only their names and numbers
        // differ, and the numbers come entirely from the GSM helper.
        AnalogIn analogInChannelCall = new AnalogIn();
        analogInChannelCall.setName(AppCore.getContext().getString(R.string.controllers_channel_gsm_call));
        analogInChannelCall.setValue(0);
        analogInChannelCall.setNumber(channelNumberInCall);
        analogInChannelCall.setChannelType(0);
        channels.add(analogInChannelCall);
        AnalogIn analogInChannelSms = new AnalogIn();
        analogInChannelSms.setName(AppCore.getContext().getString(R.string.controllers_channel_gsm_sms));
        analogInChannelSms.setValue(0);
        analogInChannelSms.setNumber(channelNumberInSms);
        analogInChannelSms.setChannelType(0);
        channels.add(analogInChannelSms);
        return channels;
    }

    /**
     * Builds one AnalogIn per alarm sensor, numbered consecutively from the first number the guard
     * helper reports. All of them share one localized name, so the number is the only thing that
     * tells them apart. Without a guard helper the result is an empty list.
     */
    private static ArrayList<Channel> buildGuardChannels(ControllerType controllerType) {
        GuardHelper guardHelper = ControllersHelpersFactory.getHelper(controllerType).getGuardHelper();
        if (guardHelper == null) return new ArrayList<>();

        ArrayList<Channel> channels = new ArrayList<>();
        int firstAlarmChannelNumber  = guardHelper.getNumberOfFirstChannelOfAlarmSensors();
        int countAlarmChannelNumber  = guardHelper.getCountOfChannelsOfAlarmSensors();

        // The bound is first plus count, exclusive: with first 16 and count 4 the loop makes
        // channels 16, 17, 18 and 19, and a count of 0 or less makes none.
        for (int number = firstAlarmChannelNumber; number < (firstAlarmChannelNumber + countAlarmChannelNumber); number++) {
            AnalogIn analogInChannelAlarm = new AnalogIn();
            analogInChannelAlarm.setName(AppCore.getContext().getString(R.string.controllers_channel_alarm_sensors));
            analogInChannelAlarm.setValue(0);
            analogInChannelAlarm.setNumber(number);
            analogInChannelAlarm.setChannelType(0);
            channels.add(analogInChannelAlarm);
        }
        return channels;
    }

    /**
     * Public; always returns exactly one AnalogOut with channelType 1 and value 0, numbered by
     * ControllersHelper.getNumberOfChannelOfVirtualChannels for the given type.
     * buildDefaultChannels appends it last for every non-null type, so every default list for a
     * known controller ends with this channel.
     */
    public static ArrayList<Channel> buildVirtualChannels(ControllerType controllerType) {
        ArrayList<Channel> channels = new ArrayList<>();

        int numberOfChannelOfVirtualChannels = ControllersHelper.getNumberOfChannelOfVirtualChannels(controllerType);
        // Resources is fetched once through AppCore and reused for the name lookup.
        Resources resources = AppCore.getContext().getResources();
        AnalogOut analogOut1 = new AnalogOut();
        analogOut1.setName(resources.getString(R.string.virtual_channel_default_channelName));
        analogOut1.setValue(0);
        analogOut1.setNumber(numberOfChannelOfVirtualChannels);
        analogOut1.setChannelType(1);
        channels.add(analogOut1);

        return channels;
    }

    /**
     * Four channels: two outputs at 0 and 1 built by buildOutImpulseChannel (channelType 5) and
     * two channels at 2 and 3 built by buildInStaticChannel, which returns AnalogOut objects with
     * channelType 0. Names end in " 1" and " 2" so the members of each pair can be told apart.
     */
    private static ArrayList<Channel> buildRolletTwoInChannels() {
        ArrayList<Channel> channels = new ArrayList<>();

        // Resources is read once and reused for all four names, and each name is the localized
        // label with a space and an index appended.
        Resources resources = AppCore.getContext().getResources();
        Channel outImpulseChannel1 = buildOutImpulseChannel(0, resources.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        Channel outImpulseChannel2 = buildOutImpulseChannel(1, resources.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        Channel channelIn1 = buildInStaticChannel(2, resources.getString(R.string.controllers_relay_in_default_channelName) + " 1");
        Channel channelIn2 = buildInStaticChannel(3, resources.getString(R.string.controllers_relay_in_default_channelName) + " 2");

        channels.add(outImpulseChannel1);
        channels.add(outImpulseChannel2);
        channels.add(channelIn1);
        channels.add(channelIn2);

        return  channels;
    }

    /**
     * Used by five roller and switch types; yields outputs at 0 and 1 with channelType 5 and
     * channels at 2 and 3 with channelType 0, all AnalogOut, added in number order.
     */
    private static ArrayList<Channel> buildRolletWithoutInChannels() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();
        Channel outImpulseChannel1 = buildOutImpulseChannel(0, resources.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        Channel outImpulseChannel2 = buildOutImpulseChannel(1, resources.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        Channel channelIn1 = buildInStaticChannel(2, resources.getString(R.string.controllers_relay_in_default_channelName) + " 1");
        Channel channelIn2 = buildInStaticChannel(3, resources.getString(R.string.controllers_relay_in_default_channelName) + " 2");

        channels.add(outImpulseChannel1);
        channels.add(outImpulseChannel2);
        channels.add(channelIn1);
        channels.add(channelIn2);

        return  channels;
    }

    /**
     * Two relay outputs at 0 and 1 (AnalogOut, channelType 1) and two relay inputs at 2 and 3
     * (AnalogIn, channelType 0), added in number order. Outputs use the out default name and
     * inputs the in default name, each with " 1" or " 2" appended.
     */
    private static ArrayList<Channel> buildRelay22Channels() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();
        AnalogOut analogOut1 = new AnalogOut();
        analogOut1.setName(resources.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        analogOut1.setValue(0);
        analogOut1.setNumber(0);
        analogOut1.setChannelType(1);
        AnalogOut analogOut2 = new AnalogOut();
        analogOut2.setName(resources.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        analogOut2.setValue(0);
        analogOut2.setNumber(1);
        analogOut2.setChannelType(1);

        AnalogIn analogIn1 = new AnalogIn();
        analogIn1.setName(resources.getString(R.string.controllers_relay_in_default_channelName) + " 1");
        analogIn1.setValue(0);
        analogIn1.setNumber(2);
        analogIn1.setChannelType(0);
        AnalogIn analogIn2 = new AnalogIn();
        analogIn2.setName(resources.getString(R.string.controllers_relay_in_default_channelName) + " 2");
        analogIn2.setValue(0);
        analogIn2.setNumber(3);
        analogIn2.setChannelType(0);

        // Outputs are added before inputs, so the list positions 0 to 3 match the channel numbers
        // 0 to 3.
        channels.add(analogOut1);
        channels.add(analogOut2);
        channels.add(analogIn1);
        channels.add(analogIn2);

        return  channels;
    }

    /**
     * Starts with the same four channels as buildRelay22Channels at numbers 0 to 3, then appends
     * five channels for each energy monitor of the RelaySonoffDualR2Helper singleton. An empty or
     * null monitor list adds nothing, leaving just the four fixed channels.
     */
    private static ArrayList<Channel> buildSonoffDualR2Channels() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();
        AnalogOut analogOut1 = new AnalogOut();
        analogOut1.setName(resources.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        analogOut1.setValue(0);
        analogOut1.setNumber(0);
        analogOut1.setChannelType(1);
        AnalogOut analogOut2 = new AnalogOut();
        analogOut2.setName(resources.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        analogOut2.setValue(0);
        analogOut2.setNumber(1);
        analogOut2.setChannelType(1);

        AnalogIn analogIn1 = new AnalogIn();
        analogIn1.setName(resources.getString(R.string.controllers_relay_in_default_channelName) + " 1");
        analogIn1.setValue(0);
        analogIn1.setNumber(2);
        analogIn1.setChannelType(0);
        AnalogIn analogIn2 = new AnalogIn();
        analogIn2.setName(resources.getString(R.string.controllers_relay_in_default_channelName) + " 2");
        analogIn2.setValue(0);
        analogIn2.setNumber(3);
        analogIn2.setChannelType(0);

        channels.add(analogOut1);
        channels.add(analogOut2);
        channels.add(analogIn1);
        channels.add(analogIn2);
        // Energy-monitor channels carry the numbers their monitor reports, so their position after
        // the four fixed channels says nothing about their numbers.
        channels.addAll(buildChannelsOfEnergyMonitors(RelaySonoffDualR2Helper.getInstance().getEnergyMonitorHelpers()));

        return  channels;
    }


    /**
     * Same four fixed channels at 0 to 3 as the other two-relay builders, followed by the channels
     * of each energy monitor from the Link2ChHelper singleton.
     */
    private static ArrayList<Channel> buildLink2ChChannels(){

        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut ch = new AnalogOut();
        ch.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        ch.setValue(0);
        ch.setNumber(0);
        ch.setChannelType(1);
        channels.add(ch);

        AnalogOut ch2 = new AnalogOut();
        ch2.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        ch2.setValue(0);
        ch2.setNumber(1);
        ch2.setChannelType(1);
        channels.add(ch2);

        AnalogIn ch3 = new AnalogIn();
        ch3.setName(res.getString(R.string.controllers_relay_in_default_channelName) + " 1");
        ch3.setValue(0);
        ch3.setNumber(2);
        ch3.setChannelType(0);
        channels.add(ch3);

        AnalogIn ch4 = new AnalogIn();
        ch4.setName(res.getString(R.string.controllers_relay_in_default_channelName) + " 2");
        ch4.setValue(0);
        ch4.setNumber(3);
        ch4.setChannelType(0);
        channels.add(ch4);

        // The monitor list is read from the singleton on each call, so the number of trailing
        // channels follows whatever that helper returns at the time, five per monitor.
        ArrayList<EnergyMonitorHelper> energyMonitors = Link2ChHelper.getInstance().getEnergyMonitorHelpers();
        channels.addAll(buildChannelsOfEnergyMonitors(energyMonitors));

        return channels;
    }

    /**
     * Builds relays at 0 and 1, inputs at 2 and 3, an ADC input at 12, then energy-monitor
     * channels and finally three sensor channels at 9, 10 and 11, so list order does not follow
     * channel numbers. Example: with no energy monitors the numbers appear as 0, 1, 2, 3, 12, 9,
     * 10, 11.
     */
    private static ArrayList<Channel> buildRelay22EChannels(){

        ArrayList<Channel> channels = new ArrayList<>();
        Resources resources = AppCore.getContext().getResources();

        AnalogOut ch = new AnalogOut();
        ch.setName(resources.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        ch.setValue(0);
        ch.setNumber(0);
        ch.setChannelType(1);
        channels.add(ch);

        AnalogOut ch2 = new AnalogOut();
        ch2.setName(resources.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        ch2.setValue(0);
        ch2.setNumber(1);
        ch2.setChannelType(1);
        channels.add(ch2);

        AnalogIn ch3 = new AnalogIn();
        ch3.setName(resources.getString(R.string.controllers_relay_in_default_channelName) + " 1");
        ch3.setValue(0);
        ch3.setNumber(2);
        ch3.setChannelType(0);
        channels.add(ch3);

        AnalogIn ch4 = new AnalogIn();
        ch4.setName(resources.getString(R.string.controllers_relay_in_default_channelName) + " 2");
        ch4.setValue(0);
        ch4.setNumber(3);
        ch4.setChannelType(0);
        channels.add(ch4);

        // The ADC input is added fifth but numbered 12, above the three sensor numbers 9 to 11
        // that are appended at the end of the method.
        AnalogIn ch5 = new AnalogIn();
        ch5.setName(resources.getString(R.string.controllers_channel_adc));
        ch5.setValue(0);
        ch5.setNumber(12);
        ch5.setChannelType(0);
        channels.add(ch5);

        ArrayList<EnergyMonitorHelper> energyMonitors = Relay22EHelper.getInstance().getEnergyMonitorHelpers();
        channels.addAll(buildChannelsOfEnergyMonitors(energyMonitors));

        // The sensor channels come from the public single-channel builders below, so their numbers
        // here always match what those builders return when called on their own.
        ArrayList<Channel> sensorsChannels = buildChannelsSensors_Relay22E();
        channels.addAll(sensorsChannels);


        return channels;
    }

    /**
     * Returns sensors 1, 2 and 3 in that order at numbers 9, 10 and 11, each a fresh AnalogIn.
     */
    private static ArrayList<Channel> buildChannelsSensors_Relay22E(){

        ArrayList<Channel> channels = new  ArrayList<>();

        channels.add(buildChannelSensor1_Relay22E());
        channels.add(buildChannelSensor2_Relay22E());
        channels.add(buildChannelSensor3_Relay22E());

        return channels;
    }

    /**
     * Public so a single sensor channel can be built with the same number 9 and name as in the
     * default Relay22E list; the name is the localized sensor label plus " 1" and the channelType
     * is 0.
     */
    public static Channel buildChannelSensor1_Relay22E(){

        AnalogIn channelSensor1 = new AnalogIn();
        channelSensor1.setName(AppCore.getContext().getString(R.string.sensor) + " 1");
        channelSensor1.setValue(0);
        channelSensor1.setNumber(9);
        channelSensor1.setChannelType(0);

        return channelSensor1;
    }

    /**
     * Same pattern as sensor 1, at number 10 with the suffix " 2".
     */
    public static Channel buildChannelSensor2_Relay22E(){

        AnalogIn channelSensor2 = new AnalogIn();
        channelSensor2.setName(AppCore.getContext().getString(R.string.sensor) + " 2");
        channelSensor2.setValue(0);
        channelSensor2.setNumber(10);
        channelSensor2.setChannelType(0);

        return channelSensor2;
    }

    /**
     * Sensor 3 at number 11 with " 3"; together the three sensors fill the numbers between input 3
     * and the ADC input at 12 only partly, leaving 4 to 8 for other channels such as energy
     * monitors.
     */
    public static Channel buildChannelSensor3_Relay22E(){

        AnalogIn channelSensor3 = new AnalogIn();
        channelSensor3.setName(AppCore.getContext().getString(R.string.sensor) + " 3");
        channelSensor3.setValue(0);
        channelSensor3.setNumber(11);
        channelSensor3.setChannelType(0);

        return channelSensor3;
    }

    /**
     * Flattens monitors into one list, five channels per monitor in the helper's order; a null or
     * empty list gives a new empty list. Example: two monitors give ten channels, the first five
     * from the first monitor. A null element inside the list adds nothing, because
     * buildChannelsOfEnergyMonitor returns an empty list for null.
     */
    private static ArrayList<Channel> buildChannelsOfEnergyMonitors(ArrayList<EnergyMonitorHelper> energyMonitors){

        if(energyMonitors == null || energyMonitors.size() == 0)
            return new ArrayList<>();

        ArrayList<Channel> channels = new ArrayList<>();

        for (EnergyMonitorHelper energyMonitor : energyMonitors){

            channels.addAll(buildChannelsOfEnergyMonitor(energyMonitor));
        }

        return channels;
    }

    /**
     * Public. Returns power, voltage, amperage and two kWh total channels, all AnalogIn with
     * channelType 0 and value 0, each numbered by the matching getter of the monitor. The two
     * total channels get the same name and differ only in number, one from
     * getChannelNumberTotalSmallWord and the other from getChannelNumberTotalBigWord.
     */
    public static ArrayList<Channel> buildChannelsOfEnergyMonitor(EnergyMonitorHelper energyMonitor){

        // A null monitor yields an empty list so the loop in buildChannelsOfEnergyMonitors can
        // skip it without a separate check.
        if(energyMonitor == null) return new ArrayList<>();

        ArrayList<Channel> channels = new ArrayList<>();
        Resources resources = AppCore.getContext().getResources();

        // The suffix is appended only when getNumberMonitor() is above 0: monitor 2 gives names
        // such as the power label followed by " 2", while monitor 0 or a negative number leaves
        // all five names without a suffix.
        String nameChannelSuffix = "";
        if(energyMonitor.getNumberMonitor() > 0)
            nameChannelSuffix = " " + Integer.toString(energyMonitor.getNumberMonitor());

        // Channel objects are built in the same order as they are added below, so within one
        // monitor's block the list positions always run power, voltage, amperage, small word, big
        // word.
        AnalogIn channelPower;
        channelPower = new AnalogIn();
        channelPower.setName(resources.getString(R.string.controllers_channel_power) + nameChannelSuffix); //мощность
        channelPower.setValue(0);
        channelPower.setNumber(energyMonitor.getChannelNumberPower());
        channelPower.setChannelType(0);

        AnalogIn channelVoltage;
        channelVoltage = new AnalogIn();
        channelVoltage.setName(resources.getString(R.string.controllers_channel_voltage) + nameChannelSuffix); //напряжение
        channelVoltage.setValue(0);
        channelVoltage.setNumber(energyMonitor.getChannelNumberVoltage());
        channelVoltage.setChannelType(0);

        AnalogIn channelAmperage;
        channelAmperage = new AnalogIn();
        channelAmperage.setName(resources.getString(R.string.controllers_channel_amperage) + nameChannelSuffix); //сила тока
        channelAmperage.setValue(0);
        channelAmperage.setNumber(energyMonitor.getChannelNumberAmperage());
        channelAmperage.setChannelType(0);

        AnalogIn channelTotalSmallWord;
        channelTotalSmallWord = new AnalogIn();
        channelTotalSmallWord.setName(AppCore.getContext().getResources().getString(R.string.unit_label_kw_h) + nameChannelSuffix);
        channelTotalSmallWord.setValue(0);
        channelTotalSmallWord.setNumber(energyMonitor.getChannelNumberTotalSmallWord());
        channelTotalSmallWord.setChannelType(0);

        AnalogIn channelTotalBigWord;
        channelTotalBigWord = new AnalogIn();
        channelTotalBigWord.setName(AppCore.getContext().getResources().getString(R.string.unit_label_kw_h) + nameChannelSuffix);
        channelTotalBigWord.setValue(0);
        channelTotalBigWord.setNumber(energyMonitor.getChannelNumberTotalBigWord());
        channelTotalBigWord.setChannelType(0);

        // The small word is added before the big word, so within each monitor block the lower
        // total word always comes fourth and the higher one fifth.
        channels.add(channelPower);
        channels.add(channelVoltage);
        channels.add(channelAmperage);
        channels.add(channelTotalSmallWord);
        channels.add(channelTotalBigWord);

        return channels;
    }

    /**
     * Three relay outputs at 0 to 2 with channelType 1, then three inputs at 3 to 5 with
     * channelType 0. Variable names do not follow numbers (ch5 is output 3), but the list order
     * does follow the numbers 0 to 5.
     */
    private static ArrayList<Channel> buildRelay133Channels(){

        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut ch = new AnalogOut();
        ch.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        ch.setValue(0);
        ch.setNumber(0);
        ch.setChannelType(1);
        channels.add(ch);

        AnalogOut ch2 = new AnalogOut();
        ch2.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        ch2.setValue(0);
        ch2.setNumber(1);
        ch2.setChannelType(1);
        channels.add(ch2);

        AnalogOut ch5 = new AnalogOut();
        ch5.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 3");
        ch5.setValue(0);
        ch5.setNumber(2);
        ch5.setChannelType(1);
        channels.add(ch5);

        AnalogIn ch3 = new AnalogIn();
        ch3.setName(res.getString(R.string.controllers_relay_in_default_channelName) + " 1");
        ch3.setValue(0);
        ch3.setNumber(3);
        ch3.setChannelType(0);
        channels.add(ch3);

        AnalogIn ch4 = new AnalogIn();
        ch4.setName(res.getString(R.string.controllers_relay_in_default_channelName) + " 2");
        ch4.setValue(0);
        ch4.setNumber(4);
        ch4.setChannelType(0);
        channels.add(ch4);

        AnalogIn ch6 = new AnalogIn();
        ch6.setName(res.getString(R.string.controllers_relay_in_default_channelName) + " 3");
        ch6.setValue(0);
        ch6.setNumber(5);
        ch6.setChannelType(0);
        channels.add(ch6);

        return channels;
    }

    /**
     * Thirteen channels numbered 0 to 12 in list order: two tap outputs, two leak inputs, two
     * tap-position time inputs, two amperage inputs, a button and four counter inputs. Every
     * channel except the two taps is an AnalogIn with channelType 0 and starting value 0.
     */
    private static ArrayList<Channel> buildLeakageChannels() {

        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut ch = new AnalogOut();
        ch.setName(res.getString(R.string.controllers_channel_tap1));
        ch.setValue(0);
        ch.setNumber(0);
        ch.setChannelType(1);
        channels.add(ch);

        AnalogOut ch2 = new AnalogOut();
        ch2.setName(res.getString(R.string.controllers_channel_tap2));
        ch2.setValue(0);
        ch2.setNumber(1);
        ch2.setChannelType(1);
        channels.add(ch2);

        AnalogIn ch3 = new AnalogIn();
        ch3.setName(res.getString(R.string.controllers_channel_leakage1));
        ch3.setValue(0);
        ch3.setNumber(2);
        ch3.setChannelType(0);
        channels.add(ch3);

        AnalogIn ch4 = new AnalogIn();
        ch4.setName(res.getString(R.string.controllers_channel_leakage2));
        ch4.setValue(0);
        ch4.setNumber(3);
        ch4.setChannelType(0);
        channels.add(ch4);

        AnalogIn ch5 = new AnalogIn();
        ch5.setName(res.getString(R.string.controllers_channel_leakage_time_of_cur_position_tap1));
        ch5.setValue(0);
        ch5.setNumber(4);
        ch5.setChannelType(0);
        channels.add(ch5);

        AnalogIn ch6 = new AnalogIn();
        ch6.setName(res.getString(R.string.controllers_channel_leakage_time_of_cur_position_tap2));
        ch6.setValue(0);
        ch6.setNumber(5);
        ch6.setChannelType(0);
        channels.add(ch6);

        AnalogIn ch7 = new AnalogIn();
        ch7.setName(res.getString(R.string.controllers_channel_amperage) +  " 1");
        ch7.setValue(0);
        ch7.setNumber(6);
        ch7.setChannelType(0);
        channels.add(ch7);

        AnalogIn ch8 = new AnalogIn();
        ch8.setName(res.getString(R.string.controllers_channel_amperage) +  " 2");
        ch8.setValue(0);
        ch8.setNumber(7);
        ch8.setChannelType(0);
        channels.add(ch8);

        AnalogIn ch9 = new AnalogIn();
        ch9.setName(res.getString(R.string.controllers_channel_button));
        ch9.setValue(0);
        ch9.setNumber(8);
        ch9.setChannelType(0);
        channels.add(ch9);

        // Counter inputs 9 and 10 both carry suffix " 1" and 11 and 12 both carry " 2", so only
        // the number separates channels with the same name.
        AnalogIn ch10 = new AnalogIn();
        ch10.setName(res.getString(R.string.controllers_channel_in_counter) +  " 1");
        ch10.setValue(0);
        ch10.setNumber(9);
        ch10.setChannelType(0);
        channels.add(ch10);

        AnalogIn ch11 = new AnalogIn();
        ch11.setName(res.getString(R.string.controllers_channel_in_counter) +  " 1");
        ch11.setValue(0);
        ch11.setNumber(10);
        ch11.setChannelType(0);
        channels.add(ch11);

        AnalogIn ch12 = new AnalogIn();
        ch12.setName(res.getString(R.string.controllers_channel_in_counter) +  " 2");
        ch12.setValue(0);
        ch12.setNumber(11);
        ch12.setChannelType(0);
        channels.add(ch12);

        AnalogIn ch13 = new AnalogIn();
        ch13.setName(res.getString(R.string.controllers_channel_in_counter) +  " 2");
        ch13.setValue(0);
        ch13.setNumber(12);
        ch13.setChannelType(0);
        channels.add(ch13);

        return channels;
    }

    /**
     * Single-tap layout numbered 0 to 7 in list order: tap output 0, leak inputs 1 and 2, position
     * time 3, amperage 4, button 5, and two counter inputs 6 and 7 sharing one name without a
     * suffix.
     */
    private static ArrayList<Channel> buildLeakage100Channels() {

        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut ch = new AnalogOut();
        ch.setName(res.getString(R.string.controllers_channel_tap1));
        ch.setValue(0);
        ch.setNumber(0);
        ch.setChannelType(1);
        channels.add(ch);

        AnalogIn ch3 = new AnalogIn();
        ch3.setName(res.getString(R.string.controllers_channel_leakage1));
        ch3.setValue(0);
        ch3.setNumber(1);
        ch3.setChannelType(0);
        channels.add(ch3);

        AnalogIn ch4 = new AnalogIn();
        ch4.setName(res.getString(R.string.controllers_channel_leakage2));
        ch4.setValue(0);
        ch4.setNumber(2);
        ch4.setChannelType(0);
        channels.add(ch4);

        AnalogIn ch5 = new AnalogIn();
        ch5.setName(res.getString(R.string.controllers_channel_leakage_time_of_cur_position_tap));
        ch5.setValue(0);
        ch5.setNumber(3);
        ch5.setChannelType(0);
        channels.add(ch5);

        AnalogIn ch7 = new AnalogIn();
        ch7.setName(res.getString(R.string.controllers_channel_amperage));
        ch7.setValue(0);
        ch7.setNumber(4);
        ch7.setChannelType(0);
        channels.add(ch7);

        AnalogIn ch9 = new AnalogIn();
        ch9.setName(res.getString(R.string.controllers_channel_button));
        ch9.setValue(0);
        ch9.setNumber(5);
        ch9.setChannelType(0);
        channels.add(ch9);

        AnalogIn ch10 = new AnalogIn();
        ch10.setName(res.getString(R.string.controllers_channel_in_counter));
        ch10.setValue(0);
        ch10.setNumber(6);
        ch10.setChannelType(0);
        channels.add(ch10);

        AnalogIn ch12 = new AnalogIn();
        ch12.setName(res.getString(R.string.controllers_channel_in_counter));
        ch12.setValue(0);
        ch12.setNumber(7);
        ch12.setChannelType(0);
        channels.add(ch12);

        return channels;
    }

    /**
     * Three channels in number order: tap output 0 with channelType 1, leak input 1 and
     * temperature input 2, both AnalogIn with channelType 0.
     */
    private static ArrayList<Channel> buildLeakage101Channels() {

        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut ch = new AnalogOut();
        ch.setName(res.getString(R.string.controllers_channel_tap));
        ch.setValue(0);
        ch.setNumber(0);
        ch.setChannelType(1);
        channels.add(ch);

        AnalogIn ch3 = new AnalogIn();
        ch3.setName(res.getString(R.string.controllers_channel_leakage));
        ch3.setValue(0);
        ch3.setNumber(1);
        ch3.setChannelType(0);
        channels.add(ch3);

        AnalogIn ch4 = new AnalogIn();
        ch4.setName(res.getString(R.string.controllers_channel_temperature));
        // The temperature channel starts at -10000 rather than 0, like the channels of the
        // multi-sensor builders further down; the other two channels in this list start at 0.
        ch4.setValue(-10000);
        ch4.setNumber(2);
        ch4.setChannelType(0);
        channels.add(ch4);

        return channels;
    }

    /**
     * Eleven AnalogIn channels numbered 0 to 10 in list order: eight counter inputs sharing one
     * name without a suffix, then temperature 8, humidity 9 and pressure 10. Pairs are created and
     * then added together, which keeps list order equal to number order.
     */
    private static ArrayList<Channel> buildCounter120Channels() {

        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogIn ch = new AnalogIn();
        ch.setName(res.getString(R.string.controllers_channel_in_counter));
        ch.setValue(0);
        ch.setNumber(0);
        ch.setChannelType(0);

        AnalogIn ch2 = new AnalogIn();
        ch2.setName(res.getString(R.string.controllers_channel_in_counter));
        ch2.setValue(0);
        ch2.setNumber(1);
        ch2.setChannelType(0);
        channels.add(ch);
        channels.add(ch2);

        AnalogIn ch3 = new AnalogIn();
        ch3.setName(res.getString(R.string.controllers_channel_in_counter));
        ch3.setValue(0);
        ch3.setNumber(2);
        ch3.setChannelType(0);

        AnalogIn ch4 = new AnalogIn();
        ch4.setName(res.getString(R.string.controllers_channel_in_counter));
        ch4.setValue(0);
        ch4.setNumber(3);
        ch4.setChannelType(0);
        channels.add(ch3);
        channels.add(ch4);

        AnalogIn ch5 = new AnalogIn();
        ch5.setName(res.getString(R.string.controllers_channel_in_counter));
        ch5.setValue(0);
        ch5.setNumber(4);
        ch5.setChannelType(0);

        AnalogIn ch5_ = new AnalogIn();
        ch5_.setName(res.getString(R.string.controllers_channel_in_counter));
        ch5_.setValue(0);
        ch5_.setNumber(5);
        ch5_.setChannelType(0);
        channels.add(ch5);
        channels.add(ch5_);

        AnalogIn ch6 = new AnalogIn();
        ch6.setName(res.getString(R.string.controllers_channel_in_counter));
        ch6.setValue(0);
        ch6.setNumber(6);
        ch6.setChannelType(0);

        AnalogIn ch7 = new AnalogIn();
        ch7.setName(res.getString(R.string.controllers_channel_in_counter));
        ch7.setValue(0);
        ch7.setNumber(7);
        ch7.setChannelType(0);
        channels.add(ch6);
        channels.add(ch7);

        AnalogIn ch8 = new AnalogIn();
        ch8.setName(res.getString(R.string.controllers_channel_temperature));
        ch8.setValue(0);
        ch8.setNumber(8);
        ch8.setChannelType(0);
        channels.add(ch8);

        AnalogIn ch9 = new AnalogIn();
        ch9.setName(res.getString(R.string.controllers_channel_humidity));
        ch9.setValue(0);
        ch9.setNumber(9);
        ch9.setChannelType(0);
        channels.add(ch9);

        AnalogIn ch10 = new AnalogIn();
        ch10.setName(res.getString(R.string.controllers_channel_pressure));
        ch10.setValue(0);
        ch10.setNumber(10);
        ch10.setChannelType(0);
        channels.add(ch10);

        return channels;
    }

    /**
     * Produces an output at 0 named by controllers_channel_out, counters at 2 to 5 and temperature
     * at 1. Because the temperature channel is appended last, the numbers appear in the list as 0,
     * 2, 3, 4, 5, 1.
     */
    private static ArrayList<Channel> buildCounter110Channels() {

        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        // The localized string is passed whole as the output's name, with no index appended, since
        // there is only one output.
        String suffixNameChannelOut = res.getString(R.string.controllers_channel_out);
        channels.add(buildOutDiscreteChannel(0, suffixNameChannelOut));

        AnalogIn ch1_ = new AnalogIn();
        ch1_.setName(res.getString(R.string.controllers_channel_in_counter));
        ch1_.setValue(0);
        ch1_.setNumber(2);
        ch1_.setChannelType(0);

        AnalogIn ch2 = new AnalogIn();
        ch2.setName(res.getString(R.string.controllers_channel_in_counter));
        ch2.setValue(0);
        ch2.setNumber(3);
        ch2.setChannelType(0);
        channels.add(ch1_);
        channels.add(ch2);

        AnalogIn ch3 = new AnalogIn();
        ch3.setName(res.getString(R.string.controllers_channel_in_counter));
        ch3.setValue(0);
        ch3.setNumber(4);
        ch3.setChannelType(0);

        AnalogIn ch4 = new AnalogIn();
        ch4.setName(res.getString(R.string.controllers_channel_in_counter));
        ch4.setValue(0);
        ch4.setNumber(5);
        ch4.setChannelType(0);
        channels.add(ch3);
        channels.add(ch4);

        AnalogIn ch5 = new AnalogIn();
        ch5.setName(res.getString(R.string.controllers_channel_temperature));
        ch5.setValue(0);
        ch5.setNumber(1);
        ch5.setChannelType(0);
        channels.add(ch5);

        return channels;
    }

    //region Gate IR 1M
    private static ArrayList<Channel> buildGateIr1mChannels(){

        // Model channels numbered 0, 1 and 2 come first, followed by the impulse channels whose
        // numbers are the inclusive ranges declared as constants on GateIr1mHelper.
        ArrayList<Channel> channells = new ArrayList<>();

        ArrayList<Channel> modelChannels = buildModelChannels_GateIr1M();
        channells.addAll(modelChannels);

        ArrayList<Channel> uiChannels = buildUiChannels_GateIr1M();
        channells.addAll(uiChannels);

        return channells;
    }

    /**
     * Each IR output number from CHANNEL_NUMBER_IR_OUT_FIRST to CHANNEL_NUMBER_IR_OUT_LAST gets an
     * impulse output (channelType 5), then each IR input number gets an impulse input (channelType
     * 4). Both bounds are inclusive: a range of 10 to 13 gives four channels, and a LAST below
     * FIRST gives none.
     */
    private static ArrayList<Channel> buildUiChannels_GateIr1M(){

        ArrayList<Channel> uiChannels = new ArrayList<>();

        for(int channelNumber = GateIr1mHelper.CHANNEL_NUMBER_IR_OUT_FIRST;
                            channelNumber <= GateIr1mHelper.CHANNEL_NUMBER_IR_OUT_LAST;
                            channelNumber++){

            // These channels are named with an empty string, unlike the model channels, which take
            // localized names.
            Channel uiChannelIrOut = buildOutImpulseChannel(channelNumber,"");
            uiChannels.add(uiChannelIrOut);
        }

        for(int channelNumber = GateIr1mHelper.CHANNEL_NUMBER_IR_IN_FIRST;
                            channelNumber <= GateIr1mHelper.CHANNEL_NUMBER_IR_IN_LAST;
                            channelNumber++){

            // Impulse inputs are built by buildInImpulseChannel, which returns an AnalogOut too;
            // only the channelType 4 distinguishes them from the outputs above.
            Channel uiChannelIrIn = buildInImpulseChannel(channelNumber,"");
            uiChannels.add(uiChannelIrIn);
        }

        return uiChannels;

    }

    //endregion

    //region Gate IR 1M + RF

    private static ArrayList<Channel> buildGateRfIr1mChannels(){

        // Five model channels at 0 to 4 (two RF, two IR and one temperature) then the UI impulse
        // channels from the GateRfIr1mHelper ranges.
        ArrayList<Channel> channells = new ArrayList<>();

        ArrayList<Channel> modelChannels = buildModelChannels_GateRfIr1M();
        channells.addAll(modelChannels);

        ArrayList<Channel> uiChannels = buildUiChannels_GateRfIr1M();
        channells.addAll(uiChannels);

        return channells;
    }

	/**
	 * Three inclusive ranges from GateRfIr1mHelper constants, in RF, IR out, IR in order: the
	 * first two become impulse outputs (channelType 5) and the last impulse inputs (channelType
	 * 4), all unnamed. The order of the loops fixes the list order; the channel numbers come only
	 * from the constants.
	 */
	private static ArrayList<Channel> buildUiChannels_GateRfIr1M() {

		ArrayList<Channel> list = new ArrayList<Channel>();

		//RF Encoder
		for (int i = GateRfIr1mHelper.CHANNEL_NUMBER_RF_FIRST; i<= GateRfIr1mHelper.CHANNEL_NUMBER_RF_LAST; i++){
			Channel current = buildOutImpulseChannel(i, "");
			list.add(current);
		}

		//IR Out
		for (int i = GateRfIr1mHelper.CHANNEL_NUMBER_IR_OUT_FIRST; i<= GateRfIr1mHelper.CHANNEL_NUMBER_IR_OUT_LAST; i++){
			Channel current = buildOutImpulseChannel(i, "");
			list.add(current);
		}

		//IR In
		for (int i = GateRfIr1mHelper.CHANNEL_NUMBER_IR_IN_FIRST; i<= GateRfIr1mHelper.CHANNEL_NUMBER_IR_IN_LAST; i++){
			Channel current = buildInImpulseChannel(i, "");
			list.add(current);
		}

		return list;
	}

	/**
	 * Only the RF impulse outputs over the GuardGsmRf1mHelper range; unlike the other gate
	 * builders there are no model channels here, and GSM and guard channels are added afterwards
	 * by buildDefaultChannels if the factory helper provides them.
	 */
	private static ArrayList<Channel> buildGateRfIrGsm1mChannels() {

		ArrayList<Channel> list = new ArrayList<Channel>();

		//RF
		for (int i = GuardGsmRf1mHelper.CHANNEL_NUMBER_RF_FIRST; i <= GuardGsmRf1mHelper.CHANNEL_NUMBER_RF_LAST; i++){
			Channel current = buildOutImpulseChannel(i, "");
			list.add(current);
		}

		return list;
	}

	/**
	 * Four model channels at 0 to 3 followed by the UI ranges declared on GateRfIrFeHelper, model
	 * block first.
	 */
	private static ArrayList<Channel> buildGateRfFeChannels() {
		ArrayList<Channel> list = new ArrayList<>();
		list.addAll(buildModelChannels_GateRfIrFe());
		list.addAll(buildUiChannels_GateRfIrFe());
		return list;
	}

	/**
	 * Same three-loop pattern as buildUiChannels_GateRfIr1M but bounded by the UI_CHANNEL_NUMBER
	 * constants of GateRfIrFeHelper; all bounds are inclusive.
	 */
	private static ArrayList<Channel> buildUiChannels_GateRfIrFe() {
		ArrayList<Channel> list = new ArrayList<>();

		//RF Encoder
		for (int i = GateRfIrFeHelper.UI_CHANNEL_NUMBER_RF_FIRST; i<= GateRfIrFeHelper.UI_CHANNEL_NUMBER_RF_LAST; i++){
			Channel current = buildOutImpulseChannel(i, "");
			list.add(current);
		}

		//IR Out
		for (int i = GateRfIrFeHelper.UI_CHANNEL_NUMBER_IR_OUT_FIRST; i<= GateRfIrFeHelper.UI_CHANNEL_NUMBER_IR_OUT_LAST; i++){
			Channel current = buildOutImpulseChannel(i, "");
			list.add(current);
		}

		//IR In
		for (int i = GateRfIrFeHelper.UI_CHANNEL_NUMBER_IR_IN_FIRST; i<= GateRfIrFeHelper.UI_CHANNEL_NUMBER_IR_IN_LAST; i++){
			Channel current = buildInImpulseChannel(i, "");
			list.add(current);
		}

		return list;
	}

	/**
	 * Four model channels at 0 to 3, then UI channels from the SonoffRfBridgeIrHelper ranges.
	 */
	private static ArrayList<Channel> buildSonoffRfBridgeIrChannels() {

		ArrayList<Channel> list = new ArrayList<>();
		list.addAll(buildModelChannels_SonoffRfBridgeIr());
		list.addAll(buildUiChannels_SonoffRfBridgeIr());
		return list;
	}

	/**
	 * RF, IR out and IR in inclusive ranges from SonoffRfBridgeIrHelper constants; outputs use
	 * channelType 5 and inputs channelType 4, all with empty names.
	 */
	private static ArrayList<Channel> buildUiChannels_SonoffRfBridgeIr() {

		ArrayList<Channel> list = new ArrayList<Channel>();

		//RF Encoder
		for (int i = SonoffRfBridgeIrHelper.UI_CHANNEL_NUMBER_RF_FIRST; i<= SonoffRfBridgeIrHelper.UI_CHANNEL_NUMBER_RF_LAST; i++){
			Channel current = buildOutImpulseChannel(i, "");
			list.add(current);
		}

		//IR Out
		for (int i = SonoffRfBridgeIrHelper.UI_CHANNEL_NUMBER_IR_OUT_FIRST; i<= SonoffRfBridgeIrHelper.UI_CHANNEL_NUMBER_IR_OUT_LAST; i++){
			Channel current = buildOutImpulseChannel(i, "");
			list.add(current);
		}

		//IR In
		for (int i = SonoffRfBridgeIrHelper.UI_CHANNEL_NUMBER_IR_IN_FIRST; i<= SonoffRfBridgeIrHelper.UI_CHANNEL_NUMBER_IR_IN_LAST; i++){
			Channel current = buildInImpulseChannel(i, "");
			list.add(current);
		}

		return list;
	}

	/**
	 * Model channels at 0 and 1, then RF impulse outputs, then a discrete alarm output at number 2
	 * added last. The alarm channel comes from buildOutDiscreteChannel, so it is an AnalogOut with
	 * channelType 1 and the localized alarm title.
	 */
	private static ArrayList<Channel> buildRfBridgeAlarm1mChannels() {

		ArrayList<Channel> list = new ArrayList<>();

		//Логические каналы
		list.addAll(buildModelChannels_RfBridgeAlarm1m());
		list.addAll(buildUiChannels_RfBridgeAlarm1m());

		//Тревога
		Channel current = buildOutDiscreteChannel(2, AppCore.getContext().getString(R.string.channel_title_alarm));
		list.add(current);

		return list;
	}

	/**
	 * Two AnalogIn model channels, number 0 then number 1.
	 */
	private static ArrayList<Channel> buildModelChannels_RfBridgeAlarm1m(){

		ArrayList<Channel> list = new ArrayList<>();

		Channel current = buildChannelRfValues_0_15_RfBridgeAlarm1m();
		list.add(current);

		Channel current1 = buildChannelRfValues_16_31_RfBridgeAlarm1m();
		list.add(current1);

		return list;
	}

	/**
	 * Number 0, named by controllers_channel_1, channelType 0 and value 0.
	 */
	private static Channel buildChannelRfValues_0_15_RfBridgeAlarm1m(){
		AnalogIn channel = new AnalogIn();
		channel.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_1));
		channel.setValue(0);
		channel.setNumber(0);
		channel.setChannelType(0);
		return channel;
	}

	/**
	 * Number 1, named by controllers_channel_2.
	 */
	private static Channel buildChannelRfValues_16_31_RfBridgeAlarm1m(){
		AnalogIn channel = new AnalogIn();
		channel.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_2));
		channel.setValue(0);
		channel.setNumber(1);
		channel.setChannelType(0);
		return channel;
	}

	/**
	 * One unnamed impulse output per RF number in the inclusive RfBridgeAlarm1mHelper range.
	 */
	private static ArrayList<Channel> buildUiChannels_RfBridgeAlarm1m(){

		ArrayList<Channel> list = new ArrayList<>();

		//RF Encoder
		for (int i = RfBridgeAlarm1mHelper.CHANNEL_NUMBER_RF_FIRST; i<= RfBridgeAlarm1mHelper.CHANNEL_NUMBER_RF_LAST; i++){
			Channel current = buildOutImpulseChannel(i, "");
			list.add(current);
		}

		return list;
	}

	/**
	 * Two model channels at 0 and 1, then one impulse output per number in the
	 * SonoffRfBridgeHelper range.
	 */
	private static ArrayList<Channel> buildSonoffRfBridgeChannels() {

		ArrayList<Channel> list = new ArrayList<>();
		list.addAll(buildModelChannels_SonoffRfBridge());
		list.addAll(buildUiChannels_SonoffRfBridge());

		return list;
	}

	/**
	 * Inclusive loop from CHANNEL_NUMBER_FIRST to CHANNEL_NUMBER_LAST of SonoffRfBridgeHelper,
	 * each channel unnamed with channelType 5.
	 */
	private static ArrayList<Channel> buildUiChannels_SonoffRfBridge() {

		ArrayList<Channel> list = new ArrayList<Channel>();

		//RF Encoder
		for (int i = SonoffRfBridgeHelper.CHANNEL_NUMBER_FIRST; i<= SonoffRfBridgeHelper.CHANNEL_NUMBER_LAST; i++){
			Channel current = buildOutImpulseChannel(i, "");
			list.add(current);
		}

		return list;
	}

	/**
	 * Shared factory for impulse outputs: AnalogOut, value 0, channelType 5, with the given number
	 * and name. The barrier and gateway builders set the same channelType 5 inline instead of
	 * calling this.
	 */
	private static Channel buildOutImpulseChannel(int number, String name){
		AnalogOut channel = new AnalogOut();
		channel.setName(name);
		channel.setValue(0);
		channel.setNumber(number);
		channel.setChannelType(5);
		return channel;
	}

	/**
	 * Discrete output: AnalogOut, value 0, channelType 1, the same type most relay outputs in this
	 * class set inline.
	 */
	private static Channel buildOutDiscreteChannel(int number, String name){
		AnalogOut channel = new AnalogOut();
		channel.setName(name);
		channel.setValue(0);
		channel.setNumber(number);
		channel.setChannelType(1);
		return channel;
	}

	/**
	 * Impulse input: returns an AnalogOut as well, distinguished from the impulse output only by
	 * channelType 4.
	 */
	private static Channel buildInImpulseChannel(int number, String name){
		AnalogOut channel = new AnalogOut();
		channel.setName(name);
		channel.setValue(0);
		channel.setNumber(number);
		channel.setChannelType(4);
		return channel;
	}

	/**
	 * Static channel: AnalogOut with channelType 0, the channelType the AnalogIn channels in this
	 * class also use; createSensorChannel builds the same fields.
	 */
	private static Channel buildInStaticChannel(int number, String name){
		AnalogOut channel = new AnalogOut();
		channel.setName(name);
		channel.setValue(0);
		channel.setNumber(number);
		channel.setChannelType(0);
		return channel;
	}

	/**
	 * Output at 0, then five channels per energy monitor from EnergyFilter1mHelper, then sensors
	 * at 6, 7 and 8.
	 */
	private static ArrayList<Channel> buildEnergyFilter1mChannels(){

		ArrayList<Channel> list = new ArrayList<>();

		Channel channelToSwitchOut = buildOutDiscreteChannel(
				0,
				AppCore.getContext().getResources().getString(R.string.controllers_channel_out)
		);
		list.add(channelToSwitchOut);

		// Monitor channels sit between the output and the sensors in the list; their numbers come
		// from each monitor's getters.
		ArrayList<Channel> listEnergy = buildChannelsOfEnergyMonitors(EnergyFilter1mHelper.getInstance().getEnergyMonitorHelpers());
		list.addAll(listEnergy);

		ArrayList<Channel> listSensors = buildChannelsSensors_EnergyFilter1M();
		list.addAll(listSensors);

		return list;
	}

	/**
	 * Same layout as buildEnergyFilter1mChannels, with monitors from EnergyFilter110Helper and
	 * sensors from buildChannelsSensors_EnergyFilter110 at 6 to 8.
	 */
	private static ArrayList<Channel> buildEnergyFilter110Channels(){

		ArrayList<Channel> list = new ArrayList<>();

		Channel channelToSwitchOut = buildOutDiscreteChannel(
				0,
				AppCore.getContext().getResources().getString(R.string.controllers_channel_out)
		);
		list.add(channelToSwitchOut);

		ArrayList<Channel> listEnergy = buildChannelsOfEnergyMonitors(EnergyFilter110Helper.getInstance().getEnergyMonitorHelpers());
		list.addAll(listEnergy);

		ArrayList<Channel> listSensors = buildChannelsSensors_EnergyFilter110();
		list.addAll(listSensors);

		return list;
	}

	/**
	 * One discrete output at 0 named by controllers_channel_valve, followed by energy-monitor
	 * channels; both types routed here read their monitors from JingvooSMAW713Helper.
	 */
	private static ArrayList<Channel> buildJingvooSMAW713Channels(){

		ArrayList<Channel> list = new ArrayList<>();

		Channel channelToSwitchOut = buildOutDiscreteChannel(
				0,
				AppCore.getContext().getResources().getString(R.string.controllers_channel_valve)
		);
		list.add(channelToSwitchOut);

		ArrayList<Channel> listEnergy = buildChannelsOfEnergyMonitors(JingvooSMAW713Helper.getInstance().getEnergyMonitorHelpers());
		list.addAll(listEnergy);

		return list;
	}

	/**
	 * Impulse outputs at 0 (drive) and 1 (electric lock), the input channel at 2, then UI channels
	 * from buildDeaDrive1mUiChannels. One local variable is reused for each single channel, which
	 * works because each is added before the variable is reassigned.
	 */
	private static ArrayList<Channel> buildDeaDrive1MChannels(){

		ArrayList<Channel> list = new ArrayList<>();
		Resources resources = AppCore.getContext().getResources();

		//Выходы
		Channel channel = buildOutImpulseChannel(0,resources.getString(R.string.controllers_channel_out_drive));
		list.add(channel);
		channel = buildOutImpulseChannel(1,resources.getString(R.string.controllers_channel_out_electric_lock));
		list.add(channel);

		//Вход
		channel = buildChannelInValues_DeaDrive1M();
		list.add(channel);

		//UI
		ArrayList<Channel> uiChannels = buildDeaDrive1mUiChannels();
		list.addAll(uiChannels);

		return list;
	}

	/**
	 * Public; number 2 with the localized input name, built by buildOutImpulseChannel.
	 */
	public static Channel buildChannelInValues_DeaDrive1M(){
		return buildOutImpulseChannel(
				2,
				AppCore.getContext().getResources().getString(R.string.controllers_channel_in)
		);
	}

	/**
	 * Static channels at the six named DeaDrive1mHelper constants, then a numbered input for each
	 * value in the variable range, then the remote-config channel at number 3.
	 */
	private static ArrayList<Channel> buildDeaDrive1mUiChannels(){

		ArrayList<Channel> list = new ArrayList<>();
		Resources resources = AppCore.getContext().getResources();

		//<Внимание>
		Channel channel = buildInStaticChannel(DeaDrive1mHelper.CH_NUMB_IN_UI_ATTENTION, resources.getString(R.string.controllers_channel_in_attention));
		list.add(channel);

		//<Замок>
		channel = buildInStaticChannel(DeaDrive1mHelper.CH_NUMB_IN_UI_LOCK, resources.getString(R.string.controllers_channel_in_lock));
		list.add(channel);

		//<Сигнальный фонарь>
		channel = buildInStaticChannel(DeaDrive1mHelper.CH_NUMB_IN_UI_SIGNAL_LAMP, resources.getString(R.string.controllers_channel_in_signal_lamp));
		list.add(channel);

		//<24Vстат>
		channel = buildInStaticChannel(DeaDrive1mHelper.CH_NUMB_IN_UI_OUT_24VST, resources.getString(R.string.controllers_channel_in_out_24vst));
		list.add(channel);

		//<Привод 1>
		channel = buildInStaticChannel(DeaDrive1mHelper.CH_NUMB_IN_UI_DRIVE1, resources.getString(R.string.controllers_channel_in_drive1));
		list.add(channel);

		//<Привод 2>
		channel = buildInStaticChannel(DeaDrive1mHelper.CH_NUMB_IN_UI_DRIVE2, resources.getString(R.string.controllers_channel_in_drive2));
		list.add(channel);

		//Переменные входы
		String inputName = resources.getString(R.string.controllers_channel_in);
		// Each variable input's name is the input label, a space and the channel number itself, so
		// if the range started at 20 the first name would end in " 20".
		for(int i=DeaDrive1mHelper.CH_NUMB_IN_UI_VARIABLE_FIRST; i<=DeaDrive1mHelper.CH_NUMB_IN_UI_VARIABLE_LAST; i++){
			channel = buildInStaticChannel(i, inputName + " " + i);
			list.add(channel);
		}

		//Каналы удаленной конфигурации
		channel = buildChannelDeaDriveRemoteConfig();
		list.add(channel);

		return list;
	}

	/**
	 * A single static channel at 0 named by channel_remote_config; unlike
	 * buildChannelDeaDriveRemoteConfig it is an AnalogOut and uses number 0.
	 */
	private static ArrayList<Channel> buildDeaConfig1MChannels() {
		ArrayList<Channel> list = new ArrayList<>();
		Channel channelDeaConfig = buildInStaticChannel(0, AppCore.getContext().getResources().getString(R.string.channel_remote_config));
		list.add(channelDeaConfig);
		return list;
	}

	/**
	 * Relay output 0, button 1, inputs 2 and 3, consumption channel 4, then the energy-monitor
	 * channels of YewelinkRelayHelper.
	 */
	private static ArrayList<Channel> buildYewelinkRelayChannels(){

		ArrayList<Channel> list = new ArrayList<>();

		Resources resources = AppCore.getContext().getResources();

		AnalogOut out1 = new AnalogOut();
		out1.setName(resources.getString(R.string.controllers_relay_out_default_channelName));
		out1.setValue(0);
		out1.setNumber(0);
		out1.setChannelType(1);

		AnalogIn analogIn4 = new AnalogIn();
		analogIn4.setName(resources.getString(R.string.controllers_channel_button));
		analogIn4.setValue(0);
		analogIn4.setNumber(1);
		analogIn4.setChannelType(0);

		AnalogIn analogIn5 = new AnalogIn();
		analogIn5.setName(resources.getString(R.string.controllers_channel_in1));
		analogIn5.setValue(0);
		analogIn5.setNumber(2);
		analogIn5.setChannelType(0);

		AnalogIn analogIn6 = new AnalogIn();
		analogIn6.setName(resources.getString(R.string.controllers_channel_in2));
		analogIn6.setValue(0);
		analogIn6.setNumber(3);
		analogIn6.setChannelType(0);

		// The four fixed channels are added in number order 0 to 3 before the consumption channel
		// at 4.
		list.add(out1);
		list.add(analogIn4);
		list.add(analogIn5);
		list.add(analogIn6);

		//Текущее потребление и счетчик
		Channel channel = buildChannelYewelinkRelayCounterCurConsumption();
		list.add(channel);

		//Поканальный счетчик потребления
		ArrayList<Channel> listEnergy = buildChannelsOfEnergyMonitors(YewelinkRelayHelper.getInstance().getEnergyMonitorHelpers());
		list.addAll(listEnergy);

		return list;
	}

	/**
	 * Same five fixed channels as buildYewelinkRelayChannels (output 0, button 1, inputs 2 and 3,
	 * consumption 4 at -1) but with monitors from RelaySonoff100Helper; five controller types use
	 * it.
	 */
	private static ArrayList<Channel> buildRelaySonoff100Channels(){
		
		ArrayList<Channel> list = new ArrayList<>();
		
		Resources resources = AppCore.getContext().getResources();
		
		AnalogOut out1 = new AnalogOut();
		out1.setName(resources.getString(R.string.controllers_relay_out_default_channelName));
		out1.setValue(0);
		out1.setNumber(0);
		out1.setChannelType(1);
		
		AnalogIn analogIn4 = new AnalogIn();
		analogIn4.setName(resources.getString(R.string.controllers_channel_button));
		analogIn4.setValue(0);
		analogIn4.setNumber(1);
		analogIn4.setChannelType(0);
		
		AnalogIn analogIn5 = new AnalogIn();
		analogIn5.setName(resources.getString(R.string.controllers_channel_in1));
		analogIn5.setValue(0);
		analogIn5.setNumber(2);
		analogIn5.setChannelType(0);
		
		AnalogIn analogIn6 = new AnalogIn();
		analogIn6.setName(resources.getString(R.string.controllers_channel_in2));
		analogIn6.setValue(0);
		analogIn6.setNumber(3);
		analogIn6.setChannelType(0);
		
		list.add(out1);
		list.add(analogIn4);
		list.add(analogIn5);
		list.add(analogIn6);

		//Текущее потребление и счетчик
		Channel channel = buildChannelRelaySonoff100CounterCurConsumption();
		list.add(channel);

		//Поканальный счетчик потребления
		ArrayList<Channel> listEnergy = buildChannelsOfEnergyMonitors(RelaySonoff100Helper.getInstance().getEnergyMonitorHelpers());
		list.addAll(listEnergy);
		
		return list;
	}

	/**
	 * Same fixed layout and numbers 0 to 4, with monitors from SonoffMiniHelper.
	 */
	private static ArrayList<Channel> buildRelaySonoffMiniChannels(){

		ArrayList<Channel> list = new ArrayList<>();

		Resources resources = AppCore.getContext().getResources();

		AnalogOut out1 = new AnalogOut();
		out1.setName(resources.getString(R.string.controllers_relay_out_default_channelName));
		out1.setValue(0);
		out1.setNumber(0);
		out1.setChannelType(1);

		AnalogIn analogIn4 = new AnalogIn();
		analogIn4.setName(resources.getString(R.string.controllers_channel_button));
		analogIn4.setValue(0);
		analogIn4.setNumber(1);
		analogIn4.setChannelType(0);

		AnalogIn analogIn5 = new AnalogIn();
		analogIn5.setName(resources.getString(R.string.controllers_channel_in1));
		analogIn5.setValue(0);
		analogIn5.setNumber(2);
		analogIn5.setChannelType(0);

		AnalogIn analogIn6 = new AnalogIn();
		analogIn6.setName(resources.getString(R.string.controllers_channel_in2));
		analogIn6.setValue(0);
		analogIn6.setNumber(3);
		analogIn6.setChannelType(0);

		list.add(out1);
		list.add(analogIn4);
		list.add(analogIn5);
		list.add(analogIn6);

		//Текущее потребление и счетчик
		Channel channel = buildChannelRelaySonoffMiniCounterCurConsumption();
		list.add(channel);

		//Поканальный счетчик потребления
		ArrayList<Channel> listEnergy = buildChannelsOfEnergyMonitors(SonoffMiniHelper.getInstance().getEnergyMonitorHelpers());
		list.addAll(listEnergy);

		return list;
	}

	/**
	 * Same fixed layout and numbers 0 to 4, with monitors from SonoffR3Helper.
	 */
	private static ArrayList<Channel> buildSonoffR3Channels(){

		ArrayList<Channel> list = new ArrayList<>();

		Resources resources = AppCore.getContext().getResources();

		AnalogOut out1 = new AnalogOut();
		out1.setName(resources.getString(R.string.controllers_relay_out_default_channelName));
		out1.setValue(0);
		out1.setNumber(0);
		out1.setChannelType(1);

		AnalogIn analogIn4 = new AnalogIn();
		analogIn4.setName(resources.getString(R.string.controllers_channel_button));
		analogIn4.setValue(0);
		analogIn4.setNumber(1);
		analogIn4.setChannelType(0);

		AnalogIn analogIn5 = new AnalogIn();
		analogIn5.setName(resources.getString(R.string.controllers_channel_in1));
		analogIn5.setValue(0);
		analogIn5.setNumber(2);
		analogIn5.setChannelType(0);

		AnalogIn analogIn6 = new AnalogIn();
		analogIn6.setName(resources.getString(R.string.controllers_channel_in2));
		analogIn6.setValue(0);
		analogIn6.setNumber(3);
		analogIn6.setChannelType(0);

		list.add(out1);
		list.add(analogIn4);
		list.add(analogIn5);
		list.add(analogIn6);

		//Текущее потребление и счетчик
		Channel channel = buildChannelSonoffR3CounterCurConsumption();
		list.add(channel);

		//Поканальный счетчик потребления
		ArrayList<Channel> listEnergy = buildChannelsOfEnergyMonitors(SonoffR3Helper.getInstance().getEnergyMonitorHelpers());
		list.addAll(listEnergy);

		return list;
	}

	/**
	 * Same layout, except that input 2 takes controllers_channel_in instead of
	 * controllers_channel_in1; monitors come from Esp01Helper for both Esp01 types.
	 */
	private static ArrayList<Channel> buildEsp01Channels(){

		ArrayList<Channel> list = new ArrayList<>();

		Resources resources = AppCore.getContext().getResources();

		AnalogOut out1 = new AnalogOut();
		out1.setName(resources.getString(R.string.controllers_relay_out_default_channelName));
		out1.setValue(0);
		out1.setNumber(0);
		out1.setChannelType(1);

		AnalogIn analogIn4 = new AnalogIn();
		analogIn4.setName(resources.getString(R.string.controllers_channel_button));
		analogIn4.setValue(0);
		analogIn4.setNumber(1);
		analogIn4.setChannelType(0);

		AnalogIn analogIn5 = new AnalogIn();
		analogIn5.setName(resources.getString(R.string.controllers_channel_in));
		analogIn5.setValue(0);
		analogIn5.setNumber(2);
		analogIn5.setChannelType(0);

		AnalogIn analogIn6 = new AnalogIn();
		analogIn6.setName(resources.getString(R.string.controllers_channel_in2));
		analogIn6.setValue(0);
		analogIn6.setNumber(3);
		analogIn6.setChannelType(0);

		list.add(out1);
		list.add(analogIn4);
		list.add(analogIn5);
		list.add(analogIn6);

		//Текущее потребление и счетчик
		Channel channel = buildChannelEsp01CounterCurConsumption();
		list.add(channel);

		//Поканальный счетчик потребления
		ArrayList<Channel> listEnergy = buildChannelsOfEnergyMonitors(Esp01Helper.getInstance().getEnergyMonitorHelpers());
		list.addAll(listEnergy);

		return list;
	}

//___________________________________________________________________________________________SONOFF CISL

    //метод формирует список каналов для модельки - Sonoff CISL
    private static ArrayList<Channel> buildSonoffCislChannels() {
        // Output 0, then channels 2, 1 and 3 in that list order, then energy monitors from
        // SonoffCislHelper. Channels 1 and 2 carry the same relay input name and channel 3 carries
        // the humidity label.
        ArrayList<Channel> resultList = new ArrayList<>();
        Resources resources = AppCore.getContext().getResources();


        AnalogOut relayOut = new AnalogOut();
        relayOut.setName(resources.getString(R.string.controllers_relay_out_default_channelName));
        relayOut.setValue(0);
        relayOut.setNumber(0);
        relayOut.setChannelType(1);


        AnalogIn relayButton = new AnalogIn();
        relayButton.setName(resources.getString(R.string.controllers_relay_in_default_channelName));
        relayButton.setValue(0);
        relayButton.setNumber(1);
        relayButton.setChannelType(0);

        AnalogIn relayMotion = new AnalogIn();
        relayMotion.setName(resources.getString(R.string.controllers_relay_in_default_channelName));
        relayMotion.setValue(0);
        relayMotion.setNumber(2);
        relayMotion.setChannelType(0);

        AnalogIn relayConsumption = new AnalogIn();
        relayConsumption.setName(resources.getString(R.string.controllers_channel_humidity));
        relayConsumption.setValue(0);
        relayConsumption.setNumber(3);
        relayConsumption.setChannelType(0);



        // Adding relayMotion before relayButton puts number 2 ahead of number 1 in the list.
        resultList.add(relayOut);
        resultList.add(relayMotion);
        resultList.add(relayButton);
        resultList.add(relayConsumption);

        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = SonoffCislHelper.getInstance().getEnergyMonitorHelpers(); //Массив EnergyMonitorHelper контроллера
        ArrayList<Channel> energyMonitorsChannels = buildChannelsOfEnergyMonitors(energyMonitorHelpers);

        resultList.addAll(energyMonitorsChannels);

        return resultList;
    }

//___________________________________________________________________________________________PZEM3-1M

    //метод формирует список каналов для модельки - PZEM3-1M
    private static ArrayList<Channel> buildPZEM3_1MChannels() {
        // Outputs 0 to 2, temperature inputs at 22 and 3, humidity 4, pressure 5, then
        // energy-monitor channels from Pzem3_1mHelper and counter inputs at 23 and 24. The two
        // temperature channels share a name; the first added has number 22, so the list runs 0, 1,
        // 2, 22, 3, 4, 5 before the monitors.
        ArrayList<Channel> resultList = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();

        AnalogOut channel1 = new AnalogOut();
        channel1.setName(AppCore.getContext().getResources().getString(R.string.controllers_relay_out_default_channelName) + " 1");
        channel1.setValue(0);
        channel1.setNumber(0);
        channel1.setChannelType(1);

        AnalogOut channel2 = new AnalogOut();
        channel2.setName(AppCore.getContext().getResources().getString(R.string.controllers_relay_out_default_channelName) + " 2");
        channel2.setValue(0);
        channel2.setNumber(1);
        channel2.setChannelType(1);

        AnalogOut channel3 = new AnalogOut();
        channel3.setName(AppCore.getContext().getResources().getString(R.string.controllers_relay_out_default_channelName) + " 3");
        channel3.setValue(0);
        channel3.setNumber(2);
        channel3.setChannelType(1);


        AnalogIn temperatureChannel = new AnalogIn();
        temperatureChannel.setName(resources.getString(R.string.controllers_channel_temperature));
        temperatureChannel.setValue(0);
        // This temperature channel is added fourth in the list but numbered 22, next to the
        // counters at 23 and 24.
        temperatureChannel.setNumber(22);
        temperatureChannel.setChannelType(0);

        AnalogIn temperatureChannel2 = new AnalogIn();
        temperatureChannel2.setName(resources.getString(R.string.controllers_channel_temperature));
        temperatureChannel2.setValue(0);
        temperatureChannel2.setNumber(3);
        temperatureChannel2.setChannelType(0);



        AnalogIn humidityChannel = new AnalogIn();
        humidityChannel.setName(resources.getString(R.string.controllers_channel_humidity));
        humidityChannel.setValue(0);
        humidityChannel.setNumber(4);
        humidityChannel.setChannelType(0);

        AnalogIn pressureChannel = new AnalogIn();
        pressureChannel.setName(resources.getString(R.string.controllers_channel_pressure));
        pressureChannel.setValue(0);
        pressureChannel.setNumber(5);
        pressureChannel.setChannelType(0);




        resultList.add(channel1);
        resultList.add(channel2);
        resultList.add(channel3);
        resultList.add(temperatureChannel);
        resultList.add(temperatureChannel2);
        resultList.add(humidityChannel);
        resultList.add(pressureChannel);

        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = Pzem3_1mHelper.getInstance().getEnergyMonitorHelpers(); //Массив EnergyMonitorHelper контроллера
        ArrayList<Channel> energyMonitorsChannels = buildChannelsOfEnergyMonitors(energyMonitorHelpers);

        resultList.addAll(energyMonitorsChannels);



        // The two counter inputs share the controllers_channel_counter name and sit at 23 and 24,
        // after the monitor block in the list.
        AnalogIn counterChannel1 = new AnalogIn();
        counterChannel1.setName(resources.getString(R.string.controllers_channel_counter));
        counterChannel1.setValue(0);
        counterChannel1.setNumber(23);
        counterChannel1.setChannelType(0);

        AnalogIn counterChannel2 = new AnalogIn();
        counterChannel2.setName(resources.getString(R.string.controllers_channel_counter));
        counterChannel2.setValue(0);
        counterChannel2.setNumber(24);
        counterChannel2.setChannelType(0);

        resultList.add(counterChannel1);
        resultList.add(counterChannel2);


        return resultList;
    }

//___________________________________________________________________________________________PZEM3CH4-1M

    //метод формирует список каналов для модельки - PZEM3CH4-1M
    private static ArrayList<Channel> buildPZEM3CH4_1MChannels() {
        // Four outputs at 0 to 3, energy monitors from Pzem3Ch4_1mHelper, then two counter inputs
        // at 19 and 20 that share one name.
        ArrayList<Channel> resultList = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();

        AnalogOut channel1 = new AnalogOut();
        channel1.setName(AppCore.getContext().getResources().getString(R.string.controllers_relay_out_default_channelName) + " 1");
        channel1.setValue(0);
        channel1.setNumber(0);
        channel1.setChannelType(1);

        AnalogOut channel2 = new AnalogOut();
        channel2.setName(AppCore.getContext().getResources().getString(R.string.controllers_relay_out_default_channelName) + " 2");
        channel2.setValue(0);
        channel2.setNumber(1);
        channel2.setChannelType(1);

        AnalogOut channel3 = new AnalogOut();
        channel3.setName(AppCore.getContext().getResources().getString(R.string.controllers_relay_out_default_channelName) + " 3");
        channel3.setValue(0);
        channel3.setNumber(2);
        channel3.setChannelType(1);

        AnalogOut channel4 = new AnalogOut();
        channel4.setName(AppCore.getContext().getResources().getString(R.string.controllers_relay_out_default_channelName) + " 4");
        channel4.setValue(0);
        channel4.setNumber(3);
        channel4.setChannelType(1);

        resultList.add(channel1);
        resultList.add(channel2);
        resultList.add(channel3);
        resultList.add(channel4);

        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = Pzem3Ch4_1mHelper.getInstance().getEnergyMonitorHelpers(); //Массив EnergyMonitorHelper контроллера
        ArrayList<Channel> energyMonitorsChannels = buildChannelsOfEnergyMonitors(energyMonitorHelpers);

        resultList.addAll(energyMonitorsChannels);


        AnalogIn counterChannel1 = new AnalogIn();
        counterChannel1.setName(resources.getString(R.string.controllers_channel_counter));
        counterChannel1.setValue(0);
        counterChannel1.setNumber(19);
        counterChannel1.setChannelType(0);

        AnalogIn counterChannel2 = new AnalogIn();
        counterChannel2.setName(resources.getString(R.string.controllers_channel_counter));
        counterChannel2.setValue(0);
        counterChannel2.setNumber(20);
        counterChannel2.setChannelType(0);

        resultList.add(counterChannel1);
        resultList.add(counterChannel2);

        return resultList;
    }

//____________________________________________________________________SONOFF RELAY (TOUCH)

    //build one channel
    public static Channel buildTemperatureChannelRelaySonoffTouch() {
        // Public; temperature AnalogIn at number 2, the same number buildRelaySonoffTouchChannels
        // gives its temperature channel.
        AnalogIn temperatureChannel = new AnalogIn();
        temperatureChannel.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_temperature));
        temperatureChannel.setValue(0);
        temperatureChannel.setNumber(2);
        temperatureChannel.setChannelType(0);

        return temperatureChannel;
    }

    //build one channel
    public static Channel buildHumidityChannelRelaySonoffTouch() {
        // Public; humidity AnalogIn at number 3, matching buildRelaySonoffTouchChannels.
        AnalogIn humidityChannel = new AnalogIn();
        humidityChannel.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_humidity));
        humidityChannel.setValue(0);
        humidityChannel.setNumber(3);
        humidityChannel.setChannelType(0);

        return humidityChannel;
    }

//__________________________________________________________________________________________________GATEIR-1M

    private static ArrayList<Channel> buildModelChannels_GateIr1M() {
        // Three model channels at 0, 1 and 2 built by the public single-channel builders below, in
        // number order.
        ArrayList<Channel> generatedChannelsList = new ArrayList<>();


        Channel channels0_15 = buildChannelIrValues_0_15_GateIr1M();
        Channel channels16_31 = buildChannelIrValues_16_31_GateIr1M();
        Channel temperatureChannel = buildTemperatureChannel_GateIr1M();


        generatedChannelsList.add(channels0_15);
        generatedChannelsList.add(channels16_31);
        generatedChannelsList.add(temperatureChannel);


        return generatedChannelsList;
    }

    //build one channel
    public static Channel buildChannelIrValues_0_15_GateIr1M() {
        // Public; number 0, named by controllers_channel_1, channelType 0.
        AnalogIn channels0_15 = new AnalogIn();
        channels0_15.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_1));
        channels0_15.setValue(0);
        channels0_15.setNumber(0);
        channels0_15.setChannelType(0);

        return channels0_15;
    }

    //build one channel
    public static Channel buildChannelIrValues_16_31_GateIr1M() {
        // Public; number 1, named by controllers_channel_2.
        AnalogIn channels16_31 = new AnalogIn();
        channels16_31.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_2));
        channels16_31.setValue(0);
        channels16_31.setNumber(1);
        channels16_31.setChannelType(0);

        return channels16_31;
    }

    //build one channel
    public static Channel buildTemperatureChannel_GateIr1M() {
        // Public; temperature at number 2, starting value 0, the last of the three model channels.
        AnalogIn temperatureChannel = new AnalogIn();
        temperatureChannel.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_temperature));
        temperatureChannel.setValue(0);
        temperatureChannel.setNumber(2);
        temperatureChannel.setChannelType(0);

        return temperatureChannel;
    }

//____________________________________________________________________________________________________GATERFIR-1M

    private static ArrayList<Channel> buildModelChannels_GateRfIr1M() {
        // Five model channels in number order: RF pair 0 and 1, IR pair 2 and 3, temperature 4.
        ArrayList<Channel> generatedChannelsList = new ArrayList<>();

        Channel channels0_15Rf = buildChannelRfValues_0_15_GateRfIr1M();
        Channel channels16_31Rf = buildChannelRfValues_16_31_GateRfIr1M();
        Channel channels0_15Ir = buildChannelIrValues_0_15_GateRfIr1M();
        Channel channels16_31Ir = buildChannelIrValues_16_31_GateRfIr1M();
        Channel temperatureChannel = buildTemperatureChannel_GateRfIr1M();


        generatedChannelsList.add(channels0_15Rf);
        generatedChannelsList.add(channels16_31Rf);
        generatedChannelsList.add(channels0_15Ir);
        generatedChannelsList.add(channels16_31Ir);
        generatedChannelsList.add(temperatureChannel);


        return generatedChannelsList;
    }

    //build one channel
    public static Channel buildChannelRfValues_0_15_GateRfIr1M() {
        // Public; RF channel 0, named by controllers_channel_1.
        AnalogIn channels0_15 = new AnalogIn();
        channels0_15.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_1));
        channels0_15.setValue(0);
        channels0_15.setNumber(0);
        channels0_15.setChannelType(0);

        return channels0_15;
    }

    //build one channel
    public static Channel buildChannelRfValues_16_31_GateRfIr1M() {
        // Public; RF channel 1, named by controllers_channel_2.
        AnalogIn channels16_31 = new AnalogIn();
        channels16_31.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_2));
        channels16_31.setValue(0);
        channels16_31.setNumber(1);
        channels16_31.setChannelType(0);

        return channels16_31;
    }

    //build one channel
    public static Channel buildChannelIrValues_0_15_GateRfIr1M() {
        // Public; IR channel 2, named by controllers_channel_3.
        AnalogIn channels0_15 = new AnalogIn();
        channels0_15.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_3));
        channels0_15.setValue(0);
        channels0_15.setNumber(2);
        channels0_15.setChannelType(0);

        return channels0_15;
    }

    //build one channel
    public static Channel buildChannelIrValues_16_31_GateRfIr1M() {
        // Public; IR channel 3, named by controllers_channel_4.
        AnalogIn channels16_31 = new AnalogIn();
        channels16_31.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_4));
        channels16_31.setValue(0);
        channels16_31.setNumber(3);
        channels16_31.setChannelType(0);

        return channels16_31;
    }

    //build one channel
    public static Channel buildTemperatureChannel_GateRfIr1M() {
        // Public; temperature at 4; the FE model list below has no temperature channel.
        AnalogIn temperatureChannel = new AnalogIn();
        temperatureChannel.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_temperature));
        temperatureChannel.setValue(0);
        temperatureChannel.setNumber(4);
        temperatureChannel.setChannelType(0);

        return temperatureChannel;
    }

//__________________________________________________________________________________________________GATERFIR-FE

    private static ArrayList<Channel> buildModelChannels_GateRfIrFe() {
        // Same four model channels at 0 to 3 and same names as the GateRfIr1M list, without the
        // temperature channel.
        ArrayList<Channel> generatedChannelsList = new ArrayList<>();

        Channel channels0_15Rf = buildChannelRfValues_0_15_GateRfIrFe();
        Channel channels16_31Rf = buildChannelRfValues_16_31_GateRfIrFe();
        Channel channels0_15Ir = buildChannelIrValues_0_15_GateRfIrFe();
        Channel channels16_31Ir = buildChannelIrValues_16_31_GateRfIrFe();


        generatedChannelsList.add(channels0_15Rf);
        generatedChannelsList.add(channels16_31Rf);
        generatedChannelsList.add(channels0_15Ir);
        generatedChannelsList.add(channels16_31Ir);


        return generatedChannelsList;
    }

    //build one channel
    public static Channel buildChannelRfValues_0_15_GateRfIrFe() {
        // Public; RF channel 0 for the FE layout, same fields as its 1M counterpart.
        AnalogIn channels0_15 = new AnalogIn();
        channels0_15.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_1));
        channels0_15.setValue(0);
        channels0_15.setNumber(0);
        channels0_15.setChannelType(0);

        return channels0_15;
    }

    //build one channel
    public static Channel buildChannelRfValues_16_31_GateRfIrFe() {
        // Public; RF channel 1.
        AnalogIn channels16_31 = new AnalogIn();
        channels16_31.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_2));
        channels16_31.setValue(0);
        channels16_31.setNumber(1);
        channels16_31.setChannelType(0);

        return channels16_31;
    }

    //build one channel
    public static Channel buildChannelIrValues_0_15_GateRfIrFe() {
        // Public; IR channel 2.
        AnalogIn channels0_15 = new AnalogIn();
        channels0_15.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_3));
        channels0_15.setValue(0);
        channels0_15.setNumber(2);
        channels0_15.setChannelType(0);

        return channels0_15;
    }

    //build one channel
    public static Channel buildChannelIrValues_16_31_GateRfIrFe() {
        // Public; IR channel 3.
        AnalogIn channels16_31 = new AnalogIn();
        channels16_31.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_4));
        channels16_31.setValue(0);
        channels16_31.setNumber(3);
        channels16_31.setChannelType(0);

        return channels16_31;
    }

//__________________________________________________________________________________________________SONOFF RF BRIDGE IR

    private static ArrayList<Channel> buildModelChannels_SonoffRfBridgeIr() {
        // Four model channels 0 to 3 named controllers_channel_1 to controllers_channel_4; the
        // four builders below are private, unlike their counterparts for the gate types.
        ArrayList<Channel> generatedChannelsList = new ArrayList<>();

        Channel channels0_15Rf = buildChannelRfValues_0_15_SonoffRfBridgeIr();
        Channel channels16_31Rf = buildChannelRfValues_16_31_SonoffRfBridgeIr();
        Channel channels0_15Ir = buildChannelIrValues_0_15_SonoffRfBridgeIr();
        Channel channels16_31Ir = buildChannelIrValues_16_31_SonoffRfBridgeIr();


        generatedChannelsList.add(channels0_15Rf);
        generatedChannelsList.add(channels16_31Rf);
        generatedChannelsList.add(channels0_15Ir);
        generatedChannelsList.add(channels16_31Ir);


        return generatedChannelsList;
    }

    //build one channel
    private static Channel buildChannelRfValues_0_15_SonoffRfBridgeIr() {
        // RF channel 0 for the bridge with IR.
        AnalogIn channels0_15 = new AnalogIn();
        channels0_15.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_1));
        channels0_15.setValue(0);
        channels0_15.setNumber(0);
        channels0_15.setChannelType(0);

        return channels0_15;
    }

    //build one channel
    private static Channel buildChannelRfValues_16_31_SonoffRfBridgeIr() {
        // RF channel 1.
        AnalogIn channels16_31 = new AnalogIn();
        channels16_31.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_2));
        channels16_31.setValue(0);
        channels16_31.setNumber(1);
        channels16_31.setChannelType(0);

        return channels16_31;
    }

    //build one channel
    private static Channel buildChannelIrValues_0_15_SonoffRfBridgeIr() {
        // IR channel 2.
        AnalogIn channels0_15 = new AnalogIn();
        channels0_15.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_3));
        channels0_15.setValue(0);
        channels0_15.setNumber(2);
        channels0_15.setChannelType(0);

        return channels0_15;
    }

    //build one channel
    private static Channel buildChannelIrValues_16_31_SonoffRfBridgeIr() {
        // IR channel 3.
        AnalogIn channels16_31 = new AnalogIn();
        channels16_31.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_4));
        channels16_31.setValue(0);
        channels16_31.setNumber(3);
        channels16_31.setChannelType(0);

        return channels16_31;
    }

//_________________________________________________________________________________________BUILD MODEL CHANNELS
//__________________________________________________________________________________________________SONOFF RF BRIDGE
    private static ArrayList<Channel> buildModelChannels_SonoffRfBridge() {
        // RF model channels 0 and 1 only, in number order.
        ArrayList<Channel> generatedChannelsList = new ArrayList<>();

        Channel channels0_15Rf = buildChannelRfValues_0_15_SonoffRfBridge();
        Channel channels16_31Rf = buildChannelRfValues_16_31_SonoffRfBridge();


        generatedChannelsList.add(channels0_15Rf);
        generatedChannelsList.add(channels16_31Rf);


        return generatedChannelsList;
    }

    //build one channel
    public static Channel buildChannelRfValues_0_15_SonoffRfBridge() {
        // Public; RF channel 0.
        AnalogIn channels0_15 = new AnalogIn();
        channels0_15.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_1));
        channels0_15.setValue(0);
        channels0_15.setNumber(0);
        channels0_15.setChannelType(0);

        return channels0_15;
    }

    //build one channel
    public static Channel buildChannelRfValues_16_31_SonoffRfBridge() {
        // Public; RF channel 1.
        AnalogIn channels16_31 = new AnalogIn();
        channels16_31.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_2));
        channels16_31.setValue(0);
        channels16_31.setNumber(1);
        channels16_31.setChannelType(0);

        return channels16_31;
    }

//__________________________________________________________________________________SONOFF RELAY (LED)
    public static Channel buildInChannelRelaySonoffLed() {
        // Public; motion input at number 1, placed after the dimmer channel at 0 by
        // buildDimmerChannels.
        AnalogIn movement = new AnalogIn();
        movement.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_in_motion));
        movement.setValue(0);

        movement.setNumber(1);
        movement.setChannelType(0);
        return movement;
    }

//_____________________________________________________________________________SONOFF 100

    public static Channel buildChannelRelaySonoff100CounterCurConsumption() {
        // Public; consumption at 4 named with the W unit label, starting at -1 instead of 0. The
        // four private builders below create channels with the same fields for the mini, R3, Esp01
        // and Yewelink layouts.
        AnalogIn consumption = new AnalogIn();
        String nameW = AppCore.getContext().getResources().getString(R.string.unit_label_w);
        consumption.setName(nameW);
        consumption.setValue(-1);

        consumption.setNumber(4);
        consumption.setChannelType(0);
        return consumption;
    }

//_____________________________________________________________________________SONOFF MINI

    private static Channel buildChannelRelaySonoffMiniCounterCurConsumption() {
        // Same fields as buildChannelRelaySonoff100CounterCurConsumption: number 4, value -1, W
        // label.
        AnalogIn consumption = new AnalogIn();
        String nameW = AppCore.getContext().getResources().getString(R.string.unit_label_w);
        consumption.setName(nameW);
        consumption.setValue(-1);

        consumption.setNumber(4);
        consumption.setChannelType(0);
        return consumption;
    }

//_____________________________________________________________________________SONOFF R3

    private static Channel buildChannelSonoffR3CounterCurConsumption() {
        // Number 4, value -1, W label.
        AnalogIn consumption = new AnalogIn();
        String nameW = AppCore.getContext().getResources().getString(R.string.unit_label_w);
        consumption.setName(nameW);
        consumption.setValue(-1);

        consumption.setNumber(4);
        consumption.setChannelType(0);
        return consumption;
    }

//_____________________________________________________________________________ESP-01

    private static Channel buildChannelEsp01CounterCurConsumption() {
        // Number 4, value -1, W label.
        AnalogIn consumption = new AnalogIn();
        String nameW = AppCore.getContext().getResources().getString(R.string.unit_label_w);
        consumption.setName(nameW);
        consumption.setValue(-1);

        consumption.setNumber(4);
        consumption.setChannelType(0);
        return consumption;
    }

//_____________________________________________________________________________YEWELINK

    private static Channel buildChannelYewelinkRelayCounterCurConsumption() {
        // Number 4, value -1, W label.
        AnalogIn consumption = new AnalogIn();
        String nameW = AppCore.getContext().getResources().getString(R.string.unit_label_w);
        consumption.setName(nameW);
        consumption.setValue(-1);

        consumption.setNumber(4);
        consumption.setChannelType(0);
        return consumption;
    }

//_____________________________________________________________________________SONOFF POWER

    //build one channel
    public static Channel buildChannelRelaySonoffPowerTotalPowerSmallWord() {
        // Public; kWh channel at 5, the first of the two total words in
        // buildRelaySonoffPowerChannels.
        AnalogIn totalPower1 = new AnalogIn();
        String kwH = AppCore.getContext().getResources().getString(R.string.unit_label_kw_h);
        totalPower1.setName(kwH);
        totalPower1.setValue(0);

        totalPower1.setNumber(5);
        totalPower1.setChannelType(0);
        return totalPower1;
    }

    //build one channel
    public static Channel buildChannelRelaySonoffPowerTotalPowerBigWord() {
        // Public; kWh channel at 6, same name as the one at 5, so only the number distinguishes
        // the two words.
        AnalogIn totalPower1 = new AnalogIn();
        String kwH = AppCore.getContext().getResources().getString(R.string.unit_label_kw_h);
        totalPower1.setName(kwH);
        totalPower1.setValue(0);

        totalPower1.setNumber(6);
        totalPower1.setChannelType(0);
        return totalPower1;
    }

//_____________________________________________________________________________SOCKET 100_1M

    private static Channel buildChannelSocket100_1MTotalPowerSmallWord() {
        // Small-word kWh channel at 5 for the socket layout, with the same fields as the
        // power-relay one.
        AnalogIn totalPower2 = new AnalogIn();
        String kwH = AppCore.getContext().getResources().getString(R.string.unit_label_kw_h);
        totalPower2.setName(kwH);
        totalPower2.setValue(0);

        totalPower2.setNumber(5);
        totalPower2.setChannelType(0);
        return totalPower2;
    }

    private static Channel buildChannelSocket100_1MTotalPowerBigWord() {
        // Big-word kWh channel at 6.
        AnalogIn totalPower2 = new AnalogIn();
        String kwH = AppCore.getContext().getResources().getString(R.string.unit_label_kw_h);
        totalPower2.setName(kwH);
        totalPower2.setValue(0);

        totalPower2.setNumber(6);
        totalPower2.setChannelType(0);
        return totalPower2;
    }

    //buildChannelRelaySonoffPower
    public static Channel buildChannelRelaySonoffPowerSensor1() {
        // Public; sensor 1 at number 7, right after the two total words at 5 and 6.
        AnalogIn sensor1 = new AnalogIn();
        String nameCh = AppCore.getContext().getResources().getString(R.string.sensor) + " 1";
        sensor1.setName(nameCh);
        sensor1.setValue(0);

        sensor1.setNumber(7);
        sensor1.setChannelType(0);
        return sensor1;
    }

    //buildChannelRelaySonoffPower
    public static Channel buildChannelRelaySonoffPowerSensor2() {
        // Public; sensor 2 at 8.
        AnalogIn sensor1 = new AnalogIn();
        String nameCh = AppCore.getContext().getResources().getString(R.string.sensor) + " 2";
        sensor1.setName(nameCh);
        sensor1.setValue(0);

        sensor1.setNumber(8);
        sensor1.setChannelType(0);
        return sensor1;
    }

    //buildChannelRelaySonoffPower
    public static Channel buildChannelRelaySonoffPowerSensor3() {
        // Public; sensor 3 at 9, the last number of the ten-channel power layout.
        AnalogIn sensor1 = new AnalogIn();
        String nameCh = AppCore.getContext().getResources().getString(R.string.sensor) + " 3";
        sensor1.setName(nameCh);
        sensor1.setValue(0);

        sensor1.setNumber(9);
        sensor1.setChannelType(0);
        return sensor1;
    }

//_____________________________________________________________________________SOCKET 100_1M

    private static Channel buildChannelSocket100_1MSensor1() {
        // Sensor 1 at 7 for the socket layout.
        AnalogIn sensor1 = new AnalogIn();
        String nameCh = AppCore.getContext().getResources().getString(R.string.sensor) + " 1";
        sensor1.setName(nameCh);
        sensor1.setValue(0);

        sensor1.setNumber(7);
        sensor1.setChannelType(0);
        return sensor1;
    }

    private static Channel buildChannelSocket100_1MSensor2() {
        // Sensor 2 at 8.
        AnalogIn sensor1 = new AnalogIn();
        String nameCh = AppCore.getContext().getResources().getString(R.string.sensor) + " 2";
        sensor1.setName(nameCh);
        sensor1.setValue(0);

        sensor1.setNumber(8);
        sensor1.setChannelType(0);
        return sensor1;
    }

    private static Channel buildChannelSocket100_1MSensor3() {
        // Sensor 3 at 9.
        AnalogIn sensor1 = new AnalogIn();
        String nameCh = AppCore.getContext().getResources().getString(R.string.sensor) + " 3";
        sensor1.setName(nameCh);
        sensor1.setValue(0);

        sensor1.setNumber(9);
        sensor1.setChannelType(0);
        return sensor1;
    }

//______________________________________________________________________________________________________KS621

    private static Channel buildChannelKS621TotalPowerSmallWord() {
        // KS621 small-word kWh at 5.
        AnalogIn totalPower1 = new AnalogIn();
        String kwH = AppCore.getContext().getResources().getString(R.string.unit_label_kw_h);
        totalPower1.setName(kwH);
        totalPower1.setValue(0);

        totalPower1.setNumber(5);
        totalPower1.setChannelType(0);
        return totalPower1;
    }

    private static Channel buildChannelKS621TotalPowerBigWord() {
        // KS621 big-word kWh at 6.
        AnalogIn totalPower1 = new AnalogIn();
        String kwH = AppCore.getContext().getResources().getString(R.string.unit_label_kw_h);
        totalPower1.setName(kwH);
        totalPower1.setValue(0);

        totalPower1.setNumber(6);
        totalPower1.setChannelType(0);
        return totalPower1;
    }

    private static Channel buildChannelKS621Sensor1() {
        // KS621 sensor 1 at 7.
        AnalogIn sensor1 = new AnalogIn();
        String nameCh = AppCore.getContext().getResources().getString(R.string.sensor) + " 1";
        sensor1.setName(nameCh);
        sensor1.setValue(0);

        sensor1.setNumber(7);
        sensor1.setChannelType(0);
        return sensor1;
    }

    /*
     * отдельные каналы (вход, выход и тд)
     * */
    private static Channel buildChannelKS621Sensor2(){
        // KS621 sensor 2 at 8.
        AnalogIn input = new AnalogIn();
        input.setName(AppCore.getContext().getResources().getString(R.string.sensor) + " 2");
        input.setValue(0);
        input.setNumber(8);
        input.setChannelType(0);
        return input;
    }
    private static Channel buildChannelKS621Sensor3(){
        // KS621 sensor 3 at 9.
        AnalogIn input = new AnalogIn();
        input.setName(AppCore.getContext().getResources().getString(R.string.sensor) + " 3");
        input.setValue(0);
        input.setNumber(9);
        input.setChannelType(0);
        return input;
    }

    private static Channel buildChannelSP10TotalPowerSmallWord(){
        // SP10 small-word kWh at 5.
        AnalogIn input = new AnalogIn();
        input.setName(AppCore.getContext().getResources().getString(R.string.unit_label_kw_h));
        input.setValue(0);
        input.setNumber(5);
        input.setChannelType(0);
        return input;
    }
    private static Channel buildChannelSP10TotalPowerBigWord(){
        // SP10 big-word kWh at 6.
        AnalogIn input = new AnalogIn();
        input.setName(AppCore.getContext().getResources().getString(R.string.unit_label_kw_h));
        input.setValue(0);
        input.setNumber(6);
        input.setChannelType(0);
        return input;
    }

    private static Channel buildChannelDigooNXSP202TotalPowerSmallWord(){
        // Small-word kWh at 5 for the two-output metering layout.
        AnalogIn input = new AnalogIn();
        input.setName(AppCore.getContext().getResources().getString(R.string.unit_label_kw_h));
        input.setValue(0);
        input.setNumber(5);
        input.setChannelType(0);
        return input;
    }
    private static Channel buildChannelDigooNXSP202TotalPowerBigWord(){
        // Big-word kWh at 6.
        AnalogIn input = new AnalogIn();
        input.setName(AppCore.getContext().getResources().getString(R.string.unit_label_kw_h));
        input.setValue(0);
        input.setNumber(6);
        input.setChannelType(0);
        return input;
    }

    private static Channel buildChannelDE2TotalPowerSmallWord(){
        // DE2 small-word kWh at 5.
        AnalogIn input = new AnalogIn();
        input.setName(AppCore.getContext().getResources().getString(R.string.unit_label_kw_h));
        input.setValue(0);
        input.setNumber(5);
        input.setChannelType(0);
        return input;
    }
    private static Channel buildChannelDE2TotalPowerBigWord(){
        // DE2 big-word kWh at 6.
        AnalogIn input = new AnalogIn();
        input.setName(AppCore.getContext().getResources().getString(R.string.unit_label_kw_h));
        input.setValue(0);
        input.setNumber(6);
        input.setChannelType(0);
        return input;
    }
    private static Channel buildChannelDE2Sensor1(){
        // DE2 sensor 1 at 7.
        AnalogIn input = new AnalogIn();
        input.setName(AppCore.getContext().getResources().getString(R.string.sensor) + " 1");
        input.setValue(0);
        input.setNumber(7);
        input.setChannelType(0);
        return input;
    }
    private static Channel buildChannelDE2Sensor2(){
        // DE2 sensor 2 at 8.
        AnalogIn input = new AnalogIn();
        input.setName(AppCore.getContext().getResources().getString(R.string.sensor) + " 2");
        input.setValue(0);
        input.setNumber(8);
        input.setChannelType(0);
        return input;
    }
    private static Channel buildChannelDE2Sensor3(){
        // DE2 sensor 3 at 9.
        AnalogIn input = new AnalogIn();
        input.setName(AppCore.getContext().getResources().getString(R.string.sensor) + " 3");
        input.setValue(0);
        input.setNumber(9);
        input.setChannelType(0);
        return input;
    }

    /**
     * Public; sensor 1 at 2, directly after output 0 and button 1 in buildRelaySonoff300Channels.
     */
    public static Channel buildChannelRelaySonoff300Sensor1(){
        AnalogIn input = new AnalogIn();
        input.setName(AppCore.getContext().getResources().getString(R.string.sensor) + " 1");
        input.setValue(0);
        input.setNumber(2);
        input.setChannelType(0);
        return input;
    }
    /**
     * Public; sensor 2 at 3.
     */
    public static Channel buildChannelRelaySonoff300Sensor2(){
        AnalogIn input = new AnalogIn();
        input.setName(AppCore.getContext().getResources().getString(R.string.sensor) + " 2");
        input.setValue(0);
        input.setNumber(3);
        input.setChannelType(0);
        return input;
    }
    /**
     * Public; sensor 3 at 4.
     */
    public static Channel buildChannelRelaySonoff300Sensor3(){
        AnalogIn input = new AnalogIn();
        input.setName(AppCore.getContext().getResources().getString(R.string.sensor) + " 3");
        input.setValue(0);
        input.setNumber(4);
        input.setChannelType(0);
        return input;
    }

    /*
     * списки каналов
     * */


    private static ArrayList<Channel> buildRelaySonoff300Channels(){
        // Output 0, button 1 and sensors 2 to 4, in number order; three types share it.
        ArrayList<Channel> channels = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();
        AnalogOut output = new AnalogOut();
        output.setName(resources.getString(R.string.controllers_relay_out_default_channelName));
        output.setValue(0);
        output.setNumber(0);
        output.setChannelType(1);

        AnalogIn input = new AnalogIn();
        input.setName(resources.getString(R.string.controllers_channel_button));
        input.setValue(0);
        input.setNumber(1);
        input.setChannelType(0);

        Channel input1 = buildChannelRelaySonoff300Sensor1();
        Channel input2 = buildChannelRelaySonoff300Sensor2();
        Channel input3 = buildChannelRelaySonoff300Sensor3();

        channels.add(output);
        channels.add(input);
        channels.add(input1);
        channels.add(input2);
        channels.add(input3);

        return channels;
    }

    /**
     * Output at 0 with channelType 5, set inline with the same fields buildOutImpulseChannel would
     * give, then opened and closed sensor inputs at 1 and 2.
     */
    private static ArrayList<Channel> buildBarrier100Channels(){
        ArrayList<Channel> channels = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();
        AnalogOut output = new AnalogOut();
        output.setName(resources.getString(R.string.controllers_relay_out_default_channelName));
        output.setValue(0);
        output.setNumber(0);
        output.setChannelType(5);

        AnalogIn input1 = new AnalogIn();
        input1.setName(resources.getString(R.string.sensor_opened_title));
        input1.setValue(0);
        input1.setNumber(1);
        input1.setChannelType(0);

        AnalogIn input2 = new AnalogIn();
        input2.setName(resources.getString(R.string.sensor_closed_title));
        input2.setValue(0);
        input2.setNumber(2);
        input2.setChannelType(0);

        channels.add(output);
        channels.add(input1);
        channels.add(input2);

        return channels;
    }
    /**
     * Impulse output at 0, two LED-strip outputs at 1 and 2 with channelType 1, then opened and
     * closed sensors at 3 and 4.
     */
    private static ArrayList<Channel> buildBarrier120Channels(){
        ArrayList<Channel> channels = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();
        AnalogOut output = new AnalogOut();
        output.setName(resources.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        output.setValue(0);
        output.setNumber(0);
        output.setChannelType(5);

        AnalogOut output2 = new AnalogOut();
        output2.setName(resources.getString(R.string.default_channelName_led_strip) + " 1");
        output2.setValue(0);
        output2.setNumber(1);
        output2.setChannelType(1);

        AnalogOut output3 = new AnalogOut();
        output3.setName(resources.getString(R.string.default_channelName_led_strip) + " 2");
        output3.setValue(0);
        output3.setNumber(2);
        output3.setChannelType(1);

        AnalogIn input1 = new AnalogIn();
        input1.setName(resources.getString(R.string.sensor_opened_title));
        input1.setValue(0);
        input1.setNumber(3);
        input1.setChannelType(0);

        AnalogIn input2 = new AnalogIn();
        input2.setName(resources.getString(R.string.sensor_closed_title));
        input2.setValue(0);
        input2.setNumber(4);
        input2.setChannelType(0);

        channels.add(output);
        channels.add(output2);
        channels.add(output3);
        channels.add(input1);
        channels.add(input2);

        return channels;
    }

    /**
     * Same three channels as buildBarrier100Channels: impulse output 0, opened sensor 1, closed
     * sensor 2; buildChannelIn2_Gateway100 rebuilds the closed sensor alone.
     */
    private static ArrayList<Channel> buildGateway100Channels(){
        ArrayList<Channel> channels = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();

        AnalogOut output = new AnalogOut();
        output.setName(resources.getString(R.string.controllers_relay_out_default_channelName));
        output.setValue(0);
        output.setNumber(0);
        output.setChannelType(5);

        AnalogIn input1 = new AnalogIn();
        input1.setName(resources.getString(R.string.sensor_opened_title));
        input1.setValue(0);
        input1.setNumber(1);
        input1.setChannelType(0);

        AnalogIn input2 = new AnalogIn();
        input2.setName(resources.getString(R.string.sensor_closed_title));
        input2.setValue(0);
        input2.setNumber(2);
        input2.setChannelType(0);

        channels.add(output);
        channels.add(input1);
        channels.add(input2);

        return channels;
    }
    /**
     * Two impulse outputs at 0 and 1, then opened 2 and closed 3. Across the gateway builders, n
     * outputs take 0 to n-1 and the two sensors take n and n+1.
     */
    private static ArrayList<Channel> buildGateway110Channels(){
        ArrayList<Channel> channels = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();
        AnalogOut output = new AnalogOut();
        output.setName(resources.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        output.setValue(0);
        output.setNumber(0);
        output.setChannelType(5);

        AnalogOut output2 = new AnalogOut();
        output2.setName(resources.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        output2.setValue(0);
        output2.setNumber(1);
        output2.setChannelType(5);

        AnalogIn input1 = new AnalogIn();
        input1.setName(resources.getString(R.string.sensor_opened_title));
        input1.setValue(0);
        input1.setNumber(2);
        input1.setChannelType(0);

        AnalogIn input2 = new AnalogIn();
        input2.setName(resources.getString(R.string.sensor_closed_title));
        input2.setValue(0);
        input2.setNumber(3);
        input2.setChannelType(0);

        channels.add(output);
        channels.add(output2);
        channels.add(input1);
        channels.add(input2);

        return channels;
    }
    /**
     * Three impulse outputs 0 to 2, sensors 3 and 4.
     */
    private static ArrayList<Channel> buildGateway120Channels(){
        ArrayList<Channel> channels = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();
        AnalogOut output = new AnalogOut();
        output.setName(resources.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        output.setValue(0);
        output.setNumber(0);
        output.setChannelType(5);

        AnalogOut output2 = new AnalogOut();
        output2.setName(resources.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        output2.setValue(0);
        output2.setNumber(1);
        output2.setChannelType(5);

        AnalogOut output3 = new AnalogOut();
        output3.setName(resources.getString(R.string.controllers_relay_out_default_channelName) + " 3");
        output3.setValue(0);
        output3.setNumber(2);
        output3.setChannelType(5);

        AnalogIn input1 = new AnalogIn();
        input1.setName(resources.getString(R.string.sensor_opened_title));
        input1.setValue(0);
        input1.setNumber(3);
        input1.setChannelType(0);

        AnalogIn input2 = new AnalogIn();
        input2.setName(resources.getString(R.string.sensor_closed_title));
        input2.setValue(0);
        input2.setNumber(4);
        input2.setChannelType(0);

        channels.add(output);
        channels.add(output2);
        channels.add(output3);
        channels.add(input1);
        channels.add(input2);

        return channels;
    }
    /**
     * Four impulse outputs 0 to 3, sensors 4 and 5.
     */
    private static ArrayList<Channel> buildGateway140Channels(){
        ArrayList<Channel> channels = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();
        AnalogOut output = new AnalogOut();
        output.setName(resources.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        output.setValue(0);
        output.setNumber(0);
        output.setChannelType(5);

        AnalogOut output2 = new AnalogOut();
        output2.setName(resources.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        output2.setValue(0);
        output2.setNumber(1);
        output2.setChannelType(5);

        AnalogOut output3 = new AnalogOut();
        output3.setName(resources.getString(R.string.controllers_relay_out_default_channelName) + " 3");
        output3.setValue(0);
        output3.setNumber(2);
        output3.setChannelType(5);

        AnalogOut output4 = new AnalogOut();
        output4.setName(resources.getString(R.string.controllers_relay_out_default_channelName) + " 4");
        output4.setValue(0);
        output4.setNumber(3);
        output4.setChannelType(5);

        AnalogIn input1 = new AnalogIn();
        input1.setName(resources.getString(R.string.sensor_opened_title));
        input1.setValue(0);
        input1.setNumber(4);
        input1.setChannelType(0);

        AnalogIn input2 = new AnalogIn();
        input2.setName(resources.getString(R.string.sensor_closed_title));
        input2.setValue(0);
        input2.setNumber(5);
        input2.setChannelType(0);

        channels.add(output);
        channels.add(output2);
        channels.add(output3);
        channels.add(output4);
        channels.add(input1);
        channels.add(input2);

        return channels;
    }

    /**
     * Output 0, button 1, temperature 2, humidity 3; the public touch builders above produce
     * channels 2 and 3 alone with the same numbers.
     */
    private static ArrayList<Channel> buildRelaySonoffTouchChannels(){
        ArrayList<Channel> channels = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();
        AnalogOut output = new AnalogOut();
        output.setName(resources.getString(R.string.controllers_relay_out_default_channelName));
        output.setValue(0);
        output.setNumber(0);
        output.setChannelType(1);

        AnalogIn input1 = new AnalogIn();
        input1.setName(resources.getString(R.string.controllers_channel_button));
        input1.setValue(0);
        input1.setNumber(1);
        input1.setChannelType(0);

        AnalogIn input2 = new AnalogIn();
        input2.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_temperature));
        input2.setValue(0);
        input2.setNumber(2);
        input2.setChannelType(0);

        AnalogIn input3 = new AnalogIn();
        input3.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_humidity));
        input3.setValue(0);
        input3.setNumber(3);
        input3.setChannelType(0);

        channels.add(output);
        channels.add(input1);
        channels.add(input2);
        channels.add(input3);

        return channels;
    }
    /**
     * Ten channels numbered 0 to 9 in list order: output, button, power, voltage, amperage, two
     * kWh words and three sensors, the last five from public single-channel builders. Eight
     * controller types share this layout.
     */
    private static ArrayList<Channel> buildRelaySonoffPowerChannels(){
        ArrayList<Channel> channels = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();

        AnalogOut output = new AnalogOut();
        output.setName(resources.getString(R.string.controllers_relay_out_default_channelName));
        output.setValue(0);
        output.setNumber(0);
        output.setChannelType(1);

        AnalogIn input1 = new AnalogIn();
        input1.setName(resources.getString(R.string.controllers_channel_button));
        input1.setValue(0);
        input1.setNumber(1);
        input1.setChannelType(0);

        AnalogIn input2 = new AnalogIn();
        input2.setName(resources.getString(R.string.controllers_channel_power));
        input2.setValue(0);
        input2.setNumber(2);
        input2.setChannelType(0);

        AnalogIn input3 = new AnalogIn();
        input3.setName(resources.getString(R.string.controllers_channel_voltage));
        input3.setValue(0);
        input3.setNumber(3);
        input3.setChannelType(0);

        AnalogIn input4 = new AnalogIn();
        input4.setName(resources.getString(R.string.controllers_channel_amperage));
        input4.setValue(0);
        input4.setNumber(4);
        input4.setChannelType(0);

        Channel sum_energy_today = buildChannelRelaySonoffPowerTotalPowerSmallWord();
        Channel sum_energy_today2 = buildChannelRelaySonoffPowerTotalPowerBigWord();

        Channel input5 = buildChannelRelaySonoffPowerSensor1();
        Channel input6 = buildChannelRelaySonoffPowerSensor2();
        Channel input7 = buildChannelRelaySonoffPowerSensor3();

        channels.add(output);
        channels.add(input1);
        channels.add(input2);
        channels.add(input3);
        channels.add(input4);
        channels.add(sum_energy_today);
        channels.add(sum_energy_today2);
        channels.add(input5);
        channels.add(input6);
        channels.add(input7);

        return channels;
    }

    /**
     * Same ten-number layout as buildRelaySonoffPowerChannels, built with the private socket
     * helpers of this class for 5 to 9.
     */
    private static ArrayList<Channel> buildSocket100_1MChannels(){
        ArrayList<Channel> channels = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();

        AnalogOut output = new AnalogOut();
        output.setName(resources.getString(R.string.controllers_relay_out_default_channelName));
        output.setValue(0);
        output.setNumber(0);
        output.setChannelType(1);

        AnalogIn input1 = new AnalogIn();
        input1.setName(resources.getString(R.string.controllers_channel_button));
        input1.setValue(0);
        input1.setNumber(1);
        input1.setChannelType(0);

        AnalogIn input2 = new AnalogIn();
        input2.setName(resources.getString(R.string.controllers_channel_power));
        input2.setValue(0);
        input2.setNumber(2);
        input2.setChannelType(0);

        AnalogIn input3 = new AnalogIn();
        input3.setName(resources.getString(R.string.controllers_channel_voltage));
        input3.setValue(0);
        input3.setNumber(3);
        input3.setChannelType(0);

        AnalogIn input4 = new AnalogIn();
        input4.setName(resources.getString(R.string.controllers_channel_amperage));
        input4.setValue(0);
        input4.setNumber(4);
        input4.setChannelType(0);

        Channel sum_energy_today = buildChannelSocket100_1MTotalPowerSmallWord();
        Channel sum_energy_today2 = buildChannelSocket100_1MTotalPowerBigWord();

        Channel input5 = buildChannelSocket100_1MSensor1();
        Channel input6 = buildChannelSocket100_1MSensor2();
        Channel input7 = buildChannelSocket100_1MSensor3();

        channels.add(output);
        channels.add(input1);
        channels.add(input2);
        channels.add(input3);
        channels.add(input4);
        channels.add(sum_energy_today);
        channels.add(sum_energy_today2);
        channels.add(input5);
        channels.add(input6);
        channels.add(input7);

        return channels;
    }
    /**
     * Same ten-number layout again, with the KS621 helpers supplying 5 to 9.
     */
    private static ArrayList<Channel> buildKS621Channels(){
        ArrayList<Channel> channels = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();


        AnalogOut output = new AnalogOut();
        output.setName(resources.getString(R.string.controllers_relay_out_default_channelName));
        output.setValue(0);
        output.setNumber(0);
        output.setChannelType(1);

        AnalogIn input1 = new AnalogIn();
        input1.setName(resources.getString(R.string.controllers_channel_button));
        input1.setValue(0);
        input1.setNumber(1);
        input1.setChannelType(0);

        AnalogIn input2 = new AnalogIn();
        input2.setName(resources.getString(R.string.controllers_channel_power));
        input2.setValue(0);
        input2.setNumber(2);
        input2.setChannelType(0);

        AnalogIn input3 = new AnalogIn();
        input3.setName(resources.getString(R.string.controllers_channel_voltage));
        input3.setValue(0);
        input3.setNumber(3);
        input3.setChannelType(0);

        AnalogIn input4 = new AnalogIn();
        input4.setName(resources.getString(R.string.controllers_channel_amperage));
        input4.setValue(0);
        input4.setNumber(4);
        input4.setChannelType(0);

        Channel sum_energy_today = buildChannelKS621TotalPowerSmallWord();
        Channel sum_energy_today2 = buildChannelKS621TotalPowerBigWord();

        Channel input5 = buildChannelKS621Sensor1();
        Channel input6 = buildChannelKS621Sensor2();
        Channel input7 = buildChannelKS621Sensor3();

        channels.add(output);
        channels.add(input1);
        channels.add(input2);
        channels.add(input3);
        channels.add(input4);
        channels.add(sum_energy_today);
        channels.add(sum_energy_today2);
        channels.add(input5);
        channels.add(input6);
        channels.add(input7);

        return channels;
    }

    /**
     * Same ten-number layout, with the DE2 helpers supplying 5 to 9.
     */
    private static ArrayList<Channel> buildDE2Channels()
    {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res;
        res = AppCore.getContext().getResources();

        AnalogOut switchChannel;
        switchChannel = new AnalogOut();
        switchChannel.setName(res.getString(R.string.controllers_relay_out_default_channelName));
        switchChannel.setValue(0);
        switchChannel.setNumber(0);
        switchChannel.setChannelType(1);

        AnalogIn buttonChannel, powerChannel, voltChannel, ampChannel;
        buttonChannel = new AnalogIn();
        buttonChannel.setName(res.getString(R.string.controllers_channel_button));
        buttonChannel.setValue(0);
        buttonChannel.setNumber(1);
        buttonChannel.setChannelType(0);

        powerChannel = new AnalogIn();
        powerChannel.setName(res.getString(R.string.controllers_channel_power));
        powerChannel.setValue(0);
        powerChannel.setNumber(2);
        powerChannel.setChannelType(0);

        voltChannel = new AnalogIn();
        voltChannel.setName(res.getString(R.string.controllers_channel_voltage));
        voltChannel.setValue(0);
        voltChannel.setNumber(3);
        voltChannel.setChannelType(0);

        ampChannel = new AnalogIn();
        ampChannel.setName(res.getString(R.string.controllers_channel_amperage));
        ampChannel.setValue(0);
        ampChannel.setNumber(4);
        ampChannel.setChannelType(0);

        Channel powerChannelSmallWord = buildChannelDE2TotalPowerSmallWord();
        Channel powerChannelBigWord = buildChannelDE2TotalPowerBigWord();

        Channel sensor1 = buildChannelDE2Sensor1();
        Channel sensor2 = buildChannelDE2Sensor2();
        Channel sensor3 = buildChannelDE2Sensor3();

        channels.add(switchChannel);
        channels.add(buttonChannel);
        channels.add(powerChannel);
        channels.add(voltChannel);
        channels.add(ampChannel);
        channels.add(powerChannelSmallWord);
        channels.add(powerChannelBigWord);

        channels.add(sensor1);
        channels.add(sensor2);
        channels.add(sensor3);

        return channels;
    }

    /**
     * The first seven channels match the power layout (0 to 6), then an LED dimmer at 7 built by
     * createRgbDimmerChannel, so that channel has channelType 3 and range 0 to 255; there are no
     * sensor channels.
     */
    private static ArrayList<Channel> buildSP10Channels()
    {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut switchChannel;
        switchChannel = new AnalogOut();
        switchChannel.setName(res.getString(R.string.controllers_relay_out_default_channelName));
        switchChannel.setValue(0);
        switchChannel.setNumber(0);
        switchChannel.setChannelType(1);

        AnalogIn buttonChannel, powerChannel, voltChannel, ampChannel;
        buttonChannel = new AnalogIn();
        buttonChannel.setName(res.getString(R.string.controllers_channel_button));
        buttonChannel.setValue(0);
        buttonChannel.setNumber(1);
        buttonChannel.setChannelType(0);

        powerChannel = new AnalogIn();
        powerChannel.setName(res.getString(R.string.controllers_channel_power));
        powerChannel.setValue(0);
        powerChannel.setNumber(2);
        powerChannel.setChannelType(0);

        voltChannel = new AnalogIn();
        voltChannel.setName(res.getString(R.string.controllers_channel_voltage));
        voltChannel.setValue(0);
        voltChannel.setNumber(3);
        voltChannel.setChannelType(0);

        ampChannel = new AnalogIn();
        ampChannel.setName(res.getString(R.string.controllers_channel_amperage));
        ampChannel.setValue(0);
        ampChannel.setNumber(4);
        ampChannel.setChannelType(0);

        Channel powerChannelSmallWord = buildChannelSP10TotalPowerSmallWord();
        Channel powerChannelBigWord = buildChannelSP10TotalPowerBigWord();

        // The LED channel reuses the dimmer factory, so it is the only channel in this list with
        // min, max, steps and ratio set.
        AnalogOut ledRgbDimmerChannel = createRgbDimmerChannel(7,res.getString(R.string.controllers_channel_led));
        
        channels.add(switchChannel);
        channels.add(buttonChannel);
        channels.add(powerChannel);
        channels.add(voltChannel);
        channels.add(ampChannel);
        channels.add(powerChannelSmallWord);
        channels.add(powerChannelBigWord);
        channels.add(ledRgbDimmerChannel);

        return channels;
    }

    /**
     * Two outputs at 0 and 1 instead of output plus button, then power 2, voltage 3, amperage 4
     * and kWh words at 5 and 6; four types share it.
     */
    private static ArrayList<Channel> buildDigooNXSP202Channels()
    {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut switchChannel1, switchChannel2;
        switchChannel1 = new AnalogOut();
        switchChannel1.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        switchChannel1.setValue(0);
        switchChannel1.setNumber(0);
        switchChannel1.setChannelType(1);

        switchChannel2 = new AnalogOut();
        switchChannel2.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        switchChannel2.setValue(0);
        switchChannel2.setNumber(1);
        switchChannel2.setChannelType(1);

        AnalogIn powerChannel, voltChannel, ampChannel;

        powerChannel = new AnalogIn();
        powerChannel.setName(res.getString(R.string.controllers_channel_power));
        powerChannel.setValue(0);
        powerChannel.setNumber(2);
        powerChannel.setChannelType(0);

        voltChannel = new AnalogIn();
        voltChannel.setName(res.getString(R.string.controllers_channel_voltage));
        voltChannel.setValue(0);
        voltChannel.setNumber(3);
        voltChannel.setChannelType(0);

        ampChannel = new AnalogIn();
        ampChannel.setName(res.getString(R.string.controllers_channel_amperage));
        ampChannel.setValue(0);
        ampChannel.setNumber(4);
        ampChannel.setChannelType(0);

        Channel powerChannelSmallWord = buildChannelDigooNXSP202TotalPowerSmallWord();
        Channel powerChannelBigWord = buildChannelDigooNXSP202TotalPowerBigWord();
        
        channels.add(switchChannel1);
        channels.add(switchChannel2);
        channels.add(powerChannel);
        channels.add(voltChannel);
        channels.add(ampChannel);
        channels.add(powerChannelSmallWord);
        channels.add(powerChannelBigWord);

        return channels;
    }

    /**
     * Занимается построением массива каналов счетчика DDS238-4w
     * @return - массив каналов
     */
    private static ArrayList<Channel> buildMeterDDS238_4WChannels()
    {
        // Output at 0, then readings from 1: power 1, voltage 2, amperage 3, kWh 4 and 5, counters
        // 6 and 7, all in number order. With no button the readings sit one number lower than in
        // the power-relay layout.
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res;
        res = AppCore.getContext().getResources();

        AnalogOut switchChannel;
        switchChannel = new AnalogOut();
        switchChannel.setName(res.getString(R.string.controllers_relay_out_default_channelName));
        switchChannel.setValue(0);
        switchChannel.setNumber(0);
        switchChannel.setChannelType(1);

        AnalogIn powerChannel, voltChannel, ampChannel;

        powerChannel = new AnalogIn();
        powerChannel.setName(res.getString(R.string.controllers_channel_power));
        powerChannel.setValue(0);
        powerChannel.setNumber(1);
        powerChannel.setChannelType(0);

        voltChannel = new AnalogIn();
        voltChannel.setName(res.getString(R.string.controllers_channel_voltage));
        voltChannel.setValue(0);
        voltChannel.setNumber(2);
        voltChannel.setChannelType(0);

        ampChannel = new AnalogIn();
        ampChannel.setName(res.getString(R.string.controllers_channel_amperage));
        ampChannel.setValue(0);
        ampChannel.setNumber(3);
        ampChannel.setChannelType(0);

        AnalogIn totalEnergyChannel, dayEnergyChannel;

        totalEnergyChannel = new AnalogIn();
        totalEnergyChannel.setName(AppCore.getContext().getResources().getString(R.string.unit_label_kw_h));
        totalEnergyChannel.setValue(0);
        totalEnergyChannel.setNumber(4);
        totalEnergyChannel.setChannelType(0);

        dayEnergyChannel = new AnalogIn();
        dayEnergyChannel.setName(AppCore.getContext().getResources().getString(R.string.unit_label_kw_h));
        dayEnergyChannel.setValue(0);
        dayEnergyChannel.setNumber(5);
        dayEnergyChannel.setChannelType(0);

        AnalogIn timeOnChannel, timeNumberCutOff;

        timeOnChannel = new AnalogIn();
        timeOnChannel.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_counter));
        timeOnChannel.setValue(0);
        timeOnChannel.setNumber(6);
        timeOnChannel.setChannelType(0);

        timeNumberCutOff = new AnalogIn();
        timeNumberCutOff.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_counter));
        timeNumberCutOff.setValue(0);
        timeNumberCutOff.setNumber(7);
        timeNumberCutOff.setChannelType(0);

        channels.add(switchChannel);
        channels.add(powerChannel);
        channels.add(voltChannel);
        channels.add(ampChannel);
        channels.add(totalEnergyChannel);
        channels.add(dayEnergyChannel);
        channels.add(timeOnChannel);
        channels.add(timeNumberCutOff);

        return channels;
    }

    /**
     * Занимается построением массива каналов счетчика DC100
     * @return - массив каналов
     */
    private static ArrayList<Channel> buildMeterDC100Channels()
    {
        // The eight channels of buildMeterDDS238_4WChannels with the same numbers, plus
        // temperature at 8.
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res;
        res = AppCore.getContext().getResources();

        AnalogOut switchChannel;
        switchChannel = new AnalogOut();
        switchChannel.setName(res.getString(R.string.controllers_relay_out_default_channelName));
        switchChannel.setValue(0);
        switchChannel.setNumber(0);
        switchChannel.setChannelType(1);

        AnalogIn powerChannel, voltChannel, ampChannel;

        powerChannel = new AnalogIn();
        powerChannel.setName(res.getString(R.string.controllers_channel_power));
        powerChannel.setValue(0);
        powerChannel.setNumber(1);
        powerChannel.setChannelType(0);

        voltChannel = new AnalogIn();
        voltChannel.setName(res.getString(R.string.controllers_channel_voltage));
        voltChannel.setValue(0);
        voltChannel.setNumber(2);
        voltChannel.setChannelType(0);

        ampChannel = new AnalogIn();
        ampChannel.setName(res.getString(R.string.controllers_channel_amperage));
        ampChannel.setValue(0);
        ampChannel.setNumber(3);
        ampChannel.setChannelType(0);

        AnalogIn totalEnergyChannel, dayEnergyChannel;

        totalEnergyChannel = new AnalogIn();
        totalEnergyChannel.setName(AppCore.getContext().getResources().getString(R.string.unit_label_kw_h));
        totalEnergyChannel.setValue(0);
        totalEnergyChannel.setNumber(4);
        totalEnergyChannel.setChannelType(0);

        dayEnergyChannel = new AnalogIn();
        dayEnergyChannel.setName(AppCore.getContext().getResources().getString(R.string.unit_label_kw_h));
        dayEnergyChannel.setValue(0);
        dayEnergyChannel.setNumber(5);
        dayEnergyChannel.setChannelType(0);

        AnalogIn timeOnChannel, timeNumberCutOff;

        timeOnChannel = new AnalogIn();
        timeOnChannel.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_counter));
        timeOnChannel.setValue(0);
        timeOnChannel.setNumber(6);
        timeOnChannel.setChannelType(0);

        timeNumberCutOff = new AnalogIn();
        timeNumberCutOff.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_counter));
        timeNumberCutOff.setValue(0);
        timeNumberCutOff.setNumber(7);
        timeNumberCutOff.setChannelType(0);

        AnalogIn temperatureChannel;
        temperatureChannel = new AnalogIn();
        temperatureChannel.setName(res.getString(R.string.controllers_channel_temperature));
        temperatureChannel.setValue(0);
        temperatureChannel.setNumber(8);
        temperatureChannel.setChannelType(0);

        channels.add(switchChannel);
        channels.add(powerChannel);
        channels.add(voltChannel);
        channels.add(ampChannel);
        channels.add(totalEnergyChannel);
        channels.add(dayEnergyChannel);
        channels.add(timeOnChannel);
        channels.add(timeNumberCutOff);
        channels.add(temperatureChannel);

        return channels;
    }

    /**
     * Занимается построением массива каналов счетчика POWER100
     * @return - массив каналов
     */
    private static ArrayList<Channel> buildPower100Channels()
    {
        // Same numbers 0 to 6 as the power-relay layout, then temperature at 7 instead of sensors.
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res;
        res = AppCore.getContext().getResources();

        AnalogOut switchChannel;
        switchChannel = new AnalogOut();
        switchChannel.setName(res.getString(R.string.controllers_relay_out_default_channelName));
        switchChannel.setValue(0);
        switchChannel.setNumber(0);
        switchChannel.setChannelType(1);

        AnalogIn buttonChannel, powerChannel, voltChannel, ampChannel;
        buttonChannel = new AnalogIn();
        buttonChannel.setName(res.getString(R.string.controllers_channel_button));
        buttonChannel.setValue(0);
        buttonChannel.setNumber(1);
        buttonChannel.setChannelType(0);

        powerChannel = new AnalogIn();
        powerChannel.setName(res.getString(R.string.controllers_channel_power));
        powerChannel.setValue(0);
        powerChannel.setNumber(2);
        powerChannel.setChannelType(0);

        voltChannel = new AnalogIn();
        voltChannel.setName(res.getString(R.string.controllers_channel_voltage));
        voltChannel.setValue(0);
        voltChannel.setNumber(3);
        voltChannel.setChannelType(0);

        ampChannel = new AnalogIn();
        ampChannel.setName(res.getString(R.string.controllers_channel_amperage));
        ampChannel.setValue(0);
        ampChannel.setNumber(4);
        ampChannel.setChannelType(0);

        Channel powerChannelSmallWord = buildChannelPower100TotalPowerSmallWord();
        Channel powerChannelBigWord = buildChannelPower100TotalPowerBigWord();
        Channel temperature = buildChannelPower100Temp();

        channels.add(switchChannel);
        channels.add(buttonChannel);
        channels.add(powerChannel);
        channels.add(voltChannel);
        channels.add(ampChannel);
        channels.add(powerChannelSmallWord);
        channels.add(powerChannelBigWord);

        channels.add(temperature);

        return channels;
    }

    /**
     * Заносит канал малой дроби тотал пауер
     * @return - данный канал
     */
    private static Channel buildChannelPower100TotalPowerSmallWord()
    {
        // kWh channel at 5.
        AnalogIn powerChannelSmallWord;
        powerChannelSmallWord = new AnalogIn();
        powerChannelSmallWord.setName(AppCore.getContext().getResources().getString(R.string.unit_label_kw_h));
        powerChannelSmallWord.setValue(0);
        powerChannelSmallWord.setNumber(5);
        powerChannelSmallWord.setChannelType(0);

        return powerChannelSmallWord;
    }

    /**
     * Заносит канал большой дроби тотал пауер
     * @return - данный канал
     */
    private static Channel buildChannelPower100TotalPowerBigWord()
    {
        // kWh channel at 6, same name as the one at 5.
        AnalogIn powerChannelBigWord;
        powerChannelBigWord = new AnalogIn();
        powerChannelBigWord.setName(AppCore.getContext().getResources().getString(R.string.unit_label_kw_h));
        powerChannelBigWord.setValue(0);
        powerChannelBigWord.setNumber(6);
        powerChannelBigWord.setChannelType(0);

        return powerChannelBigWord;
    }

    /**
     * Заносит канал температуры
     * @return - данный канал
     */
    private static Channel buildChannelPower100Temp()
    {
        // Temperature at 7, the last channel of the Power100 list.
        AnalogIn temperature;
        temperature = new AnalogIn();
        temperature.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_temperature));
        temperature.setValue(0);
        temperature.setNumber(7);
        temperature.setChannelType(0);

        return temperature;
    }

    /**
     * Терморегулятор THERMO111
     */
    private static ArrayList<Channel> buildThermo111Channels()
    {
        // Output 0 named by controllers_channel_out, button 1, temperature 2, humidity 3, in
        // number order.
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut switchChannel;
        switchChannel = new AnalogOut();
        switchChannel.setName(res.getString(R.string.controllers_channel_out));
        switchChannel.setValue(0);
        switchChannel.setNumber(0);
        switchChannel.setChannelType(1);

        AnalogIn buttonChannel, tempChannel, humChannel;
        buttonChannel = new AnalogIn();
        buttonChannel.setName(res.getString(R.string.controllers_channel_button));
        buttonChannel.setValue(0);
        buttonChannel.setNumber(1);
        buttonChannel.setChannelType(0);

        tempChannel = new AnalogIn();
        tempChannel.setName(res.getString(R.string.controllers_channel_temperature));
        tempChannel.setValue(0);
        tempChannel.setNumber(2);
        tempChannel.setChannelType(0);

        humChannel = new AnalogIn();
        humChannel.setName(res.getString(R.string.controllers_channel_humidity));
        humChannel.setValue(0);
        humChannel.setNumber(3);
        humChannel.setChannelType(0);

        channels.add(switchChannel);
        channels.add(buttonChannel);
        channels.add(tempChannel);
        channels.add(humChannel);

        return channels;
    }

    /**
     * Реле с датчиками температуры и влажности и каналами счетчиков энергии
     */
    private static ArrayList<Channel> buildRelayTempHumChannels()
    {
        // The four Thermo111 channels, a sensor at 4, then energy monitors from
        // RelayTempHumHelper; two types use it.
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut switchChannel;
        switchChannel = new AnalogOut();
        switchChannel.setName(res.getString(R.string.controllers_channel_out));
        switchChannel.setValue(0);
        switchChannel.setNumber(0);
        switchChannel.setChannelType(1);

        AnalogIn buttonChannel, tempChannel, humChannel;
        buttonChannel = new AnalogIn();
        buttonChannel.setName(res.getString(R.string.controllers_channel_button));
        buttonChannel.setValue(0);
        buttonChannel.setNumber(1);
        buttonChannel.setChannelType(0);

        tempChannel = new AnalogIn();
        tempChannel.setName(res.getString(R.string.controllers_channel_temperature));
        tempChannel.setValue(0);
        tempChannel.setNumber(2);
        tempChannel.setChannelType(0);

        humChannel = new AnalogIn();
        humChannel.setName(res.getString(R.string.controllers_channel_humidity));
        humChannel.setValue(0);
        humChannel.setNumber(3);
        humChannel.setChannelType(0);

        Channel sensor3 = buildChannelSensor3_RelayTempHum();

        channels.add(switchChannel);
        channels.add(buttonChannel);
        channels.add(tempChannel);
        channels.add(humChannel);
        channels.add(sensor3);

        channels.addAll(buildChannelsOfEnergyMonitors(RelayTempHumHelper.getInstance().getEnergyMonitorHelpers()));

        return channels;
    }

    /**
     * Строит канал датчика 3 реле с датчиками температуры и влажности
     */
    public static Channel buildChannelSensor3_RelayTempHum()
    {
        // Public; a sensor channel labelled with " 3" at number 4, the same channel
        // buildRelayTempHumChannels adds fifth.
        AnalogIn temperatureChannel;
        temperatureChannel = new AnalogIn();
        temperatureChannel.setName(AppCore.getContext().getString(R.string.sensor) + " 3");
        temperatureChannel.setValue(0);
        temperatureChannel.setNumber(4);
        temperatureChannel.setChannelType(0);

        return temperatureChannel;
    }

    /**
     * Формирование каналов бойлера BOILER100
     */
    private static ArrayList<Channel> buildChannels_Boiler100_1m(){
        // Output 0, button 1, then three temperatures at 3, 2 and 4 in that list order; the
        // boiler-out channel is added first but numbered 3.
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut switchChannel;
        switchChannel = new AnalogOut();
        switchChannel.setName(res.getString(R.string.controllers_channel_out));
        switchChannel.setValue(0);
        switchChannel.setNumber(0);
        switchChannel.setChannelType(1);

        AnalogIn buttonChannel, tempAChannel, tempBChannel, tempCChannel;
        buttonChannel = new AnalogIn();
        buttonChannel.setName(res.getString(R.string.controllers_channel_button));
        buttonChannel.setValue(0);
        buttonChannel.setNumber(1);
        buttonChannel.setChannelType(0);

        tempAChannel = new AnalogIn();
        tempAChannel.setName(res.getString(R.string.controllers_channel_temperature_boiler_out));
        tempAChannel.setValue(0);
        tempAChannel.setNumber(3);
        tempAChannel.setChannelType(0);

        tempBChannel = new AnalogIn();
        tempBChannel.setName(res.getString(R.string.controllers_channel_temperature_boiler_inner));
        tempBChannel.setValue(0);
        tempBChannel.setNumber(2);
        tempBChannel.setChannelType(0);

        tempCChannel = new AnalogIn();
        tempCChannel.setName(res.getString(R.string.controllers_channel_temperature_boiler_preheating));
        tempCChannel.setValue(0);
        tempCChannel.setNumber(4);
        tempCChannel.setChannelType(0);

        channels.add(switchChannel);
        channels.add(buttonChannel);
        channels.add(tempAChannel);
        channels.add(tempBChannel);
        channels.add(tempCChannel);
        return channels;
    }

    /**
     * Output 0, button 1, inner temperature 2, inlet temperature 3, in number order.
     */
    private static ArrayList<Channel> buildChannels_Boiler110_1m(){
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut switchChannel;
        switchChannel = new AnalogOut();
        switchChannel.setName(res.getString(R.string.controllers_channel_out));
        switchChannel.setValue(0);
        switchChannel.setNumber(0);
        switchChannel.setChannelType(1);

        AnalogIn buttonChannel, tempAChannel, tempBChannel;
        buttonChannel = new AnalogIn();
        buttonChannel.setName(res.getString(R.string.controllers_channel_button));
        buttonChannel.setValue(0);
        buttonChannel.setNumber(1);
        buttonChannel.setChannelType(0);

        tempAChannel = new AnalogIn();
        tempAChannel.setName(res.getString(R.string.controllers_channel_temperature_boiler_inner));
        tempAChannel.setValue(0);
        tempAChannel.setNumber(2);
        tempAChannel.setChannelType(0);

        tempBChannel = new AnalogIn();
        tempBChannel.setName(res.getString(R.string.controllers_channel_temperature_boiler_in));
        tempBChannel.setValue(0);
        tempBChannel.setNumber(3);
        tempBChannel.setChannelType(0);

        channels.add(switchChannel);
        channels.add(buttonChannel);
        channels.add(tempAChannel);
        channels.add(tempBChannel);
        return channels;
    }

    /**
     * Eight AnalogIn readings numbered by a running counter: each setNumber(ch++) uses the current
     * value and then increments it, so temperature gets 0, humidity 1 and so on up to the dust
     * index at 7. Inserting a channel in the middle shifts every later number by one.
     */
    private static ArrayList<Channel> buildChannels_Meteo100_1m(){
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogIn T_Channel, H_Channel, P_Channel, L_Channel, CO2_Channel, D1_Channel, D2_Channel, DA_Channel;
        // The counter starts at 0 and is 8 after the last channel; it is used only for numbering.
        int ch = 0;

        T_Channel = new AnalogIn();
        T_Channel.setName(res.getString(R.string.controllers_channel_temperature));
        T_Channel.setValue(0);
        T_Channel.setNumber(ch++);
        T_Channel.setChannelType(0);

        H_Channel = new AnalogIn();
        H_Channel.setName(res.getString(R.string.controllers_channel_humidity));
        H_Channel.setValue(0);
        H_Channel.setNumber(ch++);
        H_Channel.setChannelType(0);

        P_Channel = new AnalogIn();
        P_Channel.setName(res.getString(R.string.controllers_channel_pressure));
        P_Channel.setValue(0);
        P_Channel.setNumber(ch++);
        P_Channel.setChannelType(0);

        L_Channel = new AnalogIn();
        L_Channel.setName(res.getString(R.string.controllers_channel_luminosity));
        L_Channel.setValue(0);
        L_Channel.setNumber(ch++);
        L_Channel.setChannelType(0);

        CO2_Channel = new AnalogIn();
        CO2_Channel.setName(res.getString(R.string.controllers_channel_co2));
        CO2_Channel.setValue(0);
        CO2_Channel.setNumber(ch++);
        CO2_Channel.setChannelType(0);

        D1_Channel = new AnalogIn();
        D1_Channel.setName(res.getString(R.string.controllers_channel_dust1_0));
        D1_Channel.setValue(0);
        D1_Channel.setNumber(ch++);
        D1_Channel.setChannelType(0);

        D2_Channel = new AnalogIn();
        D2_Channel.setName(res.getString(R.string.controllers_channel_dust2_5));
        D2_Channel.setValue(0);
        D2_Channel.setNumber(ch++);
        D2_Channel.setChannelType(0);

        DA_Channel = new AnalogIn();
        DA_Channel.setName(res.getString(R.string.controllers_channel_dust_aqi));
        DA_Channel.setValue(0);
        DA_Channel.setNumber(ch++);
        DA_Channel.setChannelType(0);

        channels.add(T_Channel);
        channels.add(H_Channel);
        channels.add(P_Channel);
        channels.add(L_Channel);
        channels.add(CO2_Channel);
        channels.add(D1_Channel);
        channels.add(D2_Channel);
        channels.add(DA_Channel);

        return channels;
    }

    /**
     * Twelve AnalogIn channels numbered 0 to 11 in order, each named by
     * AnaviThermoHelper.getDefaultChannelName with its own number, so the names are defined by
     * that helper.
     */
    private static ArrayList<Channel> buildChannels_AnaviThermo()
    {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        Resources resources = AppCore.getContext().getResources();

        AnalogIn modeChannel1 = new AnalogIn();
        modeChannel1.setName(AnaviThermoHelper.getDefaultChannelName(0));
        modeChannel1.setValue(0);
        modeChannel1.setNumber(0);
        modeChannel1.setChannelType(0);

        AnalogIn modeChannel2 = new AnalogIn();
        modeChannel2.setName(AnaviThermoHelper.getDefaultChannelName(1));
        modeChannel2.setValue(0);
        modeChannel2.setNumber(1);
        modeChannel2.setChannelType(0);

        AnalogIn modeChannel3 = new AnalogIn();
        modeChannel3.setName(AnaviThermoHelper.getDefaultChannelName(2));
        modeChannel3.setValue(0);
        modeChannel3.setNumber(2);
        modeChannel3.setChannelType(0);

        AnalogIn modeChannel4 = new AnalogIn();
        modeChannel4.setName(AnaviThermoHelper.getDefaultChannelName(3));
        modeChannel4.setValue(0);
        modeChannel4.setNumber(3);
        modeChannel4.setChannelType(0);

        AnalogIn modeChannel5 = new AnalogIn();
        modeChannel5.setName(AnaviThermoHelper.getDefaultChannelName(4));
        modeChannel5.setValue(0);
        modeChannel5.setNumber(4);
        modeChannel5.setChannelType(0);

        AnalogIn modeChannel6 = new AnalogIn();
        modeChannel6.setName(AnaviThermoHelper.getDefaultChannelName(5));
        modeChannel6.setValue(0);
        modeChannel6.setNumber(5);
        modeChannel6.setChannelType(0);

        AnalogIn modeChannel7 = new AnalogIn();
        modeChannel7.setName(AnaviThermoHelper.getDefaultChannelName(6));
        modeChannel7.setValue(0);
        modeChannel7.setNumber(6);
        modeChannel7.setChannelType(0);

        AnalogIn temperatureChannel1 = new AnalogIn();
        temperatureChannel1.setName(AnaviThermoHelper.getDefaultChannelName(7));
        temperatureChannel1.setValue(0);
        temperatureChannel1.setNumber(7);
        temperatureChannel1.setChannelType(0);

        AnalogIn temperatureChannel2 = new AnalogIn();
        temperatureChannel2.setName(AnaviThermoHelper.getDefaultChannelName(8));
        temperatureChannel2.setValue(0);
        temperatureChannel2.setNumber(8);
        temperatureChannel2.setChannelType(0);

        AnalogIn temperatureChannel3 = new AnalogIn();
        temperatureChannel3.setName(AnaviThermoHelper.getDefaultChannelName(9));
        temperatureChannel3.setValue(0);
        temperatureChannel3.setNumber(9);
        temperatureChannel3.setChannelType(0);

        AnalogIn temperatureChannel4 = new AnalogIn();
        temperatureChannel4.setName(AnaviThermoHelper.getDefaultChannelName(10));
        temperatureChannel4.setValue(0);
        temperatureChannel4.setNumber(10);
        temperatureChannel4.setChannelType(0);

        AnalogIn temperatureChannel5 = new AnalogIn();
        temperatureChannel5.setName(AnaviThermoHelper.getDefaultChannelName(11));
        temperatureChannel5.setValue(0);
        temperatureChannel5.setNumber(11);
        temperatureChannel5.setChannelType(0);

        channels.add(modeChannel1);
        channels.add(modeChannel2);
        channels.add(modeChannel3);
        channels.add(modeChannel4);
        channels.add(modeChannel5);
        channels.add(modeChannel6);
        channels.add(modeChannel7);
        channels.add(temperatureChannel1);
        channels.add(temperatureChannel2);
        channels.add(temperatureChannel3);
        channels.add(temperatureChannel4);
        channels.add(temperatureChannel5);

        return channels;
    }

    /**
     * Eight AnalogIn channels 0 to 7, named by Thermo8Helper.getDefaultChannelName with their own
     * number, each starting at -10000.
     */
    private static ArrayList<Channel> buildChannels_Thermo8()
    {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        AnalogIn temperatureChannel1 = new AnalogIn();
        temperatureChannel1.setName(Thermo8Helper.getDefaultChannelName(0));
        temperatureChannel1.setValue(-10000);
        temperatureChannel1.setNumber(0);
        temperatureChannel1.setChannelType(0);

        AnalogIn temperatureChannel2 = new AnalogIn();
        temperatureChannel2.setName(Thermo8Helper.getDefaultChannelName(1));
        temperatureChannel2.setValue(-10000);
        temperatureChannel2.setNumber(1);
        temperatureChannel2.setChannelType(0);

        AnalogIn temperatureChannel3 = new AnalogIn();
        temperatureChannel3.setName(Thermo8Helper.getDefaultChannelName(2));
        temperatureChannel3.setValue(-10000);
        temperatureChannel3.setNumber(2);
        temperatureChannel3.setChannelType(0);

        AnalogIn temperatureChannel4 = new AnalogIn();
        temperatureChannel4.setName(Thermo8Helper.getDefaultChannelName(3));
        temperatureChannel4.setValue(-10000);
        temperatureChannel4.setNumber(3);
        temperatureChannel4.setChannelType(0);

        AnalogIn temperatureChannel5 = new AnalogIn();
        temperatureChannel5.setName(Thermo8Helper.getDefaultChannelName(4));
        temperatureChannel5.setValue(-10000);
        temperatureChannel5.setNumber(4);
        temperatureChannel5.setChannelType(0);

        AnalogIn temperatureChannel6 = new AnalogIn();
        temperatureChannel6.setName(Thermo8Helper.getDefaultChannelName(5));
        temperatureChannel6.setValue(-10000);
        temperatureChannel6.setNumber(5);
        temperatureChannel6.setChannelType(0);

        AnalogIn temperatureChannel7 = new AnalogIn();
        temperatureChannel7.setName(Thermo8Helper.getDefaultChannelName(6));
        temperatureChannel7.setValue(-10000);
        temperatureChannel7.setNumber(6);
        temperatureChannel7.setChannelType(0);

        AnalogIn temperatureChannel8 = new AnalogIn();
        temperatureChannel8.setName(Thermo8Helper.getDefaultChannelName(7));
        temperatureChannel8.setValue(-10000);
        temperatureChannel8.setNumber(7);
        temperatureChannel8.setChannelType(0);

        channels.add(temperatureChannel1);
        channels.add(temperatureChannel2);
        channels.add(temperatureChannel3);
        channels.add(temperatureChannel4);
        channels.add(temperatureChannel5);
        channels.add(temperatureChannel6);
        channels.add(temperatureChannel7);
        channels.add(temperatureChannel8);

        return channels;
    }

    /**
     * Ten AnalogIn channels 0 to 9 with names from Thermo6Helper, each starting at -10000.
     */
    private static ArrayList<Channel> buildChannels_Thermo6()
    {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        AnalogIn temperatureChannel1 = new AnalogIn();
        temperatureChannel1.setName(Thermo6Helper.getDefaultChannelName(0));
        temperatureChannel1.setValue(-10000);
        temperatureChannel1.setNumber(0);
        temperatureChannel1.setChannelType(0);

        AnalogIn temperatureChannel2 = new AnalogIn();
        temperatureChannel2.setName(Thermo6Helper.getDefaultChannelName(1));
        temperatureChannel2.setValue(-10000);
        temperatureChannel2.setNumber(1);
        temperatureChannel2.setChannelType(0);

        AnalogIn temperatureChannel3 = new AnalogIn();
        temperatureChannel3.setName(Thermo6Helper.getDefaultChannelName(2));
        temperatureChannel3.setValue(-10000);
        temperatureChannel3.setNumber(2);
        temperatureChannel3.setChannelType(0);

        AnalogIn temperatureChannel4 = new AnalogIn();
        temperatureChannel4.setName(Thermo6Helper.getDefaultChannelName(3));
        temperatureChannel4.setValue(-10000);
        temperatureChannel4.setNumber(3);
        temperatureChannel4.setChannelType(0);

        AnalogIn temperatureChannel5 = new AnalogIn();
        temperatureChannel5.setName(Thermo6Helper.getDefaultChannelName(4));
        temperatureChannel5.setValue(-10000);
        temperatureChannel5.setNumber(4);
        temperatureChannel5.setChannelType(0);

        AnalogIn temperatureChannel6 = new AnalogIn();
        temperatureChannel6.setName(Thermo6Helper.getDefaultChannelName(5));
        temperatureChannel6.setValue(-10000);
        temperatureChannel6.setNumber(5);
        temperatureChannel6.setChannelType(0);

        AnalogIn temperatureChannel7 = new AnalogIn();
        temperatureChannel7.setName(Thermo6Helper.getDefaultChannelName(6));
        temperatureChannel7.setValue(-10000);
        temperatureChannel7.setNumber(6);
        temperatureChannel7.setChannelType(0);

        AnalogIn temperatureChannel8 = new AnalogIn();
        temperatureChannel8.setName(Thermo6Helper.getDefaultChannelName(7));
        temperatureChannel8.setValue(-10000);
        temperatureChannel8.setNumber(7);
        temperatureChannel8.setChannelType(0);

        AnalogIn temperatureChannel9 = new AnalogIn();
        temperatureChannel9.setName(Thermo6Helper.getDefaultChannelName(8));
        temperatureChannel9.setValue(-10000);
        temperatureChannel9.setNumber(8);
        temperatureChannel9.setChannelType(0);

        AnalogIn temperatureChannel10 = new AnalogIn();
        temperatureChannel10.setName(Thermo6Helper.getDefaultChannelName(9));
        temperatureChannel10.setValue(-10000);
        temperatureChannel10.setNumber(9);
        temperatureChannel10.setChannelType(0);

        channels.add(temperatureChannel1);
        channels.add(temperatureChannel2);
        channels.add(temperatureChannel3);
        channels.add(temperatureChannel4);
        channels.add(temperatureChannel5);
        channels.add(temperatureChannel6);
        channels.add(temperatureChannel7);
        channels.add(temperatureChannel8);
        channels.add(temperatureChannel9);
        channels.add(temperatureChannel10);

        return channels;
    }

    /**
     * Two channels at 0 and 1 built as AnalogIn with channelType 1, then six channels starting at
     * -10000; numbers 2, 3 and 5 are added before 4, 6 and 7, so list order is 0, 1, 2, 3, 5, 4,
     * 6, 7. Names come from Hover100Helper with each channel's own number.
     */
    private static ArrayList<Channel> buildChannels_Hover100()
    {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        AnalogIn modeChannel1 = new AnalogIn();
        modeChannel1.setName(Hover100Helper.getDefaultChannelName(0));
        modeChannel1.setValue(0);
        modeChannel1.setNumber(0);
        modeChannel1.setChannelType(1);

        AnalogIn modeChannel2 = new AnalogIn();
        modeChannel2.setName(Hover100Helper.getDefaultChannelName(1));
        modeChannel2.setValue(0);
        modeChannel2.setNumber(1);
        modeChannel2.setChannelType(1);

        AnalogIn temperatureChannel1 = new AnalogIn();
        temperatureChannel1.setName(Hover100Helper.getDefaultChannelName(2));
        temperatureChannel1.setValue(-10000);
        temperatureChannel1.setNumber(2);
        temperatureChannel1.setChannelType(0);

        AnalogIn temperatureChannel2 = new AnalogIn();
        temperatureChannel2.setName(Hover100Helper.getDefaultChannelName(3));
        temperatureChannel2.setValue(-10000);
        temperatureChannel2.setNumber(3);
        temperatureChannel2.setChannelType(0);

        AnalogIn temperatureChannel3 = new AnalogIn();
        temperatureChannel3.setName(Hover100Helper.getDefaultChannelName(5));
        temperatureChannel3.setValue(-10000);
        temperatureChannel3.setNumber(5);
        temperatureChannel3.setChannelType(0);

        AnalogIn sensorChannel1 = new AnalogIn();
        sensorChannel1.setName(Hover100Helper.getDefaultChannelName(4));
        sensorChannel1.setValue(-10000);
        sensorChannel1.setNumber(4);
        sensorChannel1.setChannelType(0);

        AnalogIn sensorChannel2 = new AnalogIn();
        sensorChannel2.setName(Hover100Helper.getDefaultChannelName(6));
        sensorChannel2.setValue(-10000);
        sensorChannel2.setNumber(6);
        sensorChannel2.setChannelType(0);

        AnalogIn sensorChannel3 = new AnalogIn();
        sensorChannel3.setName(Hover100Helper.getDefaultChannelName(7));
        sensorChannel3.setValue(-10000);
        sensorChannel3.setNumber(7);
        sensorChannel3.setChannelType(0);

        channels.add(modeChannel1);
        channels.add(modeChannel2);
        channels.add(temperatureChannel1);
        channels.add(temperatureChannel2);
        channels.add(temperatureChannel3);
        channels.add(sensorChannel1);
        channels.add(sensorChannel2);
        channels.add(sensorChannel3);

        return channels;
    }

    /**
     * Real-time-clock input at 0, then sensors from buildChannelsSensors_GateSys1M at 4, 1, 2 and
     * 3.
     */
    private static ArrayList<Channel> buildChannels_GateSys1m()
    {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        Resources resources = AppCore.getContext().getResources();

        AnalogIn rtc = new AnalogIn();
        rtc.setName(resources.getString(R.string.channel_rtc));
        rtc.setValue(0);
        rtc.setNumber(0);
        rtc.setChannelType(0);

        channels.add(rtc);
        channels.addAll(buildChannelsSensors_GateSys1M());
        return channels;
    }

    /**
     * Output 0, button 1, temperature 2, humidity 3, coolant temperature 4; two types share it.
     */
    private static ArrayList<Channel> buildThermoLimiter2Sensors1mChannels()
    {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        Resources resources = AppCore.getContext().getResources();

        AnalogOut outChannel = new AnalogOut();
        outChannel.setName(resources.getString(R.string.controllers_channel_out));
        outChannel.setValue(0);
        outChannel.setNumber(0);
        outChannel.setChannelType(1);

        AnalogIn buttonChannel = new AnalogIn();
        buttonChannel.setName(resources.getString(R.string.controllers_channel_button));
        buttonChannel.setValue(0);
        buttonChannel.setNumber(1);
        buttonChannel.setChannelType(0);

        AnalogIn temperatureChannel = new AnalogIn();
        temperatureChannel.setName(resources.getString(R.string.controllers_channel_temperature));
        temperatureChannel.setValue(0);
        temperatureChannel.setNumber(2);
        temperatureChannel.setChannelType(0);

        AnalogIn humidityChannel = new AnalogIn();
        humidityChannel.setName(resources.getString(R.string.controllers_channel_humidity));
        humidityChannel.setValue(0);
        humidityChannel.setNumber(3);
        humidityChannel.setChannelType(0);

        AnalogIn coolantTemperatureChannel = new AnalogIn();
        coolantTemperatureChannel.setName(resources.getString(R.string.controllers_channel_temperature_coolant));
        coolantTemperatureChannel.setValue(0);
        coolantTemperatureChannel.setNumber(4);
        coolantTemperatureChannel.setChannelType(0);

        channels.add(outChannel);
        channels.add(buttonChannel);
        channels.add(temperatureChannel);
        channels.add(humidityChannel);
        channels.add(coolantTemperatureChannel);

        return channels;
    }

    /**
     * Seven channels added in list order of numbers 0, 3, 2, 1, 6, 4, 5. Number 0 is an AnalogOut
     * starting at 25 with channelType 1; number 1 is an AnalogOut with channelType 0 and the modes
     * label, and number 6 is an AnalogIn with the same label.
     */
    private static ArrayList<Channel> buildAeroClim9SChannels()
    {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        Resources resources = AppCore.getContext().getResources();

        AnalogOut comfortChannel = new AnalogOut();
        comfortChannel.setName(resources.getString(R.string.controllers_channel_comfort));
        // 25 is the only starting value in this list other than 0.
        comfortChannel.setValue(25);
        comfortChannel.setNumber(0);
        comfortChannel.setChannelType(1);

        AnalogIn temperatureOutputChannel = new AnalogIn();
        temperatureOutputChannel.setName(resources.getString(R.string.controllers_channel_temperature_boiler_out));
        temperatureOutputChannel.setValue(0);
        temperatureOutputChannel.setNumber(3);
        temperatureOutputChannel.setChannelType(0);

        AnalogOut writeStateMode = new AnalogOut();
        writeStateMode .setName(resources.getString(R.string.controllers_modes));
        writeStateMode .setValue(0);
        writeStateMode .setNumber(1);
        writeStateMode .setChannelType(0);

        AnalogIn readStateMode  = new AnalogIn();
        readStateMode .setName(resources.getString(R.string.controllers_modes));
        readStateMode .setValue(0);
        readStateMode .setNumber(6);
        readStateMode .setChannelType(0);

        AnalogIn temperatureChannel = new AnalogIn();
        temperatureChannel.setName(resources.getString(R.string.controllers_channel_temperature));
        temperatureChannel.setValue(0);
        temperatureChannel.setNumber(2);
        temperatureChannel.setChannelType(0);

        AnalogIn alarmChannel = new AnalogIn();
        alarmChannel.setName(resources.getString(R.string.controllers_channel_alarm_sensors));
        alarmChannel.setValue(0);
        alarmChannel.setNumber(4);
        alarmChannel.setChannelType(0);

        AnalogIn stateValueChannel = new AnalogIn();
        stateValueChannel.setName(resources.getString(R.string.controllers_state_value));
        stateValueChannel.setValue(0);
        stateValueChannel.setNumber(5);
        stateValueChannel.setChannelType(0);

        channels.add(comfortChannel);
        channels.add(temperatureOutputChannel);
        channels.add(temperatureChannel);
        channels.add(writeStateMode);
        channels.add(readStateMode);
        channels.add(alarmChannel);
        channels.add(stateValueChannel);

        return channels;
    }

    /**
     * Power output at 0 with channelType 1, then inputs cold 1, warm 2, turbo 3, temperature 4 and
     * humidity 5, all in number order.
     */
    private static ArrayList<Channel> buildCondSonoff4ChChannels()
    {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        Resources resources = AppCore.getContext().getResources();

        AnalogOut modeChannel = new AnalogOut();
        modeChannel.setName(resources.getString(R.string.channel_power));
        modeChannel.setValue(0);
        modeChannel.setNumber(0);
        modeChannel.setChannelType(1);

        AnalogIn coldChannel = new AnalogIn();
        coldChannel.setName(resources.getString(R.string.controllers_channel_cold));
        coldChannel.setValue(0);
        coldChannel.setNumber(1);
        coldChannel.setChannelType(0);

        AnalogIn warmChannel = new AnalogIn();
        warmChannel.setName(resources.getString(R.string.controllers_channel_warm));
        warmChannel.setValue(0);
        warmChannel.setNumber(2);
        warmChannel.setChannelType(0);

        AnalogIn turboChannel = new AnalogIn();
        turboChannel.setName(resources.getString(R.string.controllers_channel_turbo));
        turboChannel.setValue(0);
        turboChannel.setNumber(3);
        turboChannel.setChannelType(0);

        AnalogIn temperatureChannel = new AnalogIn();
        temperatureChannel.setName(resources.getString(R.string.controllers_channel_temperature));
        temperatureChannel.setValue(0);
        temperatureChannel.setNumber(4);
        temperatureChannel.setChannelType(0);

        AnalogIn humidityChannel = new AnalogIn();
        humidityChannel.setName(resources.getString(R.string.controllers_channel_humidity));
        humidityChannel.setValue(0);
        humidityChannel.setNumber(5);
        humidityChannel.setChannelType(0);

        channels.add(modeChannel);
        channels.add(coldChannel);
        channels.add(warmChannel);
        channels.add(turboChannel);
        channels.add(temperatureChannel);
        channels.add(humidityChannel);

        return channels;
    }

    /**
     * Red, green and blue dimmer outputs at 0 to 2 (channelType 3, range 0 to 255), then four
     * effect outputs at 3 to 6.
     */
    private static ArrayList<Channel> buildRgbDimmerChannels()
    {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        Resources resources = AppCore.getContext().getResources();

        AnalogOut channelRed = createRgbDimmerChannel(0, resources.getString(R.string.rgb_dimmer_default_channelName_red));
        AnalogOut channelGreen = createRgbDimmerChannel(1, resources.getString(R.string.rgb_dimmer_default_channelName_green));
        AnalogOut channelBlue = createRgbDimmerChannel(2, resources.getString(R.string.rgb_dimmer_default_channelName_blue));

        channels.add(channelRed);
        channels.add(channelGreen);
        channels.add(channelBlue);
        channels.addAll(buildChannelsEffect_RgbDimmer());

        return channels;
    }

    /**
     * Public; effect channels at 3, 4 and 5 named with " 1" to " 3", and the RGB effect at 6;
     * numbering begins right after the three colour channels.
     */
    public static ArrayList<Channel> buildChannelsEffect_RgbDimmer()
    {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        Resources resources = AppCore.getContext().getResources();

        AnalogOut channelEffect1 = createRgbDimmerEffectChannel(3, resources.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 1");
        AnalogOut channelEffect2 = createRgbDimmerEffectChannel(4, resources.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 2");
        AnalogOut channelEffect3 = createRgbDimmerEffectChannel(5, resources.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 3");
        AnalogOut channelEffect4 = createRgbDimmerEffectChannel(6, resources.getString(R.string.rgb_dimmer_default_channelName_effect_of_rgb));

        channels.add(channelEffect1);
        channels.add(channelEffect2);
        channels.add(channelEffect3);
        channels.add(channelEffect4);

        return channels;
    }

    /**
     * Public; AnalogIn at number 3 with the remote-config name, appended last by
     * buildDeaDrive1mUiChannels.
     */
    public static Channel buildChannelDeaDriveRemoteConfig()
    {
        AnalogIn remoteConfigChannel = new AnalogIn();
        remoteConfigChannel.setName(AppCore.getContext().getString(R.string.channel_remote_config));
        remoteConfigChannel.setValue(0);
        remoteConfigChannel.setNumber(3);
        remoteConfigChannel.setChannelType(0);
        return remoteConfigChannel;
    }

    /**
     * Four dimmer outputs at 0 to 3, then five effects at 4 to 8; four types share it.
     */
    private static ArrayList<Channel> buildRgbDimmer4Channels()
    {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        Resources resources = AppCore.getContext().getResources();

        AnalogOut channelRed = createRgbDimmerChannel(0, resources.getString(R.string.rgb_dimmer_default_channelName_red));
        AnalogOut channelGreen = createRgbDimmerChannel(1, resources.getString(R.string.rgb_dimmer_default_channelName_green));
        AnalogOut channelBlue = createRgbDimmerChannel(2, resources.getString(R.string.rgb_dimmer_default_channelName_blue));
        AnalogOut channelOut4 = createRgbDimmerChannel(3, resources.getString(R.string.rgb_dimmer_default_channelName_out4));

        channels.add(channelRed);
        channels.add(channelGreen);
        channels.add(channelBlue);
        channels.add(channelOut4);
        channels.addAll(buildChannelsEffect_RgbDimmer4Channels());

        return channels;
    }

    /**
     * Public; effect channels 4 to 7 suffixed " 1" to " 4", and the RGB effect at 8.
     */
    public static ArrayList<Channel> buildChannelsEffect_RgbDimmer4Channels()
    {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        Resources resources = AppCore.getContext().getResources();

        AnalogOut channelEffect1 = createRgbDimmerEffectChannel(4, resources.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 1");
        AnalogOut channelEffect2 = createRgbDimmerEffectChannel(5, resources.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 2");
        AnalogOut channelEffect3 = createRgbDimmerEffectChannel(6, resources.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 3");
        AnalogOut channelEffect4 = createRgbDimmerEffectChannel(7, resources.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 4");
        AnalogOut channelEffect5 = createRgbDimmerEffectChannel(8, resources.getString(R.string.rgb_dimmer_default_channelName_effect_of_rgb));

        channels.add(channelEffect1);
        channels.add(channelEffect2);
        channels.add(channelEffect3);
        channels.add(channelEffect4);
        channels.add(channelEffect5);

        return channels;
    }

    /**
     * Same numbers and names as buildRgbDimmer4Channels, with effects from a private builder.
     */
    private static ArrayList<Channel> buildDownLightFKDL101RGBWChannels()
    {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        Resources resources = AppCore.getContext().getResources();

        AnalogOut channelRed = createRgbDimmerChannel(0, resources.getString(R.string.rgb_dimmer_default_channelName_red));
        AnalogOut channelGreen = createRgbDimmerChannel(1, resources.getString(R.string.rgb_dimmer_default_channelName_green));
        AnalogOut channelBlue = createRgbDimmerChannel(2, resources.getString(R.string.rgb_dimmer_default_channelName_blue));
        AnalogOut channelOut4 = createRgbDimmerChannel(3, resources.getString(R.string.rgb_dimmer_default_channelName_out4));

        channels.add(channelRed);
        channels.add(channelGreen);
        channels.add(channelBlue);
        channels.add(channelOut4);
        channels.addAll(buildChannelsEffect_DownLightFKDL101RGBWChannels());

        return channels;
    }
    /**
     * Same five effect channels at 4 to 8 as buildChannelsEffect_RgbDimmer4Channels.
     */
    private static ArrayList<Channel> buildChannelsEffect_DownLightFKDL101RGBWChannels() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = createRgbDimmerEffectChannel(4, res.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 1");
        AnalogOut ch1 = createRgbDimmerEffectChannel(5, res.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 2");
        AnalogOut ch2 = createRgbDimmerEffectChannel(6, res.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 3");
        AnalogOut ch3 = createRgbDimmerEffectChannel(7, res.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 4");
        AnalogOut ch4 = createRgbDimmerEffectChannel(8, res.getString(R.string.rgb_dimmer_default_channelName_effect_of_rgb));

        channels.add(ch0);
        channels.add(ch1);
        channels.add(ch2);
        channels.add(ch3);
        channels.add(ch4);

        return channels;
    }

    /**
     * Five dimmer outputs at 0 to 4, then six effects at 5 to 10 from the public H801 effect
     * builder.
     */
    private static ArrayList<Channel> buildH801Dimmer5Channels() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = createRgbDimmerChannel(0, res.getString(R.string.rgb_dimmer_default_channelName_red));
        AnalogOut ch1 = createRgbDimmerChannel(1, res.getString(R.string.rgb_dimmer_default_channelName_green));
        AnalogOut ch2 = createRgbDimmerChannel(2, res.getString(R.string.rgb_dimmer_default_channelName_blue));
        AnalogOut ch3 = createRgbDimmerChannel(3, res.getString(R.string.rgb_dimmer_default_channelName_out4));
        AnalogOut ch4 = createRgbDimmerChannel(4, res.getString(R.string.rgb_dimmer_default_channelName_out5));

        channels.add(ch0);
        channels.add(ch1);
        channels.add(ch2);
        channels.add(ch3);
        channels.add(ch4);

        ArrayList<Channel> chEffect = buildChannelsEffect_H801Dimmer5Channels();

        channels.addAll(chEffect);

        return channels;
    }

    /**
     * Same channels and numbers as buildH801Dimmer5Channels, including the shared effect builder.
     */
    private static ArrayList<Channel> buildDownLightFKDL101RGBWCChannels() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = createRgbDimmerChannel(0, res.getString(R.string.rgb_dimmer_default_channelName_red));
        AnalogOut ch1 = createRgbDimmerChannel(1, res.getString(R.string.rgb_dimmer_default_channelName_green));
        AnalogOut ch2 = createRgbDimmerChannel(2, res.getString(R.string.rgb_dimmer_default_channelName_blue));
        AnalogOut ch3 = createRgbDimmerChannel(3, res.getString(R.string.rgb_dimmer_default_channelName_out4));
        AnalogOut ch4 = createRgbDimmerChannel(4, res.getString(R.string.rgb_dimmer_default_channelName_out5));

        channels.add(ch0);
        channels.add(ch1);
        channels.add(ch2);
        channels.add(ch3);
        channels.add(ch4);

        ArrayList<Channel> chEffect = buildChannelsEffect_H801Dimmer5Channels();

        channels.addAll(chEffect);

        return channels;
    }

    /**
     * Five dimmer outputs where 3 and 4 are named white and yellow, then the same effects at 5 to
     * 10.
     */
    private static ArrayList<Channel> buildSonoffB1Channels() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = createRgbDimmerChannel(0, res.getString(R.string.rgb_dimmer_default_channelName_red));
        AnalogOut ch1 = createRgbDimmerChannel(1, res.getString(R.string.rgb_dimmer_default_channelName_green));
        AnalogOut ch2 = createRgbDimmerChannel(2, res.getString(R.string.rgb_dimmer_default_channelName_blue));
        AnalogOut ch3 = createRgbDimmerChannel(3, res.getString(R.string.rgb_dimmer_default_channelName_white));
        AnalogOut ch4 = createRgbDimmerChannel(4, res.getString(R.string.rgb_dimmer_default_channelName_yellow));

        channels.add(ch0);
        channels.add(ch1);
        channels.add(ch2);
        channels.add(ch3);
        channels.add(ch4);

        ArrayList<Channel> chEffect = buildChannelsEffect_H801Dimmer5Channels();

        channels.addAll(chEffect);

        return channels;
    }

    /**
     * Public; closed-sensor AnalogIn at number 2, the same number and name buildGateway100Channels
     * gives it.
     */
    public static Channel buildChannelIn2_Gateway100() {
        AnalogIn ch = new AnalogIn();
        ch.setName(AppCore.getContext().getString(R.string.sensor_closed_title));
        ch.setValue(0);
        ch.setNumber(2);
        ch.setChannelType(0);

        return ch;
    }

    /**
     * Public; three sensor channels at 1, 2 and 3, built as AnalogOut with channelType 0. Across
     * the three T1 variants, a device with n outputs (0 to n-1) places its sensors at n to n+2 and
     * its button at n+3: for n = 1 that is sensors 1 to 3 and button 4.
     */
    public static ArrayList<Channel> buildChannelsSensors_SonoffT1_1() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = createSensorChannel(1, res.getString(R.string.sensor) + " 1");
        AnalogOut ch1 = createSensorChannel(2, res.getString(R.string.sensor) + " 2");
        AnalogOut ch2 = createSensorChannel(3, res.getString(R.string.sensor) + " 3");

        channels.add(ch0);
        channels.add(ch1);
        channels.add(ch2);

        return channels;
    }

    /**
     * For n = 2: sensors 2 to 4, with the button at 5.
     */
    public static ArrayList<Channel> buildChannelsSensors_SonoffT1_2() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = createSensorChannel(2, res.getString(R.string.sensor) + " 1");
        AnalogOut ch1 = createSensorChannel(3, res.getString(R.string.sensor) + " 2");
        AnalogOut ch2 = createSensorChannel(4, res.getString(R.string.sensor) + " 3");

        channels.add(ch0);
        channels.add(ch1);
        channels.add(ch2);

        return channels;
    }

    /**
     * For n = 3: sensors 3 to 5, with the button at 6.
     */
    public static ArrayList<Channel> buildChannelsSensors_SonoffT1_3() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = createSensorChannel(3, res.getString(R.string.sensor) + " 1");
        AnalogOut ch1 = createSensorChannel(4, res.getString(R.string.sensor) + " 2");
        AnalogOut ch2 = createSensorChannel(5, res.getString(R.string.sensor) + " 3");

        channels.add(ch0);
        channels.add(ch1);
        channels.add(ch2);

        return channels;
    }

    /**
     * Button at 4, one above the last sensor of the single-output layout.
     */
    public static Channel buildChannelButton_SonoffT1_1() {
        return buildChannelButton(4);
    }

    /**
     * Button at 5.
     */
    public static Channel buildChannelButton_SonoffT1_2() {
        return buildChannelButton(5);
    }

    /**
     * Button at 6.
     */
    public static Channel buildChannelButton_SonoffT1_3() {
        return buildChannelButton(6);
    }

    /**
     * Button at 2, after the two outputs.
     */
    public static Channel buildChannelButton_Lighter200() {
        return buildChannelButton(2);
    }

    /**
     * Button at 4, after outputs 0 and 1 and inputs 2 and 3.
     */
    public static Channel buildChannelButton_Lighter120() {
        return buildChannelButton(4);
    }

    /**
     * Public; input 1 at number 2, built as an AnalogOut static channel.
     */
    public static Channel buildChannelIn1_Lighter120() {
        return buildInStaticChannel(2, AppCore.getContext().getString(R.string.controllers_channel_in1));
    }

    /**
     * Public; input 2 at number 3.
     */
    public static Channel buildChannelIn2_Lighter120() {
        return buildInStaticChannel(3, AppCore.getContext().getString(R.string.controllers_channel_in2));
    }

    /**
     * AnalogIn with channelType 0, value 0 and the localized button name; the caller supplies only
     * the number.
     */
    private static Channel buildChannelButton(int number) {
        AnalogIn ch = new AnalogIn();
        ch.setName(AppCore.getContext().getString(R.string.controllers_channel_button));
        ch.setValue(0);
        ch.setNumber(number);
        ch.setChannelType(0);

        return ch;
    }

    /**
     * Public; three AnalogOut sensor channels at 6, 7 and 8 with channelType 0.
     */
    public static ArrayList<Channel> buildChannelsSensors_EnergyFilter1M() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = createSensorChannel(6, res.getString(R.string.sensor) + " 1");
        AnalogOut ch1 = createSensorChannel(7, res.getString(R.string.sensor) + " 2");
        AnalogOut ch2 = createSensorChannel(8, res.getString(R.string.sensor) + " 3");

        channels.add(ch0);
        channels.add(ch1);
        channels.add(ch2);

        return channels;
    }

    /**
     * Same numbers 6 to 8 as the 1M variant.
     */
    public static ArrayList<Channel> buildChannelsSensors_EnergyFilter110() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = createSensorChannel(6, res.getString(R.string.sensor) + " 1");
        AnalogOut ch1 = createSensorChannel(7, res.getString(R.string.sensor) + " 2");
        AnalogOut ch2 = createSensorChannel(8, res.getString(R.string.sensor) + " 3");

        channels.add(ch0);
        channels.add(ch1);
        channels.add(ch2);

        return channels;
    }

    /**
     * Public; four sensors added in list order of numbers 4, 1, 2, 3; the one at 4 has suffix "
     * 0", and the others carry suffixes equal to their numbers.
     */
    public static ArrayList<Channel> buildChannelsSensors_GateSys1M() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = createSensorChannel(4, res.getString(R.string.sensor) + " 0");

        AnalogOut ch1 = createSensorChannel(1, res.getString(R.string.sensor) + " 1");
        AnalogOut ch2 = createSensorChannel(2, res.getString(R.string.sensor) + " 2");
        AnalogOut ch3 = createSensorChannel(3, res.getString(R.string.sensor) + " 3");

        channels.add(ch0);
        channels.add(ch1);
        channels.add(ch2);
        channels.add(ch3);

        return channels;
    }

    /**
     * Same fields as buildInStaticChannel but typed as AnalogOut, so callers can keep the narrower
     * type.
     */
    private static AnalogOut createSensorChannel(int number, String name) {
        AnalogOut ch = new AnalogOut();
        ch.setName(name);
        ch.setValue(0);
        ch.setNumber(number);
        ch.setChannelType(0);

        return ch;
    }

    /**
     * Public; five channel effects at 5 to 9 suffixed " 1" to " 5", and the RGB effect at 10.
     */
    public static ArrayList<Channel> buildChannelsEffect_H801Dimmer5Channels() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch5 = createRgbDimmerEffectChannel(5, res.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 1");
        AnalogOut ch6 = createRgbDimmerEffectChannel(6, res.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 2");
        AnalogOut ch7 = createRgbDimmerEffectChannel(7, res.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 3");
        AnalogOut ch8 = createRgbDimmerEffectChannel(8, res.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 4");
        AnalogOut ch9 = createRgbDimmerEffectChannel(9, res.getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 5");
        AnalogOut ch10 = createRgbDimmerEffectChannel(10, res.getString(R.string.rgb_dimmer_default_channelName_effect_of_rgb));

        channels.add(ch5);
        channels.add(ch6);
        channels.add(ch7);
        channels.add(ch8);
        channels.add(ch9);
        channels.add(ch10);

        return channels;
    }

    /**
     * Single dimmer output at 0 and motion input at 1.
     */
    private static ArrayList<Channel> buildDimmerChannels() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = createRgbDimmerChannel(0, res.getString(R.string.rgb_dimmer_default_channelName));

        Channel ch1 = buildInChannelRelaySonoffLed();

        channels.add(ch0);
        channels.add(ch1);

        return channels;
    }

    /**
     * Only one dimmer output at 0; two types share it.
     */
    private static ArrayList<Channel> buildEwelinkLightDimmerChannels() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = createRgbDimmerChannel(0, res.getString(R.string.rgb_dimmer_default_channelName));

        channels.add(ch0);

        return channels;
    }

    /**
     * Output 0, relay input 2 and button 1, added in that order.
     */
    private static ArrayList<Channel> buildSlampherChannels() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = new AnalogOut();
        ch0.setName(res.getString(R.string.controllers_relay_out_default_channelName));
        ch0.setValue(0);
        ch0.setNumber(0);
        ch0.setChannelType(1);

        AnalogIn ch1 = new AnalogIn();
        ch1.setName(res.getString(R.string.controllers_relay_in_default_channelName));
        ch1.setValue(0);
        ch1.setNumber(2);
        ch1.setChannelType(0);

        AnalogIn ch2 = new AnalogIn();
        ch2.setName(res.getString(R.string.controllers_channel_button));
        ch2.setValue(0);
        ch2.setNumber(1);
        ch2.setChannelType(0);

        channels.add(ch0);
        channels.add(ch1);
        channels.add(ch2);

        return channels;
    }

    /**
     * Colour or brightness output: AnalogOut with channelType 3, minimum 0, maximum 255, 255 steps
     * and ratio 1; effect channels share channelType 3 but do not get these range settings.
     */
    private static AnalogOut createRgbDimmerChannel(int number, String name) {
        AnalogOut ch = new AnalogOut();
        ch.setName(name);
        ch.setValue(0);
        ch.setNumber(number);
        ch.setChannelType(3);
        ch.setMinValue(0);
        ch.setMaxValue(255);
        ch.setSteps(255);
        ch.setRatio(1);

        return ch;
    }

    /**
     * Sets only name, value, number and channelType 3; min, max, steps and ratio keep whatever
     * AnalogOut starts with.
     */
    private static AnalogOut createRgbDimmerEffectChannel(int number, String name) {
        AnalogOut ch = new AnalogOut();
        ch.setName(name);
        ch.setValue(0);
        ch.setNumber(number);
        ch.setChannelType(3);

        return ch;
    }

    /**
     * Two discrete outputs at 0 and 1 with suffixes " 1" and " 2".
     */
    private static ArrayList<Channel> buildChannels_DualPS1606() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        Channel ch0 = buildOutDiscreteChannel(0, res.getString(R.string.controllers_relay_out_default_channelName) + " 1");

        Channel ch1 = buildOutDiscreteChannel(1, res.getString(R.string.controllers_relay_out_default_channelName) + " 2");

        channels.add(ch0);
        channels.add(ch1);

        return channels;
    }

    /**
     * Outputs 0 and 1, inputs 3 and 4, then button 2 added last, so list order is 0, 1, 3, 4, 2
     * before the energy-monitor channels of RelaySonoffDualHelper.
     */
    private static ArrayList<Channel> buildSonoffDualChannels() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = new AnalogOut();
        ch0.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        ch0.setValue(0);
        ch0.setNumber(0);
        ch0.setChannelType(1);

        AnalogOut ch1 = new AnalogOut();
        ch1.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        ch1.setValue(0);
        ch1.setNumber(1);
        ch1.setChannelType(1);

        AnalogIn ch2 = new AnalogIn();
        ch2.setName(res.getString(R.string.controllers_relay_in_default_channelName) + " 1");
        ch2.setValue(0);
        ch2.setNumber(3);
        ch2.setChannelType(0);

        AnalogIn ch3 = new AnalogIn();
        ch3.setName(res.getString(R.string.controllers_relay_in_default_channelName) + " 2");
        ch3.setValue(0);
        ch3.setNumber(4);
        ch3.setChannelType(0);

        AnalogIn ch4 = new AnalogIn();
        ch4.setName(res.getString(R.string.controllers_channel_button));
        ch4.setValue(0);
        ch4.setNumber(2);
        ch4.setChannelType(0);

        channels.add(ch0);
        channels.add(ch1);
        channels.add(ch2);
        channels.add(ch3);
        channels.add(ch4);

        // The static method is called through the class name; it is the same method the other
        // builders call unqualified.
        ArrayList<Channel> energyMonitor = ControllersChannelsBuilder.buildChannelsOfEnergyMonitors(RelaySonoffDualHelper.getInstance().getEnergyMonitorHelpers());
        channels.addAll(energyMonitor);

        return channels;
    }

    /**
     * Four relay outputs 0 to 3, then the energy-monitor channels of RelaySonoff4ChHelper.
     */
    private static ArrayList<Channel> buildSonoff4ChChannels() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = new AnalogOut();
        ch0.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        ch0.setValue(0);
        ch0.setNumber(0);
        ch0.setChannelType(1);

        AnalogOut ch1 = new AnalogOut();
        ch1.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        ch1.setValue(0);
        ch1.setNumber(1);
        ch1.setChannelType(1);

        AnalogOut ch2 = new AnalogOut();
        ch2.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 3");
        ch2.setValue(0);
        ch2.setNumber(2);
        ch2.setChannelType(1);

        AnalogOut ch3 = new AnalogOut();
        ch3.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 4");
        ch3.setValue(0);
        ch3.setNumber(3);
        ch3.setChannelType(1);

        channels.add(ch0);
        channels.add(ch1);
        channels.add(ch2);
        channels.add(ch3);

        ArrayList<Channel> energyMonitors = buildChannelsOfEnergyMonitors(RelaySonoff4ChHelper.getInstance().getEnergyMonitorHelpers());
        channels.addAll(energyMonitors);

        return channels;
    }

    /**
     * Twelve channels numbered 0 to 11 in list order: four outputs, four inputs, three sensors
     * from createSensorChannel and an ADC channel at 11, the last four built as AnalogOut with
     * channelType 0.
     */
    private static ArrayList<Channel> buildRelay4ChChannels() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources res = AppCore.getContext().getResources();

        AnalogOut ch0 = new AnalogOut();
        ch0.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        ch0.setValue(0);
        ch0.setNumber(0);
        ch0.setChannelType(1);

        AnalogOut ch1 = new AnalogOut();
        ch1.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        ch1.setValue(0);
        ch1.setNumber(1);
        ch1.setChannelType(1);

        AnalogOut ch2 = new AnalogOut();
        ch2.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 3");
        ch2.setValue(0);
        ch2.setNumber(2);
        ch2.setChannelType(1);

        AnalogOut ch3 = new AnalogOut();
        ch3.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 4");
        ch3.setValue(0);
        ch3.setNumber(3);
        ch3.setChannelType(1);

        AnalogIn ch4 = new AnalogIn();
        ch4.setName(res.getString(R.string.controllers_relay_in_default_channelName) + " 1");
        ch4.setValue(0);
        ch4.setNumber(4);
        ch4.setChannelType(0);

        AnalogIn ch5 = new AnalogIn();
        ch5.setName(res.getString(R.string.controllers_relay_in_default_channelName) + " 2");
        ch5.setValue(0);
        ch5.setNumber(5);
        ch5.setChannelType(0);

        AnalogIn ch6 = new AnalogIn();
        ch6.setName(res.getString(R.string.controllers_relay_in_default_channelName) + " 3");
        ch6.setValue(0);
        ch6.setNumber(6);
        ch6.setChannelType(0);

        AnalogIn ch7 = new AnalogIn();
        ch7.setName(res.getString(R.string.controllers_relay_in_default_channelName) + " 4");
        ch7.setValue(0);
        ch7.setNumber(7);
        ch7.setChannelType(0);

        AnalogOut ch8 = createSensorChannel(8, res.getString(R.string.sensor) + " 1");
        AnalogOut ch9 = createSensorChannel(9, res.getString(R.string.sensor) + " 2");
        AnalogOut ch10 = createSensorChannel(10, res.getString(R.string.sensor) + " 3");

        AnalogOut ch11 = new AnalogOut();
        ch11.setName(res.getString(R.string.controllers_channel_adc));
        ch11.setValue(0);
        ch11.setNumber(11);
        ch11.setChannelType(0);

        channels.add(ch0);
        channels.add(ch1);
        channels.add(ch2);
        channels.add(ch3);
        channels.add(ch4);
        channels.add(ch5);
        channels.add(ch6);
        channels.add(ch7);
        channels.add(ch8);
        channels.add(ch9);
        channels.add(ch10);
        channels.add(ch11);

        return channels;
    }

    /**
     * Relay 4B
     * @return list of channels
     */

    private static ArrayList<Channel> buildRelay4BChannels(){
        // Four outputs at 0 to 3 and five inputs at 4 to 8, the inputs named by
        // Relay4BHelper.getDefaultChannelName with their own number and starting at -10000.
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut channel0 = new AnalogOut();
        channel0.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        channel0.setValue(0);
        channel0.setNumber(0);
        channel0.setChannelType(1);
        AnalogOut channel1 = new AnalogOut();
        channel1.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        channel1.setValue(0);
        channel1.setNumber(1);
        channel1.setChannelType(1);
        AnalogOut channel2 = new AnalogOut();
        channel2.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 3");
        channel2.setValue(0);
        channel2.setNumber(2);
        channel2.setChannelType(1);
        AnalogOut channel3 = new AnalogOut();
        channel3.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 4");
        channel3.setValue(0);
        channel3.setNumber(3);
        channel3.setChannelType(1);

        AnalogIn channel4 = new AnalogIn();
        channel4.setName(Relay4BHelper.getDefaultChannelName(4));
        channel4.setValue(-10000);
        channel4.setNumber(4);
        channel4.setChannelType(0);
        AnalogIn channel5 = new AnalogIn();
        channel5.setName(Relay4BHelper.getDefaultChannelName(5));
        channel5.setValue(-10000);
        channel5.setNumber(5);
        channel5.setChannelType(0);
        AnalogIn channel6 = new AnalogIn();
        channel6.setName(Relay4BHelper.getDefaultChannelName(6));
        channel6.setValue(-10000);
        channel6.setNumber(6);
        channel6.setChannelType(0);
        AnalogIn channel7 = new AnalogIn();
        channel7.setName(Relay4BHelper.getDefaultChannelName(7));
        channel7.setValue(-10000);
        channel7.setNumber(7);
        channel7.setChannelType(0);
        AnalogIn channel8 = new AnalogIn();
        channel8.setName(Relay4BHelper.getDefaultChannelName(8));
        channel8.setValue(-10000);
        channel8.setNumber(8);
        channel8.setChannelType(0);

        channels.add(channel0);
        channels.add(channel1);
        channels.add(channel2);
        channels.add(channel3);
        channels.add(channel4);
        channels.add(channel5);
        channels.add(channel6);
        channels.add(channel7);
        channels.add(channel8);

        return channels;
    }

    /**
     * Relay 8B
     * @return list of channels
     */

    private static ArrayList<Channel> buildRelay8BChannels(){
        // Eight outputs from a loop, then five inputs at 8 to 12 named by Relay8BHelper and
        // starting at -10000.
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        for (int i = 0; i < 8; i ++) {
            AnalogOut channel = new AnalogOut();
            // The index plus one is appended directly to the localized name while the number is i
            // itself, so the first output has number 0 and a name ending in 1.
            channel.setName(res.getString(R.string.controllers_relay_out_default_channelName) + (i + 1));
            channel.setValue(0);
            channel.setNumber(i + 0);
            channel.setChannelType(1);
            channels.add(channel);
        }

        AnalogIn channel8 = new AnalogIn();
        channel8.setName(Relay8BHelper.getDefaultChannelName(8));
        channel8.setValue(-10000);
        channel8.setNumber(8);
        channel8.setChannelType(0);
        AnalogIn channel9 = new AnalogIn();
        channel9.setName(Relay8BHelper.getDefaultChannelName(9));
        channel9.setValue(-10000);
        channel9.setNumber(9);
        channel9.setChannelType(0);
        AnalogIn channel10 = new AnalogIn();
        channel10.setName(Relay8BHelper.getDefaultChannelName(10));
        channel10.setValue(-10000);
        channel10.setNumber(10);
        channel10.setChannelType(0);
        AnalogIn channel11 = new AnalogIn();
        channel11.setName(Relay8BHelper.getDefaultChannelName(11));
        channel11.setValue(-10000);
        channel11.setNumber(11);
        channel11.setChannelType(0);
        AnalogIn channel12 = new AnalogIn();
        channel12.setName(Relay8BHelper.getDefaultChannelName(12));
        channel12.setValue(-10000);
        channel12.setNumber(12);
        channel12.setChannelType(0);

        channels.add(channel8);
        channels.add(channel9);
        channels.add(channel10);
        channels.add(channel11);
        channels.add(channel12);

        return channels;
    }

    /**
     * Relay 16B
     * @return list of channels
     */

    private static ArrayList<Channel> buildRelay16BChannels(){
        // Sixteen outputs 0 to 15, then inputs 16 to 20 named by Relay16BHelper and starting at
        // -10000.
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        for (int i = 0; i < 16; i ++) {
            AnalogOut channel = new AnalogOut();
            channel.setName(res.getString(R.string.controllers_relay_out_default_channelName) + (i + 1));
            channel.setValue(0);
            channel.setNumber(i + 0);
            channel.setChannelType(1);
            channels.add(channel);
        }

        AnalogIn channel16 = new AnalogIn();
        channel16.setName(Relay16BHelper.getDefaultChannelName(16));
        channel16.setValue(-10000);
        channel16.setNumber(16);
        channel16.setChannelType(0);
        AnalogIn channel17 = new AnalogIn();
        channel17.setName(Relay16BHelper.getDefaultChannelName(17));
        channel17.setValue(-10000);
        channel17.setNumber(17);
        channel17.setChannelType(0);
        AnalogIn channel18 = new AnalogIn();
        channel18.setName(Relay16BHelper.getDefaultChannelName(18));
        channel18.setValue(-10000);
        channel18.setNumber(18);
        channel18.setChannelType(0);
        AnalogIn channel19 = new AnalogIn();
        channel19.setName(Relay16BHelper.getDefaultChannelName(19));
        channel19.setValue(-10000);
        channel19.setNumber(19);
        channel19.setChannelType(0);
        AnalogIn channel20 = new AnalogIn();
        channel20.setName(Relay16BHelper.getDefaultChannelName(20));
        channel20.setValue(-10000);
        channel20.setNumber(20);
        channel20.setChannelType(0);

        channels.add(channel16);
        channels.add(channel17);
        channels.add(channel18);
        channels.add(channel19);
        channels.add(channel20);

        return channels;
    }

    /**
     * Relay 8B-IR
     * @return list of channels
     */

    private static ArrayList<Channel> buildRelay8BIRChannels(){
        // Outputs are numbered from 1, not 0: the loop sets i + 1, giving 1 to 8. Then come input
        // 9, a channel at 0 named by controllers_channel_1, and impulse inputs over the
        // Relay8BIRHelper IR range, so list order is 1 to 8, 9, 0, then the IR range.
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        for (int i = 0; i < 8; i ++) {
            AnalogOut channel = new AnalogOut();
            channel.setName(res.getString(R.string.controllers_relay_out_default_channelName) + (i + 1));
            channel.setValue(0);
            // i + 1 leaves number 0 free for the channel added after the loop.
            channel.setNumber(i + 1);
            channel.setChannelType(1);
            channels.add(channel);
        }

        AnalogIn channel9 = new AnalogIn();
        channel9.setName(Relay8BIRHelper.getDefaultChannelName(9));
        channel9.setValue(-10000);
        channel9.setNumber(9);
        channel9.setChannelType(0);
        channels.add(channel9);
        AnalogIn channel10 = new AnalogIn();
        channel10.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_1));
        channel10.setValue(0);
        channel10.setNumber(0);
        channel10.setChannelType(0);
        channels.add(channel10);

        // IR inputs are unnamed impulse inputs (channelType 4) over the inclusive helper range.
        for (int i = Relay8BIRHelper.CHANNEL_NUMBER_IR_FIRST; i <= Relay8BIRHelper.CHANNEL_NUMBER_IR_LAST; i ++){
            channels.add(buildInImpulseChannel(i, ""));
        }

        return channels;
    }

    /**
     * Relay 16B-RF
     * @return list of channels
     */

    private static ArrayList<Channel> buildRelay16BRFChannels(){
        // Outputs 0 to 15, input 16 named by Relay16BRFHelper at -10000, channels 17 and 18, then
        // unnamed impulse outputs over the Relay16BRFHelper RF range.
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        for (int i = 0; i < 16; i ++) {
            AnalogOut channel = new AnalogOut();
            channel.setName(res.getString(R.string.controllers_relay_out_default_channelName) + (i + 1));
            channel.setValue(0);
            channel.setNumber(i + 0);
            channel.setChannelType(1);
            channels.add(channel);
        }

        AnalogIn channel16 = new AnalogIn();
        channel16.setName(Relay16BRFHelper.getDefaultChannelName(16));
        channel16.setValue(-10000);
        channel16.setNumber(16);
        channel16.setChannelType(0);
        channels.add(channel16);
        AnalogIn channel17 = new AnalogIn();
        channel17.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_1));
        channel17.setValue(0);
        channel17.setNumber(17);
        channel17.setChannelType(0);
        AnalogIn channel18 = new AnalogIn();
        channel18.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_2));
        channel18.setValue(0);
        channel18.setNumber(18);
        channel18.setChannelType(0);
        channels.add(channel17);
        channels.add(channel18);

        // RF numbers come from helper constants while 0 to 18 are fixed above; a range overlapping
        // those would produce two channels with one number.
        for (int i = Relay16BRFHelper.CHANNEL_NUMBER_RF_FIRST; i <= Relay16BRFHelper.CHANNEL_NUMBER_RF_LAST; i ++){
            channels.add(buildOutImpulseChannel(i, ""));
        }

        return channels;
    }

    /**
     * Relay 32R
     * @return list of channels
     */

    private static ArrayList<Channel> buildRelay32RChannels(){
        // Thirty-two outputs 0 to 31, then one input at 32 named by Relay32RHelper and starting at
        // -10000.
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        for (int i = 0; i < 32; i ++) {
            AnalogOut channel = new AnalogOut();
            channel.setName(res.getString(R.string.controllers_relay_out_default_channelName) + (i + 1));
            channel.setValue(0);
            channel.setNumber(i + 0);
            channel.setChannelType(1);
            channels.add(channel);
        }

        AnalogIn channel32 = new AnalogIn();
        channel32.setName(Relay32RHelper.getDefaultChannelName(32));
        channel32.setValue(-10000);
        channel32.setNumber(32);
        channel32.setChannelType(0);

        channels.add(channel32);

        return channels;
    }

    /**
     * Relay 16R
     * @return list of channels
     */

    private static ArrayList<Channel> buildRelay16RChannels(){
        // Sixteen outputs 0 to 15 and one input at 16 named by Relay16RHelper.
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        for (int i = 0; i < 16; i ++) {
            AnalogOut channel = new AnalogOut();
            channel.setName(res.getString(R.string.controllers_relay_out_default_channelName) + (i + 1));
            channel.setValue(0);
            channel.setNumber(i + 0);
            channel.setChannelType(1);
            channels.add(channel);
        }

        AnalogIn channel16 = new AnalogIn();
        channel16.setName(Relay16RHelper.getDefaultChannelName(16));
        channel16.setValue(-10000);
        channel16.setNumber(16);
        channel16.setChannelType(0);

        channels.add(channel16);

        return channels;
    }

    /**
     * Relay 8R
     * @return list of channels
     */

    private static ArrayList<Channel> buildRelay8RChannels(){
        // Eight outputs 0 to 7 and one input at 8 named by Relay8RHelper.
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        for (int i = 0; i < 8; i ++) {
            AnalogOut channel = new AnalogOut();
            channel.setName(res.getString(R.string.controllers_relay_out_default_channelName) + (i + 1));
            channel.setValue(0);
            channel.setNumber(i + 0);
            channel.setChannelType(1);
            channels.add(channel);
        }

        AnalogIn channel8 = new AnalogIn();
        channel8.setName(Relay8RHelper.getDefaultChannelName(8));
        channel8.setValue(-10000);
        channel8.setNumber(8);
        channel8.setChannelType(0);

        channels.add(channel8);

        return channels;
    }

    /**
     * Gosund P1
     * @return list of channels
     */

    private static ArrayList<Channel> buildChannels_GosundP1(){
        // Four outputs at 0 to 3, then GosundP1Helper energy-monitor channels.
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut channel0 = new AnalogOut();
        channel0.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        channel0.setValue(0);
        channel0.setNumber(0);
        channel0.setChannelType(1);
        AnalogOut channel1 = new AnalogOut();
        channel1.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        channel1.setValue(0);
        channel1.setNumber(1);
        channel1.setChannelType(1);
        AnalogOut channel2 = new AnalogOut();
        channel2.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 3");
        channel2.setValue(0);
        channel2.setNumber(2);
        channel2.setChannelType(1);
        AnalogOut channel3 = new AnalogOut();
        channel3.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 4");
        channel3.setValue(0);
        channel3.setNumber(3);
        channel3.setChannelType(1);

        channels.add(channel0);
        channels.add(channel1);
        channels.add(channel2);
        channels.add(channel3);

        channels.addAll(buildChannelsOfEnergyMonitors(GosundP1Helper.getInstance().getEnergyMonitorHelpers()));

        return channels;
    }

    /**
     * Smart Strip 5ch
     * @return list of channels
     */

    private static ArrayList<Channel> buildSmartStrip5ChChannels(){
        // Five outputs 0 to 4 and a temperature input at 5.
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut channel0 = new AnalogOut();
        channel0.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        channel0.setValue(0);
        channel0.setNumber(0);
        channel0.setChannelType(1);
        AnalogOut channel1 = new AnalogOut();
        channel1.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        channel1.setValue(0);
        channel1.setNumber(1);
        channel1.setChannelType(1);
        AnalogOut channel2 = new AnalogOut();
        channel2.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 3");
        channel2.setValue(0);
        channel2.setNumber(2);
        channel2.setChannelType(1);
        AnalogOut channel3 = new AnalogOut();
        channel3.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 4");
        channel3.setValue(0);
        channel3.setNumber(3);
        channel3.setChannelType(1);
        AnalogOut channel4 = new AnalogOut();
        channel4.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 5");
        channel4.setValue(0);
        channel4.setNumber(4);
        channel4.setChannelType(1);

        AnalogIn channel5 = new AnalogIn();
        channel5.setName(res.getString(R.string.controllers_channel_temperature));
        channel5.setValue(0);
        channel5.setNumber(5);
        channel5.setChannelType(0);

        channels.add(channel0);
        channels.add(channel1);
        channels.add(channel2);
        channels.add(channel3);
        channels.add(channel4);
        channels.add(channel5);

        return channels;
    }

    /**
     * Lighter 200
     * @return list of channels
     */

    private static ArrayList<Channel> buildLighter200_1mChannels(){
        // Two outputs at 0 and 1, then the button at 2 from the public button builder.
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut channel0 = new AnalogOut();
        channel0.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        channel0.setValue(0);
        channel0.setNumber(0);
        channel0.setChannelType(1);
        AnalogOut channel1 = new AnalogOut();
        channel1.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        channel1.setValue(0);
        channel1.setNumber(1);
        channel1.setChannelType(1);

        Channel channel2 = buildChannelButton_Lighter200();

        channels.add(channel0);
        channels.add(channel1);
        channels.add(channel2);

        return channels;
    }

    /**
     * Lighter 120
     * @return list of channels
     */

    private static ArrayList<Channel> buildLighter120_1mChannels(){
        // Outputs 0 and 1, inputs 2 and 3, button 4, each single channel from a public builder, so
        // standalone calls give the same numbers.
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut channel0 = new AnalogOut();
        channel0.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        channel0.setValue(0);
        channel0.setNumber(0);
        channel0.setChannelType(1);
        AnalogOut channel1 = new AnalogOut();
        channel1.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        channel1.setValue(0);
        channel1.setNumber(1);
        channel1.setChannelType(1);

        Channel channel2 = buildChannelIn1_Lighter120();
        Channel channel3 = buildChannelIn2_Lighter120();
        Channel channel4 = buildChannelButton_Lighter120();

        channels.add(channel0);
        channels.add(channel1);
        channels.add(channel2);
        channels.add(channel3);
        channels.add(channel4);

        return channels;
    }

    /**
     * SWUSB 100
     * @return list of channels
     */

    private static ArrayList<Channel> buildSWUSB100Channels(){
        // Output 0 and button 1.
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut channel0 = new AnalogOut();
        channel0.setName(res.getString(R.string.controllers_relay_out_default_channelName));
        channel0.setValue(0);
        channel0.setNumber(0);
        channel0.setChannelType(1);

        Channel channel1 = buildChannelButton(1);

        channels.add(channel0);
        channels.add(channel1);

        return channels;
    }

    /**
     * MILL SW01 1PH
     * @return list of channels
     */

    private static ArrayList<Channel> buildMILLSW10Channels(){
        // Output 0, button 1 and a temperature channel at 2 created through createSensorChannel,
        // so it is an AnalogOut with channelType 0.
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut channel0 = new AnalogOut();
        channel0.setName(res.getString(R.string.controllers_relay_out_default_channelName));
        channel0.setValue(0);
        channel0.setNumber(0);
        channel0.setChannelType(1);

        Channel channel1 = buildChannelButton(1);
        Channel channel2 = createSensorChannel(2, AppCore.getContext().getResources().getString(R.string.controllers_channel_temperature));

        channels.add(channel0);
        channels.add(channel1);
        channels.add(channel2);

        return channels;
    }

    /**
     * Sonoff T1 1CH
     * @return list of channels
     */
    private static ArrayList<Channel> buildSonoffT1_1Channels(){
        // For n = 1: output 0 without a numeric suffix, sensors 1 to 3 and button 4.
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut channel0 = new AnalogOut();
        channel0.setName(res.getString(R.string.controllers_relay_out_default_channelName));
        channel0.setValue(0);
        channel0.setNumber(0);
        channel0.setChannelType(1);

        channels.add(channel0);
        channels.addAll(buildChannelsSensors_SonoffT1_1());
        channels.add(buildChannelButton_SonoffT1_1());

        return channels;
    }

    /**
     * Sonoff T1 2CH
     * @return list of channels
     */
    private static ArrayList<Channel> buildSonoffT1_2Channels(){
        // For n = 2: outputs 0 and 1, sensors 2 to 4, button 5.
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut channel0 = new AnalogOut();
        channel0.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        channel0.setValue(0);
        channel0.setNumber(0);
        channel0.setChannelType(1);

        AnalogOut channel1 = new AnalogOut();
        channel1.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        channel1.setValue(0);
        channel1.setNumber(1);
        channel1.setChannelType(1);

        channels.add(channel0);
        channels.add(channel1);

        channels.addAll(buildChannelsSensors_SonoffT1_2());
        channels.add(buildChannelButton_SonoffT1_2());

        return channels;
    }

    /**
     * Sonoff T1 3CH
     * @return list of channels
     */
    private static ArrayList<Channel> buildSonoffT1_3Channels(){
        // For n = 3: outputs 0 to 2, sensors 3 to 5, button 6.
        ArrayList<Channel> channels = new ArrayList<>();
        Resources res = AppCore.getContext().getResources();

        AnalogOut channel0 = new AnalogOut();
        channel0.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 1");
        channel0.setValue(0);
        channel0.setNumber(0);
        channel0.setChannelType(1);

        AnalogOut channel1 = new AnalogOut();
        channel1.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 2");
        channel1.setValue(0);
        channel1.setNumber(1);
        channel1.setChannelType(1);

        AnalogOut channel2 = new AnalogOut();
        channel2.setName(res.getString(R.string.controllers_relay_out_default_channelName) + " 3");
        channel2.setValue(0);
        channel2.setNumber(2);
        channel2.setChannelType(1);

        channels.add(channel0);
        channels.add(channel1);
        channels.add(channel2);

        channels.addAll(buildChannelsSensors_SonoffT1_3());
        channels.add(buildChannelButton_SonoffT1_3());

        return channels;
    }
}
