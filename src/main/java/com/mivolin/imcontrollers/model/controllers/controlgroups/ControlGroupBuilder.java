/*
 * Creates a ControlGroup_v2 of Undefined type for the given name and MAC.
 */
package com.mivolin.imcontrollers.model.controllers.controlgroups;

class ControlGroupBuilder {

    static ControlGroup_v2 buildEmptyGroupUndefinedType(String groupName, String MAC) {
        return new ControlGroup_v2(groupName, ControlGroupType.Undefined, MAC);
    }
}
