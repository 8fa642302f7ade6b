/*
 * Describes one condition or target of a controller timer as a type byte, a number and a value,
 * and compares by exactly those three fields so that timer equality and hashing can rely on it.
 */
package com.mivolin.core_1msmartphone.model.controllers.timer;

import java.io.Serializable;

public class ControllerTimerEntity implements Serializable {

    /**
     * Type codes as bit patterns: 6 here, 7 for the OR mask and 1 for a channel or parameter; only
     * type 1 makes the parser look up whether the value is signed.
     */
    public static final byte TYPE_MASK_AND              = 1 << 1 | 1 << 2;
    public static final byte TYPE_MASK_OR               = 1 << 0 | 1 << 1 | 1 << 2;
    public static final byte TYPE_CHANNEL_OR_PARAM      = 1 << 0;

    /**
     * A type, number and value of all zero marks an unused slot, as tested by
     * ControllerTimerEntityUtils.isEmptyEntity.
     */
    public byte type;

    public int number;

    public int value;

    public ControllerTimerEntity(byte type, int number, int value) {
        this.type = type;
        this.number = number;
        this.value = value;
    }

    public ControllerTimerEntity cloneEntity() {
        return new ControllerTimerEntity(type, number, value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(32);
        sb.append("[");
        sb.append("type=").append(type);
        sb.append(", ").append("number=").append(number);
        sb.append(", ").append("value=").append(value);
        sb.append("]");
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields that equals compares, so equal entities always hash equally.
        final int PRIME = 31;
        int result = 17;
        result = PRIME * result + type;
        result = PRIME * result + number;
        result = PRIME * result + value;

        return result;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) return true;
        if (that == null) return false;
        if (!(that instanceof ControllerTimerEntity)) return false;

        return isEqual(this, (ControllerTimerEntity) that);
    }

    private static boolean isEqual(ControllerTimerEntity object1, ControllerTimerEntity object2) {
        if (object1 == null || object2 == null) return false;

        if (object1.type != object2.type) return false;
        if (object1.number != object2.number) return false;
        if (object1.value != object2.value) return false;

        return true;
    }
}
