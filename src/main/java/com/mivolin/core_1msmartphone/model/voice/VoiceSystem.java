/*
 * Holds a fixed integer id and string key. Only code in this package can construct it.
 */
package com.mivolin.core_1msmartphone.model.voice;

public class VoiceSystem {
    private int id;
    private String key;

    VoiceSystem(int id, String key) {
        this.id = id;
        this.key = key;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }
}
