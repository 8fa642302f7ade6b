/*
 * Listener that supplies the controllers it watches, accepts channel-group ids to add or remove,
 * and receives parameter, channel-state and clock updates grouped per controller.
 */
package com.mivolin.core_1msmartphone.control.ui_listeners;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public interface OnChannelsAndParamsChangeListener {
    Collection<ControllerIdentifier> getControllersIdentifiers();
    /**
     * Channel groups are named by string ids.
     */
    void addChannelsGroups(Collection<String> cGuids);
    void removeChannelsGroups(Collection<String> cGuids);

    void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> params);
    void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsByControllers);
    /**
     * Delivers one long time value per controller identifier.
     */
    void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timesByControllers);
}
