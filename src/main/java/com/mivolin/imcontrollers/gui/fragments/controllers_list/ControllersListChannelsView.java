/*
 * Hosts a set of channel group views as its children and passes every update on to them. setItems
 * replaces both the held list and the displayed children. disableChannels, updateChannelsState,
 * updateParamsState and updateTime then loop over the held list in order, each under a lock on
 * that list. Touches are intercepted here, so the groups only display state.
 */
package com.mivolin.imcontrollers.gui.fragments.controllers_list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view.ControllersListChannelsGroupViewBase;

import java.util.ArrayList;
import java.util.Collection;

class ControllersListChannelsView extends LinearLayout {

    private static final String TAG_LOG = "cControllersListChannelsView ";
    @SuppressWarnings("unused")
    private static final String TAG = "1m_cControllersListChannelsView";

    /**
     * Groups currently shown, in display order; also the lock object for every method that reads
     * or replaces the list.
     */
    private final ArrayList<ControllersListChannelsGroupViewBase> ITEMS
            = new ArrayList<ControllersListChannelsGroupViewBase>();


    public ControllersListChannelsView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * A null list clears the held groups and leaves the layout empty. Children are removed before
     * the new list is added, so no group from the previous call stays on screen.
     */
    public void setItems(ArrayList<ControllersListChannelsGroupViewBase> items) {
        synchronized (ITEMS) {
            ITEMS.clear();

            if (null != items) {
                ITEMS.addAll(items);
            }
        }

        removeAllViews();

        showItems();
    }

    private void showItems() {
        synchronized (ITEMS) {
            for (ControllersListChannelsGroupViewBase item : ITEMS) {
                addView(item);
            }
        }
    }

    public void disableChannels() {
        synchronized (ITEMS) {
            for (ControllersListChannelsGroupViewBase item : ITEMS) {
                item.disableAllItems();
            }
        }
    }

    public void updateChannelsState(Collection<Channel> items) {
        synchronized (ITEMS) {
            for (ControllersListChannelsGroupViewBase item : ITEMS) {
                item.updateChannelsState(items);
            }
        }
    }

    public void updateParamsState(Collection<ControllersParameter> items) {
        synchronized (ITEMS) {
            for (ControllersListChannelsGroupViewBase item : ITEMS) {
                item.updateParamsState(items);
            }
        }
    }

    public void updateTime(long time) {
        synchronized (ITEMS) {
            for (ControllersListChannelsGroupViewBase item : ITEMS) {
                item.updateTime(time);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //Prohibiting all touch events to go down to channels items.
        return true;
    }



}
