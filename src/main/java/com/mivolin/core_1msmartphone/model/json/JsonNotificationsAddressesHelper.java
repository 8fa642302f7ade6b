/*
 * Converts scenario notification addresses between model objects and org.json values, in both
 * directions. Serializing walks a collection and turns each address into a flat object with key,
 * type code, value, title and provider code. Any address whose conversion throws is dropped.
 * Parsing walks an array of system objects and reads each system's key through JsonSystemsHelper
 * and its "notifications_addresses" array. It builds addresses that carry that system key. Every
 * level catches and logs its own exceptions, so one bad system or address entry is skipped while
 * the rest are still returned.
 */
package com.mivolin.core_1msmartphone.model.json;

import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddress;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressType;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_provider.NotificationProviderType;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonNotificationsAddressesHelper {
    private static final String TAG = "1m_" + "cJsonNotificationsAddressesHelper";
    /**
     * Prefix for every log line this class writes through MivoLinLogWriter.
     */
    private static final String TAG_LOG = "cJsonNotificationsAddressesHelper ";

    /**
     * Null input gives an empty array rather than null, so callers can embed the result without a
     * check. Entries for which getJsonOfAddress returns null are left out, so the output can be
     * shorter than the input.
     */
    static JSONArray getJsonArrayOfNotificationsAddresses(Collection<ScenarioNotificationAddress> notificationsAddresses) {
        if (notificationsAddresses == null)
            return new JSONArray();

        JSONArray jsonArray = new JSONArray();
        for (ScenarioNotificationAddress address : notificationsAddresses) {
            JSONObject addressJson = getJsonOfAddress(address);
            if (addressJson != null)
                jsonArray.put(addressJson);
        }
        return jsonArray;
    }

    /**
     * Any exception while reading the address is logged and turns into null, which the caller
     * treats as "skip this entry". This includes a null type or provider whose getCode() cannot be
     * called.
     */
    private static JSONObject getJsonOfAddress(ScenarioNotificationAddress address) {
        JSONObject result = new JSONObject();

        try {
            result.put("key", address.getKey());
            result.put("type", address.getType().getCode());
            result.put("value", address.getValue());
            result.put("title", address.getTitle());
            result.put("provider", address.getProvider().getCode());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getJsonOfAddress() Exception = " + e);

            return null;
        }

        return result;
    }

    /**
     * Each system is handled in its own try, so a non-object entry only logs and the loop moves
     * on. Results merge into one insertion-ordered set, so addresses equal by their
     * equals/hashCode across systems appear once, at their first position.
     */
    public static LinkedHashSet<ScenarioNotificationAddress> getNotificationsAddressesFromSystemsJsonArray(JSONArray systemsJsonArray) {
        LinkedHashSet<ScenarioNotificationAddress> result = new LinkedHashSet<>();

        for (int i = 0; i < systemsJsonArray.length(); i++) {
            try {
                JSONObject systemJson = systemsJsonArray.getJSONObject(i);

                result.addAll(getNotificationsAddressesFromSystemJson(systemJson));
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getNotificationsAddressesFromSystemsJsonArray() Exception = " + e);
            }
        }

        return result;
    }

    private static LinkedHashSet<ScenarioNotificationAddress> getNotificationsAddressesFromSystemJson(JSONObject systemJson) {
        try {
            String systemKey = JsonSystemsHelper.getSystemKeyFromJson(systemJson);
            // A system without a key yields no addresses at all, because every parsed address
            // records the system it belongs to.
            if (systemKey.equals("")) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getNotificationsAddressesFromSystemJson() RETURN NULL, systemKey is empty");

                return new LinkedHashSet<>();
            }

            // A missing "notifications_addresses" field makes org.json throw, and the catch below
            // turns that into an empty set.
            JSONArray notificationsAddressesJsonArray = systemJson.getJSONArray("notifications_addresses");
            if (notificationsAddressesJsonArray == null)
                return new LinkedHashSet<>();

            return getNotificationsAddressesFromJsonArray(systemKey, notificationsAddressesJsonArray);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getNotificationsAddressesFromSystemJson() Exception = " + e);
        }

        return new LinkedHashSet<>();
    }

    private static LinkedHashSet<ScenarioNotificationAddress> getNotificationsAddressesFromJsonArray(String systemKey, JSONArray notificationsAddressesJsonArray) {
        LinkedHashSet<ScenarioNotificationAddress> result = new LinkedHashSet<>();
        for (int i = 0; i < notificationsAddressesJsonArray.length(); i++) {
            try {
                JSONObject addressJson = notificationsAddressesJsonArray.getJSONObject(i);
                ScenarioNotificationAddress notificationAddress = getNotificationAddressFromJson(systemKey, addressJson);
                if (notificationAddress != null)
                    result.add(notificationAddress);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getNotificationsAddressesFromJsonArray() Exception = " + e);
            }
        }

        return result;
    }

    /**
     * "key", "value" and "title" are required: if any is missing, the whole address is dropped and
     * null is returned. Type and provider are lenient and fall back to Undefined instead.
     */
    private static ScenarioNotificationAddress getNotificationAddressFromJson(String systemKey, JSONObject addressJson) {
        ScenarioNotificationAddress notificationAddress;
        try {
            String key = addressJson.getString("key");
            ScenarioNotificationAddressType type = getTypeFromJson(addressJson);
            String value = addressJson.getString("value");
            String title = addressJson.getString("title");
            NotificationProviderType provider = getProviderFromJson(addressJson);

            notificationAddress = new ScenarioNotificationAddress(key, type, value, title, systemKey, provider);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getNotificationAddressFromJson() RETURN NULL, Exception = " + ex);
            return null;
        }

        return notificationAddress;
    }

    /**
     * A missing or non-integer "type" is logged and mapped to Undefined rather than failing the
     * address.
     */
    private static ScenarioNotificationAddressType getTypeFromJson(JSONObject notificationJson) {
        int typeCode;
        try {
            typeCode = notificationJson.getInt("type");
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getTypeFromJson() Exception = " + e + ", notificationJson = " + notificationJson);
            return ScenarioNotificationAddressType.Undefined;
        }

        // Only the low eight bits of the code are kept and then read as a signed byte before the
        // lookup. So 5 stays 5, 300 becomes 44 and 200 becomes -56.
        return ScenarioNotificationAddressType.getTypeByCode((byte) (0x00FF & typeCode));
    }

    /**
     * A missing or non-integer "provider" is logged and mapped to Undefined, so the address is
     * still built.
     */
    private static NotificationProviderType getProviderFromJson(JSONObject notificationJson) {
        int providerCode;
        try {
            providerCode = notificationJson.getInt("provider");
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getProviderFromJson() Exception = " + e + ", notificationJson = " + notificationJson);

            return NotificationProviderType.Undefined;
        }

        // Same masking as the type code: the provider code is cut to one byte, so values above 255
        // wrap around.
        return NotificationProviderType.getTypeByCode((byte) (0x00FF & providerCode));
    }

}
