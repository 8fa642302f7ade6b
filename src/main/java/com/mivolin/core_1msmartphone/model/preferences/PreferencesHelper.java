/*
 * Persists the app's settings and remembered state in one private SharedPreferences file through
 * static getters and setters, each tied to a fixed key constant. Settings that belong to one
 * system, widget, SSID or network are stored under a composite key: the constant, sometimes an
 * underscore, then the caller's suffix. Every write opens its own editor and calls apply(), so the
 * in-memory map changes at once and the disk write happens later in the background. Controller
 * identifiers and controller sequences are turned into strings by helper classes before storage
 * and parsed back on read. clearAllPrefsOfSystem resets or removes a chosen set of per-system
 * entries in one call.
 */
package com.mivolin.core_1msmartphone.model.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSequenceHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;

import java.util.Collection;
import java.util.LinkedHashSet;

@SuppressWarnings("unused")
public class PreferencesHelper {

    private static final String TAG = "1m_c" + PreferencesHelper.class.getSimpleName();

    /**
     * Name of the single preferences file that holds every key below; renaming it would make all
     * stored values invisible to the app.
     */
    private static final String PREFERENCES_APP = "pref_app";

    /**
     * Key constants. Many are used as prefixes: the getter and setter append a systemKey, widget
     * id, SSID or suffix, so a reader and its writer must build the same composite string.
     */
    private static final String ALERT_HOME_NETWORK_NEED_SHOW = "alert_home_network_need_show";
    private static final String APP_VERSION_NOTIFIED_USER_NEW_APP_VERSION = "notified_user_new_app_version_code";
    private static final String CAN_OPEN_MAIN_ACTIVITY_FROM_NOTIFICATION_DIALOG = "can_open_main_activity_from_notification_dialog";
    private static final String CONNECTED_SSID_APP_CLOSED = "connected_ssid_app_closed";
    /**
     * Unlike most prefixes, this one already ends with an underscore, so setConnectionType appends
     * the systemKey directly with no extra separator.
     */
    private static final String CONNECTION_TYPE = "connection_type_";
    private static final String CONTROLLERS_SEQUENCE = "controllers_sequence";
    private static final String DARK_THEME = "pref_app_dark_theme";
    private static final String DEVICE_ID_FOR_FCM = "fcm";
    private static final String FIRST_LAUNCH = "first_launch";
    private static final String IDENTIFIER_OF_LAST_ACTIVE_CONTROLLER = "identifier_of_last_active_controller";
    private static final String IDENTIFIER_OF_LAST_ACTIVE_CONTROLLER_VISUAL_GROUP = "identifier_of_last_active_controller_visual_group";
    private static final String KEEP_AWAKE = "pref_app_keep_awake";
    private static final String LAST_ACTIVE_SYSTEM_KEY = "last_active_system_key";
    private static final String LAST_CONTROL_FRAGMENT_TYPE_CODE = "last_control_fragment_type_code";
    private static final String LAST_CONTROL_GROUP_KEY = "last_control_group_key";
    private static final String LAST_KNOW_DEVICE_LOCATION_LATITUDE = "last_known_device_location_latitude";
    private static final String LAST_KNOW_DEVICE_LOCATION_LONGITUDE = "last_known_device_location_longitude";
    private static final String LAST_SCENARIO = "last_scenario";
    private static final String LAST_VISUAL_GROUP_KEY = "last_visual_group_key";
    private static final String LOCK_AT_START = "lock_at_start";
    private static final String MAC_OWN_DEVICE = "mac_own_device";
    private static final String MESSAGES_ACTIVITY_AT_TOP = "messages_activity_at_top";
    private static final String MIGRATED_TO_CONTROLLERS_UIDS = "migrated_to_controllers_uids";
    private static final String NEED_DIALOG_LOCATION_DISABLE_WHILE_SCANNING_CONTROLLERS = "need_show_dialog_location_disable_while_controllers_scanning";
    private static final String NEED_NOTIFICATION_UDP_BROADCAST_FAILED = "need_notification_udp_broadcast_failed";
    private static final String NOTIFY_USER_FAILED_CONNECT_CONTROLLER_NETWORK = "notify_user_failed_connection_controller_network";
    private static final String NOTIFY_USER_MOBILE_INTERNET_DURING_CONNECTED_CONTROLLER_NETWORK = "notify_user_mobile_internet_during_connected_controller_network";
    private static final String NOTIFY_USER_WIFI_SECURITY_EXCEPTION = "notify_user_wifi_security_exception";
    private static final String NOTIFY_USER_WIFI_CHANGE_STATE_EXCEPTION = "notify_user_wifi_change_state_exception";
    private static final String NEED_NOTIFY_USER_MOBILE_INTERNET_DURING_CONNECTED_CONTROLLER_NETWORK = "need_notify_user_mobile_internet_during_connected_controller_network";
    private static final String NOTIFIED_ABOUT_MQTT_BROKER_CLOUD_1MSMART_COM = "notified_mqtt_broker_cloud_1msmart_com";
    private static final String OWN_APP_TURN_OFF_WIFI = "own_app_turn_off_wifi";
    private static final String PATTERN_LOCK = "pattern_lock";
    private static final String SHOW_DEVICE_INFORM_ICONS = "show_device_inform_icons";
    private static final String SHOW_TIME_AT_CONTROLLERS_LIST = "show_time_controllers_list";
    private static final String SUNRISE_SUNSET_DATA = "sunrise_sunset_data";
    private static final String SYSTEM_LOCATION_LATITUDE = "last_location_latitude";
    private static final String SYSTEM_LOCATION_LONGITUDE = "last_location_longitude";
    private static final String THEME_CHANGED = "theme_changed";
    private static final String TIMEZONE_ID = "timezone_id";
    private static final String DAYLIGHT_TIME = "daylight_time";
    private static final String TRYING_CHANGE_WIFI_STATE = "trying_change_wifi_state";
    private static final String TURN_OFF_WIFI_WEAK_SIGNAL = "pref_app_turn_off_wifi_weak_signal";
    private static final String UDP_BROADCAST_FAILED = "udp_broadcast_failed";
    private static final String USE_FIRST_VARIANT_AT_VOICE_COMMAND = "use_first_variant_at_voice_command";
    private static final String USE_LOCATION_FOR_HOME_ZONE = "location_for_home_zone";
    private static final String USE_MQTT_BROKER_CLOUD_1MSMART_COM = "mqtt_broker_cloud_1msmart_com";
    private static final String VERIFIED_SCALE_STORED_IMAGES = "verified_scale_stored_images";
    private static final String VIBRATE = "pref_app_vibrate";
    private static final String VOICE_CONTROL_AT_START = "pref_app_voice_control_at_start";
    private static final String VOICE_CONTROL_ONE_ATTEMPT = "pref_app_voice_control_one_attempt";
    private static final String VOICE_NOTIFICATIONS = "pref_app_voice_notifications";
    private static final String WAS_OUT_OF_HOME_ZONE = "was_out_home_zone";
    private static final String WAS_SENT_HOME_NETWORK_DATA = "was_setn_home_network_data";
    private static final String WIDGET_ENTITY = "widget_entity";
    private static final String WIDGET_LAST_COMMAND_TIME = "widget_last_command_time";
    private static final String WIDGET_TYPE = "widget_type";
    private static final String CONNECT_HOME_NETWORK = "pref_app_connect_home_network";
    private static final String COMMON_INFO_FOR_LOGS = "common_info_for_logs";
    private static final String NET_MASK_CONNECTION_HOME_NETWORK = "net_mask_connection_home_network";
    private static final String AUTO_NET_MASK_CONNECTION_HOME_NETWORK = "auto_net_mask_connection_home_network";
    private static final String WAS_NOTIFICATION_LOCATION_PERMISSION_NOT_GRANTED_CONTROLLERS_SCANNING = "location_permission_not_granted_controllers_scanning";
    private static final String WAS_NOTIFICATION_LOCATION_DISABLE_CONTROLLERS_SCANNING = "location_disable_controllers_scanning";

