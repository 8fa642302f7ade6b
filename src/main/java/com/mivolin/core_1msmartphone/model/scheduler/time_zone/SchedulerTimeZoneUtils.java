/*
 * Static helpers over collections of time zones: grouping them by system key, selecting the zones
 * of given systems or of a day, and checking how zones cover a day. isZonesOfWholeDay orders zones
 * by start time and tests that they run from 00:00 to 24:00, with each zone ending where the next
 * begins. createFailZonesOfDay scans every minute from 00:00 to 24:00 and marks minutes covered by
 * no zone or by several. It then merges consecutive marked minutes into spans and drops single
 * minutes that are ordinary borders between adjacent zones. Failure spans come back as zones
 * carrying a fixed placeholder key and the number -1.
 */
package com.mivolin.core_1msmartphone.model.scheduler.time_zone;

import com.mivolin.core_1msmartphone.model.scheduler.day.SchedulerDay;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class SchedulerTimeZoneUtils {
    /**
     * Key and number given to every failure zone built in this class.
     */
    private static final String FAIL_ZONE_SYSTEM_KEY = "fail_system_key";
    private static final int FAIL_ZONE_NUMBER = -1;

    static int getMaxNumber(Collection<SchedulerTimeZone> schedulerTimeZones) {
        // Starting at -1 makes an empty collection return -1.
        int max = -1;
        for (SchedulerTimeZone schedulerTimeZone : schedulerTimeZones) {
            int number = schedulerTimeZone.getNumber();
            if (number > max) max = number;
        }

        return max;
    }

    static HashMap<String, List<SchedulerTimeZone>> getZonesBySystemsKeys(Collection<SchedulerTimeZone> schedulerTimeZonesCollection) {
        HashMap<String, List<SchedulerTimeZone>> result = new HashMap<>();
        // Each key's list keeps the input order; callers sort it afterwards.
        for (SchedulerTimeZone schedulerTimeZone : schedulerTimeZonesCollection) {
            List<SchedulerTimeZone> systemKeyZones = result.get(schedulerTimeZone.getSystemKey());
            if (systemKeyZones == null) {
                systemKeyZones = new ArrayList<>();
                result.put(schedulerTimeZone.getSystemKey(), systemKeyZones);
            }
            systemKeyZones.add(schedulerTimeZone);
        }

        return result;
    }

    public static LinkedHashSet<SchedulerTimeZone> getZonesOfSystems(Collection<SchedulerTimeZone> allSchedulerTimeZones,
                                                                     Collection<String> systemKeys) {
        // A set, so zones that equals treats as equal collapse to one, while the order follows the
        // input.
        LinkedHashSet<SchedulerTimeZone> timeZones = new LinkedHashSet<>();
        for (SchedulerTimeZone schedulerTimeZone : allSchedulerTimeZones) {
            if (systemKeys.contains(schedulerTimeZone.getSystemKey())) timeZones.add(schedulerTimeZone);
        }
        return timeZones;
    }

    static List<SchedulerTimeZone> getZonesOfDay(Collection<SchedulerTimeZone> allSchedulerTimeZones,
                                                 SchedulerDay schedulerDay) {
        List<SchedulerTimeZone> zonesOfDay = new ArrayList<>();
        for (SchedulerTimeZone schedulerTimeZone : allSchedulerTimeZones) {
            // A zone belongs to the day only if its system key matches and the day also lists its
            // number.
            if (schedulerTimeZone.getSystemKey().equals(schedulerDay.getSystemKey())
                    && schedulerDay.getTimeZoneNumbers_IntList().contains(schedulerTimeZone.getNumber())) {
                zonesOfDay.add(schedulerTimeZone);
            }
        }

        return zonesOfDay;
    }

    /**
     * Return true if time zones are in the order accord: time from start of day and time up to end of day (24:00)
     */
    public static boolean isZonesOfWholeDay(Collection<SchedulerTimeZone> timeZones) {
        boolean result = false;
        List<SchedulerTimeZone> sortedListOfZones = sortZonesByStartTime(timeZones);

        // An empty collection never covers the day, so the result is false.
        if (sortedListOfZones.size() == 0) return result;

        SchedulerTimeZone firstZoneAfterSort = sortedListOfZones.get(0);
        // Example: 00:00-08:00 with 08:00-24:00 passes both end checks and the continuity check.
        // 00:00-08:00 with 09:00-24:00 passes the end checks but fails continuity.
        if (firstZoneAfterSort.getStartTimeHour() == 0 && firstZoneAfterSort.getStartTimeMinute() == 0) {
            SchedulerTimeZone lastZoneAfterSort = sortedListOfZones.get(sortedListOfZones.size() - 1);
            if (lastZoneAfterSort.getEndTimeHour() == 24 && lastZoneAfterSort.getEndTimeMinute() == 0) {
                result = isZonesUnbroken(sortedListOfZones);
            }
        }

        return result;
    }

    private static List<SchedulerTimeZone> sortZonesByStartTime(Collection<SchedulerTimeZone> schedulerTimeZones) {
        // Selection sort on a copy: it repeatedly takes the zone with the earliest start and
        // removes it, leaving the input unchanged.
        Collection<SchedulerTimeZone> listOfZonesByStartTime = new ArrayList<>(schedulerTimeZones);

        List<SchedulerTimeZone> sortedListOfZonesByStartTime = new ArrayList<>();
        while (listOfZonesByStartTime.size() != 0) {
            SchedulerTimeZone minZone = getMinStartTimeZone(listOfZonesByStartTime);
            // Stops the loop if no minimum is found, so it cannot spin forever.
            if (minZone == null) break;
            // remove uses equals, so it drops one zone equal to the minimum; duplicate equal zones
            // are each taken in turn.
            listOfZonesByStartTime.remove(minZone);
            sortedListOfZonesByStartTime.add(minZone);
        }

        return sortedListOfZonesByStartTime;
    }

    private static SchedulerTimeZone getMinStartTimeZone(Collection<SchedulerTimeZone> schedulerTimeZones) {
        int minStartTime = Integer.MAX_VALUE;
        SchedulerTimeZone minTimeZone = null;
        for (SchedulerTimeZone schedulerTimeZone : schedulerTimeZones) {
            int alphaTimeInMinutes = getTimeAsMinute(schedulerTimeZone.getStartTimeHour(), schedulerTimeZone.getStartTimeMinute());
            // The strict comparison keeps the first zone in iteration order when several share the
            // earliest start.
            if (alphaTimeInMinutes < minStartTime) {
                minTimeZone = schedulerTimeZone;
                minStartTime = alphaTimeInMinutes;
            }
        }
        return minTimeZone;
    }

    private static boolean isZonesUnbroken(List<SchedulerTimeZone> sortedListOfZonesByStartTime) {
        boolean result = true;

        // Zero or one zone has no joins to check, so it counts as unbroken.
        if (sortedListOfZonesByStartTime.size() < 2) return result;

        for (int i = 0; i < sortedListOfZonesByStartTime.size() - 1; i++) {
            SchedulerTimeZone schedulerTimeZone1 = sortedListOfZonesByStartTime.get(i);
            SchedulerTimeZone schedulerTimeZone2 = sortedListOfZonesByStartTime.get(i + 1);

            // Joins must match exactly. A zone starting at 08:00 after one ending at 07:59 counts
            // as a break, and so does an overlap.
            if (schedulerTimeZone1.getEndTimeHour() != schedulerTimeZone2.getStartTimeHour() ||
                    schedulerTimeZone1.getEndTimeMinute() != schedulerTimeZone2.getStartTimeMinute()) {
                result = false;
                break;
            }
        }

        return result;
    }

    public static List<SchedulerTimeZone> createFailZonesOfDay(Collection<SchedulerTimeZone> zones) {
        List<SchedulerTimeZone> failTimeZones = new ArrayList<>();

        // populating the list of time-zones of missing time on time-zone
        for (int hour = 0; hour < 24; hour++) {
            for (int minute = 0; minute < 60; minute++) {
                if (!isTimeInSingleZone(hour, minute, zones)) {
                    failTimeZones.add(createFailedZone(hour, minute, hour, minute));
                }
            }
        }
        // 24:00 is checked separately because the loop stops at 23:59; only a zone ending at 24:00
        // covers it.
        if (!isTimeInSingleZone(24, 0, zones)) {
            failTimeZones.add(createFailedZone(24, 0, 24, 0));
        }

        // converting all missing time on time-zones of missing time on time-zone
        List<SchedulerTimeZone> failLongTimeZones = createFailZonesByMinuteFailZones(failTimeZones);

        // creating a list of time-zones by detected border minutes. This list will remove from result list (border minutes are normal behavior)
        List<SchedulerTimeZone> borderMinutesTimeZones = getBorderMinutesTimeZones(zones);

        // filtering result time-zones with missing time by getBorderMinutesTimeZones list
        List<SchedulerTimeZone> result = new ArrayList<>();
        // Example: zones 00:00-12:00 and 12:00-24:00 mark only 12:00, which is a border, so the
        // result is empty. Zones 00:00-10:00 and 12:00-24:00 leave 10:01-11:59 as one span, which
        // is kept because it is longer than a minute.
        for (SchedulerTimeZone failTimeZone : failLongTimeZones) {
            // A span longer than one minute is always kept. A single minute is kept unless it is a
            // border minute.
            if (failTimeZone.getStartTimeHour() != failTimeZone.getEndTimeHour()
                    || failTimeZone.getStartTimeMinute() != failTimeZone.getEndTimeMinute()
                    || !isInMinuteZones(failTimeZone.getStartTimeHour(), failTimeZone.getStartTimeMinute(), borderMinutesTimeZones)) {
                result.add(failTimeZone);
            }
        }
        return result;
    }

    private static List<SchedulerTimeZone> getBorderMinutesTimeZones(Collection<SchedulerTimeZone> zones) {
        List<SchedulerTimeZone> zonesList = new ArrayList<>(zones);
        List<SchedulerTimeZone> borderZones = new ArrayList<>();

        // A border counts only when another zone, in any iteration order, starts where a zone
        // ends. The break records at most one border per ending zone.
        for (int i = 0; i < zonesList.size(); i++) {
            SchedulerTimeZone zone = zonesList.get(i);
            for (int j = 0; j < zonesList.size(); j++) {
                SchedulerTimeZone timeZone = zonesList.get(j);
                // j != i keeps a zone that starts and ends at the same minute from counting as its
                // own border.
                if (j != i && zone.getEndTimeHour() == timeZone.getStartTimeHour() && zone.getEndTimeMinute() == timeZone.getStartTimeMinute()) {
                    SchedulerTimeZone minuteSchedulerTimeZone = createFailedZone(zone.getEndTimeHour(), zone.getEndTimeMinute(),
                            zone.getEndTimeHour(), zone.getEndTimeMinute());
                    borderZones.add(minuteSchedulerTimeZone);
                    break;
                }
            }
        }

        return borderZones;
    }

    private static boolean isInMinuteZones(int hour, int minute, Collection<SchedulerTimeZone> zones) {
        for (SchedulerTimeZone zone : zones) {
            // Matches only single-minute zones at exactly this hour and minute.
            if (zone.getStartTimeHour() == hour && zone.getEndTimeHour() == hour
                    && zone.getStartTimeMinute() == minute && zone.getEndTimeMinute() == minute)
                return true;
        }
        return false;
    }

    private static boolean isTimeInSingleZone(int hour, int minute, Collection<SchedulerTimeZone> schedulerTimeZones) {
        boolean result = false;

        int zonesCounter = 0;
        for (SchedulerTimeZone zone : schedulerTimeZones) {
            if (isZoneContainTime(hour, minute, zone)) {
                zonesCounter++;
            }
            // Two matches already decide the answer, so counting stops early.
            if (zonesCounter > 1) break;
        }

        // Exactly one zone must contain the minute; none means a gap, and two or more mean an
        // overlap.
        if (zonesCounter == 1) result = true;

        return result;
    }

    private static boolean isZoneContainTime(int hour, int minute, SchedulerTimeZone zone) {
        int testTime = getTimeAsMinute(hour, minute);
        int zoneStartTime = getTimeAsMinute(zone.getStartTimeHour(), zone.getStartTimeMinute());
        int zoneEndTime = getTimeAsMinute(zone.getEndTimeHour(), zone.getEndTimeMinute());

        // Both ends are inclusive, so 08:00-09:00 contains minutes 480 through 540.
        return testTime >= zoneStartTime && testTime <= zoneEndTime;
    }

    private static SchedulerTimeZone createFailedZone(int startTimeHour, int startTimeMinute, int endTimeHour, int endTimeMinute) {
        return new SchedulerTimeZone(FAIL_ZONE_SYSTEM_KEY, FAIL_ZONE_NUMBER, startTimeHour, startTimeMinute,
                endTimeHour, endTimeMinute, FAIL_ZONE_NUMBER);
    }

    private static List<SchedulerTimeZone> createFailZonesByMinuteFailZones(Collection<SchedulerTimeZone> schedulerTimeZones) {
        if (schedulerTimeZones.size() == 0) return new ArrayList<>();

        List<SchedulerTimeZone> failTimeZones = new ArrayList<>();

        // -1 marks that no entry has been read yet. After that, alphaTime holds the end, in
        // minutes, of the previous entry.
        int alphaTime = -1;
        int startHour = -1;
        int startMinute = -1;
        int testedHour = -1;
        int testedMinute = -1;
        for (SchedulerTimeZone minuteSchedulerTimeZone : schedulerTimeZones) {
            // A gap of more than one minute closes the current span at the previous entry's end
            // and starts a new span. The input must be in ascending time order, as the minute scan
            // produces it. For example, 10:00, 10:01 and 11:00 give 10:00-10:01 and then
            // 11:00-11:00.
            if (alphaTime == -1) {
                startHour = minuteSchedulerTimeZone.getStartTimeHour();
                startMinute = minuteSchedulerTimeZone.getStartTimeMinute();
            } else if (getTimeAsMinute(minuteSchedulerTimeZone.getStartTimeHour(),
                    minuteSchedulerTimeZone.getStartTimeMinute()) - alphaTime > 1) {

                failTimeZones.add(new SchedulerTimeZone(FAIL_ZONE_SYSTEM_KEY, FAIL_ZONE_NUMBER, startHour, startMinute,
                        testedHour, testedMinute, FAIL_ZONE_NUMBER));

                startHour = minuteSchedulerTimeZone.getStartTimeHour();
                startMinute = minuteSchedulerTimeZone.getStartTimeMinute();
            }

            testedHour = minuteSchedulerTimeZone.getEndTimeHour();
            testedMinute = minuteSchedulerTimeZone.getEndTimeMinute();

            alphaTime = getTimeAsMinute(testedHour, testedMinute);
        }

        // The last open span is always added after the loop; the empty case has already returned
        // above.
        failTimeZones.add(new SchedulerTimeZone(FAIL_ZONE_SYSTEM_KEY, FAIL_ZONE_NUMBER, startHour, startMinute,
                testedHour, testedMinute, FAIL_ZONE_NUMBER));
        return failTimeZones;
    }

    private static int getTimeAsMinute(int hour, int minute) {
        // Minutes since midnight, so 24:00 is 1440.
        return hour * 60 + minute;
    }
}
