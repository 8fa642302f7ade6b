/*
 * Pairs an action type number with its string value in two public, mutable fields.
 */
package com.mivolin.core_1msmartphone.model.config.db;

public class ConstantActionData {

    public int actionType;
    public String value;

    public ConstantActionData(int actionType, String value) {
        this.actionType = actionType;
        this.value = value;
    }
}
