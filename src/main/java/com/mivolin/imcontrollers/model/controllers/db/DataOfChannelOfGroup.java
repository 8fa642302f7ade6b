/*
 * Holds, in package-private fields set once by the constructor, a controller's database id, a
 * channel number, its position within a group and that group's key.
 */
package com.mivolin.imcontrollers.model.controllers.db;

public class DataOfChannelOfGroup {
    int controllerIdInDb;
    int channelNumber;
    int numberInGroup;
    String groupKey;

    public DataOfChannelOfGroup(int controllerIdInDb, int channelNumber, int numberInGroup, String groupKey) {
        this.controllerIdInDb = controllerIdInDb;
        this.channelNumber = channelNumber;
        this.numberInGroup = numberInGroup;
        this.groupKey = groupKey;
    }
}
