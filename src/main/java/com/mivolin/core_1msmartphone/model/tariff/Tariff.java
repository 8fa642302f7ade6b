/*
 * Holds one tariff of a system: its number, name, factor, value, unit text and color. Identity
 * rests on the system key and the number alone, so hashing, equality and hash-based sets ignore
 * every other field. Natural order sorts tariffs by number, ascending.
 */
package com.mivolin.core_1msmartphone.model.tariff;

import java.io.Serializable;

public class Tariff implements Serializable, Comparable<Tariff> {

    private String mSystemKey;
    private String mName;
    private int mNumber;
    private float mValue;
    private int mColor;
    private float mFactor;
    private String mValueMea;

    /**
     * Stores each argument as given, without checking it; a null system key later makes hashCode
     * and equals throw.
     */
    public Tariff(String systemKey, int number, float factor, float value, String name, String valueMea, int color) {

        mSystemKey = systemKey;
        mNumber = number;
        mFactor = factor;
        mValue = value;
        mName = name;
        mValueMea = valueMea;
        mColor = color;
    }

    /**
     * Folds each character of the system key into a base-31 hash, then the number, matching the
     * two fields that equals compares; for key "A" (65) and number 2: 17*31+65 = 592, then
     * 592*31+2 = 18354.
     */
    @Override
    public int hashCode() {
        int hashCode = 17;
        char[] array = new char[mSystemKey.length()];

        mSystemKey.getChars(0, mSystemKey.length(), array, 0);

        for (int i = 0, size = array.length; i < size; i++) {
            hashCode = (hashCode * 31) + array[i];
        }

        hashCode = (hashCode * 31) + mNumber;
        return hashCode;
    }

    /**
     * Two tariffs are equal when both the key and the number match, even if their names, values,
     * factors or colors differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Tariff)) {
            return false;
        }
        return isEqual(this, (Tariff) obj);
    }

    private static boolean isEqual(Tariff obj1, Tariff obj2) {
        return obj1 != null
                && obj2 != null
                && obj1.mSystemKey.equals(obj2.mSystemKey)
                && obj1.mNumber == obj2.mNumber;
    }

    /**
     * Returns the difference of the numbers, so a tariff numbered 1 against one numbered 3 gives
     * -2 and sorts first.
     */
    @Override
    public int compareTo(Tariff another) {
        return mNumber - another.mNumber;
    }

    public String getSystemKey() {
        return mSystemKey;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getNumber() {
        return mNumber;
    }

    public void setNumber(int number) {
        this.mNumber = number;
    }

    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
        mValue = value;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public float getFactor() {
        return mFactor;
    }

    public void setFactor(float factor) {
        mFactor = factor;
    }

    public String getValueMea() {
        return mValueMea;
    }

    public void setValueMea(String valueMea) {
        mValueMea = valueMea;
    }
}
