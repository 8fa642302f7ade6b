/*
 * Converts between channel objects and their JSON in both directions. getJsonOfChannel builds one
 * channel's JSON from the Channel, its voice tags and command tags held in VoiceData, and its
 * group membership. updateChannelsByDataFromJsonArray writes fields from JSON back into existing
 * Channel objects, matching them by "number". The other static readers take a controller JSON or a
 * channel array and pull out per-channel voice tags, per-channel command tags (through
 * JsonCommandsHelper) and group membership. Each reader logs and skips a malformed entry and
 * returns whatever parsed, so a bad element never aborts the whole array.
 */
package com.mivolin.core_1msmartphone.model.json;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupDataOfChannel;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Служебные функции для работы с json каналов
 */

public class JsonChannelsHelper {

    private static final String TAG = "1m_cJsonChannelsHelper";
    private static final String TAG_LOG = "cJsonChannelsHelper ";

    /**
     * Получение JSON с информацией о канале
     * @param controllerIdentifier идентификатор контроллера
     * @param channel канал
     * @param channelsGroupsData описание принадлежности канала и его номера в группе, используется только key = key группы, в которой находится и номер в ней
     * @param key системный key
     */
    static JSONObject getJsonOfChannel(ControllerIdentifier controllerIdentifier, Channel channel, ChannelsGroupDataOfChannel channelsGroupsData, String key){

        JSONObject channelJson = new JSONObject();
        try {

            // -1 stands in when the channel has no number; this value is written to "number" and
            // used for the command-key and command-tag lookups below.
            int channelNumb = -1;
            if (channel.getNumber() != null) channelNumb = channel.getNumber();

            channelJson.put("name", (channel.getName() == null)?"":channel.getName());
            // The name is written twice: plainly and Base64-encoded.
            // updateChannelsByDataFromJsonArray reads "name_base64" first and uses "name" only as
            // a fallback.
            channelJson.put("name_base64", StringHelper.encodeBase64(channel.getName()));
            channelJson.put("key", key);
            channelJson.put("number", channelNumb);
            channelJson.put("channel_type", channel.getChannelType());
            channelJson.put("active", channel.getActive());
            channelJson.put("permissions", channel.getPermissions());
            // Boolean channels are stored as 0/1 and other channels as their Integer value, so a
            // Boolean true gives 1 and an Integer 42 gives 42. If the cast or unboxing throws (for
            // example, a non-Integer value or a null Boolean), the error is only logged and
            // intValue keeps 0, so the rest of the JSON is still built.
            int intValue = 0;
            try {
                if (ChannelsHelper.isBooleanChannelValue(channel)){
                    if ((Boolean)channel.getValue()){
                        intValue = 1;
                    } else {
                        intValue = 0;
                    }
                } else {
                    intValue = (Integer) channel.getValue();
                }
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getJsonOfChannel() Exception = " + e);
            }
            // A null value is always written as 0, whatever the channel type.
            channelJson.put("value", ((channel.getValue() != null) ? intValue : 0));

            //Добавляем теги канала
            JSONArray channelTagsJsonArray = new JSONArray();
            // These are the channel's own voice tags, looked up by controller identifier and
            // channel number, and written as a plain string array under "voice_tags".
            LinkedHashSet<String> channelTags = VoiceData.getVoiceTagsOfControllerChannel(controllerIdentifier, channel.getNumber());
            for (String tag : channelTags){
                channelTagsJsonArray.put(tag);
            }
            channelJson.put("voice_tags", channelTagsJsonArray);

            //Добавляем теги каждой управляющей фразы канала

            //Получаем ключи всех команд канала
            LinkedHashSet<String> allCommandsKeys = ControllersHelper.getAllCommandsKeysOfChannel( ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier), channelNumb);
            // The command keys fetched above are passed to VoiceData so that it returns tags for
            // the commands this channel has.
            JSONObject commandsVoiceTagsJsonObject = new JSONObject();

            //Получаем все теги управляющих фраз, относящиеся к конкретному каналу, определенного контроллера
            Map<String, Set<String>> commandsVoiceTags = VoiceData.getCommandsVoiceTagsOfControllerChannelIndividualOnly(controllerIdentifier, channelNumb, allCommandsKeys);

            //Обрабатываем все теги управляющих фраз, помещаем их в json
            for(String commandKey: commandsVoiceTags.keySet()){

                // Each command key becomes a property whose value is an array of that command's
                // tags, e.g. {"someKey":["tag1","tag2"]}.
                JSONArray commandVoiceTagsJsonArray = new JSONArray();

                Set<String> thisCommandVoiceTags = commandsVoiceTags.get(commandKey);
                for (String thisCommandVoiceTag: thisCommandVoiceTags){
                    commandVoiceTagsJsonArray.put(thisCommandVoiceTag);
                }

                commandsVoiceTagsJsonObject.put(commandKey,commandVoiceTagsJsonArray);

            }

            channelJson.put("commands_voice_tags", commandsVoiceTagsJsonObject);

            // channelsGroupsData must not be null: dereferencing it throws, the catch below runs,
            // and the caller gets null instead of the channel JSON.
            channelJson.put("channels_group_key", channelsGroupsData.keyOfChannelsGroup);
            channelJson.put("number_in_group", channelsGroupsData.numberInGroup);

        } catch(Exception e){
            // Any failure makes the method return null rather than a partly filled object, so
            // callers must check for null.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getJsonOfChannel() Exception = " + e);
            return null;
        }

