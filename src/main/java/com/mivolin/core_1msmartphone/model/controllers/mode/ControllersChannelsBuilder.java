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

// Builds the default channel lists for controller types, including GSM, guard and virtual channels.
public class ControllersChannelsBuilder {
    private static final String TAG = "1m_c"+"ControllersChannelsBuilder";
    private static final String TAG_LOG = "ControllersChannelsBuilder ";

    /**
     * Returns a new list on every call and never null. A null type gives an empty list and one log
     * line, with no GSM, guard or virtual channels. Otherwise device channels come first, then
     * GSM, guard and virtual channels, in that order.
     */
    public static ArrayList<Channel> buildDefaultChannels(ControllerType controllerType) {

        ArrayList<Channel> channels = new ArrayList<>();
        // This check must stay before the helper lookups below, which are all keyed by
        // controllerType.
        if (controllerType == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"buildDefaultChannels() controllerType is NULL");
            return  channels;
        }

        // The switch has no default. A type not listed here gets no device channels, but still
        // gets whatever GSM, guard and virtual channels its helpers define. Types that share a
        // builder share the same channel layout and numbering, so changing one builder changes all
        // of them.
        switch (controllerType) {
            case Relay122:
            case Relay22_FE:
            case Relay220:
            case Roller100_1M:
            case Roller110_1M:
                channels.addAll(buildRelay22Channels());
                break;
            case Relay22E:
                channels.addAll(buildRelay22EChannels());
                break;
            case Relay133:
                channels.addAll(buildRelay133Channels());
                break;
            case SonoffT1Roll:
            case Roller220_1M:
            case Roller221_1M:
            case RollerSwitch1M:
            case Roller141_1M:
                channels.addAll(buildRolletWithoutInChannels());
                break;
            case Roller120_1M:
            case Roller140_1M:
                channels.addAll(buildRolletTwoInChannels());
                break;
            case RgbDimmer130: //rgbDimmer
            case RgbDimmer130_FE: //rgbDimmer_fe
            case MagicLed:
            case MagicLed3A:
            case GosundSL2:
                channels.addAll(buildRgbDimmerChannels());
                break;
            case RgbDimmer4: //rgbDimmer4
            case RgbDimmer140: //rgbDimmer4
            case Lamp20: //rgbDimmer4
            case MagicLed4A: //rgbDimmer4
                channels.addAll(buildRgbDimmer4Channels());
                break;
            case DownLightFKDL101RGBW: //downLightFKDL101RGBW
                channels.addAll(buildDownLightFKDL101RGBWChannels());
                break;
            case H801Dimmer5:
            case MagicLed5A:
                channels.addAll(buildH801Dimmer5Channels());
                break;
            case DownLightFKDL101RGBWC://downLightFKDL101RGBWC
            case FL50W:
                channels.addAll(buildDownLightFKDL101RGBWCChannels());
                break;
            case SonoffB1:
                channels.addAll(buildSonoffB1Channels());
                break;
            case Leakage:
            case Leakage200:
            case Leakage_FE:
                channels.addAll(buildLeakageChannels());
                break;
            case Leakage100:
                channels.addAll(buildLeakage100Channels());
                break;
            case Leakage101:
            case Leakage102:
                channels.addAll(buildLeakage101Channels());
                break;
            case Counter120:
                channels.addAll(buildCounter120Channels());
                break;
            case Counter110:
                channels.addAll(buildCounter110Channels());
                break;
            case GateIr_1M:
            case Gate111:
                channels.addAll(buildGateIr1mChannels());
                break;
            case GateRf_1M:
            case Gate101:
            case GateRf_FE:
                channels.addAll(buildGateRfIr1mChannels());
                break;
            case GuardGsmRf_1M:
                channels.addAll(buildGateRfIrGsm1mChannels());
                break;
            case YewelinkRelay:
                channels.addAll(buildYewelinkRelayChannels());
                break;
            case Esp01:
            case Esp01Inverse:
                channels.addAll(buildEsp01Channels());
                break;
            case RelaySonoff100:
            case RelaySonoff100Http:
            case RelaySonoffR2Power:
            case QiachipRelay:
            case BW_SS1:
                channels.addAll(buildRelaySonoff100Channels());
                break;
            case SonoffMini:
                channels.addAll(buildRelaySonoffMiniChannels());
                break;
            case SonoffR3:
                channels.addAll(buildSonoffR3Channels());
                break;
            case SonoffCisl:
                channels.addAll(buildSonoffCislChannels());
                break;
            case PZEM3_1M:
                channels.addAll(buildPZEM3_1MChannels());
                break;
            case PZEM3CH4_1M:
                channels.addAll(buildPZEM3CH4_1MChannels());
                break;
            case RelaySonoff300:
            case SonoffS55:
            case OittmSmartPlug:
                channels.addAll(buildRelaySonoff300Channels());
                break;
            case Barrier100_1M:
                channels.addAll(buildBarrier100Channels());
                break;
            case Barrier120_1M:
                channels.addAll(buildBarrier120Channels());
                break;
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
            case RelaySonoffTouch:
                channels.addAll(buildRelaySonoffTouchChannels());
                break;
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
            case Socket100_1M:
                channels.addAll(buildSocket100_1MChannels());
                break;
            case SmartWallSocket_KS621:
                channels.addAll(buildKS621Channels());
                break;
            case SmartSocket_DE2:
                channels.addAll(buildDE2Channels());
                break;
            case SmartSocket_SP10:
                channels.addAll(buildSP10Channels());
                break;
            case DigooNXSP202:
            case BW_SHP5:
            case BW_SHP7:
            case KOOGEEK_KLSP2:
                channels.addAll(buildDigooNXSP202Channels());
                break;
            case MeterDDS238_4W:
            case MeterZMAi90:
            case BLSP3:
                channels.addAll(buildMeterDDS238_4WChannels());
                break;
            case MeterDC100:
                channels.addAll(buildMeterDC100Channels());
                break;
            case Power100_1M:
                channels.addAll(buildPower100Channels());
                break;
            case Thermo111:
                channels.addAll(buildThermo111Channels());
                break;
            case RelayTemperatureHumidity:
            case RelayTemperatureHumidityHttp:
                channels.addAll(buildRelayTempHumChannels());
                break;
            case Boiler100_1M:
                channels.addAll(buildChannels_Boiler100_1m());
                break;
            case Boiler110_1M:
                channels.addAll(buildChannels_Boiler110_1m());
                break;
            case Meteo100_1M:
                channels.addAll(buildChannels_Meteo100_1m());
                break;
            case AnaviThermo:
                channels.addAll(buildChannels_AnaviThermo());
                break;
            case GateSys_1M:
                channels.addAll(buildChannels_GateSys1m());
                break;
            case DualPS1606:
                channels.addAll(buildChannels_DualPS1606());
                break;
            case ThermoLimiter2Sensors_1M:
            case ThermoStat110:
                channels.addAll(buildThermoLimiter2Sensors1mChannels());
                break;
            case Sonoff4ChCond:
                channels.addAll(buildCondSonoff4ChChannels());
                break;
            case RelaySonoffLed:
                channels.addAll(buildDimmerChannels());
                break;
            case EwelinkLightDimmer:
            case SonoffD1:
                channels.addAll(buildEwelinkLightDimmerChannels());
                break;
            case SonoffSlampher:
            case SS311KWS:
                channels.addAll(buildSlampherChannels());
                break;
            case RelaySonoffDual:
                channels.addAll(buildSonoffDualChannels());
                break;
            case RelaySonoffDualR2:
            case RelaySonoffDualR2Http:
            case AlbohesSh08:
                channels.addAll(buildSonoffDualR2Channels());
                break;
            case Link2Ch:
                channels.addAll(buildLink2ChChannels());
                break;
            case RelaySonoff4Ch:
            case Relay4ChEsp8266:
            case Relay4ChEsp8266Http:
            case RelaySonoff4ChHttp:
                channels.addAll(buildSonoff4ChChannels());
                break;
            case Relay4Ch:
                channels.addAll(buildRelay4ChChannels());
                break;
            case Relay4B:
                channels.addAll(buildRelay4BChannels());
                break;
            case Relay8B:
                channels.addAll(buildRelay8BChannels());
                break;
            case Relay16B:
                channels.addAll(buildRelay16BChannels());
                break;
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
            case Hover100:
                channels.addAll(buildChannels_Hover100());
                break;
            case SmartStrip5Ch:
            case CtrlGSM100:
                channels.addAll(buildSmartStrip5ChChannels());
                break;
            case Lighter200_1M:
                channels.addAll(buildLighter200_1mChannels());
                break;
            case Lighter120_1M:
            case SC500W_1M:
            case BWSS4_1M:
                channels.addAll(buildLighter120_1mChannels());
                break;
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
            case SonoffRfBridge:
            case SonoffRfBridgeHttp:
                channels.addAll(buildSonoffRfBridgeChannels());
                break;
            case SonoffRfBridgeIr:
                channels.addAll(buildSonoffRfBridgeIrChannels());
                break;
            case RfBridgeAlarm_1M:
                channels.addAll(buildRfBridgeAlarm1mChannels());
                break;
            case DeaDrive1M:
                channels.addAll(buildDeaDrive1MChannels());
                break;
            case DeaConfig1M:
                channels.addAll(buildDeaConfig1MChannels());
                break;
            case EnergyFilter1M:
                channels.addAll(buildEnergyFilter1mChannels());
                break;
            case EnergyFilter110:
                channels.addAll(buildEnergyFilter110Channels());
                break;
            case JingvooSMAW713:
            case ValveJXS002:
                channels.addAll(buildJingvooSMAW713Channels());
                break;
            case Thermo8:
                channels.addAll(buildChannels_Thermo8());
                break;
                case GosundP1:
                channels.addAll(buildChannels_GosundP1());
                break;
                case AeroClim9S:
                channels.addAll(buildAeroClim9SChannels());
                break;
                case Thermo6:
                channels.addAll(buildChannels_Thermo6());
                break;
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

        return  channels;
    }

