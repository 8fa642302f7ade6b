/*
 * Defaults for a new zone, covering the whole day from 00:00 up to 24:00.
 */
package com.mivolin.core_1msmartphone.model.scheduler.time_zone;

class SchedulerTimeZoneConstants {
    static final int DEFAULT_START_HOUR = 0;
    static final int DEFAULT_START_MINUTE = 0;
    static final int DEFAULT_END_HOUR = 24;
    static final int DEFAULT_END_MINUTE = 0;
}
