/*
 * Maps control group items to controller identifiers and tests whether items belong to given
 * controllers. The per-item lookup returns ControllerIdentifierUtils.createUndefined() for every
 * item and the per-controller check returns false; the collection methods are built on those two.
 */
package com.mivolin.imcontrollers.model.controllers.controlgroups.items;

import com.mivolin.imcontrollers.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.ControllerIdentifierUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ControlGroupItemHelper {

    public static Set<ControllerIdentifier> getControllersIdentifiersOfItems(Collection<ControlGroupItem_v2> items) {
        // HashSet drops repeated identifiers through ControllerIdentifier's equals and hashCode;
        // any identifier whose isUndefined() is true is left out.
        Set<ControllerIdentifier> controllersIds = new HashSet<>();
        for (ControlGroupItem_v2 controlGroupItem : items) {
            ControllerIdentifier controllerId = getControllerIdentifierOfItem(controlGroupItem);
            if( controllerId.isUndefined() ) continue;
            controllersIds.add(controllerId);
        }

        return controllersIds;
    }

    public static ControllerIdentifier getControllerIdentifierOfItem(ControlGroupItem_v2 item){
        return ControllerIdentifierUtils.createUndefined();
    }

    public static boolean isAnyItemOfControllers( Collection<ControlGroupItem_v2> items, Collection<ControllerIdentifier> controllersIdentifiers) {
        // Stops at the first controller with a matching item; since isAnyItemOfController returns
        // false, the result is false for any input, empty collections included.
        for (ControllerIdentifier controllerIdentifier : controllersIdentifiers) {
            if( isAnyItemOfController(items,controllerIdentifier) ) return true;
        }

        return false;
    }

    public static boolean isAnyItemOfController( Collection<ControlGroupItem_v2> items, ControllerIdentifier controllerIdentifier) {
        return false;
    }

    /**
     * The body is empty, so the items keep their keys.
     */
    public static void replaceKeysByNewControllerIdentifier(Collection<ControlGroupItem_v2> items, ControllerIdentifier oldIdentifier, ControllerIdentifier newIdentifier){
    }


}
