/*
 * Presenter contract for the chart dialog, which also receives item-choice callbacks from the
 * chooser view.
 */
package com.mivolin.imcontrollers.gui.dialogs.chart;

import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsDataModel;

public interface IChartPresenter extends ChartViewChooseItems.IChartViewChooseItemsCallback {

    void setData(StatisticsDataModel dataModel, int channelNumberForDefaultChart);

    void attachView(IChartView view);
    void clearData();
    void clearView();
    void onBackPressed();
}
