/*
 * Maps guard zones to and from JSON. createJsonOfGuardZoneWithoutControllerIdentifier writes key,
 * alias, sensor channel numbers, number and number_for_display, leaving out the controller
 * identifier. getGuardZones reads the same fields back and attaches the ControllerIdentifier
 * supplied by the caller to every zone, so the identifier must come from context outside this
 * JSON. Each zone is parsed independently: a malformed entry is logged and skipped, and the rest
 * are returned in array order.
 */
package com.mivolin.core_1msmartphone.model.json;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZone;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Вспомогательный класс для шлейфов охраны
 */
class JsonGuardZoneHelper
{
    private static final String TAG = "1m_cJsonGuardZoneHelper";
    private static final String TAG_LOG = "cJsonGuardZoneHelper ";

    /**
     * Создание JSONObject шлейфа охраны
     * @param guardzone - (GuardZone) шлейф охраны
     * @return (JSONObject)
     */
    static JSONObject createJsonOfGuardZoneWithoutControllerIdentifier(GuardZone guardzone)
    {
        try
        {
            // A null guardzone, a null channel number collection or a null element in it throws
            // inside the try, so the method logs and returns null.
            JSONObject guardzoneJson = new JSONObject();
            guardzoneJson.put("key", guardzone.getKey());
            guardzoneJson.put("alias", guardzone.getAlias());

            JSONArray channelsNumbersSensorsJsonArray = new JSONArray();
            for(Integer channelsNumber : guardzone.getChannelsNumbersOfSensors())
            {
                channelsNumbersSensorsJsonArray.put(channelsNumber.intValue());
            }
            guardzoneJson.put("channels_numbers", channelsNumbersSensorsJsonArray);

            guardzoneJson.put("number", guardzone.getNumber());
            guardzoneJson.put("number_for_display", guardzone.getNumberForDisplay());

            return guardzoneJson;
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createJsonOfGuardZoneWithoutControllerIdentifier()" +
                    " Exception = " + e);

            return null;
        }
    }

    /**
     * Создание коллекции объектов GuardZone по списку JSONObject шлейфов
     * @param guardZonesJsonArray - (JSONArray(JSONObject)) коллекция JSONObject шлейфов охраны
     * @return (LinkedHashSet(GuardZone)) коллекция шлейфов охраны
     */
    static LinkedHashSet<GuardZone> getGuardZones(JSONArray guardZonesJsonArray, ControllerIdentifier controllerId)
    {
        LinkedHashSet<GuardZone> guardZones = new LinkedHashSet<>();

        if(guardZonesJsonArray == null)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getGuardZones() RETURN, channelsJsonArray == NULL");
            return guardZones;
        }

        for(int i = 0; i < guardZonesJsonArray.length(); i++)
        {
            try
            {
                JSONObject json = null;
                try
                {
                    // An element that is not a JSONObject fails the cast, is logged and is skipped
                    // without affecting the others.
                    json = (JSONObject) guardZonesJsonArray.get(i);
                }
                catch (Exception e)
                {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getGuardZones() Exception = " + e);
                    continue;
                }

                if(json == null)
                {
                    continue;
                }

                // проверяем корректность данных JSON-объекта шлейфа охраны
                String key = "";
                String alias = "";
                // These defaults never reach a GuardZone: number is read before key, so any
                // failure leaves key at "" or resets it, and the zone is skipped.
                int number = Integer.MIN_VALUE;
                int numberForDisplay = Integer.MIN_VALUE;
                LinkedHashSet<Integer> channelsNumbersOfSensors = new LinkedHashSet<>();

                try
                {
                    // number, number_for_display, key, alias and channels_numbers are all
                    // required; if any one is missing, the whole zone is dropped.
                    number = json.getInt("number");
                    numberForDisplay = json.getInt("number_for_display");

                    key = json.getString("key");
                    alias = json.getString("alias");

                    JSONArray channelsNumbersOfSensorsJsonArray = json.getJSONArray("channels_numbers");
                    for(int j = 0; j < channelsNumbersOfSensorsJsonArray.length(); j++)
                    {
                        Integer channelNumber = null;
                        try
                        {
                            // A channel number that is not an Integer, for example a string, is
                            // logged and skipped alone while the zone is kept.
                            channelNumber = (Integer) channelsNumbersOfSensorsJsonArray.get(j);
                        }
                        catch (Exception e)
                        {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getGuardZones() Exception = " + e);
                        }
                        if(channelNumber != null)
                        {
                            channelsNumbersOfSensors.add(channelNumber);
                        }
                    }
                }
                catch (Exception e)
                {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getGuardZones() " +
                            "Exception = " + e + ", json = " + json);
                    // The reset is needed because key may already be set when channels_numbers
                    // fails; without it, a zone with unreadable channels would still be built.
                    key = "";
                }

                // An empty key, whether read from the JSON or set by the reset above, marks the
                // zone as rejected.
                if(key.equals(""))
                {
                    continue;
                }

                GuardZone guardZone = new GuardZone(key, controllerId, number, alias,
                        channelsNumbersOfSensors, numberForDisplay);
                guardZones.add(guardZone);
            }
            catch (Exception e)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getGuardZones() " +
                        "Exception = " + e + ", guardZonesJsonArray = " + guardZonesJsonArray.toString());
            }
        }

        return guardZones;
    }
}
