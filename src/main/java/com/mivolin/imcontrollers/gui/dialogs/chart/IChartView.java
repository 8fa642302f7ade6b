/*
 * Operations a presenter calls on the chart dialog: swap between the item chooser and charts,
 * signal missing items or no selection, show or hide waiting, and close.
 */
package com.mivolin.imcontrollers.gui.dialogs.chart;

import com.mivolin.core_1msmartphone.model.chart.ui.ChartDataUi;
import com.mivolin.core_1msmartphone.model.chart.ui.ChartEntityKey;

import java.util.LinkedHashMap;

public interface IChartView {
    ///////////// CHOOSE ENTITY //////////
    void showSelectChartItems(LinkedHashMap<ChartEntityKey, String> channelToTitle);

    void showChart(LinkedHashMap<ChartEntityKey, ChartDataUi> itemsToChart);

    void showItemsAbsent();
    void notifyUserNothingSelected();

    void showWait();

    void stopWait();
    void stop();

}
