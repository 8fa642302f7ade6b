/*
 * Pairs a controller identifier with a display position, so that visual group items can be sorted
 * by that number and serialized.
 */
package com.mivolin.core_1msmartphone.model.visual_group.visual_group_item;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;

import java.io.Serializable;

public class VisualGroupItem implements Comparable<VisualGroupItem>, Serializable {

    public ControllerIdentifier controllerIdentifier;
    public int numberForDisplay;

    public VisualGroupItem(ControllerIdentifier controllerIdentifier, int numberForDisplay) {
        this.controllerIdentifier = controllerIdentifier;
        this.numberForDisplay = numberForDisplay;
    }

    /**
     * Sorts by numberForDisplay in ascending order: items numbered 3 and 5 give 3 - 5 = -2, so 3
     * comes first, and equal numbers compare as 0.
     */
    @Override
    public int compareTo(VisualGroupItem another) {
        return this.numberForDisplay - another.numberForDisplay;
    }
}
