/*
 * Chooses the controlling view for a two-output, two-input relay controller. The rollet animated
 * view is built only when all three hold: the controller has a display-mode parameter, it is in
 * rollet mode, and it supports rollet animation with mode 1. Every other case, including a missing
 * parameter, builds TwoOutTwoInControllingView. Neither view receives a
 * needRecreateAfterParamChanging flag, since this builder takes none.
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
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.ControllingView;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.RolletAnimatedControllingView;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.TwoOutTwoInControllingView;

public class ControlViewDisplayModeBuilder_Relay22 {

    /**
     * With no display-mode parameter the rollet-mode check is skipped and the plain relay view is
     * built.
     */
    public static ControllingView createControllingViewByDisplayMode_Relay22(MainActivity mainActivity, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, IDirectControlListener iDirectControlListener)
    {
        ControllersParameter param = ControllersHelper.getParamDisplayMode(controller);
        if (param == null) {
            return new TwoOutTwoInControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller,  iDirectControlListener);
        }

        // Rollet mode check
        if (ControllersParametersHelper.isRelayInRolletMode(controller)) {
            // Rollet mode reads the display-mode value; outside rollet mode the value is ignored.
            return createControllingViewByDisplayMode_Relay22_RolletMode(param.getValue(), mainActivity, inflater, parentViewGroup, controller, iDirectControlListener);
        } else {
            return new TwoOutTwoInControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller,  iDirectControlListener);
        }
    }

    // RELAY_22 rollet mode
    private static ControllingView createControllingViewByDisplayMode_Relay22_RolletMode(
            int displayMode,
            MainActivity mainActivity,
            LayoutInflater inflater,
            ViewGroup parentViewGroup,
            Controller controller,
            IDirectControlListener iDirectControlListener)
    {
        // Without rollet animation support, every mode gives the plain relay view.
        if (!FeaturesVisual.isAnimation_RolletMode(controller)) {
            return new TwoOutTwoInControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, iDirectControlListener);
        }

        // Only mode 1 selects animation; for example, mode 0 in rollet mode still gives the plain
        // relay view.
        switch (displayMode) {
            case 1:  // ROLLET mode - animation
                return new RolletAnimatedControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, iDirectControlListener);
            default:
                return new TwoOutTwoInControllingView(AppCore.getContext(), mainActivity, inflater, parentViewGroup, controller, iDirectControlListener);
        }
    }
}
