/*
 * Decides which notification providers a device type can offer and whether a provider needs
 * message text. Firebase is always offered, while SMS and Call are offered only when the device
 * type has a GSM helper. The map is keyed by the enum key with the display title as value, and it
 * keeps insertion order.
 */
package com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_provider;

import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;

import java.util.LinkedHashMap;

public class ScenarioNotificationProvidersHelper {


    public static NotificationProviderType getDefaultProvider() {
        return NotificationProviderType.Undefined;
    }

    /**
     * A null device type gives an empty map, and Email and Undefined are never included. Example:
     * a type with a GSM helper yields Firebase, Sms, Call in that order; a type without one yields
     * Firebase alone.
     */
    public static LinkedHashMap<String, String> getTitlesByKeysOfAllProvidersExceptUndefinedAndCommon(ControllerType deviceType) {
        if (deviceType == null)
            return new LinkedHashMap<>();

        LinkedHashMap<String, String> notificationProviders = new LinkedHashMap<String, String>();

        notificationProviders.put(NotificationProviderType.Firebase.getKey(), NotificationProviderType.Firebase.getTitle());

        if (ControllersHelper.getGsmHelper(deviceType) != null)
            notificationProviders.putAll(getTitlesByKeysOfProviders_PhoneAndSms());

        return notificationProviders;
    }

    private static LinkedHashMap<String, String> getTitlesByKeysOfProviders_PhoneAndSms() {
        LinkedHashMap<String, String> notificationProviders = new LinkedHashMap<String, String>();
        notificationProviders.put(NotificationProviderType.Sms.getKey(), NotificationProviderType.Sms.getTitle());
        notificationProviders.put(NotificationProviderType.Call.getKey(), NotificationProviderType.Call.getTitle());
        return notificationProviders;
    }

    /**
     * Only Call needs no text; any other key, including an unknown one that resolves to Undefined,
     * returns true.
     */
    public static boolean needNotificationText(String notificationProviderKey) {
        NotificationProviderType type = NotificationProviderType.getTypeByKey(notificationProviderKey);
        if (type == NotificationProviderType.Call)
            return false;
        else
            return true;
    }
}
