/*
 * Holds a controller's alias with its display blocks, kept in model order.
 */
package com.mivolin.core_1msmartphone.model.controllers.statistics.ui;

import java.util.ArrayList;

public class StatisticsDataUi {

    public String controllerAlias = "";
    public ArrayList<StatisticsDataBlockUi> blocks = new ArrayList<>();
}
