/*
 * Maps a counter type to the statuses it can take. Time gets Done_Time then Run_Time, in that
 * insertion order, and Undefined or any other type gets an empty set.
 */
package com.mivolin.core_1msmartphone.model.config.scenariocounter;

import java.util.LinkedHashSet;

class ScenarioCounterStatusFactory {
    static LinkedHashSet<ScenarioCounterStatus> createStatuses(ScenarioCounterType scenarioCounterType) {
        switch (scenarioCounterType) {
            case Time:
                return createStatuses_Time();
            case Undefined:
            default:
                return new LinkedHashSet<>();
        }
    }

    private static LinkedHashSet<ScenarioCounterStatus> createStatuses_Time() {
        LinkedHashSet<ScenarioCounterStatus> res = new LinkedHashSet<>();
        res.add(ScenarioCounterStatus.Done_Time);
        res.add(ScenarioCounterStatus.Run_Time);
        return res;
    }


}
