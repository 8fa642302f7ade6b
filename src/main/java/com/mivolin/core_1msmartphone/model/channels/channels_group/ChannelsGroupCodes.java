/*
 * Numeric codes of the channel group types, used by ChannelsGroupType and the command factory to
 * choose command sets.
 */
package com.mivolin.core_1msmartphone.model.channels.channels_group;

public class ChannelsGroupCodes {
    static final int UNDEFINED = 0;
    static final int STANDARD = 1;
    static final int SUNNY_T25D = 2;
    static final int SUNNY_NEW = 3;
    static final int SUNNY_BESTA = 4;
}
