/*
 * Pairs a ControllerType with a string mode key in two public mutable fields, both assigned once
 * by the constructor.
 */
package com.mivolin.imcontrollers.model.controllers.controllershelper_utils;

import com.mivolin.imcontrollers.model.controllers.ControllerType;

public class ControllerTypeAndMode
{
    public String modeKey;
    public ControllerType controllerType;

    public ControllerTypeAndMode(ControllerType type, String modeKey)
    {
        this.controllerType = type;
        this.modeKey = modeKey;
    }

}
