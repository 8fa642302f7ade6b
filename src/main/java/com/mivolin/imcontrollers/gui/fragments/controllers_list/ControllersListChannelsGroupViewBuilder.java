/*
 * Turns one Controller into the ordered list of channel-group views shown for it in the
 * controllers list. The entry point, build, switches on the controller's type and hands off to a
 * per-type builder. Several types share a builder, and some builders branch again on the
 * controller's parameters, such as relay mode, regulator mode or mode bits. Builders ask the
 * matching helper singleton which channel indexes are visible, wrap them in a discrete, energy,
 * counter, sensor, RGB or device-specific view, and may append energy-monitor or sensor groups.
 * The list order is the order in which groups are added. Every method is static and keeps no state
 * between calls, and every view gets the context that build takes from AppCore.getContext().
 */
package com.mivolin.imcontrollers.gui.fragments.controllers_list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.DigooNXSP202Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.DualPS1606Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Esp01Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GosundP1Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.JingvooSMAW713Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Lighter120_1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Lighter200_1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Link2ChHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Pzem3Ch4_1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Pzem3_1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay16BHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay16BRFHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay16RHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay22EHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay22Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay32RHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay4BHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay4ChHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay8BHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay8BIRHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay8RHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoff100Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoff4ChHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoffDualHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoffDualR2Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoffT1_2Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoffT1_3Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoffTouchHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SmartStrip5ChHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffCislHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffMiniHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffR3Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffSlampherHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.YewelinkRelayHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view.ControllersListChannelsGroupViewADC;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view.ControllersListChannelsGroupViewAnaviThermo;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view.ControllersListChannelsGroupViewBase;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view.ControllersListChannelsGroupViewBolier100_1m;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view.ControllersListChannelsGroupViewBolier110_1m;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view.ControllersListChannelsGroupViewCounter110;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view.ControllersListChannelsGroupViewCounter120;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view.ControllersListChannelsGroupViewCounters;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view.ControllersListChannelsGroupViewDimmerChannels;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view.ControllersListChannelsGroupViewDiscreteChannels;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view.ControllersListChannelsGroupViewEnergyChannels;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view.ControllersListChannelsGroupViewHover100;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view.ControllersListChannelsGroupViewLeakage;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view.ControllersListChannelsGroupViewLeakage100;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view.ControllersListChannelsGroupViewMeteo100_1M;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view.ControllersListChannelsGroupViewRegulator;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view.ControllersListChannelsGroupViewRgbDimmerChannels;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view.ControllersListChannelsGroupViewRollet;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view.ControllersListChannelsGroupViewRtc;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view.ControllersListChannelsGroupViewSensorsChannels;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view.ControllersListChannelsGroupViewThermo6;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view.ControllersListChannelsGroupViewThermo8;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view.ControllersListChannelsGroupViewThermolimiter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

class ControllersListChannelsGroupViewBuilder {
    private static final String TAG = "1m_c" + ControllersListChannelsGroupViewBuilder.class.getSimpleName();
    private static final String TAG_LOG = "c" + ControllersListChannelsGroupViewBuilder.class.getSimpleName() + " ";

    /**
     * Returns null in two cases: the controller or its type is null, or the type has no case in
     * the switch. Callers must therefore treat null differently from an empty list. An empty list
     * comes back only from the mode-switching builders (Relay22, Relay22E, SonoffDual,
     * SonoffDualR2, Link2Ch) when the relay is in neither usual nor rollet mode. Every other
     * branch returns at least one group. Each branch builds its views with AppCore.getContext().
     */
    static ArrayList<ControllersListChannelsGroupViewBase> build(Controller controller,
                                                                 LayoutInflater inflater,
                                                                 ViewGroup container) {
        // This check must run before the switch, because switching on a null enum value throws
        // NullPointerException. It also keeps every builder below free of null checks on the
        // controller itself.
        if ((controller == null) || (controller.getType() == null)) {
            return null;
        }

        // Cases that share a builder are grouped by fall-through. Some of those builders check
        // controller.getType() a second time. For example, buildChannelsViewsSonoff100 hides
        // channel 3 for RelaySonoffR2Power, and buildChannelsViewsSonoffPower leaves out sensors
        // for Socket100_1M. Moving a type between groups can therefore change more than the
        // builder it reaches.
        switch (controller.getType()) {
            // These five types go through the usual/rollet mode switch. Roller100_1M and
            // Roller110_1M land here, not in the roller groups further down, so their layout
            // depends on the relay-mode parameters rather than always being a rollet view.
            case Relay122:
            case Relay22_FE:
            case Relay220:
            case Roller100_1M:
            case Roller110_1M:
                return buildChannelsViewsRelay22(AppCore.getContext(), controller);
            // All five gate types get a single sensor-channels group with both range bounds
            // undefined, and no discrete or energy group.
            case GateIr_1M:
            case Gate111:
            case GateRf_1M:
            case Gate101:
            case GateRf_FE:
                return buildChannelsViewsGateRFIR(AppCore.getContext(), controller);
            case DualPS1606:
                return buildChannelsViewsDualPS1606(AppCore.getContext(), controller);
            // ValveJXS002 reuses the Jingvoo builder, so its visibility is decided by
            // JingvooSMAW713Helper and only channel 0 is ever considered.
            case JingvooSMAW713:
            case ValveJXS002:
                return buildChannelsViewsJingvooSMAW713(AppCore.getContext(), controller);
            // RelaySonoffDual has its own mode switch. Its usual-mode layout lists channels 0, 1,
            // 3 and 4, skipping 2, unlike the R2 variant below.
            case RelaySonoffDual:
                return buildChannelsViewsSonoffDual(AppCore.getContext(), controller);
            case RelaySonoffDualR2:
            case RelaySonoffDualR2Http:
            case AlbohesSh08:
                return buildChannelsViewsSonoffDualR2(AppCore.getContext(), controller);
            // Four socket types share the Digoo builder: a discrete group for channels 0 and 1,
            // then an energy group mapped from channels 2 to 6, with no mode check.
            case DigooNXSP202:
            case BW_SHP5:
            case BW_SHP7:
            case KOOGEEK_KLSP2:
                return buildChannelsViewsDigooNXSP202(AppCore.getContext(), controller);
            case Link2Ch:
                return buildChannelsViewsLink2Ch(AppCore.getContext(), controller);
            case Relay22E:
                return buildChannelsViewsRelay22E(AppCore.getContext(), controller);
            // Both roller case groups reach buildChannelsViewsRoller, which returns one rollet
            // view without consulting relay mode and never adds the ADC group.
            case SonoffT1Roll:
            case Roller220_1M:
            case Roller221_1M:
            case RollerSwitch1M:
            case Roller141_1M:
                return buildChannelsViewsRoller(AppCore.getContext(), controller);
            // Same target as the group above. Splitting the two groups makes no difference at run
            // time.
            case Roller120_1M:
            case Roller140_1M:
                return buildChannelsViewsRoller(AppCore.getContext(), controller);
            // These types get the leakage view built from the whole Controller. Leakage100 and
            // Leakage101/102 below use different views.
            case Leakage:
            case Leakage200:
            case Leakage_FE:
                return buildChannelsViewsLeakage(AppCore.getContext(), controller);
            case Leakage100:
                return buildChannelsViewsLeakage100(AppCore.getContext(), controller);
            // Leakage101 and Leakage102 get fixed discrete channels 0 and 1, then a sensor group
            // over the full range.
            case Leakage101:
            case Leakage102:
                return buildChannelsViewsLeakage101(AppCore.getContext(), controller);
            case Counter120:
                return buildChannelsViewsCounter120(AppCore.getContext(), controller);
            case Counter110:
                return buildChannelsViewsCounter110(AppCore.getContext(), controller);
            // These three types get only a sensor group whose range starts at channel 0. This is
            // the same call shape the T1_1 builder uses.
            case RelaySonoff300:
            case SonoffS55:
            case OittmSmartPlug:
                return buildChannelsViewsSonoff300(AppCore.getContext(), controller);
            case RelaySonoffTouch:
                return buildChannelsViewsSonoffTouch(AppCore.getContext(), controller);
            // Power100_1M gets the SonoffPower energy mapping plus a sensor group that is always
            // present, with no type exception.
            case Power100_1M:
                return buildChannelsViewsPower100(AppCore.getContext(), controller);
            // This group appends a sensor group after the energy group for every member except
            // Socket100_1M, which the builder tests by type.
            case Socket100_1M:
            case RelaySonoffPower:
            case RelaySonoffPowerR2:
            case RelaySonoffPowerHttp:
            case RelaySonoffPowerR2Http:
            case BW_SHP2:
            case BW_SHP6:
            case BW_SHP6_15:
            case BW_SHP8:
            case SmartWallSocket_KS621:
                return buildChannelsViewsSonoffPower(AppCore.getContext(), controller);
            // These two sockets get only the energy group, with no sensors.
            case SmartSocket_DE2:
            case SmartSocket_SP10:
                return buildChannelsViewsPowerWithoutSensors(AppCore.getContext(), controller);
            // Meter types get an energy group over channels 1 to 5 and a counter group on channel
            // 6.
            case MeterDDS238_4W:
            case MeterZMAi90:
            case BLSP3:
                return buildChannelsViewsMeterDDS238_4W(AppCore.getContext(), controller);
            case MeterDC100:
                return buildChannelsViewsMeterDC100(AppCore.getContext(), controller);
            // This group goes through the regulator/mode-bits switch of
            // buildChannelsViewsSonoff100. Among these types, only RelaySonoffR2Power is singled
            // out there.
            case RelaySonoff100:
            case RelaySonoff100Http:
            case RelaySonoffR2Power:
            case QiachipRelay:
            case BW_SS1:
                return buildChannelsViewsSonoff100(AppCore.getContext(), controller);
            case SonoffMini:
                return buildChannelsViewsSonoffMini(AppCore.getContext(), controller);
            case SonoffR3:
                return buildChannelsViewsSonoffR3(AppCore.getContext(), controller);
            case SonoffCisl:
                return buildChannelsViewsSonoffCisl(AppCore.getContext(), controller);
            case PZEM3_1M:
                return buildChannelsViewsPZEM3_1M(AppCore.getContext(), controller);
            case PZEM3CH4_1M:
                return buildChannelsViewsPZEM3CH4_1M(AppCore.getContext(), controller);
            case YewelinkRelay:
                return buildChannelsViewsYewelink(AppCore.getContext(), controller);
            case Esp01:
            case Esp01Inverse:
                return buildChannelsViewsEsp01(AppCore.getContext(), controller);
            // These types are shown as a regulator over channels 0 to 7 unconditionally. There is
            // no mode test here, unlike Sonoff100 and similar types, which use a regulator view
            // only when their helper reports regulator mode.
            case RelayTemperatureHumidity:
            case RelayTemperatureHumidityHttp:
                return buildChannelsViews_Regulator(AppCore.getContext(), controller,
                        0, 7);
            case ThermoLimiter2Sensors_1M:
            case ThermoStat110:
                return buildChannelsViews_ThermoLimiter(AppCore.getContext(), controller);
            case Meteo100_1M:
                return buildChannelsViewsMeteo100_1M(AppCore.getContext(), controller);
            case AnaviThermo:
                return buildChannelsViewsAnaviThermo(AppCore.getContext(), controller);
            // GateSys_1M gets a single RTC view built with start value 0 and the helper's sensor
            // index map.
            case GateSys_1M:
                return buildChannelsViewsGateSys_1M(AppCore.getContext(), controller);
            case Boiler100_1M:
                return buildChannelsViews_Bolier100_1m(AppCore.getContext(), controller);
            case Boiler110_1M:
                return buildChannelsViews_Bolier110_1m(AppCore.getContext(), controller);
            // GosundSL2 shares the RgbDimmer130 layout: channels 0 to 2 in the first three
            // positions and the last two left undefined.
            case RgbDimmer130:
            case RgbDimmer130_FE:
            case GosundSL2:
                return buildChannelsViewsRgbDimmer130(AppCore.getContext(), controller);
            // MagicLed uses its own builder, but that builder passes exactly the same channel
            // arguments as RgbDimmer130.
            case MagicLed:
            case MagicLed3A:
                return buildChannelsViewsMagicLed(AppCore.getContext(), controller);
            // These four types get a four-channel RGB group (channels 0 to 3, fifth position
            // undefined).
            case RgbDimmer4:
            case RgbDimmer140:
            case Lamp20:
            case MagicLed4A:
                return buildChannelsViewsRgbDimmer4(AppCore.getContext(), controller);
            // DownLightFKDL101RGBW has a separate builder with the same four-channel arguments as
            // RgbDimmer4. The RGBWC variant below gets all five channels instead.
            case DownLightFKDL101RGBW:
                return buildChannelsViewsDownLightFKDL101RGBW(AppCore.getContext(), controller);
            // These types fill all five positions of the RGB group with channels 0 to 4.
            case H801Dimmer5:
            case DownLightFKDL101RGBWC:
            case SonoffB1:
            case MagicLed5A:
            case FL50W:
                return buildChannelsViewsH801(AppCore.getContext(), controller);
            // These types get a single dimmer group on channel 0.
            case RelaySonoffLed:
            case EwelinkLightDimmer:
            case SonoffD1:
                return buildChannelsViewsDimmer(AppCore.getContext(), controller);
            // Four-channel relays show channels 0 to 3, then either the first energy monitor or,
            // if there is none, a sensor group when a sensor is present.
            case RelaySonoff4Ch:
            case RelaySonoff4ChHttp:
            case Relay4ChEsp8266:
            case Relay4ChEsp8266Http:
                return buildChannelsViewsSonoff4Ch(AppCore.getContext(), controller);
            // CtrlGSM100 shares the five-channel strip layout. That is the only discrete group
            // here built with 5 as its last argument.
            case SmartStrip5Ch:
            case CtrlGSM100:
                return buildChannelsViewsSmartStrip5Ch(AppCore.getContext(), controller);
            // These four types get a sensor group only, starting at channel 0, and no discrete
            // group.
            case RelaySonoffT1_1:
            case RelaySonoffT1_1_HTTP:
            case SWUSB100:
            case MILLSW10:
                return buildChannelsViewsSonoffT1_1(AppCore.getContext(), controller);
            case RelaySonoffT1_2:
            case RelaySonoffT1_2_HTTP:
                return buildChannelsViewsSonoffT1_2(AppCore.getContext(), controller);
            case RelaySonoffT1_3:
            case RelaySonoffT1_3_HTTP:
                return buildChannelsViewsSonoffT1_3(AppCore.getContext(), controller);
            // Lighter200_1M shows channels 0 and 1, while the Lighter120 group below shows 0 to 3.
            // Both check visibility with their own helper.
            case Lighter200_1M:
                return buildChannelsViewsLighter200_1M(AppCore.getContext(), controller);
            case Lighter120_1M:
            case SC500W_1M:
            case BWSS4_1M:
                return buildChannelsViewsLighter120_1M(AppCore.getContext(), controller);
            // SS311KWS reuses the Slampher builder, so channels 0 and 2 are checked through
            // SonoffSlampherHelper.
            case SonoffSlampher:
            case SS311KWS:
                return buildChannelsViewsSonoffSlampher(AppCore.getContext(), controller);
            // Both energy-filter types get an energy group over channels 1 to 5 followed by a
            // full-range sensor group.
            case EnergyFilter1M:
            case EnergyFilter110:
                return buildChannelsViewsEnergyFilter1M(AppCore.getContext(), controller);
            case Thermo8:
                return buildChannelsViewsThermo8(AppCore.getContext(), controller);
            case Relay4Ch:
                return buildChannelsViewsRelay4Ch(AppCore.getContext(), controller);
            case GosundP1:
                return buildChannelsViewsGosundP1(AppCore.getContext(), controller);
            case Thermo6:
                return buildChannelsViewsThermo6(AppCore.getContext(), controller);
            // The RelayNB/NR types below each get one visibility-filtered discrete group and a
            // full-range sensor group. Relay4Ch differs: it pads its discrete list and caps its
            // sensor range at 11.
            case Relay4B:
                return buildChannelsViewsRelay4B(AppCore.getContext(), controller);
            case Relay8B:
                return buildChannelsViewsRelay8B(AppCore.getContext(), controller);
            case Relay16B:
                return buildChannelsViewsRelay16B(AppCore.getContext(), controller);
            case Relay8BIR:
                return buildChannelsViewsRelay8BIR(AppCore.getContext(), controller);
            case Relay16BRF:
                return buildChannelsViewsRelay16BRF(AppCore.getContext(), controller);
            case Relay32R:
                return buildChannelsViewsRelay32R(AppCore.getContext(), controller);
            case Relay16R:
                return buildChannelsViewsRelay16R(AppCore.getContext(), controller);
            case Relay8R:
                return buildChannelsViewsRelay8R(AppCore.getContext(), controller);
            case Hover100:
                return buildChannelsViewsHover100(AppCore.getContext(), controller);
            // Any type not listed gets null rather than an empty list, so a new ControllerType
            // shows no groups until a case is added here.
            default:
                return null;
        }
    }

