/*
 * A plain holder for what one row of the group item list shows: the identifier used for lookups,
 * the alias and MAC text, a checked flag and an icon. The fields are package-private, so the
 * adapter reads them directly, and the constructor only assigns them.
 */
package com.mivolin.imcontrollers.gui.visual_groups.visual_group_items;

import android.graphics.drawable.Drawable;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;

public class VisualGroupItemDataUi
{
    ControllerIdentifier    controllerIdentifier;
    boolean                 checked;
    String                  controllerAlias;
    String                  controllerMac;
    Drawable                controllerIco;


    public VisualGroupItemDataUi(ControllerIdentifier controllerIdentifier, String controllerAlias, String controllerMac, boolean checked, Drawable controllerIco)
    {
        this.controllerIdentifier = controllerIdentifier;
        this.controllerAlias      = controllerAlias;
        this.controllerMac        = controllerMac;
        this.checked              = checked;
        this.controllerIco        = controllerIco;
    }
}