    /**
     * Created when the class is initialised, using the context returned by AppCore.getContext().
     * That context must be ready before any member of this class is first touched. Every method
     * shares this one instance.
     */
    private static SharedPreferences sp = AppCore.getContext().getSharedPreferences(PREFERENCES_APP, Context.MODE_PRIVATE);

    /**
     * The caller supplies the default, so the result on a fresh install depends on the call site
     * rather than on this class.
     */
    public static boolean isFirstLaunch(boolean defaultValue) {
        return sp.getBoolean(FIRST_LAUNCH, defaultValue);
    }

    public static void setFirstLaunch(boolean value) {
        sp.edit().putBoolean(FIRST_LAUNCH, value).apply();
    }

    /**
     * Defaults to true, so keep-awake is on until the user turns it off.
     */
    public static boolean isKeepAwake() {
        return sp.getBoolean(KEEP_AWAKE, true);
    }

    public static void setKeepAwake(boolean value) {
        sp.edit().putBoolean(KEEP_AWAKE, value).apply();
    }

    /**
     * Defaults to false when never set.
     */
    public static boolean isVibrate() {
        return sp.getBoolean(VIBRATE, false);
    }

    public static void setVibrate(boolean value) {
        sp.edit().putBoolean(VIBRATE, value).apply();
    }

    public static boolean isDarkTheme() {
        return sp.getBoolean(DARK_THEME, false);
    }

    public static void setDarkTheme(boolean value) {
        sp.edit().putBoolean(DARK_THEME, value).apply();
    }


    public static boolean isVoiceControlAtStart() {
        return sp.getBoolean(VOICE_CONTROL_AT_START, false);
    }

    public static void setVoiceControlAtStart(boolean value) {
        sp.edit().putBoolean(VOICE_CONTROL_AT_START, value).apply();
    }

    public static boolean isVoiceControlOneAttempt() {
        return sp.getBoolean(VOICE_CONTROL_ONE_ATTEMPT, false);
    }

    public static void setVoiceControlOneAttempt(boolean value) {
        sp.edit().putBoolean(VOICE_CONTROL_ONE_ATTEMPT, value).apply();
    }

    /**
     * Unlike the other voice flags, voice notifications default to true.
     */
    public static boolean isVoiceNotificationsEnable() {
        return sp.getBoolean(VOICE_NOTIFICATIONS, true);
    }

    public static void setVoiceNotificationsEnable(boolean value) {
        sp.edit().putBoolean(VOICE_NOTIFICATIONS, value).apply();
    }


    public static boolean isNeedTurnOffWifiWeakSignal() {
        return sp.getBoolean(TURN_OFF_WIFI_WEAK_SIGNAL, false);
    }

    public static void setTurnOffWifiWeakSignal(boolean value) {
        sp.edit().putBoolean(TURN_OFF_WIFI_WEAK_SIGNAL, value).apply();
    }

    public static boolean isConnectHomeNetwork() {
        return sp.getBoolean(CONNECT_HOME_NETWORK, false);
    }

    public static void setConnectHomeNetwork(boolean value) {
        sp.edit().putBoolean(CONNECT_HOME_NETWORK, value).apply();
    }

    /**
     * Defaults to true, so the alert counts as needed until something writes false.
     */
    public static boolean needShowAlertHomeNetwork() {
        return sp.getBoolean(ALERT_HOME_NETWORK_NEED_SHOW, true);
    }

