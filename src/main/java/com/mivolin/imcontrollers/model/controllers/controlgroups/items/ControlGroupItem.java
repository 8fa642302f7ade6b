/*
 * Holds one serializable control group entry: id, system id, name, permissions and the integer ids
 * of its channels. getChannelsIds returns the item's own list, so edits through it change the
 * item.
 */
package com.mivolin.imcontrollers.model.controllers.controlgroups.items;

import java.io.Serializable;
import java.util.ArrayList;

public class ControlGroupItem implements Serializable{

    protected String name = "";
    protected int id;

    protected int systemId = -1;
    /**
     * Stays -1 until setPermissions is called.
     */
    protected int permissions = -1;
    protected ArrayList<Integer> channelsIds = new ArrayList<>();

    public ControlGroupItem(int itemId, ArrayList<Integer> newChannelsIds, int systemId) {
        this.id = itemId;
        this.systemId = systemId;

        // Unboxes each element, so a null entry throws NullPointerException; later changes to the
        // caller's list do not reach the item.
        for (int channelId : newChannelsIds) {
            channelsIds.add(channelId);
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

    public void setSystemId(int systemId) {
        this.systemId = systemId;
    }

    public int getSystemId() {
        return systemId;
    }

    public ArrayList<Integer> getChannelsIds() {
        return channelsIds;
    }


}
