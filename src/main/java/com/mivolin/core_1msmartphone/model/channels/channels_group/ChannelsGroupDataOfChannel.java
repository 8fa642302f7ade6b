/*
 * Records a channel's membership: the key of its group, its number in the group and its number on
 * the controller. An empty key and -1 mark unset values, and the two-argument constructor leaves
 * the controller number at -1.
 */
package com.mivolin.core_1msmartphone.model.channels.channels_group;

public class ChannelsGroupDataOfChannel {
    public String keyOfChannelsGroup;
    public int numberInGroup;
    public int numberInController;

    public ChannelsGroupDataOfChannel() {
        this.keyOfChannelsGroup = "";
        this.numberInGroup = -1;
        this.numberInController = -1;
    }

    public ChannelsGroupDataOfChannel (String keyOfChannelsGroup, int numberInGroup){
        this.numberInController = -1;
        this.keyOfChannelsGroup = keyOfChannelsGroup;
        this.numberInGroup = numberInGroup;
    }

    public ChannelsGroupDataOfChannel(String keyOfChannelsGroup, int numberInGroup, int numberOnController) {
        this.keyOfChannelsGroup = keyOfChannelsGroup;
        this.numberInGroup = numberInGroup;
        this.numberInController = numberOnController;
    }
}
