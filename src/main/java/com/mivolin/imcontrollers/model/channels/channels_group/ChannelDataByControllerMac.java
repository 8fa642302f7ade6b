package com.mivolin.imcontrollers.model.channels.channels_group;

public class ChannelDataByControllerMac implements Comparable<ChannelDataByControllerMac> {

    /**
     * Мак контроллера, для которого собрана вся информация
     */
    public String controllerMac;
    /**
     * Ключ системы, к которой принадлежит контроллер
     */
    public String systemKey;
    /**
     * Номер канала на контроллере для данного controllerMac и systemKey
     */
    public int channelNumber;
    /**
     * Ключ группы, в которой находится канал с номером channelNumber
     */
    public String groupKey;
    /**
     * Номер канала внутри группы группе
     */
    public int numberInGroup;

    public ChannelDataByControllerMac(String controllerMac, String systemKey, int channelNumber, String groupKey, int numberInGroup) {
        this.controllerMac = controllerMac;
        this.systemKey = systemKey;
        this.channelNumber = channelNumber;
        this.groupKey = groupKey;
        this.numberInGroup = numberInGroup;
    }

    @Override
    public int compareTo(ChannelDataByControllerMac another) {
        // Orders ascending by numberInGroup only. Entries with equal numbers compare as 0 whatever
        // their mac, system or group, and Collections.sort keeps such entries in input order.
        return this.numberInGroup > another.numberInGroup ? 1 : (this.numberInGroup == another.numberInGroup ? 0 : -1);
    }
}
