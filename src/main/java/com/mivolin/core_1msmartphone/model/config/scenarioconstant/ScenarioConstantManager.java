/*
 * Process-wide singleton that caches scenario constants in insertion order and sends reads and
 * writes through ConfigDbManager. Reads reload the cache from the database when it is null or
 * empty. Writes go to the database, and saveConstantsOfSteps reloads the cache afterwards.
 */
package com.mivolin.core_1msmartphone.model.config.scenarioconstant;

import com.mivolin.core_1msmartphone.model.config.db.ConfigDbManager;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;

public class ScenarioConstantManager {
    private static ScenarioConstantManager scenarioConstantManager;

    private LinkedHashSet<ScenarioConstant> constants;

    private ScenarioConstantManager(){
        constants = new LinkedHashSet<>();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ScenarioConstantManager getInstance() {
        if (scenarioConstantManager == null){
            scenarioConstantManager = new ScenarioConstantManager();
        }
        return scenarioConstantManager;
    }

    public void updateConstantsFromDb(){
        // Replaces the cache wholesale with whatever the database returns, dropping the previously
        // cached objects.
        constants = ConfigDbManager.getInstance().getAllConstants();
    }

    public ScenarioConstant createNewConstant(){
        ScenarioConstant constant = new ScenarioConstant();
        saveConstantInDb(constant);

        return constant;
    }

    private void saveConstantInDb(ScenarioConstant constant){
        ConfigDbManager.getInstance().saveConstant(constant);
    }

    private void saveConstantsInDb(Collection<ScenarioConstant> constants){
        ConfigDbManager.getInstance().saveConstants(constants);
    }

    public LinkedHashSet<ScenarioConstant> getAllConstant() {
        // An empty cache counts as not loaded, so when no constants are stored every call queries
        // the database again.
        if (constants == null || constants.size() == 0){
            constants = ConfigDbManager.getInstance().getAllConstants();
        }
        // Returns a new set so callers can add or remove entries without touching the cache,
        // though the constant objects inside are shared with it.
        return new LinkedHashSet<>(constants);
    }

    public ScenarioConstant getConstantByKey(String key){
        if (constants == null || constants.size() == 0){
            constants = ConfigDbManager.getInstance().getAllConstants();
        }
        for (ScenarioConstant data : constants) {
            if(data.getKey().equals(key)){
                return data;
            }
        }
        return  null;
    }

    /**
     * Edits the cached object in place and then persists it. An unknown key does nothing.
     */
    public void updateValueOfConstant(String constantKey, int value) {
        ScenarioConstant constant = getConstantByKey(constantKey);
        if (constant == null) return;

        constant.setValue(value);
        saveConstantInDb(constant);
    }

    public void removeConstant(String key) {
        ConfigDbManager.getInstance().removeConstants(new HashSet<>(Collections.singletonList(key)));
    }

    public void removeConstants(Collection<String> keys) {
        ConfigDbManager.getInstance().removeConstants(keys);
    }

    /**
     * Saves only the constants the given steps refer to, then reloads so the cache matches what is
     * stored.
     */
    public void saveConstantsOfSteps(Collection<ScenarioStep> steps, Collection<ScenarioConstant> constants) {
        saveConstantsInDb(ScenarioConstantHelper.getConstantsOfSteps(steps, constants));
        updateConstantsFromDb();
    }

}
