/*
 * Encodes the current local time as 8 bytes for a device and turns device timestamps into display
 * text. Timestamps are sorted by calendar year into three kinds. Those within a year of now show
 * date and time. Those from 2000 up to two years back show only the time of day. All others are
 * shown as days and time elapsed since 1970-01-01, with a start-time label.
 */
package com.mivolin.core_1msmartphone.model.time;

import android.content.Context;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.DateHelper;

public class ImTimeHelper {

    private static final String TAG = "1m_cImTimeHelper";

    private static final String TAG_LOG = "cImTimeHelper ";

    /**
     * Current local time in milliseconds, packed by Converter into 8 bytes.
     */
    public static byte[] getCurrentTimeForDevice(){
        return Converter.longToByteArray_8(DateHelper.getCurrentLocalTime(), true);
    }

    /**
     * Integer division drops the milliseconds, so 1999 ms becomes 1 second.
     */
    public static byte[] getCurrentTimeForDevice_Sec(){
        // переводим в секунды
        return Converter.longToByteArray_8(DateHelper.getCurrentLocalTime()/1000, true);
    }

    /**
     * Years below this mean the timestamp counts time from device start rather than a calendar
     * date.
     */
    private static final int MIN_YEAR_FOR_TIME_WITHOUT_DATE = 2000;

    /**
     * Branch order matters. The first test catches the previous year, so the second only sees
     * years from 2000 to two years back. The last branch takes years before 2000 and also years
     * more than one ahead of now. Only the first branch uses the context argument; the last reads
     * strings from AppCore's context.
     */
    public static String mapTimeForUi(Context context, long timeMillis) {
        String timeText = "";

        if(true == isTimeWithCorrectDate(timeMillis)) {
            timeText = DateHelper.getDateAndTime_Short(context, timeMillis);
        }else if(true == isCorrectTimeWithoutDate(timeMillis)){
            timeText = DateHelper.getTime(timeMillis);
        }else{

            String dayLabelShort = AppCore.getContext().getString(R.string.day_label_short);
            timeText = DateHelper.getDateAndTime_OffsetFrom1970_01_01_DaysAndTime(dayLabelShort, timeMillis)
                    + " " + AppCore.getContext().getString(R.string.statistics_start_time_label);
        }

        return timeText;
    }

    /**
     * Same classification as mapTimeForUi, but with the two-line date format and a line break
     * before the start label.
     */
    public static String mapTimeForUi_SeveralLines(Context context, long timeMillis) {
        String timeText = "";

        if(true == isTimeWithCorrectDate(timeMillis)) {
            timeText = DateHelper.getDateAndTime_Short_TwoLines(context, timeMillis);
        }else if(true == isCorrectTimeWithoutDate(timeMillis)){
            timeText = DateHelper.getTime(timeMillis);
        }else{

            String dayLabelShort = AppCore.getContext().getString(R.string.day_label_short);
            timeText = DateHelper.getDateAndTime_OffsetFrom1970_01_01_DaysAndTime(dayLabelShort, timeMillis)
                    + "\n" + AppCore.getContext().getString(R.string.statistics_start_time_label);
        }

        return timeText;
    }

    /**
     * Inclusive window of the current year plus or minus one, compared by year number only.
     */
    public static boolean isTimeWithCorrectDate(long timeMillis) {
        long currentYear = DateHelper.getYear(System.currentTimeMillis());
        long timeYear = DateHelper.getYear(timeMillis);

        boolean isYearCorrect = timeYear >= (currentYear - 1)
                && timeYear <= (currentYear + 1);
        return isYearCorrect;
    }

    private static boolean isCorrectTimeWithoutDate(long timeMillis) {
        long currentYear = DateHelper.getYear(System.currentTimeMillis());
        int timeYear = DateHelper.getYear(timeMillis);

        boolean isYearCorrect = timeYear >= MIN_YEAR_FOR_TIME_WITHOUT_DATE
                && timeYear < currentYear;
        return isYearCorrect;
    }

    /**
     * True for any year before 2000, which the display code treats as elapsed time since device
     * start.
     */
    public static boolean isTimeFromStartWorkOfDevice(long timeMillis) {
        int timeYear = DateHelper.getYear(timeMillis);

        boolean isYearTimeFromStartWork = timeYear < MIN_YEAR_FOR_TIME_WITHOUT_DATE;
        return isYearTimeFromStartWork;
    }

    /**
     * Accepts any year up to the current one, including pre-2000 elapsed-time values.
     */
    public static boolean isTimeCorrect(long timeMillis) {
        long currentYear = DateHelper.getYear(System.currentTimeMillis());
        int timeYear = DateHelper.getYear(timeMillis);

        boolean isYearTimeFromStartWork = timeYear <= currentYear;
        return isYearTimeFromStartWork;
    }

    /**
     * Seconds are scaled to milliseconds and shown as an offset from 1970-01-01. For example,
     * 90061 seconds is one day, one hour, one minute and one second.
     */
    public static String convertSecondToHourMinSec(long second){
        return DateHelper.getDateAndTime_OffsetFrom1970_01_01_DaysAndTime(AppCore.getContext().getString(R.string.day_label_short), second * 1000);
    }

    public static String convertMinutesToHourMinutes(int minutes){
        return DateHelper.convertMinute_HourMinute(minutes);
    }

    /**
     * The hour is widened to long before multiplying. The minute and second terms stay int. For
     * example, 1 h 2 min 3 s gives 3600 + 120 + 3 = 3723.
     */
    public static long convertToSecond(int hour, int min, int second){
        return ((long) hour * 3600) + (min * 60) + (second * 1);
    }
}
