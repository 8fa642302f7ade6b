/*
 * Holds a system key and a list of channel keys, and compares that list with another as an
 * unordered collection, as ControlGroupItemData does with integer ids.
 */
package com.mivolin.core_1msmartphone.model.controllers.controlgroups.items;

import java.util.ArrayList;

public class ControlGroupItemData_v2 {

    private String systemKey;
    private ArrayList<String> channelsKeys = new ArrayList<>();

    public ControlGroupItemData_v2(String systemKey, ArrayList<String> channelsKeys) {
        this.systemKey = systemKey;
        this.channelsKeys = new ArrayList<>();
        // Copies the argument, so the caller's list stays separate; setChannelsKeys, by contrast,
        // stores its list without copying.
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
     * Equal when sizes match and every key here equals some key in the other list. Order is
     * ignored and repeat counts are not compared, so ["a","a","b"] matches ["a","b","b"].
     */
    public boolean isChannelsKeysEquals(ArrayList<String> channelsKeys) {
        if(channelsKeys.size() != this.channelsKeys.size()) return false;

        for (String key : this.channelsKeys){
            boolean isFoundInArrayListChannels = false;
            for (String lKey : channelsKeys){
                // Calls equals on the argument's key, so a null entry in the argument list throws
                // NullPointerException.
                if(lKey.equals(key))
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
