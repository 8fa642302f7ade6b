/*
 * Keeps an in-memory set of all guard zones, loaded from the controllers database when the
 * singleton is first created, and coordinates creating zones, assigning sensor channels and
 * reordering. Most mutations follow one pattern: change zone objects, save them through
 * ControllersDbManager, then reload the whole set with updateGuardZonesFromDb so the cache mirrors
 * the database; updateChannelsOfGuardZonesByControllerParameter instead saves the changed cache
 * without reloading. Reads of ZONES happen under its lock and return new collections, though these
 * hold the same zone instances as the cache.
 */
package com.mivolin.imcontrollers.model.controllers.guard;

import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.model.controllers.Controller;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.imcontrollers.model.controllers.controllershelpers.external_blocks.GuardHelper;
import com.mivolin.imcontrollers.model.controllers.db.ControllersDbManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public class GuardZoneManager {

    private static final String TAG = "1m_c" + GuardZoneManager.class.getSimpleName();
    private static final String TAG_LOG = "c" + GuardZoneManager.class.getSimpleName() + " ";

    private static GuardZoneManager mInstance = null;

    /**
     * Cache of every controller's zones; each access in this class synchronizes on it, and
     * updateGuardZonesFromDb replaces its contents wholesale.
     */
    private final LinkedHashSet<GuardZone> ZONES = new LinkedHashSet<>();

// инициализация ----------------------------------------------------------------------------

    private GuardZoneManager() {
        updateGuardZonesFromDb();
    }

    /**
     * Lazily creates the single instance; the first call reads the database through the
     * constructor.
     */
    public static synchronized GuardZoneManager getInstance() {
        if (mInstance == null) {
            mInstance = new GuardZoneManager();
        }

        return mInstance;
    }

// создание зон ----------------------------------------------------------------------------

    public void createGuardZonesIfNecessary(Controller controller) {
        if (controller.getHelper().getGuardHelper() == null) {
            return;
        }

        final int allNumbersCount = controller.getHelper().getGuardHelper().getMaxCountZones();
        LinkedHashSet<GuardZone> guardZones = getGuardZonesOfController(controller.getIdentifier());
        // Creation runs only when the controller has fewer zones than its guard helper allows;
        // extra zones are left alone.
        if (guardZones.size() < allNumbersCount) {
            createGuardZones(controller, guardZones, allNumbersCount);
        }
    }

    void createGuardZones(Controller controller, Collection<GuardZone> guardZones, int allNumbersCount) {
        // Zone numbers start at 1 and each missing number gets a zone whose display number equals
        // it; e.g. with a maximum of 4 and zones 1 and 3 present, zones 2 and 4 are created.
        for (int i = 1; i <= allNumbersCount; i++) {
            GuardZone guardZone = GuardZoneHelper.getGuardZoneByNumber(i, guardZones);
            if (guardZone == null) {
                createGuardZone(controller, i, i);
            }
        }
    }

    private void createGuardZone(Controller controller, final int num, final int numberPosition) {
        String key;
        synchronized (ZONES) {
            // The key must be unique among all cached zones; since each createGuardZone saves and
            // reloads before returning, the next call in the loop sees this zone's key.
            key = GuardZoneHelper.createKey(ZONES);
        }

        GuardZone guardZone = new GuardZone(key, controller.getIdentifier(), num, numberPosition);
        guardZone.setAlias(GuardZoneHelper.createDefaultAliasOfZone(num));
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createGuardZone() newZone: number = " + guardZone.getNumber() + ", alias = " + guardZone.getAlias() + ", controllerIdentifier = " + guardZone.getControllerIdentifier());
        addGuardZones(Collections.singleton(guardZone));
    }

    public LinkedHashSet<String> getKeysOfGuardZonesOfController(ControllerIdentifier controllerIdentifier) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        synchronized (ZONES) {
            for (GuardZone guardZone: ZONES) {
                if (guardZone.getControllerIdentifier().equals(controllerIdentifier)) {
                    result.add(guardZone.getKey());
                }
            }
        }

        return result;
    }

    public LinkedHashSet<GuardZone> getGuardZonesOfController(ControllerIdentifier controllerIdentifier) {
        synchronized (ZONES) {
            return GuardZoneHelper.getZonesOfController(ZONES, controllerIdentifier);
        }
    }

// работа с бд ----------------------------------------------------------------------------

    public void updateGuardZonesFromDb() {
        synchronized (ZONES) {
            ZONES.clear();
            ZONES.addAll(ControllersDbManager.getInstance().getGuardZones());
        }
    }

    /**
     * Save first, then reload, so ZONES reflects the stored state including the new zones.
     */
    public void addGuardZones(Collection<GuardZone> guardZones) {
        saveGuardZones(guardZones);
        updateGuardZonesFromDb();
    }

    private void saveGuardZones(Collection<GuardZone> guardZones) {
        ControllersDbManager.getInstance().saveGuardZones(guardZones);
    }

    public LinkedHashSet<Integer> getNumbersOfNotUsedChannelsInGuardZonesOfControllerFromChannelsNumbers(ControllerIdentifier controllerIdentifier, Collection<Integer> allNumbers) {
        LinkedHashSet<Integer> usedNumbersInAllGuardZones = getNumbersOfAllChannelsUsedInGuardZonesOfController(controllerIdentifier);

        // Keeps the order of allNumbers and drops each channel already assigned to any zone of
        // this controller; e.g. all {1,2,3,4} with zones using {2,4} gives {1,3}.
        LinkedHashSet<Integer> result = new LinkedHashSet<>(allNumbers);
        result.removeAll(usedNumbersInAllGuardZones);

        return result;
    }

    private LinkedHashSet<Integer> getNumbersOfAllChannelsUsedInGuardZonesOfController(ControllerIdentifier controllerIdentifier) {
        return GuardZoneHelper.getNumbersOfUsedChannelsInGuardZones(getGuardZonesOfController(controllerIdentifier));
    }

