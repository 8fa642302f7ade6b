/*
 * Holds one scenario constant as a string key paired with an int value, both changeable through
 * setters. The no-argument constructor hands off to the two-argument one with a fresh random key
 * and the value 0.
 */
package com.mivolin.core_1msmartphone.model.config.scenarioconstant;

import com.mivolin.core_1msmartphone.utils.StringHelper;

import java.io.Serializable;

/**
 * Constant value a scenario step compares with or sends; packed into the config as 2 bytes.
 */
public class ScenarioConstant implements Serializable {

    private String mKey;
    private int mValue;

    public ScenarioConstant() {
        // The key is 10 characters drawn at random from digits and upper- and lower-case Latin
        // letters, so new constants are very unlikely, though not certain, to share a key.
        this(StringHelper.generateRandomString(10, "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"), 0);
    }

    public ScenarioConstant(String key, int value) {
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
