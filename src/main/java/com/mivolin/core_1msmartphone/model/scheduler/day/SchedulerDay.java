/*
 * Holds one scheduler day: the system key it belongs to, its number, an ordered list of time zone
 * numbers and a packed date value. Zone numbers can be set from a list, which is copied, or from
 * text parsed by SchedulerDayUtils, and can be read back in either form. Equality and hashing
 * cover every field, zone order included, while ordering uses only the number.
 */
package com.mivolin.core_1msmartphone.model.scheduler.day;

import com.mivolin.core_1msmartphone.utils.Converter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SchedulerDay implements Serializable, Comparable<SchedulerDay> {

    private String mSystemKey;
    private int mNumber;
    private List<Integer> mTimeZoneNumbers;
    private long mDateData;

    public SchedulerDay(String systemKey, int number, List<Integer> timeZoneNumbers, long dateData){
        mSystemKey = systemKey;
        mNumber = number;
        setTimeZoneNumbers(timeZoneNumbers);
        mDateData = dateData;
    }

    public SchedulerDay(String systemKey, int number, String timeZoneNumbers_str, long dateData){
        mSystemKey = systemKey;
        mNumber = number;
        setTimeZoneNumbers(timeZoneNumbers_str);
        mDateData = dateData;
    }

    /**
     * Keeps insertion order and skips a number already present, so adding 4 to [1, 4] leaves the
     * list unchanged.
     */
    public void addTimeZone(int timeZoneNumber){
        if(!mTimeZoneNumbers.contains(timeZoneNumber)) {
            mTimeZoneNumbers.add(timeZoneNumber);
        }
    }

    public void removeTimeZone(int timeZoneNumber){
        // removes by value, not by index
        mTimeZoneNumbers.remove(Integer.valueOf(timeZoneNumber));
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

    /**
     * Returns the live list, so changes made by the caller alter this day directly.
     */
    public List<Integer> getTimeZoneNumbers_IntList() {
        return mTimeZoneNumbers;
    }

    public String getTimeZoneNumbers_Str() {
        return SchedulerDayUtils.timeZoneNumbersToStr(mTimeZoneNumbers);
    }

    /**
     * The copy keeps later changes to the caller's list away from this day; a null list throws
     * NullPointerException here.
     */
    public void setTimeZoneNumbers(List<Integer> timeZoneNumbers) {
        mTimeZoneNumbers = new ArrayList<>(timeZoneNumbers);
    }

    public void setTimeZoneNumbers(String timeZoneNumbers_str) {
        mTimeZoneNumbers = SchedulerDayUtils.timeZoneNumbersToIntList(timeZoneNumbers_str);
    }

    public long getDateData() {
        return mDateData;
    }

    public void setDateData(long dateData) {
        mDateData = dateData;
    }

    @Override
    public int hashCode() {
        // Folds the key characters, the number, each zone number in order and the date bytes from
        // Converter into one 31-based hash, over the same fields equals compares; mSystemKey must
        // not be null.
        int int_result = 17;
        int str_length = mSystemKey.length();
        char[] chars = new char[str_length];
        mSystemKey.getChars(0, str_length, chars, 0);
        for(char c : chars){
            int_result = 31 * int_result + c;
        }

        int_result = 31 * int_result + mNumber;
        for(int zoneNumber : mTimeZoneNumbers){
            int_result = 31 * int_result + zoneNumber;
        }
        byte[] dateAsBytes = Converter.longToByteArray_8(mDateData, true);
        for(byte b : dateAsBytes){
            int_result = 31 * int_result + b;
        }
        return int_result;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj){
            return true;
        }

        if(obj == null){
            return false;
        }

        if(!(obj instanceof SchedulerDay)){
            return false;
        }

        SchedulerDay another = (SchedulerDay)obj;

        return isEqual(this, another);
    }

    /**
     * Number and date are compared first, then the zone lists position by position, so [1, 2] and
     * [2, 1] are different days; a null list on either side makes the days unequal.
     */
    private static boolean isEqual(SchedulerDay day_1, SchedulerDay day_2) {
        if ((day_1 == null) || (day_2 == null)) {
            return false;
        }

        if(day_1.mNumber != day_2.mNumber){
            return false;
        }

        if(day_1.mDateData != day_2.mDateData){
            return false;
        }

        if(day_1.mTimeZoneNumbers == null || day_2.mTimeZoneNumbers == null){
            return false;
        }

        if(day_1.mTimeZoneNumbers.size() != day_2.mTimeZoneNumbers.size()){
            return false;
        }

        for(int i = 0; i < day_1.mTimeZoneNumbers.size(); i++){
            if(day_1.mTimeZoneNumbers.get(i).intValue() != day_2.mTimeZoneNumbers.get(i).intValue()){
                return false;
            }
        }

        return day_1.mSystemKey.equals(day_2.mSystemKey);

    }

    @Override
    public int compareTo(SchedulerDay o) {
        // Orders days by ascending number only: day 3 against day 5 gives -2, and two days with
        // the same number compare as 0 even when equals is false.
        return mNumber - o.mNumber;
    }
}
