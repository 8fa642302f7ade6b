/*
 * Pairs a system id with a list of channel ids and compares that list with another, ignoring
 * order.
 */
package com.mivolin.imcontrollers.model.controllers.controlgroups.items;

import java.util.ArrayList;

public class ControlGroupItemData {
    private int systemId;
    private ArrayList<Integer> channelsIds = new ArrayList<>();

    public ControlGroupItemData(int systemId, ArrayList<Integer> channelsIds) {
        this.systemId = systemId;
        // Copies the argument, whereas setChannelsIds keeps the given list itself.
        this.channelsIds = new ArrayList<>();
        this.channelsIds.addAll(channelsIds);

    }

    public int getSystemId() {
        return systemId;
    }

    public void setSystemId(int systemId) {
        this.systemId = systemId;
    }

    public ArrayList<Integer> getChannelsIds() {
        return channelsIds;
    }

    public void setChannelsIds(ArrayList<Integer> channelsIds) {
        this.channelsIds = channelsIds;
    }

    /**
     * True when sizes match and each id here occurs somewhere in the argument: [3, 5] matches [5,
     * 3], and since counts aren't compared, [1, 1, 2] also matches [1, 2, 2].
     */
    public boolean isChannelsIdsEquals(ArrayList<Integer> channelsIds) {
        if( channelsIds.size() != this.channelsIds.size() ) return false;

        for (int channelId : this.channelsIds) {
            boolean isFounded = false;
            for (int compChannelId : channelsIds) {
                if( channelId == compChannelId ) {
                    isFounded = true;
                    break;
                }
            }

            if( !isFounded ) return false;
        }

        return true;
    }
}
