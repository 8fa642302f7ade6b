/*
 * Builds the JSON object for one system's scenarios. It holds the system key, the configuration
 * that ConfigPacker packs for the given scenario keys minus the failed ones, converted to a string
 * with Converter, and the scenario titles looked up through ScenarioManager.
 */
package com.mivolin.core_1msmartphone.model.json;

import com.mivolin.core_1msmartphone.model.config.pack.ConfigPacker;
import com.mivolin.core_1msmartphone.model.config.pack.PackConfigException;
import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioManager;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class JsonScenarioHelper
{
    static private final String TAG_LOG = "csJsonScenarioHelper ";
    static private final String TAG = "1m_csJsonScenarioHelper";

    static JSONObject getJsonOfNotFailedScenariosOfSystem(String systemKey, ArrayList<String> scenariosKeys, List<String> failedScenariosKeys, ConfigPacker.IConfigPackerListener configPackerListener)
    {
        JSONObject systemJson = new JSONObject();

        try
        {
            systemJson.put("key", systemKey);

            // A new packer is created for every call, and the caller's listener is handed to it.
            ConfigPacker configPacker = new ConfigPacker(configPackerListener);
            byte[] systemConfigData = configPacker.packFullConfigForSystemWithoutFailedScenarios(systemKey, scenariosKeys, true, failedScenariosKeys);

            String systemConfigDataStr = Converter.byteArrayToString(systemConfigData);

            systemJson.put("config_packed_data", systemConfigDataStr);
            systemJson.put("titles_of_scenarios", getTitlesOfScenarios(scenariosKeys));
        }
        catch (PackConfigException error)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getJsonOfNotFailedScenariosOfSystem() PackConfigException = " + error);
        }
        catch (Exception error)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getJsonOfNotFailedScenariosOfSystem() Exception = " + error);
            // Any other failure returns an empty object instead, with not even the key set.
            systemJson = new JSONObject();
        }

        return systemJson;
    }

    private static JSONArray getTitlesOfScenarios(ArrayList<String> scenariosKeys)
    {
        // Titles are written in the order the manager returns them for the given keys. All
        // scenario keys are passed here, including the failed ones.
        ArrayList<String> scenariosTitles = ScenarioManager.getInstance().getScenariosTitlesByKeys(scenariosKeys);

        JSONArray titlesJson = new JSONArray();

        for(String title : scenariosTitles)
        {
            titlesJson.put(title);
        }

        return titlesJson;
    }
}