    public static void setNeedShowAlertHomeNetwork(boolean value) {
        sp.edit().putBoolean(ALERT_HOME_NETWORK_NEED_SHOW, value).apply();
    }


    /**
     * Defaults to false, so an install that never wrote this flag reads as not yet migrated.
     */
    public static boolean isMigratedToControllersUids() {
        return sp.getBoolean(MIGRATED_TO_CONTROLLERS_UIDS, false);
    }

    public static void setMigratedToControllersUids(boolean value) {
        sp.edit().putBoolean(MIGRATED_TO_CONTROLLERS_UIDS, value).apply();
    }

    /**
     * Returns an empty string when no system has been stored yet; callers must treat "" as "none".
     */
    public static String getLastActiveSystemKey() {
        return sp.getString(LAST_ACTIVE_SYSTEM_KEY, "");
    }


    public static void setLastActiveSystemKey(String uniqueName) {
        sp.edit().putString(LAST_ACTIVE_SYSTEM_KEY, uniqueName).apply();
    }

    /**
     * Reads the stored key string and parses it into an identifier. Any failure falls back to the
     * undefined identifier: a read exception (for example a value of another type under the same
     * key), an empty or missing string, or a parse exception. The key is the constant followed
     * directly by systemKey with no separator; for systemKey "s1" that gives
     * "identifier_of_last_active_controllers1".
     */
    public static ControllerIdentifier getIdentifierOfLastActiveController(String systemKey) {

        String identifierKey;
        try {
            identifierKey = sp.getString(IDENTIFIER_OF_LAST_ACTIVE_CONTROLLER + systemKey, "");
        } catch (Exception ex) {
            return ControllerIdentifierUtils.createUndefined();
        }

        if (identifierKey.length() == 0) {
            return ControllerIdentifierUtils.createUndefined();
        }

        try {
            return UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(identifierKey);
        } catch (Exception ex) {
            return ControllerIdentifierUtils.createUndefined();
        }
    }

    /**
     * Stores the key built by createKeyForControllerWithoutModeAndMac, which the getter parses
     * back with getControllerIdentifierFromKey. Both sides must keep using matching key formats.
     */
    public static void setIdentifierOfLastActiveController(String systemKey, ControllerIdentifier identifier) {
        String identifierKey = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(identifier);
        sp.edit().putString(IDENTIFIER_OF_LAST_ACTIVE_CONTROLLER + systemKey, identifierKey).apply();
    }

    /**
     * Same fallback rules as getIdentifierOfLastActiveController, but the key joins three parts
     * with no separators. For systemKey "s1" and group "g2" it is the constant followed by "s1g2",
     * so the pairs ("s1","g2") and ("s1g","2") share one stored entry.
     */
    public static ControllerIdentifier getIdentifierOfLastActiveControllerOfVisualGroup(String systemKey, String keyOfVisualGroup) {
        String identifierKey;
        try {
            identifierKey = sp.getString(IDENTIFIER_OF_LAST_ACTIVE_CONTROLLER_VISUAL_GROUP + systemKey + keyOfVisualGroup, "");
        } catch (Exception ex) {
            return ControllerIdentifierUtils.createUndefined();
        }

        if (identifierKey.length() == 0) {
            return ControllerIdentifierUtils.createUndefined();
        }

        try {
            return UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(identifierKey);
        } catch (Exception ex) {
            return ControllerIdentifierUtils.createUndefined();
        }
    }

    /**
     * Writes the same composite key that getIdentifierOfLastActiveControllerOfVisualGroup reads,
     * holding the helper-built identifier key string.
     */
    public static void setIdentifierOfLastActiveControllerOfVisualGroup(String systemKey, String keyOfVisualGroup, ControllerIdentifier identifier) {
        String identifierKey = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(identifier);
        sp.edit().putString(IDENTIFIER_OF_LAST_ACTIVE_CONTROLLER_VISUAL_GROUP + systemKey + keyOfVisualGroup, identifierKey).apply();
    }

    /**
     * Returns 2 when nothing is stored. clearAllPrefsOfSystem writes 0 instead of removing the
     * entry, so after a clear this returns 0, not 2.
     */
    public static int getLastControlFragmentTypeCode(String systemKey) {
        return sp.getInt(LAST_CONTROL_FRAGMENT_TYPE_CODE + systemKey, 2);
    }

    /**
     * The first parameter is used exactly like systemKey in the getter; both concatenate it
     * straight onto the prefix.
     */
    public static void setLastControlFragmentTypeCode(String uniqueName, int controlFragmentTypeCode) {
        sp.edit().putInt(LAST_CONTROL_FRAGMENT_TYPE_CODE + uniqueName, controlFragmentTypeCode).apply();
    }

    /**
     * Empty string means no group stored. clearAllPrefsOfSystem writes "" explicitly, which reads
     * the same as a missing entry.
     */
    public static String getLastControlGroupKey(String systemKey) {
        return sp.getString(LAST_CONTROL_GROUP_KEY + systemKey, "");
    }

    public static void setLastControlGroupKey(String systemKey, String controlGroupKey) {
        sp.edit().putString(LAST_CONTROL_GROUP_KEY + systemKey, controlGroupKey).apply();
    }

    public static String getLastVisualGroupKey(String systemKey) {
        return sp.getString(LAST_VISUAL_GROUP_KEY + systemKey, "");
    }

    public static void setLastVisualGroupKey(String systemKey, String visualGroupKey) {
        sp.edit().putString(LAST_VISUAL_GROUP_KEY + systemKey, visualGroupKey).apply();
    }

    /**
     * Defaults to true, so a system that never wrote this flag reads as already sent.
     */
    public static boolean getWasSentHomeNetworkData(String systemKey) {
        return sp.getBoolean(WAS_SENT_HOME_NETWORK_DATA + systemKey, true);
    }

