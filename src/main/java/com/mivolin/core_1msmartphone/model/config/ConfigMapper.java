/*
 * Turns unpacked configuration data into UI-ready scenario descriptions. getScenariosDataForUi
 * walks the scenarios in list order. For each one, getConfigForUiOfScenario picks out that
 * scenario's steps by key through ScenarioStepHelper. The private mapStepsForUi then turns those
 * steps into model step data, and ScenarioStepManager converts that into UI step data. The public
 * mapStepsForUi overload follows the same two stages but takes the constant, action and clause
 * lookup maps and the counters directly instead of a whole ConfigUnpackedData.
 */
package com.mivolin.core_1msmartphone.model.config;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigUnpackedData;
import com.mivolin.core_1msmartphone.model.config.scenario.Scenario;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounter;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepData_Model;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepHelper;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepManager;
import com.mivolin.core_1msmartphone.model.config.ui.ScenarioData;
import com.mivolin.core_1msmartphone.model.config.ui.ScenarioStepData_Ui;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

public class ConfigMapper {

    private static final String TAG_LOG = "csConfigMapper ";
    private static final String TAG = "1m_csConfigMapper";

    /**
     * Builds a map from scenario key to UI data, in the order the scenarios appear, with titles
     * numbered from 1 upward.
     */
    public static LinkedHashMap<String, ScenarioData> getScenariosDataForUi(ConfigUnpackedData unpackedData) {

        LinkedHashMap<String, ScenarioData> res = new LinkedHashMap<>();

        // Reads the localized default title once before the loop, which needs the AppCore context
        // to be available.
        String scenarioDefaultTitle = AppCore.getContext().getString(R.string.scenario_default_title);
        for (Scenario scenario: unpackedData.scenarios){

            // The number comes from res.size(), not the loop index. With keys A, A, B the titles
            // are " 1" and " 2" for A, and the second A replaces the first without growing the
            // map. B then also gets " 2".
            String title = scenarioDefaultTitle + " " + (res.size() + 1);

            ArrayList<ScenarioStepData_Ui> stepsData_ui = getConfigForUiOfScenario(scenario.getKey(), unpackedData);
            ScenarioData scenarioData = new ScenarioData(title, stepsData_ui);

            res.put(scenario.getKey(),scenarioData);
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getScenariosDataForUi() " +
                "res.size = " + res.size());

        return res;
    }


    /**
     * Narrows the whole step set down to this scenario's steps before mapping, so steps of other
     * scenarios never reach the UI list.
     */
    private static ArrayList<ScenarioStepData_Ui> getConfigForUiOfScenario(String scenarioKey, ConfigUnpackedData unpackedData) {

        Collection<ScenarioStep> scenarioSteps = ScenarioStepHelper.getStepsOfScenario(scenarioKey, unpackedData.steps);

        return mapStepsForUi(scenarioSteps, unpackedData);
    }


    /**
     * In stage one, ScenarioStepHelper resolves step values through the three id-to-value maps. In
     * stage two, the resulting model data and the counters are handed to ScenarioStepManager for
     * UI conversion.
     */
    public static ArrayList<ScenarioStepData_Ui> mapStepsForUi(Collection<ScenarioStep> scenarioSteps,
                                                               LinkedHashMap<String, String> constantsKeys_Values,
                                                               LinkedHashMap<String, String> actionsIds_Values,
                                                               LinkedHashMap<String, String> clausesIds_Values,
                                                               Collection<ScenarioCounter> counters)
    {

        ArrayList<ScenarioStepData_Model> stepsData_model = ScenarioStepHelper.getDataOfSteps(scenarioSteps,
                constantsKeys_Values, actionsIds_Values, clausesIds_Values);

        ArrayList<ScenarioStepData_Ui> stepsDataForUi = ScenarioStepManager.getInstance()
                .convertModelStepsDataToUiStepData(stepsData_model, counters);

        return stepsDataForUi;
    }


    /**
     * Same two stages as the public overload, but both helpers read their lookups from
     * unpackedData.
     */
    private static ArrayList<ScenarioStepData_Ui> mapStepsForUi(Collection<ScenarioStep> scenarioSteps,
                                                                ConfigUnpackedData unpackedData) {

        ArrayList<ScenarioStepData_Model> stepsData_model = ScenarioStepHelper.getDataOfSteps(scenarioSteps, unpackedData);

        ArrayList<ScenarioStepData_Ui> stepsDataForUi = ScenarioStepManager.getInstance()
                .convertModelStepsDataToUiStepData(stepsData_model, unpackedData);

        return stepsDataForUi;
    }

}
