/*
 * Callback for channel value changes in a controller's named control group, reported either as a
 * single channel id and value or as a map from channel id to value.
 */
package com.mivolin.core_1msmartphone.model.controllers.controlgroups;

import java.util.Map;

public interface ControlGroupChannelsListener {
    void onControlGroupChannelValueChanged(String controllerMac, String namedGroupName,
                                           int channelId, int value);

    void onControlGroupChannelsValuesChanged(String controllerMac, String namedGroupName,
                                             Map<Integer, Integer> channelsValues);

}
