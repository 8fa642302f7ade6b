/*
 * Holds one timer read from a controller: its slot number, a flag byte that also carries the
 * active state, a packed 64-bit schedule value and an ordered list of entities. The parser builds
 * instances from device bytes and the manager caches them in a set. Because of that, equals and
 * hashCode compare every field, entity order included, so a set drops only exact duplicates. The
 * entity list is copied on the way in and on the way out, so callers cannot resize the stored
 * list. The entity objects themselves are shared, and only clone copies them too.
 */
package com.mivolin.core_1msmartphone.model.controllers.timer;

import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimerHelper;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.TimerDataDetailed;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ControllerTimer implements Serializable {

    private static final String TAG_LOG = "cControllerTimer ";

    private static final String TAG = "1m_cControllerTimer";

    /**
     * Timer slot index on the device; the parser assigns it from the timer's position in the
     * reply, starting at 0.
     */
    private byte mNumber;

    /**
     * Raw flag byte from the device; the active state is one part of it, read and written through
     * ControllerTimerUtils, so setState rewrites this byte rather than a separate field.
     */
    private byte mFlags;

    /**
     * Schedule packed into 64 bits, kept packed and decoded on demand by getTimerDetailedData.
     */
    private long mTimerData;

    private ControllerIdentifier mControllerIdentifier;

    private ArrayList<ControllerTimerEntity> mEntities = new ArrayList<>();

    public byte getNumber() {
        return mNumber;
    }

    public void setNumber(byte number) {
        mNumber = number;
    }

    public byte getFlags() {
        return mFlags;
    }

    public void setFlags(byte flags) {
        mFlags = flags;
    }

    public boolean isStateActive() {
        return ControllerTimerUtils.isStateActive(mFlags);
    }
    
    public void setState(boolean isActive) {
        mFlags = ControllerTimerUtils.setState(mFlags, isActive);
    }

    public long getTimerData() {
        return mTimerData;
    }

    public void setTimerData(long timerData) {
        mTimerData = timerData;
    }

    public ControllerIdentifier getControllerIdentifier() {
        return mControllerIdentifier;
    }

    public void setControllerIdentifier(ControllerIdentifier controllerIdentifier) {
        mControllerIdentifier = controllerIdentifier;
    }

    public ControllerTimer(
        ControllerIdentifier controllerIdentifier,
        byte number,
        byte flags,
        long timerData,
        ArrayList<ControllerTimerEntity> entities)
    {
        mControllerIdentifier = controllerIdentifier;
        mNumber = number;
        mFlags = flags;
        mTimerData = timerData;

        // Goes through setEntities so the caller's list is copied and later changes to that list
        // do not reach this timer.
        setEntities(entities);
    }

    public TimerDataDetailed getTimerDetailedData() {
        return ScenarioTimerHelper.convertPackedDataToDetailedData(mTimerData);
    }

    /**
     * Entities are copied one by one, so editing entity fields on the clone leaves this timer
     * unchanged; the controller identifier object is shared by both.
     */
    @Override
    public ControllerTimer clone() {
        ArrayList<ControllerTimerEntity> entities = cloneEntities();
        return new ControllerTimer(mControllerIdentifier, mNumber, mFlags, mTimerData, entities);
    }

    private ArrayList<ControllerTimerEntity> cloneEntities() {
        ArrayList<ControllerTimerEntity> clones = new ArrayList<>();
        for (ControllerTimerEntity curEntity: mEntities) {
            clones.add(curEntity.cloneEntity());
        }
        return clones;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(64);
        builder.append("[");
        builder.append("controllerIdentifier=").append(mControllerIdentifier);
        builder.append(", ").append("number=").append(mNumber);
        builder.append(", ").append("flags=").append(mFlags);
        builder.append(", ").append("timerData=").append(mTimerData);
        builder.append(", ").append("entitiesCount=").append(mEntities.size());
        builder.append("]");
        return builder.toString();
    }

    public ArrayList<ControllerTimerEntity> getEntities() {
        // Returns a new list on each call; adding or removing items does not change this timer,
        // but editing an entity in it does.
        return new ArrayList<>(mEntities);
    }

    public void setEntities(ArrayList<ControllerTimerEntity> entities) {
        this.mEntities = new ArrayList<>(entities);
    }

    /**
     * Возвратить Набор канал/параметр <-> значение, НЕ ПУСТОГО таймера
     */
    public LinkedHashMap<Integer, Integer> getEntitiesValuesByNumbers_NotEmpty() {
        // Entities whose type, number and value are all zero are skipped. Keys follow entity
        // order; if two entities share a number, the later value replaces the earlier one while
        // the key keeps its first position.
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();
        for (ControllerTimerEntity curEntity: mEntities) {
            boolean isEntityEmpty = ControllerTimerEntityUtils.isEmptyEntity(curEntity);
            if (isEntityEmpty) {
                continue;
            }
            result.put(curEntity.number, curEntity.value);
        }

        return result;
    }

    /**
     * Возвратить Список используемых таймером при работе с прибором, типов Entity
     */
    public ArrayList<Byte> getEntitiesTypes() {
        // Unlike the map above, empty entities are included here, so the types, numbers and values
        // lists line up index by index with the stored entities.
        ArrayList<Byte> usedTypes = new ArrayList<>();
        for (ControllerTimerEntity curEntity: mEntities) {
            usedTypes.add(curEntity.type);
        }

        return usedTypes;
    }

    /**
     * Возвратить Список используемых таймером при работе с прибором, номеров Entity
     */
    public ArrayList<Integer> getEntitiesNumbers() {
        ArrayList<Integer> usedNumbers = new ArrayList<>();
        for (ControllerTimerEntity curEntity: mEntities) {
            usedNumbers.add(curEntity.number);
        }

        return usedNumbers;
    }

    /**
     * Возвратить Список используемых таймером при работе с прибором, значений Entity
     */
    public ArrayList<Integer> getEntitiesValues() {
        ArrayList<Integer> usedValues = new ArrayList<>();
        for (ControllerTimerEntity curEntity: mEntities) {
            usedValues.add(curEntity.value);
        }

        return usedValues;
    }

    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 17;
        // Fields are mixed in the same order that isEqual checks them, and entity order changes
        // the result, matching the position-by-position entity comparison.
        result = PRIME * result + mControllerIdentifier.hashCode();
        result = PRIME * result + mNumber;
        result = PRIME * result + mFlags;
        // The 64-bit schedule is mixed in as its 8 bytes, so every part of it affects the hash.
        byte[] timerDataBytes = Converter.longToByteArray_8(mTimerData, true);
        for (byte cur: timerDataBytes) {
            result = PRIME * result + cur;
        }
        for (ControllerTimerEntity cur: mEntities) {
            result = PRIME * result + cur.hashCode();
        }

        return result;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) return true;
        if (that == null) return false;
        if (!(that instanceof ControllerTimer)) return false;

        return isEqual(this, (ControllerTimer) that);
    }

    /**
     * Timers with a null identifier or null entity list never compare equal to another instance;
     * such a timer equals only itself, through the reference check in equals.
     */
    private static boolean isEqual(ControllerTimer object1, ControllerTimer object2) {
        if (object1 == null || object2 == null) return false;

        if (object1.mNumber != object2.mNumber) return false;
        if (object1.mFlags != object2.mFlags) return false;
        if (object1.mTimerData != object2.mTimerData) return false;
        if (object1.mControllerIdentifier == null || object2.mControllerIdentifier == null) return false;
        if (!object1.mControllerIdentifier.equals(object2.mControllerIdentifier)) return false;
        if (object1.mEntities == null || object2.mEntities == null) return false;
        // Lists of different lengths are unequal before any entity is compared; otherwise entities
        // are compared pairwise by position, so the same entities in another order give false.
        if (object1.mEntities.size() != object2.mEntities.size()) return false;

        try {
            for (int i = 0; i < object1.mEntities.size(); i++) {
                if (!object1.mEntities.get(i).equals(object2.mEntities.get(i))) return false;
            }
        }
        catch (Exception ex) {
            // Any failure while comparing entities is reported as not equal rather than thrown.
            return false;
        }

        return true;
    }
}
