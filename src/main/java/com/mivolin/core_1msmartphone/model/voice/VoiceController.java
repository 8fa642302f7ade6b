package com.mivolin.core_1msmartphone.model.voice;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;

public class VoiceController {
    private int id;
    private ControllerIdentifier controllerIdentifier;
    private String key;
    // MAC of the controller, kept by keys of the old format only; not set by the constructor
    private String mac;

    VoiceController(int id, ControllerIdentifier controllerIdentifier, String key) {
        this.id = id;
        this.controllerIdentifier = controllerIdentifier;
        this.key = key;
    }

    public int getId() {
        return id;
    }

    public ControllerIdentifier getControllerIdentifier() {
        return controllerIdentifier;
    }

    public String getMac() {
        return mac;
    }

    public String getKey() {
        return key;
    }
}
