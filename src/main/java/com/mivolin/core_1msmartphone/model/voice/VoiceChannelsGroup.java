/*
 * Holds a fixed integer id and string key. Only classes in this package can create one.
 */
package com.mivolin.core_1msmartphone.model.voice;

public class VoiceChannelsGroup {
    private int id;
    private String key;

    VoiceChannelsGroup(int id, String key) {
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
