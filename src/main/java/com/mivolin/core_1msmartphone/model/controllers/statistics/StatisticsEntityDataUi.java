/*
 * Plain holder of one statistics entry for display: its number, name, value text and extra text,
 * all set by the constructor.
 */
package com.mivolin.core_1msmartphone.model.controllers.statistics;

public class StatisticsEntityDataUi {
    public int entityNumber;
    public String name;
    public String value;
    public String addData;

    public StatisticsEntityDataUi(String name, String value, String addData, int entityNumber) {
        this.name = name;
        this.value = value;
        this.addData = addData;
        this.entityNumber = entityNumber;
    }
}
