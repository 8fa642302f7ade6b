/*
 * Carries a control group's name, type, items and permissions, set once in the constructor and
 * read through getters.
 */
package com.mivolin.imcontrollers.model.controllers.controlgroups;

import com.mivolin.imcontrollers.model.controllers.controlgroups.items.ControlGroupItem;

import java.util.ArrayList;

public class ControlGroupData {

    private String groupName;
    private ControlGroupType type;
    private ArrayList<ControlGroupItem> items;
    private int permissions;

    public ControlGroupData(String groupName, ControlGroupType type, ArrayList<ControlGroupItem> items, int permissions) {
        this.groupName = groupName;
        this.type = type;
        this.permissions = permissions;
        // Items are copied into a new list, so the caller's list can change afterward without
        // affecting this object. A null list throws NullPointerException from addAll, and getItems
        // returns this internal copy.
        this.items = new ArrayList<>();
        this.items.addAll(items);
    }

    public String getGroupName() {
        return groupName;
    }

    public ControlGroupType getType() {
        return type;
    }

    public ArrayList<ControlGroupItem> getItems() {
        return items;
    }

    public int getPermission() {
        return permissions;
    }
}
