/*
 * Records where a channel sits: the key of its group, its number inside that group and its number
 * on the controller.
 */
package com.mivolin.imcontrollers.model.channels.channels_group;

/**
 * Класс, содержащий информацию о номере канала в конкретной группе
 */
public class ChannelsGroupDataOfChannel {

    public String keyOfChannelsGroup;
    public int numberInGroup;
    public int numberInController;

    /**
     * An empty key and -1 mark values that are not yet known; the two-argument constructor also
     * leaves numberInController at -1.
     */
    public ChannelsGroupDataOfChannel() {
        this.keyOfChannelsGroup = "";
        this.numberInGroup = -1;
        this.numberInController = -1;
    }

    public ChannelsGroupDataOfChannel(String keyOfChannelsGroup, int numberInGroup) {
        this.keyOfChannelsGroup = keyOfChannelsGroup;
        this.numberInGroup = numberInGroup;
        this.numberInController = -1;
    }

    public ChannelsGroupDataOfChannel(String keyOfChannelsGroup, int numberInGroup, int numberInController) {
        this.keyOfChannelsGroup = keyOfChannelsGroup;
        this.numberInGroup = numberInGroup;
        this.numberInController = numberInController;
    }
}
