/*
 * Chooses the item view class for one group item from the group's ControlGroupType and passes the
 * same context, inflater, parent, channel keys and controller identifier to its constructor. Each
 * relay type gets its own relay view, RfSunny gets GroupControllingItemViewSunnyT25D, and
 * Undefined or any type without a case falls back to UndefinedGroupControllingItemView. A new
 * group type therefore needs its own case here to get anything other than that fallback view.
 */
package com.mivolin.imcontrollers.gui.viewitems.group_controlling_items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupType;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;

import java.util.ArrayList;

public class GroupControllingItemViewFactory {


    public static GroupControllingItemView createGroupControllingItemView(Context ctx, LayoutInflater inflater,
                                        ViewGroup parentViewGroup, ControlGroupType groupType,
                                                                             ArrayList<String> channelsIds,
                                                                             ControllerIdentifier controllerIdentifier){

        // A null groupType throws NullPointerException at this switch instead of reaching the
        // default branch.
        switch (groupType){
            case RelayImpulse:
                return new RelayGroupControllingItemViewImpulse(ctx, inflater, parentViewGroup, channelsIds,
                        controllerIdentifier);
            case RelayTrigger:
                return new RelayGroupControllingItemViewTrigger(ctx, inflater, parentViewGroup, channelsIds,
                        controllerIdentifier);
            case RelayRollet:
                return new RelayGroupControllingItemViewRollet(ctx, inflater, parentViewGroup, channelsIds,
                        controllerIdentifier);
            case RelayJalousie:
                return new RelayGroupControllingItemViewJalousie(ctx, inflater, parentViewGroup, channelsIds,
                        controllerIdentifier);
            case RfSunny:
                return new GroupControllingItemViewSunnyT25D(ctx, inflater, parentViewGroup, channelsIds,
                        controllerIdentifier);
            case Undefined:
                return new UndefinedGroupControllingItemView(ctx, inflater, parentViewGroup, channelsIds, controllerIdentifier);
            default:
                return new UndefinedGroupControllingItemView(ctx, inflater, parentViewGroup, channelsIds, controllerIdentifier);
        }
    }
}
