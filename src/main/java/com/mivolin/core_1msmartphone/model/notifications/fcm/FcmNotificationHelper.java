/*
 * Creates new notification keys and collects the keys of a group of notifications.
 */
package com.mivolin.core_1msmartphone.model.notifications.fcm;

import com.mivolin.core_1msmartphone.utils.StringHelper;

import java.util.Collection;
import java.util.LinkedHashSet;

public class FcmNotificationHelper {


    /**
     * Length of a new key, which is drawn from digits plus lower- and upper-case Latin letters.
     */
    private static final int KEY_LENGTH = 7;

    static String createKey(){
        return StringHelper.generateRandomString(KEY_LENGTH, "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
    }

    /**
     * Insertion order is kept, and duplicate keys appear once.
     */
    public static LinkedHashSet<String> getKeysOfNotifications(Collection<FcmNotification> fcmNotifications) {

        LinkedHashSet<String> keys = new LinkedHashSet<>();

        for (FcmNotification notification: fcmNotifications){
            keys.add(notification.getKey());
        }

        return keys;
    }
}
