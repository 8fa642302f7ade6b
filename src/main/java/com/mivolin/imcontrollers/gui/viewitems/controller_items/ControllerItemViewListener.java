/*
 * Callback for a click on a controller row's main layout, given that row's controller identifier.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_items;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;

public interface  ControllerItemViewListener {
    void onMainLayoutClick(ControllerIdentifier identifier);
}
