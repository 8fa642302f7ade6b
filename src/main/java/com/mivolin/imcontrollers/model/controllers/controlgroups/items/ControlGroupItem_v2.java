/*
 * Holds one serializable control group entry keyed by strings: id, system key, name, permissions
 * and channel keys. The channel key list object lasts for the item's life; the setter refills it
 * in place and the getter returns it directly.
 */
package com.mivolin.imcontrollers.model.controllers.controlgroups.items;

import java.io.Serializable;
import java.util.ArrayList;

public class ControlGroupItem_v2 implements Serializable{

    protected String name = "";
    protected int id;
    protected String systemKey = "";

    protected int permissions = -1;
    protected ArrayList<String> channelsKeys = new ArrayList<>();

    public ControlGroupItem_v2(int itemId, ArrayList<String> channelsKeys, String systemKey) {
        this.id = itemId;
        this.systemKey = systemKey;

        for (String channelKey : channelsKeys) {
            this.channelsKeys.add(channelKey);
        }

    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    public int getPermissions() {
        return permissions;
    }

    public void setSystemKey(String systemKey) {
        this.systemKey = systemKey;
    }

    public String getSystemKey() {
        return systemKey;
    }

    public ArrayList<String> getChannelsKeys() {
        return channelsKeys;
    }

    public void setChannelsKeys(ArrayList<String> channelsKeys) {
        // Copies first because the caller may pass getChannelsKeys() itself: without the copy,
        // clear() would empty the argument too and the item would end with no keys.
        ArrayList<String> keys = new ArrayList<>(channelsKeys);
        getChannelsKeys().clear();
        getChannelsKeys().addAll(keys);
    }


}
