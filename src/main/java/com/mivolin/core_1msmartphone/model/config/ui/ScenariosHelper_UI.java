/*
 * Builds display text for a scenario from the aliases of the controllers its actions and
 * notifications use. getDescriptionOfScenario asks the ScenarioManager singleton for those
 * controller identifiers and passes them to the method below, which gets aliases from the
 * ControllersManager singleton and joins them.
 */
package com.mivolin.core_1msmartphone.model.config.ui;

import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioManager;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;

import java.util.Collection;

public class ScenariosHelper_UI {

    private static final String TAG = "1m_cScenariosHelper_UI";
    private static final String TAG_LOG = "cScenariosHelper_UI ";


    /**
     * - возвращается строка с названиями контроллеров,
     * между названиями контроллеров - ", "
     * например: "Пульт А, Пульт Б, Компьютер"
     */
    public static String getDescriptionOfScenario(String scenarioName) {

        Collection<ControllerIdentifier> controllersIdentifiers = ScenarioManager.getInstance().getControllersIdentifiersOfAllActionsAndNotifications(scenarioName);
        return getDescriptionOfScenarioByControllerIdentifiers(controllersIdentifiers);
    }

    public static String getDescriptionOfScenarioByControllerIdentifiers(Collection<ControllerIdentifier> controllersIdentifiers) {
        String result = "";
        for (String alias : ControllersManager.getInstance().getControllersAlias(controllersIdentifiers)){
            // The separator goes in only once result is non-empty: aliases A, B give "A", then "A,
            // B". An empty first alias leaves result empty, so the next alias gets no separator.
            if (!result.equals(""))
                result = result.concat(", ");
            result = result.concat(alias);
        }

        return result;
    }

}
