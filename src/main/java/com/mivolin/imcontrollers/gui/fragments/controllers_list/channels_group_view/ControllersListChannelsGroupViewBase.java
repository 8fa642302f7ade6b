/*
 * Base RecyclerView for a controller's channel grid: subclasses receive channel, parameter and
 * time updates and can grey out every cell.
 */
package com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view;

import android.content.Context;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;

import java.util.Collection;

public abstract class ControllersListChannelsGroupViewBase extends RecyclerView {

    public ControllersListChannelsGroupViewBase(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true takes every touch event, so child cells never receive one and all events
        // go to this RecyclerView's own onTouchEvent.
        return true;
    }

    public abstract void disableAllItems();

    public abstract void updateChannelsState(Collection<Channel> channels);

    public abstract void updateParamsState(Collection<ControllersParameter> controllersParameters);

    public abstract void updateTime(long time);

}