    /**
     * Wraps one rollet view in a mutable ArrayList. Collections.singleton only seeds the copy, so
     * callers may still add to or remove from the returned list. Unlike buildChannelsViewsRollet,
     * it never adds the ADC group and never looks at relay mode.
     */
    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsRoller(Context context, Controller controller) {
        return new ArrayList<>(Collections.singleton(buildChannelsGroupView_Rollet(context, controller)));
    }


    /*
     * RELAY 2/2
     */
    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsRelay22(Context context,
                                                                                             Controller controller) {
        // Usual mode is tested first, so if the parameters ever satisfied both checks, the
        // discrete layout would win over the rollet layout.
        if (ControllersParametersHelper.isRelayInUsualMode(controller)) {
            return buildChannelsViewsRelay22Usual(context, controller);
        } else if (ControllersParametersHelper.isRelayInRolletMode(controller)) {
            return buildChannelsViewsRollet(context, controller);
        } else {
            // A known type whose mode matched neither check gets an empty list, not null. Since
            // build returns null only for null or unknown types, callers can tell the two
            // situations apart.
            return new ArrayList<>();
        }
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsRelay22E(Context context,
                                                                                              Controller controller) {
        // This is the same mode switch as buildChannelsViewsRelay22, but both branches give
        // Relay22E extra groups. Usual mode adds energy and sensor groups, and rollet mode gets
        // the ADC group because buildChannelsViewsRollet checks for Relay22E.
        if (ControllersParametersHelper.isRelayInUsualMode(controller)) {
            return buildChannelsViewsRelay22E_Standard(context, controller);
        } else if (ControllersParametersHelper.isRelayInRolletMode(controller)) {
            return buildChannelsViewsRollet(context, controller);
        } else {
            return new ArrayList<>();
        }
    }

    /*
     * SONOFF
     */
    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsSonoff100(Context context,
                                                                                               Controller controller) {
        // The mode value is read once and drives three layouts. In regulator mode, the regulator
        // group covers channels 0 to 7. Otherwise, zero mode bits allow channel 3 except on
        // RelaySonoffR2Power, and non-zero mode bits always exclude it. Example: RelaySonoff100
        // with mode bits 0 and channels 0, 2 and 3 visible gives [0, 2, 3]; the same parameters on
        // RelaySonoffR2Power give [0, 2].
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        int parameterMode = ControllersParametersHelper.getValueOfModeParam(controller);
        if (RelaySonoff100Helper.isInRegulatorMode(parameterMode)) {
            out.addAll(buildChannelsViews_Regulator(context, controller,
                    0, 7));
        } else {
            if (ControllersParametersHelper.getModeBits(parameterMode) == 0) {
                out.addAll(buildChannelsViewsSonoff100_Standard(context, controller,
                        controller.getType() != ControllerType.RelaySonoffR2Power));
            } else {
                out.addAll(buildChannelsViewsSonoff100_Standard(context, controller, false));
            }
        }

        // The energy group is appended last in every mode, including regulator mode, but only when
        // the controller's first energy-monitor helper exists and reports itself used. Otherwise
        // the list ends with the channel or regulator group.
        final ControllersListChannelsGroupViewBase energyMonitor =
                buildChannelsGroupView_FirstEnergyMonitor(context, controller);
        if (energyMonitor != null) {
            out.add(energyMonitor);
        }

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsSonoffMini(Context context,
                                                                                                Controller controller) {
        // This has the same three-way layout as buildChannelsViewsSonoff100, but SonoffMiniHelper
        // decides both regulator mode and channel visibility. There is no per-type exception: zero
        // mode bits always let channel 3 be considered.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        int parameterMode = ControllersParametersHelper.getValueOfModeParam(controller);
        if (SonoffMiniHelper.isInRegulatorMode(parameterMode)) {
            out.addAll(buildChannelsViews_Regulator(context, controller,
                    0, 7));
        } else {
            if (ControllersParametersHelper.getModeBits(parameterMode) == 0) {
                out.addAll(buildChannelsViewsSonoffMini_Standard(context, controller, true));
            } else {
                out.addAll(buildChannelsViewsSonoffMini_Standard(context, controller, false));
            }
        }

        final ControllersListChannelsGroupViewBase energyMonitor =
                buildChannelsGroupView_FirstEnergyMonitor(context, controller);
        if (energyMonitor != null) {
            out.add(energyMonitor);
        }

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsSonoffR3(Context context,
                                                                                               Controller controller) {
        // The regulator test uses SonoffR3Helper, but the standard branch calls
        // buildChannelsViewsSonoff100_Standard, so channel visibility here is decided by
        // RelaySonoff100Helper. Changing that call changes which helper's rules apply to R3
        // controllers.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        int parameterMode = ControllersParametersHelper.getValueOfModeParam(controller);
        if (SonoffR3Helper.isInRegulatorMode(parameterMode)) {
            out.addAll(buildChannelsViews_Regulator(context, controller,
                    0, 7));
        } else {
            if (ControllersParametersHelper.getModeBits(parameterMode) == 0) {
                out.addAll(buildChannelsViewsSonoff100_Standard(context, controller, true));
            } else {
                out.addAll(buildChannelsViewsSonoff100_Standard(context, controller, false));
            }
        }

        final ControllersListChannelsGroupViewBase energyMonitor =
                buildChannelsGroupView_FirstEnergyMonitor(context, controller);
        if (energyMonitor != null) {
            out.add(energyMonitor);
        }

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsYewelink(Context context,
                                                                                               Controller controller) {
        // This is the Sonoff100 pattern with YewelinkRelayHelper used for both the regulator test
        // and visibility, plus the same optional energy tail.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        int parameterMode = ControllersParametersHelper.getValueOfModeParam(controller);
        if (YewelinkRelayHelper.isInRegulatorMode(parameterMode)) {
            out.addAll(buildChannelsViews_Regulator(context, controller,
                    0, 7));
        } else {
            if (ControllersParametersHelper.getModeBits(parameterMode) == 0) {
                out.addAll(buildChannelsViewsYewelink_Standard(context, controller, true));
            } else {
                out.addAll(buildChannelsViewsYewelink_Standard(context, controller, false));
            }
        }

        final ControllersListChannelsGroupViewBase energyMonitor =
                buildChannelsGroupView_FirstEnergyMonitor(context, controller);
        if (energyMonitor != null) {
            out.add(energyMonitor);
        }

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsSonoffCisl(Context context,
                                                                                                 Controller controller) {
        // There is no regulator branch here: the mode bits only decide whether channel 3 is
        // considered. The trailing sensor group is added unconditionally and covers the full
        // range, unlike the optional energy tail of the sibling builders.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        int parameterMode = ControllersParametersHelper.getValueOfModeParam(controller);
        if (ControllersParametersHelper.getModeBits(parameterMode) == 0) {
            out.addAll(buildChannelsViewsSonoffCisl_Standard(context, controller, true));
        } else {
            out.addAll(buildChannelsViewsSonoffCisl_Standard(context, controller, false));
        }

        final ControllersListChannelsGroupViewBase sensors =
                buildChannelsGroupView_Sensors(context, controller,
                        ChannelsHelper.CHANNEL_NUMBER_UNDEFINED,
                        ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
        out.add(sensors);

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsSonoffTouch(Context context,
                                                                                                 Controller controller) {
        // Regulator mode replaces the two-channel layout entirely. Neither branch appends an
        // energy or sensor group.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        int parameterMode = ControllersParametersHelper.getValueOfModeParam(controller);
        if (RelaySonoffTouchHelper.isInRegulatorMode(parameterMode)) {
            out.addAll(buildChannelsViews_Regulator(context, controller,
                    0, 7));
        } else {
            out.addAll(buildChannelsViewsSonoffTouch_Standard(context, controller));
        }

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsSonoffT1_1(Context context,
                                                                                                Controller controller) {
        // Only a sensor group is returned, with its range starting at channel 0 and no upper
        // bound. No discrete channel group is built for the four types routed here.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();


        final ControllersListChannelsGroupViewBase sensors =
                buildChannelsGroupView_Sensors(context, controller,
                        0, ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
        out.add(sensors);

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsSonoffT1_2(Context context,
                                                                                                Controller controller) {
        // The discrete group for channels 0 and 1 comes first, then a sensor group with both
        // bounds undefined. The T1_3 builder below follows the same order with one more channel.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        out.addAll(buildChannelsViewsSonoffT1_2_Discrete(context, controller));


        final ControllersListChannelsGroupViewBase sensors =
                buildChannelsGroupView_Sensors(context, controller,
                        ChannelsHelper.CHANNEL_NUMBER_UNDEFINED,
                        ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
        out.add(sensors);

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsSonoffT1_3(Context context,
                                                                                                Controller controller) {
        // Channels 0 to 2, each filtered by RelaySonoffT1_3Helper, come first, followed by a
        // full-range sensor group.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        out.addAll(buildChannelsViewsSonoffT1_3_Discrete(context, controller));


        final ControllersListChannelsGroupViewBase sensors =
                buildChannelsGroupView_Sensors(context, controller,
                        ChannelsHelper.CHANNEL_NUMBER_UNDEFINED,
                        ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
        out.add(sensors);

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsLighter200_1M(Context context,
                                                                                                   Controller controller) {
        // A single discrete group for channels 0 and 1. The list is built here and filled by the
        // helper method, which itself returns a one-element list.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        out.addAll(buildChannelsViewsLighter200_1M_Discrete(context, controller));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsLighter120_1M(Context context,
                                                                                                   Controller controller) {
        // A single discrete group for channels 0 to 3, each checked through Lighter120_1mHelper.
        // The same layout is used for SC500W_1M and BWSS4_1M.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        out.addAll(buildChannelsViewsLighter120_1M_Discrete(context, controller));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsSonoffSlampher(Context context,
                                                                                                    Controller controller) {
        // A single discrete group over channels 0 and 2. Channel 1 is never offered for the
        // slampher types.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        out.addAll(buildChannelsViewsSonoffSlampher_Discrete(context, controller));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsSonoff300(Context context,
                                                                                                Controller controller) {
        // A sensor group starting at channel 0 with no end bound is the only group for
        // RelaySonoff300, SonoffS55 and OittmSmartPlug.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        out.add(buildChannelsGroupView_Sensors(context, controller,
                0,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));


        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsLeakage(Context context,
                                                                                             Controller controller) {
        // The leakage view takes the whole Controller rather than its identifier. This is one of
        // only two view kinds in this class built that way.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        out.add(buildChannelsGroupView_Leakage(context, controller));


        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsLeakage100(Context context,
                                                                                                Controller controller) {
        // Like the plain leakage builder, this passes the whole Controller into its own view class
        // and adds nothing else.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        out.add(buildChannelsGroupView_Leakage100(context, controller));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsLeakage101(Context context,
                                                                                                Controller controller) {
        // The discrete group comes first, so the fixed channels 0 and 1 appear above the
        // full-range sensor group.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        out.add(buildChannelsGroupViewLeakage101_Discrete(context, controller));

        out.add(buildChannelsGroupView_Sensors(context, controller,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));


        return out;
    }

    /**
     * Channels 0 and 1 are always listed. Unlike every other discrete builder here, no helper is
     * asked about visibility, so parameters cannot hide either channel.
     */
    private static ControllersListChannelsGroupViewBase buildChannelsGroupViewLeakage101_Discrete(Context context,
                                                                                                  Controller controller) {
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();

        outChannelsIndexes.add(0);
        outChannelsIndexes.add(1);

        return new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4);
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsCounter120(Context context,
                                                                                                Controller controller) {
        // The counter view gets only the identifier, not the Controller, so any data it shows must
        // be looked up through that identifier.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        out.add(buildChannelsGroupView_Counter120(context, controller.getIdentifier()));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsCounter110(Context context,
                                                                                                Controller controller) {
        // Same shape as the Counter120 builder, but with the Counter110 view class.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        out.add(buildChannelsGroupView_Counter110(context, controller.getIdentifier()));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsEsp01(Context context,
                                                                                           Controller controller) {
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        // Regulator mode is tested directly on the mode value, without looking at mode bits.
        // Outside regulator mode, the discrete group considers channels 0, 2 and 3, skipping 1.
        if (Esp01Helper.isInRegulatorMode(
                ControllersParametersHelper.getValueOfModeParam(controller))) {
            out.addAll(buildChannelsViews_Regulator(context, controller,
                    0, 7));
        } else {
            out.addAll(buildChannelsViewsEsp01_Discrete(context, controller));
        }

        // As with the Sonoff builders, the first energy monitor, when used, is appended after
        // either the regulator or the discrete group.
        final ControllersListChannelsGroupViewBase energyMonitor =
                buildChannelsGroupView_FirstEnergyMonitor(context, controller);
        if (energyMonitor != null) {
            out.add(energyMonitor);
        }

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsEnergyFilter1M(Context context,
                                                                                                    Controller controller) {
        // The energy group comes first, then a sensor group with both bounds undefined. No
        // visibility check is made on either.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        out.add(buildChannelsViewsEnergyFilter1M_EnergyChannels(context, controller));
        out.add(buildChannelsGroupView_Sensors(context, controller,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));

        return out;
    }

    private static ControllersListChannelsGroupViewBase buildChannelsViewsEnergyFilter1M_EnergyChannels(Context context,
                                                                                                         Controller controller) {
        // Each key is a controller channel number and each value is a position from 0 to 4. This
        // matches the order power, voltage, amperage, TotalSmallWord, TotalBigWord that the
        // energy-monitor builders use. LinkedHashMap keeps insertion order, so iteration yields
        // channels 1 to 5 at positions 0 to 4.
        final LinkedHashMap<Integer, Integer> channelsMap = new LinkedHashMap<>();
        channelsMap.put(1, 0);
        channelsMap.put(2, 1);
        channelsMap.put(3, 2);
        channelsMap.put(4, 3);
        channelsMap.put(5, 4);

        // The fourth argument is 0 here, while the Digoo and energy-monitor builders pass
        // CHANNEL_NUMBER_UNDEFINED in the same position. The last argument, true, matches the
        // first-group header flag used by buildChannelsGroupView_FirstEnergyMonitor.
        return new ControllersListChannelsGroupViewEnergyChannels(
                context,
                controller.getIdentifier(),
                channelsMap,
                0,
                true);
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsSonoffPower(Context context,
                                                                                                 Controller controller) {
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        // The energy group uses channels 2 to 6. The sensor group is skipped only for
        // Socket100_1M, which build routes here together with the Sonoff power sockets.
        out.add(buildChannelsViewsSonoffPower_EnergyChannels(context, controller));
        if (controller.getType() != ControllerType.Socket100_1M) {
            out.add(buildChannelsGroupView_Sensors(context, controller,
                    ChannelsHelper.CHANNEL_NUMBER_UNDEFINED,
                    ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));
        }

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsPower100(Context context,
                                                                                              Controller controller) {
        // This is identical to buildChannelsViewsSonoffPower without the Socket100_1M exception,
        // so Power100_1M always shows a sensor group after its energy group.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        out.add(buildChannelsViewsSonoffPower_EnergyChannels(context, controller));
        out.add(buildChannelsGroupView_Sensors(context, controller,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsPowerWithoutSensors(Context context,
                                                                                                          Controller controller) {
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        // Uses the same energy mapping as the other power sockets but stops there. The DE2 and
        // SP10 sockets never get a sensor group.
        out.add(buildChannelsViewsSonoffPower_EnergyChannels(context, controller));

        return out;
    }

    private static ControllersListChannelsGroupViewBase buildChannelsViewsSonoffPower_EnergyChannels(Context context,
                                                                                                      Controller controller) {
        // The mapping is shifted by one compared with the meters: channels 2 to 6 fill positions 0
        // to 4. For example, channel 4 lands at position 2 and channel 6 at position 4.
        final LinkedHashMap<Integer, Integer> channelsMap = new LinkedHashMap<>();
        channelsMap.put(2, 0);
        channelsMap.put(3, 1);
        channelsMap.put(4, 2);
        channelsMap.put(5, 3);
        channelsMap.put(6, 4);

        return new ControllersListChannelsGroupViewEnergyChannels(
                context,
                controller.getIdentifier(),
                channelsMap,
                0,
                true);
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsMeterDDS238_4W(Context context,
                                                                                                    Controller controller) {
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        // The energy group comes before the counter group, so the list always has exactly two
        // entries for the meter types.
        out.add(buildChannelsViewsMeterDDS238_4W_EnergyChannels(context, controller));
        out.add(buildChannelsGroupView_MeterDDS238_4W_CNT(context, controller));

        return out;
    }

    private static ControllersListChannelsGroupViewBase buildChannelsViewsMeterDDS238_4W_EnergyChannels(Context context,
                                                                                                         Controller controller) {
        // Channels 1 to 5 map in order to positions 0 to 4, the same as the energy-filter mapping.
        final LinkedHashMap<Integer, Integer> channelsMap = new LinkedHashMap<>();
        channelsMap.put(1, 0);
        channelsMap.put(2, 1);
        channelsMap.put(3, 2);
        channelsMap.put(4, 3);
        channelsMap.put(5, 4);

        return new ControllersListChannelsGroupViewEnergyChannels(
                context,
                controller.getIdentifier(),
                channelsMap,
                0,
                true);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupView_MeterDDS238_4W_CNT(Context context,
                                                                                                   Controller controller) {
        // The counter group holds a single fixed channel, 6, with no visibility check. That
        // channel sits just after the five energy channels used by this meter's energy group.
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();

        outChannelsIndexes.add(6);
        final ArrayList<String> customTags = new ArrayList<>();

        return new ControllersListChannelsGroupViewCounters(
                context,
                controller.getIdentifier(),
                outChannelsIndexes);
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsMeterDC100(Context context,
                                                                                                Controller controller) {
        // Same two-group layout as the DDS238 meter: energy channels 1 to 5, then counter channel
        // 6.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        out.add(buildChannelsViewsMeterDC100_EnergyChannels(context, controller));
        out.add(buildChannelsGroupView_MeterDC100_CNT(context, controller));

        return out;
    }

    private static ControllersListChannelsGroupViewBase buildChannelsViewsMeterDC100_EnergyChannels(Context context,
                                                                                                      Controller controller) {
        // Identical to the DDS238 mapping: channel 1 at position 0 through channel 5 at position
        // 4.
        final LinkedHashMap<Integer, Integer> channelsMap = new LinkedHashMap<>();
        channelsMap.put(1, 0);
        channelsMap.put(2, 1);
        channelsMap.put(3, 2);
        channelsMap.put(4, 3);
        channelsMap.put(5, 4);

        return new ControllersListChannelsGroupViewEnergyChannels(
                context,
                controller.getIdentifier(),
                channelsMap,
                0,
                true);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupView_MeterDC100_CNT(Context context,
                                                                                                   Controller controller) {
        // One counter channel, 6, always listed, the same as the DDS238 counter group.
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();

        outChannelsIndexes.add(6);
        final ArrayList<String> customTags = new ArrayList<>();

        return new ControllersListChannelsGroupViewCounters(
                context,
                controller.getIdentifier(),
                outChannelsIndexes);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsViewsDigooNXSP202_EnergyChannels(Context context,
                                                                                                      Controller controller) {
        // Uses the same channel-to-position mapping as the Sonoff power sockets (2 to 6 onto 0 to
        // 4), but passes CHANNEL_NUMBER_UNDEFINED where they pass 0.
        final LinkedHashMap<Integer, Integer> channelsMap = new LinkedHashMap<>();
        channelsMap.put(2, 0);
        channelsMap.put(3, 1);
        channelsMap.put(4, 2);
        channelsMap.put(5, 3);
        channelsMap.put(6, 4);

        return new ControllersListChannelsGroupViewEnergyChannels(
                context,
                controller.getIdentifier(),
                channelsMap,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED,
                true);
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsRgbDimmer130(Context context,
                                                                                                  Controller controller) {
        // A one-element list holding the three-channel RGB group. No visibility check is made and
        // no other group is added.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        out.add(buildChannelsViewsRgbDimmer130_RgbDimmerChannels(context, controller));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsMagicLed(Context context,
                                                                                               Controller controller) {
        // Same single RGB group as RgbDimmer130, built through its own helper method.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        out.add(buildChannelsViewsMagicLed_RgbDimmerChannels(context, controller));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsRgbDimmer4(Context context,
                                                                                                 Controller controller) {
        // A single four-channel RGB group for the RgbDimmer4 family.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        out.add(buildChannelsViewsRgbDimmer4_RgbDimmerChannels(context, controller));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsDownLightFKDL101RGBW(Context context,
                                                                                                            Controller controller) {
        // A single four-channel RGB group with the same arguments as RgbDimmer4.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        out.add(buildChannelsViewsDownLightFKDL101RGBW_RgbDimmerChannels(context, controller));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsH801(Context context,
                                                                                           Controller controller) {
        // A single RGB group with all five positions filled.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        out.add(buildChannelsViewsH801_RgbDimmerChannels(context, controller));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsDimmer(Context context,
                                                                                             Controller controller) {
        // A single dimmer group on channel 0 for the LED and dimmer types routed here.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        out.add(buildChannelsViewsDimmerChannels(context, controller));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsSonoff4Ch(Context context,
                                                                                                Controller controller) {
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        // Channels 0 to 3 come first. Afterwards, exactly one of two optional groups may follow,
        // and never both.
        out.add(buildChannelsViewsSonoff4Ch_OutChannels(context, controller));

        // A used first energy monitor takes priority. The sensor group is added only when there is
        // no such monitor and ModeSensorHelper reports a sensor in the parameters; otherwise the
        // list has just the channel group.
        final ControllersListChannelsGroupViewBase energyMonitor =
                buildChannelsGroupView_FirstEnergyMonitor(context, controller);
        if (energyMonitor != null) {
            out.add(energyMonitor);
        } else if (ModeSensorHelper.isSensorPresent(controller.getParameters())) {
            out.add(buildChannelsGroupView_Sensors(context, controller,
                    ChannelsHelper.CHANNEL_NUMBER_UNDEFINED,
                    ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));
        }

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsSmartStrip5Ch(Context context,
                                                                                                   Controller controller) {
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        // Five-channel discrete group, then a sensor group that is always present. Unlike the
        // four-channel Sonoff builder, there is no energy-monitor alternative.
        out.add(buildChannelsViewsSocket5Ch_OutChannels(context, controller));

        out.add(buildChannelsGroupView_Sensors(context, controller,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsPZEM3_1M(Context context,
                                                                                               Controller controller) {
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        // The groups are added in a fixed order: discrete channels 0 to 2, counter channel 23,
        // each visible energy monitor, then a full-range sensor group.
        out.add(buildChannelsViewsPzem3_1M_OutChannels(context, controller));

        out.add(buildChannelsGroupView_PZEM3_CNT(context, controller));

        // The helper must be a Pzem3_1mHelper instance. Any other helper type makes this cast
        // throw ClassCastException before any energy group is added.
        final Pzem3_1mHelper helper = (Pzem3_1mHelper) controller.getHelper();
        // The index starts at 1 and is incremented on every iteration, visible or not, so it
        // always equals the 1-based position of the helper in the list passed to
        // isEnergyMonitorVisible.
        int energyMonitorIndex = 1;
        ControllersListChannelsGroupViewBase energyMonitorView;
        // Only the first visible monitor gets a header. For example, with three monitors whose
        // visibility is false, true, true, monitor 2 is built with the header flag true and
        // monitor 3 with false.
        boolean isFirst = true;
        for (EnergyMonitorHelper em : controller.getHelper().getEnergyMonitorHelpers()) {
            if (helper.isEnergyMonitorVisible(controller.getParameters(), energyMonitorIndex++)) {
                energyMonitorView = buildChannelsGroupView_EnergyMonitor(context, controller, em, isFirst);
                // The flag is cleared as soon as a visible monitor is processed, even if its view
                // turns out null because the monitor is not used. In that case no header is shown
                // for the remaining monitors.
                isFirst = false;
                // A null view means the monitor is visible but not used, so it is skipped rather
                // than added.
                if (energyMonitorView != null) {
                    out.add(energyMonitorView);
                }
            }
        }

        out.add(buildChannelsGroupView_Sensors(context, controller,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsPZEM3CH4_1M(Context context,
                                                                                                 Controller controller) {
        // Same order as the PZEM3 builder (discrete channels 0 to 3, counter channel 19, visible
        // energy monitors), but with no trailing sensor group.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        out.add(buildChannelsViewsPzem3Ch4_1M_OutChannels(context, controller));

        out.add(buildChannelsGroupView_PZEM3CH4_CNT(context, controller));

        // Requires the helper to be a Pzem3Ch4_1mHelper; otherwise the cast throws.
        final Pzem3Ch4_1mHelper helper = (Pzem3Ch4_1mHelper) controller.getHelper();
        // This loop follows the same rules as the PZEM3 loop: the 1-based index advances for every
        // monitor, and the header goes to the first visible one.
        int energyMonitorIndex = 1;
        ControllersListChannelsGroupViewBase energyMonitorView;
        boolean isFirst = true;
        for (EnergyMonitorHelper em : controller.getHelper().getEnergyMonitorHelpers()) {
            if (helper.isEnergyMonitorVisible(controller.getParameters(), energyMonitorIndex++)) {
                energyMonitorView = buildChannelsGroupView_EnergyMonitor(context, controller, em, isFirst);
                isFirst = false;
                if (energyMonitorView != null) out.add(energyMonitorView);
            }
        }

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsSonoff100_Standard(Context context,
                                                                                                        Controller controller,
                                                                                                        boolean isChannel_Q3_1m_Present) {
        // Indexes are added in the order 0, 2, 3, which becomes the display order. Index 1 is
        // never considered. If every check fails, the view is still built with an empty list, so
        // the group is never dropped.
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();
        if (RelaySonoff100Helper.getInstance().isChannelVisible(controller.getParameters(), 0)) {
            outChannelsIndexes.add(0);
        }
        if (RelaySonoff100Helper.getInstance().isChannelVisible(controller.getParameters(), 2)) {
            outChannelsIndexes.add(2);
        }
        // When the flag is false, the helper is not even asked about channel 3, so its visibility
        // setting has no effect.
        if (isChannel_Q3_1m_Present) {
            if (RelaySonoff100Helper.getInstance().isChannelVisible(controller.getParameters(), 3)) {
                outChannelsIndexes.add(3);
            }
        }

        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsSonoffMini_Standard(Context context,
                                                                                                        Controller controller,
                                                                                                        boolean isChannel_Q3_1m_Present) {
        // Same selection as the Sonoff100 standard builder (0, 2, then 3 only when allowed), but
        // visibility is checked through SonoffMiniHelper.
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();
        if (SonoffMiniHelper.getInstance().isChannelVisible(controller.getParameters(), 0)) {
            outChannelsIndexes.add(0);
        }
        if (SonoffMiniHelper.getInstance().isChannelVisible(controller.getParameters(), 2)) {
            outChannelsIndexes.add(2);
        }
        if (isChannel_Q3_1m_Present) {
            if (SonoffMiniHelper.getInstance().isChannelVisible(controller.getParameters(), 3)) {
                outChannelsIndexes.add(3);
            }
        }

        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsYewelink_Standard(Context context,
                                                                                                        Controller controller,
                                                                                                        boolean isChannel_Q3_1m_Present) {
        // Channels 0, 2 and optionally 3, filtered by YewelinkRelayHelper, wrapped in one discrete
        // group.
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();
        if (YewelinkRelayHelper.getInstance().isChannelVisible(controller.getParameters(), 0)) {
            outChannelsIndexes.add(0);
        }
        if (YewelinkRelayHelper.getInstance().isChannelVisible(controller.getParameters(), 2)) {
            outChannelsIndexes.add(2);
        }
        if (isChannel_Q3_1m_Present) {
            if (YewelinkRelayHelper.getInstance().isChannelVisible(controller.getParameters(), 3)) {
                outChannelsIndexes.add(3);
            }
        }

        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsSonoffCisl_Standard(Context context,
                                                                                                         Controller controller,
                                                                                                         boolean isChannel_Q3_1m_Present) {
        // Same 0, 2, optional 3 selection, checked through SonoffCislHelper.
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();
        if (SonoffCislHelper.getInstance().isChannelVisible(controller.getParameters(), 0)) {
            outChannelsIndexes.add(0);
        }
        if (SonoffCislHelper.getInstance().isChannelVisible(controller.getParameters(), 2)) {
            outChannelsIndexes.add(2);
        }
        if (isChannel_Q3_1m_Present) {
            if (SonoffCislHelper.getInstance().isChannelVisible(controller.getParameters(), 3)) {
                outChannelsIndexes.add(3);
            }
        }

        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsSonoffTouch_Standard(Context context,
                                                                                                           Controller controller) {
        // Only channels 0 and 1 are candidates, so the list holds zero to two indexes.
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();
        if (RelaySonoffTouchHelper.getInstance().isChannelVisible(controller.getParameters(), 0)) {
            outChannelsIndexes.add(0);
        }
        if (RelaySonoffTouchHelper.getInstance().isChannelVisible(controller.getParameters(), 1)) {
            outChannelsIndexes.add(1);
        }

        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsSonoffT1_2_Discrete(Context context,
                                                                                                           Controller controller) {
        // Channels 0 and 1, checked through RelaySonoffT1_2Helper. This list is placed before the
        // sensor group by the caller.
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();
        if (RelaySonoffT1_2Helper.getInstance().isChannelVisible(controller.getParameters(), 0)) {
            outChannelsIndexes.add(0);
        }
        if (RelaySonoffT1_2Helper.getInstance().isChannelVisible(controller.getParameters(), 1)) {
            outChannelsIndexes.add(1);
        }

        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsSonoffT1_3_Discrete(Context context,
                                                                                                           Controller controller) {
        // Channels 0 to 2, each checked through RelaySonoffT1_3Helper. Hidden channels simply
        // leave gaps-free shorter lists.
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();
        if (RelaySonoffT1_3Helper.getInstance().isChannelVisible(controller.getParameters(), 0)) {
            outChannelsIndexes.add(0);
        }
        if (RelaySonoffT1_3Helper.getInstance().isChannelVisible(controller.getParameters(), 1)) {
            outChannelsIndexes.add(1);
        }
        if (RelaySonoffT1_3Helper.getInstance().isChannelVisible(controller.getParameters(), 2)) {
            outChannelsIndexes.add(2);
        }

        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsLighter200_1M_Discrete(Context context,
                                                                                                            Controller controller) {
        // Channels 0 and 1 only, checked through Lighter200_1mHelper.
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();
        if (Lighter200_1mHelper.getInstance().isChannelVisible(controller.getParameters(), 0)) {
            outChannelsIndexes.add(0);
        }
        if (Lighter200_1mHelper.getInstance().isChannelVisible(controller.getParameters(), 1)) {
            outChannelsIndexes.add(1);
        }

        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsLighter120_1M_Discrete(Context context,
                                                                                                            Controller controller) {
        // Four candidates, 0 to 3, each checked through Lighter120_1mHelper in ascending order.
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();
        if (Lighter120_1mHelper.getInstance().isChannelVisible(controller.getParameters(), 0)) {
            outChannelsIndexes.add(0);
        }
        if (Lighter120_1mHelper.getInstance().isChannelVisible(controller.getParameters(), 1)) {
            outChannelsIndexes.add(1);
        }
        if (Lighter120_1mHelper.getInstance().isChannelVisible(controller.getParameters(), 2)) {
            outChannelsIndexes.add(2);
        }
        if (Lighter120_1mHelper.getInstance().isChannelVisible(controller.getParameters(), 3)) {
            outChannelsIndexes.add(3);
        }

        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsSonoffSlampher_Discrete(Context context,
                                                                                                             Controller controller) {
        // Channels 0 and 2 through SonoffSlampherHelper. Channel 1 is not a candidate.
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();
        if (SonoffSlampherHelper.getInstance().isChannelVisible(controller.getParameters(), 0)) {
            outChannelsIndexes.add(0);
        }
        if (SonoffSlampherHelper.getInstance().isChannelVisible(controller.getParameters(), 2)) {
            outChannelsIndexes.add(2);
        }

        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsEsp01_Discrete(Context context,
                                                                                                    Controller controller) {
        // Channels 0, 2 and 3 through Esp01Helper. Unlike the Sonoff standard builders, channel 3
        // has no extra flag gating it.
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();
        if (Esp01Helper.getInstance().isChannelVisible(controller.getParameters(), 0)) {
            outChannelsIndexes.add(0);
        }
        if (Esp01Helper.getInstance().isChannelVisible(controller.getParameters(), 2)) {
            outChannelsIndexes.add(2);
        }
        if (Esp01Helper.getInstance().isChannelVisible(controller.getParameters(), 3)) {
            outChannelsIndexes.add(3);
        }

        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4));

        return out;
    }

    private static ControllersListChannelsGroupViewBase buildChannelsViewsRgbDimmer130_RgbDimmerChannels(Context context,
                                                                                                         Controller controller) {
        // Channels 0 to 2 fill the first three positions, and the last two are
        // CHANNEL_NUMBER_UNDEFINED. The four-channel builders fill one more position, and the H801
        // builder fills all five.
        return new ControllersListChannelsGroupViewRgbDimmerChannels(
                context,
                controller.getIdentifier(),
                0,
                1,
                2,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsViewsMagicLed_RgbDimmerChannels(Context context,
                                                                                                      Controller controller) {
        // Exactly the same arguments as the RgbDimmer130 builder.
        return new ControllersListChannelsGroupViewRgbDimmerChannels(
                context,
                controller.getIdentifier(),
                0,
                1,
                2,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsViewsRgbDimmer4_RgbDimmerChannels(Context context,
                                                                                                        Controller controller) {
        // Channels 0 to 3 fill four positions; only the fifth is CHANNEL_NUMBER_UNDEFINED.
        return new ControllersListChannelsGroupViewRgbDimmerChannels(
                context,
                controller.getIdentifier(),
                0,
                1,
                2,
                3,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsViewsDownLightFKDL101RGBW_RgbDimmerChannels(Context context,
                                                                                                                  Controller controller) {
        // The same arguments as the RgbDimmer4 builder.
        return new ControllersListChannelsGroupViewRgbDimmerChannels(
                context,
                controller.getIdentifier(),
                0,
                1,
                2,
                3,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsViewsH801_RgbDimmerChannels(Context context,
                                                                                                  Controller controller) {
        // All five positions are filled with channels 0 to 4, so no position is left undefined.
        return new ControllersListChannelsGroupViewRgbDimmerChannels(
                context,
                controller.getIdentifier(),
                0,
                1,
                2,
                3,
                4);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsViewsDimmerChannels(Context context,
                                                                                         Controller controller) {
        // A single channel, 0, is passed. No visibility helper is consulted.
        return new ControllersListChannelsGroupViewDimmerChannels(
                context,
                controller.getIdentifier(),
                0);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsViewsSonoff4Ch_OutChannels(Context context,
                                                                                                Controller controller) {
        // Channels 0 to 3 are each checked through RelaySonoff4ChHelper, keeping ascending order
        // in the resulting list.
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();

        if (RelaySonoff4ChHelper.getInstance().isChannelVisible(controller.getParameters(), 0)) {
            outChannelsIndexes.add(0);
        }
        if (RelaySonoff4ChHelper.getInstance().isChannelVisible(controller.getParameters(), 1)) {
            outChannelsIndexes.add(1);
        }
        if (RelaySonoff4ChHelper.getInstance().isChannelVisible(controller.getParameters(), 2)) {
            outChannelsIndexes.add(2);
        }
        if (RelaySonoff4ChHelper.getInstance().isChannelVisible(controller.getParameters(), 3)) {
            outChannelsIndexes.add(3);
        }

        return new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsViewsSocket5Ch_OutChannels(Context context,
                                                                                                Controller controller) {
        // Five candidates, 0 to 4, checked through SmartStrip5ChHelper.
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();

        if (SmartStrip5ChHelper.getInstance().isChannelVisible(controller.getParameters(), 0)) {
            outChannelsIndexes.add(0);
        }
        if (SmartStrip5ChHelper.getInstance().isChannelVisible(controller.getParameters(), 1)) {
            outChannelsIndexes.add(1);
        }
        if (SmartStrip5ChHelper.getInstance().isChannelVisible(controller.getParameters(), 2)) {
            outChannelsIndexes.add(2);
        }
        if (SmartStrip5ChHelper.getInstance().isChannelVisible(controller.getParameters(), 3)) {
            outChannelsIndexes.add(3);
        }
        if (SmartStrip5ChHelper.getInstance().isChannelVisible(controller.getParameters(), 4)) {
            outChannelsIndexes.add(4);
        }

        // This is the only discrete group here built with 5 as its last argument; every other
        // discrete builder passes 4.
        return new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                5);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsViewsPzem3_1M_OutChannels(Context context,
                                                                                               Controller controller) {
        // Channels 0 to 2 only, checked through Pzem3_1mHelper.
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();

        if (Pzem3_1mHelper.getInstance().isChannelVisible(controller.getParameters(), 0)) {
            outChannelsIndexes.add(0);
        }
        if (Pzem3_1mHelper.getInstance().isChannelVisible(controller.getParameters(), 1)) {
            outChannelsIndexes.add(1);
        }
        if (Pzem3_1mHelper.getInstance().isChannelVisible(controller.getParameters(), 2)) {
            outChannelsIndexes.add(2);
        }

        return new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupView_PZEM3_CNT(Context context,
                                                                                             Controller controller) {
        // A single counter channel, 23, always listed without a visibility check.
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();

        outChannelsIndexes.add(23);
        final ArrayList<String> customTags = new ArrayList<>();

        return new ControllersListChannelsGroupViewCounters(
                context,
                controller.getIdentifier(),
                outChannelsIndexes);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsViewsPzem3Ch4_1M_OutChannels(Context context,
                                                                                                   Controller controller) {
        // Channels 0 to 3, checked through Pzem3Ch4_1mHelper.
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();

        if (Pzem3Ch4_1mHelper.getInstance().isChannelVisible(controller.getParameters(), 0)) {
            outChannelsIndexes.add(0);
        }
        if (Pzem3Ch4_1mHelper.getInstance().isChannelVisible(controller.getParameters(), 1)) {
            outChannelsIndexes.add(1);
        }
        if (Pzem3Ch4_1mHelper.getInstance().isChannelVisible(controller.getParameters(), 2)) {
            outChannelsIndexes.add(2);
        }
        if (Pzem3Ch4_1mHelper.getInstance().isChannelVisible(controller.getParameters(), 3)) {
            outChannelsIndexes.add(3);
        }

        return new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupView_PZEM3CH4_CNT(Context context,
                                                                                             Controller controller) {
        // A single counter channel, 19, always listed. This differs from the 23 used by the PZEM3
        // counter.
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();

        outChannelsIndexes.add(19);
        final ArrayList<String> customTags = new ArrayList<>();

        return new ControllersListChannelsGroupViewCounters(
                context,
                controller.getIdentifier(),
                outChannelsIndexes);
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsDualPS1606(Context context,
                                                                                                 Controller controller) {
        // A one-element list holding the DualPS1606 discrete group for channels 0 and 1.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        out.add(buildChannelsGroupViewDualPS1606(context, controller));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsJingvooSMAW713(Context context,
                                                                                                    Controller controller) {
        // A one-element list holding a discrete group for channel 0 only.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        out.add(buildChannelsGroupViewJingvooSMAW713(context, controller));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsSonoffDual(Context context,
                                                                                                 Controller controller) {
        // Usual mode is tested first, then rollet mode. Neither gives an empty list. In rollet
        // mode no ADC group is added, because the type is not Relay22E.
        if (ControllersParametersHelper.isRelayInUsualMode(controller)) {
            return buildChannelsViewsSonoffDual_Standard(context, controller);
        } else if (ControllersParametersHelper.isRelayInRolletMode(controller)) {
            return buildChannelsViewsRollet(context, controller);
        } else {
            return new ArrayList<>();
        }
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsSonoffDual_Standard(Context context,
                                                                                                         Controller controller) {
        // The usual-mode layout is only the discrete group, with no energy or sensor tail, unlike
        // the R2 variant.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(buildChannelsGroupViewDual_Discrete(context, controller));
        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsDigooNXSP202(Context context,
                                                                                                  Controller controller) {
        // No mode check is made: the discrete group is always followed by the energy group, so the
        // list always has two entries.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        out.add(buildChannelsGroupViewDigooNXSP202_Discrete(context, controller));
        out.add(buildChannelsViewsDigooNXSP202_EnergyChannels(context, controller));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsSonoffDualR2(Context context,
                                                                                                   Controller controller) {
        // Same usual/rollet/empty switch as the other two-channel relays.
        if (ControllersParametersHelper.isRelayInUsualMode(controller)) {
            return buildChannelsViewsSonoffDualR2_Standard(context, controller);
        } else if (ControllersParametersHelper.isRelayInRolletMode(controller)) {
            return buildChannelsViewsRollet(context, controller);
        } else {
            return new ArrayList<>();
        }
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsSonoffDualR2_Standard(Context context,
                                                                                                           Controller controller) {
        // The discrete group for channels 0 to 3 comes first, then at most one tail group.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(buildChannelsGroupViewDualR2_Discrete(context, controller));

        // As in the Sonoff4Ch builder, a used energy monitor suppresses the sensor group. The
        // sensor group appears only when there is no used monitor and a sensor is present.
        final ControllersListChannelsGroupViewBase energyMonitor =
                buildChannelsGroupView_FirstEnergyMonitor(context, controller);
        if (energyMonitor != null) {
            out.add(energyMonitor);
        } else if (ModeSensorHelper.isSensorPresent(controller.getParameters())) {
            out.add(buildChannelsGroupView_Sensors(context, controller,
                    ChannelsHelper.CHANNEL_NUMBER_UNDEFINED,
                    ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));
        }

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsGateRFIR(Context context,
                                                                                               Controller controller) {
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        // The only group is a sensor group with both bounds undefined.
        out.add(buildChannelsGroupView_Sensors(context, controller,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsLink2Ch(Context context,
                                                                                              Controller controller) {
        // Same three-way relay-mode switch as SonoffDualR2.
        if (ControllersParametersHelper.isRelayInUsualMode(controller)) {
            return buildChannelsViewsLink2Ch_Standard(context, controller);
        } else if (ControllersParametersHelper.isRelayInRolletMode(controller)) {
            return buildChannelsViewsRollet(context, controller);
        } else {
            return new ArrayList<>();
        }
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsLink2Ch_Standard(Context context,
                                                                                                       Controller controller) {
        // Channels 0 to 3 from Link2ChHelper, then either the first energy monitor or, if there is
        // none, a sensor group when a sensor is present.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(buildChannelsGroupViewLink2Ch_Discrete(context, controller));

        final ControllersListChannelsGroupViewBase energyMonitor =
                buildChannelsGroupView_FirstEnergyMonitor(context, controller);
        if (energyMonitor != null) {
            out.add(energyMonitor);
        } else if (ModeSensorHelper.isSensorPresent(controller.getParameters())) {
            out.add(buildChannelsGroupView_Sensors(context, controller,
                    ChannelsHelper.CHANNEL_NUMBER_UNDEFINED,
                    ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));
        }

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsMeteo100_1M(Context context,
                                                                                                  Controller controller) {
        // A single device-specific view built from the identifier; no channel lists are computed
        // here.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(new ControllersListChannelsGroupViewMeteo100_1M(context, controller.getIdentifier()));
        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsAnaviThermo(Context context,
                                                                                                  Controller controller) {
        // A single AnaviThermo view built from the identifier.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(new ControllersListChannelsGroupViewAnaviThermo(context, controller.getIdentifier()));
        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsThermo8(Context context,
                                                                                             Controller controller) {
        // A single Thermo8 view; the view itself decides which channels it reads.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(new ControllersListChannelsGroupViewThermo8(context, controller.getIdentifier()));
        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsThermo6(Context context,
                                                                                             Controller controller) {
        // A single Thermo6 view built from the identifier.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(new ControllersListChannelsGroupViewThermo6(context, controller.getIdentifier()));
        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsHover100(Context context,
                                                                                              Controller controller) {
        // A single Hover100 view built from the identifier.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(new ControllersListChannelsGroupViewHover100(context, controller.getIdentifier()));
        return out;
    }


    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsGateSys_1M(Context context,
                                                                                                 Controller controller) {
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();

        // The helper's sensor-index map is passed straight to the view, together with 0 as a start
        // value. The map is keyed by channel number, as its name states.
        final LinkedHashMap<Integer, Integer> sensorsIndexesByChannelsNumbers =
                controller.getHelper().getSensorsIndexesByChannelsNumbers();

        out.add(new ControllersListChannelsGroupViewRtc(context, controller.getIdentifier(),
                0, sensorsIndexesByChannelsNumbers));

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViews_Regulator(Context context,
                                                                                                Controller controller,
                                                                                                int channelIndStart,
                                                                                                int channelIndEnd) {
        // Every caller passes 0 and 7, so the regulator group always covers that range. This
        // wrapper only puts the single group into a list.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(buildChannelsGroupView_Regulator(context, controller, channelIndStart, channelIndEnd));
        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViews_ThermoLimiter(Context context,
                                                                                                    Controller controller) {
        // One thermo-limiter view; no parameters are read.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(buildChannelsGroupView_ThermoLimiter(context, controller));
        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViews_Bolier100_1m(Context context,
                                                                                                   Controller controller) {
        // One boiler view built from the identifier.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(buildChannelsGroupView_Bolier100_1m(context, controller));
        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViews_Bolier110_1m(Context context,
                                                                                                   Controller controller) {
        // Same as the Boiler100 wrapper, with the Boiler110 view class.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(buildChannelsGroupView_Bolier110_1m(context, controller));
        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsRelay22Usual(Context context,
                                                                                                   Controller controller) {
        // Relay22 usual mode shows only its discrete group, with no energy or sensor groups,
        // unlike Relay22E.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(buildChannelsGroupViewRelay22_Standard_Discrete(context, controller));
        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsRollet(Context context,
                                                                                            Controller controller) {
        // Shared by every rollet-mode branch. The rollet view always comes first.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(buildChannelsGroupView_Rollet(context, controller));

        // Only Relay22E gets the ADC group on channel 12. Relay22, SonoffDual, SonoffDualR2 and
        // Link2Ch in rollet mode return just the rollet view.
        if (controller.getType() == ControllerType.Relay22E) {
            out.add(new ControllersListChannelsGroupViewADC(context, controller.getIdentifier(),
                    12));
        }

        return out;
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupViewRelay22_Standard_Discrete(Context context,
                                                                                                         Controller controller) {
        // Channels 0 to 3 are each checked through Relay22Helper, which is used for all five types
        // routed to the Relay22 builder.
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();

        if (Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 0)) {
            outChannelsIndexes.add(0);
        }
        if (Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 1)) {
            outChannelsIndexes.add(1);
        }
        if (Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 2)) {
            outChannelsIndexes.add(2);
        }
        if (Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 3)) {
            outChannelsIndexes.add(3);
        }

        return new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4);
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsRelay22E_Standard(Context context,
                                                                                                        Controller controller) {
        // Unlike the Sonoff4Ch pattern, the energy and sensor groups here are decided
        // independently, so both can appear after the discrete group.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(buildChannelsGroupViewRelay22E_Standard_Discrete(context, controller));

        final ControllersListChannelsGroupViewBase energyMonitor =
                buildChannelsGroupView_FirstEnergyMonitor(context, controller);
        if (energyMonitor != null) {
            out.add(energyMonitor);
        }

        // The sensor range ends at channel 12, which is also the channel the ADC group uses in
        // rollet mode.
        if (ModeSensorHelper.isSensorPresent(controller.getParameters())) {
            out.add(buildChannelsGroupView_Sensors(context, controller,
                    ChannelsHelper.CHANNEL_NUMBER_UNDEFINED,
                    12));
        }

        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsRelay4Ch(Context context,
                                                                                               Controller controller) {
        // The sensor group is always added and its range ends at channel 11. The other RelayNB/NR
        // builders leave the end undefined.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(buildChannelsGroupViewRelay4Ch_Discrete(context, controller));
        out.add(buildChannelsGroupView_Sensors(context, controller,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED,
                11));
        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsRelay4B(Context context,
                                                                                               Controller controller) {
        // Discrete channels 0 to 3 from Relay4BHelper, then a full-range sensor group.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(buildChannelsGroupViewRelay4B_Discrete(context, controller));
        out.add(buildChannelsGroupView_Sensors(context, controller,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));
        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsRelay8B(Context context,
                                                                                               Controller controller) {
        // Discrete channels 0 to 7, then a full-range sensor group.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(buildChannelsGroupViewRelay8B_Discrete(context, controller));
        out.add(buildChannelsGroupView_Sensors(context, controller,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));
        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsRelay16B(Context context,
                                                                                                Controller controller) {
        // Discrete channels 0 to 15, then a full-range sensor group.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(buildChannelsGroupViewRelay16B_Discrete(context, controller));
        out.add(buildChannelsGroupView_Sensors(context, controller,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));
        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsRelay8BIR(Context context,
                                                                                                Controller controller) {
        // Discrete channels 1 to 8, then a full-range sensor group.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(buildChannelsGroupViewRelay8BIR_Discrete(context, controller));
        out.add(buildChannelsGroupView_Sensors(context, controller,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));
        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsRelay16BRF(Context context,
                                                                                                 Controller controller) {
        // Discrete channels 0 to 15 from Relay16BRFHelper, then a full-range sensor group.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(buildChannelsGroupViewRelay16BRF_Discrete(context, controller));
        out.add(buildChannelsGroupView_Sensors(context, controller,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));
        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsRelay32R(Context context,
                                                                                                Controller controller) {
        // Discrete channels 0 to 31, then a full-range sensor group.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(buildChannelsGroupViewRelay32R_Discrete(context, controller));
        out.add(buildChannelsGroupView_Sensors(context, controller,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));
        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsRelay16R(Context context,
                                                                                               Controller controller) {
        // Discrete channels 0 to 15 from Relay16RHelper, then a full-range sensor group.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(buildChannelsGroupViewRelay16R_Discrete(context, controller));
        out.add(buildChannelsGroupView_Sensors(context, controller,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));
        return out;
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsRelay8R(Context context,
                                                                                               Controller controller) {
        // Discrete channels 0 to 7 from Relay8RHelper, then a full-range sensor group.
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        out.add(buildChannelsGroupViewRelay8R_Discrete(context, controller));
        out.add(buildChannelsGroupView_Sensors(context, controller,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED,
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));
        return out;
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupViewRelay22E_Standard_Discrete(Context context,
                                                                                                          Controller controller) {
        // Channels 0 to 3 through Relay22EHelper. This is the same candidate set as Relay22, but
        // with a different helper deciding visibility.
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();

        if (Relay22EHelper.getInstance().isChannelVisible(controller.getParameters(), 0)) {
            outChannelsIndexes.add(0);
        }
        if (Relay22EHelper.getInstance().isChannelVisible(controller.getParameters(), 1)) {
            outChannelsIndexes.add(1);
        }
        if (Relay22EHelper.getInstance().isChannelVisible(controller.getParameters(), 2)) {
            outChannelsIndexes.add(2);
        }
        if (Relay22EHelper.getInstance().isChannelVisible(controller.getParameters(), 3)) {
            outChannelsIndexes.add(3);
        }

        return new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupViewRelay4Ch_Discrete(Context context,
                                                                                                   Controller controller) {
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();

        // Counts the channels 0 to 3 that are hidden. That count becomes the number of
        // placeholders added after the first block.
        int unVisibleChannelsCounterLeft = 0;
        for (int i = 0; i < 4; i++) {
            if (Relay4ChHelper.getInstance().isChannelVisible(controller.getParameters(),
                    i)) {
                outChannelsIndexes.add(i);

            } else {
                unVisibleChannelsCounterLeft++;
            }
        }

        // pad the first row so the second group of channels starts on a new row
        if (unVisibleChannelsCounterLeft < 4) {
            // Visible channels plus placeholders always add up to four, so channel 4 onward starts
            // at list position 4. For example, if only channels 1 and 3 are visible, the list
            // begins [1, 3, UNDEFINED, UNDEFINED]. When all four are hidden, the guard above skips
            // padding, and the second block starts at position 0.
            for (int i = 0; i < unVisibleChannelsCounterLeft; i++) {
                outChannelsIndexes.add(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
            }
        }

        // Channels 4 to 7 are added without padding. Hidden ones in this block just shorten the
        // list.
        for (int i = 0; i < 4; i++) {
            if (Relay4ChHelper.getInstance().isChannelVisible(controller.getParameters(),
                    4 + i)) {
                outChannelsIndexes.add(4 + i);
            }
        }

        return new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupViewRelay4B_Discrete(Context context,
                                                                                                   Controller controller) {
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();

        // Four candidates, 0 to 3, checked in a loop. Order matches the loop index.
        for (int i = 0; i < 4; i++) {
            if (Relay4BHelper.getInstance().isChannelVisible(controller.getParameters(),
                    i)) {
                outChannelsIndexes.add(i);
            }
        }

        return new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupViewRelay8B_Discrete(Context context,
                                                                                                Controller controller) {
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();

        // Eight candidates, 0 to 7, each checked through Relay8BHelper.
        for (int i = 0; i < 8; i++) {
            if (Relay8BHelper.getInstance().isChannelVisible(controller.getParameters(),
                    i)) {
                outChannelsIndexes.add(i);
            }
        }

        return new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupViewRelay16B_Discrete(Context context,
                                                                                                 Controller controller) {
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();

        // Sixteen candidates, 0 to 15, each checked through Relay16BHelper.
        for (int i = 0; i < 16; i++) {
            if (Relay16BHelper.getInstance().isChannelVisible(controller.getParameters(),
                    i)) {
                outChannelsIndexes.add(i);
            }
        }

        return new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupViewRelay8BIR_Discrete(Context context,
                                                                                                  Controller controller) {
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();

        // The offset shifts the range to channels 1 to 8, so channel 0 is never a candidate for
        // Relay8BIR. For example, i = 7 checks and adds channel 8.
        for (int i = 0; i < 8; i++) {
            if (Relay8BIRHelper.getInstance().isChannelVisible(controller.getParameters(),
                    1 + i)) {
                outChannelsIndexes.add(1 + i);
            }
        }

        return new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupViewRelay16BRF_Discrete(Context context,
                                                                                                   Controller controller) {
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();

        // Sixteen candidates, 0 to 15, checked through Relay16BRFHelper.
        for (int i = 0; i < 16; i++) {
            if (Relay16BRFHelper.getInstance().isChannelVisible(controller.getParameters(),
                    i)) {
                outChannelsIndexes.add(i);
            }
        }

        return new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupViewRelay32R_Discrete(Context context,
                                                                                                 Controller controller) {
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();

        // Thirty-two candidates, 0 to 31, so up to 32 indexes go into a single discrete group.
        for (int i = 0; i < 32; i++) {
            if (Relay32RHelper.getInstance().isChannelVisible(controller.getParameters(),
                    i)) {
                outChannelsIndexes.add(i);
            }
        }

        return new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupViewRelay16R_Discrete(Context context,
                                                                                                Controller controller) {
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();

        // Sixteen candidates, 0 to 15, checked through Relay16RHelper.
        for (int i = 0; i < 16; i++) {
            if (Relay16RHelper.getInstance().isChannelVisible(controller.getParameters(),
                    i)) {
                outChannelsIndexes.add(i);
            }
        }

        return new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupViewRelay8R_Discrete(Context context,
                                                                                                Controller controller) {
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();

        // Eight candidates, 0 to 7, checked through Relay8RHelper.
        for (int i = 0; i < 8; i++) {
            if (Relay8RHelper.getInstance().isChannelVisible(controller.getParameters(),
                    i)) {
                outChannelsIndexes.add(i);
            }
        }

        return new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4);
    }

    private static ArrayList<ControllersListChannelsGroupViewBase> buildChannelsViewsGosundP1(Context context,
                                                                                              Controller controller) {
        final ArrayList<ControllersListChannelsGroupViewBase> out = new ArrayList<>();
        // The discrete group comes first, and the first energy monitor is appended only if used.
        // There is no sensor fallback, unlike Sonoff4Ch.
        out.add(buildChannelsGroupViewGosundP1_Discrete(context, controller));

        final ControllersListChannelsGroupViewBase energyMonitor =
                buildChannelsGroupView_FirstEnergyMonitor(context, controller);
        if (energyMonitor != null) {
            out.add(energyMonitor);
        }

        return out;
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupViewGosundP1_Discrete(Context context,
                                                                                                  Controller controller) {
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();

        // Channels 0 to 3 through GosundP1Helper.
        if (GosundP1Helper.getInstance().isChannelVisible(controller.getParameters(), 0)) {
            outChannelsIndexes.add(0);
        }
        if (GosundP1Helper.getInstance().isChannelVisible(controller.getParameters(), 1)) {
            outChannelsIndexes.add(1);
        }
        if (GosundP1Helper.getInstance().isChannelVisible(controller.getParameters(), 2)) {
            outChannelsIndexes.add(2);
        }
        if (GosundP1Helper.getInstance().isChannelVisible(controller.getParameters(), 3)) {
            outChannelsIndexes.add(3);
        }

        return new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupViewDigooNXSP202_Discrete(Context context,
                                                                                                    Controller controller) {
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();

        // Channels 0 and 1 only, checked through DigooNXSP202Helper, for all four socket types
        // routed to the Digoo builder.
        if (DigooNXSP202Helper.getInstance().isChannelVisible(controller.getParameters(), 0)) {
            outChannelsIndexes.add(0);
        }
        if (DigooNXSP202Helper.getInstance().isChannelVisible(controller.getParameters(), 1)) {
            outChannelsIndexes.add(1);
        }

        return new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupViewDualR2_Discrete(Context context,
                                                                                                Controller controller) {
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();

        // Channels 0 to 3 through RelaySonoffDualR2Helper, even though the plain Dual builder
        // skips channel 2.
        if (RelaySonoffDualR2Helper.getInstance().isChannelVisible(controller.getParameters(), 0)) {
            outChannelsIndexes.add(0);
        }
        if (RelaySonoffDualR2Helper.getInstance().isChannelVisible(controller.getParameters(), 1)) {
            outChannelsIndexes.add(1);
        }
        if (RelaySonoffDualR2Helper.getInstance().isChannelVisible(controller.getParameters(), 2)) {
            outChannelsIndexes.add(2);
        }
        if (RelaySonoffDualR2Helper.getInstance().isChannelVisible(controller.getParameters(), 3)) {
            outChannelsIndexes.add(3);
        }

        return new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupViewLink2Ch_Discrete(Context context,
                                                                                                Controller controller) {
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();

        // Channels 0 to 3 through Link2ChHelper.
        if (Link2ChHelper.getInstance().isChannelVisible(controller.getParameters(), 0)) {
            outChannelsIndexes.add(0);
        }
        if (Link2ChHelper.getInstance().isChannelVisible(controller.getParameters(), 1)) {
            outChannelsIndexes.add(1);
        }
        if (Link2ChHelper.getInstance().isChannelVisible(controller.getParameters(), 2)) {
            outChannelsIndexes.add(2);
        }
        if (Link2ChHelper.getInstance().isChannelVisible(controller.getParameters(), 3)) {
            outChannelsIndexes.add(3);
        }

        return new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupViewDualPS1606(Context context,
                                                                                           Controller controller) {
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();

        // Channels 0 and 1 through DualPS1606Helper.
        if (DualPS1606Helper.getInstance().isChannelVisible(controller.getParameters(), 0)) {
            outChannelsIndexes.add(0);
        }
        if (DualPS1606Helper.getInstance().isChannelVisible(controller.getParameters(), 1)) {
            outChannelsIndexes.add(1);
        }

        return new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupViewJingvooSMAW713(Context context,
                                                                                                Controller controller) {
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();

        // Only channel 0 is a candidate. When it is hidden, the group is still built, but with an
        // empty index list.
        if (JingvooSMAW713Helper.getInstance().isChannelVisible(controller.getParameters(), 0)) {
            outChannelsIndexes.add(0);
        }

        return new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupViewDual_Discrete(Context context,
                                                                                            Controller controller) {
        final ArrayList<Integer> outChannelsIndexes = new ArrayList<>();

        // The candidates are 0, 1, 3 and 4, so channel 2 never appears for RelaySonoffDual. For
        // example, with all visible the list is [0, 1, 3, 4].
        if (RelaySonoffDualHelper.getInstance().isChannelVisible(controller.getParameters(), 0)) {
            outChannelsIndexes.add(0);
        }
        if (RelaySonoffDualHelper.getInstance().isChannelVisible(controller.getParameters(), 1)) {
            outChannelsIndexes.add(1);
        }
        if (RelaySonoffDualHelper.getInstance().isChannelVisible(controller.getParameters(), 3)) {
            outChannelsIndexes.add(3);
        }
        if (RelaySonoffDualHelper.getInstance().isChannelVisible(controller.getParameters(), 4)) {
            outChannelsIndexes.add(4);
        }

        return new ControllersListChannelsGroupViewDiscreteChannels(
                context,
                controller.getIdentifier(),
                outChannelsIndexes,
                4);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupView_Leakage(Context context,
                                                                                       Controller controller) {

        // Passes the whole Controller instead of its identifier.
        return new ControllersListChannelsGroupViewLeakage(context, controller);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupView_Leakage100(Context context,
                                                                                       Controller controller) {

        // Passes the whole Controller instead of its identifier.
        return new ControllersListChannelsGroupViewLeakage100(context, controller);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupView_Counter120(Context context,
                                                                                           ControllerIdentifier controllerIdentifier) {
        // Takes the identifier directly rather than a Controller; the caller extracts it.
        return new ControllersListChannelsGroupViewCounter120(context, controllerIdentifier);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupView_Counter110(Context context,
                                                                                          ControllerIdentifier controllerIdentifier) {
        // Same as the Counter120 factory, for the Counter110 view.
        return new ControllersListChannelsGroupViewCounter110(context, controllerIdentifier);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupView_Sensors(Context context,
                                                                                       Controller controller,
                                                                                       int channelIndStart,
                                                                                       int channelIndEnd) {
        // Every sensor group gets the helper's full sensor-index map. The start and end arguments
        // limit the range instead of filtering the map here. Callers pass CHANNEL_NUMBER_UNDEFINED
        // for an open bound, 0 as a start, or 11 or 12 as an end.
        final LinkedHashMap<Integer, Integer> sensorsIndexesByChannelsNumbers =
                controller.getHelper().getSensorsIndexesByChannelsNumbers();

        return new ControllersListChannelsGroupViewSensorsChannels(context, controller.getIdentifier(),
                sensorsIndexesByChannelsNumbers, channelIndStart, channelIndEnd);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupView_Regulator(Context context,
                                                                                         Controller controller,
                                                                                         int channelIndStart,
                                                                                         int channelIndEnd) {
        // Built like the sensor group, from the same helper map and a caller-supplied range. In
        // this class that range is always 0 to 7.
        final LinkedHashMap<Integer, Integer> sensorsIndexesByChannelsNumbers =
                controller.getHelper().getSensorsIndexesByChannelsNumbers();

        return new ControllersListChannelsGroupViewRegulator(context, controller.getIdentifier(),
                sensorsIndexesByChannelsNumbers, channelIndStart, channelIndEnd);
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupView_Rollet(Context context,
                                                                                      Controller controller) {
        // Only the identifier is passed; the rollet view gets no channel list from here.
        return new ControllersListChannelsGroupViewRollet(context, controller.getIdentifier());
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupView_ThermoLimiter(Context context,
                                                                                             Controller controller) {
        // Only the identifier is passed to the thermo-limiter view.
        return new ControllersListChannelsGroupViewThermolimiter(context, controller.getIdentifier());
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupView_Bolier100_1m(Context context,
                                                                                             Controller controller) {
        // Only the identifier is passed to the Boiler100 view.
        return new ControllersListChannelsGroupViewBolier100_1m(context, controller.getIdentifier());
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupView_Bolier110_1m(Context context,
                                                                                             Controller controller) {
        // Only the identifier is passed to the Boiler110 view.
        return new ControllersListChannelsGroupViewBolier110_1m(context, controller.getIdentifier());
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupView_FirstEnergyMonitor(Context context,
                                                                                                  Controller controller) {
        // Only the first helper in this list is ever considered here. Controllers with several
        // monitors use the looping PZEM builders instead.
        final ArrayList<EnergyMonitorHelper> energyMonitorsHelpers =
                controller.getHelper().getEnergyMonitorHelpers();

        // An empty helper list yields a null monitor. The method then falls through to return
        // null, just as it does for an unused monitor.
        final EnergyMonitorHelper energyMonitor =
                energyMonitorsHelpers.size() == 0 ? null
                        : energyMonitorsHelpers.get(0);

        if (energyMonitor != null) {
            // An unused monitor returns null, so callers must null-check before adding. Every
            // caller in this class does.
            if (energyMonitor.isEnergyMonitorUsed(controller.getParameters())) {
                final LinkedHashMap<Integer, Integer> channelsMap = new LinkedHashMap<>();
                // Insertion order fixes the positions as power 0, voltage 1, amperage 2,
                // TotalSmallWord 3, TotalBigWord 4. If two getters returned the same channel
                // number, the later put would overwrite the earlier value and the map would have
                // fewer than five entries.
                channelsMap.put(energyMonitor.getChannelNumberPower(), 0);
                channelsMap.put(energyMonitor.getChannelNumberVoltage(), 1);
                channelsMap.put(energyMonitor.getChannelNumberAmperage(), 2);
                channelsMap.put(energyMonitor.getChannelNumberTotalSmallWord(), 3);
                channelsMap.put(energyMonitor.getChannelNumberTotalBigWord(), 4);

                // The header flag is always true here, because this group is the only
                // energy-monitor group its callers add.
                return new ControllersListChannelsGroupViewEnergyChannels(
                        context,
                        controller.getIdentifier(),
                        channelsMap,
                        ChannelsHelper.CHANNEL_NUMBER_UNDEFINED,
                        true);
            }
        }

        return null;
    }

    private static ControllersListChannelsGroupViewBase buildChannelsGroupView_EnergyMonitor(Context context,
                                                                                             Controller controller,
                                                                                             EnergyMonitorHelper energyMonitor,
                                                                                             boolean hasHeader) {
        // A null helper is tolerated and gives a null view, the same as an unused monitor.
        if (energyMonitor != null) {
            if (energyMonitor.isEnergyMonitorUsed(controller.getParameters())) {
                // The channel map is built the same way as in
                // buildChannelsGroupView_FirstEnergyMonitor: each monitor channel number maps to a
                // fixed position from 0 to 4.
                final LinkedHashMap<Integer, Integer> channelsMap = new LinkedHashMap<>();
                channelsMap.put(energyMonitor.getChannelNumberPower(), 0);
                channelsMap.put(energyMonitor.getChannelNumberVoltage(), 1);
                channelsMap.put(energyMonitor.getChannelNumberAmperage(), 2);
                channelsMap.put(energyMonitor.getChannelNumberTotalSmallWord(), 3);
                channelsMap.put(energyMonitor.getChannelNumberTotalBigWord(), 4);

                // Differs from the first-monitor builder only in taking the helper and the header
                // flag from the caller. The PZEM loops use this to give a header only to the first
                // visible monitor.
                return new ControllersListChannelsGroupViewEnergyChannels(
                        context,
                        controller.getIdentifier(),
                        channelsMap,
                        ChannelsHelper.CHANNEL_NUMBER_UNDEFINED,
                        hasHeader);
            }
        }

        return null;
    }
}
