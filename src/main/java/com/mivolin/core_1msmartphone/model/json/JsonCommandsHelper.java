/*
 * Converts channel commands and their voice tags between ChannelCommand_v2 objects and org.json
 * structures. The writers put a fixed set of command fields into a JSONObject, optionally with the
 * command's individual voice tags. The readers walk a "commands" array, send each element through
 * getCommandFromJson, and pair it with its tags. Other readers collect tags per known command key
 * from a "commands_voice_tags" object, and one writer exports the common commands' tags grouped by
 * master type. Failures are logged and become null, skipped elements or empty collections rather
 * than propagating to the caller.
 */
package com.mivolin.core_1msmartphone.model.json;

import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsMigrater;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.migration.import_migration.ChannelsMigrater;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonCommandsHelper {

    private static final String TAG = "1m_cJsonCommandsHelper";
    private static final String TAG_LOG = "cJsonCommandsHelper ";

    /**
     * Writes the same fields as getJsonOfCommand plus a "voice_tags" array taken from VoiceData
     * for this command. Any exception while building discards the partial object and returns null,
     * so callers must null-check the result.
     */
    static JSONObject getJsonOfCommandWithVoiceTags(ChannelCommand_v2 command) {
        JSONObject json = new JSONObject();

        try {
            json.put(               "key", command.getKey());
            // A null type is written as the Undefined name and a null alias as an empty string, so
            // these keys are present even when the fields are unset.
            json.put(              "type", command.getType() == null ?
                                                    ChannelCommandType.Undefined.toString() :
                                                        command.getType().toString());
            json.put(             "alias", command.getAlias() == null ?
                                                    "" :
                                                        command.getAlias());
            // When reading back, getCommandFromJson prefers this encoded alias over the plain
            // "alias" field.
            json.put(    "alias_base64",   StringHelper.encodeBase64(command.getAlias()));
            json.put(        "system_key", command.getSystemKey());
            json.put(       "channel_key", command.getChannelKey());
            json.put(             "value", command.getValue());
            json.put(              "code", command.getCode());
            json.put(       "permissions", command.getPermissions());

            JSONArray voiceTagsArray = new JSONArray();
            // Tags keep the order in which VoiceData returns them.
            for (String voiceTag: VoiceData.getVoiceTagsOfCommand_Individual(command)) {
                voiceTagsArray.put(voiceTag);
            }
            json.put("voice_tags", voiceTagsArray);

            MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "getJsonOfCommandWithVoiceTags() command = " +
                    command.getType() + ", voiceTags = " + voiceTagsArray);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getJsonOfSystem() Exception = " +e);
            json = null;
        }
        return json;
    }

    /**
     * Same field layout as getJsonOfCommandWithVoiceTags but without tags; returns null if any put
     * fails.
     */
    static JSONObject getJsonOfCommand(ChannelCommand_v2 command) {
        JSONObject json = new JSONObject();
        try {
            json.put(               "key", command.getKey());
            json.put(              "type", command.getType() == null ?
                                                    ChannelCommandType.Undefined.toString() :
                                                        command.getType().toString());
            json.put(             "alias", command.getAlias() == null ?
                                                    "" :
                                                        command.getAlias());
            json.put(    "alias_base64",   StringHelper.encodeBase64(command.getAlias()));
            json.put(        "system_key", command.getSystemKey());
            json.put(       "channel_key", command.getChannelKey());
            json.put(             "value", command.getValue());
            json.put(              "code", command.getCode());
            json.put(       "permissions", command.getPermissions());

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getJsonOfSystem() Exception = " +e);
            json = null;
        }
        return json;
    }

    /**
     * Reads the "commands" array into an insertion-ordered map from command to its voice tags. A
     * missing or non-array "commands" leaves the map empty. An element that is not an object is
     * logged and skipped, and one for which getCommandFromJson returns null is skipped without a
     * log entry.
     */
    public static LinkedHashMap<ChannelCommand_v2, LinkedHashSet<String>> getCommandsAndVoiceTags(JSONObject json) {
        LinkedHashMap<ChannelCommand_v2, LinkedHashSet<String>> commands = new LinkedHashMap<>();
        try {
            JSONArray commandsArr = json.getJSONArray("commands");
            for (int i=0; i < commandsArr.length(); i++) {
                try {
                    JSONObject commandJson = commandsArr.getJSONObject(i);
                    ChannelCommand_v2 command = getCommandFromJson(commandJson);
                    if (command != null) {
                        // getJSONArray runs before put, so a command with no "voice_tags" array is
                        // never added, even when its own fields parse correctly.
                        commands.put(command, getVoiceTags(commandJson.getJSONArray("voice_tags")));
                    }
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandsAndVoiceTags() Exception = " + e);
                }
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandsAndVoiceTags() Exception = " + e + ", json = " + json.toString());
        }
        return commands;
    }

    /**
     * Collects string elements in first-seen order and drops duplicates. An element that cannot be
     * cast to String, such as a number, is logged and skipped without stopping the loop.
     */
    private static LinkedHashSet<String> getVoiceTags(JSONArray voiceTagsJsonArr) {
        LinkedHashSet<String> voiceTags = new LinkedHashSet<>();
        try {
            for (int i = 0; i < voiceTagsJsonArr.length(); i++) {
                try {
                    String voiceTag = (String) voiceTagsJsonArr.get(i);
                    if (voiceTag != null) {
                        voiceTags.add(voiceTag);
                    }
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandsAndVoiceTags() Exception = " + e);
                }
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceTags() Exception = " + e + ", voiceTagsJsonArr = " + voiceTagsJsonArr.toString());
        }
        return voiceTags;
    }

    /**
     * Like getCommandsAndVoiceTags but takes the array directly and ignores tags. Failing elements
     * are logged and skipped, and the LinkedHashSet keeps array order while dropping a command
     * equal to an earlier one.
     */
    public static LinkedHashSet<ChannelCommand_v2> getCommandsFromJsonArray(JSONArray commandsArr) {
        LinkedHashSet<ChannelCommand_v2> commandsList     = new LinkedHashSet<>();
        for (int i=0; i < commandsArr.length(); i++) {
            try {
                JSONObject    commandJson = commandsArr.getJSONObject(i);
                ChannelCommand_v2 command     = getCommandFromJson(commandJson);
                if (command != null) {
                    commandsList.add(command);
                }
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllersFromJsonArray() Exception = " + e);
            }
        }
        return commandsList;
    }

    /**
     * Resolves each key from its string field, or else from the matching numeric id, which becomes
     * -1 when that is absent too.
     */
    private static ChannelCommand_v2 getCommandFromJson(JSONObject json) {
        if (json == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandFromJson() json = NULL");
            return null;
        }
        
        // Older JSON carries numeric ids instead of keys; temporary keys are built from them
        try {
            int    systemId;
            try {
                systemId = json.getInt(     "systemId");
            } catch (Exception e) { systemId = -1; }

            // The system key is resolved first because both the command key and the channel key
            // fall back to values built from it.
            String systemKey;
            try {
                systemKey = json.getString( "system_key");
            } catch (Exception e) {
                systemKey = ChannelsMigrater.createTempSystemKey(systemId);
            }
            
            int      id;
            try {
                id = json.getInt(    "id");
            } catch (Exception e) { id = -1; }
            String    key;
            try {
                key = json.getString(     "key");
            } catch (Exception e) {
                // Example: a record with "systemId": 3 and "id": 5 but no "system_key" or "key"
                // gets systemKey = createTempSystemKey(3), then key =
                // createCommandKeyBySystemKeyAndCommandId(that key, 5). A record lacking both "id"
                // and "key" passes -1 instead.
                key = ChannelCommandsMigrater.createCommandKeyBySystemKeyAndCommandId(systemKey, id);
            }

            int    channelId;
            try {
                channelId = json.getInt(     "channelId");
            } catch (Exception e) { channelId = -1; }

            String channelKey;
            try {
                channelKey = json.getString("channel_key");
            } catch (Exception e) {
                channelKey = ChannelsMigrater.createTempChannelKey(systemKey, channelId);
            }

            // Unlike the key fields, "type" has no fallback. A missing type throws into the outer
            // catch, and the whole record yields null.
            ChannelCommandType cmdType = ChannelCommandsHelper.getChannelCommandTypeByKey(json.getString("type"));

            ChannelCommand_v2 command = new ChannelCommand_v2(key, cmdType, systemKey, channelKey);

            // Alias order is the decoded "alias_base64", then the plain "alias", then the command
            // type's name.
            String      alias;
            try {
                alias = StringHelper.decodeBase64(json.getString("alias_base64"));
            } catch (Exception e) {
                try {
                    alias = json.getString(   "alias");
                } catch (Exception e1) {
                    alias = cmdType.getName();
                }
            }
            command.setAlias(alias);
            // value, code and permissions are required integers. If any is missing or not numeric,
            // the partly built command is dropped and null is returned.
            command.setValue(      json.getInt("value"));
            command.setCode(       json.getInt("code"));
            command.setPermissions(json.getInt("permissions"));

            return command;

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandFromJson() Exception = " + e + ", json = " + json.toString());
            return null;
        }
    }

    /**
     * Reads tags only for command keys that the controller types define, looking each one up in
     * "commands_voice_tags". Keys in the JSON outside that set are ignored, and a defined key
     * absent from the JSON is logged and left out. A missing "commands_voice_tags" object gives an
     * empty map, and as a HashMap the result keeps no order.
     */
    static Map<String,LinkedHashSet<String>> getVoiceTagsOfCommandOfControllerFromJson(JSONObject json) {
        Map<String,LinkedHashSet<String>> voiceTags = new HashMap<>();
        try {
            JSONObject commandsVoiceTagsObj = json.getJSONObject("commands_voice_tags");

            Set<String> allCommandsKeys = ControllersHelper.getAllCommandsKeysOfControllerOfAllControllerTypes();
            for (String commandKey: allCommandsKeys) {
                try {
                    JSONArray commandTagsArray =  commandsVoiceTagsObj.getJSONArray(commandKey);
                    voiceTags.put(commandKey, getCommandsVoiceTagsFromJsonArray(commandTagsArray));

                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceTagsOfCommandOfControllerFromJson() Exception = " +e);
                }
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceTagsOfCommandOfControllerFromJson() Exception e1 = " +e);
        }
        return voiceTags;
    }


    /**
     * Same lookup as getVoiceTagsOfCommandOfControllerFromJson, but over channel command keys. A
     * defined key missing from the JSON is skipped without logging.
     */
    static Map<String,LinkedHashSet<String>> getVoiceTagsOfCommandOfChannelsFromJson(JSONObject json) {
        Map<String,LinkedHashSet<String>> voiceTags = new HashMap<>();
        try {
            JSONObject commandsVoiceTagsObj = json.getJSONObject("commands_voice_tags");

            Set<String> allCommandsKeys = ControllersHelper.getAllCommandsKeysOfChannelsOfAllControllerTypes();
            for (String commandKey: allCommandsKeys) {
                try {
                    JSONArray commandTagsArray =  commandsVoiceTagsObj.getJSONArray(commandKey);
                    voiceTags.put(commandKey, getCommandsVoiceTagsFromJsonArray(commandTagsArray));
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceTagsOfCommandOfChannelsFromJson() Exception e1 = " +e);
        }
        return voiceTags;
    }


    /**
     * Counterpart of the two readers above for parameter command keys; absent keys are likewise
     * skipped silently.
     */
    static Map<String,LinkedHashSet<String>> getVoiceTagsOfCommandOfParamsFromJson(JSONObject json) {
        Map<String,LinkedHashSet<String>> voiceTags = new HashMap<>();
        try {
            JSONObject commandsVoiceTagsObj = json.getJSONObject("commands_voice_tags");

            Set<String> allCommandsKeys = ControllersHelper.getAllCommandsKeysOfParametersOfAllControllerTypes();
            for (String commandKey: allCommandsKeys) {
                try {
                    JSONArray commandTagsArray =  commandsVoiceTagsObj.getJSONArray(commandKey);
                    voiceTags.put(commandKey, getCommandsVoiceTagsFromJsonArray(commandTagsArray));
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceTagsOfCommandOfParamsFromJson() Exception e1 = " +e);
        }
        return voiceTags;
    }

    /**
     * Per-element variant without getVoiceTags' null check: each element is cast to String,
     * non-strings are logged and skipped, and first-appearance order is kept.
     */
    private static LinkedHashSet<String> getCommandsVoiceTagsFromJsonArray(JSONArray voiceTagsJsonArr) {
        LinkedHashSet<String> voiceTags = new LinkedHashSet<>();
        for (int i=0; i < voiceTagsJsonArr.length(); i++) {
            try {
                voiceTags.add((String) voiceTagsJsonArr.get(i));

            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandsVoiceTagsFromJsonArray() Exception = " + e);
            }
        }
        return voiceTags;
    }

    /**
     * Builds one object per master type holding "master_type" and a "commands" array of objects
     * with "command_key" and "voice_tags", in the iteration order of the map from
     * ChannelCommandsHelper. An exception stops the loop, but objects already appended stay in the
     * returned array.
     */
    static JSONArray createJsonCommonCommandsVoiceTags() {
        JSONArray jsonArr = new JSONArray();
        Map<Integer, Map<String, LinkedHashSet<String>>> commonCommandsKeysAndVoiceTags = ChannelCommandsHelper.getVoiceTagsOfAllCommonCommands();
        try {
            for (Integer type : commonCommandsKeysAndVoiceTags.keySet()){
                Map<String, LinkedHashSet<String>> currType = commonCommandsKeysAndVoiceTags.get(type);
                JSONArray commonCommandsArr = new JSONArray();
                for (String commandKey : currType.keySet()) {
                    JSONArray commandTagsArray = new JSONArray();
                    for (String commandTag : currType.get(commandKey)) {
                        commandTagsArray.put(commandTag);
                    }
                    JSONObject commonCommandJson = new JSONObject();
                    commonCommandJson.put("command_key", commandKey);
                    commonCommandJson.put("voice_tags", commandTagsArray);
                    commonCommandsArr.put(commonCommandJson);
                }
                JSONObject masterTypeJson =  new JSONObject();
                masterTypeJson.put("master_type", type);
                masterTypeJson.put("commands", commonCommandsArr);
                jsonArr.put(masterTypeJson);
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createJsonCommonCommandsVoiceTags() Exception = " +e);
        }

        return jsonArr;
    }

}
