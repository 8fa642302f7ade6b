/*
 * Defines the run states a scenario can report: Stopped and Running, plus Undefined as the lookup
 * fallback. Each state carries a title loaded from Android string resources when the enum class
 * initializes. Keys are the constant names returned by toString.
 * ScenarioHelper.getAllScenarioStates wraps only the Stopped and Running keys and leaves Undefined
 * out.
 */
package com.mivolin.core_1msmartphone.model.config.scenario;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;

import java.io.Serializable;
import java.util.ArrayList;

public enum ScenarioState implements Serializable {
    Undefined(R.string.undefined),
    Stopped(R.string.scenario_state_stopped),
    Running(R.string.scenario_state_running);

    private String title;

    /**
     * Requires AppCore's context to exist before any ScenarioState is first touched.
     */
    ScenarioState(final int titleResId) {
        title = AppCore.getContext().getResources().getString(titleResId);
    }

    public static ArrayList<String> getAllTypesTitles() {
        ArrayList<String> result = new ArrayList<String>();

        for (ScenarioState type : ScenarioState.values()) {
            result.add(type.getTitle());
        }
        return result;
    }

    /**
     * Получить состояние по ключу.
     * @param key - ключ состояния.
     * @return состояние, если найдено, иначе Undefined.
     */
    public static ScenarioState getTypeByKey(String key) {
        // Linear, case-sensitive scan: "running" does not match Running and returns Undefined.
        for(ScenarioState t :  ScenarioState.values()) {
            if(t.getKey().equals(key)) {
                return t;
            }
        }
        return Undefined;
    }

    /**
     * Получить состояние по наименованию.
     * @param title - наименование состояния.
     * @return состояние, если найдено, иначе Undefined.
     */
    public static ScenarioState getTypeByTitle(String title) {
        for(ScenarioState t :  ScenarioState.values()) {
            if(t.getTitle().equals(title)) {
                return t;
            }
        }
        return Undefined;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return toString();
    }
}
