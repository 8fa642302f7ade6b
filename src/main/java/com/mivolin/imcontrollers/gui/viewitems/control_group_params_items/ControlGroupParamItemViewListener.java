/*
 * Callbacks handed to every built row, each receiving a controller key and that row's channel
 * keys.
 */
package com.mivolin.imcontrollers.gui.viewitems.control_group_params_items;

import java.util.ArrayList;

public interface ControlGroupParamItemViewListener {
    void onChecked(String controllerKey, ArrayList<String> channelsKeys);
    void onUnchecked(String controllerKey, ArrayList<String> channelsKeys);
}
