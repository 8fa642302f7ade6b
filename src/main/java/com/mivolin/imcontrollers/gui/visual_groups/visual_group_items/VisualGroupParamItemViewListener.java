/*
 * Callbacks from the adapter: each single-step swap after the data has been reordered, and a row's
 * remove tap with its identifier.
 */
package com.mivolin.imcontrollers.gui.visual_groups.visual_group_items;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;

public interface VisualGroupParamItemViewListener
{
    void onItemMove(int fromPosition, int toPosition);
    void onClickRemove(ControllerIdentifier controllerIdentifier);
}
