/*
 * Holds one scenario constant state as a mutable record of a string key, an integer master type
 * and a string value, all set in the constructor and each replaceable through its setter.
 */
package com.mivolin.core_1msmartphone.model.config.scenarioconstantstate;

public class ScenarioConstantState {

    /**
     * The managers and helpers below match this against requested keys with equals.
     */
    private String key;
    private int masterType;
    private String value;

    public ScenarioConstantState(String key, int masterType, String value) {
        this.key = key;
        this.masterType = masterType;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getMasterType() {
        return masterType;
    }

    public void setMasterType(int masterType) {
        this.masterType = masterType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
