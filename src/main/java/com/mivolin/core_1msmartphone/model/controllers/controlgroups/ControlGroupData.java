/*
 * Holds a control group's name, type, items and permission code.
 */
package com.mivolin.core_1msmartphone.model.controllers.controlgroups;

import com.mivolin.core_1msmartphone.model.controllers.controlgroups.items.ControlGroupItem;

import java.util.ArrayList;

public class ControlGroupData {
    private String groupName;
    private ControlGroupType type;
    private ArrayList<ControlGroupItem> items;
    private int permissions;

    public ControlGroupData(String name, ControlGroupType type, ArrayList<ControlGroupItem> items,
                            int permissionCodeForControlGroup){
        groupName = name;
        this.type = type;
        this.permissions = permissionCodeForControlGroup;
        // The given items are copied into a separate list, so later changes to the caller's list
        // are not seen here; a null items argument throws.
        this.items = new ArrayList<>();
        this.items.addAll(items);
    }

    public String getGroupName(){
        return groupName;
    }

    public ControlGroupType getType(){
        return type;
    }

    public ArrayList<ControlGroupItem> getItems(){
        return items;
    }

    public int getPermission(){
        return permissions;
    }
}
