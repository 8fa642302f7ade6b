/*
 * Plain data for one entry of a controller's menu: the controller it targets, its action code, the
 * title and icon to show, and whether it is enabled. The fields are public and mutable, and the
 * constructor stores the references as given.
 */
package com.mivolin.core_1msmartphone.model.controllers.menu;

import android.graphics.drawable.Drawable;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;

public class ControllerMenuItemData {

    public ControllerIdentifier controllerIdentifier;
    public int actionCode;
    public String title;
    public Drawable icon;
    public boolean enable;

    public ControllerMenuItemData(ControllerIdentifier controllerIdentifier, int actionCode, String title, Drawable icon, boolean enable) {

        this.controllerIdentifier = controllerIdentifier;
        this.actionCode = actionCode;
        this.title = title;
        this.icon = icon;
        this.enable = enable;
    }
}
