/*
 * Mutable holder for a parameter used by the voice code: a database id, the owning controller's
 * identifier and a number, plus a controller MAC string that only its setter fills.
 */
package com.mivolin.core_1msmartphone.model.voice;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;

public class VoiceParam {
    private int id;
    /**
     * The constructor does not set this field, so it stays null until setControllerMac is called.
     */
    private String controllerMac;
    private int number;
    private ControllerIdentifier controllerIdentifier = ControllerIdentifierUtils.createUndefined();

    /**
     * Package-private, so only code in the voice package creates instances. It replaces the
     * undefined default identifier with the argument, even when that argument is null.
     */
    VoiceParam(int id, ControllerIdentifier controllerIdentifier, int number) {
        this.id = id;
        this.controllerIdentifier = controllerIdentifier;
        this.number = number;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getControllerMac() {
        return controllerMac;
    }

    public void setControllerMac(String controllerMac) {
        this.controllerMac = controllerMac;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public ControllerIdentifier getControllerIdentifier() {
        return controllerIdentifier;
    }

    public void setControllerIdentifier(ControllerIdentifier controllerIdentifier) {
        this.controllerIdentifier = controllerIdentifier;
    }
}