    public static void setWasSentHomeNetworkData(String systemKey, boolean value) {
        sp.edit().putBoolean(WAS_SENT_HOME_NETWORK_DATA + systemKey, value).apply();
    }

    /**
     * Defaults to true when never set.
     */
    public static boolean useFirstVariantAtHandlingByVoiceCommand() {
        return sp.getBoolean(USE_FIRST_VARIANT_AT_VOICE_COMMAND, true);
    }

    public static void setUseFirstVariantAtHandlingByVoiceCommand(boolean value) {
        sp.edit().putBoolean(USE_FIRST_VARIANT_AT_VOICE_COMMAND, value).apply();
    }

    /**
     * This key and the other underscore-joined keys put "_" between the constant and systemKey;
     * for "s1" the key is "last_scenario_s1". The getter below builds the same string.
     */
    public static void setLastScenarioKey(String systemKey, String scenarioKey) {
        sp.edit().putString(LAST_SCENARIO + "_" + systemKey, scenarioKey).apply();
    }

    public static String getLastScenarioKey(String systemKey) {
        return sp.getString(LAST_SCENARIO + "_" + systemKey, "");
    }

    /**
     * Plain global flag, not tied to a system; false when never written.
     */
    public static void setOwnAppTurnOffWiFi(boolean value) {
        sp.edit().putBoolean(OWN_APP_TURN_OFF_WIFI, value).apply();
    }

    public static boolean isOwnAppTurnOffWiFi() {
        return sp.getBoolean(OWN_APP_TURN_OFF_WIFI, false);
    }

    public static void setTryingChangeWiFiState(boolean value) {
        sp.edit().putBoolean(TRYING_CHANGE_WIFI_STATE, value).apply();
    }

    /**
     * The caller chooses the fallback, unlike most flags here whose defaults are fixed in this
     * class.
     */
    public static boolean isTryingChangeWiFiState(boolean defaultValue) {
        return sp.getBoolean(TRYING_CHANGE_WIFI_STATE, defaultValue);
    }

    public static void setWasNotifyUserAboutFailedConnectionToControllerNetwork(boolean value) {
        sp.edit().putBoolean(NOTIFY_USER_FAILED_CONNECT_CONTROLLER_NETWORK, value).apply();
    }

    /**
     * The notification-tracking flags below are global and default to false, so on a fresh install
     * each reads as not yet notified.
     */
    public static boolean wasNotifyUserAboutFailedConnectionToControllerNetwork() {
        return sp.getBoolean(NOTIFY_USER_FAILED_CONNECT_CONTROLLER_NETWORK, false);
    }

    public static void setWasNotifyUserWiFiSecurityException(boolean value) {
        sp.edit().putBoolean(NOTIFY_USER_WIFI_SECURITY_EXCEPTION, value).apply();
    }

    public static boolean wasNotifyUserWiFiSecurityException() {
        return sp.getBoolean(NOTIFY_USER_WIFI_SECURITY_EXCEPTION, false);
    }

    public static void setWasNotifyUserWiFiChangeStateException(boolean value) {
        sp.edit().putBoolean(NOTIFY_USER_WIFI_CHANGE_STATE_EXCEPTION, value).apply();
    }

    public static boolean wasNotifyUserWiFiChangeStateException() {
        return sp.getBoolean(NOTIFY_USER_WIFI_CHANGE_STATE_EXCEPTION, false);
    }


    /**
     * The setter and getter names differ, but both use the same key.
     */
    public static void setWasNotifyUserAboutGprsDuringConnectedControllerNetwork(boolean value) {
        sp.edit().putBoolean(NOTIFY_USER_MOBILE_INTERNET_DURING_CONNECTED_CONTROLLER_NETWORK, value).apply();
    }

    public static boolean wasNotifyUserAboutMobileInternetDuringConnectedControllerNetwork() {
        return sp.getBoolean(NOTIFY_USER_MOBILE_INTERNET_DURING_CONNECTED_CONTROLLER_NETWORK, false);
    }

    public static void setNeedNotifyUserAboutGprsDuringConnectedControllerNetwork(boolean value) {
        sp.edit().putBoolean(NEED_NOTIFY_USER_MOBILE_INTERNET_DURING_CONNECTED_CONTROLLER_NETWORK, value).apply();
    }

    /**
     * Defaults to true, so the notification counts as needed until a caller writes false.
     */
    public static boolean needNotifyUserAboutMobileInternetDuringConnectedControllerNetwork() {
        return sp.getBoolean(NEED_NOTIFY_USER_MOBILE_INTERNET_DURING_CONNECTED_CONTROLLER_NETWORK, true);
    }

    /**
     * Resets per-system state. The first four entries get explicit values: the UDP-notification
     * flag becomes true (its getter default), the last controller becomes the undefined
     * identifier's key, the fragment code becomes 0, and the group key becomes "". The remaining
     * entries are removed so their getters return whatever default the caller passes. Each step
     * applies its own editor, so the steps are written separately rather than as one atomic
     * change.
     */
    public static void clearAllPrefsOfSystem(String systemKey) {
        setNeedNotificationUdpBroadcastFailed(systemKey, true);
        setIdentifierOfLastActiveController(systemKey, ControllerIdentifierUtils.createUndefined());
        setLastControlFragmentTypeCode(systemKey, 0);
        setLastControlGroupKey(systemKey, "");

        removeUseLocationForHomeZone(systemKey);
        removeShowTimeAtControllersList(systemKey);
        removeShowDeviceInformIcons(systemKey);
        removeWasOutOfHomeZone(systemKey);
        clearControllersSequence(systemKey);
        removeTimeZoneOffset(systemKey);
        removeDaylightTime(systemKey);
    }

