/*
 * Creates an empty ControlGroup_v2 of Undefined type for the given group name and controller MAC.
 */
package com.mivolin.core_1msmartphone.model.controllers.controlgroups;

class ControlGroupBuilder {

    static ControlGroup_v2 buildEmptyGroupUndefinedType(String groupName, String controllerMac) {
        return new ControlGroup_v2(groupName, ControlGroupType.Undefined, controllerMac);
    }

}
