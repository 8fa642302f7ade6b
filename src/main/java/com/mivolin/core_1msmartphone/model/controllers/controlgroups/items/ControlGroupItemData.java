/*
 * Holds a system id and a list of channel ids, and compares that list with another as an unordered
 * collection.
 */
package com.mivolin.core_1msmartphone.model.controllers.controlgroups.items;

import java.util.ArrayList;

public class ControlGroupItemData {

    private int systemId;
    private ArrayList<Integer> channelsIds = new ArrayList<>();

    public ControlGroupItemData(int systemId, ArrayList<Integer> channelsIds) {
        this.systemId = systemId;
        // Copies the argument, so the caller's list stays separate from this object.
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
        // Stores the given list itself, without the copy that the constructor makes, so later
        // edits to the caller's list show up here.
        this.channelsIds = channelsIds;
    }

    /**
     * Equal when sizes match and every id here occurs in the other list. Order is ignored and
     * repeat counts are not compared, so [1,1,2] matches [1,2,2]. Each lookup is a linear scan.
     */
    public boolean isChannelsIdsEquals(ArrayList<Integer> channelsIds) {
        if(channelsIds.size() != this.channelsIds.size()) return false;

        for (int id : this.channelsIds){
            boolean isFoundInArrayListChannels = false;
            for (int lId : channelsIds){
                if(id == lId)
                {
                    isFoundInArrayListChannels = true;
                    break;
                }
            }
            if(isFoundInArrayListChannels == false) return false;
        }
        return true;
    }
}
