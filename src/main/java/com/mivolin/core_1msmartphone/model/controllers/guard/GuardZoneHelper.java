/*
 * Static utilities behind GuardZoneManager for guard zones. They find zones by key, number,
 * controller or system, store a zone's channel numbers as one divider-joined string and parse it
 * back, generate unused random keys, and reorder zones. They also sync zones with a
 * zone-number-to-channels map taken from a controller. Every method works on collections handed in
 * by the caller; in GuardZoneManager that is its ZONES set, read under a lock. swapZones and
 * updateZonesByChannelsNumbersAndReturnWereChanges change zones in place, and saving them to the
 * database is left to the caller.
 */
package com.mivolin.core_1msmartphone.model.controllers.guard;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.NumberHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class GuardZoneHelper {

    private static final String TAG = "1m_c" + "GuardZoneHelper";
    private static final String TAG_LOG = "c" + "GuardZoneHelper" + " ";

    private static final int KEY_LENGTH = 7;
    /**
     * Separator between channel numbers in the stored string, e.g. channels 3, 7 and 12 are
     * written as "3_7_12".
     */
    private static final String CHANNELS_NUMBERS_DIVIDER = "_";
    private static final String CHANNELS_ABSENT = "";

    /**
     * Linear search returning the first zone whose key equals zoneKey, or null if none does; a
     * null zoneKey never matches.
     */
    static GuardZone getGuardZoneByKey(String zoneKey, Collection<GuardZone> guardZones) {
        for (GuardZone guardZone: guardZones) {
            if (guardZone.getKey().equals(zoneKey)) {
                return guardZone;
            }
        }

        return null;
    }

    /**
     * The result follows the order of zonesKeys, not of allZones, and keys with no zone are
     * skipped; onMoveGuardZone relies on this order so list positions line up with the caller's
     * list.
     */
    static ArrayList<GuardZone> getZonesByKeys(Collection<GuardZone> allZones, Collection<String> zonesKeys) {
        if (allZones == null || zonesKeys == null) {
            return new ArrayList<>();
        }

        ArrayList<GuardZone> zones = new ArrayList<>();

        for (String zoneKey: zonesKeys) {
            GuardZone zone = getGuardZoneByKey(zoneKey, allZones);
            if (zone == null) {
                continue;
            }

            zones.add(zone);
        }

        return zones;
    }

    static ArrayList<String> getKeysOfZones(Collection<GuardZone> zones) {
        if (zones == null) {
            return new ArrayList<>();
        }

        ArrayList<String> zonesKeys = new ArrayList<>();
        for (GuardZone zone: zones) {
            zonesKeys.add(zone.getKey());
        }

        return zonesKeys;
    }

    public static ArrayList<String> getAliases(Collection<GuardZone> zones) {
        ArrayList<String> aliases = new ArrayList<>();
        for (GuardZone zone: zones) {
            aliases.add(zone.getAlias());
        }

        return aliases;
    }

    /**
     * Shows the zone number plus one, e.g. number 2 gives the default name followed by " 3".
     */
    static String createDefaultAliasOfZone(int number) {
        return AppCore.getContext().getString(R.string.guard_zone_default_name) + " " + (number + 1);
    }

    /**
     * Keeps each zone whose controller identifier has a systemKey contained in systemsKeys, in
     * input order.
     */
    public static LinkedHashSet<GuardZone> getGuardsZonesOfSystems(Collection<GuardZone> guardZones, Collection<String> systemsKeys) {
        LinkedHashSet<GuardZone> zones = new LinkedHashSet<>();
        for (GuardZone zone: guardZones) {
            ControllerIdentifier identifier = zone.getControllerIdentifier();
            String systemKey = identifier.systemKey;
            if (systemsKeys.contains(systemKey)) {
                zones.add(zone);
            }
        }

        return zones;
    }

    /**
     * The same number occurs in zones of different controllers, so every caller passes a single
     * controller's zones; the first match wins.
     */
    static GuardZone getGuardZoneByNumber(int number, Collection<GuardZone> guardZones) {
        for (GuardZone guardZone: guardZones) {
            if (guardZone.getNumber() == number) {
                return guardZone;
            }
        }

        return null;
    }

    /**
     * Union of all zones' channels in first-seen order; a channel used by several zones appears
     * once.
     */
    static LinkedHashSet<Integer> getNumbersOfUsedChannelsInGuardZones(Collection<GuardZone> guardZones) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        for (GuardZone guardZone: guardZones) {
            channelsNumbers.addAll(guardZone.getChannelsNumbersOfSensors());
        }

        return channelsNumbers;
    }

    static String convertChannelsNumbersToString(Collection<Integer> channelsNumbers) {
        if (channelsNumbers == null || channelsNumbers.size() == 0) {
            return CHANNELS_ABSENT;
        }

        ArrayList<String> channelsNumbersAsStrings = new ArrayList<>();
        for (Integer number: channelsNumbers) {
            if (number == null) {
                continue;
            }
            channelsNumbersAsStrings.add(number.toString());
        }

        String channelsNumbersAsString = StringHelper.createStringByWordsWithDivider(channelsNumbersAsStrings, CHANNELS_NUMBERS_DIVIDER);

        return channelsNumbersAsString;
    }

    static ArrayList<Integer> convertChannelsValuesToIntegers(String channelsNumbersAsString) {
        String[] substringsWithNumbers = StringHelper.getSubstrings(channelsNumbersAsString, CHANNELS_NUMBERS_DIVIDER);
        ArrayList<Integer> numbers = new ArrayList<>();

        // Each piece that Integer.parseInt rejects is logged and dropped, e.g. "3_x_7" yields [3,
        // 7].
        for (String substring: substringsWithNumbers) {
            try {
                int number = Integer.parseInt(substring);
                numbers.add(number);
            }
            catch (Exception exception) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesToIntegers() ");
            }
        }

        return numbers;
    }

    static String createKey(Collection<GuardZone> existsGuardZones) {
        Collection<String> existsKeys = getKeysOfZones(existsGuardZones);

        final String VALID_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";
        String key = StringHelper.generateRandomString(KEY_LENGTH, VALID_CHARACTERS);

        // Existing keys are collected once up front, and drawing repeats until a key not among
        // them comes out, so the result is unique within existsGuardZones.
        while (existsKeys.contains(key)) {
            key = StringHelper.generateRandomString(KEY_LENGTH, VALID_CHARACTERS);
        }

        return key;
    }

    /**
     * GuardZoneManager moves a zone several places by chaining adjacent calls, e.g. a move from 0
     * to 3 runs (0,1), (1,2), (2,3), which carries the first zone to index 3 and shifts the others
     * down one index.
     */
    static void swapZones(ArrayList<GuardZone> zones, int fromPosition, int toPosition) {
        int zonesCount = zones.size();
        // Out-of-range or equal positions are logged and leave both the list and the display
        // numbers untouched.
        if (zonesCount <= fromPosition || zonesCount <= toPosition || fromPosition < 0 || toPosition < 0 || fromPosition == toPosition) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "swapZones() RETURN" + ", zonesCount = " + zonesCount + ", fromPosition = " + fromPosition + ", toPosition = " + toPosition);
            return;
        }

        try {
            GuardZone guardZoneFrom = zones.get(fromPosition);
            GuardZone guardZoneTo = zones.get(toPosition);

            // Display numbers are set to the new list positions rather than exchanged. For
            // example, moving from 2 to 3 gives the zone at 2 display number 3 and the zone at 3
            // display number 2, and then the list entries trade places.
            guardZoneFrom.setNumberForDisplay(toPosition);
            guardZoneTo.setNumberForDisplay(fromPosition);

            CollectionHelper.swap(zones, fromPosition, toPosition);
        }
        catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "swapZones()" + " Exception = " + exception + ", zones.size = " + zones.size() + ", fromPosition = " + fromPosition + ", toPosition = " + toPosition);
        }
    }

    static HashMap<Integer, Integer> getZonesNumbersByChannelsNumbers(Collection<GuardZone> guardZones) {
        if (guardZones == null) {
            return new HashMap<>();
        }

        HashMap<Integer, Integer> zonesNumbersByChannelsNumbers = new HashMap<>();
        for (GuardZone guardZone: guardZones) {
            LinkedHashSet<Integer> channelsNumbers = guardZone.getChannelsNumbersOfSensors();
            int zoneNumber = guardZone.getNumber();
            for (Integer channelNumber: channelsNumbers) {
                if (channelNumber == null) {
                    continue;
                }

                // When a channel belongs to several zones, put overwrites the earlier entry, so
                // the zone iterated last wins.
                zonesNumbersByChannelsNumbers.put(channelNumber, zoneNumber);
            }
        }

        return zonesNumbersByChannelsNumbers;
    }

    /**
     * For each zone number in the map, the controller's zone with that number takes the map's
     * channels if they differ. A missing zone is created and added to guardZones only when its
     * channel set is non-empty. Returns true when any zone was changed or added, which
     * GuardZoneManager uses to decide whether to save ZONES.
     */
    static boolean updateZonesByChannelsNumbersAndReturnWereChanges(Collection<GuardZone> guardZones, ControllerIdentifier controllerIdentifier, LinkedHashMap<Integer, LinkedHashSet<Integer>> channelsNumbersByZonesNumbers) {
        boolean wereChanges = false;
        for (Integer zoneNumber: channelsNumbersByZonesNumbers.keySet()) {
            if (zoneNumber == null) {
                continue;
            }

            LinkedHashSet<Integer> channelsNumbers = channelsNumbersByZonesNumbers.get(zoneNumber);

            GuardZone guardZone = getGuardZoneByNumber(zoneNumber, getZonesOfController(guardZones, controllerIdentifier));
            if (guardZone != null) {
                if (isChannelsNumbersEqual(guardZone.getChannelsNumbersOfSensors(), channelsNumbers)) {
                    continue;
                }

                guardZone.setChannelsNumbersOfSensors(channelsNumbers);
            }
            else {
                if (channelsNumbers.size() <= 0) {
                    continue;
                }

                // Passing guardZones lets createNewGuardZone see zones added earlier in this loop,
                // so their keys are avoided and display numbers keep increasing.
                GuardZone newGuardZone = createNewGuardZone(zoneNumber, channelsNumbers, guardZones, controllerIdentifier);
                guardZones.add(newGuardZone);
            }

            wereChanges = true;
        }

        return wereChanges;
    }

    /**
     * The key is unique among all zones in guardZones, the alias comes from the zone number, and
     * the display number follows the highest one among this controller's zones.
     */
    private static GuardZone createNewGuardZone(int zoneNumber, LinkedHashSet<Integer> channelsNumbers, Collection<GuardZone> guardZones, ControllerIdentifier controllerIdentifier) {
        String key = createKey(guardZones);

        String alias = createDefaultAliasOfZone(zoneNumber);

        LinkedHashSet<GuardZone> controllerSensorsZones = getZonesOfController(guardZones, controllerIdentifier);
        int numberForDisplay = getNextNumberForDisplay(controllerSensorsZones);

        GuardZone newGuardZone = new GuardZone(key, controllerIdentifier, zoneNumber, alias, channelsNumbers, numberForDisplay);

        return newGuardZone;
    }

    private static int getNextNumberForDisplay(Collection<GuardZone> guardZones) {
        int maxNumber = NumberHelper.getMaxValue(getNumbersForDisplay(guardZones));
        // A negative maximum is treated as no zones and numbering starts at 0; otherwise the
        // result is one past the maximum, e.g. display numbers {0, 1, 4} give 5.
        if (maxNumber < 0) {
            maxNumber = 0;
        } else {
            maxNumber++;
        }

        return maxNumber;
    }

    private static Set<Integer> getNumbersForDisplay(Collection<GuardZone> guardZones) {
        if (guardZones == null) {
            return new HashSet<>();
        }

        Set<Integer> numbers = new HashSet<>();
        for (GuardZone guardZone : guardZones) {
            numbers.add(guardZone.getNumberForDisplay());
        }

        return numbers;
    }

    private static boolean isChannelsNumbersEqual(Collection<Integer> channelsNumbers1, Collection<Integer> channelsNumbers2) {
        return CollectionHelper.isElementsOfCollectionsEquals_Integer(channelsNumbers1, channelsNumbers2);
    }

    /**
     * Возвращает коллекцию всех зон указанного контроллера.
     * @param guardZones Коллекция зон, среди которых выполняется поиск.
     * @param controllerIdentifier Идентификатор контроллера.
     * @return Коллекция зон контроллера
     */
    static LinkedHashSet<GuardZone> getZonesOfController(Collection<GuardZone> guardZones, ControllerIdentifier controllerIdentifier) {
        LinkedHashSet<GuardZone> zones = new LinkedHashSet<>();

        for (GuardZone guardZone: guardZones) {
            ControllerIdentifier identifier = guardZone.getControllerIdentifier();
            // Matching goes through ControllerIdentifier.equals, and the order of guardZones is
            // kept.
            if (!identifier.equals(controllerIdentifier)) {
                continue;
            }

            zones.add(guardZone);
        }

        return zones;
    }
}
