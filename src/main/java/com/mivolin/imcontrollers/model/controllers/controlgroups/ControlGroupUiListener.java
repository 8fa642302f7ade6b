/*
 * Callback through which the UI is asked to open a group's settings.
 */
package com.mivolin.imcontrollers.model.controllers.controlgroups;

public interface ControlGroupUiListener {

    void showControlGroupSettings(ControlGroup_v2 group);
}
