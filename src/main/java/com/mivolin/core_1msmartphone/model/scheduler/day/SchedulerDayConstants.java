/*
 * Date value given to each day made by SchedulerDayManager.createNewDay.
 */
package com.mivolin.core_1msmartphone.model.scheduler.day;

class SchedulerDayConstants {
    static long DEFAULT_DATE_DATA = 0L;
}
