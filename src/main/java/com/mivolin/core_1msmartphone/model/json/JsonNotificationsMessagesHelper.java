/*
 * Converts scenario notification messages, each a key with a text value, between model objects and
 * org.json values. Serializing writes a flat object per message. Parsing walks system objects and
 * skips those whose key is empty. It then reads each remaining system's "notifications_messages"
 * array and builds messages from "key" and "value". Unlike addresses and notifications, parsed
 * messages keep no system key, so the system key only decides whether a system is read. Errors are
 * logged, and the offending system or message is skipped.
 */
package com.mivolin.core_1msmartphone.model.json;

import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_messages.ScenarioNotificationMessage;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonNotificationsMessagesHelper {
    private static final String TAG = "1m_" + "cJsonNotificationsMessagesHelper";
    /**
     * Prefix for every log line this class writes through MivoLinLogWriter.
     */
    private static final String TAG_LOG = "cJsonNotificationsMessagesHelper ";

    /**
     * Null input gives an empty array. Messages whose conversion throws are left out, so the
     * output can be shorter than the input.
     */
    static JSONArray getJsonArrayOfNotificationsMessages(Collection<ScenarioNotificationMessage> notificationsAddresses) {
        if (notificationsAddresses == null)
            return new JSONArray();

        JSONArray jsonArray = new JSONArray();
        for (ScenarioNotificationMessage message : notificationsAddresses) {
            JSONObject addressJson = getJsonOfMessage(message);
            if (addressJson != null)
                jsonArray.put(addressJson);
        }
        return jsonArray;
    }

    /**
     * The message text is written under "value", the same field the parser reads back, so a round
     * trip keeps key and text.
     */
    private static JSONObject getJsonOfMessage(ScenarioNotificationMessage message) {
        JSONObject result = new JSONObject();

        try {
            result.put("key", message.getKey());
            result.put("value", message.getMessage());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getJsonOfMessage() Exception = " + e);
            return null;
        }

        return result;
    }

    /**
     * Each system is parsed in its own try. Messages from all systems merge into one
     * insertion-ordered set, so messages equal by equals/hashCode appear once even when several
     * systems list them.
     */
    public static LinkedHashSet<ScenarioNotificationMessage> getNotificationsMessagesFromSystemsJsonArray(JSONArray systemsJsonArray) {
        LinkedHashSet<ScenarioNotificationMessage> result = new LinkedHashSet<>();

        for (int i = 0; i < systemsJsonArray.length(); i++) {
            try {
                JSONObject systemJson = systemsJsonArray.getJSONObject(i);

                result.addAll(getNotificationsMessagesFromSystemJson(systemJson));
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getNotificationsMessagesFromSystemsJsonArray() Exception = " + e);
            }
        }

        return result;
    }

    private static LinkedHashSet<ScenarioNotificationMessage> getNotificationsMessagesFromSystemJson(JSONObject systemJson) {
        try {
            String systemKey = JsonSystemsHelper.getSystemKeyFromJson(systemJson);
            // A system with an empty key contributes no messages, even though the messages
            // themselves never store the key.
            if (systemKey.equals("")) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getNotificationsMessagesFromSystemJson() RETURN NULL, systemKey is empty");

                return new LinkedHashSet<>();
            }

            // A missing array makes org.json throw, and the catch below then returns an empty set
            // for this system.
            JSONArray notificationsMessagesJsonArray = systemJson.getJSONArray("notifications_messages");
            if (notificationsMessagesJsonArray == null)
                return new LinkedHashSet<>();

            return getNotificationsMessagesFromJsonArray(notificationsMessagesJsonArray);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getNotificationsMessagesFromSystemJson() RETURN NULL, Exception = " + e);
        }

        return new LinkedHashSet<>();
    }

    private static LinkedHashSet<ScenarioNotificationMessage> getNotificationsMessagesFromJsonArray(JSONArray notificationsMessagesJsonArray) {
        LinkedHashSet<ScenarioNotificationMessage> result = new LinkedHashSet<>();
        for (int i = 0; i < notificationsMessagesJsonArray.length(); i++) {
            try {
                JSONObject notificationMessageJson = notificationsMessagesJsonArray.getJSONObject(i);
                ScenarioNotificationMessage notificationMessage = getNotificationMessageFromJson(notificationMessageJson);
                if (notificationMessage != null)
                    result.add(notificationMessage);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getNotificationsMessagesFromJsonArray() Exception = " + e);
            }
        }

        return result;
    }

    /**
     * Both "key" and "value" are required. If either is missing, the error is logged together with
     * the message's JSON and null is returned, which the caller skips.
     */
    private static ScenarioNotificationMessage getNotificationMessageFromJson(JSONObject notificationMessageJson) {
        ScenarioNotificationMessage notificationMessage;
        try {
            String key = notificationMessageJson.getString("key");
            String message = notificationMessageJson.getString("value");

            notificationMessage = new ScenarioNotificationMessage(key, message);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getNotificationMessageFromJson() RETURN NULL, Exception = " + ex + ", notificationMessageJson = " + notificationMessageJson);
            return null;
        }

        return notificationMessage;
    }

}
