/*
 * Keeps an in-memory, insertion-ordered cache of scenario counters that mirrors ConfigDbManager,
 * and sends creates, updates, copies and deletes through the database. Lookups by key read the
 * cache under a lock on the set. They then pass the counter's type, entity key or value to
 * ScenarioCounterHelper and related helpers for unit conversion, validation and controller lookup.
 * The setter-style methods look up a counter, change it, write it back with saveCounterInDb and
 * reload the cache. The cache is first filled when getInstance builds the single instance.
 */
package com.mivolin.core_1msmartphone.model.config.scenariocounter;

import com.mivolin.core_1msmartphone.model.config.db.ConfigDbManager;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.Clause;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseHelper;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class ScenarioCounterManager {

    private static final String TAG_LOG = "cScenarioCounterManager ";
    private static final String TAG = "1m_cScenarioCounterManager";

    /**
     * singleton
     */

    //SINGLETON:
    private static ScenarioCounterManager mInstance;

    /**
     * Lazily builds the one instance and is synchronized, so concurrent first calls cannot create
     * two managers that would each read the database in their constructors.
     */
    public static synchronized ScenarioCounterManager getInstance() {
        if (mInstance == null) {
            mInstance = new ScenarioCounterManager();
        }
        return mInstance;
    }

    //END OF SINGLETON

    private final LinkedHashSet<ScenarioCounter> COUNTERS = new LinkedHashSet<>();

    /**
     * Fills the cache from the database once, so callers of getInstance see stored counters
     * without first calling updateCountersFromDb.
     */
    private ScenarioCounterManager() {
        updateCountersFromDb();
    }

    /**
     * The new counter keeps its constructor defaults and is persisted before being returned, so
     * getAllCounters includes it afterwards.
     */
    public ScenarioCounter createNewCounter() {
        ScenarioCounter sc = new ScenarioCounter();
        saveCounterInDb(sc);
        updateCountersFromDb();
        return sc;
    }

    /**
     * Builds a Time counter whose clause status key is Done_Time and whose condition is Equal. It
     * is saved once inside createNewCounterWithType with only the type set, then saved again here
     * with these fields, and the cache is reloaded.
     */
    public ScenarioCounter createNewCounterWithType_Time() {
        ScenarioCounter sc = createNewCounterWithType(ScenarioCounterType.Time);
        sc.setStatusKeyForClause(ScenarioCounterStatus.Done_Time.getKey());
        sc.setConditionType(ScenarioCounterConditionType.Equal);
        saveCounterInDb(sc);
        updateCountersFromDb();
        return sc;
    }

    private ScenarioCounter createNewCounterWithType(ScenarioCounterType type) {
        ScenarioCounter sc = new ScenarioCounter();
        sc.setType(type);
        saveCounterInDb(sc);
        return sc;
    }

    /**
     * Every single save is followed by a full reload of the cache from the database.
     */
    private void saveCounterInDb(ScenarioCounter counter) {
        ConfigDbManager.getInstance().saveCounter(counter);
        updateCountersFromDb();
    }

    public void saveCountersInDb(Collection<ScenarioCounter> counters) {
        ConfigDbManager.getInstance().saveCounters(counters);
        updateCountersFromDb();
    }

    /**
     * Does nothing when the key is not in the cache, so the database is left untouched in that
     * case. Otherwise the counter is dropped from the cache and deleted from the database through
     * a one-element key set, without a reload.
     */
    public void removeCounter(String counterKey) {
        ScenarioCounter sc = getCounterByKey(counterKey);
        if (sc == null) {
            return;
        }
        synchronized (COUNTERS) {
            COUNTERS.remove(sc);
        }
        ConfigDbManager.getInstance().removeCounters(new HashSet<>(Collections.singletonList(counterKey)));
    }

    /**
     * Deletes by key in the database whether or not the counters are cached, then rebuilds the
     * cache so the removed counters disappear from it.
     */
    public void removeCounters(Collection<String> keysCounters) {
        ConfigDbManager.getInstance().removeCounters(keysCounters);
        updateCountersFromDb();
    }

    /**
     * Searches the cached set under its lock via ScenarioCounterHelper; every caller here treats a
     * null result as an unknown key.
     */
    public ScenarioCounter getCounterByKey(String key) {
        synchronized (COUNTERS) {
            return ScenarioCounterHelper.getCounterByKey(COUNTERS, key);
        }
    }


    /**
     * Clear and refill run inside one synchronized block, so a lookup, which locks the same set,
     * never sees it half emptied.
     */
    public void updateCountersFromDb() {
        synchronized (COUNTERS) {
            COUNTERS.clear();
            COUNTERS.addAll(ConfigDbManager.getInstance().getAllCounters());
        }
    }

    /**
     * Returns an empty string for an unknown key; otherwise the measure is derived from the
     * counter's type and its stored counter value.
     */
    public String getMeasureKeyOfCounterValue(String key) {
        ScenarioCounter counter = getCounterByKey(key);
        if (counter == null) {
            return "";
        }
        return ScenarioCounterHelper.getMeasureKeyByValue(counter.getType(), counter.getCounterValue());
    }

    /**
     * An unknown key counts as invalid input; validation uses only the counter's type, not its
     * current value.
     */
    public boolean isCorrectValueOfCounter(String key, String valueStr, String measureKey) {
        ScenarioCounter counter = getCounterByKey(key);
        if (counter == null) {
            return false;
        }
        return ScenarioCounterHelper.isCorrectValueOfCounter(counter.getType(), valueStr, measureKey);
    }

    /**
     * Falls back to a factor of 1 for an unknown key, which leaves a value unscaled.
     */
    public int getFactorByMeasureKey(String key, String measureKey) {
        ScenarioCounter counter = getCounterByKey(key);
        if (counter == null) {
            return 1;
        }
        return ScenarioCounterHelper.getFactorByMeasureKey(counter.getType(), measureKey);
    }

    /**
     * -1 signals an unknown key; otherwise the UI string and measure are converted according to
     * the counter's type.
     */
    public int convertCounterValueFromUiToModel(String key, String valueStr, String measureKey) {
        ScenarioCounter counter = getCounterByKey(key);
        if (counter == null) {
            return -1;
        }
        return ScenarioCounterHelper.convertCounterValueFromUiToModel(counter.getType(), valueStr, measureKey);
    }

    /**
     * Like the counter-value conversion, but driven by the counter's entity key instead of its
     * type; -1 for an unknown key.
     */
    public int convertEntityValueFromUiToModel(String key, String valueStr) {
        ScenarioCounter counter = getCounterByKey(key);
        if (counter == null) {
            return -1;
        }

        return ScenarioCounterHelper.convertEntityValueFromUiToModel(counter.getEntityKey(), valueStr);

    }

    /**
     * An unknown key is ignored; otherwise the value is set on the looked-up counter, then saved
     * and reloaded.
     */
    public void updateEntityValue(String key, int value) {
        ScenarioCounter counter = getCounterByKey(key);
        if (counter == null) {
            return;
        }
        counter.setEntityValue(value);
        saveCounterInDb(counter);
        updateCountersFromDb();
    }

    //value MUST BE already a model value
    public void updateCounterValue(String key, int value) {
        // The value is stored as given with no scaling, so UI input should first go through
        // convertCounterValueFromUiToModel.
        ScenarioCounter counter = getCounterByKey(key);
        if (counter == null) {
            return;
        }
        counter.setCounterValue(value);
        saveCounterInDb(counter);
        updateCountersFromDb();
    }

    /**
     * Same pattern as the other setters: ignore an unknown key, then change, save and reload.
     */
    public void updateConditionType(String key, ScenarioCounterConditionType conditionType) {
        ScenarioCounter counter = getCounterByKey(key);
        if (counter == null) {
            return;
        }
        counter.setConditionType(conditionType);
        saveCounterInDb(counter);
        updateCountersFromDb();
    }

    /**
     * An unknown key gives Undefined's code -1. A counter whose status key matches no status gives
     * NotRun's code 0, because getTypeByKey falls back to NotRun.
     */
    public int getCounterStatusCode(String counterKey) {
        ScenarioCounter counter = getCounterByKey(counterKey);
        if (counter == null) {
            return ScenarioCounterStatus.Undefined.getCode();
        }
        ScenarioCounterStatus type = ScenarioCounterStatus.getTypeByKey(counter.getStatusKeyForClause());
        return type.getCode();
    }

    /**
     * An unknown counter yields the undefined identifier from ControllerIdentifierUtils rather
     * than null; otherwise the identifier is parsed from the counter's entity key.
     */
    public ControllerIdentifier getControllerIdentifierOfCounter(String key) {
        ScenarioCounter counter = getCounterByKey(key);
        if (counter == null) {
            return ControllerIdentifierUtils.createUndefined();
        }
        return UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(counter.getEntityKey());

    }

    /**
     * Returns a new set copied under the lock, so callers can iterate or modify it without
     * touching the cache or racing a reload.
     */
    public LinkedHashSet<ScenarioCounter> getAllCounters() {
        synchronized (COUNTERS) {
            return new LinkedHashSet<>(COUNTERS);
        }
    }

    //COPY ScenarioCounter
    public ScenarioCounter copyCounter(String keyOfScenarioCounter) {
        // Returns null for an unknown key.
        ScenarioCounter counter = getCounterByKey(keyOfScenarioCounter);
        if (counter == null) {
            return null;
        }

        // Copies nine fields but not the key, so the copy keeps whatever key its constructor
        // assigns and is stored as a separate counter.
        ScenarioCounter counterNew = new ScenarioCounter();
        counterNew.setType(counter.getType());
        counterNew.setEntityNumber(counter.getEntityNumber());
        counterNew.setEntityValue(counter.getEntityValue());
        counterNew.setConditionType(counter.getConditionType());
        counterNew.setCounterValue(counter.getCounterValue());
        counterNew.setResetTime(counter.getResetTime());
        counterNew.setStatusKeyForClause(counter.getStatusKeyForClause());
        counterNew.setEntityKey(counter.getEntityKey());
        counterNew.setEntityCommandKey(counter.getEntityCommandKey());

        saveCounterInDb(counterNew);
        updateCountersFromDb();
        return counterNew;
    }

    public void saveCountersOfClauses(Collection<Clause> clauses, Collection<ScenarioCounter> sourceCounters) {
        // Collects the keys of counters referenced by the clauses and keeps only the matching
        // counters from sourceCounters before saving them. Counters in sourceCounters that no
        // clause references are not saved.
        Set<String> countersKeys = ClauseHelper.getKeysOfCountersOfClauses(clauses);
        Collection<ScenarioCounter> newCounters = ScenarioCounterHelper.getCountersByKeys(countersKeys, sourceCounters);
        saveCountersInDb(newCounters);
        updateCountersFromDb();
    }

}
