package com.mivolin.core_1msmartphone.model.config.scenariodelay;

import com.mivolin.core_1msmartphone.utils.StringHelper;

import java.io.Serializable;

/**
 * Delay step of a scenario. The value holds the delay in bits 0-13 and its measure in bits 14-15
 * (see ScenarioDelayHelper); seconds are kept in tenths.
 */
public class ScenarioDelay implements Serializable {

    private String mKey;
    private int mValue;

    public ScenarioDelay() {
        this(0);
    }

    public ScenarioDelay(int value) {
        this(StringHelper.generateRandomString(10, "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"), value);
    }

    public ScenarioDelay(String key, int value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        mValue = value;
    }
}
