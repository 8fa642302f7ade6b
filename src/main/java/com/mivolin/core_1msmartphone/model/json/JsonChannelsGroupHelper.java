package com.mivolin.core_1msmartphone.model.json;

import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupType;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Содержит функции для работы с JSON-ом групп каналов
 */

public class JsonChannelsGroupHelper {

    private static final String TAG = "1m_cJsonChannelsGroupHelper";
    private static final String TAG_LOG = "cJsonChannelsGroupHelper ";

    /**
     * Возвращает JSON группы каналов
     * @param channelsGroup группа каналов
     * @return JSON группы каналов
     */
    static JSONObject getJsonOfChannelsGroup(ChannelsGroup channelsGroup){

        JSONObject groupJson = new JSONObject();

        try {
            // org.json drops a key when it is put with null, so the empty string is what keeps
            // channels_group_key in the output.
            groupJson.put("channels_group_key", (channelsGroup.key == null)?"":channelsGroup.key);

            ChannelsGroupType type = ChannelsGroupType.Standard;
            if (channelsGroup.type!=null) type = channelsGroup.type;
            groupJson.put("channels_group_type", type.getCode());
            groupJson.put("channels_group_name", (channelsGroup.name == null)?"":channelsGroup.name);
            groupJson.put("channels_group_id_for_groups_data", channelsGroup.idForGroupsData);
            groupJson.put("key", (channelsGroup.systemKey != null)?channelsGroup.systemKey:"");

            JSONArray groupVoiceTagsJsonArray = new JSONArray();
            LinkedHashSet<String> groupVoiceTags = VoiceData.getVoiceTagsOfChannelsGroup(channelsGroup.key);
            for(String voiceTagOfChannelsGroup: groupVoiceTags){
                groupVoiceTagsJsonArray.put(voiceTagOfChannelsGroup);
            }
            groupJson.put("channels_group_voice_tags", groupVoiceTagsJsonArray);
        } catch(Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getJsonOfChannelsGroup() Exception = " + e);
            return null;
        }

        return groupJson;
    }

    /**
     * Получение списка групп каналов из JSONArray
     * Примечание: пуст будет в том случае, если не удастся распарсить ни одной группы
     *
     * @param jsonArray массив с данными по группам каналов
     * @return список групп каналов с заполненными полями <b>type</b>, <b>name</b>, <b>id</b>, <b>key</b>, <b>systemKey</b>
     */
    public static LinkedHashSet<ChannelsGroup> getGroupsWithoutChannelsFromJsonArray(JSONArray jsonArray) {

        // Order follows the array. Entries that are not objects or fail to parse are logged and
        // skipped, so the set is empty only when none of them parse.
        LinkedHashSet<ChannelsGroup> result = new LinkedHashSet<>();

        for (int i = 0; i < jsonArray.length(); i++) {

            try {

                JSONObject groupJson = jsonArray.getJSONObject(i);

                ChannelsGroup group = getGroupFromJson(groupJson);

                if (group!=null) {
                    result.add(group);
                }

            } catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllersFromJsonArray() Exception = " + e);
            }

        }

        return result;

    }

    /**
     * Получение объекта группы каналов из его JSON
     * @param groupJson JSON-объект с данными группы каналов
     * @return Объект группы каналов с заполненными полями
     */
    private static ChannelsGroup getGroupFromJson(JSONObject groupJson){

        // The result stays null unless channels_group_key, channels_group_name,
        // channels_group_id_for_groups_data and key all read. The group is built only after they
        // are read, so no half-filled group is returned.
        ChannelsGroup group = null;

        if (groupJson==null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getGroupFromJson() groupJson = NULL");
            return null;
        }

        try {

            String channelsGroupKey = groupJson.getString("channels_group_key");
            String channelsGroupName = groupJson.getString("channels_group_name");
            int idForGroupsData = groupJson.getInt("channels_group_id_for_groups_data");
            String systemKey = groupJson.getString("key");

            int groupTypeCode;
            // channels_group_type is optional; when it is missing or not an int, the Standard code
            // is used.
            try{
                groupTypeCode = groupJson.getInt("channels_group_type");
            } catch(Exception e2){
                groupTypeCode = ChannelsGroupType.Standard.getCode();
            }
            ChannelsGroupType type = ChannelsGroupType.getTypeByCode(groupTypeCode);

            group = new ChannelsGroup(channelsGroupKey, type);
            group.name = channelsGroupName;
            group.idForGroupsData = idForGroupsData;
            group.systemKey = systemKey;

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getGroupFromJson() Exception = " + e + ", groupJson = "+groupJson.toString());
        }

        return group;

    }

    /**
     * Получение голосовых тегов групп каналов
     * @param jsonArray массив с данными по группам каналов
     * @return словарь, где ключ - ключ группы каналов, значения - наборы ее тегов
     */
    public static LinkedHashMap<String, LinkedHashSet<String>> getVoiceTagsByGroupsKeysFromJsonArray(JSONArray jsonArray){
        // Keyed by group key; a repeated key keeps the last tags but the position of its first
        // occurrence.
        LinkedHashMap<String, LinkedHashSet<String>> result = new LinkedHashMap<>();

        for (int i=0; i<jsonArray.length(); i++){

            try {

                JSONObject groupJson = jsonArray.getJSONObject(i);

                ChannelsGroup group = getGroupFromJson(groupJson);
                // Tags are read even for a group that fails to parse, but they are stored only
                // when the group is not null. A missing tags array gives an empty set, not a
                // skipped group.
                LinkedHashSet<String> groupVoiceTags = getVoiceTagsFromJson(groupJson);

                if (group != null){
                    result.put(group.key, groupVoiceTags);
                }
            } catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceTagsByGroupsKeysFromJsonArray() Exception = " + e);
            }

        }

        return result;

    }

    /**
     * Получение массива голосовых тегов группы каналов из ее JSON
     * @param groupJson JSON, объект, содержащий теги
     * @return массив голосовых тегов групы каналов
     */
    private static LinkedHashSet<String> getVoiceTagsFromJson(JSONObject groupJson){

        JSONArray channelsGroupVoiceTagsJsonArray;
        // Starts as an empty set, so a missing or broken tags array yields an empty set rather
        // than null.
        LinkedHashSet<String> channelsGroupVoiceTags = new LinkedHashSet<>();

        try{
            channelsGroupVoiceTagsJsonArray = groupJson.getJSONArray("channels_group_voice_tags");
            channelsGroupVoiceTags = getVoiceTagsFromJsonArray(channelsGroupVoiceTagsJsonArray);
        } catch (Exception e){
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+ "getVoiceTagsFromJson() Exception = " + e );
        }
        return channelsGroupVoiceTags;

    }

    /**
     * Получение списка голосовых тегов из массива JSON-а
     * @param voiceTagsJsonArray массив с голосовыми тегами
     * @return список голосовых тегов из массива JSON. Если не удалось распарсить теги, то в списке они не будут.
     */
    private static LinkedHashSet<String> getVoiceTagsFromJsonArray(JSONArray voiceTagsJsonArray) {

        LinkedHashSet<String> result = new LinkedHashSet<>();

        for (int i = 0; i < voiceTagsJsonArray.length(); i++) {
            try {

                // Non-string elements fail the cast and are dropped; the rest keep their order.
                String voiceTag = (String) voiceTagsJsonArray.get(i);

                result.add(voiceTag);

            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceTagsFromJson() Exception = " + e);
            }
        }

        return result;
    }

}
