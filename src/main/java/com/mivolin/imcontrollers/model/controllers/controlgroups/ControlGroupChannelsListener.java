/*
 * Callbacks for group channel value changes, reported per controller MAC and group name, either
 * one channel at a time or as an id-to-value map.
 */
package com.mivolin.imcontrollers.model.controllers.controlgroups;

import java.util.Map;

public interface ControlGroupChannelsListener {
    void onControlGroupChannelValueChanged(String mac, String groupName, int channelId, int newValue);

    void onControlGroupChannelsValuesChanged(String mac, String groupName, Map<Integer, Integer> channelsValues);
}
