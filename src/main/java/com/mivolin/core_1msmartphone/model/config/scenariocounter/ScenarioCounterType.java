/*
 * Lists the kinds of scenario counter, each with a numeric code. A type can be resolved from its
 * key (the constant name) or its code, with Undefined returned when nothing matches.
 */
package com.mivolin.core_1msmartphone.model.config.scenariocounter;

import java.io.Serializable;

public enum ScenarioCounterType implements Serializable {
    Undefined(-1),
    Time(0);

    private int code;

    ScenarioCounterType(int code) {
        this.code = code;
    }

    public static ScenarioCounterType getTypeByKey(String key) {
        ScenarioCounterType[] values = values();
        for (ScenarioCounterType type : values) {
            if (type.getKey().equals(key)) {
                return type;
            }
        }
        return Undefined;
    }


    /**
     * Code 0 gives Time; -1 matches Undefined directly, and any other code falls back to
     * Undefined.
     */
    public static ScenarioCounterType getTypeByCode(int code) {
        ScenarioCounterType[] values = values();
        for (ScenarioCounterType type : values) {
            if (type.getCode() == code) {
                return type;
            }
        }
        return Undefined;
    }

    public int getCode() {
        return code;
    }

    public String getKey() {
        return toString();
    }
}
