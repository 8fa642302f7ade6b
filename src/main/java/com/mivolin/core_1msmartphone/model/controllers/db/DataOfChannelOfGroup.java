package com.mivolin.core_1msmartphone.model.controllers.db;

// данные о канале в группе управления записываем в связные таблицы
public class DataOfChannelOfGroup {

    int controllerIdInDb;
    int channelNumber;

    int numberInGroup;

    String groupKey;

    /**
     * Fields are package-private and set only here, so code in this package reads them directly.
     */
    public DataOfChannelOfGroup(int controllerIdInDb, int channelNumber, int numberInGroup, String groupKey) {
        this.controllerIdInDb = controllerIdInDb;
        this.channelNumber = channelNumber;
        this.numberInGroup = numberInGroup;
        this.groupKey = groupKey;
    }
}
