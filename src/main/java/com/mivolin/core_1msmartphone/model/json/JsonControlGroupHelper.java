/*
 * Converts control groups between model objects and JSON in both directions. Writing goes
 * getJsonOfGroupWithCommands → getJsonOfGroup → getJsonOfGroupItem, adding the group's voice tags
 * from VoiceData and its commands from ChannelCommandsManager, both looked up by group key.
 * Reading goes getGroupsFromJsonArray → getGroupFromJson → createItemsByJsonArray →
 * createControlGroupItemFromJson, filling keys the JSON lacks with temporary keys built by the
 * migraters from numeric ids. getControlGroupsVoiceTagsFromJsonArray separately reads only each
 * group's key and voice tags. Apart from createJsonCommands, each method catches its own
 * exceptions, logs them and returns null or an empty or partial result instead of throwing.
 */
package com.mivolin.core_1msmartphone.model.json;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupType;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.items.ControlGroupItem_v2;
import com.mivolin.core_1msmartphone.model.migration.import_migration.ChannelsMigrater;
import com.mivolin.core_1msmartphone.model.migration.import_migration.ControlGroupsMigrater;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonControlGroupHelper
{
    private static final String TAG = "1m_cJsonControlGroupHelper";
    /**
     * Prefix for every log line written through MivoLinLogWriter, so entries can be traced to this
     * helper.
     */
    private static final String TAG_LOG = "cJsonControlGroupHelper ";

    /**
     * Получение JSON группы блока
     * @param controlGroup - (ControlGroup) группа блока
     * @return (JSONObject) JSON-объект
     */
    static JSONObject getJsonOfGroup(ControlGroup_v2 controlGroup)
    {
        // The name is written twice: plain, with null replaced by "", and Base64-encoded under
        // name_base64, which getGroupFromJson prefers when reading back. A null type is written as
        // Undefined. Any exception while building discards the whole object and returns null.
        try
        {
            JSONObject json = new JSONObject();

            json.put("key", controlGroup.getKey());
            json.put("system_key", controlGroup.getSystemKey());
            json.put("name", controlGroup.getName() == null ? "" : controlGroup.getName());
            json.put("name_base64", StringHelper.encodeBase64(controlGroup.getName()));

            ControlGroupType type = controlGroup.getType() == null ? ControlGroupType.Undefined : controlGroup.getType();
            json.put("type", type.toString());
            json.put("permissions", controlGroup.getPermissions());

            JSONArray itemsArray = new JSONArray();
            for(ControlGroupItem_v2 item : controlGroup.getItems())
            {
                itemsArray.put(getJsonOfGroupItem(item));
            }
            json.put("items", itemsArray);

            /* Голосовые тэги группы
             * ----------------*/
            JSONArray voiceTagsArray = new JSONArray();
            // Voice tags are fetched from VoiceData by group key rather than read from
            // controlGroup, and are written in the set's iteration order.
            LinkedHashSet<String> voiceTags = VoiceData.getVoiceTagsOfControlGroup(controlGroup.getKey());

            for(String voiceTag : voiceTags)
            {
                voiceTagsArray.put(voiceTag);
            }
            json.put("voice_tags", voiceTagsArray);

            return json;
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getJsonOfGroup() Exception = " + e);
            return null;
        }
    }

    /**
     * Получение JSON группы блока с командами группы
     */
    static JSONObject getJsonOfGroupWithCommands(ControlGroup_v2 controlGroup)
    {
        // Builds on getJsonOfGroup and adds a commands array; if the base JSON is null, the method
        // returns null without looking up commands.
        try
        {
            // строим полученный JSON
            JSONObject jsonOfGroup = JsonControlGroupHelper.getJsonOfGroup(controlGroup);
            if(jsonOfGroup == null) return null;

            // Commands are taken from ChannelCommandsManager by group key, and each is turned into
            // its JSON with voice tags by JsonCommandsHelper.
            JSONArray commandsArray = createJsonCommands(ChannelCommandsManager.getInstance().getCommandsOfControlGroup(controlGroup.getKey()));
            jsonOfGroup.put("commands", commandsArray);

            return jsonOfGroup;
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getJsonOfGroup() Exception = " + e);
            return null;
        }
    }

    /**
     * Создание JSONArray команд исходя из коллекции объектов ChannelCommand_v2 (или их наследуемых классов)
     * @param commands - (Collection(ChannelCommand_v2)) команды из которых создаем JSONArray
     * @return (JSONArray)
     */
    private static JSONArray createJsonCommands(Collection<ChannelCommand_v2> commands)
    {
        // There is no null check or try here, so a null collection or an exception from
        // JsonCommandsHelper propagates to the catch in getJsonOfGroupWithCommands.
        JSONArray jsonArray = new JSONArray();
        for(ChannelCommand_v2 command : commands)
        {
            jsonArray.put(JsonCommandsHelper.getJsonOfCommandWithVoiceTags(command));
        }

        return jsonArray;
    }

    /**
     * Получение JSON пункт группы
     * @param item - (ControlGroupItem) пункт группы
     * @return (JSONObject) JSON-объект
     */
    private static JSONObject getJsonOfGroupItem(ControlGroupItem_v2 item)
    {
        // Writes id, permissions and channels_keys but not numeric channel ids, so JSON produced
        // here is read back through the channels_keys branch of createControlGroupItemFromJson.
        try
        {
            JSONObject json = new JSONObject();

            json.put("id", item.getId());

            json.put("permissions", item.getPermissions());

            JSONArray channelsIdsArray = new JSONArray();
            for(String channelId : item.getChannelsKeys())
            {
                channelsIdsArray.put(channelId);
            }
            json.put("channels_keys", channelsIdsArray);


            return json;
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getJsonOfGroupItem() Exception = " + e);
            return null;
        }
    }

    /**
     * Получение групп из JSONArray
     * @param jsonArray - (JSONArray) JSON-массив
     * @return (LinkedHashSet(ControlGroup_v2)) группы
     */
    public static LinkedHashSet<ControlGroup_v2> getGroupsFromJsonArray(JSONArray jsonArray)
    {
        // Each element is parsed on its own: a non-object element or one that getGroupFromJson
        // rejects is logged or skipped, and the remaining groups are still returned in array
        // order.
        LinkedHashSet<ControlGroup_v2> groups = new LinkedHashSet<>();

        for(int i = 0; i < jsonArray.length(); i++)
        {
            try
            {
                JSONObject groupJson = jsonArray.getJSONObject(i);
                ControlGroup_v2 group = JsonControlGroupHelper.getGroupFromJson(groupJson);
                if(group != null) groups.add(group);
            }
            catch (Exception e)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllersFromJsonArray() Exception = " + e);
            }
        }

        return groups;
    }

    /**
     * Получение ключа из JSONObject группы
     * @param groupJson - (JSONObject) JSON-объект
     * @return (String)
     */
    private static String getGroupKeyFromJson(JSONObject groupJson)
    {
        // Returns "" both for a null object and for a missing or unreadable key, so callers cannot
        // tell these cases apart.
        if(groupJson == null)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getGroupKeyFromJson() groupJson = NULL");
            return "";
        }

        try
        {
            return groupJson.getString("key");
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getGroupKeyFromJson() Exception = " + e + ", groupJson = " + groupJson.toString());
            return "";
        }
    }

    /**
     * Получение группы из JSONObject
     * @param groupJson - (JSONObject) JSON-объект
     * @return (ControlGroup_v2) группа
     */
    private static ControlGroup_v2 getGroupFromJson(JSONObject groupJson)
    {
        if(groupJson == null)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getGroupFromJson() groupJson = NULL");
            return null;
        }


        /*
        * Заносим временные данные в группу, если не получилось определить системный ключ или ключ группы
        --------------------------------------------------------------------------------------------------*/
        int systemId = -1;
        // Fields are read in the order system_id, system_key, id, key because the temporary keys
        // depend on earlier values. With no system_key and system_id 4, systemKey becomes
        // ChannelsMigrater.createTempSystemKey(4); with no key, the group key is built from that
        // systemKey and id, or from -1 when id is also missing. Only type, permissions and items
        // are mandatory: a failure on any of them lands in the outer catch and the group is
        // dropped.
        try
        {
            // получаем Id системы
            try
            {
                systemId = groupJson.getInt("system_id");
            }
            catch (Exception e){}

            String systemKey;
            try
            {
                systemKey = groupJson.getString("system_key");
            }
            catch (Exception e)
            {
                systemKey = ChannelsMigrater.createTempSystemKey(systemId);
            }

            int groupId = -1;
            try
            {
                groupId = groupJson.getInt("id");
            }
            catch (Exception e){}

            String groupKey;
            try
            {
                groupKey = groupJson.getString("key");
            }
            catch (Exception e)
            {
                groupKey = ControlGroupsMigrater.createTempKeyOfControlGroupBySystemKeyAndGroupId(systemKey, groupId);
            }

            // получаем тип группы - он есть всегда, должен быть
            ControlGroupType type = ControlGroupHelper.getControlGroupTypeByKey(groupJson.getString("type"));


            // создаем группу
            ControlGroup_v2 group = new ControlGroup_v2(groupKey, type, systemKey);

            // The name falls back in three steps: if reading or decoding name_base64 throws, the
            // plain name is tried, then the localized R.string.group resource, so a missing name
            // never drops the group.
            try
            {
                group.setName(StringHelper.decodeBase64(groupJson.getString("name_base64")));
            }
            catch (Exception e)
            {
                try
                {
                    group.setName(groupJson.getString("name"));
                }
                catch (Exception e1)
                {
                    group.setName(AppCore.getContext().getString(R.string.group));
                }
            }



            // получаем права пользователя с группой
            group.setPermissions(groupJson.getInt("permissions"));


            // получаем пункты
            JSONArray itemsJsonArray = groupJson.getJSONArray("items");

            // Items receive the group's systemKey, which createControlGroupItemFromJson needs to
            // build temporary channel keys.
            group.setItems(createItemsByJsonArray(itemsJsonArray, systemKey));

            return group;
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getGroupFromJson() Exception = " + e + ", groupJson = " + groupJson.toString());
            return null;
        }
    }

    /**
     * Создание коллекции объектов ControlGroupItem на основании JSON-массива
     * @param jsonArray - (JSONArray) JSON-массив
     * @return (ArrayList(ControlGroupItem)) пункты группы с каналами
     */
    private static ArrayList<ControlGroupItem_v2> createItemsByJsonArray(JSONArray jsonArray, String systemKey)
    {
        // A null array gives an empty list rather than null, so setItems never receives null from
        // here.
        if(jsonArray == null)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createItemsByJsonArray() " +
                    "jsonArray = NULL");
            return new ArrayList<>();
        }

        ArrayList<ControlGroupItem_v2> items = new ArrayList<>();

        // A bad element is logged with the whole array and skipped, and a null from
        // createControlGroupItemFromJson is dropped, so the list may be shorter than the array.
        for(int i = 0; i < jsonArray.length(); i++)
        {
            try
            {
                JSONObject json = jsonArray.getJSONObject(i);

                ControlGroupItem_v2 item = createControlGroupItemFromJson(json, systemKey);

                if(item != null)  items.add(item);
            }
            catch (Exception e)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createItemsByJsonArray() Exception = " + e + ", jsonArray = " + jsonArray.toString());
            }
        }

        return items;
    }

    /**
     * Создание объекта пункта группы с каналами по JSON пункта
     * @param json - (JSONObject) JSON пункта группы
     * @return (ControlGroupItem) пункт группы
     */
    private static ControlGroupItem_v2 createControlGroupItemFromJson(JSONObject json, String systemKey)
    {
        if(json == null)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControlGroupItemFromJson() json = NULL");
            return null;
        }

        try
        {
            // id and permissions are mandatory; if either is missing, the item is logged, null is
            // returned and createItemsByJsonArray drops it.
            int id = json.getInt("id");

            /*
            * Получаем сначала айдишники, потом ключи.
            ----------------------------------------------------*/
            ArrayList<Integer> channelsIds = new ArrayList<>();
            // получаем каналы группы
            try
            {
                // channels_ids is only used when channels_keys is missing; when both are present
                // the ids are ignored.
                JSONArray channelsIdsJsonArray = json.getJSONArray("channels_ids");
                channelsIds = getChannelsIdsFromJsonArray(channelsIdsJsonArray);
            }
            catch (Exception e)
            {
                // отсутствие айдишников - нормальная ситуация
            }

            ArrayList<String> channelsKeys = new ArrayList<>();
            // получаем каналы группы
            try
            {
                JSONArray channelsKeysJsonArray = json.getJSONArray("channels_keys");
                // Without channels_keys, keys are built from the ids: ids [3, 5] with system key S
                // give createTempChannelsKeys(S, [3, 5]). With neither array present, it is called
                // with an empty list.
                channelsKeys = getChannelsKeysFromJsonArray(channelsKeysJsonArray);
            }
            catch (Exception e)
            {
                // из имеющихся айдишников создаем временные ключи
                channelsKeys = ChannelsMigrater.createTempChannelsKeys(systemKey, channelsIds);
            }

            ControlGroupItem_v2 item = new ControlGroupItem_v2(id, channelsKeys, systemKey);
            item.setPermissions(json.getInt("permissions"));

            return item;
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControlGroupItemFromJson() " +
                    "Exception = " + e);
            return null;
        }
    }

    /**
     * Получение коллекции Id каналов из JSON-массива
     * @param jsonArray - (JSONArray) JSON-массив
     * @return (ArrayList(Integer)) коллекция Id каналов
     */
    private static ArrayList<Integer> getChannelsIdsFromJsonArray(JSONArray jsonArray)
    {
        // Parsing is all-or-nothing: the first element getInt cannot read empties the whole
        // result, so [3, "x", 5] yields [] rather than [3, 5].
        if(jsonArray == null)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelsIdsFromJsonArray() " +
                    "jsonArray = NULL");
            return new ArrayList<>();
        }

        ArrayList<Integer> channelsIds = new ArrayList<>();

        for(int i = 0; i < jsonArray.length(); i++)
        {
            try
            {
                channelsIds.add(jsonArray.getInt(i));
            }
            catch (Exception e)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelsIdsFromJsonArray() " +
                        "Exception = " + e + ", jsonArray = " + jsonArray.toString());
                return new ArrayList<>();
            }
        }

        return channelsIds;
    }

    /**
     * Получение коллекции ключей каналов из JSON-массива
     * @param jsonArray - (JSONArray) JSON-массив
     * @return (ArrayList(String)) коллекция ключей каналов
     */
    private static ArrayList<String> getChannelsKeysFromJsonArray(JSONArray jsonArray)
    {
        if(jsonArray == null)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelsKeysFromJsonArray() " +
                    "jsonArray = NULL");
            return new ArrayList<>();
        }

        ArrayList<String> channelsKeys = new ArrayList<>();

        // The same all-or-nothing rule applies here: one element that getString rejects returns an
        // empty list. Because no exception reaches createControlGroupItemFromJson, it then keeps
        // no channels instead of falling back to ids.
        for(int i = 0; i < jsonArray.length(); i++)
        {
            try
            {
                channelsKeys.add(jsonArray.getString(i));
            }
            catch (Exception e)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelsKeysFromJsonArray() " +
                        "Exception = " + e + ", jsonArray = " + jsonArray.toString());
                return new ArrayList<>();
            }
        }

        return channelsKeys;
    }

    /**
     * Получение списка групп до элементов - голосовых тэгов
     * @param controlGroupsJsonArray - (JSONArray) данные о группах
     * @return (LinkedHashMap(String(controlGroupKey), LinkedHashSet((String(voiceTag)))) список групп
     */
    public static LinkedHashMap<String, LinkedHashSet<String>> getControlGroupsVoiceTagsFromJsonArray(JSONArray controlGroupsJsonArray)
    {
        // Each group object yields one entry mapping key to voice tags, in array order. A group
        // with no readable key is stored under "", and a repeated key replaces the earlier entry
        // because put overwrites.
        LinkedHashMap<String, LinkedHashSet<String>> controlGroupsVoiceTags = new LinkedHashMap<>();

        for(int i = 0; i < controlGroupsJsonArray.length(); i++)
        {
            try
            {
                JSONObject jsonControlGroup = controlGroupsJsonArray.getJSONObject(i);

                String controlGroupKey = getGroupKeyFromJson(jsonControlGroup);
                LinkedHashSet<String> controlGroupVoiceTags = getControlGroupVoiceTagsFromJson(jsonControlGroup);

                controlGroupsVoiceTags.put(controlGroupKey, controlGroupVoiceTags);
            }
            catch (Exception e)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControlGroupsVoiceTagsFromJsonArray() Exception = " + e);
            }
        }

        return controlGroupsVoiceTags;
    }

    /**
     * Получение голосовых тэгов группы из JSON-объекта
     * @param jsonCommand - (JSONObject) JSON-объект группы
     * @return (LinkedHashSet(String)) коллекция голосовых тэгов
     */
    private static LinkedHashSet<String> getControlGroupVoiceTagsFromJson(JSONObject jsonCommand)
    {
        // A null object or a missing or non-array voice_tags is logged and yields an empty set
        // rather than failing the group.
        LinkedHashSet<String> voiceTags = new LinkedHashSet<>();

        try
        {
            JSONArray jsonVoiceTags = jsonCommand.getJSONArray("voice_tags");
            voiceTags = getControlGroupVoiceTagsFromJsonArray(jsonVoiceTags);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControlGroupVoiceTagsFromJson() Exception = " + e);
        }

        return voiceTags;
    }

    /**
     * Получение голосовых тэгов группы из JSON-массива
     * @param jsonArray - (JSONArray) JSON-массив
     * @return (LinkedHashSet(String)) коллекция голосовых тэгов
     */
    private static LinkedHashSet<String> getControlGroupVoiceTagsFromJsonArray(JSONArray jsonArray)
    {
        LinkedHashSet<String> voiceTags = new LinkedHashSet<>();

        // Unlike the channel lists, a non-string element fails the cast and is skipped alone while
        // the rest are kept. The set drops duplicates and keeps first-seen order, so ["on", "off",
        // "on"] gives [on, off].
        for(int i = 0; i < jsonArray.length(); i++)
        {
            try
            {
                String voiceTag = (String) jsonArray.get(i);
                voiceTags.add(voiceTag);
            }
            catch (Exception e)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControlGroupVoiceTagsFromJsonArray() Exception = " + e);
            }
        }

        return voiceTags;
    }
}
