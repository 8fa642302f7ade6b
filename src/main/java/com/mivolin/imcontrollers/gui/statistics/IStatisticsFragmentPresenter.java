/*
 * Declares what the statistics dialog asks of its presenter: attaching and clearing the view
 * around show and dismiss, plus chart clicks, search times and last-visible-row changes.
 */
package com.mivolin.imcontrollers.gui.statistics;

import com.mivolin.core_1msmartphone.model.config.scenariotimer.TimerDataDetailed;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsDataModel;

public interface IStatisticsFragmentPresenter {
    void attachView(IStatisticsFragmentView statisticsFragmentView);
    void clearView();

    void setData(String controllerId, StatisticsDataModel statisticsDataModel);
    void reset();

    void onSearchTimeInputted(TimerDataDetailed timerDataDetailed);
    void onChangeLastVisibleItem(int itemIndex);

    void onClickChart();
}
