/*
 * Moves per-system configuration between the app and JSON. The writer builds one array element per
 * system key by passing that system's scenario ids to JsonScenarioHelper. The readers walk such an
 * array and, for each element, take the system key from "key" along with either the hex
 * "config_packed_data", converted to bytes, or the "titles_of_scenarios" list. Missing fields fall
 * back to empty strings or lists, and elements that still fail are logged and skipped.
 */
package com.mivolin.core_1msmartphone.model.json;

import com.mivolin.core_1msmartphone.model.config.pack.ConfigPacker;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonConfigHelper {

    private static final String TAG = "1m_cJsonConfigHelper";
    private static final String TAG_LOG = "cJsonConfigHelper ";

    /**
     * Elements follow the key order of systemKeyAndScenariosIds. Each call gets the full
     * connection-profile list and the same listener, not just the entries for that system.
     */
    static JSONArray createJsonOfConfigsOfSystems(Map<String,ArrayList<String>> systemKeyAndScenariosIds, List<String> systemsConnectionProfiles, ConfigPacker.IConfigPackerListener listener) {
        JSONArray jsonArr = new JSONArray();

        for (String systemKey : systemKeyAndScenariosIds.keySet()) {
            jsonArr.put(JsonScenarioHelper.getJsonOfNotFailedScenariosOfSystem(systemKey,
                                                                               systemKeyAndScenariosIds.get(systemKey),
                                                                               systemsConnectionProfiles,
                                                                               listener));
        }

        return jsonArr;
    }

    /**
     * Entries are keyed by the "key" field in array order. Records without a key all map to the
     * same empty key, so a later one overwrites an earlier one. A missing config string reaches
     * the hex converter as empty, and any element whose conversion throws is logged and skipped.
     */
    static LinkedHashMap<String, byte[]> getConfigsBySystemsKeys(JSONArray configsJsonArr) {

        LinkedHashMap<String, byte[]> configsBySystemsKeys = new LinkedHashMap<>();
        for (int i=0; i < configsJsonArr.length(); i++) {
            try {
                JSONObject configJson = configsJsonArr.getJSONObject(i);
                configsBySystemsKeys.put(getSystemKeyFromJson(configJson),
                        Converter.getByteArrayFromHexString(getConfigFromJson(configJson)));
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControlGroupsVoiceTagsFromJsonArray() Exception = " +e);
            }

        }
        return configsBySystemsKeys;
    }

    /**
     * Returns an empty string for a null object or a missing "key", so callers never receive null.
     */
    private static String getSystemKeyFromJson(JSONObject groupJson) {
        if (groupJson == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystemKeyFromJson() groupJson = NULL");
            return "";
        }
        try {
            return groupJson.getString("key");

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getGroupKeyFromJson() Exception = " + e + ", configJson = " + groupJson.toString());
            return "";
        }
    }

    /**
     * Same fallback as getSystemKeyFromJson, but reads the packed config text.
     */
    private static String getConfigFromJson(JSONObject configJson) {
        if (configJson == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getConfigFromJson() groupJson = NULL");
            return "";
        }

        try {
            return configJson.getString("config_packed_data");

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getConfigFromJson() Exception = " + e + ", configJson = " + configJson.toString());
            return "";
        }
    }

    /**
     * Maps each record's system key to its scenario titles, with the same empty-key collision as
     * getConfigsBySystemsKeys.
     */
    static LinkedHashMap<String, ArrayList<String>> getScenariosTitlesBySystemsKeys(JSONArray configsJsonArr) {
        LinkedHashMap<String, ArrayList<String>> scenariosTitlesBySystemsKeys = new LinkedHashMap<>();
        for (int i=0; i < configsJsonArr.length(); i++) {
            try {
                JSONObject configJson = configsJsonArr.getJSONObject(i);
                scenariosTitlesBySystemsKeys.put(getSystemKeyFromJson(configJson), getScenariosTitles(configJson));

            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getScenariosTitlesBySystemsKeys() Exception = " +e);
            }
        }
        return scenariosTitlesBySystemsKeys;
    }

    /**
     * A record without a titles array yields an empty list instead of null.
     */
    private static ArrayList<String> getScenariosTitles(JSONObject configJson) {
        JSONArray scenariosTitlesAsJsonArray = getScenariosTitlesAsJsonArray(configJson);

        return scenariosTitlesAsJsonArray == null ?
                    new ArrayList<>() :
                        JsonUtils.convertJsonArrayToArrayList_String(scenariosTitlesAsJsonArray);
    }

    /**
     * Only JSONException is caught here. The null return lets getScenariosTitles substitute an
     * empty list.
     */
    private static JSONArray getScenariosTitlesAsJsonArray(JSONObject confJson) {
        try {
            return confJson.getJSONArray("titles_of_scenarios");

        } catch (JSONException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getScenariosTitlesAsJsonArray() Exception = " +e);
            return null;
        }
    }

}
