/*
 * Lookup, filtering and flag-bit routines for ScenarioNotification objects. The filters take a
 * collection of notifications plus some selector: system keys, a controller key, scenario steps or
 * an ordered key list. Each returns a LinkedHashSet, so the first-seen order is kept and the same
 * object is added only once. The flag routines map four booleans onto bits 12 to 15 of an int. The
 * UI form of these flags is a map from flag number to boolean, and toggleFlagOfNotification flips
 * one flag by reading it and writing back its negation.
 */
package com.mivolin.core_1msmartphone.model.config.scenarionotification;

import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_provider.NotificationProviderType;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepHelper;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepManager;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.GsmHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.HexHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ScenarioNotificationHelper {

    private final static String TAG = "1m_cScenarioNotificationHelper";
    private final static String TAG_LOG = "cScenarioNotificationHelper ";
    /**
     * A limit on UTF-8 bytes, not on characters. Eighty 2-byte characters make 160 bytes and pass;
     * eighty-one fail.
     */
    private static final int MAX_BYTES_COUNT_MESSAGE_FIREBASE = 160;

    /**
     * The UI numbers of the four flags, used as map keys and as toggle selectors. They are
     * separate from the bit indexes below.
     */
    public static final byte FLAG_NUMBER_SPEAK_ALOUD = 0;
    public static final byte FLAG_NUMBER_VIBRATE = 1;
    public static final byte FLAG_NUMBER_SHOW_AT_HOME_NETWORK = 2;
    public static final byte FLAG_NUMBER_SHOW_AT_NOT_HOME_NETWORK = 3;

    /**
     * Bits 12 to 15, the top four bits of a 16-bit value, with speak aloud in the highest of them.
     */
    public static final int INDEX_OF_BIT_OF_FLAG_SPEAK_ALOUD_IN_FLAGS_VALUE = 15;
    public static final int INDEX_OF_BIT_OF_FLAG_VIBRATE_IN_FLAGS_VALUE = 14;
    public static final int INDEX_OF_BIT_OF_FLAG_SHOW_AT_HOME_NETWORK_IN_FLAGS_VALUE = 13;
    public static final int INDEX_OF_BIT_OF_FLAG_SHOW_AT_NOT_HOME_NETWORK_IN_FLAGS_VALUE = 12;

    /**
     * Speak aloud and vibrate are stored inverted, so a 0 bit means enabled. Both network flags
     * use a 1 bit for enabled.
     */
    public static final int BIT_VALUE_NOTIFICATION_FLAG_SPEAK_ALOUD_TRUE = 0;
    public static final int BIT_VALUE_NOTIFICATION_FLAG_SPEAK_ALOUD_FALSE = 1;
    public static final int BIT_VALUE_NOTIFICATION_FLAG_VIBRATE_TRUE = 0;
    public static final int BIT_VALUE_NOTIFICATION_FLAG_VIBRATE_FALSE = 1;
    public static final int BIT_VALUE_NOTIFICATION_FLAG_SHOW_AT_HOME_NETWORK_TRUE = 1;
    public static final int BIT_VALUE_NOTIFICATION_FLAG_SHOW_AT_HOME_NETWORK_FALSE = 0;
    public static final int BIT_VALUE_NOTIFICATION_FLAG_SHOW_AT_NOT_HOME_NETWORK_TRUE = 1;
    public static final int BIT_VALUE_NOTIFICATION_FLAG_SHOW_AT_NOT_HOME_NETWORK_FALSE = 0;

    /*
    Визуально все флаги установлены в 1
     */
    public static final byte VISUAL_TYPE_DEFAULT = (byte)0xFF;

    /**
     * Linear scan that returns the first notification with an equal key, or null when none
     * matches. A notification whose key is null throws NullPointerException.
     */
    public static ScenarioNotification getNotificationByKey(
            Collection<ScenarioNotification> notifications,
            String key) {
        //---
        for (ScenarioNotification notification: notifications) {
            if (notification.getKey().equals(key)) {
                return notification;
            }
        }
        return null;
    }

    /**
     * Returns whether the text is correct for sending via communication channel that defined by provider
     *
     * @param provider provider of the communication channel
     * @param messageText text of the message
     */
    static boolean isMessageCorrect(NotificationProviderType provider, String messageText) {
        //---
        boolean result;
        // Providers other than Firebase and Sms pass every text. A null provider throws
        // NullPointerException in the switch.
        switch (provider) {
            case Firebase:
                result = isMessageCorrect_Firebase(messageText);
                break;
            case Sms:
                result = isMessageCorrect_Sms(messageText);
                break;
            default:
                result = true;
        }
        //---
        return result;
    }

    /**
     * Returns whether the text is correct for sending via Firebase
     *
     * @param messageText text of the message
     */
    private static boolean isMessageCorrect_Firebase(String messageText) {
        //---
        byte[] utf8Bytes = Converter.stringUtf8ToByteArray(messageText);
        //---
        return (utf8Bytes.length <= MAX_BYTES_COUNT_MESSAGE_FIREBASE);
    }

    /**
     * Returns whether the text is correct for sending via Sms
     *
     * @param messageText text of the message
     */
    private static boolean isMessageCorrect_Sms(String messageText) {
        //---
        return GsmHelper.isSmsTextCorrect(messageText);
    }

    /**
     * Returns all notifications for specified systems
     *
     * @param notifications Collection of all notifications
     * @param systemsKeys array of system keys
     */
    public static LinkedHashSet<ScenarioNotification> getNotificationsOfSystems(
            Collection<ScenarioNotification> notifications,
            Collection<String> systemsKeys) {
        // The outer loop runs over the systems, so results are grouped in systemsKeys order, then
        // by position in notifications. Because ScenarioNotification does not override equals, the
        // set drops only repeats of the same object, for example one that matches two listed
        // systems.
        LinkedHashSet<ScenarioNotification> result = new LinkedHashSet<>();
        //---
        for (String systemKey: systemsKeys) {
            for (ScenarioNotification notification: notifications) {
                if (UniversalKeyHelper_ControllerIdentifier.getSystemKeyFromKey(notification.getControllerKey())
                        .equals(systemKey)) {
                    result.add(notification);
                }
            }
        }
        //---
        return result;
    }

    /**
     * Return all notification for specified controller
     *
     * @param notifications Collection of all notifications
     * @param controllerKey Controller key
     */
    static LinkedHashSet<ScenarioNotification> getNotificationsOfController(Collection<ScenarioNotification> notifications, String controllerKey) {
        LinkedHashSet<ScenarioNotification> result = new LinkedHashSet<>();
        //---
        for (ScenarioNotification notification: notifications) {
            // A substring test, so a notification matches when the controller key appears anywhere
            // inside its own controller key. An empty controllerKey therefore matches every
            // notification.
            if (notification.getControllerKey().contains(controllerKey)) {
                result.add(notification);
            }
        }
        //---
        return result;
    }

    public static ArrayList<String> getKeysOfNotifications(Collection<ScenarioNotification> notifications) {
        //---
        ArrayList<String> result = new ArrayList<>();
        //---
        if (notifications == null) {
            return result;
        }
        //---
        for (ScenarioNotification notification: notifications) {
            result.add(notification.getKey());
        }
        return result;
    }

    /**
     * Each addFlag method changes only its own bit and returns the new int; the caller stores that
     * int. For example, setting vibrate to false writes 1 into bit 14.
     */
    static int addFlagSpeakAloud(int flags, boolean needSpeakAloud) {
        //---
        int value = needSpeakAloud ? BIT_VALUE_NOTIFICATION_FLAG_SPEAK_ALOUD_TRUE :
                BIT_VALUE_NOTIFICATION_FLAG_SPEAK_ALOUD_FALSE;
        //---
        return HexHelper.setBitValue(flags, INDEX_OF_BIT_OF_FLAG_SPEAK_ALOUD_IN_FLAGS_VALUE, value);
    }

    static int addFlagVibrate(int flags, boolean needVibrate) {
        //---
        int value = needVibrate ? BIT_VALUE_NOTIFICATION_FLAG_VIBRATE_TRUE :
                BIT_VALUE_NOTIFICATION_FLAG_VIBRATE_FALSE;
        //---
        return HexHelper.setBitValue(flags, INDEX_OF_BIT_OF_FLAG_VIBRATE_IN_FLAGS_VALUE, value);
    }

    static int addFlagShowAtHomeNetwork(int flags, boolean needShowAtHomeNetwork) {
        //---
        int value = needShowAtHomeNetwork ? BIT_VALUE_NOTIFICATION_FLAG_SHOW_AT_HOME_NETWORK_TRUE :
                BIT_VALUE_NOTIFICATION_FLAG_SHOW_AT_HOME_NETWORK_FALSE;
        //---
        return HexHelper.setBitValue(flags, INDEX_OF_BIT_OF_FLAG_SHOW_AT_HOME_NETWORK_IN_FLAGS_VALUE, value);
    }

    static int addFlagShowAtNotHomeNetwork(int flags, boolean needShowAtNotHomeNetwork) {
        //---
        int value = needShowAtNotHomeNetwork ? BIT_VALUE_NOTIFICATION_FLAG_SHOW_AT_NOT_HOME_NETWORK_TRUE :
                BIT_VALUE_NOTIFICATION_FLAG_SHOW_AT_NOT_HOME_NETWORK_FALSE;
        //---
        return HexHelper.setBitValue(flags, INDEX_OF_BIT_OF_FLAG_SHOW_AT_NOT_HOME_NETWORK_IN_FLAGS_VALUE, value);
    }

    /**
     * Builds the UI form of the flags with keys 0 to 3 in fixed insertion order. The
     * isNeed…ByFlags methods read the same map back.
     */
    public static LinkedHashMap<Byte, Boolean> getFlagsOfEntityOfStepForUi(int flags) {
        LinkedHashMap<Byte, Boolean> result = new LinkedHashMap<>();
        result.put(FLAG_NUMBER_SPEAK_ALOUD, getFlagValueFromInt_NeedSpeakAloud(flags));
        result.put(FLAG_NUMBER_VIBRATE, getFlagValueFromInt_NeedVibrate(flags));
        result.put(FLAG_NUMBER_SHOW_AT_HOME_NETWORK, getFlagValueFromInt_NeedShowAtHomeNetwork(flags));
        result.put(FLAG_NUMBER_SHOW_AT_NOT_HOME_NETWORK, getFlagValueFromInt_NeedShowAtNotHomeNetwork(flags));
        return result;
    }

    /**
     * True when bit 15 equals the TRUE bit value, which is 0 for this flag, so a clear bit means
     * speak aloud.
     */
    public static boolean getFlagValueFromInt_NeedSpeakAloud(int flags) {
        //---
        boolean result = (HexHelper.getBit(INDEX_OF_BIT_OF_FLAG_SPEAK_ALOUD_IN_FLAGS_VALUE, flags) ==
                BIT_VALUE_NOTIFICATION_FLAG_SPEAK_ALOUD_TRUE);
        //---
        return  result;
    }

    public static boolean getFlagValueFromInt_NeedVibrate(int flags) {
        //---
        boolean result = (HexHelper.getBit(INDEX_OF_BIT_OF_FLAG_VIBRATE_IN_FLAGS_VALUE, flags) ==
                BIT_VALUE_NOTIFICATION_FLAG_VIBRATE_TRUE);
        //---
        return  result;
    }

    /**
     * Unlike the two flags above, the network flags count as true when their bit is 1.
     */
    public static boolean getFlagValueFromInt_NeedShowAtHomeNetwork(int flags) {
        //---
        boolean result = (HexHelper.getBit(INDEX_OF_BIT_OF_FLAG_SHOW_AT_HOME_NETWORK_IN_FLAGS_VALUE, flags) ==
                BIT_VALUE_NOTIFICATION_FLAG_SHOW_AT_HOME_NETWORK_TRUE);
        //---
        return  result;
    }

    public static boolean getFlagValueFromInt_NeedShowAtNotHomeNetwork(int flags) {
        //---
        boolean result = (HexHelper.getBit(INDEX_OF_BIT_OF_FLAG_SHOW_AT_NOT_HOME_NETWORK_IN_FLAGS_VALUE, flags) ==
                BIT_VALUE_NOTIFICATION_FLAG_SHOW_AT_NOT_HOME_NETWORK_TRUE);
        //---
        return  result;
    }

    /**
     * A missing or null entry counts as false, so a partial map turns off the flags it lacks.
     */
    public static boolean isNeedSpeakAloudByFlags(LinkedHashMap<Byte, Boolean> flags) {
        //---
        Boolean result = flags.get(FLAG_NUMBER_SPEAK_ALOUD);
        //---
        return (result != null && result);
    }

    public static boolean isNeedVibrateByFlags(LinkedHashMap<Byte, Boolean> flags) {
        //---
        Boolean result = flags.get(FLAG_NUMBER_VIBRATE);
        //---
        return (result != null && result);
    }

    public static boolean isNeedShowAtHomeNetworkByFlags(LinkedHashMap<Byte, Boolean> flags) {
        //---
        Boolean result = flags.get(FLAG_NUMBER_SHOW_AT_HOME_NETWORK);
        //---
        return (result != null && result);
    }

    public static boolean isNeedShowAtNotHomeNetworkByFlags(LinkedHashMap<Byte, Boolean> flags) {
        //---
        Boolean result = flags.get(FLAG_NUMBER_SHOW_AT_NOT_HOME_NETWORK);
        //---
        return (result != null && result);
    }

    /**
     * Flag numbers outside 0 to 3 fall through the switch and change nothing.
     */
    static void toggleFlagOfNotification(ScenarioNotification notification, int currentFlagNumber) {
        //---
        switch (currentFlagNumber) {
            case FLAG_NUMBER_SPEAK_ALOUD:
                notification.setNeedSpeakAloud(!notification.isNeedSpeakAloud());
                //---
                break;
            case FLAG_NUMBER_VIBRATE:
                notification.setNeedVibrate(!notification.isNeedVibrate());
                //---
                break;
            case FLAG_NUMBER_SHOW_AT_HOME_NETWORK:
                notification.setNeedShowAtHomeNetwork(!notification.isNeedShowAtHomeNetwork());
                //---
                break;
            case FLAG_NUMBER_SHOW_AT_NOT_HOME_NETWORK:
                notification.setNeedShowAtNotHomeNetwork(!notification.isNeedShowAtNotHomeNetwork());
                //---
                break;
        }
    }

    /**
     * Steps that are not notifications, or whose data key matches no notification, are skipped.
     * The result follows step order, and a notification used by several steps appears once.
     */
    public static LinkedHashSet<ScenarioNotification> getNotificationsOfSteps(Collection<ScenarioStep> steps, Collection<ScenarioNotification> notifications) {
        LinkedHashSet<ScenarioNotification> result = new LinkedHashSet<>();
        //---
        for (ScenarioStep step: steps) {
            //---
            if (!ScenarioStepHelper.isNotification(step)) {
                continue;
            }
            //---
            ScenarioNotification notification = ScenarioNotificationHelper.getNotificationByKey(notifications, step.getDataKey());
            if (notification != null) {
                result.add(notification);
            }
        }
        //---
        return result;
    }

    /**
     * Orders notifications by requiredSortedKeys. Keys with no match are skipped, a repeated key
     * adds its notification only once, and notifications whose keys are not listed are left out.
     */
    public static LinkedHashSet<ScenarioNotification> sortNotifications(Collection<ScenarioNotification> allNotifications, ArrayList<String> requiredSortedKeys) {
        LinkedHashSet<ScenarioNotification> result = new LinkedHashSet<>();
        //---
        for (String requiredSortedKey: requiredSortedKeys) {
            ScenarioNotification notification = getNotificationByKey(allNotifications, requiredSortedKey);
            if (notification != null) {
                result.add(notification);
            }
        }
        //---
        return result;
    }

    /**
     * Runs in three passes. First it merges the step keys of all scenarios, skipping null lists.
     * Then it loads those steps and collects the data keys of notification steps. Finally it keeps
     * the notifications whose keys were collected. The result follows the order of
     * allNotifications, not the order of the steps.
     */
    public static LinkedHashSet<ScenarioNotification> getNotificationsOfScenariosOnly(Collection<ScenarioNotification> allNotifications, Map<String, ArrayList<String>> scenariosSteps) {
        //---
        Collection<String> allStepsKeysOfCurrentScenarios = new LinkedHashSet<>();
        for (ArrayList<String> scenarioSteps: scenariosSteps.values()) {
            if (scenarioSteps != null) {
                allStepsKeysOfCurrentScenarios.addAll(scenarioSteps);
            }
        }
        //---
        Set<String> notificationsKeys = new HashSet<>();
        Collection<ScenarioStep> currentScenariosSteps = ScenarioStepManager.getInstance().getAllStepsOfScenarios(allStepsKeysOfCurrentScenarios);
        for (ScenarioStep step: currentScenariosSteps) {
            // data type 3 marks a notification step
            if (step.getDataType() != 3) {
                continue;
            }
            //---
            notificationsKeys.add(step.getDataKey());
        }
        //---
        LinkedHashSet<ScenarioNotification> result = new LinkedHashSet<>();
        for (ScenarioNotification notification: allNotifications) {
            if (notificationsKeys.contains(notification.getKey())) {
                result.add(notification);
            }
        }
        //---
        return result;
    }
}