    /**
     * Narrows both doubles to float, which keeps only about seven significant digits. Longitude
     * and latitude are written by two separate applies.
     */
    public static void saveLocation(String systemKey, Location location) {
        saveLocationLongitude(systemKey, (float) location.getLongitude());
        saveLocationLatitude(systemKey, (float) location.getLatitude());
    }

    public static void saveLocationLongitude(String systemKey, float longitude) {
        sp.edit().putFloat(SYSTEM_LOCATION_LONGITUDE + "_" + systemKey, longitude).apply();
    }

    public static void saveLocationLatitude(String systemKey, float latitude) {
        sp.edit().putFloat(SYSTEM_LOCATION_LATITUDE + "_" + systemKey, latitude).apply();
    }

    /**
     * Float.MIN_VALUE is the smallest positive float, not a negative number. It is the "no
     * location" sentinel used both as the getters' default and by resetLocation. This returns true
     * only when neither coordinate equals that sentinel, so a system with just one coordinate
     * stored reads as having no previous location.
     */
    public static boolean isPreviousLocation(String systemKey) {
        return (getLocationLatitude(systemKey) != Float.MIN_VALUE && getLocationLongitude(systemKey) != Float.MIN_VALUE);
    }

    /**
     * Returns Float.MIN_VALUE when nothing is stored; check with isPreviousLocation before using
     * the value.
     */
    public static float getLocationLatitude(String systemKey) {
        return sp.getFloat(SYSTEM_LOCATION_LATITUDE + "_" + systemKey, Float.MIN_VALUE);
    }

    public static float getLocationLongitude(String systemKey) {
        return sp.getFloat(SYSTEM_LOCATION_LONGITUDE + "_" + systemKey, Float.MIN_VALUE);
    }

    /**
     * Writes the sentinel rather than removing the keys, so getLocationLatitude and
     * getLocationLongitude still return Float.MIN_VALUE and isPreviousLocation becomes false.
     */
    public static void resetLocation(String systemKey) {
        sp.edit().putFloat(SYSTEM_LOCATION_LATITUDE + "_" + systemKey, Float.MIN_VALUE).apply();
        sp.edit().putFloat(SYSTEM_LOCATION_LONGITUDE + "_" + systemKey, Float.MIN_VALUE).apply();
    }

    /**
     * Stores the string exactly as the caller gives it under "sunrise_sunset_data_" plus
     * systemKey. The getter returns "" when nothing was saved.
     */
    public static void saveSunriseSunsetData(String systemKey, String data) {
        sp.edit().putString(SUNRISE_SUNSET_DATA + "_" + systemKey, data).apply();
    }

    public static String getSunriseSunsetData(String systemKey) {
        return sp.getString(SUNRISE_SUNSET_DATA + "_" + systemKey, "");
    }


    public static void setNeedShowDialogLocationDisableWhileControllersScanning(boolean value) {
        sp.edit().putBoolean(PreferencesHelper.NEED_DIALOG_LOCATION_DISABLE_WHILE_SCANNING_CONTROLLERS, value).apply();
    }

    /**
     * Defaults to true, so the dialog counts as needed until a caller writes false.
     */
    public static boolean getNeedShowDialogLocationDisableWhileControllersScanning() {
        return sp.getBoolean(PreferencesHelper.NEED_DIALOG_LOCATION_DISABLE_WHILE_SCANNING_CONTROLLERS, true);
    }


    /**
     * Converts the controllers to their UIDs in the collection's iteration order, then delegates.
     * The order of the collection given here is the order that is stored.
     */
    public static void saveControllersSequence(String systemKey, Collection<Controller> controllers) {
        Collection<ControllerUid> controllersUids = ControllersHelper.getControllersUids(controllers);
        PreferencesHelper.saveControllersSequenceByUids(systemKey, controllersUids);
    }

    /**
     * Serialises the UIDs with ControllersSequenceHelper.convertToString. The string overload
     * below then writes the result.
     */
    public static void saveControllersSequenceByUids(String systemKey, Collection<ControllerUid> controllersUids) {
        String sequenceStringValue = ControllersSequenceHelper.convertToString(controllersUids);
        PreferencesHelper.saveControllersSequence(systemKey, sequenceStringValue);
    }

    /**
     * Overload chosen when a ready-made string is passed. It writes the value as-is, so the string
     * must be in the format that convertToUids and convertToIdsInDb can parse.
     */
    public static void saveControllersSequence(String systemKey, String sequenceStringValue) {
        sp.edit().putString(CONTROLLERS_SEQUENCE + "_" + systemKey, sequenceStringValue).apply();
    }

    /**
     * Parses the stored string into a LinkedHashSet, which keeps the stored order and holds each
     * UID once. An empty or missing entry is read as "" and passed to the parser unchanged.
     */
    public static LinkedHashSet<ControllerUid> getControllersSequence(String systemKey) {
        String sequenceStringValue = getControllersSequenceAsString(systemKey);
        return ControllersSequenceHelper.convertToUids(sequenceStringValue);
    }

    public static String getControllersSequenceAsString(String systemKey) {
        return sp.getString(CONTROLLERS_SEQUENCE + "_" + systemKey, "");
    }


    /**
     * Reads the same entry as getControllersSequence but parses it with convertToIdsInDb. One
     * stored string therefore serves both the UID form and the database-id form.
     */
    public static LinkedHashSet<Integer> getControllersSequence_IdInDb(String systemKey) {
        String sequenceStringValue = sp.getString(CONTROLLERS_SEQUENCE + "_" + systemKey, "");
        return ControllersSequenceHelper.convertToIdsInDb(sequenceStringValue);
    }

    /**
     * Writes "" rather than removing the key; both read the same, because the getters default to
     * "".
     */
    private static void clearControllersSequence(String systemKey) {
        sp.edit().putString(CONTROLLERS_SEQUENCE + "_" + systemKey, "").apply();
    }

