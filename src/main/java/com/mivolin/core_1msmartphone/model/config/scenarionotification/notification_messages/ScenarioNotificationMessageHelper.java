/*
 * Static helpers over collections of notification messages: finding a message by key, generating
 * new random keys, listing keys, and picking out the messages that a group of notifications refers
 * to by key. Nothing is cached; each call scans the collections passed to it, so result order
 * follows the iteration order of those inputs.
 */
package com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_messages;

import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotification;
import com.mivolin.core_1msmartphone.utils.StringHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class ScenarioNotificationMessageHelper {

    private static final String TAG = "1m_cScenarioNotificationMessageHelper";
    private static final String TAG_LOG = "cScenarioNotificationMessageHelper ";

    private static final int MESSAGE_KEY_LENGTH = 7;


    /**
     * Linear scan that returns the first message whose key equals key. A null or empty collection,
     * or a null key, gives null. A stored message with a null key would throw
     * NullPointerException, because equals is called on the stored key.
     */
    public static ScenarioNotificationMessage getMessageByKey(Collection<ScenarioNotificationMessage> messages, String key) {
        if (messages == null || messages.size() == 0 || key == null)
            return null;

        for (ScenarioNotificationMessage message : messages) {
            if (message.getKey().equals(key))
                return message;
        }
        return null;
    }

    public static String createNewKeyForMessage() {
        // Seven characters drawn from digits and Latin letters of both cases; the key is random
        // and is not compared with existing keys here.
        return StringHelper.generateRandomString(MESSAGE_KEY_LENGTH, "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
    }

    /**
     * Result order follows notifications, not messages, and a message used by several
     * notifications appears once because the set holds it only once. Example: notifications whose
     * message keys are A, B, A give a set holding message A then message B. A null notifications
     * collection throws here.
     */
    public static LinkedHashSet<ScenarioNotificationMessage> getMessagesOfNotifications(Collection<ScenarioNotificationMessage> messages, Collection<ScenarioNotification> notifications) {
        LinkedHashSet<ScenarioNotificationMessage> result = new LinkedHashSet<>();
        for (ScenarioNotification notification : notifications) {
            ScenarioNotificationMessage message = ScenarioNotificationMessageHelper.getMessageByKey(messages, notification.getKeyOfMessage());
            if (message != null)
                result.add(message);
        }
        return result;
    }

    /**
     * A null collection gives an empty list rather than null; duplicate keys are kept and order
     * follows the collection.
     */
    public static ArrayList<String> getKeysOfMessages(Collection<ScenarioNotificationMessage> messages) {
        if (messages == null)
            return new ArrayList<>();

        ArrayList<String> keys = new ArrayList<>();
        for (ScenarioNotificationMessage message : messages)
            keys.add(message.getKey());

        return keys;
    }

    /**
     * Из списка messages выбираются только те, которые присутствуют в notifications
     */
    public static LinkedHashSet<ScenarioNotificationMessage> getMessagesOfNotificationsOnly(Collection<ScenarioNotificationMessage> messages, Collection<ScenarioNotification> notifications) {
        // Найдем все ключи сообщений, которые используются в notifications
        Set<String> keys = new HashSet<>();
        for (ScenarioNotification notification : notifications) {
            keys.add(notification.getKeyOfMessage());
        }

        // Result order follows messages here, and each key test is a hash-set lookup, so the
        // message list is scanned once instead of once per notification.
        LinkedHashSet<ScenarioNotificationMessage> result = new LinkedHashSet<>();
        for (ScenarioNotificationMessage message : messages) {
            if (keys.contains(message.getKey()))
                result.add(message);
        }
        return result;
    }
}
