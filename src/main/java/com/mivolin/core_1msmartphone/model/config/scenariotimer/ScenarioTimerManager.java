/*
 * Keeps one lazily created cache of scenario timers that mirrors the configuration database
 * through ConfigDbManager. Reads fill the cache from the database when it is empty. Each change
 * goes to the database and, except in updateDataOfTimer, is followed by a full reload. Access to
 * the cache is synchronized on the set itself, while getInstance synchronizes on the class.
 */
package com.mivolin.core_1msmartphone.model.config.scenariotimer;

import com.mivolin.core_1msmartphone.model.config.db.ConfigDbManager;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.Clause;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;

public class ScenarioTimerManager {

    private static ScenarioTimerManager scenarioTimerManager = null;
    /**
     * Insertion-ordered cache of the database's timers; it is also the lock for each access to
     * itself.
     */
    private final LinkedHashSet<ScenarioTimer> TIMERS = new LinkedHashSet<>();

    private ScenarioTimerManager() {

    }

    public static synchronized ScenarioTimerManager getInstance() {
        if (scenarioTimerManager == null)
            scenarioTimerManager = new ScenarioTimerManager();

        return scenarioTimerManager;
    }

    public void updateTimersFromDb() {
        // Clear and refill happen in one locked block, so readers, who also lock, never see a
        // half-loaded cache.
        synchronized(TIMERS){
            TIMERS.clear();
            TIMERS.addAll(ConfigDbManager.getInstance().getAllTimers());
        }
    }

    public ScenarioTimer createNewTimer() {
        ScenarioTimer newTimer = new ScenarioTimer();
        saveTimerInDb(newTimer);
        updateTimersFromDb();
        return newTimer;
    }

    private void saveTimerInDb(ScenarioTimer timer) {
        ConfigDbManager.getInstance().saveTimer(timer);
    }

    private void saveTimersInDb(Collection<ScenarioTimer> timers){
        ConfigDbManager.getInstance().saveTimers(timers);
    }

    /**
     * Returns a new set, so callers can iterate it without the lock; the timer objects in it are
     * the cached ones.
     */
    public LinkedHashSet<ScenarioTimer> getAllTimers() {
        updateTimersFromDbIfTimersAbsent();

        LinkedHashSet<ScenarioTimer> result = new LinkedHashSet<>();
        synchronized(TIMERS){
            result.addAll(TIMERS);
        }

        return result;
    }

    public ScenarioTimer getTimerByKey(String key) {
        updateTimersFromDbIfTimersAbsent();

        synchronized(TIMERS) {
            for (ScenarioTimer timer : TIMERS) {
                if (timer.getKey().equals(key)) return timer;
            }
        }

        return null;
    }

    /**
     * The size is read under the lock, but the reload runs after the lock is released, so two
     * threads may both reload; each reload replaces the whole content under the lock. While the
     * database has no timers, each read reloads again.
     */
    private void updateTimersFromDbIfTimersAbsent() {
        int timersCount;
        synchronized(TIMERS) {
            timersCount = TIMERS.size();
        }

        if(timersCount==0){
            updateTimersFromDb();
        }
    }

    /**
     * Changes the cached object in place and saves it, so no reload follows; unknown keys are
     * ignored.
     */
    public void updateDataOfTimer(String key, long data) {
        ScenarioTimer timer = getTimerByKey(key);
        if (timer == null) return;
        timer.setData(data);
        saveTimerInDb(timer);
    }

    public void removeTimer(String timerKey) {
        ConfigDbManager.getInstance().removeTimers(new HashSet<>(Collections.singletonList(timerKey)));
        updateTimersFromDb();
    }

    public void removeTimers(Collection<String> timerKeys){
        ConfigDbManager.getInstance().removeTimers(timerKeys);
        updateTimersFromDb();
    }

    public boolean isTimerWithSunriseSunset(String keyOfTimer) {
        ScenarioTimer timer = getTimerByKey(keyOfTimer);
        if (timer == null) return false;
        return ScenarioTimerHelper.isTimerWithSunriseSunset(timer);
    }

    /**
     * Returns null for an unknown key. Otherwise a new ScenarioTimer gets only the source's packed
     * data, is saved, and the cache is reloaded.
     */
    public ScenarioTimer copyTimer(String timerKey){
        ScenarioTimer timerCopy = null;

        ScenarioTimer initTimer = getTimerByKey(timerKey);
        if(initTimer == null)
            return timerCopy;

        timerCopy = new ScenarioTimer();
        timerCopy.setData(initTimer.getData());
        saveTimerInDb(timerCopy);
        updateTimersFromDb();

        return timerCopy;
    }

    /**
     * Saves only the candidates whose keys the clauses reference, matched through getTimersByKeys;
     * referenced keys with no candidate are skipped.
     */
    public void saveTimersOfClauses(Collection<Clause> clauses, Collection<ScenarioTimer> canBeTimers){
        Collection<String> timerKeysNeeds = ClauseHelper.getKeysOfTimersOfClauses(clauses);
        Collection<ScenarioTimer> timersNeed = ScenarioTimerHelper.getTimersByKeys(timerKeysNeeds, canBeTimers);
        saveTimersInDb(timersNeed);
        updateTimersFromDb();
    }
}
