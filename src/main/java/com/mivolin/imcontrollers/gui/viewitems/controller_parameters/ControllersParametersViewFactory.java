/*
 * Chooses and builds the parameters view subclass that edits a controller, based on the
 * controller's type. A null controller, a null type, a type not enabled in
 * App.getAppPartnerFeatures(), the Undefined type and any type with no case all produce an
 * UndefinedParametersView, so a view object is always returned. Many types fall through to one
 * shared view class. Each branch builds its view with the application context from AppCore rather
 * than the passed Activity, which is still handed on. Only LeakageParametersView,
 * Leakage100ParametersView and the two counter views receive the ControllerActionListener, and
 * only the four dimmer views receive the ControllerParametersViewListener.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerActionListener;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.App;

public class ControllersParametersViewFactory {

    /**
     * Prefix put before each message this factory writes to MivoLinLogWriter.
     */
    private final static String TAG_LOG = "cControllersParametersViewFactory ";
    private final static String TAG = "1m_cControllersParametersViewFactory";

    /**
     * Static entry point that keeps no state. The inflater, parent, controller and activity go to
     * every view built. The two listeners are passed on only where a branch below uses them and
     * are otherwise ignored, so either may be null for types that do not need it.
     */
    public static ControllerParametersViewBase createParametersView(LayoutInflater inflater, ViewGroup parent,
                                                            Controller controller, ControllerActionListener listener,
                                                            ControllerParametersViewListener parametersViewListener,
                                                            Activity activity){
        // This check must come before the switch, because switching on a null enum value throws
        // NullPointerException. For example, a controller whose type is null logs "type = NULL"
        // and gets the undefined view.
        if (controller == null || controller.getType() == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createParametersView() RETURN UNDEFINED, " +
                                                    "controller" + (controller == null ? " = NULL" : "type = NULL"));
            return new UndefinedParametersView(AppCore.getContext(), inflater, parent, controller, activity);
        }

        // A type that exists but is not enabled for the current partner build is shown like an
        // unknown one rather than with its real editor.
        if (!App.getAppPartnerFeatures().isControllerTypeAvailable(controller.getType())) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createParametersView() RETURN UNDEFINED, " +
                                                    "controllerType is not available, " +
                                                    "controllerType = " + controller.getType());
            return new UndefinedParametersView(AppCore.getContext(), inflater, parent, controller, activity);
        }

        // Cases without their own return fall through to the next return, so each group of
        // consecutive labels shares a single view class.
        switch (controller.getType()){
            // Same result as the default branch; listing it keeps the Undefined value explicit.
            case Undefined:
                return new UndefinedParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            // These five types share TwoOutTwoInParametersView, including two of the roller types,
            // which do not go to a roller view.
            case Relay122:
            case Relay22_FE:
            case Relay220:
            case Roller100_1M:
            case Roller110_1M:
                return new TwoOutTwoInParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            // Each single label from here is paired with a view class used by that type alone.
            case DualPS1606:
                return new DualPS1606ParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case RelaySonoffDual:
                return new SonoffDualParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            // Nine types share the variant of the two-out, two-in view that also has an energy
            // monitor.
            case RelaySonoffDualR2:
            case RelaySonoffDualR2Http:
            case AlbohesSh08:
            case Relay22E:
            case Link2Ch:
            case DigooNXSP202:
            case BW_SHP5:
            case BW_SHP7:
            case KOOGEEK_KLSP2:
                return new TwoOutTwoInWithEnergyMonitorParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case Relay133:
                return new ThreeOutThreeInParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            // Five types get the roller view without input channels, while the two types that
            // follow get the one with two inputs.
            case SonoffT1Roll:
            case Roller220_1M:
            case Roller221_1M:
            case RollerSwitch1M:
            case Roller141_1M:
                return new RolletWithoutInParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case Roller120_1M:
            case Roller140_1M:
                return new RolletTwoInParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            // Barrier and gateway types each map to their own view, one class per type.
            case Barrier100_1M:
                return new Barrier100ParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case Barrier120_1M:
                return new Barrier120ParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case Gateway100:
                return new Gateway100ParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case Gateway110:
                return new Gateway110ParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case Gateway120:
                return new Gateway120ParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case Gateway140:
                return new Gateway140ParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            // Three leakage types share LeakageParametersView, which, unlike most views, also
            // receives the ControllerActionListener.
            case Leakage:
            case Leakage200:
            case Leakage_FE:
                return new LeakageParametersView(AppCore.getContext(), inflater, parent, controller, listener, activity);

            // Also receives the action listener, but in its own view class.
            case Leakage100:
                return new Leakage100ParametersView(AppCore.getContext(), inflater, parent, controller, listener, activity);

            // These two leakage types get a view that is not given the action listener.
            case Leakage101:
            case Leakage102:
                return new Leakage101ParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            // Both counter views are built with the action listener as well.
            case Counter120:
                return new Counter120ParametersView(AppCore.getContext(), inflater, parent, controller, listener, activity);

            case Counter110:
                return new Counter110ParametersView(AppCore.getContext(), inflater, parent, controller, listener, activity);

            // Nine gate and bridge types share GateRFIRParametersView.
            case GateIr_1M:
            case Gate111:
            case GateRf_1M:
            case Gate101:
            case GateRf_FE:
            case SonoffRfBridge:
            case RfBridgeAlarm_1M:
            case SonoffRfBridgeHttp:
            case SonoffRfBridgeIr:
                return new GateRFIRParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            // A single type with its own guard view.
            case GuardGsmRf_1M:
                return new GuardGsmRf1mParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            // Three types share the one-out, one-in view.
            case RelaySonoff300:
            case SonoffS55:
            case OittmSmartPlug:
                return new OneOutOneInParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case RelaySonoffTouch:
                return new SonoffTouchParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            // Thirteen types share RelayPowerParametersView, the largest group mapped to one view
            // apart from the relay-with-sensor group below.
            case Power100_1M:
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
            case SmartSocket_DE2:
            case SmartSocket_SP10:
                return new RelayPowerParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            // Three types share MeterDDS238_4WParametersView, even though only the first label
            // matches the class name.
            case MeterDDS238_4W:
            case MeterZMAi90:
            case BLSP3:
                return new MeterDDS238_4WParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case MeterDC100:
                return new MeterDC100ParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            // Eleven types share RelayWithSensorParametersView.
            case RelaySonoff100:
            case RelaySonoff100Http:
            case RelaySonoffR2Power:
            case SonoffR3:
            case SonoffCisl:
            case YewelinkRelay:
            case Esp01:
            case Esp01Inverse:
            case SonoffMini:
            case QiachipRelay:
            case BW_SS1:
                return new RelayWithSensorParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            // This type gets the temperature and humidity view without an energy monitor; the two
            // types that follow get the full one.
            case Thermo111:
                return new RelayTemperatureHumidityParametersViewWithoutEnergyMonitor(AppCore.getContext(), inflater, parent, controller, activity);

            case RelayTemperatureHumidity:
            case RelayTemperatureHumidityHttp:
                return new RelayTemperatureHumidityParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            // Two types share the two-sensor limiter view.
            case ThermoLimiter2Sensors_1M:
            case ThermoStat110:
                return new ThermoLimiter2Sensors1mParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case Boiler100_1M:
                return new Boiler100_1mParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case Boiler110_1M:
                return new Boiler110_1mParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case Meteo100_1M:
                return new Meteo100_1mParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case AnaviThermo:
                return new AnaviThermoParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case GateSys_1M:
                return new GateSys1mParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case Sonoff4ChCond:
                return new CondSonoff4ChParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            // The dimmer and light groups from here to the DimmerParametersView return are the
            // only branches that pass the ControllerParametersViewListener, which lets these views
            // ask the host for a color picker. Five types share this first one.
            case RgbDimmer130:
            case RgbDimmer130_FE:
            case MagicLed:
            case MagicLed3A:
            case GosundSL2:
                return new RgbDimmerParametersView(AppCore.getContext(), inflater, parent, controller, parametersViewListener, activity);

            // Five types share the four-channel dimmer view.
            case RgbDimmer4:
            case RgbDimmer140:
            case DownLightFKDL101RGBW:
            case Lamp20:
            case MagicLed4A:
                return new RgbDimmer4ParametersView(AppCore.getContext(), inflater, parent, controller, parametersViewListener, activity);

            // Five types share the five-channel dimmer view.
            case H801Dimmer5:
            case DownLightFKDL101RGBWC:
            case SonoffB1:
            case MagicLed5A:
            case FL50W:
                return new H801Dimmer5ParametersView(AppCore.getContext(), inflater, parent, controller, parametersViewListener, activity);

            // Three types share the plain dimmer view, which is also given the color picker
            // listener.
            case EwelinkLightDimmer:
            case SonoffD1:
            case RelaySonoffLed:
                return new DimmerParametersView(AppCore.getContext(), inflater, parent, controller, parametersViewListener, activity);

            // Four types share the four-relay view.
            case RelaySonoff4Ch:
            case Relay4ChEsp8266:
            case Relay4ChEsp8266Http:
            case RelaySonoff4ChHttp:
                return new RelayQuartetParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            // Two types share the five-channel strip view.
            case SmartStrip5Ch:
            case CtrlGSM100:
                return new SmartStrip5ChParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case GosundP1:
                return new GosundP1ParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            // The switch views are split by group: four types get the one-channel view, then
            // three, three and two types get the other switch views.
            case RelaySonoffT1_1:
            case RelaySonoffT1_1_HTTP:
            case SWUSB100:
            case MILLSW10:
                return new Switch1ParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case RelaySonoffT1_2:
            case RelaySonoffT1_2_HTTP:
            case Lighter200_1M:
                return new Switch2ParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case Lighter120_1M:
            case SC500W_1M:
            case BWSS4_1M:
                return new Switch2WithInChannelsParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case RelaySonoffT1_3:
            case RelaySonoffT1_3_HTTP:
                return new Switch3ParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            // Two types share the slampher view.
            case SonoffSlampher:
            case SS311KWS:
                return new SlampherParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case DeaDrive1M:
                return new DeaDrive1MParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case DeaConfig1M:
                return new DeaConfig1MParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            // Two types share the energy filter view.
            case EnergyFilter1M:
            case EnergyFilter110:
                return new RelayEnergyFilterParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            // Two types share this view, including the valve type.
            case JingvooSMAW713:
            case ValveJXS002:
                return new JingvooSMAW713ParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            // From here on, each type has its own view class.
            case PZEM3_1M:
                return new Pzem3_1mParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case PZEM3CH4_1M:
                return new Pzem3Ch4_1mParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case Thermo8:
                return new Thermo8ParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case Relay4Ch:
                return new Relay4ChParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case AeroClim9S:
                return new AeroClim9SParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case Thermo6:
                return new Thermo6ParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case Relay4B:
                return new Relay4BParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case Relay8B:
                return new Relay8BParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case Relay16B:
                return new Relay16BParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case Relay8BIR:
                return new Relay8BIRParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case Relay16BRF:
                return new Relay16BRFParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case Relay32R:
                return new Relay32RParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case Relay16R:
                return new Relay16RParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case Relay8R:
                return new Relay8RParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            case Hover100:
                return new Hover100ParametersView(AppCore.getContext(), inflater, parent, controller, activity);

            // Any type with no case above, such as an enum value added later, falls back to the
            // undefined view instead of failing.
            default:
                return new UndefinedParametersView(AppCore.getContext(), inflater, parent, controller, activity);
        }
    }
}
