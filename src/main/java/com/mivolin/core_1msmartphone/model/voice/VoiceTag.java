/*
 * Immutable voice tag holding its text and the type and id of the owner it belongs to, the same
 * three values as the tags table.
 */
package com.mivolin.core_1msmartphone.model.voice;

public class VoiceTag {
    private String value;
    public String getValue() {
        return value;
    }
    private int masterType;
    public int getMasterType() {
        return masterType;
    }
    private int masterID;
    public int getMasterID() {
        return masterID;
    }
    public VoiceTag(String value, int masterType, int masterID) {
        // Lowercased so that comparisons ignore case. A null value throws a NullPointerException
        // here.
        this.value = value.toLowerCase();
        this.masterType = masterType;
        this.masterID = masterID;
    }
}