    /**
     * Adds the incoming-call and incoming-SMS inputs only for types whose helper has a GSM helper.
     * Without one it adds nothing.
     */
    private static ArrayList<Channel> buildGsmChannels(ControllerType controllerType) {
        GsmHelper gsmHelper = ControllersHelpersFactory.getHelper(controllerType).getGsmHelper();
        if (gsmHelper == null) return new ArrayList<>();

        ArrayList<Channel> channels = new ArrayList<>();
        // The helper chooses both numbers, so they must not clash with the device channel numbers
        // of the same type. For example, they cannot reuse 0 to 3 on a Relay22 layout.
        int channelNumberInCall = gsmHelper.getChannelNumberInCall();
        int channelNumberInSms  = gsmHelper.getChannelNumberInSms();

        AnalogIn analogInChannelCall = new AnalogIn();
        // The name is read from resources while the channel is built. A later language change does
        // not rename channels that already exist.
        analogInChannelCall.setName(AppCore.getContext().getString(R.string.controllers_channel_gsm_call));
        analogInChannelCall.setValue(0);
        analogInChannelCall.setNumber(channelNumberInCall);
        // Inputs always carry channel type 0 in this class, and outputs always carry type 1.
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
     * Adds one alarm-sensor input per sensor channel that the guard helper reports. Types without
     * a guard helper get none.
     */
    private static ArrayList<Channel> buildGuardChannels(ControllerType controllerType) {
        GuardHelper guardHelper = ControllersHelpersFactory.getHelper(controllerType).getGuardHelper();
        if (guardHelper == null) return new ArrayList<>();

        ArrayList<Channel> channels = new ArrayList<>();
        int firstAlarmChannelNumber  = guardHelper.getNumberOfFirstChannelOfAlarmSensors();
        int countAlarmChannelNumber  = guardHelper.getCountOfChannelsOfAlarmSensors();

        // Numbers run from first to first + count - 1. For example, first 10 and count 4 give 10,
        // 11, 12 and 13. A count of zero or less adds no channels.
        for (int number = firstAlarmChannelNumber; number < (firstAlarmChannelNumber + countAlarmChannelNumber); number++) {
            AnalogIn analogInChannelAlarm = new AnalogIn();
            // Every alarm channel gets the same name, so only the number tells them apart.
            analogInChannelAlarm.setName(AppCore.getContext().getString(R.string.controllers_channel_alarm_sensors));
            analogInChannelAlarm.setValue(0);
            analogInChannelAlarm.setNumber(number);
            analogInChannelAlarm.setChannelType(0);
            channels.add(analogInChannelAlarm);
        }
        return channels;
    }

    /**
     * Always returns exactly one output channel, even for types the switch above does not list. It
     * is public, so it can also be called on its own.
     */
    public static ArrayList<Channel> buildVirtualChannels(ControllerType controllerType) {
        ArrayList<Channel> channels = new ArrayList<>();

        // The virtual channel number depends only on the type. It must stay clear of that type's
        // device, GSM and guard numbers.
        int numberOfChannelOfVirtualChannels = ControllersHelper.getNumberOfChannelOfVirtualChannels(controllerType);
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
     * Layout: impulse outputs are numbered 0 and 1, and static inputs are numbered 2 and 3.
     */
    private static ArrayList<Channel> buildRolletTwoInChannels() {
        ArrayList<Channel> channels = new ArrayList<>();

        Resources resources = AppCore.getContext().getResources();
        // The " 1" and " 2" suffixes count within each kind. So "out 1" is channel 0 and "in 1" is
        // channel 2.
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
     * Has the same layout as buildRolletTwoInChannels: impulse outputs 0 and 1, static inputs 2
     * and 3.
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
     * Layout: plain outputs are numbered 0 and 1, and inputs are numbered 2 and 3. Every channel
     * starts with value 0.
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

        // List order is outputs first, then inputs, which matches the ascending channel numbers.
        channels.add(analogOut1);
        channels.add(analogOut2);
        channels.add(analogIn1);
        channels.add(analogIn2);

        return  channels;
    }

    /**
     * Builds the same four channels as buildRelay22Channels, then adds the energy-monitor channels
     * after them.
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
        // The numbers of these channels come from the energy-monitor helpers of
        // RelaySonoffDualR2Helper. They must stay clear of 0 to 3 and of the GSM, guard and
        // virtual numbers of the same type.
        channels.addAll(buildChannelsOfEnergyMonitors(RelaySonoffDualR2Helper.getInstance().getEnergyMonitorHelpers()));

        return  channels;
    }

}
