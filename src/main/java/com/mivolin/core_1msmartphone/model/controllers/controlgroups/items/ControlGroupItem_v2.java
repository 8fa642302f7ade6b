/*
 * Serializable model of a control group identified by a numeric id, holding a name, a system key,
 * a permission value and the string keys of its member channels. The getter hands out the internal
 * key list, and the setter refills that list rather than replacing it, so outside references to it
 * stay current.
 */
package com.mivolin.core_1msmartphone.model.controllers.controlgroups.items;

import java.io.Serializable;
import java.util.ArrayList;

public class ControlGroupItem_v2 implements Serializable {

    protected int id;
    protected String name              = "";
    protected String systemKey         = "";
    /**
     * Stays -1 until setPermissions is called; the constructor does not set it.
     */
    protected int permissions          = -1;

    protected ArrayList<String> channelsKeys = new ArrayList<>();

    public ControlGroupItem_v2(int id, ArrayList<String> channelsKeys, String systemKey){
        this.id = id;
        this.systemKey = systemKey;

        // Copies the caller's keys, so later changes to that list don't reach this item.
        for (String channelKey : channelsKeys){
            this.channelsKeys.add(channelKey);
        }
    }

    public void setName(String name){
        this.name = name;
    }
    public String getName(){
        return name;
    }

    public int getId(){
        return id;
    }
    public void setPermissions(int permissions){
        this.permissions = permissions;
    }
    public int getPermissions(){
        return permissions;
    }
    public void setSystemKey(String systemKey){
        this.systemKey = systemKey;
    }
    public String getSystemKey(){
        return systemKey;
    }

    public ArrayList<String> getChannelsKeys()
    {
        // Returns the internal list itself; ControlGroupItemHelper also reads the field directly
        // and rewrites it through setChannelsKeys.
        return this.channelsKeys;
    }
    /**
     * Copies into the existing list, so references from getChannelsKeys stay valid and see the
     * change. Passing that same list works too, because its keys are copied before the clear.
     */
    public void setChannelsKeys(ArrayList<String> channelsKeys)
    {
        ArrayList<String> keys = new ArrayList<>(channelsKeys);
        getChannelsKeys().clear();
        getChannelsKeys().addAll(keys);
    }
}
