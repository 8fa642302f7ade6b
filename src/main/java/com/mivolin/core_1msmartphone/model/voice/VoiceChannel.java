/*
 * Mutable holder for a voice channel: an id, a channel number, the controller it belongs to and an
 * optional controller MAC string. Only code in the same package can construct it, but any code can
 * read and change every field through the accessors.
 */
package com.mivolin.core_1msmartphone.model.voice;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;

public class VoiceChannel {
    private int id;
    /**
     * The constructor does not set this field, so it stays null until setControllerMac is called.
     */
    private String controllerMac;

    private ControllerIdentifier controllerIdentifier;

    private int number;

    /**
     * Stores the identifier passed in as it is, so a null argument leaves the field null.
     */
    VoiceChannel(int id, ControllerIdentifier controllerIdentifier, int number) {
        this.controllerIdentifier = ControllerIdentifierUtils.createUndefined();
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
