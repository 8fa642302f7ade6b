/*
 * Converts scenario notifications between model objects and org.json values. Serializing resolves
 * each notification's controller key into a ControllerIdentifier. It writes that identifier's
 * system key, uid and confirmation flags next to the notification's key, provider code, message
 * key, visual type and list of address keys. Parsing walks system objects and takes each system's
 * key and "notifications" array. For each notification it rebuilds a ControllerIdentifier from
 * that system key plus the uid fields, then turns it back into a controller key. When the "uid"
 * string is missing or unusable, the uid is rebuilt from an id in the system and a creator id.
 * Failures are logged per system and per notification, so bad entries are skipped rather than
 * aborting the parse.
 */
package com.mivolin.core_1msmartphone.model.json;

import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotification;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_provider.NotificationProviderType;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUidUtils;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonNotificationsHelper {
    private static final String TAG = "1m_" + "cJsonNotificationsHelper";
    /**
     * Prefix for every log line this class writes through MivoLinLogWriter.
     */
    private static final String TAG_LOG = "cJsonNotificationsHelper ";

    /**
     * Null input yields an empty array. Notifications whose conversion fails are omitted rather
     * than written as null.
     */
    static JSONArray getJsonArrayOfNotifications(Collection<ScenarioNotification> notifications) {
        if (notifications == null)
            return new JSONArray();

        JSONArray jsonArray = new JSONArray();
        for (ScenarioNotification notification : notifications) {
            JSONObject notificationJson = getJsonOfNotifications(notification);
            if (notificationJson != null)
                jsonArray.put(notificationJson);
        }
        return jsonArray;
    }

    /**
     * The controller key stored on the notification is decoded first. If any step here throws, the
     * exception is logged and the notification is left out of the array. That includes a null
     * collection of address keys, which fails in the for-each of getJsonArrayOfKeysOfAddresses.
     */
    private static JSONObject getJsonOfNotifications(ScenarioNotification notification) {
        JSONObject result = new JSONObject();

        try {
            ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(notification.getControllerKey());
            result.put("key", notification.getKey());
            // "controller_system_key" is not read back by the parser below, which takes the system
            // key from the enclosing system object instead.
            result.put("controller_system_key", controllerIdentifier.systemKey);
            // The uid is written as its toString() text, while the parser reads "uid" back through
            // Converter.getByteArrayFromHexString. The two forms have to stay compatible for a
            // round trip to keep the uid.
            result.put("uid", controllerIdentifier.uid.toString());
            result.put("uid_creation_time_confirmed", controllerIdentifier.confirmedUidCreationTime);
            result.put("controller_id_confirmed", controllerIdentifier.confirmed);
            result.put("uid_creation_time_confirmed", controllerIdentifier.confirmedUidCreationTime);
            result.put("provider_code", notification.getProvider().getCode());
            result.put("message_key", notification.getKeyOfMessage());
            result.put("visual_type", notification.getVisualType());

            result.put("addresses_keys", getJsonArrayOfKeysOfAddresses(notification.getKeysOfAddresses()));
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getJsonOfNotifications() Exception = " + e);

            return null;
        }

        return result;
    }

    private static JSONArray getJsonArrayOfKeysOfAddresses(Collection<String> keysOfAddresses) {
        JSONArray jsonArray = new JSONArray();
        for (String addressKey : keysOfAddresses) {
            jsonArray.put(addressKey);
        }
        return jsonArray;
    }

    /**
     * Logs the number of systems, then parses each one in its own try, so a non-object entry only
     * costs that entry. Results merge into one insertion-ordered set in which notifications equal
     * by equals/hashCode are kept once.
     */
    public static LinkedHashSet<ScenarioNotification> getNotificationsFromSystemsJsonArray(JSONArray systemsJsonArray) {
        LinkedHashSet<ScenarioNotification> result = new LinkedHashSet<>();

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getNotificationsFromSystemsJsonArray() systemsJsonArray.length() = " + systemsJsonArray.length());

        for (int i = 0; i < systemsJsonArray.length(); i++) {
            try {
                JSONObject systemJson = systemsJsonArray.getJSONObject(i);

                result.addAll(getNotificationsFromSystemJson(systemJson));
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getNotificationsFromSystemsJsonArray() Exception = " + e);
            }
        }

        return result;
    }

    private static LinkedHashSet<ScenarioNotification> getNotificationsFromSystemJson(JSONObject systemJson) {
        try {
            String systemKey = JsonSystemsHelper.getSystemKeyFromJson(systemJson);
            // An empty system key drops every notification of this system, since each
            // notification's controller key is built from it.
            if (systemKey.equals("")) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getNotificationsFromSystemJson() RETURN NULL, systemKey is empty");

                return new LinkedHashSet<>();
            }

            // org.json throws when "notifications" is absent, and the catch below then returns an
            // empty set for this system.
            JSONArray notificationsJsonArray = systemJson.getJSONArray("notifications");
            if (notificationsJsonArray == null)
                return new LinkedHashSet<>();

            return getNotificationsFromJsonArray(systemKey, notificationsJsonArray);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getNotificationsFromSystemJson() RETURN NULL, Exception = " + e);
        }

        return new LinkedHashSet<>();
    }

    private static LinkedHashSet<ScenarioNotification> getNotificationsFromJsonArray(String systemKey, JSONArray notificationsJsonArray) {
        LinkedHashSet<ScenarioNotification> result = new LinkedHashSet<>();
        for (int i = 0; i < notificationsJsonArray.length(); i++) {
            try {
                JSONObject notificationJson = notificationsJsonArray.getJSONObject(i);
                ScenarioNotification notification = getNotificationFromJson(systemKey, notificationJson);
                if (notification != null)
                    result.add(notification);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getNotificationsAddressesFromJsonArray() Exception = " + e);
            }
        }

        return result;
    }

    /**
     * "key" and "message_key" are required, and an exception while building the controller key
     * also drops the notification. Provider, address keys and visual type only fall back to
     * defaults.
     */
    private static ScenarioNotification getNotificationFromJson(String systemKey, JSONObject notificationJson) {
        ScenarioNotification notification;
        try {
            String key = notificationJson.getString("key");
            String controllerKey = getControllerKeyFromJson(systemKey, notificationJson);
            NotificationProviderType provider = getProviderFromJson(notificationJson);
            ArrayList<String> keysOfAddresses = getKeysOfAddresses(notificationJson);
            String keyOfMessage = notificationJson.getString("message_key");

            // -1 stands for a missing or non-integer "visual_type". The notification is still
            // built with that value.
            int visualType = -1;
            try {
                visualType = notificationJson.getInt("visual_type");
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getNotificationFromJson() Exception = " + e + ", notificationJson = " + notificationJson);
            }

            notification = new ScenarioNotification(
                    key, controllerKey, provider, keysOfAddresses, keyOfMessage, visualType);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getNotificationFromJson() RETURN NULL, Exception = " + ex);
            return null;
        }

        return notification;
    }

    private static String getControllerKeyFromJson(String systemKey, JSONObject notificationJson) {
        ControllerIdentifier controllerIdentifier = getControllerIdentifierFromJson(systemKey, notificationJson);
        return UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(controllerIdentifier);
    }

    private static ControllerIdentifier getControllerIdentifierFromJson(String systemKey, JSONObject notificationJson) {
        if (systemKey.equals(""))
            return ControllerIdentifierUtils.createUndefined();

        ControllerUid controllerUid = getControllerUidFromJson(notificationJson);

        // Both confirmation flags default to false when they are absent or not boolean, so JSON
        // without them still parses. getJsonOfNotifications writes both fields, so a round trip
        // keeps them.
        boolean confirmedKey = false;
        try {
            confirmedKey = notificationJson.getBoolean("controller_id_confirmed");
        } catch (Exception e) {
        }

        boolean confirmedUidCreationTime = false;
        try {
            confirmedUidCreationTime = notificationJson.getBoolean("uid_creation_time_confirmed");
        } catch (Exception e) {
        }

        return new ControllerIdentifier(systemKey, controllerUid, confirmedKey, confirmedUidCreationTime, -2);
    }

    /**
     * A non-empty "uid" is converted from hex by Converter. Only when that string is empty, or the
     * conversion returns null, is the uid rebuilt from the id in the system and the creator id.
     */
    private static ControllerUid getControllerUidFromJson(JSONObject controllerIdentifierJSON) {
        String uidHexString = "";
        try {
            uidHexString = controllerIdentifierJSON.getString("uid");
        } catch (Exception e) {
        }
        byte[] uidHexStringBA = (uidHexString.equals("")) ? null : Converter.getByteArrayFromHexString(uidHexString);
        if (uidHexStringBA != null)
            return new ControllerUid(uidHexStringBA);
        else
            return getControllerUidFromJsonByIdInSystemAndCreator(controllerIdentifierJSON);
    }

    /**
     * Builds the fallback uid. getJsonOfNotifications never writes "controller_id_in_system" or
     * "controller_id_of_creator", so these come only from JSON it did not produce. The creation
     * time is always the undefined one, because these fields carry none.
     */
    private static ControllerUid getControllerUidFromJsonByIdInSystemAndCreator(JSONObject controllerIdentifierJSON) {
        int controllerIdInSystem = -2;
        try {
            // A stored 0 is treated like a missing value: both end up as -2 before being packed
            // into two bytes by Converter.intToByteArray_2.
            controllerIdInSystem = controllerIdentifierJSON.getInt("controller_id_in_system");
            if (controllerIdInSystem == 0)
                controllerIdInSystem = -2;
        } catch (Exception e) {
        }
        byte[] controllerIdInSystemBA = Converter.intToByteArray_2(controllerIdInSystem, true);

        String controllerIdOfCreatorHexString = "";
        try {
            controllerIdOfCreatorHexString = controllerIdentifierJSON.getString("controller_id_of_creator");
        } catch (Exception e) {
        }
        // A missing field leaves an empty string for the converter. Whatever comes back is then
        // checked by isFailedIdOfCreator and replaced by the undefined creator id if rejected.
        byte[] controllerIdOfCreatorBA = Converter.getByteArrayFromHexString(controllerIdOfCreatorHexString);

        if (ControllerIdentifierUtils.isFailedIdOfCreator(controllerIdOfCreatorBA))
            controllerIdOfCreatorBA = ControllerIdentifierUtils.getUndefinedIdOfCreator();

        return new ControllerUid(controllerIdInSystemBA, controllerIdOfCreatorBA, ControllerUidUtils.createUndefinedCreationTime());
    }

    /**
     * Here the provider is read from "provider_code", not "provider" as for addresses. The code is
     * masked to one byte, so 260 becomes 4 before the lookup, and a missing code becomes
     * Undefined.
     */
    private static NotificationProviderType getProviderFromJson(JSONObject notificationJson) {
        int providerCode;
        try {
            providerCode = notificationJson.getInt("provider_code");
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getProviderFromJson() Exception = " + e + ", notificationJson = " + notificationJson);

            return NotificationProviderType.Undefined;
        }

        return NotificationProviderType.getTypeByCode((byte) (0x00FF & providerCode));
    }

    /**
     * Only a JSONException is caught here. A missing or non-array "addresses_keys" therefore gives
     * an empty list, and the notification is still created without addresses.
     */
    private static ArrayList<String> getKeysOfAddresses(JSONObject notificationJson) {
        JSONArray keysOfAddressesJsonArray = null;
        try {
            keysOfAddressesJsonArray = notificationJson.getJSONArray("addresses_keys");
        } catch (JSONException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getKeysOfAddresses() Exception = " + e);
            return new ArrayList<>();
        }

        return getKeysOfAddressesFromJsonArray(keysOfAddressesJsonArray);
    }

    /**
     * Each element is read on its own, so a bad element is logged and skipped while the others
     * keep their order. Duplicate keys are kept, because the result is a list.
     */
    private static ArrayList<String> getKeysOfAddressesFromJsonArray(JSONArray controllersJsonArray) {
        ArrayList<String> result = new ArrayList<>();

        for (int i = 0; i < controllersJsonArray.length(); i++) {
            try {
                String key = controllersJsonArray.getString(i);
                if (key != null)
                    result.add(key);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getKeysOfAddressesFromJsonArray() Exception = " + e + ", controllersJsonArray = " + controllersJsonArray);
            }
        }

        return result;
    }

}
