/*
 * Carries the name, type, permissions and ControlGroupItem_v2 items of a control group, set once
 * in the constructor and read back through getters.
 */
package com.mivolin.imcontrollers.model.controllers.controlgroups;

import com.mivolin.imcontrollers.model.controllers.controlgroups.items.ControlGroupItem_v2;

import java.util.ArrayList;

public class ControlGroupData_v2 {

    private String groupName;
    private ControlGroupType type;
    private ArrayList<ControlGroupItem_v2> items;
    private int permissions;

    public ControlGroupData_v2(String groupName, ControlGroupType type, ArrayList<ControlGroupItem_v2> items, int permissions) {
        this.groupName = groupName;
        this.type = type;
        this.permissions = permissions;
        // Copying into a fresh list keeps this object independent of later changes to the caller's
        // list. A null argument throws NullPointerException from addAll.
        this.items = new ArrayList<>();
        this.items.addAll(items);
    }

    public String getGroupName() {
        return groupName;
    }

    public ControlGroupType getType() {
        return type;
    }

    public ArrayList<ControlGroupItem_v2> getItems() {
        return items;
    }

    public int getPermission() {
        return permissions;
    }
}
