/*
 * Holds a cache of scenario delays loaded from ConfigDbManager and performs creates, updates,
 * copies and deletes on them through the database. The cache starts empty and is loaded lazily:
 * getAllDelays and getDelayByKey reload it whenever it is null or empty. Updates look up the
 * cached delay and repack its value with measure bits from ScenarioDelayHelper. They then save it,
 * and the cache is replaced with the database contents.
 */
package com.mivolin.core_1msmartphone.model.config.scenariodelay;

import com.mivolin.core_1msmartphone.model.config.db.ConfigDbManager;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;

public class ScenarioDelayManager {

    private static final String TAG = "1m_cScenarioDelayManager";

    /**
     * singleton
     */

    //SINGLETON:
    private static ScenarioDelayManager scenarioDelayManager;

    /**
     * Lazily creates the one instance; construction reads nothing from the database, so the first
     * lookup does the loading.
     */
    public static synchronized ScenarioDelayManager getInstance() {
        if (scenarioDelayManager == null) {
            scenarioDelayManager = new ScenarioDelayManager();
        }
        return scenarioDelayManager;
    }

    //END OF SINGLETON

    private LinkedHashSet<ScenarioDelay> delays = new LinkedHashSet<>();

    private ScenarioDelayManager() {
    }

    /**
     * Replaces the cache reference with the set the database returns.
     */
    public void updateDelaysFromDb() {
        delays = ConfigDbManager.getInstance().getAllDelays();
    }

    public ScenarioDelay createNewDelay() {
        ScenarioDelay sd = new ScenarioDelay();
        saveDelayInDb(sd);
        return sd;
    }

    /**
     * Each single save is followed by reassigning the cache from the database.
     */
    private void saveDelayInDb(ScenarioDelay delay) {
        ConfigDbManager.getInstance().saveDelay(delay);
        delays = ConfigDbManager.getInstance().getAllDelays();
    }

    private void saveDelaysInDb(Collection<ScenarioDelay> delays) {
        ConfigDbManager.getInstance().saveDelays(delays);
        ConfigDbManager.getInstance().getAllDelays();
    }

    /**
     * When the database holds no delays, every call queries it again, because an empty cache
     * triggers the reload. The returned set is a new copy, so callers cannot change the cache
     * through it.
     */
    public LinkedHashSet<ScenarioDelay> getAllDelays() {
        if (delays == null || delays.size() == 0) {
            delays = ConfigDbManager.getInstance().getAllDelays();
        }
        return new LinkedHashSet<>(delays);
    }

    public ScenarioDelay getDelayByKey(String delayKey) {
        if (delays == null || delays.size() == 0) {
            delays = ConfigDbManager.getInstance().getAllDelays();
        }
        for (ScenarioDelay delay : delays) {
            if (delay.getKey().equals(delayKey)) {
                return delay;
            }
        }
        return null;
    }

    /**
     * Keeps the delay's current measure. For example, a stored 16387 has index 1, so a new amount
     * 5 becomes 5 | (1 << 14) = 16389. modelValue must hold only the amount, since it is combined
     * with OR and any high bits it carries would survive.
     */
    public void updateValueOfDelayWithPrevMeasure(String delayKey, int modelValue) {
        ScenarioDelay delay = getDelayByKey(delayKey);
        if (delay == null) {
            return;
        }

        String measureKeyOfCurrentDelay = ScenarioDelayHelper.getMeasureKeyByValue(delay.getValue());
        modelValue = modelValue | ScenarioDelayHelper.getMeasureBitsByMeasureKey(measureKeyOfCurrentDelay);
        delay.setValue(modelValue);

        saveDelayInDb(delay);
    }

    /**
     * Same as above, but the measure bits come from measureKey; a key that matches nothing gives
     * index 0 bits.
     */
    public void updateValueOfDelay(String delayKey, int modelValue, String measureKey) {
        ScenarioDelay delay = getDelayByKey(delayKey);
        if (delay == null) {
            return;
        }
        modelValue = modelValue | ScenarioDelayHelper.getMeasureBitsByMeasureKey(measureKey);
        delay.setValue(modelValue);

        saveDelayInDb(delay);
    }

    /**
     * Deletes from the database even when the key is not cached. The cache entry is removed
     * directly, with no reload.
     */
    public void removeDelay(String delayKey) {
        ScenarioDelay delay = getDelayByKey(delayKey);
        if (delay != null) {
            delays.remove(delay);
        }
        ConfigDbManager.getInstance().removeDelays(new HashSet<>(Collections.singletonList(delayKey)));
    }

    /**
     * For each key, drops the cached delay if present, then deletes all the keys in the database
     * in one call.
     */
    public void removeDelays(Collection<String> keysDelays) {
        for (String key : keysDelays) {
            ScenarioDelay delay = getDelayByKey(key);
            if (delay != null) {
                delays.remove(delay);
            }

        }

        ConfigDbManager.getInstance().removeDelays(keysDelays);
    }

    /**
     * Returns an empty string for an unknown key; otherwise the measure key decoded from the
     * stored value's measure bits.
     */
    public String getMeasureOfDelay(String delayKey) {
        ScenarioDelay delay = getDelayByKey(delayKey);
        if (delay == null) {
            return "";
        }
        return ScenarioDelayHelper.getMeasureKeyByValue(delay.getValue());
    }

    //COPY DELAY
    public ScenarioDelay copyDelay(String delayKey) {
        ScenarioDelay delay = getDelayByKey(delayKey);
        if (delay == null) {
            return null;
        }

        // Only the packed value is copied; the new delay keeps the key its constructor gives, so
        // it is saved as a separate record.
        ScenarioDelay delayNew = new ScenarioDelay();
        delayNew.setValue(delay.getValue());

        saveDelayInDb(delayNew);
        return delayNew;
    }

    /**
     * Saves only the source delays referenced by delay steps, then updateDelaysFromDb replaces the
     * cache with the database contents.
     */
    public void saveDelaysOfSteps(Collection<ScenarioStep> steps, Collection<ScenarioDelay> sourceDelays) {
        Collection<ScenarioDelay> newDelays = ScenarioDelayHelper.getDelaysOfSteps(steps, sourceDelays);
        saveDelaysInDb(newDelays);
        updateDelaysFromDb();
    }


}
