/*
 * Keeps one process-wide cache of scenario constant states loaded from the config database and
 * answers lookups by key or by master type and value. The single instance comes from a
 * synchronized getInstance. Each lookup reloads from ConfigDbManager whenever the cached set is
 * null or empty, so an empty database result is fetched again on every call.
 */
package com.mivolin.core_1msmartphone.model.config.scenarioconstantstate;

import com.mivolin.core_1msmartphone.model.config.db.ConfigDbManager;

import java.util.LinkedHashSet;

public class ScenarioConstantStateManager {

    private static final String TAG =  "1m_cbScenarioConstantStateManager";
    private static final String TAG_LOG =  "cbScenarioConstantStateManager ";

    private static ScenarioConstantStateManager constantStateManager;

    /**
     * Insertion-ordered, so lookups return the first match in the order the loaded set holds.
     */
    private LinkedHashSet<ScenarioConstantState> constantStates = new LinkedHashSet<>();

    private ScenarioConstantStateManager() {
    }

    public static synchronized ScenarioConstantStateManager getInstance() {
        if (constantStateManager == null) {
            constantStateManager = new ScenarioConstantStateManager();
        }
        return constantStateManager;
    }

    public LinkedHashSet<ScenarioConstantState> getAllConstantStates() {

        if ((constantStates == null) ||
                (constantStates.size() == 0)) {

            constantStates = ConfigDbManager.getInstance().getAllConstantStates();
        }

        // A copy, so callers cannot add or remove cached entries, though the state objects
        // themselves are shared.
        return new LinkedHashSet<>(constantStates);
    }

    public String getConstantStateValue (String key) {

        ScenarioConstantState constantState = getConstantStateByKey(key);
        if (constantState == null) return "";

        return constantState.getValue();

    }

    public ScenarioConstantState getConstantStateByKey (String key) {

        if ((constantStates == null) ||
                (constantStates.size() == 0)) {

            constantStates = ConfigDbManager.getInstance().getAllConstantStates();
        }

        for (ScenarioConstantState constantState : constantStates) {
            if (constantState.getKey().equals(key)) {
                return constantState;
            }
        }

        // A missing key gives null here, and getConstantStateValue turns that into an empty
        // string.
        return null;

    }

    public String getConstantStateKey(int masterType, String value) {
        if ((constantStates == null) ||
                (constantStates.size() == 0)) {

            constantStates = ConfigDbManager.getInstance().getAllConstantStates();
        }

        for (ScenarioConstantState state : constantStates) {
            if ((state.getMasterType() == masterType) &&
                    (state.getValue().equals(value))) {
                return state.getKey();
            }
        }

        return "";

    }

}
