package com.mivolin.imcontrollers.gui.viewitems.pickers;

//интерфейс для виджета выбора времени по таймеру
public interface ITimerTimeListener
{
    /**
     * Callbacks a time widget raises for sunrise/sunset toggling and showing timers.
     */
    void onSunriseSunsetEnabled();

    void onSunriseSunsetDisabled();

    void onTimersShown();
}
