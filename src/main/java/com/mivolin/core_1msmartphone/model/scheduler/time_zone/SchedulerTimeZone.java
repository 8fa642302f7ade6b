/*
 * Holds one scheduler time zone. A zone is a numbered span of a day, with its start and end given
 * as hour and minute, bound to a system key and a tariff number. Equality and hashing use all
 * seven fields, but the natural ordering uses only the number. Sorting a list of zones therefore
 * orders them by number, and two unequal zones with the same number compare as zero.
 */
package com.mivolin.core_1msmartphone.model.scheduler.time_zone;

import java.io.Serializable;

public class SchedulerTimeZone implements Serializable, Comparable<SchedulerTimeZone> {
    private String mSystemKey;
    /**
     * Position of the zone within its system. compareTo orders by it, and the manager gives a new
     * zone the system's highest number plus one.
     */
    private int mNumber;
    private int mStartTimeHour;
    private int mStartTimeMinute;
    /**
     * The end hour may be 24, with minute 0, to mark the end of the day; the defaults and the
     * whole-day check both rely on this.
     */
    private int mEndTimeHour;
    private int mEndTimeMinute;
    private int mTariffNumber;

    public SchedulerTimeZone(String systemKey, int number, int startTimeHour, int startTimeMinute, int endTimeHour, int endTimeMinute, int tariffNumber) {
        mSystemKey = systemKey;
        mNumber = number;
        mStartTimeHour = startTimeHour;
        mStartTimeMinute = startTimeMinute;
        mEndTimeHour = endTimeHour;
        mEndTimeMinute = endTimeMinute;
        mTariffNumber = tariffNumber;
    }

    public int getStartTimeHour() {
        return mStartTimeHour;
    }

    public void setStartTimeHour(int startTimeHour) {
        mStartTimeHour = startTimeHour;
    }

    public int getStartTimeMinute() {
        return mStartTimeMinute;
    }

    public void setStartTimeMinute(int startTimeMinute) {
        mStartTimeMinute = startTimeMinute;
    }

    public int getEndTimeHour() {
        return mEndTimeHour;
    }

    public void setEndTimeHour(int endTimeHour) {
        mEndTimeHour = endTimeHour;
    }

    public int getEndTimeMinute() {
        return mEndTimeMinute;
    }

    public void setEndTimeMinute(int endTimeMinute) {
        mEndTimeMinute = endTimeMinute;
    }

    public int getTariffNumber() {
        return mTariffNumber;
    }

    public void setTariffNumber(int tariffNumber) {
        mTariffNumber = tariffNumber;
    }

    public String getSystemKey() {
        return mSystemKey;
    }

    public void setSystemKey(String systemKey) {
        mSystemKey = systemKey;
    }

    public int getNumber() {
        return mNumber;
    }

    public void setNumber(int number) {
        mNumber = number;
    }

    @Override
    public int hashCode() {
        // Mixes the key's characters into the hash with a start of 17 and a factor of 31, then
        // folds in the six int fields in order, so zones that equals treats as equal hash alike.
        // mSystemKey must not be null here, because length() on a null reference throws
        // NullPointerException.
        int result = 17;
        String systemKeyStr = mSystemKey;
        int strLen = systemKeyStr.length();
        char[] strChars = new char[strLen];
        systemKeyStr.getChars(0, systemKeyStr.length(), strChars, 0);
        for (int i = 0; i < strLen; i++) {
            result = 31 * result + strChars[i];
        }

        result = result * 31 + mNumber;
        result = result * 31 + mStartTimeHour;
        result = result * 31 + mStartTimeMinute;
        result = result * 31 + mEndTimeHour;
        result = result * 31 + mEndTimeMinute;
        result = result * 31 + mTariffNumber;

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null) return false;

        if (!(o instanceof SchedulerTimeZone)) return false;

        // The field-by-field comparison is in isEqual. Its null checks matter only for other
        // callers, since both arguments are non-null on this path.
        return isEqual(this, (SchedulerTimeZone) o);
    }

    private static boolean isEqual(SchedulerTimeZone schedulerTimeZone1,
                                   SchedulerTimeZone schedulerTimeZone2) {
        return schedulerTimeZone1 != null && schedulerTimeZone2 != null &&
                schedulerTimeZone1.mStartTimeHour == schedulerTimeZone2.mStartTimeHour &&
                schedulerTimeZone1.mStartTimeMinute == schedulerTimeZone2.mStartTimeMinute &&
                schedulerTimeZone1.mEndTimeHour == schedulerTimeZone2.mEndTimeHour &&
                schedulerTimeZone1.mEndTimeMinute == schedulerTimeZone2.mEndTimeMinute &&
                schedulerTimeZone1.mTariffNumber == schedulerTimeZone2.mTariffNumber &&
                schedulerTimeZone1.mNumber == schedulerTimeZone2.mNumber &&
                schedulerTimeZone1.mSystemKey.equals(schedulerTimeZone2.mSystemKey);
    }

    @Override
    public int compareTo(SchedulerTimeZone another) {
        // Orders by number only, so two distinct zones with the same number give 0 even though
        // equals is false. For example, numbers 3 and 5 give -2.
        return mNumber - another.mNumber;
    }
}
