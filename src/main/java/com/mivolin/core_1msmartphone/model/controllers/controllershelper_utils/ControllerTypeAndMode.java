/*
 * Pairs a controller type with a mode key string in one mutable holder, so both can be passed or
 * returned together.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils;

import com.mivolin.core_1msmartphone.model.controllers.ControllerType;

public class ControllerTypeAndMode {
    public ControllerType controllerType;
    public String modeKey;

    public ControllerTypeAndMode(ControllerType controllerType, String modeKey) {
        this.controllerType = controllerType;
        this.modeKey = modeKey;
    }
}
