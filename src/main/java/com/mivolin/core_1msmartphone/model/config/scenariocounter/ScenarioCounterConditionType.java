/*
 * Lists the comparisons a scenario counter condition can use, each with a localized title, an
 * integer code and a localized designation. Titles and designations are read from string resources
 * in the constructor, so the enum's first use needs AppCore.getContext() to return a usable
 * context. getTypeByCode finds a type by its code, and getTypeByKey finds one by its constant
 * name.
 */
package com.mivolin.core_1msmartphone.model.config.scenariocounter;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;

import java.io.Serializable;

public enum ScenarioCounterConditionType implements Serializable {

    // title, code, designation
    Undefined   (R.string.clause_undefined,                 -127,   R.string.clause_undefined_designation),
    Less        (R.string.clause_less,                      2,      R.string.clause_less_designation),
    LessEqual   (R.string.clause_less_equal,                4,      R.string.clause_less_equal_designation),
    Greater     (R.string.clause_greater,                   3,      R.string.clause_greater_designation),
    GreaterEqual(R.string.clause_greater_equals,            5,      R.string.clause_greater_equals_designation),
    Equal       (R.string.clause_equal,                     6,      R.string.clause_equal_designation),
    NotEqual    (R.string.clause_not_equal,                 7,      R.string.clause_not_equal_designation),
    /**
     * The three Equal variants reuse the plain equal strings and differ only by code, so only code
     * or key lookups tell them apart.
     */
    EqualPhone  (R.string.clause_equal,                     9,      R.string.clause_equal_designation),
    EqualSms    (R.string.clause_equal,                     10,     R.string.clause_equal_designation),
    EqualMobileMac(R.string.clause_equal,                   11,     R.string.clause_equal_designation);

    private String title;
    private String designation;
    private int code;

    ScenarioCounterConditionType(int resIdTitle, int code, int resIdDesignation) {
        // Strings are fixed once at class initialization, so a later locale change does not alter
        // them.
        this.title = AppCore.getContext().getResources().getString(resIdTitle);
        this.designation = AppCore.getContext().getResources().getString(resIdDesignation);
        this.code = code;
    }

    public static ScenarioCounterConditionType getTypeByKey(String key) {
        for (ScenarioCounterConditionType type : ScenarioCounterConditionType.values()) {
            if (type.getKey().equals(key)) {
                return type;
            }
        }
        // An unmatched or null key falls back to Undefined rather than throwing. For example,
        // getTypeByKey("Less") gives Less, and getTypeByCode(8) gives Undefined.
        return Undefined;
    }

    public static ScenarioCounterConditionType getTypeByCode(int code) {
        for (ScenarioCounterConditionType type : ScenarioCounterConditionType.values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        return Undefined;
    }


    public String getTitle() {
        return title;
    }

    public String getDesignation() {
        return designation;
    }

    public int getCode() {
        return code;
    }

    public String getKey() {
        // The key is the constant name, because Enum.toString returns the name.
        return super.toString();
    }
}
