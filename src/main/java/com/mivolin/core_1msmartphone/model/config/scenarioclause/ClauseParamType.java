/*
 * Enumerates the kinds of operand a clause can reference, each with a fixed integer code used for
 * storage, and offers lookups back from that code or from the constant's name.
 */
package com.mivolin.core_1msmartphone.model.config.scenarioclause;

import java.io.Serializable;

public enum ClauseParamType implements Serializable {
    Undefined(-1),
    EntityState(0),
    ConstantState(1),
    EntityAction(2),
    ConstantAction(3),
    Constant(4),
    Timer(5),
    StepPointer(6),
    Counter(7);

    private int code;

    ClauseParamType(int code){
        this.code = code;
    }

    /**
     * Matches the exact constant name returned by toString, so the key is case-sensitive, and an
     * unknown key gives null.
     */
    public static ClauseParamType getTypeByKey(String key){
        for (ClauseParamType type : ClauseParamType.values()) {
            if (type.getKey().equals(key)) return type;
        }

        return null;
    }

    public static ClauseParamType getTypeByCode(int code){
        for (ClauseParamType type : ClauseParamType.values()) {
            if (type.getCode() == code) return type;
        }

        return null;
    }

    public int getCode() {
        return code;
    }

    public String getKey(){
        return toString();
    }
}
