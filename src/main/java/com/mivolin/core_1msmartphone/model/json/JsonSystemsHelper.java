/*
 * Serializes one controllers system into a JSON object, together with its voice tags, visual
 * groups, tariffs, scheduler data and the notifications that belong to it, and reads arrays of
 * such objects back. Writing hands each nested collection to the matching Json*Helper and filters
 * notifications, addresses and messages down to the system's key. Reading makes separate passes
 * over the same systems array: one builds ControllersSystem_v2 objects, and the others pull out
 * voice tags and controller sequences keyed by the system's "key" string. getSystemKeyFromJson
 * also supplies that key to the tariffs reader. A failing entry is logged and skipped, and the
 * rest of the array still loads.
 */
package com.mivolin.core_1msmartphone.model.json;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotification;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotificationHelper;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddress;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressHelper;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_messages.ScenarioNotificationMessage;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_messages.ScenarioNotificationMessageHelper;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.scheduler.day.SchedulerDay;
import com.mivolin.core_1msmartphone.model.scheduler.time_zone.SchedulerTimeZone;
import com.mivolin.core_1msmartphone.model.security.Security;
import com.mivolin.core_1msmartphone.model.smartphone.SmartphonesManager;
import com.mivolin.core_1msmartphone.model.tariff.Tariff;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroup;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonSystemsHelper {

    private static final String TAG = "1m_cJsonSystemsHelper";
    private static final String TAG_LOG = "cJsonSystemsHelper ";

    /*
    - основные параметры системы (айди-имя-описание-ключ-пароль)
    - массив контроллеров системы (макадреса контроллеров)
     */


    static JSONObject getJsonOfSystem(ControllersSystem_v2 system,
                                      String mControllersSequence,
                                      Collection<VisualGroup> mGroups,
                                      Collection<Tariff> mTariffs,
                                      Collection<SchedulerDay> mSchedulerDays,
                                      Collection<SchedulerTimeZone> mSchedulerTimeZones,
                                      Collection<ScenarioNotification> mNotifications,
                                      Collection<ScenarioNotificationAddress> mNotificationsAddresses,
                                      Collection<ScenarioNotificationMessage> mNotificationsMessages
    ){
        // Everything is built inside one try block. Any exception from a getter or helper discards
        // the partial object and returns null, so callers must handle a null result.
        JSONObject jsonObject = new JSONObject();
        try {
            // Nullable text fields are written as "" instead of null, so each key is always
            // present. getSystemFromJson reads description, password and both home network values
            // with getString, which throws on a missing key and would drop the whole system.
            jsonObject.put("name", system.getName() == null ? "" : system.getName());
            jsonObject.put("name_base64", StringHelper.encodeBase64(system.getName()));
            jsonObject.put("description", system.getDescription() == null ? "" : system.getDescription());
            // The key is written without a null substitute. getSystemFromJson requires it, and the
            // readers in this file and in JsonTariffsHelper match data to systems by this string.
            jsonObject.put("key", system.getKey());
            jsonObject.put("password", system.getPassword() == null ? "" : system.getPassword());
            jsonObject.put("home_network_ssid", system.getHomeNetworkSsid() == null ? "" : system.getHomeNetworkSsid());
            jsonObject.put("home_network_password", system.getHomeNetworkPassword() == null ? "" : system.getHomeNetworkPassword());
            jsonObject.put("is_user_set_password", system.isUserSetPassword());
            jsonObject.put("permissions", system.getPermissions());
            // Coordinates are stored as strings and parsed back through BigDecimal. For example, a
            // longitude of 37.62f is written as "37.62" and read back as 37.62f.
            jsonObject.put("longitude", String.valueOf(system.getLongitude()));
            jsonObject.put("latitude", String.valueOf(system.getLatitude()));
            jsonObject.put("flags", system.getFlags());
            jsonObject.put("time_zone", system.getTimeZone());
            jsonObject.put("connection_type", system.getConnectionType());
            jsonObject.put("net_mask_connection_type_home_network", system.getNetMaskConnectionTypeHomeNetwork());

            JSONArray jsonMacsArray = new JSONArray();
            for (String mac : system.getControllersMac()){
                jsonMacsArray.put(mac);
            }
            jsonObject.put("controllers_macs", jsonMacsArray);
            jsonObject.put("controllers_sequence", mControllersSequence == null ? "" : mControllersSequence);

            // VOICE TAGS
            JSONArray voiceTagsJsonArray = new JSONArray();
            // Voice tags are not passed in as a parameter; they are looked up by the system key.
            // getSystemVoiceTagsFromJson reads them back per system.
            for (String voiceTag : VoiceData.getVoiceTagsOfSystem(system.getKey())){
                voiceTagsJsonArray.put(voiceTag);
            }
            jsonObject.put("voice_tags", voiceTagsJsonArray);


            // VISUAL GROUPS
            JSONArray groupsJsonArray = JsonVisualGroupsHelper.getJsonArrayOfVisualGroups(mGroups);
            jsonObject.put("visual_groups", groupsJsonArray);

            // TARIFFS
            JSONArray tariffsJsonArray = JsonTariffsHelper.getJsonArrayOfTariffs(mTariffs);
            jsonObject.put("tariffs", tariffsJsonArray);

            // SCHEDULER DAYS
            JSONArray schedulerDaysJsonArray = JsonSchedulerDaysHelper.getJsonArrayOfSchedulerDays(mSchedulerDays);
            jsonObject.put("scheduler_days", schedulerDaysJsonArray);

            // SCHEDULER TIME ZONES
            JSONArray schedulerTimeZonesJsonArray = JsonSchedulerTimeZoneHelper.getJsonArrayOfSchedulerTimeZones(mSchedulerTimeZones);
            jsonObject.put("scheduler_time_zones", schedulerTimeZonesJsonArray);

            // NOTIFICATIONS
            Set<String> systemKeySet = Collections.singleton(system.getKey());
            LinkedHashSet<ScenarioNotification> systemNotifications = ScenarioNotificationHelper.getNotificationsOfSystems(mNotifications, systemKeySet);
            JSONArray notificationsJsonArray = JsonNotificationsHelper.getJsonArrayOfNotifications(systemNotifications);
            jsonObject.put("notifications", notificationsJsonArray);

            // NOTIFICATIONS ADDRESSES
            Collection<ScenarioNotificationAddress> systemNotificationsAddresses = ScenarioNotificationAddressHelper.getAddressesOfSystems(mNotificationsAddresses, systemKeySet);
            JSONArray notificationsAddressesJsonArray = JsonNotificationsAddressesHelper.getJsonArrayOfNotificationsAddresses(systemNotificationsAddresses);
            jsonObject.put("notifications_addresses", notificationsAddressesJsonArray);

            // NOTIFICATIONS MESSAGES
            Collection<ScenarioNotificationMessage> notificationMessages = ScenarioNotificationMessageHelper.getMessagesOfNotifications(mNotificationsMessages, systemNotifications);
            JSONArray notificationsMessagesJsonArray = JsonNotificationsMessagesHelper.getJsonArrayOfNotificationsMessages(notificationMessages);
            jsonObject.put("notifications_messages", notificationsMessagesJsonArray);

            return jsonObject;
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getJsonOfSystem() Exception = " + e);
            return null;
        }
    }

    public static LinkedHashSet<ControllersSystem_v2> getSystemsFromJsonArray(JSONArray systemsJsonArray){
        // Each entry is parsed on its own. A non-object entry is logged and skipped, and an entry
        // getSystemFromJson cannot build is skipped, while the rest still load in array order.
        LinkedHashSet<ControllersSystem_v2> systems = new LinkedHashSet<>();
        for (int i = 0; i < systemsJsonArray.length(); i++){
            try {
                JSONObject systemJsonObj = systemsJsonArray.getJSONObject(i);
                ControllersSystem_v2 system = getSystemFromJson(systemJsonObj);
                if (system != null) systems.add(system);
            } catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystemsFromJsonArray() Exception = " + e);
            }
        }
        return systems;
    }

    static String getSystemKeyFromJson(JSONObject systemJson){
        // Returns "" when "key" is missing or unreadable. Callers treat "" as the failure marker;
        // JsonTariffsHelper, for example, drops the tariffs of such systems.
        String systemKey = "";
        try {
            systemKey = systemJson.getString("key");
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystemKeyFromJson() Exception = " + e);
        }
        return systemKey;
    }

    private static ControllersSystem_v2 getSystemFromJson(JSONObject systemJson){
        // The id stays -2 when "id" is absent or not an integer. The object written by
        // getJsonOfSystem has no "id" field, so systems it wrote are rebuilt with -2.
        int id = -2;
        try { id = systemJson.getInt("id"); } catch (Exception e){
        }
        try {
            ControllersSystem_v2 system;
            // The mandatory fields are key, password, description, both home network values,
            // permissions, is_user_set_password and controllers_macs. A missing or mistyped one
            // jumps to the outer catch, and the whole system becomes null.
            String key = systemJson.getString("key");
            String name;
            // The name falls back in order: decoded name_base64, then the plain "name", then the
            // localized default system name string.
            try {
                name = StringHelper.decodeBase64(systemJson.getString("name_base64"));
            } catch (Exception e){
                try {
                    name = systemJson.getString("name");
                } catch (Exception e1){
                    name = AppCore.getContext().getString(R.string.system);
                }
            }
            String password = systemJson.getString("password");
            ControllersSystem preset = new ControllersSystem(id, name, password);
            preset.setDescription(systemJson.getString("description"));
            preset.setHomeNetworkSsid(systemJson.getString("home_network_ssid"));
            preset.setHomeNetworkPassword(systemJson.getString("home_network_password"));
            preset.setPermissions(systemJson.getInt("permissions"));
            preset.setUserSetPassword(systemJson.getBoolean("is_user_set_password"));
            // The direct-control secret key is derived from the password on every load; the
            // written JSON holds no secret key field.
            preset.setSecretKey(Security.generateSecretKeyForDirectControl(password));
            preset.addControllersMac(getControllersMacsFromJsonArray(systemJson.getJSONArray("controllers_macs")));

            // This call runs during parsing, after all mandatory fields have been read but before
            // the ControllersSystem_v2 is built. It has already happened if the constructor then
            // throws and the method returns null.
            SmartphonesManager.getInstance().onSystemAdded(key);

            system = new ControllersSystem_v2(preset, key);
            // Longitude is set before latitude is parsed, so a bad latitude leaves the longitude
            // applied and the latitude unset. Either failure only logs.
            try {
                String longitudeString = systemJson.getString("longitude");
                float longitude = new BigDecimal(longitudeString).floatValue();
                system.setLongitude(longitude);
                String latitudeString = systemJson.getString("latitude");
                float latitude = new BigDecimal(latitudeString).floatValue();
                system.setLatitude(latitude);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystemFromJson() Exception system location = " + e);
            }
            // The remaining fields are optional. A missing value falls back to a default instead
            // of dropping the system: flags 0, time zone "", Auto's connection type key, and net
            // mask "".
            try {
                system.setFlags(systemJson.getInt("flags"));
            } catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystemFromJson() Exception system location = " + e);
                system.setFlags(0);
            }
            try {
                system.setTimeZone(systemJson.getString("time_zone"));
            } catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystemFromJson() Exception timeZone = " + e);
                system.setTimeZone("");
            }
            try {
                system.setConnectionType(systemJson.getString("connection_type"));
            } catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystemFromJson() Exception connectionType = " + e);
                system.setConnectionType(ConnectionType.Auto.getKey());
            }
            try {
                system.setNetMaskConnectionTypeHomeNetwork(systemJson.getString("net_mask_connection_type_home_network"));
            } catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystemFromJson() Exception netMaskConnectionTypeHomeNetwork = " + e);
                system.setNetMaskConnectionTypeHomeNetwork("");
            }
            return system;
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystemFromJson() Exception = " + e);
            return null;
        }
    }

    private static LinkedHashSet<String> getControllersMacsFromJsonArray(JSONArray macsJsonArray){
        // Each entry must be a JSON string. A number or JSON null fails the cast and is logged and
        // skipped. Repeated MACs collapse into one entry and keep their first-seen order.
        LinkedHashSet<String> macsList = new LinkedHashSet<>();
        for (int i = 0; i < macsJsonArray.length(); i++){
            try {
                Object object = macsJsonArray.get(i);
                String mac = (String)object;
                macsList.add(mac);
            } catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllersMacsFromJsonArray() Exception = " + e);
            }
        }
        return macsList;
    }

    public static LinkedHashMap<String, LinkedHashSet<String>> getSystemsVoiceTagsFromJsonArray(JSONArray systemsJsonArray){
        // Every readable system object gets a map entry, even one with no voice tags. A system
        // with no key is stored under "". A later entry with the same key replaces the earlier
        // one.
        LinkedHashMap<String, LinkedHashSet<String>> systemsVoiceTagsMap = new LinkedHashMap<>();
        for (int i = 0; i < systemsJsonArray.length(); i++){
            try {
                JSONObject systemJsonObj = systemsJsonArray.getJSONObject(i);
                String systemKey = getSystemKeyFromJson(systemJsonObj);
                LinkedHashSet<String> voiceTags = getSystemVoiceTagsFromJson(systemJsonObj);
                systemsVoiceTagsMap.put(systemKey, voiceTags);
            } catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystemsFromJsonArray() Exception = " + e);
            }
        }
        return systemsVoiceTagsMap;
    }

    private static LinkedHashSet<String> getSystemVoiceTagsFromJson(JSONObject systemJson){
        // A missing "voice_tags" array yields an empty set, not null, so the map value is never
        // null.
        LinkedHashSet<String> voiceTags = new LinkedHashSet<>();
        try {
            JSONArray voiceTagsJsonArray = systemJson.getJSONArray("voice_tags");
            voiceTags = getSystemVoiceTagsFromJsonArray(voiceTagsJsonArray);
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystemVoiceTagsFromJson() Exception = " + e);
        }
        return voiceTags;
    }

    private static LinkedHashSet<String> getSystemVoiceTagsFromJsonArray(JSONArray voiceTagsJsonArray){
        // The same string-only rule as the MAC reader applies: non-strings are skipped and
        // duplicate tags collapse.
        LinkedHashSet<String> voiceTags = new LinkedHashSet<>();
        for (int i = 0; i < voiceTagsJsonArray.length(); i++){
            try {
                Object object = voiceTagsJsonArray.get(i);
                String voiceTag = (String)object;
                voiceTags.add(voiceTag);
            } catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystemVoiceTagsFromJson() Exception = " + e);
            }
        }
        return voiceTags;
    }

    public static Map<String, String> getControllersSequencesBySystemsKeys(JSONArray systemsJsonArray){
        // Maps each system's key to its "controllers_sequence" string, or "" when that is absent.
        // As with voice tags, a repeated key keeps the last entry's value.
        Map<String, String> controllersSequencesBySystemKey = new LinkedHashMap<>();
        for (int i = 0; i < systemsJsonArray.length(); i++){
            try {
                JSONObject systemJsonObj = systemsJsonArray.getJSONObject(i);
                String systemKey = getSystemKeyFromJson(systemJsonObj);
                String controllersSequence = getControllersSequenceFromJson(systemJsonObj);
                controllersSequencesBySystemKey.put(systemKey, controllersSequence);
            } catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSystemsFromJsonArray() Exception = " + e);
            }
        }
        return controllersSequencesBySystemKey;
    }

    private static String getControllersSequenceFromJson(JSONObject systemJson){
        String controllersSequence = "";
        try {
            controllersSequence = systemJson.getString("controllers_sequence");
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllersSequenceFromJson() Exception = " + e);
        }
        return controllersSequence;
    }

}
