/*
 * Fallback group control view that shows nothing: the constructor only runs the base constructor,
 * and both overrides are empty, so no layout is inflated and a completed task changes nothing on
 * screen.
 */
package com.mivolin.imcontrollers.gui.viewitems.group_controlling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;

public class UndefinedGroupControllingView extends GroupControllingView {

    public UndefinedGroupControllingView(Context context, LayoutInflater inflater,
                                         ViewGroup parentViewGroup, ControlGroup_v2 group, ControlGroupChannelsListener outListener) {
        super(context, inflater, parentViewGroup, group, outListener);
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onGroupControllingTaskCompleted() {
    }
}
