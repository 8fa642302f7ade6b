/*
 * Converts controller parameters to and from the JSON objects kept under a system's "params"
 * array. getJsonOfParam builds one parameter object holding its value, plain and base64 title,
 * number, an optional speech tag, and the voice tags of the parameter and its commands read from
 * VoiceData. updateParamsByDataFromJsonArray writes such objects back onto existing
 * ControllersParameter instances, matched by number. The two readers over a system object pull out
 * only the voice-tag data, as maps keyed by parameter number. Bad entries are logged through
 * MivoLinLogWriter and skipped, so one malformed entry never aborts the whole pass.
 */
package com.mivolin.core_1msmartphone.model.json;

import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParamsHelper
{
        /**
         * Prefix put in front of every log line written by this class, so its messages can be told
         * apart in the shared log.
         */
        static private final String TAG_LOG = "cJsonParamsHelper ";
        static private final String TAG = "1m_cJsonParamsHelper";

        /**
         * The keys written here are the ones the readers below expect: "number", "value",
         * "title"/"title_base64", "speech_tag" and "voice_tags", plus "commands_voice_tags", whose
         * per-parameter map comes from JsonCommandsHelper on the reading side.
         */
        static JSONObject getJsonOfParam(ControllerIdentifier controllerIdentifier, ControllersParameter parameter)
        {
            JSONObject paramJson = new JSONObject();

            int paramNumber = parameter.getNumber();

            try
            {
                paramJson.put("value", parameter.getValue());
                paramJson.put("title", parameter.getTitle());
                // The title is stored twice, plain and base64-encoded; the reader tries the
                // encoded form first and falls back to the plain one.
                paramJson.put("title_base64", StringHelper.encodeBase64(parameter.getTitle()));
                paramJson.put("number", paramNumber);


                // Only parameters of the speech-tag kind get this key, and it carries the same
                // text as the title; on reading, it overrides the title for those parameters.
                if(ControllersParametersHelper.isParamOfSpeechTag(paramNumber))
                {
                    paramJson.put("speech_tag", parameter.getTitle());
                }

                JSONArray paramVoiceTagsJson = new JSONArray();

                // Tags are appended in the order VoiceData yields them, and the reader keeps that
                // order by collecting them into a LinkedHashSet.
                for(String voiceTag : VoiceData.getVoiceTagsOfControllerParam(controllerIdentifier, parameter.getNumber()))
                {
                    paramVoiceTagsJson.put(voiceTag);
                }

                paramJson.put("voice_tags", paramVoiceTagsJson);

                JSONObject commandsVoiceTagsJson = new JSONObject();

                // Command keys are taken from the controller that ControllersManager finds for
                // this identifier. VoiceData then returns, per command key, the set of voice tags
                // to write under that key.
                Map<String, Set<String>> commandsVoiceTagsOfParam = VoiceData.getCommandsVoiceTagsOfControllerParamIndividualOnly(controllerIdentifier, paramNumber, ControllersHelper.getAllCommandsKeysOfParam(ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier), paramNumber));

                for(String commandKey : commandsVoiceTagsOfParam.keySet())
                {
                    JSONArray commandVoiceTagsJson = new JSONArray();

                    Set<String> commandVoiceTags = commandsVoiceTagsOfParam.get(commandKey);

                    // A key mapped to null still gets an entry, written as an empty array, so
                    // every key of the map appears in commands_voice_tags.
                    if(commandVoiceTags != null)
                    {
                        for(String commandVoiceTag : commandVoiceTags)
                        {
                            commandVoiceTagsJson.put(commandVoiceTag);
                        }
                    }

                    commandsVoiceTagsJson.put(commandKey, commandVoiceTagsJson);
                }

                paramJson.put("commands_voice_tags", commandsVoiceTagsJson);
            }
            catch(Exception error)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getJsonOfParam() Exception = " + error);
                // Any failure discards the partly built object, so the caller receives either a
                // complete entry or null, never a half-filled one.
                return null;
            }

            return paramJson;
        }

        /**
         * Updates parameters in place; entries whose number matches no parameter in paramsArray
         * are ignored, and parameters with no matching entry are left untouched. If two entries
         * share a number, the later one wins, because both write to the same parameter.
         */
        static void updateParamsByDataFromJsonArray(ArrayList<ControllersParameter> paramsArray, JSONArray paramsDataJsonArray)
        {
            for(int i = 0; i < paramsDataJsonArray.length(); i++)
            {
                try
                {
                    JSONObject paramJson = null;

                    try
                    {
                        // A non-object element makes the cast throw; the error is logged here,
                        // paramJson stays null and the element is skipped below.
                        paramJson = (JSONObject) paramsDataJsonArray.get(i);
                    }
                    catch (Exception error)
                    {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateParamsByDataFromJsonArray() Exception = " + error);
                    }

                    if(paramJson == null)
                    {
                        continue;
                    }

                    // A missing or non-numeric "number" throws to the outer catch, which logs and
                    // moves on to the next element.
                    int paramNumber = paramJson.getInt("number");

                    ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(paramNumber, paramsArray);

                    if(parameter == null)
                    {
                        continue;
                    }

                    // The value is written before the title. If "value" is missing, getInt throws
                    // and the whole entry is skipped with the parameter unchanged.
                    parameter.setValue(paramJson.getInt("value"));

                    // The title defaults to empty when neither title key can be read, so a
                    // parameter can end up with a blank title but never a stale one.
                    String title = "";

                    // the base64 title is preferred; the plain title is the fallback
                    try
                    {
                        String titleBase64 = paramJson.getString("title_base64");
                        // If "title_base64" is absent, getString throws and control falls to the
                        // plain title. For example, {"number":3,"value":1,"title":"Lamp"} yields
                        // the title "Lamp".
                        title = StringHelper.decodeBase64(titleBase64);
                    }
                    catch (Exception e1)
                    {
                        try
                        {
                            title = paramJson.getString("title");
                        }
                        catch (Exception e2)
                        {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateParamsByDataFromJsonArray() set empty title, Exception = " + e2);
                        }
                    }

                    parameter.setTitle(title);
                    parameter.setNumber(paramNumber);

                    // For speech-tag parameters, the title just set is replaced by "speech_tag".
                    // When that key is absent, a string of five spaces is used instead of the
                    // title.
                    if(ControllersParametersHelper.isParamOfSpeechTag(paramNumber))
                    {
                        String speechTag = "     ";

                        try
                        {
                            speechTag = paramJson.getString("speech_tag");

                        }
                        catch (Exception error)
                        {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateParamsByDataFromJsonArray() number = " + paramNumber + ", Exception = " + error);
                        }

                        parameter.setTitle(speechTag);
                    }
                }
                catch(Exception error)
                {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateParamsByDataFromJsonArray() Exception = " + error);
                }
            }
        }

        /**
         * Returns parameter number to ordered voice tags. A missing "params" array yields an empty
         * map, and a parameter without "voice_tags" is left out of the map rather than stored with
         * an empty set.
         */
        public static Map<Integer, LinkedHashSet<String>> getControllerParamsVoiceTagsFromJson(JSONObject systemsJsonObject)
        {
            Map<Integer, LinkedHashSet<String>> paramsVoiceTags = new HashMap<>();

            try
            {
                JSONArray paramsDataJsonArray =  systemsJsonObject.getJSONArray("params");

                for(int i = 0; i < paramsDataJsonArray.length(); i++)
                {
                    try
                    {
                        JSONObject paramJson = null;

                        try
                        {
                            paramJson = (JSONObject) paramsDataJsonArray.get(i);
                        }
                        catch (Exception error)
                        {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllerParamsVoiceTagsFromJson() Exception = " + error);
                        }

                        if(paramJson == null)
                        {
                            continue;
                        }

                        int paramNumber = paramJson.getInt("number");

                        JSONArray paramVoiceTagsJson = paramJson.getJSONArray("voice_tags");

                        // HashMap.put means a repeated parameter number keeps only the tags of its
                        // last occurrence.
                        paramsVoiceTags.put(paramNumber, getParamVoiceTagsFromJsonArray(paramVoiceTagsJson));
                    }
                    catch(Exception error)
                    {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllerParamsVoiceTagsFromJson() Exception = " + error);
                    }
                }
            }
            catch(Exception error)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllerParamsVoiceTagsFromJson() Exception e1 = " + error);
            }

            return paramsVoiceTags;
        }

        /**
         * Collects the tags in array order into a LinkedHashSet, so repeats collapse to their
         * first position: ["on","off","on"] becomes {on, off}.
         */
        private static LinkedHashSet<String> getParamVoiceTagsFromJsonArray(JSONArray voiceTagsJsonArray)
        {
            LinkedHashSet<String> paramVoiceTags = new LinkedHashSet<>();

            for(int i = 0; i < voiceTagsJsonArray.length(); i++)
            {
                try
                {
                    // Non-string elements fail the cast and are logged and skipped, while the
                    // remaining tags are still collected.
                    String voiceTag = (String)voiceTagsJsonArray.get(i);

                    paramVoiceTags.add(voiceTag);
                }
                catch(Exception error)
                {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getParamVoiceTagsFromJsonArray() Exception = " + error);
                }
            }

            return paramVoiceTags;
        }


        /**
         * Same walk over "params" as getControllerParamsVoiceTagsFromJson, but each parameter's
         * map comes from JsonCommandsHelper.getVoiceTagsOfCommandOfParamsFromJson applied to the
         * whole parameter object.
         */
        static Map<Integer, Map<String, LinkedHashSet<String>>> getVoiceTagsOfCommandsOfControllerParamsFromJson(JSONObject systemsJsonObject)
        {
            Map<Integer, Map<String, LinkedHashSet<String>>> voiceTagsOfCommandsOfParams = new HashMap<>();

            try
            {
                JSONArray paramsDataJsonArray =  systemsJsonObject.getJSONArray("params");

                for(int i = 0; i < paramsDataJsonArray.length(); i++)
                {
                    try
                    {
                        JSONObject paramJson = null;

                        try
                        {
                            paramJson = (JSONObject) paramsDataJsonArray.get(i);
                        }
                        catch (Exception error)
                        {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceTagsOfCommandsOfControllerParamsFromJson() Exception = " + error);
                        }

                        if(paramJson == null)
                        {
                            continue;
                        }

                        int paramNumber = paramJson.getInt("number");

                        Map<String, LinkedHashSet<String>> voiceTagsOfCommands = JsonCommandsHelper.getVoiceTagsOfCommandOfParamsFromJson(paramJson);

                        // An exception thrown by the command reader lands in the catch below, so
                        // that parameter gets no entry; a later entry with the same number
                        // overwrites an earlier one.
                        voiceTagsOfCommandsOfParams.put(paramNumber, voiceTagsOfCommands);
                    }
                    catch(Exception error)
                    {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceTagsOfCommandsOfControllerParamsFromJson() Exception = " + error);
                    }
                }
            }
            catch(Exception error)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVoiceTagsOfCommandsOfControllerParamsFromJson() Exception e1 = " + error);
            }

            return voiceTagsOfCommandsOfParams;
        }
}
