package com.mivolin.core_1msmartphone.model.controllers.guard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * объект зоны "охраны"
 */
public class GuardZone implements Serializable, Comparable<GuardZone>{

    private static final String TAG = "1m_c" + "GuardZone";
    private static final String TAG_LOG = "c" + "GuardZone" + " ";

    /** ключ */
    private String mKey;

    /** идентификатор контроллера, к которому привязана зона */
    private ControllerIdentifier mControllerIdentifier;

    /** номер зоны */
    private int mNumber;

    /** номер зоны для отображения */
    private int mNumberForDisplay;

    /** псевдоним зоны */
    private String mAlias = "";

    /** номера каналов датчиков "охраны" зоны */
    private LinkedHashSet<Integer> mChannelsNumbersOfSensors = new LinkedHashSet<>();

    /**
     * Creates a zone with no sensors and the empty alias. The key must not be null, because
     * hashCode and equals read it.
     */
    public GuardZone(@NonNull String zoneKey, @NonNull ControllerIdentifier controllerIdentifier, int number, int numberForDisplay) {
        mKey = zoneKey;
        mControllerIdentifier = controllerIdentifier;
        mNumber = number;
        setNumberForDisplay(numberForDisplay);
    }

    /**
     * channelsNumbers must not be null, because the LinkedHashSet copy constructor throws on null.
     */
    public GuardZone(@NonNull String key, @NonNull ControllerIdentifier controllerIdentifier, int number, String name, Collection<Integer> channelsNumbers, int numberForDisplay) {
        mKey = key;
        mControllerIdentifier = controllerIdentifier;
        mNumber = number;
        setNumberForDisplay(numberForDisplay);
        setAlias(name);
        setChannelsNumbersOfSensors(channelsNumbers);
    }

    /**
     * Возвращает ключ зоны "охраны".
     */
    @NonNull
    public String getKey() {
        return mKey;
    }

    @NonNull
    public ControllerIdentifier getControllerIdentifier() {
        return mControllerIdentifier;
    }

    @NonNull
    public LinkedHashSet<Integer> getChannelsNumbersOfSensors() {
        // Returns a copy, so changes made by the caller do not reach the zone. Use the setters or
        // addSensors/removeSensors instead.
        return new LinkedHashSet<>(mChannelsNumbersOfSensors);
    }

    /**
     * Устанавливает коллекцию номеров каналов для датчиков "охраны", находящихся в зоне.
     * @param channelsNumbers Коллекция номеров каналов для датчиков.
     */
    public void setChannelsNumbersOfSensors(Collection<Integer> channelsNumbers) {
        // Copies the collection; duplicates collapse to one entry and first-seen order is kept.
        mChannelsNumbersOfSensors = new LinkedHashSet<>(channelsNumbers);
    }

    /**
     * Возвращает номера каналов для датчиков "охраны", находящихся в зоне,
     * в виде строки с разделителем между номерами.
     */
    public String getChannelsNumbersOfSensorsAsString() {
        return GuardZoneHelper.convertChannelsNumbersToString(mChannelsNumbersOfSensors);
    }

    /**
     * Устанавливает номера каналов для датчиков "охраны", находящихся в зоне, из строки.
     * @param channelsNumbersAsString Номера каналов для датчиков, сохраненные в строке.
     */
    public void setChannelsNumbersOfSensorsFromString(String channelsNumbersAsString) {
        // Substrings that do not parse as integers are dropped.
        mChannelsNumbersOfSensors = new LinkedHashSet<>(GuardZoneHelper.convertChannelsValuesToIntegers(channelsNumbersAsString));
    }

    /**
     * Возвращает псевдоним зоны.
     */
    public String getAlias() {
        return mAlias;
    }

    /**
     * Устанавливает псевдоним зоны.
     * @param alias псевдоним зоны
     */
    public void setAlias(String alias) {
        mAlias = alias;
    }

    /**
     * @return номер зоны
     */
    public int getNumber() {
        return mNumber;
    }

    public int getNumberForDisplay() {
        return mNumberForDisplay;
    }

    public void setNumberForDisplay(int numberForDisplay) {
        mNumberForDisplay = numberForDisplay;
    }

    /**
     * Добавляет к зоне новые датчики "охраны".
     * @param channelsNumbersOfSensors Коллекция номеров каналов добавляемых каналов для датчиков.
     */
    void addSensors(Collection<Integer> channelsNumbersOfSensors) {
        // Package-private: GuardZoneManager makes this change and then saves the zone.
        mChannelsNumbersOfSensors.addAll(channelsNumbersOfSensors);
    }

    /**
     * Удаляет из зоны указанные датчики "охраны".
     * @param channelsNumbersOfSensors Коллекция номеров каналов удаляемых каналов для датчиков.
     */
    void removeSensors(Collection<Integer> channelsNumbersOfSensors) {
        mChannelsNumbersOfSensors.removeAll(channelsNumbersOfSensors);
    }

    /**
     * Identity rests on the key alone, so number, alias and channels can change without breaking
     * hash-based sets. Example: key "ab" gives (17*31+97)*31+98 = 19442.
     */
    @Override
    public int hashCode() {
        int hash = 17;

        char arr[] = new char[mKey.length()];
        mKey.getChars(0, mKey.length(), arr, 0);
        for (char aArr : arr) {
            hash = hash * 31 + aArr;
        }

        return hash;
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
        return GuardZone.isEqual(this, (GuardZone) obj);
    }

    private static boolean isEqual(@Nullable GuardZone guardZone1, @Nullable GuardZone guardZone2) {
        if (guardZone1 == null || guardZone2 == null) {
            return false;
        }

        // Two zones with the same key are equal even if their controller identifiers differ.
        return guardZone1.mKey.equals(guardZone2.mKey);
    }

    /**
     * Orders by display number, ascending. Zones with the same display number compare as 0 even
     * though equals compares keys.
     */
    public int compareTo(@NonNull GuardZone guardZone) {
        return mNumberForDisplay - guardZone.mNumberForDisplay;
    }
}
