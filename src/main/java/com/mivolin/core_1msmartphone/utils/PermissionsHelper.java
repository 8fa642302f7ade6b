/*
 * Maps a few runtime permission strings to user-facing text and reports which permissions the app
 * currently holds. isPermissionGranted is the single grant check used everywhere in the class. The
 * four lookup methods share one pattern: match the permission string against the public constants,
 * ask PackageManager for the matching platform permission group, then read that group's label or
 * description. Two of them pass the group description into an app string resource as a format
 * argument, so the wording comes from the app while the group text comes from the device.
 * logAllPermissionsStatus runs the grant check over a long fixed list and writes the results as
 * one entry through MivoLinLogWriter.
 */
package com.mivolin.core_1msmartphone.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

/**
 * Has no instance state; each static method works only from the Context and permission string it
 * is given, so calls can be made in any order.
 */
public class PermissionsHelper {

    /**
     * Prefix added to each entry logAllPermissionsStatus writes; its trailing space separates it
     * from the text that follows, e.g. "cPermissionsHelper ACCESS_CHECKIN_PROPERTIES = true".
     */
    private static final String TAG_LOG = "cPermissionsHelper ";

    /**
     * Key for the storage branches of the lookup methods; it holds the read permission, so passing
     * the write storage permission string matches no branch and yields "".
     */
    public static final String EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    /**
     * Matched by the camera branch of each lookup method, which reads the CAMERA permission group.
     */
    public static final String CAMERA = Manifest.permission.CAMERA;

    /**
     * Matched by the location branches, which read the LOCATION group; the coarse location
     * permission string is not compared anywhere and yields "" from every lookup method.
     */
    public static final String FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * No lookup method compares against this value, so passing it to any of them falls through to
     * the final else and returns an empty string; isPermissionGranted accepts it like any other
     * string.
     */
    public static final String MANAGE_EXTERNAL_STORAGE = Manifest.permission.MANAGE_EXTERNAL_STORAGE;

    /**
     * Matched by the branches that read the MICROPHONE permission group, so audio recording is
     * described with the microphone group's label and description.
     */
    public static final String RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;

