/*
 * Chooses which controlling view to build for gateway controllers. It reads the controller's
 * display-mode parameter. When that parameter exists, the controller supports gateway animation
 * and the mode is 1 to 4, it builds the shared animated gateway view. Otherwise it builds the
 * per-type console view for Gateway100, 110, 120 or 140. A null controller, a null type or an
 * unlisted type gets UndefinedControllingView. needRecreateAfterParamChanging reaches every view
 * built except the undefined one.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control.display_mode;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.features.FeaturesVisual;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.ControllingView;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.Gateway100ControllingView;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.Gateway110ControllingView;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.Gateway120ControllingView;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.Gateway140ControllingView;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.GatewayAnimatedControllingView;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.UndefinedControllingView;

// Helper class to create views of controlling for GATEWAY*
public class ControlViewDisplayModeBuilder_Gateway {
    /**
     * Entry point for gateway controllers. A missing display-mode parameter means the console
     * view, with no animation check.
     */
    public static ControllingView buildControllingViewByDisplayMode(
            MainActivity mainActivity,
            LayoutInflater inflater,
            ViewGroup parentViewGroup,
            Controller controller,
            IDirectControlListener iDirectControlListener,
            boolean needRecreateAfterParamChanging)
    {
        ControllersParameter param = ControllersHelper.getParamDisplayMode(controller);
        if (param == null) {
            return getControllingViewConsole(mainActivity, inflater, parentViewGroup, controller, iDirectControlListener, needRecreateAfterParamChanging);
        }

        // The parameter's int value is the mode; for example, value 3 with animation supported
        // gives the animated view, and value 0 or 5 gives the console view.
        return createControllingViewByDisplayMode(param.getValue(), mainActivity, inflater, parentViewGroup, controller, iDirectControlListener, needRecreateAfterParamChanging);
    }

    /**
     * The animation feature check runs first, so without the feature every mode, 1 to 4 included,
     * gives the console view.
     */
    private static ControllingView createControllingViewByDisplayMode(
            int displayMode,
            MainActivity mainActivity,
            LayoutInflater inflater,
            ViewGroup parentViewGroup,
            Controller controller,
            IDirectControlListener iDirectControlListener,
            boolean needRecreateAfterParamChanging)
    {
        if (!FeaturesVisual.isAnimation_Gateway(controller)) {
            // no animation
            return getControllingViewConsole(mainActivity, inflater, parentViewGroup, controller, iDirectControlListener, needRecreateAfterParamChanging);
        }

        // Modes 1 to 4 all lead to the same animated class; the mode value itself is not passed on
        // to the view.
        switch (displayMode) {
            case 1:
            case 2:
            case 3:
            case 4: // animated versions
                return getControllingViewAnimated(mainActivity, inflater, parentViewGroup, controller, iDirectControlListener, needRecreateAfterParamChanging);
            default:
                return getControllingViewConsole(mainActivity, inflater, parentViewGroup, controller, iDirectControlListener, needRecreateAfterParamChanging);
        }
    }

    /**
     * Builds the static view for the exact gateway type. Null checks come first because switching
     * on a null type would throw.
     */
    private static ControllingView getControllingViewConsole(
            MainActivity mainActivity,
            LayoutInflater inflater,
            ViewGroup parentViewGroup,
            Controller controller,
            IDirectControlListener iDirectControlListener,
            boolean needRecreateAfterParamChanging)
    {
        if (controller == null || controller.getType() == null) {
            return new UndefinedControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, iDirectControlListener);
        }

        // Each of the four gateway types has its own console class; any other type gets the
        // undefined view.
        switch (controller.getType()) {
            case Gateway100:
                return new Gateway100ControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, iDirectControlListener, needRecreateAfterParamChanging);
            case Gateway110:
                return new Gateway110ControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, iDirectControlListener, needRecreateAfterParamChanging);
            case Gateway120:
                return new Gateway120ControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, iDirectControlListener, needRecreateAfterParamChanging);
            case Gateway140:
                return new Gateway140ControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, iDirectControlListener, needRecreateAfterParamChanging);

            default:
                return new UndefinedControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, iDirectControlListener);
        }
    }

    /**
     * Gateway100, 110 and 120 share the animated class. Gateway140 is not listed here, so if it
     * reaches this path it gets the undefined view, not its console view.
     */
    private static ControllingView getControllingViewAnimated(MainActivity mainActivity, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, IDirectControlListener iDirectControlListener, boolean needRecreateAfterParamChanging) {
        if (controller == null || controller.getType() == null) {
            return new UndefinedControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, iDirectControlListener);
        }
        switch (controller.getType()) {
            case Gateway100:
            case Gateway110:
            case Gateway120:
                return new GatewayAnimatedControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, iDirectControlListener, needRecreateAfterParamChanging);

            default:
                return new UndefinedControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, iDirectControlListener);
        }
    }
}
