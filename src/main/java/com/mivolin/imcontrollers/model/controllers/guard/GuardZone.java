/*
 * Holds one guard zone of a controller: a zone number, a separate number that orders zones on
 * screen, an alias and the ordered set of sensor channel numbers assigned to it. Identity rests on
 * the key alone, since equals and hashCode both read only mKey, so two instances with the same key
 * match in hash sets even if their channels or alias differ. compareTo orders by the display
 * number instead. Sensor sets are copied in and out, and only package code can add or remove
 * channels in place.
 */
package com.mivolin.imcontrollers.model.controllers.guard;

import com.mivolin.imcontrollers.model.controllers.controller_identifier.ControllerIdentifier;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashSet;

public class GuardZone implements Serializable, Comparable<GuardZone> {

    private static final String TAG = "1m_c" + GuardZone.class.getSimpleName();
    private static final String TAG_LOG = "c" + GuardZone.class.getSimpleName() + " ";

    /**
     * Identifier that equals and hashCode rely on; it must be non-null, since hashCode calls
     * length() on it.
     */
    private String mKey;
    private ControllerIdentifier mControllerIdentifier;
    private String mAlias = "";
    /**
     * Zone number as the controller sees it; mNumberForDisplay is independent of it and changes
     * when zones are reordered.
     */
    private int mNumber;
    private int mNumberForDisplay;
    /**
     * Insertion-ordered and free of duplicates, so adding a channel already present has no effect.
     */
    private LinkedHashSet<Integer> mChannelsNumbersOfSensors = new LinkedHashSet<>();

    public GuardZone(String key, ControllerIdentifier controllerIdentifier, int number, int displayNumber) {
        mKey = key;
        mControllerIdentifier = controllerIdentifier;
        mNumber = number;
        setNumberForDisplay(displayNumber);
    }

    public GuardZone(String key, ControllerIdentifier controllerIdentifier, int number, String name, Collection<Integer> channelsNumbers, int positionNumber) {
        mKey = key;
        mControllerIdentifier = controllerIdentifier;
        mNumber = number;
        setNumberForDisplay(positionNumber);
        setAlias(name);
        setChannelsNumbersOfSensors(channelsNumbers);
    }

    public String getKey() {
        return mKey;
    }

    public ControllerIdentifier getControllerIdentifier() {
        return mControllerIdentifier;
    }

    /**
     * Returns a copy, so changing the result does not alter the zone; use the setters or
     * addSensors to change it.
     */
    public LinkedHashSet<Integer> getChannelsNumbersOfSensors() {
        return new LinkedHashSet<>(mChannelsNumbersOfSensors);
    }

    public void setChannelsNumbersOfSensors(Collection<Integer> channelsNumbers) {
        this.mChannelsNumbersOfSensors = new LinkedHashSet<>(channelsNumbers);
    }

    public String getChannelsNumbersOfSensorsAsString() {
        return GuardZoneHelper.convertChannelsNumbersToString(mChannelsNumbersOfSensors);
    }

    public void setChannelsNumbersOfSensorsFromString(String channelsValues) {
        mChannelsNumbersOfSensors = new LinkedHashSet<>(GuardZoneHelper.convertChannelsValuesToIntegers(channelsValues));
    }

    public String getAlias() {
        return mAlias;
    }

    public void setAlias(String alias) {
        this.mAlias = alias;
    }

    public int getNumber() {
        return mNumber;
    }

    public int getNumberForDisplay() {
        return mNumberForDisplay;
    }

    public void setNumberForDisplay(int positionNumber) {
        this.mNumberForDisplay = positionNumber;
    }

    /**
     * Changes the set in place; the manager saves the zone after calling this or removeSensors.
     */
    void addSensors(Collection<Integer> sensors) {
        mChannelsNumbersOfSensors.addAll(sensors);
    }

    void removeSensors(Collection<Integer> sensors) {
        mChannelsNumbersOfSensors.removeAll(sensors);
    }

    @Override
    public int hashCode() {
        // Same polynomial as String.hashCode but seeded with 17; e.g. key "ab" gives 31*17+97 =
        // 624, then 31*624+98 = 19442.
        int h = 17;
        int len = mKey.length();
        char val[] = new char[len];
        mKey.getChars(0, len, val, 0);

        for (int i = 0; i < len; i++) {
            h = 31*h + val[i];
        }
        return h;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof GuardZone)) {
            return false;
        }

        return isEqual(this, (GuardZone) obj);
    }

    private static boolean isEqual(GuardZone guardZone1, GuardZone guardZone2) {
        if (guardZone1 == null || guardZone2 == null) {
            return false;
        }

        return guardZone1.mKey.equals(guardZone2.mKey);
    }

    @Override
    public int compareTo(GuardZone guardZone) {
        // Negative when this zone is shown earlier; e.g. display numbers 2 and 5 give -3.
        return this.mNumberForDisplay - guardZone.mNumberForDisplay;
    }

}
