/*
 * Holds a voice command: its id, string key, type, and the type and id of its master. The
 * four-argument constructor leaves the id at -1, and setId may replace it later. Apart from the
 * id, every field is fixed once constructed.
 */
package com.mivolin.core_1msmartphone.model.voice;

public class VoiceCommand {
    private int id;
    private String key;
    private int type;
    private int masterType;
    private int masterId;

    VoiceCommand(int id, String key, int type, int masterType, int masterId) {
        this.id = id;
        this.key = key;
        this.type = type;
        this.masterType = masterType;
        this.masterId = masterId;
    }

    VoiceCommand(String key, int type, int masterType, int masterId) {
        this(-1, key, type, masterType, masterId);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    public int getMasterType() {
        return masterType;
    }

    public int getMasterID() {
        return masterId;
    }
}
