/*
 * Describes one step of a scenario: the scenario it belongs to, its position number, and a data
 * type code plus a key pointing at the step's data. The first constructor creates a fresh step
 * with a random ten-character key, and the second restores a step whose key is already known.
 */
package com.mivolin.core_1msmartphone.model.config.scenariostep;

import com.mivolin.core_1msmartphone.utils.StringHelper;

import java.io.Serializable;

public class ScenarioStep implements Serializable {

    /**
     * Both constructors assign every field, so these initial values are always replaced.
     */
    private String key = "";

    private String scenarioKey = "";

    private int number = -1;

    private int dataType = -1;

    private String dataKey = "";


    public ScenarioStep(String scenarioKey, int number, int dataType, String dataKey) {
        // Ten characters from digits and Latin letters of both cases; the key is not compared with
        // the keys of other steps.
        this.key = StringHelper.generateRandomString(10, "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
        this.scenarioKey = scenarioKey;
        this.number = number;
        this.dataType = dataType;
        this.dataKey = dataKey;
    }

    /**
     * Keeps the given key as is, unlike the other constructor, which generates a new one.
     */
    public ScenarioStep(String key, String scenarioKey, int number, int dataType, String dataKey) {
        this.key = key;
        this.scenarioKey = scenarioKey;
        this.number = number;
        this.dataType = dataType;
        this.dataKey = dataKey;
    }

    public String getKey() {
        return key;
    }


    public void setKey(String key) {
        this.key = key;
    }

    public String getScenarioKey() {
        return scenarioKey;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }


    @Override
    public String toString() {
        // Lists every field as name = value pairs joined by commas.
        return "key = " + key + ", scenarioKey = " + scenarioKey + ", number = " + number + ", dataType = " + dataType + ", dataKey = " + dataKey;
    }


}
