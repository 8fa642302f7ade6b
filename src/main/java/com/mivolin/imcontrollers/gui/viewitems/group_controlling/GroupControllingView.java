/*
 * Base panel for one control group. It holds the group, the listener that receives channel value
 * commands, and the inflater and parent that subclasses use in initViews to inflate their own
 * layout. Subclasses seed controlEnable from isAnyChannelEnableAtStart and override
 * setControlEnable and onGroupControllingTaskCompleted to refresh their buttons from the shared
 * sentinel states below. Every layout pass also marks the app model's UI as ready.
 */
package com.mivolin.imcontrollers.gui.viewitems.group_controlling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.GroupControllingTaskListener;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.items.ControlGroupItem_v2;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;

import java.util.LinkedHashSet;

public abstract class GroupControllingView extends RelativeLayout implements GroupControllingTaskListener {

    /**
     * Sentinel states for the subclasses' setButtonsState methods. They are negative so they
     * cannot clash with button indices, which start at 0. -2 disables every button and clears its
     * highlight; -1 enables every button with none highlighted.
     */
    protected static final int DISABLE_CONTROL = -2;
    protected static final int ALL_CONTROL_ELEMENTS_NOT_ACTIVATED = -1;

    protected ControlGroupChannelsListener outListener;
    protected ControlGroup_v2 group;
    protected LayoutInflater inflater;
    protected ViewGroup parentViewGroup;
    /**
     * Whether the buttons currently accept input. Subclasses compare against it to skip repeated
     * enable requests.
     */
    protected boolean controlEnable;

    public GroupControllingView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup,
                                ControlGroup_v2 group, ControlGroupChannelsListener outListener) {
        super(context);

        this.outListener = outListener;
        this.group = group;
        this.inflater = inflater;
        this.parentViewGroup = parentViewGroup;
    }

    protected void vibrateIfNecessary() {
        VibrateHelper.vibrateIfNecessary();
    }

    public boolean isControlEnable() {
        return controlEnable;
    }

    /**
     * This base version only stores the flag and touches no button; each subclass shown overrides
     * it to also update its buttons.
     */
    public void setControlEnable(boolean controlEnable) {
        this.controlEnable = controlEnable;
    }

    /**
     * Returns true at the first item whose channel keys map to a controller that
     * ControllersManager reports as active with channels. An empty group, or a group with no such
     * controller, returns false.
     */
    protected boolean isAnyChannelEnableAtStart() {
        if(group.getItems().size() == 0) {
            return false;
        }

        LinkedHashSet<Controller> controllers = ControllersManager.getInstance().getAllControllers();
        for(ControlGroupItem_v2 item : group.getItems()) {
            Controller itemController = ControllersHelper.getControllerByAllChannelsKeys(controllers, item.getChannelsKeys());
            // An item whose channel keys match no known controller is skipped instead of ending
            // the search.
            if(itemController == null) {
                continue;
            }
            if(ControllersManager.getInstance().isControllerActiveAndGotChannels(itemController.getIdentifier())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Package-private. Each subclass calls it from its own constructor after the base fields are
     * set.
     */
    abstract void initViews();

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // This runs on every layout pass, not only the first, and always after the children have
        // been laid out by super.
        AppCore.getModel().setUiReady(true);
    }


}
