/*
 * Same holder as ControlGroupData, but for ControlGroupItem_v2 items: name, type, item list and
 * permission code.
 */
package com.mivolin.core_1msmartphone.model.controllers.controlgroups;

import com.mivolin.core_1msmartphone.model.controllers.controlgroups.items.ControlGroupItem_v2;

import java.util.ArrayList;

public class ControlGroupData_v2 {
    private String groupName;
    private ControlGroupType type;
    private ArrayList<ControlGroupItem_v2> items;
    private int permissions;

    public ControlGroupData_v2(String name, ControlGroupType type, ArrayList<ControlGroupItem_v2> items,
                               int permissionCodeForControlGroup){
        groupName = name;
        this.type = type;
        this.permissions = permissionCodeForControlGroup;
        // Items are copied into a new list, so the caller's list can change afterwards without
        // affecting this one; getItems returns this internal list itself.
        this.items = new ArrayList<>();
        this.items.addAll(items);
    }

    public String getGroupName(){
        return groupName;
    }

    public ControlGroupType getType(){
        return type;
    }

    public ArrayList<ControlGroupItem_v2> getItems(){
        return items;
    }

    public int getPermission(){
        return permissions;
    }
}
