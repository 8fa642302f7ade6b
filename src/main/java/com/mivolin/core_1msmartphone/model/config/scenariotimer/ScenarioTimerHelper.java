/*
 * Translates a timer's packed 8-byte value to and from a field-by-field TimerDataDetailed, and
 * renders it as localized date, week and time text. Converter splits the long into bytes with
 * SMALL_FIRST, and each field reads or writes one fixed byte index, so packing and unpacking use
 * the same layout. The display methods unpack the long and sort each field by sentinel: -1 means
 * every, -128 means undefined, and seconds -2 to -5 hold a sunrise or sunset code. The week byte
 * holds either a bitmask of days or, with its top bit set, one weekday plus its ordinal in the
 * month.
 */
package com.mivolin.core_1msmartphone.model.config.scenariotimer;

import android.content.Context;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.config.SunriseSunsetHelper;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.DateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ScenarioTimerHelper {

    private static final String TAG = "1m_cScenarioTimerHelper";
    /**
     * Prefix added to messages sent to MivoLinLogWriter.
     */
    private static final String TAG_LOG = "cScenarioTimerHelper ";

    //  индексы байт в данных таймера
    private static final int BYTE_NUMBER_WEEK = 0;
    private static final int BYTE_NUMBER_SEC = 1;
    private static final int BYTE_NUMBER_MIN = 2;
    private static final int BYTE_NUMBER_HOUR = 3;
    private static final int BYTE_NUMBER_DAY = 4;
    private static final int BYTE_NUMBER_MONTH = 5;
    /**
     * The year is the only two-byte field, at indices 6 and 7; addYearToPackedData writes it there
     * and getYearFromPackedData reads it back.
     */
    private static final int BYTE_NUMBER_YEAR_FIRST = 6;
    private static final int COUNT_OF_BYTES_YEAR = 2;
    /**
     * In single-day form, the low three bits hold the weekday number 1 to 7.
     */
    private static final int NUMBER_WEEK_DAY_MASK = 0b00000111;
    /**
     * In single-day form, bits 3 to 6 hold the ordinal of that weekday in the month; 0 means no
     * ordinal.
     */
    private static final int NUMBER_WEEK_DAY_IN_MONTH_MASK = 0b01111000;
    /**
     * Shown in place of any date or time field whose value is -1 (every).
     */
    private static final String ENTITY_FOR_DISPLAY_EVERY = "--";

    private static final boolean SIGNED = false;
    private static final boolean SMALL_FIRST = true;
    /**
     * A decoded year higher than the current calendar year plus this many is turned into -1 (every
     * year).
     */
    public static final int YEAR_PADDING = 20;

    /**
     * Null gives false; otherwise the whole value is unpacked only so that its seconds byte can be
     * tested.
     */
    static boolean isTimerWithSunriseSunset(ScenarioTimer timer) {
        if (timer == null) return false;
        TimerDataDetailed timerDataDetailed = convertPackedDataToDetailedData(timer.getData());
        return isSunriseSunset(timerDataDetailed);
    }

    /**
     * Only these four seconds values mark a sunrise or sunset timer; -1 (every) and -128
     * (undefined) are not among them.
     */
    private static boolean isSunriseSunset(TimerDataDetailed timerDataDetailed) {
        byte sec = timerDataDetailed.sec;
        return sec == -2 || sec == -3 || sec == -4 || sec == -5;
    }

    /**
     * Builds three labelled lines joined by CRLF, in the order date, week, time; each part unpacks
     * the long on its own.
     */
    public static String convertDataForDisplay(Context context, long packedData) {
        String dataDate = convertDataForDisplay_Date(context, packedData);
        String dataWeek = convertDataForDisplay_Week(context, packedData);
        String dataTime = convertDataForDisplay_Time(context, packedData);
        String displayData = "";
        String tmp = "";
        tmp = context.getString(R.string.date_label) + ": ";
        displayData += tmp + dataDate + "\r\n";
        tmp = context.getString(R.string.week_label) + ": ";
        displayData += tmp + dataWeek + "\r\n";
        tmp = context.getString(R.string.time_label) + ": ";
        displayData += tmp + dataTime;

        return displayData;
    }

    public static String convertDataForDisplay_Time(Context context, long packedData) {
        byte[] packedDataBytes = Converter.longToByteArray_8(packedData, SMALL_FIRST);

        return getTimeForDisplay(context, getHourFromPackedData(packedDataBytes), getMinFromPackedData(packedDataBytes), getSecFromPackedData(packedDataBytes));
    }

    public static String convertDataForDisplay_Week(Context context, long packedData) {
        byte[] packedDataBytes = Converter.longToByteArray_8(packedData, SMALL_FIRST);

        return getWeekForDisplay(context, getWeekDaysFromPackedData(packedDataBytes), getDayNumberInMonthFromPackedData(packedDataBytes));
    }

    public static String convertDataForDisplay_Date(Context context, long packedData) {
        byte[] packedDataBytes = Converter.longToByteArray_8(packedData, SMALL_FIRST);

        return getDateForDisplay(context, getYearFromPackedData(packedDataBytes), getMonthFromPackedData(packedDataBytes), getDayFromPackedData(packedDataBytes));
    }

    public static String getTimeForDisplay(Context context, int hour, int minute, int second) {
        String undefined = context.getString(R.string.undefined);
        String timeForDisplay = "";
        String timeSummaryForAllDigitsAreEvery = context.getString(R.string.date_summary_all_time);

        // The order of checks matters. A fully concrete time is formatted directly, and a sunrise
        // or sunset second counts as concrete because only -1 and -128 are excluded. Otherwise all
        // three at -1 gives the all-time summary, any -128 beats a partial -1, and only then is a
        // mix of -1 and real values drawn with dashes. For example, hour -1, minute 30, second 0
        // gives "--:30:00".
        if (isClearTime(hour, minute, second))
            timeForDisplay = getFormattedTime(hour, minute, second);
        else
            timeForDisplay = isAllTime(hour, minute, second) ? timeSummaryForAllDigitsAreEvery
                    : isAnyEntityOfTimeUndefined(hour, minute, second) ? undefined
                    : isSomeEntityOfTimeIsEvery(hour, minute, second) ? getTimeForDisplayForSomeEntityEvery(context, hour, minute, second)
                    : undefined;

        return timeForDisplay;
    }

    /**
     * Pads hour and minute to two digits, and the seconds part brings its own separator, so 7, 5,
     * 30 gives "07:05:30", while a sunrise code gives "07:05 " followed by its name.
     */
    private static String getFormattedTime(int hour, int minute, int second) {
        String time = formatValue_Hour(hour) + ":";
        String hourForDisplay = formatValue_MinSec(minute);
        time += hourForDisplay;
        String secondForDisplay = getSecondForDisplay(second);

        return time + secondForDisplay;
    }

    private static String getSecondForDisplay(int second) {
        return SunriseSunsetHelper.isCodeOfSunriseSunset((byte) second) ? " " + getSunriseSunsetTypeForDisplay(second)
                : ":" + formatValue_MinSec(second);
    }

    /**
     * SunriseSunsetHelper turns the packet value into a code, and that code is used as an index
     * into the sunrise_sunset_types string array, so the array order has to follow the codes.
     */
    private static String getSunriseSunsetTypeForDisplay(int packetValue) {
        int code = SunriseSunsetHelper.getCodeByPacketValue((byte) packetValue);
        Context context = AppCore.getContext();
        List<String> sunriseSunsetTypesForDisplay = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.sunrise_sunset_types)));

        return sunriseSunsetTypesForDisplay.get(code);
    }

    /**
     * Each -1 field becomes "--", so hour 8, minute -1, second -1 gives "08:--:--".
     */
    private static String getTimeForDisplayForSomeEntityEvery(Context context, int hour, int minute, int second) {
        String time = "";
        String hourForDisplay = (hour == -1) ? ENTITY_FOR_DISPLAY_EVERY : formatValue_Hour(hour);
        time = hourForDisplay + ":";
        String minuteForDisplay = (minute == -1) ? ENTITY_FOR_DISPLAY_EVERY : formatValue_MinSec(minute);
        time += minuteForDisplay;
        // getSecondForDisplay already adds its own separator
        String secondForDisplay = (second == -1) ? ":" + ENTITY_FOR_DISPLAY_EVERY : getSecondForDisplay(second);
        time += secondForDisplay;

        return time;
    }

    /**
     * Adds a leading zero to one-character values, so 7 becomes "07" and 12 stays "12".
     */
    private static String formatValue_Hour(int value) {
        String strHour = String.valueOf(value);
        if (strHour.length() < 2) strHour = "0" + strHour;
        return strHour;
    }

    /**
     * Same two-character padding as formatValue_Hour, used for minutes and seconds.
     */
    private static String formatValue_MinSec(int value) {
        String strValue = String.valueOf(value);
        if (strValue.length() < 2) strValue = "0" + strValue;
        return strValue;
    }

    public static String getWeekForDisplay(Context context, Set<Byte> weekDays, int dayNumberInMonth) {
        String weekForDisplay = "";
        String weekSummaryForAllDigitsAreEvery = context.getString(R.string.date_summary_whole_week);
        String weekSummaryNoDays = context.getString(R.string.date_no_any_week_day);

        // Chooses by set size: 7 gives the whole-week summary and 0 the no-day text. Any other
        // size above one gives a comma list, and exactly one gives the single-day form, the only
        // case that uses dayNumberInMonth.
        if (weekDays.size() == 7)
            weekForDisplay = weekSummaryForAllDigitsAreEvery;
        else if (weekDays.size() == 0)
            weekForDisplay = weekSummaryNoDays;
        else if (weekDays.size() > 1)
            weekForDisplay = getWeekForDisplayForSeveralDays(context, weekDays);
        else
            weekForDisplay = getWeekForDisplayForOneDay(context, weekDays, dayNumberInMonth);

        return weekForDisplay;
    }

    private static String getWeekForDisplayForSeveralDays(Context context, Set<Byte> weekDays) {
        String weekForDisplay = "";
        List<String> weekDayNamesList = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.week_day_short_names)));

        // Walks the weekday numbers 1 to 7 rather than the set, so names come out in week order
        // whatever order the set has, and members outside 1 to 7 are ignored. For example, {5, 1,
        // 3} gives the first, third and fifth short names.
        for (byte i = 1; i <= 7; i++) {
            if (CollectionHelper.isByteInCollection(weekDays, i))
                weekForDisplay += weekDayNamesList.get(i - 1) + ", ";
        }
        // Removes the trailing ", "; the length check skips the cut when no day matched and the
        // string is empty.
        if (weekForDisplay.length() > 2)
            weekForDisplay = weekForDisplay.substring(0, weekForDisplay.length() - 2);

        return weekForDisplay;
    }

    /**
     * The weekday indexes the short-name array as day minus one. Ordinal 0 shows the bare name;
     * any other ordinal fills the day_in_month_label_for_summary template with the name and the
     * number.
     */
    private static String getWeekForDisplayForOneDay(Context context, Set<Byte> weekDays, int dayNumberInMonth) {
        if (weekDays.size() < 1) return "";
        byte firstDay = weekDays.iterator().next();

        List<String> weekDayNamesList = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.week_day_short_names)));

        String weekForDisplay = "";

        try {
            weekForDisplay = (dayNumberInMonth == 0) ? weekDayNamesList.get(firstDay - 1)
                    : context.getString(R.string.day_in_month_label_for_summary, weekDayNamesList.get(firstDay - 1), String.valueOf(dayNumberInMonth));
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getWeekForDisplayForOneDay() Exception = " + ex);
        }

        return weekForDisplay;
    }

    private static boolean isAllTime(int hour, int minute, int second) {
        return (hour == -1) && (minute == -1) && (second == -1);
    }

    private static boolean isAnyEntityOfTimeUndefined(int hour, int minute, int second) {
        return (hour == -128) || (minute == -128) || (second == -128);
    }

    private static boolean isClearTime(int hour, int minute, int second) {
        return (hour != -128) && (hour != -1) && (minute != -128) && (minute != -1) && (second != -128) && (second != -1);
    }

    private static boolean isSomeEntityOfTimeIsEvery(int hour, int minute, int second) {
        return (hour == -1) || (minute == -1) || (second == -1);
    }

    /**
     * Uses the same order of checks as getTimeForDisplay. A concrete date goes to the locale short
     * format, all -1 to the every-day summary and any -128 to undefined; a mix of -1 and real
     * values fills a placeholder pattern.
     */
    public static String getDateForDisplay(Context context, int year, int month, int day) {
        String undefined = context.getString(R.string.undefined);
        String dateSummaryForAllDigitsAreEvery = context.getString(R.string.date_summary_all_days);
        String tmpString = "";

        if (isClearDate(year, month, day))
            tmpString = DateHelper.getDateInLocaleFormat_Short(context, year, month, day);
        else if (isAllDate(year, month, day))
            tmpString = dateSummaryForAllDigitsAreEvery;
        else if (isAnyEntityOfDateUndefined(year, month, day))
            tmpString = undefined;
        else if (isSomeEntityOfDateIsEvery(year, month, day))
            tmpString = getDateForDisplayForSomeEntityEvery(context, year, month, day);
        else
            tmpString = undefined;

        return tmpString;
    }

    /**
     * Finds the locale's short date layout by formatting a fixed reference date and swapping its
     * year, month and day numbers for the letters y, m and d. Whether the full reference year
     * appears decides between four-digit and two-digit years. For a day.month.year layout the
     * pattern becomes d.m.y, so year -1, month 5, day 3 gives "03.05.--".
     */
    public static String getDateForDisplayForSomeEntityEvery(Context context, int year, int month, int day) {
        String tmpString = DateHelper.getDateInLocaleFormat_Short(context, 2018, 11, 22);
        boolean isYearFullFormat = tmpString.contains("2018");
        tmpString = isYearFullFormat ? tmpString.replace("2018", "y").replace("11", "m").replace("22", "d")
                : tmpString.replace("18", "y").replace("11", "m").replace("22", "d");
        String strYear = (year == -1) ? ENTITY_FOR_DISPLAY_EVERY : String.valueOf(year);
        String strMonth = (month == -1) ? ENTITY_FOR_DISPLAY_EVERY : String.valueOf(month);
        String strDay = (day == -1) ? ENTITY_FOR_DISPLAY_EVERY : String.valueOf(day);
        // Only a four-digit year is shortened for a two-digit layout, keeping its last two digits;
        // "--" is left as is.
        strYear = (!isYearFullFormat && (strYear.length() == 4) )? strYear.substring(2) : strYear;
        strMonth = (strMonth.length() < 2) ? "0" + strMonth : strMonth;
        strDay = (strDay.length() < 2) ? "0" + strDay : strDay;
        // The values put in contain only digits or dashes, so a later replace never hits a letter
        // that an earlier one inserted.
        tmpString = tmpString.replace("y", strYear).replace("m", strMonth).replace("d", strDay);

        return tmpString;
    }

    /**
     * Unpacks the long once and fills each field through the same byte-index readers that the
     * display methods use.
     */
    public static TimerDataDetailed convertPackedDataToDetailedData(long packedData) {
        TimerDataDetailed timerDataDetailed = new TimerDataDetailed();
        byte[] packedDataBytes = Converter.longToByteArray_8(packedData, SMALL_FIRST);

        timerDataDetailed.year = getYearFromPackedData(packedDataBytes);
        timerDataDetailed.month = getMonthFromPackedData(packedDataBytes);
        timerDataDetailed.day = getDayFromPackedData(packedDataBytes);
        timerDataDetailed.weekDays = getWeekDaysFromPackedData(packedDataBytes);
        timerDataDetailed.weekDayNumberInMonth = getDayNumberInMonthFromPackedData(packedDataBytes);
        timerDataDetailed.hour = getHourFromPackedData(packedDataBytes);
        timerDataDetailed.min = getMinFromPackedData(packedDataBytes);
        timerDataDetailed.sec = getSecFromPackedData(packedDataBytes);

        return timerDataDetailed;
    }

    /**
     * Reads bytes 6 and 7 as the year. A negative result, or one above the YEAR_PADDING limit,
     * becomes -1, so every out-of-range year reads as the every-year value.
     */
    private static int getYearFromPackedData(byte[] packedDataBytes) {
        int tmpYear = -1;
        byte[] yearBytes = new byte[COUNT_OF_BYTES_YEAR];
        System.arraycopy(packedDataBytes, BYTE_NUMBER_YEAR_FIRST, yearBytes, 0, COUNT_OF_BYTES_YEAR);
        tmpYear = Converter.byteArrayToInt(yearBytes, false);
        Calendar c = Calendar.getInstance();
        int maxAllowableYear = c.get(Calendar.YEAR) + YEAR_PADDING;

        return ((tmpYear < 0) || (tmpYear > maxAllowableYear)) ? -1 : tmpYear;
    }

    private static byte getMonthFromPackedData(byte[] packedDataBytes) {
        return packedDataBytes[BYTE_NUMBER_MONTH];
    }

    private static byte getDayFromPackedData(byte[] packedDataBytes) {
        return packedDataBytes[BYTE_NUMBER_DAY];
    }

    private static byte getHourFromPackedData(byte[] packedDataBytes) {
        return packedDataBytes[BYTE_NUMBER_HOUR];
    }

    private static byte getMinFromPackedData(byte[] packedDataBytes) {
        return packedDataBytes[BYTE_NUMBER_MIN];
    }

    private static byte getSecFromPackedData(byte[] packedDataBytes) {
        return packedDataBytes[BYTE_NUMBER_SEC];
    }

    /**
     * A single-day byte yields one day taken from its low three bits. Otherwise bit i set means
     * weekday i + 1, so 0b00010101 gives {1, 3, 5}.
     */
    private static Set<Byte> getWeekDaysFromPackedData(byte[] packedDataBytes) {
        Set<Byte> weekDays = new HashSet<>();
        byte weekDaysByte = packedDataBytes[BYTE_NUMBER_WEEK];
        if (isOnlyOneWeekDayInPackedData(weekDaysByte)) {
            weekDays.add(getDayNumberForOnlyOneWeekDay(weekDaysByte));
        } else {
            // Here the top bit is clear, so the byte is non-negative and the shifts by 7 and 8
            // give 0; only days 1 to 7 can appear, and a zero byte gives an empty set.
            for (int i = 0; i <= 8; i++) {
                byte bit = (byte) ((weekDaysByte >> i) & 1);
                if (bit == 1)
                    weekDays.add((byte) (i + 1));
            }
        }

        return weekDays;
    }

    /**
     * The ordinal exists only in single-day form; a multi-day byte reports 0. For example,
     * 0b10010011 gives weekday 3, and 0b00010000 >> 3 gives ordinal 2.
     */
    private static byte getDayNumberInMonthFromPackedData(byte[] packedDataBytes) {
        byte weekDaysByte = packedDataBytes[BYTE_NUMBER_WEEK];
        if (isOnlyOneWeekDayInPackedData(weekDaysByte))
            return (byte) ((weekDaysByte & NUMBER_WEEK_DAY_IN_MONTH_MASK) >> 3);
        else
            return 0;
    }

    /**
     * Starts from zero, and each add helper unpacks the long, overwrites only its own byte or
     * bytes, and packs it again. The fields sit at separate indices, so the order of the calls
     * does not change the result. Month, day and time values are stored as given, so their -1 and
     * -128 sentinels come back unchanged when unpacked.
     */
    public static long convertDetailedDataToPackedData(TimerDataDetailed timerDataDetailed) {
        long packedData = 0;

        packedData = addYearToPackedData(packedData, timerDataDetailed.year);
        packedData = addMonthToPacketData(packedData, timerDataDetailed.month);
        packedData = addDayToPacketData(packedData, timerDataDetailed.day);
        packedData = addHourToPacketData(packedData, timerDataDetailed.hour);
        packedData = addMinToPacketData(packedData, timerDataDetailed.min);
        packedData = addSecToPacketData(packedData, timerDataDetailed.sec);
        packedData = addWeekToPacketData(packedData, timerDataDetailed.weekDays, timerDataDetailed.weekDayNumberInMonth);

        return packedData;
    }

    /**
     * Writes the year as two bytes at indices 6 and 7, where getYearFromPackedData reads it.
     */
    private static long addYearToPackedData(long packedData, int year) {
        byte[] addingBytes = Converter.intToByteArray_2(year, SMALL_FIRST);
        byte[] packedDataBytes = Converter.longToByteArray_8(packedData, SMALL_FIRST);
        System.arraycopy(addingBytes, 0, packedDataBytes, BYTE_NUMBER_YEAR_FIRST, 2);

        return Converter.byteArrayToLong(packedDataBytes, SIGNED);
    }

    private static long addMonthToPacketData(long packedData, byte month) {
        byte[] packedDataBytes = Converter.longToByteArray_8(packedData, SMALL_FIRST);
        packedDataBytes[BYTE_NUMBER_MONTH] = month;

        return Converter.byteArrayToLong(packedDataBytes, SIGNED);
    }

    private static long addDayToPacketData(long packedData, byte day) {
        byte[] packedDataBytes = Converter.longToByteArray_8(packedData, SMALL_FIRST);
        packedDataBytes[BYTE_NUMBER_DAY] = day;

        return Converter.byteArrayToLong(packedDataBytes, SIGNED);
    }

    private static long addHourToPacketData(long packedData, byte hour) {
        byte[] packedDataBytes = Converter.longToByteArray_8(packedData, SMALL_FIRST);
        packedDataBytes[BYTE_NUMBER_HOUR] = hour;

        return Converter.byteArrayToLong(packedDataBytes, SIGNED);
    }

    private static long addMinToPacketData(long packedData, byte min) {
        byte[] packedDataBytes = Converter.longToByteArray_8(packedData, SMALL_FIRST);
        packedDataBytes[BYTE_NUMBER_MIN] = min;

        return Converter.byteArrayToLong(packedDataBytes, SIGNED);
    }

    private static long addSecToPacketData(long packedData, byte sec) {
        byte[] packedDataBytes = Converter.longToByteArray_8(packedData, SMALL_FIRST);
        packedDataBytes[BYTE_NUMBER_SEC] = sec;

        return Converter.byteArrayToLong(packedDataBytes, SIGNED);
    }

    private static long addWeekToPacketData(long packedData, Set<Byte> weekDays, byte weekDayNumberInMonth) {
        byte weekByte = createWeekByte(weekDays, weekDayNumberInMonth);
        byte[] packedDataBytes = Converter.longToByteArray_8(packedData, SMALL_FIRST);
        packedDataBytes[BYTE_NUMBER_WEEK] = weekByte;

        return Converter.byteArrayToLong(packedDataBytes, SIGNED);
    }

    /**
     * An empty set or one larger than seven gives 0, which unpacks as an empty day set. One day
     * uses the flagged single-day form so that an ordinal can be kept; two or more use a plain
     * bitmask.
     */
    private static byte createWeekByte(Set<Byte> weekDays, byte dayNumberInMonth) {
        byte weekByte;
        if ((weekDays.size() == 0) || (weekDays.size() > 7))
            weekByte = 0;
        else if (weekDays.size() == 1)
            weekByte = createWeekByteForOnlyOneWeekDay(weekDays.iterator().next(), dayNumberInMonth);
        else
            weekByte = createWeekByteForSeveralWeekDays(weekDays);

        return weekByte;
    }

    /**
     * Sets bit (day - 1) for each day, so {1, 3, 5} gives 0b00010101. For days 1 to 7 the top bit
     * stays clear, so the byte is not read back as single-day form.
     */
    private static byte createWeekByteForSeveralWeekDays(Set<Byte> weekDays) {
        int weekByte = 0;

        for (byte dayNumber : weekDays) {
            weekByte |= (1 << (dayNumber - 1));
        }

        return (byte) weekByte;
    }

    /**
     * Puts the weekday in bits 0 to 2, the ordinal in bits 3 to 6 and the flag in bit 7. Weekday 3
     * with ordinal 2 gives 3 | 16 | 128 = 147, stored as byte -109. The weekday has to stay within
     * 1 to 7 and the ordinal within 0 to 15, or they reach into the neighbouring bits.
     */
    private static byte createWeekByteForOnlyOneWeekDay(byte oneWeekDay, byte dayNumberInMonth) {
        int weekByte = 0;

        weekByte |= oneWeekDay;
        weekByte |= (dayNumberInMonth << 3);
        weekByte |= 0b10000000;    // помечаем байт - только один день недели записан

        return (byte) weekByte;
    }

    private static byte getDayNumberForOnlyOneWeekDay(byte weekDays) {
        return (byte) ((weekDays & NUMBER_WEEK_DAY_MASK));
    }

    /**
     * The byte is sign-extended when promoted to int, so bit 8 of the int equals the byte's top
     * bit, which is 1 for every negative byte, including any with the single-day flag.
     */
    private static boolean isOnlyOneWeekDayInPackedData(byte weekDays) {
        byte bit = (byte) ((weekDays >> 8) & 1);        // получаем 7-ой бит, если равен 1, то только один день недели записан
        return (bit == 1);
    }

    private static boolean isAllDate(int year, int month, int day) {
        return (year == -1) && (month == -1) && (day == -1);
    }

    private static boolean isAnyEntityOfDateUndefined(int year, int month, int day) {
        return (year == -128) || (month == -128) || (day == -128);
    }

    /**
     * A year read by getYearFromPackedData is always -1 or non-negative, so for unpacked data only
     * month and day can match -128.
     */
    private static boolean isClearDate(int year, int month, int day) {
        return (year != -128) && (year != -1) && (month != -128) && (month != -1) && (day != -128) && (day != -1);
    }

    private static boolean isSomeEntityOfDateIsEvery(int year, int month, int day) {
        return (year == -1) || (month == -1) || (day == -1);
    }

    /**
     * Linear scan that returns the first timer whose key equals keyToSearch, or null when none
     * does.
     */
    public static ScenarioTimer getTimerByKey(Collection<ScenarioTimer> timersCollection, String keyToSearch) {
        for (ScenarioTimer timer : timersCollection) {
            if (timer.getKey().equals(keyToSearch))
                return timer;
        }
        return null;
    }

    /**
     * Keeps the order of timerKeysNeeds and takes the first timer with each key. Keys with no
     * timer are skipped, and a timer found again for a repeated key is stored only once.
     */
    static LinkedHashSet<ScenarioTimer> getTimersByKeys(Collection<String> timerKeysNeeds, Collection<ScenarioTimer> allTimersCollection) {
        LinkedHashSet<ScenarioTimer> resultCollection = new LinkedHashSet<>();
        for (String keyFromCollection_A : timerKeysNeeds) {
            for (ScenarioTimer itemFromCollection_B : allTimersCollection) {
                if (itemFromCollection_B.getKey().equals(keyFromCollection_A)) {
                    resultCollection.add(itemFromCollection_B);
                    break;
                }
            }
        }
        return resultCollection;
    }
}
