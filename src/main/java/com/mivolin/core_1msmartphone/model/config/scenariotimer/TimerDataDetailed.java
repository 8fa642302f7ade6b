/*
 * Holds one timer's fields as unpacked by ScenarioTimerHelper; new objects default to every date,
 * all weekdays and no ordinal.
 */
package com.mivolin.core_1msmartphone.model.config.scenariotimer;

import com.mivolin.core_1msmartphone.utils.DateHelper;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class TimerDataDetailed {

    public int year;
    public byte month;
    public byte day;
    public Set<Byte> weekDays;
    public byte weekDayNumberInMonth;
    public byte hour;
    public byte min;
    public byte sec;

    public TimerDataDetailed() {
        year = -1;
        month = -1;
        day = -1;
        weekDays = new HashSet<>();
        weekDays.addAll(DateHelper.ALL_DAYS_NUMBERS);
        weekDayNumberInMonth = 0;
        // Hour and minute each go up by one and wrap on their own, so at 10:59 the default is
        // 11:00 and at 23:59 it is 00:00.
        hour = (byte) ((Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24);
        min = (byte) ((Calendar.getInstance().get(Calendar.MINUTE) + 1) % 60);
        sec = 0;
    }
}
