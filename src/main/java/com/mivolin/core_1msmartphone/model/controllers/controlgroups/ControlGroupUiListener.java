/*
 * Single-method callback that ControlGroupManager uses to show the settings of a group it has just
 * created.
 */
package com.mivolin.core_1msmartphone.model.controllers.controlgroups;

public interface ControlGroupUiListener {

    void showControlGroupSettings(ControlGroup_v2 controlGroup);
}
