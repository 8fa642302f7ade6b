/*
 * Chooses and builds the ControllingView for a controller, using the application Context from
 * AppCore for directly constructed views. A null controller, a null type, or a type that the
 * partner features do not enable is logged and yields UndefinedControllingView. Otherwise the
 * visual type from ControllersHelper picks the class in the switch, where several codes can share
 * one class and some codes are handed to display-mode builders. A visual type with no case is
 * logged and also yields UndefinedControllingView.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.display_mode.ControlViewDisplayModeBuilder_Barrier;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.display_mode.ControlViewDisplayModeBuilder_Gateway;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.display_mode.ControlViewDisplayModeBuilder_Relay22;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.display_mode.ControlViewDisplayModeBuilder_RolletTwoIn;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.display_mode.ControlViewDisplayModeBuilder_RolletWithoutIn;

/**
 * Holds no instance state; it is used only through its static factory method.
 */
public class ControllingViewFactory {
    private static final String TAG = "1m_" + "ControllingViewFactory";
    private static final String TAG_LOG = "cControllingViewFactory ";

    /**
     * The controller may be null. Views are built with AppCore.getContext(), and mainActivity is
     * passed on separately, so it is never used as the Context here.
     */
    public static ControllingView createControllingView(MainActivity mainActivity, final LayoutInflater inflater, final ViewGroup parentViewGroup, Controller controller, IDirectControlListener outListener) {

        // The null check on controller comes first, so getType() is never called on null. The log
        // text records which of the two values was null.
        if (controller == null || controller.getType() == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createControllingView() RETURN undefined, " + ((controller == null) ? "controller == NULL" : "controllerType == NULL"));
            return new UndefinedControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener);
        }
        // A type can be known but disabled by the partner feature set. Such a controller is logged
        // with its type and gets the undefined view before any visual type is computed.
        if (!App.getAppPartnerFeatures().isControllerTypeAvailable(controller.getType())) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createControllingView() RETURN UNDEFINED, controllerType is not available, controllerType = " + controller.getType());
            return new UndefinedControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener);
        }

        // The visual type decides the branch. The recreate flag is computed once for every
        // controller, including cases whose constructors do not take it.
        final int controllerVisualType = ControllersHelper.getVisualTypeOfController(controller);
        final boolean needRecreateAfterParamChanging = ControllersHelper.needRecreateControllingViewAfterParamChanging(controller);

        // Visual type codes as returned by ControllersHelper.getVisualTypeOfController()
        switch (controllerVisualType) {
            // Code 0 gets the undefined view directly with no log entry, unlike unmatched codes,
            // which are logged after the switch.
            case 0:
                return new UndefinedControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener);
            // The display-mode builders for this code and for codes 36 and 37 take neither a
            // Context nor the recreate flag, so the computed flag is not passed on for them.
            case 2:
                return ControlViewDisplayModeBuilder_Relay22.createControllingViewByDisplayMode_Relay22(mainActivity, inflater, parentViewGroup, controller, outListener);
            case 4:
                // This constructor, like those for codes 12, 13/67, 22, 25, 27/57, 32/46/71, 53,
                // 54, 62/63 and 75, takes no recreate flag, so the computed value is not
                // forwarded.
                return new RgbDimmerControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener);
            case 5:
                return new OneOutOneInControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 6:
                return new RegulatorControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 7:
                return new RelayMotionControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 8:
                return new RelayCounterControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            // Four visual types, 9, 35, 59 and 60, all map to RelayPowerControllingView with the
            // same arguments.
            case 9:
            case 35:
            case 59:
            case 60:
                return new RelayPowerControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 11:
                return new DimmerControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 12:
                return new TwoOutTwoInWithButtonControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener);
            // Codes 13 and 67 share LeakageControllingView. Codes 54 and 87 map to separate
            // leakage classes, and only 87 receives the recreate flag.
            case 13:
            case 67:
                return new LeakageControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener);
            case 14:
                return new RelayQuartetControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 15:
                return new RelaySwitch1ControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            // Codes 16 and 47 share RelaySwitch2ControllingView. Code 68 uses its own class,
            // RelaySwitch2WithInChannelsControllingView.
            case 16:
            case 47:
                return new RelaySwitch2ControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 17:
                return new RelaySwitch3ControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 18:
                return new RelayDoorControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 19:
                return new RelayWateringControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 20:
                return new OneOutControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 21:
                return new RelayMotionDimmerControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 22:
                return new ThreeOutThreeInControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener);
            // Six visual types, 23, 24, 26, 29, 38 and 48, share RfIrControllingView and all
            // receive the recreate flag.
            case 23:
            case 24:
            case 26:
            case 29:
            case 38:
            case 48:
                return new RfIrControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 25:
                return new TwoOutTwoInWithEnergyMonitorControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener);
            // Codes 27 and 57 share RgbDimmer4ControllingView. Neither they nor code 4 (RgbDimmer)
            // or codes 32/46/71 (RgbDimmer5) receive the recreate flag.
            case 27:
            case 57:
                return new RgbDimmer4ControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener);
            case 28:
                return new OneOutTwoInControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 31:
                return new GuardGsmRfControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            // Three visual types, 32, 46 and 71, share RgbDimmer5ControllingView.
            case 32:
            case 46:
            case 71:
                return new RgbDimmer5ControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener);
            case 33:
                return new DeaDrive1mControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 34:
                return new ThermoLimiter2Sensors1mControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            // Codes 36 and 37 go to two separate rollet builders, each choosing a view by the
            // controller's display mode.
            case 36:
                return ControlViewDisplayModeBuilder_RolletTwoIn.createControllingViewByDisplayMode_RolletTwoIn(mainActivity, inflater, parentViewGroup, controller, outListener);
            case 37:
                return ControlViewDisplayModeBuilder_RolletWithoutIn.createControllingViewByDisplayMode_RolletWithoutIn(mainActivity, inflater, parentViewGroup, controller, outListener);
            case 39:
                return new EnergyFilter1mControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            // Codes 40, 42 and 43 share the gateway builder. Unlike the relay and rollet builders,
            // it receives the recreate flag. Code 69 bypasses it and constructs
            // Gateway140ControllingView directly.
            case 40:
            case 42:
            case 43:
                return ControlViewDisplayModeBuilder_Gateway.buildControllingViewByDisplayMode(mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 41:
                return new CondSonoff4ChControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            // Codes 44 and 45 share the barrier builder, which also receives the recreate flag.
            case 44:
            case 45:
                return ControlViewDisplayModeBuilder_Barrier.buildControllingViewByDisplayMode(mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 49:
                return new MeteoControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 50:
                return new BoilerControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 51:
                return new Power100ControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 52:
                return new GateSysControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            // Codes 53 and 54 construct their views without the recreate flag, while the cases
            // around them pass it.
            case 53:
                return new DualPS106ControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener);
            case 54:
                return new Leakage100ControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener);
            case 55:
                return new JinvooSMAW713ControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 56:
                return new AnaviThermoControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 58:
                return new MeterDDS238_4WControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 61:
                return new PowerSocketWithLedControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 62:
            case 63:
                // Codes 62 and 63 share one socket view that takes no recreate flag. Codes 61 and
                // 65 use other socket classes that do take it.
                return new SocketTwoOutWithEnergyMonitorControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener);
            case 64:
                return new Pzem3_1mControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 65:
                return new Socket5ChControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 66:
                return new DeaConfig1MControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 68:
                return new RelaySwitch2WithInChannelsControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 69:
                return new Gateway140ControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 70:
                return new Thermo8ControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 72:
                return new Relay4ChControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 73:
                return new GosundP1ControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 74:
                return new AeroClim9SControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            // Counter120 is built without the recreate flag, while Counter110 at code 77 receives
            // it.
            case 75:
                return new Counter120ControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener);
            case 76:
                return new Thermo6ControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 77:
                return new Counter110ControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 78:
                return new Pzem3Ch4_1mControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            // Codes 79, 80, 81, 84, 85 and 86 each map to a separate relay view class, and all
            // receive the recreate flag.
            case 79:
                return new Relay4BControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 80:
                return new Relay8BControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 81:
                return new Relay16BControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 82:
                return new MeterDC100ControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 83:
                return new BoilerExchControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 84:
                return new Relay16BRFControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 85:
                return new Relay8BIRControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 86:
                return new Relay32RControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            case 87:
                return new Leakage101ControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
            // 88 is the highest code with a case. Any larger value falls through to the logged
            // undefined path below.
            case 88:
                return new Hover100ControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);
        }
        // Codes with no case reach this point and are logged: 1, 3, 10 and 30 within 0 to 88, plus
        // negative values and values above 88. Cases that return never reach it.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createControllingView() RETURN Undefined, " + "controllerVisualType = " + controllerVisualType);
        return new UndefinedControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, outListener);
    }

}