    public static void saveDeviceIdForFCM(String deviceIdFCM) {
        sp.edit().putString(DEVICE_ID_FOR_FCM, deviceIdFCM).apply();
    }

    /**
     * Empty string when no id has been saved yet.
     */
    public static String getDeviceIdForFCM() {
        return sp.getString(DEVICE_ID_FOR_FCM, "");
    }

    public static void savePatternLock(String savePatternLock) {
        sp.edit().putString(PATTERN_LOCK, savePatternLock).apply();
    }

    /**
     * The caller supplies the value returned when no pattern has been saved.
     */
    public static String getPatternLock(String defaultPatternLock) {
        return sp.getString(PATTERN_LOCK, defaultPatternLock);
    }

    public static void setLockAtStart(boolean lockAtStart) {
        sp.edit().putBoolean(LOCK_AT_START, lockAtStart).apply();
    }

    /**
     * Defaults to false, so locking at start is off until a caller writes true.
     */
    public static boolean isLockAtStart() {
        return sp.getBoolean(LOCK_AT_START, false);
    }

    public static void setUdpBroadcastFailed(String systemKey, boolean value) {
        sp.edit().putBoolean(UDP_BROADCAST_FAILED + "_" + systemKey, value).apply();
    }

    /**
     * Per-system flag with an underscore separator; false until set.
     */
    public static boolean isUdpBroadcastFailed(String systemKey) {
        return sp.getBoolean(UDP_BROADCAST_FAILED + "_" + systemKey, false);
    }


    public static void setNeedNotificationUdpBroadcastFailed(String systemKey, boolean value) {
        sp.edit().putBoolean(NEED_NOTIFICATION_UDP_BROADCAST_FAILED + "_" + systemKey, value).apply();
    }

    /**
     * Defaults to true, the same value clearAllPrefsOfSystem writes, so a cleared system and a new
     * one read alike.
     */
    public static boolean isNeedNotificationUdpBroadcastFailed(String systemKey) {
        return sp.getBoolean(NEED_NOTIFICATION_UDP_BROADCAST_FAILED + "_" + systemKey, true);
    }


    public static void setCanOpenMainActivityFromNotificationDialog(boolean value) {
        sp.edit().putBoolean(CAN_OPEN_MAIN_ACTIVITY_FROM_NOTIFICATION_DIALOG, value).apply();
    }

    /**
     * Defaults to true when never written.
     */
    public static boolean canOpenMainActivityFromNotificationDialog() {
        return sp.getBoolean(CAN_OPEN_MAIN_ACTIVITY_FROM_NOTIFICATION_DIALOG, true);
    }

    public static void setMessagesActivityAtTop(boolean value) {
        sp.edit().putBoolean(MESSAGES_ACTIVITY_AT_TOP, value).apply();
    }

    public static boolean isMessagesActivityAtTop() {
        return sp.getBoolean(MESSAGES_ACTIVITY_AT_TOP, false);
    }


    /**
     * Key is the constant followed directly by systemKey with no separator. The getter below takes
     * its default from the caller.
     */
    public static void setWasNotifiedUserAboutUseMqttBroker_Cloud1msmartCom(String systemKey, boolean value) {
        sp.edit().putBoolean(NOTIFIED_ABOUT_MQTT_BROKER_CLOUD_1MSMART_COM + systemKey, value).apply();
    }

    public static boolean wasNotifiedUserAboutUseMqttBroker_Cloud1msmartCom(String systemKey, boolean defValue) {
        return sp.getBoolean(NOTIFIED_ABOUT_MQTT_BROKER_CLOUD_1MSMART_COM + systemKey, defValue);
    }

    /**
     * Stores a single int version code; the getter returns the caller's default when nothing was
     * written.
     */
    public static void setAppVersionNotifiedUserNewAppVersionAtMarket(int versionCode) {
        sp.edit().putInt(APP_VERSION_NOTIFIED_USER_NEW_APP_VERSION, versionCode).apply();
    }

    public static int getAppVersionNotifiedUserNewAppVersionAtMarket(int defaultVersionCode) {
        return sp.getInt(APP_VERSION_NOTIFIED_USER_NEW_APP_VERSION, defaultVersionCode);
    }

    /**
     * The int widget id is appended as decimal text, so widget 7 uses key "widget_entity7". The
     * same pattern applies to the type and last-command-time entries.
     */
    public static void setWidgetEntity(int appWidgetId, String entity) {
        sp.edit().putString(WIDGET_ENTITY + appWidgetId, entity).apply();
    }

    public static String getWidgetEntity(int appWidgetId, String defaultValue) {
        return sp.getString(WIDGET_ENTITY + appWidgetId, defaultValue);
    }

    /**
     * Removing the entry, rather than writing a blank value, makes the getter return the caller's
     * default again. The three remove methods each apply separately.
     */
    public static void removeWidgetEntity(int appWidgetId) {
        sp.edit().remove(WIDGET_ENTITY + appWidgetId).apply();
    }

    /**
     * Stored as a long. Reading it with a different type, or writing another type under this key,
     * would fail at read time with SharedPreferences' usual ClassCastException.
     */
    public static void setWidgetLastCommandTime(int appWidgetId, long time) {
        sp.edit().putLong(WIDGET_LAST_COMMAND_TIME + appWidgetId, time).apply();
    }

    public static long getWidgetLastCommandTime(int appWidgetId, long defaultValue) {
        return sp.getLong(WIDGET_LAST_COMMAND_TIME + appWidgetId, defaultValue);
    }

    public static void removeWidgetLastCommandTime(int appWidgetId) {
        sp.edit().remove(WIDGET_LAST_COMMAND_TIME + appWidgetId).apply();
    }

