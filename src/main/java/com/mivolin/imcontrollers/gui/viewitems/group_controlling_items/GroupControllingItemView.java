/*
 * Base for the views that each show one item of a control group, tied to a list of channel keys
 * and one controller identifier. The constructor copies the given keys, and subclasses build their
 * layouts from inflater, parentViewGroup and those keys. isChannelsEnable is a flag that
 * subclasses set when their channels may be used. The class also compares a key list against its
 * own keys in two ways and reports its single controller identifier through ControllersUI.
 */
package com.mivolin.imcontrollers.gui.viewitems.group_controlling_items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.model.controllers.ControllersUI;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public abstract class GroupControllingItemView extends RelativeLayout implements OnChannelsAndParamsChangeListener,
        ControllersUI{

    private static final String TAG = "1m_cGroupControllingItemView";
    private static final String TAG_LOG = "cGroupControllingItemView ";

    protected LayoutInflater inflater;
    protected ViewGroup parentViewGroup;

    protected ArrayList<String> channelsKeys = new ArrayList<>();
    protected ControllerIdentifier controllerIdentifier;
    protected boolean isChannelsEnable;

    public GroupControllingItemView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup,
                                    ArrayList<String> channelsIds,
                                    ControllerIdentifier controllerIdentifier) {
        super(context);
        this.inflater = inflater;
        this.parentViewGroup = parentViewGroup;
        // Keys are copied into this view's own list, so later changes to the caller's list do not
        // reach it; getChannelsKeys hands out this internal list.
        this.channelsKeys.addAll(channelsIds);
        this.controllerIdentifier = controllerIdentifier;
    }

    protected void vibrateIfNecessary(){
        VibrateHelper.vibrateIfNecessary();
    }

    /**
     * True when the number of given keys found among this view's keys equals the size of this
     * view's own list. For example, own keys [a, b] and given [b, a, c] find 2, and 2 equals 2, so
     * the result is true; given [a, a] also counts 2 and gives true.
     */
    public boolean isChannelsIdsEquals(ArrayList<String> channelsIds) {
        ArrayList<String> result = new ArrayList<>();
        for (String channelId : channelsIds) {
            for (String channelId2 : channelsKeys) {
                if (channelId.equals(channelId2)) {
                    result.add(channelId2);
                    break;
                }
            }
        }
        return (channelsKeys.size() == result.size());
    }

    public boolean isAnyIChannelIdEquals(ArrayList<String> channelsIds) {
        for (String channelId : channelsIds)
            if (channelsKeys.contains(channelId))
                return true;
        return false;
    }

    public ArrayList<String> getChannelsKeys() {
        return channelsKeys;
    }

    public boolean isChannelsEnable() {
        return isChannelsEnable;
    }

    public void setChannelsEnable(boolean channelsEnable) {
        isChannelsEnable = channelsEnable;
    }

    @Override
    public Collection<ControllerIdentifier> getControllersIdentifiers() {
        return Collections.singleton(controllerIdentifier);
    }
}
