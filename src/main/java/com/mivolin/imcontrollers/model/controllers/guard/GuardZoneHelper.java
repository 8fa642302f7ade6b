/*
 * Static operations over collections of GuardZone: generating unique keys, converting channel sets
 * to and from an underscore-separated string, lookups by key, number, controller or system, and
 * reordering. Most methods only read the zones they are given; swapZones changes display numbers
 * and list order, and updateZonesByChannelsNumbersAndReturnWereChanges mutates both the zones and
 * the collection itself by adding new zones. New zones created there take a key checked against
 * the whole collection and a display number one past the highest among the same controller's
 * zones.
 */
package com.mivolin.imcontrollers.model.controllers.guard;

import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.imcontrollers.utils.CollectionHelper;
import com.mivolin.imcontrollers.utils.NumberHelper;
import com.mivolin.imcontrollers.utils.StringHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class GuardZoneHelper {

    private static final String TAG = "1m_c" + GuardZoneHelper.class.getSimpleName();
    private static final String TAG_LOG = "c" + GuardZoneHelper.class.getSimpleName() + " ";

    private static final String CHANNELS_NUMBERS_DIVIDER = "_";
    private static final String CHANNELS_ABSENT = "";
    private static final int KEY_LENGTH = 7;
    private static final String KEY_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";

    static String createKey(Collection<GuardZone> guardsZones) {
        Collection<String> keys = getKeysOfZones(guardsZones);

        // Draws 7 characters from a 62-character alphabet and redraws until the result matches no
        // existing key; a null collection yields an empty key list, so the first draw is accepted.
        String result = StringHelper.generateRandomString(KEY_LENGTH, KEY_CHARACTERS);
        while (keys.contains(result)) {
            result = StringHelper.generateRandomString(KEY_LENGTH, KEY_CHARACTERS);
        }

        return result;
    }

    static ArrayList<String> getKeysOfZones(Collection<GuardZone> guardsZones) {
        if (guardsZones == null) {
            return new ArrayList<>();
        }

        ArrayList<String> result = new ArrayList<>();

        for (GuardZone guardZone: guardsZones) {
            result.add(guardZone.getKey());
        }

        return result;
    }

    /**
     * Appends one more than the number to the localized default name, so zone number 0 yields
     * suffix 1 and zone number 3 yields suffix 4.
     */
    static String createDefaultAliasOfZone(int numberZone) {
        return App.getContext().getString(R.string.guard_zone_default_name) + " " + (numberZone + 1);
    }

    static String convertChannelsNumbersToString(Collection<Integer> channelsNumbers) {
        // Null or empty input gives the empty string; null entries are skipped before the
        // remaining numbers are handed to StringHelper with the underscore divider.
        if (channelsNumbers == null
                || channelsNumbers.size() == 0) {
            return CHANNELS_ABSENT;
        }

        ArrayList<String> channelsValues = new ArrayList<>();
        for (Integer channelNumber: channelsNumbers) {
            if (channelNumber != null) {
                channelsValues.add(channelNumber.toString());
            }
        }

        return StringHelper.createStringByWordsWithDivider(channelsValues, CHANNELS_NUMBERS_DIVIDER);
    }

    static ArrayList<Integer> convertChannelsValuesToIntegers(String channelsValues) {
        String[] values = StringHelper.getSubstrings(channelsValues, CHANNELS_NUMBERS_DIVIDER);
        ArrayList<Integer> result = new ArrayList<>();

        // A piece that fails to parse is logged and dropped rather than thrown, so the result can
        // be shorter than the number of pieces.
        for (String value: values) {
            try {
                result.add(Integer.parseInt(value));
            }
            catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesToIntegers() ");
            }
        }

        return result;
    }

    public static LinkedHashSet<GuardZone> getGuardsZonesOfSystems(Collection<GuardZone> guardsZones, Collection<String> systemsKeys) {
        LinkedHashSet<GuardZone> result = new LinkedHashSet<>();
        for (GuardZone guardZone: guardsZones) {
            // Keeps zones whose controller's system key is in systemsKeys, in the order of the
            // input.
            if (systemsKeys.contains(guardZone.getControllerIdentifier().systemKey)) {
                result.add(guardZone);
            }
        }

        return result;
    }

    /**
     * Returns the first zone with this number, or null; the number is not tied to a controller
     * here, so the collection passed in decides which controller's zones are searched.
     */
    static GuardZone getGuardZoneByNumber(int zoneNumber, Collection<GuardZone> guardsZones) {
        for (GuardZone guardZone: guardsZones) {
            if (guardZone.getNumber() == zoneNumber) {
                return guardZone;
            }
        }

        return null;
    }

    static LinkedHashSet<Integer> getNumbersOfUsedChannelsInGuardZones(Collection<GuardZone> guardZones) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        for (GuardZone guardZone: guardZones) {
            // getChannelsNumbersOfSensors returns a copy, so gathering here leaves the zones
            // untouched; a channel used by several zones appears once.
            result.addAll(guardZone.getChannelsNumbersOfSensors());
        }

        return result;
    }

    /**
     * Both display numbers are set to the opposite position before the elements swap, so after
     * swapping zones at 1 and 3 the zone now at index 1 has display number 1 and the one at index
     * 3 has 3. Out-of-range or equal positions are logged and ignored.
     */
    static void swapZones(ArrayList<GuardZone> guardZones, int fromPosition, int toPosition) {
        final int zonesCount = guardZones.size();
        if (zonesCount <= fromPosition
                || zonesCount <= toPosition
                || fromPosition < 0
                || toPosition < 0
                || fromPosition == toPosition) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "swapZones() RETURN"
                    + ", zonesCount = " + zonesCount
                    + ", fromPosition = " + fromPosition
                    + ", toPosition = " + toPosition);
            return;
        }

        try {
            GuardZone guardZoneFromPosition = guardZones.get(fromPosition);
            GuardZone guardZoneToPosition = guardZones.get(toPosition);
            guardZoneFromPosition.setNumberForDisplay(toPosition);
            guardZoneToPosition.setNumberForDisplay(fromPosition);
            CollectionHelper.swap(guardZones, fromPosition, toPosition);
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "swapZones() Exception = " + e + ", zones.size = " + guardZones.size() + ", fromPosition = " + fromPosition + ", toPosition = " + toPosition);
        }
    }

    static ArrayList<GuardZone> getZonesByKeys(Collection<GuardZone> guardZones, Collection<String> keys) {
        if (guardZones == null
                || keys == null) {
            return new ArrayList<>();
        }

        ArrayList<GuardZone> result = new ArrayList<>();
        // Result follows the order of keys, not of guardZones; keys without a matching zone are
        // skipped.
        for (String key: keys) {
            GuardZone guardZone = getGuardZoneByKey(key, guardZones);
            if (guardZone != null) {
                result.add(guardZone);
            }
        }

        return result;
    }

    static GuardZone getGuardZoneByKey(String key, Collection<GuardZone> guardZones) {
        for (GuardZone guardZone: guardZones) {
            if (guardZone.getKey().equals(key)) {
                return guardZone;
            }
        }

        return null;
    }

    static HashMap<Integer, Integer> getZonesNumbersByChannelsNumbers(Collection<GuardZone> guardZones) {
        if (guardZones == null) {
            return new HashMap<>();
        }

        HashMap<Integer, Integer> result = new HashMap<>();
        // Inverts channels to zone numbers; if a channel appears in several zones, the zone
        // iterated last overwrites earlier entries.
        for (GuardZone guardZone: guardZones) {
            for (Integer channelNumber: guardZone.getChannelsNumbersOfSensors()) {
                if (channelNumber != null) {
                    result.put(channelNumber, guardZone.getNumber());
                }
            }
        }

        return result;
    }

    /**
     * For each zone number in the map: an unknown number with a non-empty channel set gets a new
     * zone added to guardZones; a known zone with a different channel set has it replaced; equal
     * sets and null numbers are skipped. Returns true if any zone was added or changed, which
     * tells the caller whether to save.
     */
    static boolean updateZonesByChannelsNumbersAndReturnWereChanges(Collection<GuardZone> guardZones, ControllerIdentifier controllerIdentifier, LinkedHashMap<Integer, LinkedHashSet<Integer>> channelsNumbersByZonesNumbers) {
        boolean result = false;
        Set<Integer> zonesNumbers = channelsNumbersByZonesNumbers.keySet();

        for (Integer zoneNumber: zonesNumbers) {
            if (zoneNumber == null) {
                continue;
            }

            LinkedHashSet<Integer> channelsNumbers = channelsNumbersByZonesNumbers.get(zoneNumber);

            GuardZone guardZone = getGuardZoneByNumber(zoneNumber, guardZones);
            if (guardZone == null) {
                // An empty channel set for a missing zone creates nothing, so zones are added here
                // only once they hold sensors.
                if (channelsNumbers.size() <= 0) {
                    continue;
                }

                guardZone = createNewGuardZone(zoneNumber, channelsNumbers, guardZones, controllerIdentifier);
                guardZones.add(guardZone);
                result = true;
            }
            else if (isChannelsNumbersEqual(guardZone.getChannelsNumbersOfSensors(), channelsNumbers)) {
                continue;
            }
            else {
                guardZone.setChannelsNumbersOfSensors(channelsNumbers);
                result = true;
            }
        }

        return result;
    }

    private static boolean isChannelsNumbersEqual(Collection<Integer> channelsNumbers1, Collection<Integer> channelsNumbers2) {
        return CollectionHelper.isElementsOfCollectionsEquals_Integer(channelsNumbers1, channelsNumbers2);
    }

    private static GuardZone createNewGuardZone(int zoneNumber, LinkedHashSet<Integer> channelsNumbers, Collection<GuardZone> guardZones, ControllerIdentifier controllerIdentifier) {
        final String key = createKey(guardZones);
        String alias = createDefaultAliasOfZone(zoneNumber);
        // The display number comes from this controller's zones only, while the key is made unique
        // across all of guardZones.
        int nextPositionNumber = getNextNumberForDisplay(getZonesOfController(guardZones, controllerIdentifier));

        return new GuardZone(key, controllerIdentifier, zoneNumber, alias, channelsNumbers, nextPositionNumber);
    }

    private static int getNextNumberForDisplay(Collection<GuardZone> guardZones) {
        int maxNumber = NumberHelper.getMaxValue(getNumbersForDisplay(guardZones));

        // One past the largest display number, or 0 when the maximum is negative; e.g. display
        // numbers {0, 1, 4} give 5.
        if (maxNumber < 0) {
            maxNumber = 0;
        }
        else {
            maxNumber++;
        }

        return maxNumber;
    }

    private static Set<Integer> getNumbersForDisplay(Collection<GuardZone> guardZones) {
        if (guardZones == null) {
            return new HashSet<>();
        }

        Set<Integer> set = new HashSet<>();
        for (GuardZone guardZone: guardZones) {
            set.add(guardZone.getNumberForDisplay());
        }

        return set;
    }

    static LinkedHashSet<GuardZone> getZonesOfController(Collection<GuardZone> guardZones, ControllerIdentifier controllerIdentifier) {
        LinkedHashSet<GuardZone> result = new LinkedHashSet<>();
        for (GuardZone guardZone: guardZones) {
            // Relies on ControllerIdentifier.equals to match controllers; the order of the input
            // is kept.
            if (guardZone.getControllerIdentifier().equals(controllerIdentifier)) {
                result.add(guardZone);
            }
        }

        return result;
    }

    public static ArrayList<String> getAliases(Collection<GuardZone> guardZones) {
        ArrayList<String> result = new ArrayList<>();
        for (GuardZone guardZone: guardZones) {
            result.add(guardZone.getAlias());
        }

        return result;
    }

}
