/*
 * Callbacks sent by a control group row: taps and long presses identify the group by key, while a
 * settings tap passes the whole group.
 */
package com.mivolin.imcontrollers.gui.viewitems.control_group_items;

import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;

public interface ControlGroupItemViewListener {
    void onMainLayoutClick(String groupKey);
    void onMainLayoutLongClick(String groupKey);
    void onSettingsClick(ControlGroup_v2 group);

}