        return channelJson;

    }

    /**
     * Обновление данных канала по переданным json данным
     * @param channels каналы (обновляются)
     * @param channelsJsonArray json с параметрами каналов
     */
    static void updateChannelsByDataFromJsonArray(ArrayList<Channel> channels, JSONArray channelsJsonArray) throws JSONException {

        // A null array leaves every channel unchanged.
        if (channelsJsonArray==null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateChannelsByDataFromJsonArray() channelsJsonArray==NULL");
            return;
        }

        //Получаем данные по каждому каналу
        for (int i = 0; i < channelsJsonArray.length();i++) {

            JSONObject channelJson = null;

            try{

                try {
                    // An element that is not a JSONObject throws on the cast; it is logged,
                    // channelJson stays null and the element is skipped.
                    channelJson = (JSONObject) channelsJsonArray.get(i);
                } catch (Exception e){
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateChannelsByDataFromJsonArray() Exception = " + e);
                }

                if (channelJson == null) continue;

                // "number" is required. Without it, the outer catch logs the error and this
                // element changes nothing.
                int number = channelJson.getInt("number");

                // Only channels already in the list are updated. Numbers with no matching channel
                // are ignored, and no channel is ever created here.
                Channel channel = ChannelsHelper.getChannelByNumb(channels, number);
                if (channel == null) continue;

                //Получаем имя канала (предварительно декодировав его Base64), если не получится - то как есть
                //Если и так не получится, то ставим "Канал " + номер
                try {
                    // Name fallback order: decoded "name_base64", then raw "name", then the
                    // localized channel word plus the number, e.g. the word followed by " 3" for
                    // channel 3.
                    channel.setName(StringHelper.decodeBase64(channelJson.getString("name_base64")));
                } catch (Exception ex){
                    try {
                        channel.setName(channelJson.getString("name"));
                    } catch (Exception ex2) {
                        channel.setName(AppCore.getContext().getString(R.string.controllers_channel) + " " + number);
                    }
                }
                channel.setNumber(number);
                // "channel_type", "active" and "permissions" are required. If one is missing, the
                // outer catch stops here, and the channel keeps the name and any fields already
                // set above.
                channel.setChannelType(channelJson.getInt("channel_type"));
                channel.setActive(channelJson.getBoolean("active"));

                // The int is narrowed to a byte, which keeps only its low 8 bits; e.g. 300 becomes
                // 44.
                channel.setPermissions((byte)channelJson.getInt("permissions"));

                int channelId;
                try{
                    // "id" is optional; when it is absent or not an int, the channel gets
                    // ChannelsHelper.ID_UNDEFINED.
                    channelId = channelJson.getInt("id");
                } catch (Exception e){
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateChannelsByDataFromJsonArray() Exception = " + e);
                    channelId = ChannelsHelper.ID_UNDEFINED;
                }
                channel.setID(channelId);

                // The impulse flag is derived from the type, so this must come after
                // setChannelType above.
                channel.setIsImpulse(ChannelsHelper.isImpulseByType(channel.getChannelType()));

            } catch (Exception e) {
                e.printStackTrace();
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateChannelsByDataFromJsonArray() Exception = " + e + ", channelsJsonArray = "+channelsJsonArray.toString());
            }

        }
    }

    /**
     * Получение голосовых тегов каждого канала контроллера
     * @param controllerJson JSON-объект с голосовыми тегами каналов контроллера, формат:
     *                       Обязательное поле: channels (массив каналов, у каждого поля number и voice_tags) - теги всех каналов
     * @return Map из голосовых тегов каждого канала: ключ - номер канала, значение - Set{тег1, тег2}
     */
    public static Map<Integer, LinkedHashSet<String>> getControllerChannelsVoiceTagsFromJson(JSONObject controllerJson){

        // Keyed by channel number in a HashMap, so JSON order is not kept, and a later entry with
        // the same number overwrites an earlier one.
        Map<Integer, LinkedHashSet<String>> result = new HashMap<>();

        JSONArray channelsVoiceTags;

        try{
            // A missing or non-array "channels" goes to the outer catch, and an empty map is
            // returned.
            channelsVoiceTags = controllerJson.getJSONArray("channels");

            for (int i = 0; i < channelsVoiceTags.length(); i++){

                JSONObject channelVoiceTags = null;

                try {

                    try {
                        channelVoiceTags = (JSONObject)channelsVoiceTags.get(i);
                    } catch (Exception e){
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllerChannelsVoiceTagsFromJson() Exception = " + e);
                    }
                    if (channelVoiceTags == null) continue;

                    //Номер канала, для которого это голосовые теги
                    int numbOfChannelForThisVoiceTags = channelVoiceTags.getInt("number");
                    JSONArray channelThisVoiceTagsJsonArray = channelVoiceTags.getJSONArray("voice_tags");

                    // Example: {"number":2,"voice_tags":["lamp","light"]} adds 2 ->
                    // {"lamp","light"}. An entry without "number" or "voice_tags" is logged and
                    // skipped.
                    result.put(numbOfChannelForThisVoiceTags, getChannelVoiceTagsFromJsonArray(channelThisVoiceTagsJsonArray));

                } catch (Exception e){
                    e.printStackTrace();
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllerChannelsVoiceTagsFromJson() Exception = " + e);
                }

            }

        } catch (Exception e1){
            e1.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+ "getControllerChannelsVoiceTagsFromJson() Exception e1 = " + e1 );
        }

        return result;
    }

    /**
     * Получение списка голосовых тегов одного канала из json массива
     * @param channelTagsJsonArray json массив с тегами канала
     * @return Set голосовых тегов: тег1, тег2...
     */
    private static LinkedHashSet<String> getChannelVoiceTagsFromJsonArray(JSONArray channelTagsJsonArray) {

        // The LinkedHashSet keeps the first-seen order and drops repeats; a non-string element
        // fails the cast and is skipped. E.g. ["on","on",5,"off"] gives {"on","off"}.
        LinkedHashSet<String> result = new LinkedHashSet<>();

        for (int j = 0; j < channelTagsJsonArray.length(); j++){
            try {
                String voiceTag = (String)channelTagsJsonArray.get(j);
                result.add(voiceTag);
            } catch (Exception e){
                e.printStackTrace();
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelVoiceTagsFromJsonArray() Exception = " + e);
            }
        }

        return result;
    }

    /**
     * Получение тегов всех фраз управления каналами из json контроллера
     * @param controllerJson json с данными контроллера
     * @return Map<номер канала, Map<управляющая фраза, Set тегов>>
     */
    static Map<Integer, Map<String, LinkedHashSet<String>>> getVoiceTagsOfCommandsOfControllerChannelsFromJson(JSONObject controllerJson){

        // Same walk over "channels" as getControllerChannelsVoiceTagsFromJson, but each whole
        // channel object is passed to JsonCommandsHelper to get its command-to-tags map, keyed by
        // "number".
        Map<Integer, Map<String, LinkedHashSet<String>>> result = new HashMap<>();

        JSONArray channelsVoiceTags;

        try{
            channelsVoiceTags = controllerJson.getJSONArray("channels");

            for (int i = 0; i < channelsVoiceTags.length(); i++){

                JSONObject channelVoiceTags = null;

                try {
                    try {
                        channelVoiceTags = (JSONObject)channelsVoiceTags.get(i);
                    } catch (Exception e){
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceTagsOfCommandsOfControllerChannelsFromJson() Exception = " + e);
                    }
                    if (channelVoiceTags == null) continue;

                    //Номер канала, для которого это голосовые теги
                    int numbOfChannelForThisVoiceTags = channelVoiceTags.getInt("number");

                    // A channel whose parse throws is logged and left out of the result, and a
                    // repeated number replaces the earlier entry.
                    result.put(numbOfChannelForThisVoiceTags, JsonCommandsHelper.getVoiceTagsOfCommandOfChannelsFromJson(channelVoiceTags));

                } catch (Exception e){
                    e.printStackTrace();
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllerChannelsVoiceTagsFromJson() Exception = " + e);
                }

            }

        } catch (Exception e1){
            e1.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+ "getControllerChannelsVoiceTagsFromJson() Exception e1 = " + e1 );
        }

        return result;

    }

    /**
     * Получение данных к какой принадлежат канал группа и что за номер в ней
     * @param channelsJsonArray массив каналов, полученных из JSON
     * @return множество описаний принадлежности каналов к группам
     */
    static LinkedHashSet<ChannelsGroupDataOfChannel> getChannelsGroupsData(JSONArray channelsJsonArray) {

        // Returns an empty set, never null, when the array is null or no channel belongs to a
        // group.
        LinkedHashSet<ChannelsGroupDataOfChannel> result = new LinkedHashSet<>();

        if (channelsJsonArray==null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelsGroupsData() channelsJsonArray==NULL");
            return result;
        }

        //Получаем данные по каждому каналу
        for (int i = 0; i < channelsJsonArray.length();i++) {

            JSONObject channelJson = null;

            try{

                try {
                    channelJson = (JSONObject) channelsJsonArray.get(i);
                } catch (Exception e){
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelsGroupsData() Exception = " + e);
                }

                if (channelJson == null) continue;

                int numberInGroup;
                String groupKey = "";

                // Both fields are needed. If either read throws, numberInGroup becomes -1, so the
                // check below skips the channel.
                try{
                    numberInGroup = channelJson.getInt("number_in_group");
                    groupKey = channelJson.getString("channels_group_key");
                } catch (Exception e){
                    numberInGroup = -1;
                }

                // Channels outside a group are skipped here. For example, "number_in_group":2 with
                // "channels_group_key":"" is skipped, and so is "number_in_group":-1, which
                // getJsonOfChannel can write.
                if (groupKey.equals("") || numberInGroup < 0){
                    continue;
                }

                // Номер канала
                int channelNumb = channelJson.getInt("number");

                // Each record ties a group key and position to a channel number, e.g. ("g1", 0, 5)
                // for channel 5 at position 0 in group g1.
                result.add(new ChannelsGroupDataOfChannel(groupKey, numberInGroup, channelNumb));

            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelsGroupsData() Exception = " + e + ", channelsJsonArray = "+channelsJsonArray.toString());
            }

        }

        return result;

    }

}