// работа с зоной ---------------------------------------

    public GuardZone getGuardZoneByKey(String zoneKey) {
        synchronized (ZONES) {
            return GuardZoneHelper.getGuardZoneByKey(zoneKey, ZONES);
        }
    }

    public void addSensorsToGuardZone(String zoneKey, Collection<Integer> channelsNumbersOfSensors) {
        GuardZone guardZone = getGuardZoneByKey(zoneKey);
        if (guardZone == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addSensorsToGuardZone() RETURN, guardZone == NULL, zoneKey = " + zoneKey);
            return;
        }

        // Changes the cached instance in place, then persists and reloads;
        // removeSensorsFromGuardZone follows the same steps.
        guardZone.addSensors(channelsNumbersOfSensors);
        saveGuardZones(Collections.singleton(guardZone));
        updateGuardZonesFromDb();
    }

    public void removeSensorsFromGuardZone(String zoneKey, Collection<Integer> channelsNumbersOfSensors) {
        GuardZone guardZone = getGuardZoneByKey(zoneKey);
        if (guardZone == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeSensorsFromGuardZone() RETURN, guardZone == NULL, zoneKey = " + zoneKey);
            return;
        }

        guardZone.removeSensors(channelsNumbersOfSensors);
        saveGuardZones(Collections.singleton(guardZone));
        updateGuardZonesFromDb();
    }

    public void onMoveGuardZone(Collection<GuardZone> guardZones, int fromPosition, int toPosition) {
        // Looks up the cached instances by the caller's keys so the list keeps the caller's order;
        // positions refer to that list, and zones no longer cached drop out of it.
        ArrayList<String> zoneKeys = GuardZoneHelper.getKeysOfZones(guardZones);

        ArrayList<GuardZone> newList;
        synchronized (ZONES) {
            newList = GuardZoneHelper.getZonesByKeys(ZONES, zoneKeys);
        }

        // Moves by more than one step are done as a chain of adjacent swaps, so each zone between
        // the two positions shifts by one instead of just trading places with the moved one.
        if (Math.abs(fromPosition - toPosition) > 1) {
            onItemMoveBySeveralPosition(newList, fromPosition, toPosition);
        }
        else {
            onItemMoveByOnePosition(newList, fromPosition, toPosition);
        }

        saveGuardZones(newList);
        updateGuardZonesFromDb();
    }

    private void onItemMoveBySeveralPosition(ArrayList<GuardZone> guardZones, int fromPosition, int toPosition) {
        // Example: from 3 to 0 gives delta 3 and swaps (3,2), (2,1), (1,0), carrying the zone at 3
        // down to 0; from 0 to 2 gives delta -2 and swaps (0,1), (1,2).
        final int deltaPosition = (fromPosition - toPosition);

        for (int i = 0;
             i < Math.abs(deltaPosition);
             i ++) {

            int iPositionFrom;
            int iPositionTo;

            if (deltaPosition > 0) {
                iPositionFrom = fromPosition - i;
                iPositionTo = iPositionFrom - 1;

            }
            else {
                iPositionFrom = fromPosition + i;
                iPositionTo = iPositionFrom + 1;
            }

            onItemMoveByOnePosition(guardZones, iPositionFrom, iPositionTo);
        }
    }

    private void onItemMoveByOnePosition(ArrayList<GuardZone> guardZones, int fromPosition, int toPosition) {
        GuardZoneHelper.swapZones(guardZones, fromPosition, toPosition);
    }

// сенсоры в зонах ----------------------------------------------------------------------------

    public HashMap<Integer, Integer> getZonesNumbersByChannelsNumbers(ControllerIdentifier controllerIdentifier) {
        return GuardZoneHelper.getZonesNumbersByChannelsNumbers(getGuardZonesOfController(controllerIdentifier));
    }

    public void updateChannelsOfGuardZonesByControllerParameter(Controller guard) {
        GuardHelper guardHelper = guard.getGuardHelper();
        if (guardHelper == null) {
            return;
        }

        LinkedHashMap<Integer, LinkedHashSet<Integer>> channelsNumbersByZonesNumbers = guardHelper.getChannelsNumbersByZonesNumbers(guard.getParameters());
        // The update runs under the lock because it may add new zones straight into ZONES; when
        // something changed the whole cache is saved, and no reload follows.
        synchronized (ZONES) {
            boolean areZonesUpdated = GuardZoneHelper.updateZonesByChannelsNumbersAndReturnWereChanges(ZONES, guard.getIdentifier(), channelsNumbersByZonesNumbers);

            if (areZonesUpdated) {
                saveGuardZones(ZONES);
            }
        }
    }

}
