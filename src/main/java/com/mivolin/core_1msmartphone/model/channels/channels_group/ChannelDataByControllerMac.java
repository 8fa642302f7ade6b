/*
 * Describes a channel by controller MAC, system key, channel number, group key and place within
 * the group, and orders channels only by numberInGroup.
 */
package com.mivolin.core_1msmartphone.model.channels.channels_group;

public class ChannelDataByControllerMac implements Comparable<ChannelDataByControllerMac>{
    public String controllerMac;
    public String systemKey;
    public int channelNumber;
    public String groupKey;
    public int numberInGroup;

    public ChannelDataByControllerMac(String controllerMac, String systemKey, int channelNumber, String groupKey,
                               int numberInGroup){
        this.controllerMac = controllerMac;
        this.systemKey = systemKey;
        this.channelNumber = channelNumber;
        this.groupKey = groupKey;
        this.numberInGroup = numberInGroup;
    }

    @Override
    public int compareTo(ChannelDataByControllerMac o) {
        int result;
        // Orders ascending by numberInGroup; for example, 2 against 5 gives -1. Other fields are
        // ignored, so in a TreeSet or as TreeMap keys, two entries with the same numberInGroup
        // count as one.
        if (numberInGroup > o.numberInGroup){
            result = 1;
        } else
            if (numberInGroup == o.numberInGroup){
                result = 0;
            } else {
                result = -1;
            }
        return result;
    }
}
