/*
 * Pairs a system key with a list of channel key strings and checks whether another key list holds
 * the same keys in any order.
 */
package com.mivolin.imcontrollers.model.controllers.controlgroups.items;

import java.util.ArrayList;

public class ControlGroupItemData_v2 {
    private String systemKey;
    private ArrayList<String> channelsKeys = new ArrayList<>();

    public ControlGroupItemData_v2(String systemKey, ArrayList<String> channelsKeys) {
        this.systemKey = systemKey;
        // Copies the argument; setChannelsKeys instead stores the caller's list.
        this.channelsKeys = new ArrayList<>();
        this.channelsKeys.addAll(channelsKeys);

    }

    public String getSystemKey() {
        return systemKey;
    }

    public void setSystemKey(String systemKey) {
        this.systemKey = systemKey;
    }

    public ArrayList<String> getChannelsKeys() {
        return channelsKeys;
    }

    public void setChannelsKeys(ArrayList<String> channelsKeys) {
        this.channelsKeys = channelsKeys;
    }

    /**
     * Matches by String.equals after a size check: [a, b] matches [b, a], and duplicates aren't
     * counted, so [a, a, b] matches [a, b, b]. A null entry in the argument throws
     * NullPointerException once the loop reaches it.
     */
    public boolean isChannelsKeysEquals(ArrayList<String> channelsKeys) {
        if( channelsKeys.size() != this.channelsKeys.size() ) return false;

        for (String channelKey : this.channelsKeys) {
            boolean isFounded = false;
            for (String comparedChannelKey : channelsKeys) {
                if( comparedChannelKey.equals(channelKey) ) {
                    isFounded = true;
                    break;
                }
            }

            if( !isFounded ) return false;
        }

        return true;
    }
}
