package com.mivolin.core_1msmartphone.model.json;

import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Помощник для работы с json команд
 */

public class JsonChannelsCommandsHelper {

    private static final String TAG_LOG = "cJsonChannelsCommandsHelper ";

    /**
     * Возвращает теги управляющих фраз для всех общих комманд из переданного jsonObject
     * @param jsonObject Json объект с командами
     * @return Map, состоящий из ключей(master_type) и списков команд
     * Формат возвращаемого map:<br>
     * - ключ: master type <br>
     * - значение: map (ключ - command_key, значение - теги этой команды для этого master type)
     */
    public static LinkedHashMap<Integer, Map<String, LinkedHashSet<String>>> getVoiceTagsOfAllCommonCommandsFromJson(JSONObject jsonObject){
        // Master types keep their array order; a repeated master_type replaces the earlier map but
        // keeps its first position.
        LinkedHashMap<Integer, Map<String, LinkedHashSet<String>>> result = new LinkedHashMap<>();
        try {
            // A null jsonObject or a missing common_commands_voice_tags array lands in the outer
            // catch, so the result is an empty map, never null.
            JSONArray mastersTypesOfVoiceTags = jsonObject.getJSONArray("common_commands_voice_tags");
            for (int i = 0; i < mastersTypesOfVoiceTags.length(); i++) {
                // Each master type is parsed on its own, so one bad entry is logged and skipped
                // while the others are kept.
                try {
                    JSONObject masterTypeCommands = mastersTypesOfVoiceTags.getJSONObject(i);
                    int masterType = masterTypeCommands.getInt("master_type");
                    JSONArray commandsOfOneMasterType = masterTypeCommands.getJSONArray("commands");
                    result.put(masterType,
                            getCommonCommandsTagsByCommandsKeysFromJson(commandsOfOneMasterType));
                } catch (Exception e){
                    e.printStackTrace();
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getVoiceTagsOfAllCommonCommandsFromJson() Exception = "+e);
                }
            }
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getVoiceTagsOfAllCommonCommandsFromJson() Exception = "+e);
        }
        return result;
    }

    /**
     * Получение словаря - теги для каждой общей команды из массива команд
     * @param commandsArray массив команд
     * @return HashMap: {command_key:, значение:Set тегов} <br>
     * значением является массив команд, но только из тех, которые удалось распарсить
     */
    private static Map<String, LinkedHashSet<String>> getCommonCommandsTagsByCommandsKeysFromJson(JSONArray commandsArray){

        // This is a plain HashMap, so command order is not kept, and a repeated command_key keeps
        // only the last tags.
        Map<String, LinkedHashSet<String>> result = new HashMap<>();
        // One try wraps the whole loop, so the first bad command stops parsing and only the
        // commands before it are returned.
        try {

            for (int i = 0; i < commandsArray.length(); i++){

                JSONObject commandJson = commandsArray.getJSONObject(i);

                String commandKey = commandJson.getString("command_key");
                JSONArray commandVoiceTags = commandJson.getJSONArray("voice_tags");

                result.put(commandKey, getVoiceTagsFromJson(commandVoiceTags) );

            }

        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getCommonCommandsTagsByCommandsKeysFromJson() Exception = "+e);
        }

        return result;

    }

    /**
     * Получение списка голосовых тегов из массива JSON-а
     * @param voiceTagsJsonArray массив с голосовыми тегами
     * @return список голосовых тегов из массива JSON. Если не удалось распарсить теги, то в списке они не будут.
     */
    private static LinkedHashSet<String> getVoiceTagsFromJson(JSONArray voiceTagsJsonArray) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (int i = 0; i < voiceTagsJsonArray.length(); i++) {
            try {

                // Elements that are not strings, including JSON null, fail the cast and are
                // skipped; repeated tags collapse to the first occurrence.
                String voiceTag = (String) voiceTagsJsonArray.get(i);

                result.add(voiceTag);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceTagsFromJson() Exception = " + e);
            }
        }
        return result;
    }

}
