/*
 * Static helpers that build, filter and search timer entities, built around the rule that an
 * entity is empty when its type, number and value are all zero. The manager uses
 * getNotEmptyEntities to log only used entities, and ControllerTimer uses isEmptyEntity the same
 * way when building its number-to-value map.
 */
package com.mivolin.core_1msmartphone.model.controllers.timer;

import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Set;

public class ControllerTimerEntityUtils {

    private static final String TAG_LOG = "cControllerTimerEntityUtils ";

    private static final String TAG = "1m_cControllerTimerEntityUtils";

    /**
     * All three empty markers are zero, so a real entity with type 0, number 0 and value 0 cannot
     * be told apart from an unused slot.
     */
    private static final byte TYPE_EMPTY = (byte) 0;

    private static final byte NUMBER_EMPTY = (byte) 0;

    private static final byte VALUE_EMPTY = (byte) 0;

    static ControllerTimerEntity createEmptyEntity() {
        return new ControllerTimerEntity(TYPE_EMPTY, NUMBER_EMPTY, VALUE_EMPTY);
    }

    /**
     * Builds one entity per map entry in the map's iteration order, all with the given type.
     * Entries with a null key or a null value are skipped, and any exception is logged and yields
     * an empty list instead of a partial one.
     */
    static ArrayList<ControllerTimerEntity> createEntities(byte entityType,
                                                             LinkedHashMap<Integer, Integer> map) {
        try {
            ArrayList<ControllerTimerEntity> result = new ArrayList<>();

            Set<Integer> keys = map.keySet();
            for (Integer curKey: keys) {
                if (curKey == null) {
                    continue;
                }

                Integer curValue = map.get(curKey);
                if (curValue == null) {
                    continue;
                }

                result.add(new ControllerTimerEntity(entityType, curKey, curValue));
            }

            return result;
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createEntities() Exception = " + (ex));
            return new ArrayList<>();
        }
    }

    public static ArrayList<ControllerTimerEntity> getNotEmptyEntities(
        Collection<ControllerTimerEntity> entities)
    {
        // The returned list holds the same entity objects, not copies, in their original order.
        ArrayList<ControllerTimerEntity> result = new ArrayList<>();
        for (ControllerTimerEntity curEntity: entities) {
            if (!ControllerTimerEntityUtils.isEmptyEntity(curEntity)) {
                result.add(curEntity);
            }
        }

        return result;
    }

    /**
     * Полностью ли пуст параметр таймера?
     */
    static boolean isEmptyEntity(ControllerTimerEntity entity) {
        return entity.type == TYPE_EMPTY
            && entity.number == NUMBER_EMPTY
            && entity.value == VALUE_EMPTY;
    }

    public static ControllerTimerEntity getEntity(
        Collection<ControllerTimerEntity> entities, byte type, int number)
    {
        // Returns the first entity matching both type and number, skipping null items; null means
        // no match.
        for (ControllerTimerEntity curEntity: entities) {
            if (curEntity == null) {
                continue;
            }
            if (curEntity.type != type || curEntity.number != number) {
                continue;
            }

            return curEntity;
        }

        return null;
    }
}
