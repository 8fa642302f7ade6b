/*
 * Builds the concrete group view that matches the group's type. Each constructor inflates its
 * layout and sets up its buttons, so the returned view is ready to add. Trigger and roller relay
 * groups share the two-button view, which is the only view that receives the Activity. Undefined,
 * and any type not listed, fall back to UndefinedGroupControllingView.
 */
package com.mivolin.imcontrollers.gui.viewitems.group_controlling;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;

public class GroupControllingViewFactory {

    public static GroupControllingView createGroupControllingView(Activity activity,
                                                                  Context context,
                                                                  LayoutInflater inflater,
                                                                  ViewGroup parent,
                                                                  ControlGroup_v2 groupV2,
                                                                  ControlGroupChannelsListener outListener) {
        GroupControllingView groupControllingView;
        // Switching on an enum value throws NullPointerException if getType returns null, before
        // any view is built.
        switch (groupV2.getType()) {
            case Undefined:
                groupControllingView = new UndefinedGroupControllingView(context, inflater, parent, groupV2, outListener);
                break;
            case RelayImpulse:
                groupControllingView = new ChannelImpulseGroupControllingView(context, inflater, parent, groupV2, outListener);
                break;
            case RelayTrigger:
            // The empty RelayTrigger case falls through, so trigger and roller groups get the same
            // view; that view tells them apart at click time by reading group.getType().
            case RelayRollet:
                groupControllingView = new RelayTwoButtonsGroupControllingView(activity, context, inflater, parent, groupV2, outListener);
                break;
            case RelayJalousie:
                groupControllingView = new RelayJalousieModeGroupControllingView(context, inflater, parent, groupV2, outListener);
                break;
            case RfSunny:
                groupControllingView = new RfSunnyGroupControllingView(context, inflater, parent, groupV2, outListener);
                break;
            // Any enum value without its own case gets the same view as Undefined.
            default:
                groupControllingView = new UndefinedGroupControllingView(context, inflater, parent, groupV2, outListener);
        }

        return groupControllingView;
    }

}
