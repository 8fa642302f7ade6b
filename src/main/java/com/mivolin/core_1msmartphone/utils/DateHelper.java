/*
 * Formats and converts times for display: epoch milliseconds and year/month/day values become
 * locale-aware date strings or zero-padded "HH:mm:ss" text, and durations in milliseconds, seconds
 * or minutes become hour-minute strings. Most formatters share one path: split a timestamp into
 * Calendar fields, pass year, 1-based month and day to getDateInLocaleFormat_Short, and pad the
 * time parts with addZeroAtStartIfNecessary. Some methods read fields in the default time zone and
 * others in UTC, so one timestamp can show different clock times across methods. Parse failures
 * give "" or 0 instead of exceptions.
 */
package com.mivolin.core_1msmartphone.utils;

import android.content.Context;
import android.os.SystemClock;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class DateHelper {

    /**
     * Prefix for messages sent to MivoLinLogWriter, as in convertHourMinSecToSec.
     */
    private static final String TAG_LOG = "cDateHelper ";

    private static final String TAG = "1m_cDateHelper";

    private static final TimeZone TIME_ZONE_UTC = TimeZone.getTimeZone("UTC");

    /**
     * Byte.MIN_VALUE (-128) and -1 both lie below every real month, day, hour or year value, so
     * they cannot collide with one.
     */
    public static final byte MONTH_UNDEFINED = Byte.MIN_VALUE;
    public static final byte MONTH_EVERY = -1;

    public static final byte YEAR_UNDEFINED = Byte.MIN_VALUE;
    public static final byte YEAR_EVERY = -1;

    public static final byte MIN_SEC_UNDEFINED = Byte.MIN_VALUE;
    public static final byte MIN_SEC_EVERY = -1;

    public static final byte HOUR_UNDEFINED = Byte.MIN_VALUE;
    public static final byte HOUR_EVERY = -1;

    public static final byte DAY_UNDEFINED = Byte.MIN_VALUE;
    public static final byte DAY_EVERY = -1;
    public static final byte WEEK_DAY_IN_MONTH_ALL = 0;

    /**
     * month is 1-based and shifted to Calendar's 0-based month; e.g. month 4 gives 30, and month 2
     * gives 28 or 29 depending on the year.
     */
    public static int getCountOfDays(int year, int month) {
        GregorianCalendar gc = new GregorianCalendar(year, month - 1, 1);
        return gc.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    /**
     * Convert date to locale format (medium). android.text.format.DateFormat.getMediumDateFormat(context);
     *
     * @param year        - year
     * @param monthOfYear - month, 1-based
     * @param dayOfMonth  - day of month
     */
    public static String getDateInLocaleFormat_Medium(Context context, int year, int monthOfYear, int dayOfMonth) {
        // Create simple date in dd/MM/yyyy
        String dateStr = dayOfMonth + "/" + monthOfYear + "/" + year;
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date date;
        try {
            // Parsing uses the default time zone, giving midnight local time for that day, which
            // the medium formatter then renders.
            date = formatter.parse(dateStr);
        } catch (ParseException e) {
            return "";
        }

        java.text.DateFormat DateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
        return DateFormat.format(date);
    }

    /**
     * Expects exactly "yyyy-MM-dd HH:mm:ss", read in the default time zone, and returns "" when
     * parsing fails.
     */
    public static String convertYyyyMmDdToLocaleFormat_Short_TimeFirst(Context context, String str_date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            date = formatter.parse(str_date);
        } catch (ParseException e) {
            return "";
        }
        return getDateAndTimeInLocaleFormat_Short_TimeFirst(context, date.getTime());
    }

    /**
     * Convert date to locale format (short). java.text.DateFormat.getDateInstance(DateFormat.SHORT, Locale);
     *
     * @param year        - year
     * @param monthOfYear - month, 1-based
     * @param dayOfMonth  - day of month
     */
    public static String getDateInLocaleFormat_Short(Context context, int year, int monthOfYear, int dayOfMonth) {
        // Same string-then-parse step as the medium variant, so an invalid date either rolls over
        // or yields "".
        String dateStr = dayOfMonth + "/" + monthOfYear + "/" + year;
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date date;
        try {
            date = formatter.parse(dateStr);
        } catch (ParseException e) {
            return "";
        }

        // The locale comes from OsHelper rather than the JVM default, so the short date pattern
        // follows that locale.
        Locale locale = OsHelper.getCurLocale(context);
        java.text.DateFormat DateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, locale);
        return DateFormat.format(date);
    }

    /**
     * Reads the date and time in the default time zone and returns the short date followed by the
     * time in brackets, e.g. date + " (09:05:03)".
     */
    public static String getDateAndTimeInLocaleFormat_Short_DateFirst(Context context, long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        String dateStringInLocaleFormat_Short =
                getDateInLocaleFormat_Short(context,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DATE));

        int hh = calendar.get(Calendar.HOUR_OF_DAY);
        int mm = calendar.get(Calendar.MINUTE);
        int ss = calendar.get(Calendar.SECOND);

        String timeString = addZeroAtStartIfNecessary(hh) + ":" + addZeroAtStartIfNecessary(mm) + ":"
                + addZeroAtStartIfNecessary(ss);

        return dateStringInLocaleFormat_Short + " (" + timeString + ")";
    }

    /**
     * Same fields as the DateFirst variant, in the default time zone, but puts the time first and
     * separates with a single space.
     */
    public static String getDateAndTimeInLocaleFormat_Short_TimeFirst(Context context, long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        String dateStringInLocaleFormat_Short =
                getDateInLocaleFormat_Short(context,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DATE));

        int hh = calendar.get(Calendar.HOUR_OF_DAY);
        int mm = calendar.get(Calendar.MINUTE);
        int ss = calendar.get(Calendar.SECOND);

        String timeString = addZeroAtStartIfNecessary(hh) + ":" + addZeroAtStartIfNecessary(mm) + ":"
                + addZeroAtStartIfNecessary(ss);

        return timeString + " " + dateStringInLocaleFormat_Short;
    }

    public static String getDateAndTime_Short_TwoLines(Context context, long timeMillis) {
        // Every space becomes a newline, including any spaces inside the locale's short date
        // pattern, not just the one between date and time.
        return getDateAndTime_Short(context, timeMillis).replace(" ", "\n");
    }

    /**
     * Reads the fields in UTC, not the default zone, so a UTC timestamp shows its UTC clock time;
     * the date part is still built from those UTC values.
     */
    public static String getDateAndTime_Short(Context context, long timeMillis) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TIME_ZONE_UTC);
        calendar.setTimeInMillis(timeMillis);

        String dateStringInLocaleFormat_Short =
                getDateInLocaleFormat_Short(context,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DATE));

        int hh = calendar.get(Calendar.HOUR_OF_DAY);
        int mm = calendar.get(Calendar.MINUTE);
        int ss = calendar.get(Calendar.SECOND);

        String timeString = addZeroAtStartIfNecessary(hh) + ":" + addZeroAtStartIfNecessary(mm) + ":"
                + addZeroAtStartIfNecessary(ss);

        return dateStringInLocaleFormat_Short + " " + timeString;
    }

    /**
     * Returns "dd.MM " and the UTC time on a second line, e.g. day 5 month 3 at 14:07:09 gives
     * "05.03 \n14:07:09".
     */
    public static String getDateAndTime_Short_WithoutYear(long timeMillis) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TIME_ZONE_UTC);
        calendar.setTimeInMillis(timeMillis);

        String dateString = "";
        int month = calendar.get(Calendar.MONTH) + 1;

        dateString += addZeroAtStartIfNecessary(calendar.get(Calendar.DATE)) + "."
                + addZeroAtStartIfNecessary(month) + " ";
        int hh = calendar.get(Calendar.HOUR_OF_DAY);
        int mm = calendar.get(Calendar.MINUTE);
        int ss = calendar.get(Calendar.SECOND);

        String timeString = addZeroAtStartIfNecessary(hh) + ":" + addZeroAtStartIfNecessary(mm) + ":"
                + addZeroAtStartIfNecessary(ss);

        return dateString + '\n' + timeString;
    }

    /**
     * Formats a duration, not a calendar date: whole days, then the remainder as time. E.g.
     * 90061000 ms with prep_days "d" gives 1 day and 3661000 ms left, so "1 d 01:01:01"; zero days
     * omits the prefix.
     */
    public static String getDateAndTime_OffsetFrom1970_01_01_DaysAndTime(String prep_days, long offsetFrom1970_01_01__InMilisec) {

        // These products fit in int (one day is 86400000), so the int arithmetic does not overflow
        // before widening to long.
        long oneDay = 1000 * 60 * 60 * 24;
        long oneHour = 1000 * 60 * 60;
        long oneMin = 1000 * 60;

        long days = offsetFrom1970_01_01__InMilisec / (oneDay);
        long time = offsetFrom1970_01_01__InMilisec - (days * oneDay);

        String res = "";

        if (days != 0)
            res += days + " " + prep_days + " ";

        // time is below one day here, so hh stays under 24 and the casts are safe for non-negative
        // input.
        int hh = (int) (time / oneHour);
        time = time - (hh * oneHour);

        int mm = (int) (time / oneMin);
        time = time - (mm * oneMin);

        int ss = (int) (time / 1000);

        String timeString = addZeroAtStartIfNecessary(hh) + ":" + addZeroAtStartIfNecessary(mm) + ":"
                + addZeroAtStartIfNecessary(ss);

        return res + timeString;
    }

    /**
     * Works on the absolute value and puts the sign in front, e.g. -75 gives "-01:15"; hours above
     * 99 print with more digits.
     */
    public static String convertMinute_HourMinute(int minute) {
        int h = Math.abs(minute) / 60;
        int m = Math.abs(minute) % 60;

        return (minute < 0 ? "-" : "") + addZeroAtStartIfNecessary(h) + ":" + addZeroAtStartIfNecessary(m);
    }

    /**
     * Splits into minutes and seconds and reuses convertMinute_HourMinute, e.g. 3725 gives 62
     * minutes and 5 seconds, so "01:02:05".
     */
    public static String convertSec_HourMinuteSec(int sec) {
        int minute = sec / 60;
        int sec_rest = sec % 60;
        String minute_hour = DateHelper.convertMinute_HourMinute(minute);

        return minute_hour + ":" + addZeroAtStartIfNecessary(sec_rest);
    }

    public static String getTime(long timeMillis) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        // Setting the zone after the millis still changes the fields read below, because Calendar
        // recomputes fields from the stored instant.
        calendar.setTimeZone(TIME_ZONE_UTC);
        int hh = calendar.get(Calendar.HOUR_OF_DAY);
        int mm = calendar.get(Calendar.MINUTE);
        int ss = calendar.get(Calendar.SECOND);

        return addZeroAtStartIfNecessary(hh) + ":" + addZeroAtStartIfNecessary(mm) + ":"
                + addZeroAtStartIfNecessary(ss);
    }

    public static long convertElapsedTimeToEpochTime(long elapsedTimeMillis) {
        long currentTime = System.currentTimeMillis();
        // Estimates the boot moment in wall-clock millis as now minus time since boot.
        long bootTime = currentTime - SystemClock.elapsedRealtime();
        return bootTime + (elapsedTimeMillis / 1000);
    }

    /**
     * Shifts a UTC-based value by the default zone's offset, e.g. with UTC+3 it adds 10800000 ms.
     */
    public static long toLocalTime(long time) {
        return convertTime(time, TIME_ZONE_UTC, TimeZone.getDefault());
    }

    public static long toUTC(long time) {
        return convertTime(time, TimeZone.getDefault(), TIME_ZONE_UTC);
    }

    private static long convertTime(long time, TimeZone fromTimeZone, TimeZone toTimeZone) {
        // The offset is taken at the given instant, so daylight saving in force at that moment is
        // included.
        return time + getTimeZoneOffset(time, fromTimeZone, toTimeZone);
    }

    /**
     * Every branch works out to toOffset minus fromOffset. E.g. from UTC (0) to UTC+3 (10800000):
     * toTimezoneOffset becomes -10800000 and the result is (0 - 10800000) * -1 = 10800000; from
     * UTC-5 to UTC gives 18000000 + 0.
     */
    private static long getTimeZoneOffset(long time, TimeZone fromTimeZone, TimeZone toTimeZone) {
        int fromTimezoneOffset = fromTimeZone.getOffset(time);
        int toTimezoneOffset = toTimeZone.getOffset(time);
        if (fromTimezoneOffset >= 0) {
            if (toTimezoneOffset > 0) {
                toTimezoneOffset = toTimezoneOffset * -1;
            } else {
                toTimezoneOffset = Math.abs(toTimezoneOffset);
            }
            return (fromTimezoneOffset + toTimezoneOffset) * -1;
        } else {
            if (toTimezoneOffset <= 0) {
                toTimezoneOffset = Math.abs(toTimezoneOffset) * -1;
            }
        }
        return Math.abs(fromTimezoneOffset) + (toTimezoneOffset);
    }

    /**
     * Adds the current default-zone offset to the UTC millis, so the result encodes local
     * wall-clock time as if it were UTC; format it with a UTC calendar such as getTime.
     */
    public static long getCurrentLocalTime() {
        long utcTime = System.currentTimeMillis();
        // Return the current time
        return utcTime + getUtcOffset_Milliseconds();
    }

    /**
     * Subtracts exactly 60 minutes while daylight saving is active, e.g. 180 in summer becomes
     * 120.
     */
    public static int getUtcOffset_Minutes_WinterTime() {
        int offset_minutes = getUtcOffset_Minutes();
        if (isCurrentTimeInDaylight_DefaultTimeZone()) {
            offset_minutes -= 60;
        }

        return offset_minutes;
    }

    private static int getUtcOffset_Minutes() {
        // Integer division truncates toward zero, e.g. 19800000 ms gives 330 minutes.
        return getUtcOffset_Milliseconds() / 60 / 1000;
    }

    /**
     * Returns UTC offset of the default time zone at the current moment.
     *
     * @return offset in milliseconds
     */
    public static int getUtcOffset_Milliseconds() {
        TimeZone timeZone = TimeZone.getDefault();
        long curTime = System.currentTimeMillis();
        int offset = timeZone.getOffset(curTime);
        return offset;

    }

    /**
     * Uses the default time zone and "_" between parts, giving month_day_hh_mm_ss padded to two
     * digits after the year.
     */
    public static String getDateAndTimeAsStringForFileName(long timeMillis) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);

        int year_calendar = calendar.get(Calendar.YEAR);
        int month_calendar = calendar.get(Calendar.MONTH) + 1;
        int date_calendar = calendar.get(Calendar.DATE);
        int hh = calendar.get(Calendar.HOUR_OF_DAY);
        int mm = calendar.get(Calendar.MINUTE);
        int ss = calendar.get(Calendar.SECOND);

        return addZeroAtStartIfNecessary(year_calendar) + "_" + addZeroAtStartIfNecessary(month_calendar) + "_"
                + addZeroAtStartIfNecessary(date_calendar) + "_" + addZeroAtStartIfNecessary(hh) + "_"
                + addZeroAtStartIfNecessary(mm) + "_" + addZeroAtStartIfNecessary(ss);

    }

    /**
     * Left-pads with zeros to totalCount characters, e.g. (7, 3) gives "007"; longer numbers are
     * returned unchanged.
     */
    private static String addZerosAtStartIfNecessary(int number, int totalCount) {
        String res = String.valueOf(number);

        int necessaryCount = totalCount - res.length();

        for (int i = 0; i < necessaryCount; i++) {
            res = "0" + res;
        }
        return res;
    }

    /**
     * Pads only to two characters, e.g. 7 gives "07" and 123 stays "123"; a negative single digit
     * such as -5 already has two characters and stays "-5".
     */
    private static String addZeroAtStartIfNecessary(int number) {
        String res = String.valueOf(number);
        if (res.length() < 2) {
            res = "0" + res;
        }

        return res;
    }

    public static String convertMillisecToHoursAndMinutes(int millisec) {
        // Get the hour from milliseconds
        int hour = (millisec / 60 / 60 / 1000);
        String hourString = String.valueOf(hour);
        if (hour > 0)
            hourString = "+" + hourString;
        // Get remaining minutes
        String minute = String.valueOf(Math.abs((millisec / 60 / 1000 % 60)));
        if (minute.length() == 1)
            minute = "0" + minute;
        // Return results
        return hourString + ":" + minute;
    }

    public static String convertMinutesToHoursAndMinutes(int minutes) {
        // Get the hour from minutes
        int hour = minutes / 60;
        String hourString = String.valueOf(hour);
        if (hour > 0)
            hourString = "+" + hourString;

        // Get remainder
        String minute = String.valueOf(Math.abs((minutes % 60)));
        if (minute.length() == 1)
            minute = "0" + minute;
        // Return results
        return hourString + ":" + minute;
    }

    /**
     * Year in UTC, so near midnight on the year boundary it can differ from the local year.
     */
    public static int getYear(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TIME_ZONE_UTC);
        calendar.setTimeInMillis(timeMillis);

        int year_calendar = calendar.get(Calendar.YEAR);
        return year_calendar;
    }

    public static long convertToTimestamp(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        // month is passed straight to Calendar, so it is 0-based here, unlike getCountOfDays.
        calendar.set(year, month, day, hour, minute, second);
        // drop the milliseconds left over from the current time
        return calendar.getTimeInMillis() / 1000 * 1000;
    }

    public static String convertDailyAverageBytePerHourToString_HourMin(byte value) {
        // Each unit of value stands for 4 minutes per hour over 24 hours, e.g. 5 gives 480
        // minutes, so "08:00".
        int minutes = value * 4 * 24;
        int h = minutes / 60;
        int m = minutes % 60;

        return addZeroAtStartIfNecessary(h) + ":" + addZeroAtStartIfNecessary(m);
    }

    private static final Byte[] ARR_ALL_DAYS_NUMBERS = {1, 2, 3, 4, 5, 6, 7};

    /**
     * Holds the day numbers 1 through 7 built from the array above.
     */
    public static final Set<Byte> ALL_DAYS_NUMBERS = new HashSet<Byte>(Arrays.asList(ARR_ALL_DAYS_NUMBERS));

    public static boolean isCurrentTimeInDaylight_DefaultTimeZone() {
        // Zones without daylight saving are answered false without building a Date.
        if (!useDaylightTimeInDefaultTimeZone()) return false;
        Date date = new Date(System.currentTimeMillis());
        return TimeZone.getDefault().inDaylightTime(date);
    }

    public static boolean useDaylightTimeInDefaultTimeZone() {
        return TimeZone.getDefault().useDaylightTime();
    }

    public static String getMonthName(int curMonth) {
        try {
            // curMonth is 1-based; an index outside the array, or any other failure getting the
            // resources, is caught and returns "".
            return AppCore.getContext().getResources().getStringArray(R.array.month_full)[curMonth - 1];
        } catch (Exception e) {
            return "";
        }
    }

    public static int convertMillisecondToMinutes(long timeInMills) {
        // Truncates partial minutes and casts to int, e.g. 119999 ms gives 1.
        return (int) (timeInMills / 1000 / 60);
    }

    /**
     * Parses "H:M:S" into total seconds, e.g. "01:02:03" gives 3723. Fewer than three pieces or a
     * non-numeric piece is caught, logged with the input and turned into 0; pieces after the third
     * are ignored.
     */
    public static long convertHourMinSecToSec(String hours_minutes_sec_str) {
        String hour_min_sec[] = null;
        String str_hour = "";
        String str_min = "";
        String str_sec = "";
        int hour = 0;
        int min = 0;
        int sec = 0;
        try {
            hour_min_sec = StringHelper.getSubstrings(hours_minutes_sec_str, ":");

            str_hour = hour_min_sec[0];
            str_min = hour_min_sec[1];
            str_sec = hour_min_sec[2];

            hour = Integer.parseInt(str_hour);
            min = Integer.parseInt(str_min);
            sec = Integer.parseInt(str_sec);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(
                    TAG_LOG + "convertHourMinSecToSec() Exception = " + e + ", convertHourMinSecToSec = "
                            + hours_minutes_sec_str);
            return 0;
        }
        return hour * 60 * 60 + min * 60 + sec;
    }

}
