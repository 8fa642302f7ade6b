/*
 * Chooses which controlling view to build for the two barrier controller types. It reads the
 * controller's display-mode parameter. When that parameter exists, animation is supported and the
 * mode is 1, it builds the shared animated barrier view. In every other case it builds the
 * per-type console view, Barrier100 or Barrier120. A null controller, a null type or any other
 * type gets UndefinedControllingView. needRecreateAfterParamChanging is passed to every view built
 * except the undefined one, whose constructor has no such argument.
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
import com.mivolin.imcontrollers.gui.viewitems.direct_control.Barrier100ControllingView;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.Barrier120ControllingView;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.BarrierAnimatedControllingView;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.ControllingView;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.UndefinedControllingView;

// Helper class to create views of controlling for BARRIER*
public class ControlViewDisplayModeBuilder_Barrier
{
    /**
     * Entry point for barrier controllers. Without a display-mode parameter it goes straight to
     * the console view, so the animation check is never reached in that case.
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

        // The parameter's int value is the mode; for example, value 1 with animation supported
        // gives the animated view, and value 0 gives the console view.
        return createControllingViewByDisplayMode(param.getValue(), mainActivity, inflater, parentViewGroup, controller, iDirectControlListener, needRecreateAfterParamChanging);
    }

    /**
     * The animation feature check comes before the mode, so a controller without the feature gets
     * the console view even when its mode is 1.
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
        if (!FeaturesVisual.isAnimation_Barrier(controller)) {
            // no animation
            return getControllingViewConsole(mainActivity, inflater, parentViewGroup, controller, iDirectControlListener, needRecreateAfterParamChanging);
        }

        // Only mode 1 selects animation; any other value, including unknown ones, falls back to
        // the console view.
        switch (displayMode) {
            case 1: // animated
                return getControllingViewAnimated(mainActivity, inflater, parentViewGroup, controller, iDirectControlListener, needRecreateAfterParamChanging);
            default:
                return getControllingViewConsole(mainActivity, inflater, parentViewGroup, controller, iDirectControlListener, needRecreateAfterParamChanging);
        }
    }

    /**
     * Builds the static view for the exact barrier type. The null checks come first because the
     * switch on a null type would throw.
     */
    private static ControllingView getControllingViewConsole(
            MainActivity mainActivity, LayoutInflater inflater,
            ViewGroup parentViewGroup,
            Controller controller,
            IDirectControlListener iDirectControlListener,
            boolean needRecreateAfterParamChanging)
    {
        if (controller == null || controller.getType() == null) {
            return new UndefinedControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, iDirectControlListener);
        }
        // Each barrier type has its own console class; any other type gets the undefined view.
        switch (controller.getType()) {
            case Barrier100_1M:
                return new Barrier100ControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, iDirectControlListener, needRecreateAfterParamChanging);
            case Barrier120_1M:
                return new Barrier120ControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, iDirectControlListener, needRecreateAfterParamChanging);

            default:
                return new UndefinedControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, iDirectControlListener);
        }
    }

    /**
     * Both barrier types share a single animated class. A null controller or type is caught first,
     * and any other type gets the undefined view.
     */
    private static ControllingView getControllingViewAnimated(MainActivity mainActivity, LayoutInflater inflater,
                                                              ViewGroup parentViewGroup, Controller controller, IDirectControlListener iDirectControlListener,
                                                              boolean needRecreateAfterParamChanging)
    {
        if (controller == null || controller.getType() == null) {
            return new UndefinedControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, iDirectControlListener);
        }

        switch (controller.getType()) {
            case Barrier100_1M:
            case Barrier120_1M:
                return new BarrierAnimatedControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, iDirectControlListener, needRecreateAfterParamChanging);

            default:
                return new UndefinedControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, iDirectControlListener);
        }
    }
}
