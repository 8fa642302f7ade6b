/*
 * Helpers behind the scheduler day model and its manager: they group and filter days by system
 * key, convert zone number lists to and from text through StringHelper, and build the seven
 * default week days, each with a packed date naming one week day. Text parsing logs bad input and
 * skips it instead of throwing.
 */
package com.mivolin.core_1msmartphone.model.scheduler.day;

import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimerHelper;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.TimerDataDetailed;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SchedulerDayUtils {

    private static final String TAG = "1m_cSchedulerDayUtils";
    private static final String TAG_LOG = "cSchedulerDayUtils ";

    static int getMaxNumber(Collection<SchedulerDay> days){
        // Starting at -1 means an empty collection returns -1, which createNewDay turns into
        // number 0; numbers 0, 3 and 5 give 5.
        int maxNumber = -1;
        for(SchedulerDay day : days){
            if(day.getNumber() > maxNumber) {
                maxNumber = day.getNumber();
            }
        }
        return maxNumber;
    }

    /**
     * Groups days by key and keeps the input order inside each group; the manager sorts the lists
     * afterwards.
     */
    static HashMap<String, List<SchedulerDay>> getDaysBySystemsKeys(Collection<SchedulerDay> days){
        HashMap<String, List<SchedulerDay>> res = new HashMap<>();
        for(SchedulerDay day : days){
            List<SchedulerDay> systemDays = res.get(day.getSystemKey());
            if(systemDays == null){
                systemDays = new ArrayList<>();
                res.put(day.getSystemKey(), systemDays);
            }
            systemDays.add(day);
        }
        return res;
    }

    /**
     * The result keeps the order of allDays, and days that are equal by equals and hashCode appear
     * once.
     */
    public static LinkedHashSet<SchedulerDay> getDaysOfSystems(Collection<SchedulerDay> allDays, Collection<String> systemsKeys){
        LinkedHashSet<SchedulerDay> result = new LinkedHashSet<>();
        for(SchedulerDay day : allDays){
            if(systemsKeys.contains(day.getSystemKey())){
                result.add(day);
            }
        }
        return result;
    }

    /**
     * Null entries are dropped before joining, so [1, null, 3] is written as the words 1 and 3.
     */
    static String timeZoneNumbersToStr(Collection<Integer> timeZoneNumbers){
        Collection<String> numbers_str = new ArrayList<>();
        for(Integer num : timeZoneNumbers){
            if(num != null) {
                numbers_str.add(String.valueOf(num));
            }
        }
        return StringHelper.createStringByWords(numbers_str);
    }

    static List<Integer> timeZoneNumbersToIntList(String timeZoneNumbers_str){
        List<Integer> res = new ArrayList<>();
        // Null or empty text gives an empty list; if splitting fails, the error is logged and an
        // empty list is returned, and each word that is not an integer is logged and skipped, so
        // the words 1, x, 3 give [1, 3].
        if(timeZoneNumbers_str == null || timeZoneNumbers_str.equals("")){
            return res;
        }

        String[] words;
        try{
            words = StringHelper.getWords(timeZoneNumbers_str);
        } catch (Exception ex){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "timeZoneNumbersToIntList() 1 Exception = " + ex
                    + ", timeZonesNumbersStr = " + timeZoneNumbers_str);
            return res;
        }

        for(String str : words) {
            try {
                int num_int = Integer.parseInt(str);
                res.add(num_int);
            } catch (Exception ex) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "timeZoneNumbersToIntList() 2 Exception = " + ex
                        + ", timeZonesNumbersStr = " + timeZoneNumbers_str);
            }
        }
        return res;
    }

    /**
     * Days are numbered 0 to 6, matching their index.
     */
    static List<SchedulerDay> createWeekDays(String systemKey){
        List<SchedulerDay> days = new ArrayList<>();
        for(int i = 0; i < 7; i++) {
            SchedulerDay day = createWeekDay(systemKey, i);
            days.add(day);
        }
        return days;
    }

    private static SchedulerDay createWeekDay(String systemKey, int weekDayIndex){
        long dateData = createDateDataForWeekDay(weekDayIndex);
        return new SchedulerDay(systemKey, weekDayIndex, new ArrayList<Integer>(), dateData);
    }

    /**
     * Hour, minute and second are set to -1 and only the week day is filled in: index 0 stores
     * week day 1 and index 6 stores 7.
     */
    private static long createDateDataForWeekDay(int weekDayIndex){
        TimerDataDetailed data = new TimerDataDetailed();
        data.hour = -1;
        data.min = -1;
        data.sec = -1;
        // week days in the packed data are numbered from 1
        Set<Byte> weekDays = new LinkedHashSet<>();
        weekDays.add((byte)(weekDayIndex + 1));
        data.weekDays = weekDays;
        return ScenarioTimerHelper.convertDetailedDataToPackedData(data);
    }

    /**
     * True when the unpacked date lists one or more week days, as the defaults from createWeekDays
     * do.
     */
    public static boolean isWeekDay(SchedulerDay day){
        TimerDataDetailed data = ScenarioTimerHelper.convertPackedDataToDetailedData(day.getDateData());
        return data.weekDays.size() > 0;
    }

    /**
     * Returns the first day with that number, or null when none matches.
     */
    static SchedulerDay getDayByNumber(Collection<SchedulerDay> days, int number){
        for(SchedulerDay day : days){
            if(day.getNumber() == number){
                return day;
            }
        }
        return null;
    }
}
