/*
 * Caches scheduler days grouped by system key and keeps that cache in step with the controllers
 * database. Every change is written to the database first, and then updateDaysFromDb rebuilds the
 * whole cache from it, so the cache holds what the database returned. Reading a system's days
 * creates seven default week days when it has none. The day-level helpers find the cached day by
 * key and number before editing its zones through SchedulerTimeZoneManager.
 */
package com.mivolin.core_1msmartphone.model.scheduler.day;

import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.scheduler.time_zone.SchedulerTimeZone;
import com.mivolin.core_1msmartphone.model.scheduler.time_zone.SchedulerTimeZoneManager;
import com.mivolin.core_1msmartphone.model.scheduler.time_zone.SchedulerTimeZoneUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class SchedulerDayManager {

    private static final String TAG = "1m_cSchedulerDayManager";
    private static final String TAG_LOG = "cSchedulerDayManager ";

    private static SchedulerDayManager mInstance;
    /**
     * Maps each system key to its days sorted by number; the map is refilled as a whole under its
     * own lock, which is separate from the lock held by the synchronized methods.
     */
    private final HashMap<String, List<SchedulerDay>> DAYS_BY_SYSTEM_KEYS = new HashMap<>();

    public static synchronized SchedulerDayManager getInstance() {
        if (mInstance == null) {
            mInstance = new SchedulerDayManager();
        }
        return mInstance;
    }

    /**
     * The first getInstance call therefore reads all days from the database.
     */
    private SchedulerDayManager(){
        updateDaysFromDb();
    }

    public synchronized SchedulerDay createNewDay(String systemKey){
        List<SchedulerDay> systemDays = getDaysOfSystem(systemKey);
        // The new number is one above the highest existing one: after the default week days 0 to 6
        // it is 7, and an empty list gives -1, making the new number 0.
        int maxNumber = SchedulerDayUtils.getMaxNumber(systemDays);
        SchedulerDay day = new SchedulerDay(systemKey, maxNumber + 1, new ArrayList<Integer>(), SchedulerDayConstants.DEFAULT_DATE_DATA);
        systemDays.add(day);
        Collections.sort(systemDays);

        ControllersDbManager.getInstance().saveSchedulerDays(Collections.singleton(day));

        updateDaysFromDb();

        return day;
    }

    public void removeDays(Collection<SchedulerDay> days){
        // Zones referenced by the days are gathered and removed before the days are deleted from
        // the database.
        Collection<SchedulerTimeZone> zones = getZonesOfDays(days);
        SchedulerTimeZoneManager.getInstance().removeZones(zones);
        ControllersDbManager.getInstance().removeSchedulerDays(days);
        updateDaysFromDb();
    }

    public void saveDay(SchedulerDay day){
        ControllersDbManager.getInstance().saveSchedulerDays(Collections.singleton(day));
        updateDaysFromDb();
    }

    private Collection<SchedulerTimeZone> getZonesOfDays(Collection<SchedulerDay> days){
        LinkedHashSet<SchedulerTimeZone> result = new LinkedHashSet<>();
        for(SchedulerDay day : days){
            result.addAll(getZonesOfDay(day));
        }
        return result;
    }

    private Collection<SchedulerTimeZone> getZonesOfDay(SchedulerDay day){
        return SchedulerTimeZoneManager.getInstance().getZones(day.getSystemKey(), day.getTimeZoneNumbers_IntList());
    }

    /**
     * Returns a sorted copy of the cached list, but the day objects inside are the cached ones.
     */
    public List<SchedulerDay> getDaysOfSystem(String systemKey){
        List<SchedulerDay> systemDays;
        synchronized (DAYS_BY_SYSTEM_KEYS){
            systemDays = DAYS_BY_SYSTEM_KEYS.get(systemKey);
        }
        // A missing or empty entry causes the seven default week days to be saved and reloaded,
        // and the map is read again; if it is still empty, an empty list is returned.
        if(systemDays == null || systemDays.size() == 0){
            createWeekDays(systemKey);
            synchronized (DAYS_BY_SYSTEM_KEYS){
                systemDays = DAYS_BY_SYSTEM_KEYS.get(systemKey);
            }
            if(systemDays == null || systemDays.size() == 0){
                return new ArrayList<>();
            }
        }
        ArrayList<SchedulerDay> resDays = new ArrayList<>(systemDays);
        Collections.sort(resDays);
        return resDays;
    }

    /**
     * Keeps only days whose packed date names at least one week day, in number order.
     */
    public List<SchedulerDay> getWeekDaysOfSystem(String systemKey){
        List<SchedulerDay> systemDays = getDaysOfSystem(systemKey);
        List<SchedulerDay> resDays =  new ArrayList<>();
        for(SchedulerDay day : systemDays){
            if(SchedulerDayUtils.isWeekDay(day)){
                resDays.add(day);
            }
        }
        return resDays;
    }

    private void createWeekDays(String systemKey){
        List<SchedulerDay> weekDays = SchedulerDayUtils.createWeekDays(systemKey);
        addSchedulerDays(weekDays);
    }

    public synchronized void replaceSchedulerDaysOfSystems(Collection<String> systemKeys, Collection<SchedulerDay> days){
        ControllersDbManager.getInstance().removeSchedulerDaysOfSystems(systemKeys);
        ControllersDbManager.getInstance().saveSchedulerDays(days);
        updateDaysFromDb();
    }

    public synchronized void addSchedulerDays(Collection<SchedulerDay> days){
        ControllersDbManager.getInstance().saveSchedulerDays(days);
        updateDaysFromDb();
    }

    /**
     * The new map is built from the database before the map lock is taken, so readers holding that
     * lock see either the old contents or the complete new contents.
     */
    public synchronized void updateDaysFromDb(){
        Collection<SchedulerDay> days = ControllersDbManager.getInstance().getSchedulerDays();
        HashMap<String, List<SchedulerDay>> res = SchedulerDayUtils.getDaysBySystemsKeys(days);

        synchronized (DAYS_BY_SYSTEM_KEYS) {
            DAYS_BY_SYSTEM_KEYS.clear();
            DAYS_BY_SYSTEM_KEYS.putAll(res);
            for(List<SchedulerDay> daysOfSystem : DAYS_BY_SYSTEM_KEYS.values()){
                Collections.sort(daysOfSystem);
            }
        }
    }

    /**
     * Each system's list is copied, so callers can change the lists without affecting the cache.
     */
    public Map<String, Collection<SchedulerDay>> getDaysBySystemsKeys(){
        LinkedHashMap<String, Collection<SchedulerDay>> res = new LinkedHashMap<>();
        synchronized (DAYS_BY_SYSTEM_KEYS){
            for(String systemKey : DAYS_BY_SYSTEM_KEYS.keySet()){
                List<SchedulerDay> systemDays = DAYS_BY_SYSTEM_KEYS.get(systemKey);
                if(systemDays == null){
                    systemDays = new ArrayList<>();
                }
                res.put(systemKey, new ArrayList<>(systemDays));
            }
        }

        return res;
    }

    public SchedulerDay addNewTimeZone(SchedulerDay day, int startHour) {
        // Only the key and number of the passed day are used; the change goes to the cached day,
        // and null is returned when no day with that number exists.
        SchedulerDay localDay = getDay(day.getSystemKey(), day.getNumber());
        if(localDay == null){
            return null;
        }

        SchedulerTimeZone newZone = SchedulerTimeZoneManager.getInstance().createNewZone(day.getSystemKey(), startHour);

        localDay.addTimeZone(newZone.getNumber());

        saveDay(localDay);

        return localDay;
    }

    public SchedulerDay removeTimeZone(SchedulerDay day, int timeZoneNumber) {
        SchedulerDay localDay = getDay(day.getSystemKey(), day.getNumber());
        if(localDay == null){
            return null;
        }
        localDay.removeTimeZone(timeZoneNumber);
        saveDay(localDay);
        return localDay;
    }

    private SchedulerDay getDay(String systemKey, int number){
        List<SchedulerDay> refreshedDays = getDaysOfSystem(systemKey);
        SchedulerDay day = SchedulerDayUtils.getDayByNumber(refreshedDays, number);
        return day;
    }

    public boolean isZonesCorrect(SchedulerDay day){
        SchedulerDay localDay = getDay(day.getSystemKey(), day.getNumber());
        if(localDay == null){
            return false;
        }

        // The zones come from the passed day's own zone numbers; the cached day only confirms that
        // the day exists.
        Collection<SchedulerTimeZone> zones = SchedulerTimeZoneManager.getInstance().getZones(day.getSystemKey(), day.getTimeZoneNumbers_IntList());
        return SchedulerTimeZoneUtils.isZonesOfWholeDay(zones);
    }
    public boolean canRemoveTimeZone(SchedulerDay day) {
        SchedulerDay localDay = getDay(day.getSystemKey(), day.getNumber());
        if(localDay == null){
            return false;
        }
        // At least one zone must remain, so a day with two zones returns true and a day with one
        // zone returns false.
        return localDay.getTimeZoneNumbers_IntList().size() > 1;
    }
}
