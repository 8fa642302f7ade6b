/*
 * Value key for a chart entity, made of mode bits, a type code and a number; equals and hashCode
 * both use all three fields, so it works as a key in hash maps and sets.
 */
package com.mivolin.core_1msmartphone.model.chart.ui;

public class ChartEntityKey {
    /**
     * Type codes for the type argument; the constructor does not check the value against them.
     */
    public final static byte TYPE_CHANNEL_OUT = 0;
    public final static byte TYPE_CHANNEL_IN = 1;
    public final static byte TYPE_PARAM = 2;
    public final static byte TYPE_ADD_PARAM = 3;

    private byte   mModeBits;
    private byte   mType;
    private int mNumber;

    public ChartEntityKey(byte modeBits, byte type, int number) {
        this.mModeBits = modeBits;
        this.mType = type;
        this.mNumber = number;
    }

    public byte getModeBits() {
        return mModeBits;
    }

    public int getType() {
        return mType;
    }

    public int getNumber() {
        return mNumber;
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Standard 17/31 combination; a negative byte stays negative after the cast. Example: mode
        // bits 0, type 1, number 5 gives 527, then 16338, then 506483.
        result = 31 * result + ((int)mModeBits);
        result = 31 * result + mType;
        result = 31 * result + mNumber;
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (!(other instanceof ChartEntityKey))return false;
        return isEqual(this,(ChartEntityKey)other);
    }

    private static boolean isEqual(ChartEntityKey a, ChartEntityKey b) {
        return a != null &&
               b != null &&
               a.mModeBits == b.mModeBits &&
               a.mType == b.mType &&
               a.mNumber == b.mNumber;
    }
}
