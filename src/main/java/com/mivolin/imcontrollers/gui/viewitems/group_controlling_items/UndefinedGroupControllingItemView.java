/*
 * A placeholder group-control row that inflates no layout and ignores every callback; its
 * constructor only passes its arguments to GroupControllingItemView.
 */
package com.mivolin.imcontrollers.gui.viewitems.group_controlling_items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;

public class UndefinedGroupControllingItemView extends GroupControllingItemView {

    /**
     * Inflates no layout and sets no fields, so the row shows only what the superclass constructor
     * builds.
     */
    public UndefinedGroupControllingItemView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup,
                                             ArrayList<String> channelsKeys, ControllerIdentifier controllerIdentifier) {
        super(context, inflater, parentViewGroup, channelsKeys, controllerIdentifier);
    }

    /**
     * This callback and all the others below are empty, so channel, parameter, time,
     * controller-state, scan and group updates have no effect on this row.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> allChannels) {

    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> allParams) {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timesOfControllers) {

    }

    @Override
    public void onControllerStateChanged(Controller controller, NetworkDevice.State controllerState) {

    }

    @Override
    public void onControllersScanned(LinkedHashSet<Controller> controllers) {

    }

    @Override
    public void addChannelsGroups(Collection<String> channelsGroups) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> channelsGroups) {

    }

}
