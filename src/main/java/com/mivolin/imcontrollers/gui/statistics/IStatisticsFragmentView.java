/*
 * Lists what the presenter can ask of the statistics dialog: set header text, append rows, scroll
 * to a row, show, hide or query a waiting indicator, and open a chart dialog for a data model and
 * controller.
 */
package com.mivolin.imcontrollers.gui.statistics;

import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsDataModel;
import com.mivolin.core_1msmartphone.model.controllers.statistics.ui.StatisticsDataBlockUi;

import java.util.ArrayList;

public interface IStatisticsFragmentView {
    void showHeader(String controllerAlias, String minDate, String maxDate);
    void addItems(ArrayList<StatisticsDataBlockUi> items);
    void showItem(int itemIndex);
    void showWaiting();
    void stopShowWaiting();
    boolean isCircleDialogShown();

    void showChartDialog(StatisticsDataModel statisticsDataModel, Controller controller);
}
