/*
 * Holds one visual group: a typed, keyed, named list of controller items tied to a system key,
 * ordered for display by numberForDisplay. The static helpers build and recognise the synthetic
 * "All" group, which is told apart from the others only by its fixed key.
 */
package com.mivolin.core_1msmartphone.model.visual_group;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.visual_group.visual_group_item.VisualGroupItem;

import java.util.ArrayList;

public class VisualGroup implements Comparable<VisualGroup> {

    public VisualGroupType type;
    public String key;
    public String name;
    public String systemKey;

    /**
     * Sort key read by compareTo; groups with smaller values are listed first.
     */
    public int numberForDisplay;

    public ArrayList<VisualGroupItem> items;


    private static final String KEY_OF_GROUP_ALL                = "KeyAll";
    /**
     * A value of -1 sorts the "All" group ahead of the common groups, which
     * VisualGroupHelper.getNextNumberForDisplay numbers from 0 upward.
     */
    private static final int NUMBER_FOR_DISPLAY_OF_GROUP_ALL    = -1;

    public VisualGroup(VisualGroupType type, String key, String systemKey, String name, int numberForDisplay, ArrayList<VisualGroupItem> items) {
        this.type               = type;
        this.key                = key;
        this.systemKey          = systemKey;
        this.name               = name;
        this.numberForDisplay   = numberForDisplay;
        this.items              = items;
    }

    static public VisualGroup createGroupAll() {
        return new VisualGroup(VisualGroupType.All, KEY_OF_GROUP_ALL,
                "UNDEFINED0SYSTEM0KEY",
                AppCore.getContext().getString(R.string.visual_group_all_name),
                NUMBER_FOR_DISPLAY_OF_GROUP_ALL, new ArrayList<VisualGroupItem>());
    }

    /**
     * groupKey must not be null, because equals is called on it.
     */
    static public boolean isGroupAll(String groupKey) {
        return (groupKey.equals(KEY_OF_GROUP_ALL)) ? true : false ;
    }

    @Override
    public int compareTo(VisualGroup another) {
        // Gives ascending order: numbers 2 and 5 give -3, so the group numbered 2 sorts first.
        return this.numberForDisplay - another.numberForDisplay;
    }
}