    public static void setWidgetType(int appWidgetId, int widgetType) {
        sp.edit().putInt(WIDGET_TYPE + appWidgetId, widgetType).apply();
    }

    public static int getWidgetType(int appWidgetId, int defaultType) {
        return sp.getInt(WIDGET_TYPE + appWidgetId, defaultType);
    }

    public static void removeWidgetType(int appWidgetId) {
        sp.edit().remove(WIDGET_TYPE + appWidgetId).apply();
    }

    /**
     * Global value, not keyed by system; the getter returns the caller's default when unset.
     */
    public static void setConnectedSsidAppClosed(String connectedSsid) {
        sp.edit().putString(CONNECTED_SSID_APP_CLOSED, connectedSsid).apply();
    }

    public static String getConnectedSsidAppClosed(String defaultValue) {
        return sp.getString(CONNECTED_SSID_APP_CLOSED, defaultValue);
    }

    public static void setConnectionType(String systemKey, String connectionType) {
        sp.edit().putString(CONNECTION_TYPE + systemKey, connectionType).apply();
    }

    public static String getConnectionType(String systemKey, String defaultValue) {
        return sp.getString(CONNECTION_TYPE + systemKey, defaultValue);
    }

    /**
     * Both coordinates go through one editor and one apply(), so latitude and longitude for the
     * SSID are committed together. Each is stored as the raw long bits of the double, keeping full
     * precision.
     */
    public static void setLastKnownDeviceLocationOfSsid(String ssid, double latitude, double longitude) {
        putDouble(putDouble(sp.edit(), LAST_KNOW_DEVICE_LOCATION_LATITUDE + ssid, latitude),
                LAST_KNOW_DEVICE_LOCATION_LONGITUDE + ssid, longitude).apply();
    }

    /**
     * Returns the caller's default when this SSID's latitude key is absent; see getDouble.
     */
    public static double getLastKnownDeviceLocationLatitudeOfSsid(String ssid, double defaultValue) {
        return getDouble(sp, LAST_KNOW_DEVICE_LOCATION_LATITUDE + ssid, defaultValue);
    }

    public static double getLastKnownDeviceLocationLongitudeOfSsid(String ssid, double defaultValue) {
        return getDouble(sp, LAST_KNOW_DEVICE_LOCATION_LONGITUDE + ssid, defaultValue);
    }

    /**
     * Same scheme as the per-SSID version, but it uses the bare constants as keys with no suffix.
     */
    public static void setLastKnownDeviceLocation(double latitude, double longitude) {
        putDouble(putDouble(sp.edit(), LAST_KNOW_DEVICE_LOCATION_LATITUDE, latitude),
                LAST_KNOW_DEVICE_LOCATION_LONGITUDE, longitude).apply();
    }

    public static double getLastKnownDeviceLocationLatitude(double defaultValue) {
        return getDouble(sp, LAST_KNOW_DEVICE_LOCATION_LATITUDE, defaultValue);
    }

    public static double getLastKnownDeviceLocationLongitude(double defaultValue) {
        return getDouble(sp, LAST_KNOW_DEVICE_LOCATION_LONGITUDE, defaultValue);
    }

    /**
     * Key is the constant followed directly by systemKey. The caller's default applies when the
     * entry is missing, including right after clearAllPrefsOfSystem removes it.
     */
    public static boolean getUseLocationForHomeZone(String systemKey, boolean defaultValue) {
        return sp.getBoolean(USE_LOCATION_FOR_HOME_ZONE + systemKey, defaultValue);
    }

    public static void setUseLocationForHomeZone(String systemKey, boolean value) {
        sp.edit().putBoolean(USE_LOCATION_FOR_HOME_ZONE + systemKey, value).apply();
    }

    /**
     * Private because it is only reached through clearAllPrefsOfSystem. The other private remove
     * methods below follow the same pattern.
     */
    private static void removeUseLocationForHomeZone(String systemKey) {
        sp.edit().remove(USE_LOCATION_FOR_HOME_ZONE + systemKey).apply();
    }


    public static boolean needShowTimeAtControllersList(String systemKey, boolean defaultValue) {
        return sp.getBoolean(SHOW_TIME_AT_CONTROLLERS_LIST + systemKey, defaultValue);
    }

    public static void setShowTimeAtControllersList(String systemKey, boolean value) {
        sp.edit().putBoolean(SHOW_TIME_AT_CONTROLLERS_LIST + systemKey, value).apply();
    }

    private static void removeShowTimeAtControllersList(String systemKey) {
        sp.edit().remove(SHOW_TIME_AT_CONTROLLERS_LIST + systemKey).apply();
    }

    public static boolean needShowDeviceInformIcons(String systemKey, boolean defaultValue) {
        return sp.getBoolean(SHOW_DEVICE_INFORM_ICONS + systemKey, defaultValue);
    }

    public static void setShowDeviceInformIcons(String systemKey, boolean value) {
        sp.edit().putBoolean(SHOW_DEVICE_INFORM_ICONS + systemKey, value).apply();
    }

    private static void removeShowDeviceInformIcons(String systemKey) {
        sp.edit().remove(SHOW_DEVICE_INFORM_ICONS + systemKey).apply();
    }

    public static boolean wasOutOfHomeZone(String systemKey, boolean defaultValue) {
        return sp.getBoolean(WAS_OUT_OF_HOME_ZONE + systemKey, defaultValue);
    }

    public static void setWasOutOfHomeZone(String systemKey, boolean value) {
        sp.edit().putBoolean(WAS_OUT_OF_HOME_ZONE + systemKey, value).apply();
    }

    private static void removeWasOutOfHomeZone(String systemKey) {
        sp.edit().remove(WAS_OUT_OF_HOME_ZONE + systemKey).apply();
    }

