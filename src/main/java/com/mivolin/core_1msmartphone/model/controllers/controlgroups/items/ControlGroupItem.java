/*
 * Serializable model of a control group identified by a numeric id, holding a name, a system id, a
 * permission value and the ids of its member channels.
 */
package com.mivolin.core_1msmartphone.model.controllers.controlgroups.items;

import java.io.Serializable;
import java.util.ArrayList;

public class ControlGroupItem implements Serializable {

    protected int id;
    protected String name              = "";
    protected int systemId             = -1;
    /**
     * Stays -1 until setPermissions is called, since the constructor does not set it.
     */
    protected int permissions          = -1;

    protected ArrayList<Integer> channelsIds = new ArrayList<Integer>();

    public ControlGroupItem(int id, ArrayList<Integer> channelsIds, int systemId){
        this.id = id;
        this.systemId = systemId;

        // Copies element by element, so later changes to the caller's list don't reach this item;
        // a null element throws on unboxing to int.
        for (int channelId : channelsIds){
            this.channelsIds.add(channelId);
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
    public void setSystemId(int systemId){
        this.systemId = systemId;
    }
    public int getSystemId(){
        return this.systemId;
    }

    /**
     * Returns the internal list itself, so edits made through it change this item.
     */
    public ArrayList<Integer> getChannelsIds(){
        return channelsIds;
    }
}
