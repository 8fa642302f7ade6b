/*
 * Keeps an in-memory cache of scheduler time zones grouped by system key, loaded from
 * ControllersDbManager, and sends every change through the database. Each write (create, save,
 * remove, replace, add) changes the stored zones first and then calls updateZonesFromDb. That call
 * rebuilds the whole cache from what the database returns. Readers hold the map's own lock only
 * briefly and work on copied lists sorted by zone number. getZonesOfDay also uses
 * SchedulerDayManager to attach a newly created zone to a day that has none.
 */
package com.mivolin.core_1msmartphone.model.scheduler.time_zone;

import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.scheduler.day.SchedulerDay;
import com.mivolin.core_1msmartphone.model.scheduler.day.SchedulerDayManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SchedulerTimeZoneManager {
    private static final String TAG = "1m_c" + SchedulerTimeZoneManager.class.getSimpleName();
    private static final String TAG_LOG = "c" + SchedulerTimeZoneManager.class.getSimpleName() + " ";

    //region Fields
    private static SchedulerTimeZoneManager mInstance;

    //system key to scheduler time zone list
    private final HashMap<String, List<SchedulerTimeZone>> ZONES_BY_SYSTEM_KEYS = new HashMap<>();
    //endregion

    //region General
    private SchedulerTimeZoneManager() {
        // The cache is filled once here, so the first getInstance call reads the database.
        updateZonesFromDb();
    }

    public synchronized static SchedulerTimeZoneManager getInstance() {
        if (mInstance == null) {
            mInstance = new SchedulerTimeZoneManager();
        }
        return mInstance;
    }
    //endregion

    public synchronized SchedulerTimeZone createNewZone(String systemKey, int tariffNumber) {
        List<SchedulerTimeZone> zones = getZonesOfSystem(systemKey);
        // getMaxNumber returns -1 when there are no zones, so a system's first zone gets number 0.
        // With existing numbers 0 and 3, the new zone gets 4.
        int maxNumber = SchedulerTimeZoneUtils.getMaxNumber(zones);

        SchedulerTimeZone newTimeZone = new SchedulerTimeZone(systemKey, maxNumber + 1,
                SchedulerTimeZoneConstants.DEFAULT_START_HOUR,
                SchedulerTimeZoneConstants.DEFAULT_START_MINUTE,
                SchedulerTimeZoneConstants.DEFAULT_END_HOUR,
                SchedulerTimeZoneConstants.DEFAULT_END_MINUTE,
                tariffNumber);
        // This list is a copy made by getZonesOfSystem; the cache itself changes only through the
        // reload below.
        zones.add(newTimeZone);
        Collections.sort(zones);

        ControllersDbManager.getInstance().saveSchedulerTimeZones(Collections.singleton(newTimeZone));
        // Reloads so that the new zone appears in the cache as it was read back from the database.
        updateZonesFromDb();

        return newTimeZone;
    }

    public void saveZone(SchedulerTimeZone timeZone) {
        ControllersDbManager.getInstance().saveSchedulerTimeZones(Collections.singleton(timeZone));
        updateZonesFromDb();
    }

    public void removeZones(Collection<SchedulerTimeZone> timeZones) {
        ControllersDbManager.getInstance().removeSchedulerTimeZones(timeZones);
        updateZonesFromDb();
    }

    public List<SchedulerTimeZone> getZonesOfSystem(String systemKey) {
        List<SchedulerTimeZone> zones;
        synchronized (ZONES_BY_SYSTEM_KEYS) {
            zones = ZONES_BY_SYSTEM_KEYS.get(systemKey);
        }
        // An unknown key yields a new empty list rather than null. A known key yields a sorted
        // copy that callers may change without touching the cache, although the zone objects
        // inside it are shared.
        if (zones == null) return new ArrayList<>();
        else {
            zones = new ArrayList<>(zones);
            Collections.sort(zones);
        }
        return zones;
    }

    public List<SchedulerTimeZone> getZonesOfDay(SchedulerDay schedulerDay, int defaultTariff) {
        List<SchedulerTimeZone> timeZones = getZonesOfSystem(schedulerDay.getSystemKey());

        List<SchedulerTimeZone> zonesOfDay = SchedulerTimeZoneUtils.getZonesOfDay(timeZones, schedulerDay);

        // A day with no matching zones gets a new whole-day zone with the default tariff. Its
        // number is added to the day and the day is saved, so later calls find the zone.
        if (zonesOfDay.size() == 0) {
            SchedulerTimeZone schedulerTimeZone = createNewZone(schedulerDay.getSystemKey(), defaultTariff);
            schedulerDay.addTimeZone(schedulerTimeZone.getNumber());
            SchedulerDayManager.getInstance().saveDay(schedulerDay);
            zonesOfDay.add(schedulerTimeZone);
        }

        return zonesOfDay;
    }

    public List<SchedulerTimeZone> getZones(String systemKey, Collection<Integer> zones) {
        List<SchedulerTimeZone> systemZones;
        synchronized (ZONES_BY_SYSTEM_KEYS) {
            systemZones = ZONES_BY_SYSTEM_KEYS.get(systemKey);
        }
        if (systemZones == null) return new ArrayList<>();

        List<SchedulerTimeZone> timeZones = new ArrayList<>();
        for (SchedulerTimeZone schedulerTimeZone : systemZones) {
            // Membership is decided by contains on the collection of numbers; requested numbers
            // that the system lacks are simply skipped.
            if (zones.contains(schedulerTimeZone.getNumber())) {
                timeZones.add(schedulerTimeZone);
            }
        }
        Collections.sort(timeZones);

        return timeZones;
    }

    public synchronized void replaceSchedulerTimeZonesOfSystems(Collection<String> systemKeys,
                                                                Collection<SchedulerTimeZone> schedulerTimeZones) {
        // Removal runs before saving, so the removal step does not delete zones in the new
        // collection whose system is among systemKeys.
        ControllersDbManager.getInstance().removeSchedulerTimeZonesOfSystems(systemKeys);
        ControllersDbManager.getInstance().saveSchedulerTimeZones(schedulerTimeZones);
        updateZonesFromDb();
    }

    public synchronized void addSchedulerTimeZones(Collection<SchedulerTimeZone> schedulerTimeZones) {
        ControllersDbManager.getInstance().saveSchedulerTimeZones(schedulerTimeZones);
        updateZonesFromDb();
    }

    public synchronized void updateZonesFromDb() {
        // The database read and the grouping happen outside the map lock, and only the swap and
        // sort hold it. Readers therefore see either the old content or the new.
        HashMap<String, List<SchedulerTimeZone>> zonesBySystemsKeys =
                SchedulerTimeZoneUtils.getZonesBySystemsKeys(ControllersDbManager.getInstance().getSchedulerTimeZones());
        synchronized (ZONES_BY_SYSTEM_KEYS) {
            ZONES_BY_SYSTEM_KEYS.clear();
            ZONES_BY_SYSTEM_KEYS.putAll(zonesBySystemsKeys);

            Collection<List<SchedulerTimeZone>> schedulerTimeZonesStructs = ZONES_BY_SYSTEM_KEYS.values();
            for (List<SchedulerTimeZone> schedulerTimeZones : schedulerTimeZonesStructs) {
                Collections.sort(schedulerTimeZones);
            }
        }
    }

    public Map<String, Collection<SchedulerTimeZone>> getZonesBySystemsKeys() {
        LinkedHashMap<String, Collection<SchedulerTimeZone>> map = new LinkedHashMap<>();
        synchronized (ZONES_BY_SYSTEM_KEYS) {
            Set<String> systemKeys = ZONES_BY_SYSTEM_KEYS.keySet();
            for (String systemKey : systemKeys) {
                List<SchedulerTimeZone> dayTimeZones = ZONES_BY_SYSTEM_KEYS.get(systemKey);
                // The null case covers a key mapped to null. Each value is copied so that the
                // caller cannot change the cache.
                if (dayTimeZones == null) dayTimeZones = new ArrayList<>();
                map.put(systemKey, new ArrayList<>(dayTimeZones));
            }

            // Also sorts the cached lists in place by number.
            Collection<List<SchedulerTimeZone>> schedulerTimeZonesStructs = ZONES_BY_SYSTEM_KEYS.values();
            for (List<SchedulerTimeZone> schedulerTimeZones : schedulerTimeZonesStructs) {
                Collections.sort(schedulerTimeZones);
            }
        }

        return map;
    }
}