    /**
     * Reads the string stored under the TIMEZONE_ID prefix plus systemKey, returning the caller's
     * default if absent.
     */
    public static String getTimeZoneOffset(String systemKey, String defaultValue) {
        return sp.getString(TIMEZONE_ID + systemKey, defaultValue);
    }

    public static void setTimeZoneOffset(String systemKey, String timeZoneOffset) {
        sp.edit().putString(TIMEZONE_ID + systemKey, timeZoneOffset).apply();
    }

    private static void removeTimeZoneOffset(String systemKey) {
        sp.edit().remove(TIMEZONE_ID + systemKey).apply();
    }


    /**
     * Per-system boolean; the caller's default applies when absent or removed by
     * clearAllPrefsOfSystem.
     */
    public static boolean getDaylightTime(String systemKey, boolean defaultValue) {
        return sp.getBoolean(DAYLIGHT_TIME + systemKey, defaultValue);
    }

    public static void setDaylightTime(String systemKey, boolean value) {
        sp.edit().putBoolean(DAYLIGHT_TIME + systemKey, value).apply();
    }

    private static void removeDaylightTime(String systemKey) {
        sp.edit().remove(DAYLIGHT_TIME + systemKey).apply();
    }


    /**
     * SharedPreferences has no double type, so the value is stored as a long holding the double's
     * raw IEEE 754 bits. For example 1.0 is stored as 0x3FF0000000000000. The editor is returned
     * so calls can be chained before one apply().
     */
    private static SharedPreferences.Editor putDouble(final SharedPreferences.Editor edit, final String key, final double value) {
        return edit.putLong(key, Double.doubleToRawLongBits(value));
    }

    /**
     * Checks contains() first because 0 is a valid bit pattern (it decodes to 0.0). Without the
     * check, a missing key would read as 0.0 instead of the caller's default. A present key is
     * decoded with longBitsToDouble, the inverse of putDouble.
     */
    private static double getDouble(final SharedPreferences prefs, final String key, final double defaultValue) {
        return prefs.contains(key) ? Double.longBitsToDouble(prefs.getLong(key, 0)) : defaultValue;
    }

    /**
     * Global flag whose default comes from the caller.
     */
    public static boolean getWasVerifyScaleStoredImages(boolean defaultValue) {
        return sp.getBoolean(VERIFIED_SCALE_STORED_IMAGES, defaultValue);
    }

    public static void setWasVerifyScaleStoredImages(boolean value) {
        sp.edit().putBoolean(VERIFIED_SCALE_STORED_IMAGES, value).apply();
    }

    /**
     * The suffix is appended straight onto the prefix with no separator; the net-mask string entry
     * below uses the same scheme.
     */
    public static boolean isAutoNetMaskConnectionHomeNetwork(String suffix, boolean defaultValue) {
        return sp.getBoolean(AUTO_NET_MASK_CONNECTION_HOME_NETWORK + suffix, defaultValue);
    }

    public static void setAutoNetMaskConnectionHomeNetwork(String suffix, boolean value) {
        sp.edit().putBoolean(AUTO_NET_MASK_CONNECTION_HOME_NETWORK + suffix, value).apply();
    }

    public static String getNetMaskConnectionHomeNetwork(String suffix, String defaultValue) {
        return sp.getString(NET_MASK_CONNECTION_HOME_NETWORK + suffix, defaultValue);
    }

    public static void setNetMaskConnectionHomeNetwork(String suffix, String value) {
        sp.edit().putString(NET_MASK_CONNECTION_HOME_NETWORK + suffix, value).apply();
    }

    public static String getCommonInfoForLog(String defaultValue) {
        return sp.getString(COMMON_INFO_FOR_LOGS, defaultValue);
    }

    public static void setCommonInfoForLog(String commonInfo) {
        sp.edit().putString(COMMON_INFO_FOR_LOGS, commonInfo).apply();
    }

    /**
     * Returns the caller's default MAC string when nothing has been stored.
     */
    public static String getMacOwnDevice(String defaultMac) {
        return sp.getString(MAC_OWN_DEVICE, defaultMac);
    }

    public static void setMacOwnDevice(String mac) {
        sp.edit().putString(MAC_OWN_DEVICE, mac).apply();
    }

    /**
     * The getter and setter names differ from their key constant, but both use
     * WAS_NOTIFICATION_LOCATION_PERMISSION_NOT_GRANTED_CONTROLLERS_SCANNING. The caller supplies
     * the default.
     */
    public static boolean wasNotificationLocationPermissionDisableWhileControllersScanning(boolean defaultValue) {
        return sp.getBoolean(WAS_NOTIFICATION_LOCATION_PERMISSION_NOT_GRANTED_CONTROLLERS_SCANNING, defaultValue);
    }

    public static void setWasNotificationLocationPermissionDisableWhileControllersScanning(boolean value) {
        sp.edit().putBoolean(WAS_NOTIFICATION_LOCATION_PERMISSION_NOT_GRANTED_CONTROLLERS_SCANNING, value).apply();
    }

    /**
     * Separate from the dialog flag NEED_DIALOG_LOCATION_DISABLE_WHILE_SCANNING_CONTROLLERS; this
     * entry has its own key and a caller-supplied default.
     */
    public static boolean wasNotificationLocationDisableWhileControllersScanning(boolean defaultValue) {
        return sp.getBoolean(WAS_NOTIFICATION_LOCATION_DISABLE_CONTROLLERS_SCANNING, defaultValue);
    }

    public static void setWasNotificationLocationDisableWhileControllersScanning(boolean value) {
        sp.edit().putBoolean(WAS_NOTIFICATION_LOCATION_DISABLE_CONTROLLERS_SCANNING, value).apply();
    }

}
