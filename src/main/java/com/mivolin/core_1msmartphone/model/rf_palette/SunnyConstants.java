/*
 * Fixed channel indexes for the up, stop and down commands, plus the value that marks a channel
 * active.
 */
package com.mivolin.core_1msmartphone.model.rf_palette;

public class SunnyConstants {
    public static final byte CHANNEL_INDEX_UP = (byte)0 ;
    public static final byte CHANNEL_INDEX_STOP = (byte)1 ;
    public static final byte CHANNEL_INDEX_DOWN = (byte)2 ;

    public static final int CHANNEL_VALUE_ACTIVE = 1 ;
}
