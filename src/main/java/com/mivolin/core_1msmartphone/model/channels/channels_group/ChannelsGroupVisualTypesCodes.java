/*
 * Numeric codes for the visual layouts of channel groups: undefined, standard and up/stop/down.
 */
package com.mivolin.core_1msmartphone.model.channels.channels_group;

public class ChannelsGroupVisualTypesCodes {
    public final static int UNDEFINED = 0;
    public final static int STANDARD = 1;
    public final static int UP_STOP_DOWN = 2;
}
