/*
 * Sunny channel positions for up, stop and down, plus the active channel value.
 */
package com.mivolin.imcontrollers.model.rf_palette;

public class SunnyConstants {
    public static final byte CHANNEL_INDEX_UP = 0;
    public static final byte CHANNEL_INDEX_STOP = 1;
    public static final byte CHANNEL_INDEX_DOWN = 2;

    public static final int CHANNEL_VALUE_ACTIVE = 1;
}