    /**
     * Returns true when the app holds permCode. Below API 23 (M) the first operand short-circuits
     * to true for any string, even one the manifest never declares. From M on,
     * ContextCompat.checkSelfPermission is asked, and any result other than PERMISSION_GRANTED
     * gives false.
     */
    public static boolean isPermissionGranted(Context context, String permCode) {
        // Example: on an API 21 device isPermissionGranted(ctx, CAMERA) returns true without
        // asking the system; on an API 30 device it returns true only if the camera permission has
        // been granted to this app.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                || (ContextCompat.checkSelfPermission(context, permCode) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Builds the rationale text for permCode. It picks the platform group for the permission and
     * loads that group's localized description. It then passes that description as the format
     * argument of the matching app string, so getString places device text inside app wording. A
     * null permCode throws NullPointerException from the first equals call.
     */
    public static String getPermissionRationale(Context context, String permCode) {
        // One PackageManager serves both the group lookup and loadDescription, which needs it to
        // resolve the description resource of the package that defines the group.
        PackageManager pm = context.getPackageManager();

        // Only NameNotFoundException is handled; unchecked exceptions from equals, getString or
        // loadDescription pass out of the method.
        try {
            // Branches test exact string equality against the constants and cannot overlap, so
            // their order only changes how many comparisons run; e.g. CAMERA is found on the third
            // test here.
            if (permCode.equals(EXTERNAL_STORAGE)) {
                // Example for EXTERNAL_STORAGE: the STORAGE group info is fetched with flags 0,
                // its description is loaded, and getString formats
                // permission_external_storage_rationale with it as the single argument.
                return context.getString(R.string.permission_external_storage_rationale,
                        pm.getPermissionGroupInfo(Manifest.permission_group.STORAGE, 0).loadDescription(pm));
            } else if (permCode.equals(FINE_LOCATION)) {
                // Example for FINE_LOCATION: the LOCATION group description is loaded and
                // formatted into permission_location_rationale.
                return context.getString(R.string.permission_location_rationale,
                        pm.getPermissionGroupInfo(Manifest.permission_group.LOCATION, 0).loadDescription(pm));
            } else if (permCode.equals(CAMERA)) {
                // Example for CAMERA: the CAMERA group description is loaded and formatted into
                // permission_camera_rationale.
                return context.getString(R.string.permission_camera_rationale,
                        pm.getPermissionGroupInfo(Manifest.permission_group.CAMERA, 0).loadDescription(pm));
            } else if (permCode.equals(RECORD_AUDIO)) {
                // RECORD_AUDIO is looked up under the MICROPHONE group, not a group named after
                // the permission.
                return context.getString(R.string.permission_microphone_rationale,
                        pm.getPermissionGroupInfo(Manifest.permission_group.MICROPHONE, 0).loadDescription(pm));
            } else {
                // Same value as the failure path below, so a caller cannot tell an unsupported
                // permission from a group the device does not define.
                return "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Thrown by getPermissionGroupInfo when no group of that name exists on the device;
            // the trace goes to standard error, not to MivoLinLogWriter.
            e.printStackTrace();
            // Returning "" instead of rethrowing means callers always get a String for any
            // non-null permCode.
            return "";
        }
    }

    /**
     * Same structure and fallbacks as getPermissionRationale, but each branch formats a string
     * from the *_denied_restrictions family; storage uses
     * permission_external_storage_denied_restrictions_all. Storage is tested last here, which does
     * not change any result because the branches cannot overlap.
     */
    public static String getPermissionDeniedRestrictions(Context context, String permCode) {
        // The PackageManager is fetched once and reused for both getPermissionGroupInfo and
        // loadDescription.
        PackageManager pm = context.getPackageManager();

        try {
            // Example: FINE_LOCATION matches on the first test, so the LOCATION group description
            // is formatted into permission_location_rationale_denied_restrictions.
            if (permCode.equals(FINE_LOCATION)) {
                return context.getString(R.string.permission_location_rationale_denied_restrictions,
                        pm.getPermissionGroupInfo(Manifest.permission_group.LOCATION, 0).loadDescription(pm));
            } else if (permCode.equals(CAMERA)) {
                return context.getString(R.string.permission_camera_rationale_denied_restrictions,
                        pm.getPermissionGroupInfo(Manifest.permission_group.CAMERA, 0).loadDescription(pm));
            } else if (permCode.equals(RECORD_AUDIO)) {
                // RECORD_AUDIO again maps to the MICROPHONE group, matching
                // getPermissionRationale.
                return context.getString(R.string.permission_microphone_rationale_denied_restrictions,
                        pm.getPermissionGroupInfo(Manifest.permission_group.MICROPHONE, 0).loadDescription(pm));
            } else if (permCode.equals(EXTERNAL_STORAGE)) {
                return context.getString(R.string.permission_external_storage_denied_restrictions_all,
                        pm.getPermissionGroupInfo(Manifest.permission_group.STORAGE, 0).loadDescription(pm));
            } else {
                // Unmatched permissions, MANAGE_EXTERNAL_STORAGE included, return "", identical to
                // the lookup-failure result.
                return "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Same handling as the other lookups: print the trace and return "".
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the group's label as a String without formatting it into any app string. loadLabel
     * returns a CharSequence, and toString discards any styling it carries. The four groups and
     * the "" fallbacks are the same as in the rationale methods.
     */
    public static String getPermissionGroupTitle(Context context, String permCode) {
        // Needed both to find the group and by loadLabel to resolve the label resource.
        PackageManager pm = context.getPackageManager();
        try {
            if (permCode.equals(EXTERNAL_STORAGE)) {
                // Example: EXTERNAL_STORAGE returns the STORAGE group's label in the device
                // language.
                return pm.getPermissionGroupInfo(Manifest.permission_group.STORAGE, 0).loadLabel(pm).toString();
            } else if (permCode.equals(FINE_LOCATION)) {
                return pm.getPermissionGroupInfo(Manifest.permission_group.LOCATION, 0).loadLabel(pm).toString();
            } else if (permCode.equals(CAMERA)) {
                return pm.getPermissionGroupInfo(Manifest.permission_group.CAMERA, 0).loadLabel(pm).toString();
            } else if (permCode.equals(RECORD_AUDIO)) {
                return pm.getPermissionGroupInfo(Manifest.permission_group.MICROPHONE, 0).loadLabel(pm).toString();
            } else {
                // Any permission without a branch returns "", as does a missing group below.
                return "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A device without the requested group lands here and returns "".
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the raw group description that getPermissionRationale and
     * getPermissionDeniedRestrictions embed, converted to String here rather than handed to
     * getString as a format argument.
     */
    public static String getPermissionGroupDescription(Context context, String permCode) {
        PackageManager pm = context.getPackageManager();
        try {
            if (permCode.equals(EXTERNAL_STORAGE)) {
                // toString is called directly on the loaded description, so the result is plain
                // text.
                return pm.getPermissionGroupInfo(Manifest.permission_group.STORAGE, 0).loadDescription(pm).toString();
            } else if (permCode.equals(FINE_LOCATION)) {
                return pm.getPermissionGroupInfo(Manifest.permission_group.LOCATION, 0).loadDescription(pm).toString();
            } else if (permCode.equals(CAMERA)) {
                return pm.getPermissionGroupInfo(Manifest.permission_group.CAMERA, 0).loadDescription(pm).toString();
            } else if (permCode.equals(RECORD_AUDIO)) {
                return pm.getPermissionGroupInfo(Manifest.permission_group.MICROPHONE, 0).loadDescription(pm).toString();
            } else {
                // Unmatched permission strings return "".
                return "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Same failure result as the other lookups, so "" covers both unsupported and missing
            // cases.
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Writes one log entry listing each permission in a fixed list with true or false from
     * isPermissionGranted. Entries are joined by ",\n " so each starts on its own line. Names
     * marked "deprecated" only change the label text and are checked the same way. On devices
     * below API 23 every entry reads true.
     */
    public static void logAllPermissionsStatus(Context context) {
        // The try spans both building the string and the addLog call, so an exception from any
        // single check or from the writer drops the whole status entry and only the exception line
        // below is written.
        try {
            // Strings outside the android.permission prefix, such as the voicemail, launcher and
            // alarm ones, are passed in full because checkSelfPermission matches by exact name.
            // Example: for an app on API 23 or later granted only coarse location, the entry
            // begins "cPermissionsHelper ACCESS_CHECKIN_PROPERTIES = false,\n
            // ACCESS_COARSE_LOCATION = true".
            MivoLinLogWriter.getInstance().addLog(TAG_LOG
                    + "ACCESS_CHECKIN_PROPERTIES = " + isPermissionGranted(context, "android.permission.ACCESS_CHECKIN_PROPERTIES")
                    + ",\n ACCESS_COARSE_LOCATION = " + isPermissionGranted(context, "android.permission.ACCESS_COARSE_LOCATION")
                    + ",\n ACCESS_FINE_LOCATION = " + isPermissionGranted(context, "android.permission.ACCESS_FINE_LOCATION")
                    + ",\n ACCESS_LOCATION_EXTRA_COMMANDS = " + isPermissionGranted(context, "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS")
                    + ",\n ACCESS_NETWORK_STATE = " + isPermissionGranted(context, "android.permission.ACCESS_NETWORK_STATE")
                    + ",\n ACCESS_NOTIFICATION_POLICY = " + isPermissionGranted(context, "android.permission.ACCESS_NOTIFICATION_POLICY")
                    + ",\n ACCESS_WIFI_STATE = " + isPermissionGranted(context, "android.permission.ACCESS_WIFI_STATE")
                    + ",\n ACCOUNT_MANAGER = " + isPermissionGranted(context, "android.permission.ACCOUNT_MANAGER")
                    + ",\n ADD_VOICEMAIL = " + isPermissionGranted(context, "com.android.voicemail.permission.ADD_VOICEMAIL")
                    + ",\n BATTERY_STATS = " + isPermissionGranted(context, "android.permission.BATTERY_STATS")
                    + ",\n BIND_ACCESSIBILITY_SERVICE = " + isPermissionGranted(context, "android.permission.BIND_ACCESSIBILITY_SERVICE")
                    + ",\n BIND_APPWIDGET = " + isPermissionGranted(context, "android.permission.BIND_APPWIDGET")
                    + ",\n deprecated BIND_CARRIER_MESSAGING_SERVICE = " + isPermissionGranted(context, "android.permission.BIND_CARRIER_MESSAGING_SERVICE")
                    + ",\n BIND_CARRIER_SERVICES = " + isPermissionGranted(context, "android.permission.BIND_CARRIER_SERVICES")
                    + ",\n BIND_CHOOSER_TARGET_SERVICE = " + isPermissionGranted(context, "android.permission.BIND_CHOOSER_TARGET_SERVICE")
                    + ",\n BIND_CONDITION_PROVIDER_SERVICE = " + isPermissionGranted(context, "android.permission.BIND_CONDITION_PROVIDER_SERVICE")
                    + ",\n BIND_DEVICE_ADMIN = " + isPermissionGranted(context, "android.permission.BIND_DEVICE_ADMIN")
                    + ",\n BIND_DREAM_SERVICE = " + isPermissionGranted(context, "android.permission.BIND_DREAM_SERVICE")
                    + ",\n BIND_INCALL_SERVICE = " + isPermissionGranted(context, "android.permission.BIND_INCALL_SERVICE")
                    + ",\n BIND_INPUT_METHOD = " + isPermissionGranted(context, "android.permission.BIND_INPUT_METHOD")
                    + ",\n BIND_MIDI_DEVICE_SERVICE = " + isPermissionGranted(context, "android.permission.BIND_MIDI_DEVICE_SERVICE")
                    + ",\n BIND_NFC_SERVICE = " + isPermissionGranted(context, "android.permission.BIND_NFC_SERVICE")
                    + ",\n BIND_NOTIFICATION_LISTENER_SERVICE = " + isPermissionGranted(context, "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")
                    + ",\n BIND_PRINT_SERVICE = " + isPermissionGranted(context, "android.permission.BIND_PRINT_SERVICE")
                    + ",\n BIND_QUICK_SETTINGS_TILE = " + isPermissionGranted(context, "android.permission.BIND_QUICK_SETTINGS_TILE")
                    + ",\n BIND_REMOTEVIEWS = " + isPermissionGranted(context, "android.permission.BIND_REMOTEVIEWS")
                    + ",\n BIND_SCREENING_SERVICE = " + isPermissionGranted(context, "android.permission.BIND_SCREENING_SERVICE")
                    + ",\n BIND_TELECOM_CONNECTION_SERVICE = " + isPermissionGranted(context, "android.permission.BIND_TELECOM_CONNECTION_SERVICE")
                    + ",\n BIND_TEXT_SERVICE = " + isPermissionGranted(context, "android.permission.BIND_TEXT_SERVICE")
                    + ",\n BIND_TV_INPUT = " + isPermissionGranted(context, "android.permission.BIND_TV_INPUT")
                    + ",\n BIND_VOICE_INTERACTION = " + isPermissionGranted(context, "android.permission.BIND_VOICE_INTERACTION")
                    + ",\n BIND_VPN_SERVICE = " + isPermissionGranted(context, "android.permission.BIND_VPN_SERVICE")
                    + ",\n BIND_VR_LISTENER_SERVICE = " + isPermissionGranted(context, "android.permission.BIND_VR_LISTENER_SERVICE")
                    + ",\n BLUETOOTH = " + isPermissionGranted(context, "android.permission.BLUETOOTH")
                    + ",\n BLUETOOTH_ADMIN = " + isPermissionGranted(context, "android.permission.BLUETOOTH_ADMIN")
                    + ",\n BLUETOOTH_PRIVILEGED = " + isPermissionGranted(context, "android.permission.BLUETOOTH_PRIVILEGED")
                    + ",\n BODY_SENSORS = " + isPermissionGranted(context, "android.permission.BODY_SENSORS")
                    + ",\n BROADCAST_PACKAGE_REMOVED = " + isPermissionGranted(context, "android.permission.BROADCAST_PACKAGE_REMOVED")
                    + ",\n BROADCAST_SMS = " + isPermissionGranted(context, "android.permission.BROADCAST_SMS")
                    + ",\n BROADCAST_STICKY = " + isPermissionGranted(context, "android.permission.BROADCAST_STICKY")
                    + ",\n BROADCAST_WAP_PUSH = " + isPermissionGranted(context, "android.permission.BROADCAST_WAP_PUSH")
                    + ",\n CALL_PHONE = " + isPermissionGranted(context, "android.permission.CALL_PHONE")
                    + ",\n CAMERA = " + isPermissionGranted(context, "android.permission.CAMERA")
                    + ",\n CAPTURE_AUDIO_OUTPUT = " + isPermissionGranted(context, "android.permission.CAPTURE_AUDIO_OUTPUT")
                    + ",\n CHANGE_COMPONENT_ENABLED_STATE = " + isPermissionGranted(context, "android.permission.CHANGE_COMPONENT_ENABLED_STATE")
                    + ",\n CHANGE_CONFIGURATION = " + isPermissionGranted(context, "android.permission.CHANGE_CONFIGURATION")
                    + ",\n CHANGE_NETWORK_STATE = " + isPermissionGranted(context, "android.permission.CHANGE_NETWORK_STATE")
                    + ",\n CHANGE_WIFI_MULTICAST_STATE = " + isPermissionGranted(context, "android.permission.CHANGE_WIFI_MULTICAST_STATE")
                    + ",\n CHANGE_WIFI_STATE = " + isPermissionGranted(context, "android.permission.CHANGE_WIFI_STATE")
                    + ",\n CLEAR_APP_CACHE = " + isPermissionGranted(context, "android.permission.CLEAR_APP_CACHE")
                    + ",\n CONTROL_LOCATION_UPDATES = " + isPermissionGranted(context, "android.permission.CONTROL_LOCATION_UPDATES")
                    + ",\n DELETE_CACHE_FILES = " + isPermissionGranted(context, "android.permission.DELETE_CACHE_FILES")
                    + ",\n DELETE_PACKAGES = " + isPermissionGranted(context, "android.permission.DELETE_PACKAGES")
                    + ",\n DIAGNOSTIC = " + isPermissionGranted(context, "android.permission.DIAGNOSTIC")
                    + ",\n DISABLE_KEYGUARD = " + isPermissionGranted(context, "android.permission.DISABLE_KEYGUARD")
                    + ",\n DUMP = " + isPermissionGranted(context, "android.permission.DUMP")
                    + ",\n EXPAND_STATUS_BAR = " + isPermissionGranted(context, "android.permission.EXPAND_STATUS_BAR")
                    + ",\n FACTORY_TEST = " + isPermissionGranted(context, "android.permission.FACTORY_TEST")
                    + ",\n GET_ACCOUNTS = " + isPermissionGranted(context, "android.permission.GET_ACCOUNTS")
                    + ",\n GET_ACCOUNTS_PRIVILEGED = " + isPermissionGranted(context, "android.permission.GET_ACCOUNTS_PRIVILEGED")
                    + ",\n GET_PACKAGE_SIZE = " + isPermissionGranted(context, "android.permission.GET_PACKAGE_SIZE")
                    + ",\n deprecated GET_TASKS = " + isPermissionGranted(context, "android.permission.GET_TASKS")
                    + ",\n GLOBAL_SEARCH = " + isPermissionGranted(context, "android.permission.GLOBAL_SEARCH")
                    + ",\n INSTALL_LOCATION_PROVIDER = " + isPermissionGranted(context, "android.permission.INSTALL_LOCATION_PROVIDER")
                    + ",\n INSTALL_PACKAGES = " + isPermissionGranted(context, "android.permission.INSTALL_PACKAGES")
                    + ",\n INSTALL_SHORTCUT = " + isPermissionGranted(context, "com.android.launcher.permission.INSTALL_SHORTCUT")
                    + ",\n INTERNET = " + isPermissionGranted(context, "android.permission.INTERNET")
                    + ",\n KILL_BACKGROUND_PROCESSES = " + isPermissionGranted(context, "android.permission.KILL_BACKGROUND_PROCESSES")
                    + ",\n LOCATION_HARDWARE = " + isPermissionGranted(context, "android.permission.LOCATION_HARDWARE")
                    + ",\n MANAGE_DOCUMENTS = " + isPermissionGranted(context, "android.permission.MANAGE_DOCUMENTS")
                    + ",\n MASTER_CLEAR = " + isPermissionGranted(context, "android.permission.MASTER_CLEAR")
                    + ",\n MEDIA_CONTENT_CONTROL = " + isPermissionGranted(context, "android.permission.MEDIA_CONTENT_CONTROL")
                    + ",\n MODIFY_AUDIO_SETTINGS = " + isPermissionGranted(context, "android.permission.MODIFY_AUDIO_SETTINGS")
                    + ",\n MODIFY_PHONE_STATE = " + isPermissionGranted(context, "android.permission.MODIFY_PHONE_STATE")
                    + ",\n MOUNT_FORMAT_FILESYSTEMS = " + isPermissionGranted(context, "android.permission.MOUNT_FORMAT_FILESYSTEMS")
                    + ",\n MOUNT_UNMOUNT_FILESYSTEMS = " + isPermissionGranted(context, "android.permission.MOUNT_UNMOUNT_FILESYSTEMS")
                    + ",\n NFC = " + isPermissionGranted(context, "android.permission.NFC")
                    + ",\n PACKAGE_USAGE_STATS = " + isPermissionGranted(context, "android.permission.PACKAGE_USAGE_STATS")
                    + ",\n deprecated PERSISTENT_ACTIVITY = " + isPermissionGranted(context, "android.permission.PERSISTENT_ACTIVITY")
                    + ",\n PROCESS_OUTGOING_CALLS = " + isPermissionGranted(context, "android.permission.PROCESS_OUTGOING_CALLS")
                    + ",\n READ_CALENDAR = " + isPermissionGranted(context, "android.permission.READ_CALENDAR")
                    + ",\n READ_CALL_LOG = " + isPermissionGranted(context, "android.permission.READ_CALL_LOG")
                    + ",\n READ_CONTACTS = " + isPermissionGranted(context, "android.permission.READ_CONTACTS")
                    + ",\n READ_EXTERNAL_STORAGE = " + isPermissionGranted(context, "android.permission.READ_EXTERNAL_STORAGE")
                    + ",\n deprecated READ_INPUT_STATE = " + isPermissionGranted(context, "android.permission.READ_INPUT_STATE")
                    + ",\n READ_LOGS = " + isPermissionGranted(context, "android.permission.READ_LOGS")
                    + ",\n READ_PHONE_STATE = " + isPermissionGranted(context, "android.permission.READ_PHONE_STATE")
                    + ",\n READ_SMS = " + isPermissionGranted(context, "android.permission.READ_SMS")
                    + ",\n READ_SYNC_SETTINGS = " + isPermissionGranted(context, "android.permission.READ_SYNC_SETTINGS")
                    + ",\n READ_SYNC_STATS = " + isPermissionGranted(context, "android.permission.READ_SYNC_STATS")
                    + ",\n READ_VOICEMAIL = " + isPermissionGranted(context, "com.android.voicemail.permission.READ_VOICEMAIL")
                    + ",\n REBOOT = " + isPermissionGranted(context, "android.permission.REBOOT")
                    + ",\n RECEIVE_BOOT_COMPLETED = " + isPermissionGranted(context, "android.permission.RECEIVE_BOOT_COMPLETED")
                    + ",\n RECEIVE_MMS = " + isPermissionGranted(context, "android.permission.RECEIVE_MMS")
                    + ",\n RECEIVE_SMS = " + isPermissionGranted(context, "android.permission.RECEIVE_SMS")
                    + ",\n RECEIVE_WAP_PUSH = " + isPermissionGranted(context, "android.permission.RECEIVE_WAP_PUSH")
                    + ",\n RECORD_AUDIO = " + isPermissionGranted(context, "android.permission.RECORD_AUDIO")
                    + ",\n REORDER_TASKS = " + isPermissionGranted(context, "android.permission.REORDER_TASKS")
                    + ",\n REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = " + isPermissionGranted(context, "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")
                    + ",\n REQUEST_INSTALL_PACKAGES = " + isPermissionGranted(context, "android.permission.REQUEST_INSTALL_PACKAGES")
                    + ",\n deprecated RESTART_PACKAGES = " + isPermissionGranted(context, "android.permission.RESTART_PACKAGES")
                    + ",\n SEND_RESPOND_VIA_MESSAGE = " + isPermissionGranted(context, "android.permission.SEND_RESPOND_VIA_MESSAGE")
                    + ",\n SEND_SMS = " + isPermissionGranted(context, "android.permission.SEND_SMS")
                    + ",\n SET_ALARM = " + isPermissionGranted(context, "com.android.alarm.permission.SET_ALARM")
                    + ",\n SET_ALWAYS_FINISH = " + isPermissionGranted(context, "android.permission.SET_ALWAYS_FINISH")
                    + ",\n SET_ANIMATION_SCALE = " + isPermissionGranted(context, "android.permission.SET_ANIMATION_SCALE")
                    + ",\n SET_DEBUG_APP = " + isPermissionGranted(context, "android.permission.SET_DEBUG_APP")
                    + ",\n deprecated SET_PREFERRED_APPLICATIONS = " + isPermissionGranted(context, "android.permission.SET_PREFERRED_APPLICATIONS")
                    + ",\n SET_PROCESS_LIMIT = " + isPermissionGranted(context, "android.permission.SET_PROCESS_LIMIT")
                    + ",\n SET_TIME = " + isPermissionGranted(context, "android.permission.SET_TIME")
                    + ",\n SET_TIME_ZONE = " + isPermissionGranted(context, "android.permission.SET_TIME_ZONE")
                    + ",\n SET_WALLPAPER = " + isPermissionGranted(context, "android.permission.SET_WALLPAPER")
                    + ",\n SET_WALLPAPER_HINTS = " + isPermissionGranted(context, "android.permission.SET_WALLPAPER_HINTS")
                    + ",\n SIGNAL_PERSISTENT_PROCESSES = " + isPermissionGranted(context, "android.permission.SIGNAL_PERSISTENT_PROCESSES")
                    + ",\n STATUS_BAR = " + isPermissionGranted(context, "android.permission.STATUS_BAR")
                    + ",\n SYSTEM_ALERT_WINDOW = " + isPermissionGranted(context, "android.permission.SYSTEM_ALERT_WINDOW")
                    + ",\n TRANSMIT_IR = " + isPermissionGranted(context, "android.permission.TRANSMIT_IR")
                    + ",\n UNINSTALL_SHORTCUT = " + isPermissionGranted(context, "com.android.launcher.permission.UNINSTALL_SHORTCUT")
                    + ",\n UPDATE_DEVICE_STATS = " + isPermissionGranted(context, "android.permission.UPDATE_DEVICE_STATS")
                    + ",\n USE_FINGERPRINT = " + isPermissionGranted(context, "android.permission.USE_FINGERPRINT")
                    + ",\n USE_SIP = " + isPermissionGranted(context, "android.permission.USE_SIP")
                    + ",\n VIBRATE = " + isPermissionGranted(context, "android.permission.VIBRATE")
                    + ",\n WAKE_LOCK = " + isPermissionGranted(context, "android.permission.WAKE_LOCK")
                    + ",\n WRITE_APN_SETTINGS = " + isPermissionGranted(context, "android.permission.WRITE_APN_SETTINGS")
                    + ",\n WRITE_CALENDAR = " + isPermissionGranted(context, "android.permission.WRITE_CALENDAR")
                    + ",\n WRITE_CALL_LOG = " + isPermissionGranted(context, "android.permission.WRITE_CALL_LOG")
                    + ",\n WRITE_CONTACTS = " + isPermissionGranted(context, "android.permission.WRITE_CONTACTS")
                    + ",\n WRITE_EXTERNAL_STORAGE = " + isPermissionGranted(context, "android.permission.WRITE_EXTERNAL_STORAGE")
                    + ",\n WRITE_GSERVICES = " + isPermissionGranted(context, "android.permission.WRITE_GSERVICES")
                    + ",\n WRITE_SECURE_SETTINGS = " + isPermissionGranted(context, "android.permission.WRITE_SECURE_SETTINGS")
                    + ",\n WRITE_SETTINGS = " + isPermissionGranted(context, "android.permission.WRITE_SETTINGS")
                    + ",\n WRITE_SYNC_SETTINGS = " + isPermissionGranted(context, "android.permission.WRITE_SYNC_SETTINGS")
                    + ",\n WRITE_VOICEMAIL = " + isPermissionGranted(context, "com.android.voicemail.permission.WRITE_VOICEMAIL")
            );
        } catch (Exception e) {
            // Catches Exception broadly and logs its toString, which gives the exception class and
            // message but no stack trace.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "logAllPermissionsStatus() Exception = " + e);
        }
    }
}
