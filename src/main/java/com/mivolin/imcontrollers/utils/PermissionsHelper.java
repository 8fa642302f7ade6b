/*
 * Answers runtime-permission questions for the app and turns four dangerous permissions (external
 * storage read, fine location, camera, microphone) into user-facing text. isPermissionGranted is
 * the single grant check, and logAllPermissionsStatus calls it for a long fixed list of
 * permissions to write one diagnostic log entry. The text getters each map a permission string to
 * its platform permission group through a chain of equals tests. They then read the group's
 * localized label or description from PackageManager, either returning it directly or passing it
 * as the format argument of an app string resource. All members are static and keep no state, so
 * they can be called in any order from any component that has a Context.
 */
package com.mivolin.imcontrollers.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

/**
 * Stateless static helper; it is never instantiated by the shown code, and every method needs a
 * caller-supplied Context to reach the PackageManager, string resources and the permission check.
 */
public class PermissionsHelper {

    /**
     * Alias for the platform storage-read permission string; these four constants are the only
     * permission values the text getters recognize, so passing one of them guarantees a match in
     * the equals chains.
     */
    public static final String EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * Fine-location permission string; it maps to the LOCATION permission group in every text
     * getter below.
     */
    public static final String FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Camera permission string; it maps to the CAMERA permission group in every text getter below.
     */
    public static final String CAMERA = Manifest.permission.CAMERA;
    /**
     * Microphone permission string; note that the group it maps to is MICROPHONE, not a group
     * named after audio recording.
     */
    public static final String RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;

    /**
     * Prefix for every log line written here; the trailing space keeps the tag separated from the
     * message text that is appended directly after it.
     */
    private static final String TAG_LOG = "cPermissionsHelper ";

    /**
     * Returns true when the app holds the permission. Below API 23 (Android 6.0, the first release
     * with runtime permissions) it returns true without asking the system at all, so on older
     * devices even a permission the app never declared is reported as granted.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        // Runtime grants exist only from Marshmallow on, so the platform check is made only on
        // those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // ContextCompat.checkSelfPermission returns either PERMISSION_GRANTED or
            // PERMISSION_DENIED for the calling app's own process and uid.
            int result = ContextCompat.checkSelfPermission(context, permission);
            // Any value other than PERMISSION_GRANTED counts as not granted, so a denied or
            // unknown permission both give false.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        // Reached either on pre-Marshmallow devices or when the runtime check reported a grant.
        return true;
    }

    /**
     * Builds the explanation shown before asking for a permission. The system's localized
     * description of the matching permission group is passed as the format argument of the app's
     * rationale string. For example, CAMERA selects permission_group.CAMERA, loads its
     * description, and formats permission_camera_rationale with it. The permission must be
     * non-null, because equals is called on it and a NullPointerException is not caught.
     */
    public static String getPermissionRationale(Context context, String permission) {
        // The same PackageManager is used both to look up the group and to load its text in the
        // current locale.
        PackageManager packageManager = context.getPackageManager();
        // Stays empty when the permission is not one of the four recognized values or when the
        // group lookup fails, so callers should be ready to receive an empty rationale.
        String permissionRationale = "";
        try {
            // Only the first matching branch runs; the four tests compare against distinct
            // strings, so at most one resource is formatted per call.
            if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // getPermissionGroupInfo with flags 0 asks for no extra metadata; loadDescription
                // returns a CharSequence that getString formats into the resource's placeholder.
                permissionRationale = context.getString(R.string.permission_external_storage_rationale, packageManager.getPermissionGroupInfo(Manifest.permission_group.STORAGE, 0).loadDescription(packageManager));
            } else
            if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Fine location uses the LOCATION group description with the location rationale
                // resource.
                permissionRationale = context.getString(R.string.permission_location_rationale, packageManager.getPermissionGroupInfo(Manifest.permission_group.LOCATION, 0).loadDescription(packageManager));
            } else
            if (permission.equals(Manifest.permission.CAMERA)) {
                // Camera uses the CAMERA group description with the camera rationale resource.
                permissionRationale = context.getString(R.string.permission_camera_rationale, packageManager.getPermissionGroupInfo(Manifest.permission_group.CAMERA, 0).loadDescription(packageManager));
            } else
            if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                // Record audio is paired with the MICROPHONE group and the microphone rationale
                // resource.
                permissionRationale = context.getString(R.string.permission_microphone_rationale, packageManager.getPermissionGroupInfo(Manifest.permission_group.MICROPHONE, 0).loadDescription(packageManager));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException means the device does not define that permission group; the
            // trace goes to standard error and the method still returns the empty default instead
            // of throwing.
            e.printStackTrace();
        }
        // Either a fully formatted rationale or the empty string; it is never a partial result,
        // because the assignment happens only after getString succeeds.
        return permissionRationale;
    }

    /**
     * Builds the text that explains what stops working after a denial, using the same group
     * description plus the matching denied-restrictions resource. Only location, camera and
     * microphone are handled, so READ_EXTERNAL_STORAGE falls through every branch and yields an
     * empty string here, unlike in the other getters. A null permission throws, for the same
     * reason as in getPermissionRationale.
     */
    public static String getPermissionDeniedRestrictions(Context context, String permission) {
        PackageManager packageManager = context.getPackageManager();
        // Empty default covers both the unrecognized-permission case, including storage, and a
        // failed group lookup.
        String permissionRestrictions = "";
        try {
            // Location maps to the LOCATION group and the location denied-restrictions resource.
            if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // The group description is the single format argument, exactly as in the rationale
                // method, so both texts name the same system group.
                permissionRestrictions = context.getString(R.string.permission_location_rationale_denied_restrictions, packageManager.getPermissionGroupInfo(Manifest.permission_group.LOCATION, 0).loadDescription(packageManager));
            } else
            if (permission.equals(Manifest.permission.CAMERA)) {
                // Camera maps to the CAMERA group and the camera denied-restrictions resource.
                permissionRestrictions = context.getString(R.string.permission_camera_rationale_denied_restrictions, packageManager.getPermissionGroupInfo(Manifest.permission_group.CAMERA, 0).loadDescription(packageManager));
            } else
            if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                // Record audio again resolves through the MICROPHONE group.
                permissionRestrictions = context.getString(R.string.permission_microphone_rationale_denied_restrictions, packageManager.getPermissionGroupInfo(Manifest.permission_group.MICROPHONE, 0).loadDescription(packageManager));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing permission group is reported only as a printed stack trace; the caller
            // receives an empty string.
            e.printStackTrace();
        }
        // Returns the formatted restrictions text, or empty when nothing matched or the lookup
        // failed.
        return permissionRestrictions;
    }

    /**
     * Returns the system's localized label of the permission group, such as the name the device
     * shows for the camera group, with no app resource involved. It uses the same four-way mapping
     * as getPermissionRationale and the same empty-string fallback.
     */
    public static String getPermissionGroupTitle(Context context, String permission) {
        PackageManager packageManager = context.getPackageManager();
        // Remains empty for an unrecognized permission or a failed lookup.
        String permissionTitle = "";
        try {
            if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // loadLabel yields a CharSequence that is converted to a String so callers get
                // plain text.
                permissionTitle = packageManager.getPermissionGroupInfo(Manifest.permission_group.STORAGE, 0).loadLabel(packageManager).toString();
            } else
            if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Location label comes from the LOCATION group.
                permissionTitle = packageManager.getPermissionGroupInfo(Manifest.permission_group.LOCATION, 0).loadLabel(packageManager).toString();
            } else
            if (permission.equals(Manifest.permission.CAMERA)) {
                // Camera label comes from the CAMERA group.
                permissionTitle = packageManager.getPermissionGroupInfo(Manifest.permission_group.CAMERA, 0).loadLabel(packageManager).toString();
            } else
            if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                // Record audio takes its label from the MICROPHONE group.
                permissionTitle = packageManager.getPermissionGroupInfo(Manifest.permission_group.MICROPHONE, 0).loadLabel(packageManager).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On NameNotFoundException the trace is printed and the empty default is kept.
            e.printStackTrace();
        }
        // The label text, or an empty string.
        return permissionTitle;
    }

    /**
     * Returns the raw localized description of the permission group, the same text that
     * getPermissionRationale and getPermissionDeniedRestrictions embed in their resources,
     * converted to a String. It uses the same four-way mapping and the same empty-string fallback.
     */
    public static String getPermissionGroupDescription(Context context, String permission) {
        PackageManager packageManager = context.getPackageManager();
        // Remains empty for an unrecognized permission or a failed lookup.
        String permissionDescription = "";
        try {
            if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Storage description from the STORAGE group; toString is applied to the
                // CharSequence returned by loadDescription.
                permissionDescription = packageManager.getPermissionGroupInfo(Manifest.permission_group.STORAGE, 0).loadDescription(packageManager).toString();
            } else
            if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Location description from the LOCATION group.
                permissionDescription = packageManager.getPermissionGroupInfo(Manifest.permission_group.LOCATION, 0).loadDescription(packageManager).toString();
            } else
            if (permission.equals(Manifest.permission.CAMERA)) {
                // Camera description from the CAMERA group.
                permissionDescription = packageManager.getPermissionGroupInfo(Manifest.permission_group.CAMERA, 0).loadDescription(packageManager).toString();
            } else
            if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                // Record audio description from the MICROPHONE group.
                permissionDescription = packageManager.getPermissionGroupInfo(Manifest.permission_group.MICROPHONE, 0).loadDescription(packageManager).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing group is only printed, and the method returns the empty default.
            e.printStackTrace();
        }
        // The description text, or an empty string.
        return permissionDescription;
    }

    /**
     * Writes one diagnostic log entry that lists many platform and vendor permission names, each
     * followed by true or false from isPermissionGranted. Lines are joined with a comma and a
     * newline. Names written with a leading "deprecated" are marked that way only in the label
     * text; the check itself is the same. Permissions with no Manifest.permission constant are
     * passed as literal strings. On pre-Marshmallow devices every value prints true because of the
     * version shortcut in isPermissionGranted.
     */
    public static void logAllPermissionsStatus(Context context) {
        try {
            // The whole message is built by left-to-right string concatenation before addLog is
            // called, so the checks run in listed order. If any step throws, nothing from this
            // list is logged and the catch below writes a single error line instead.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "ACCESS_CHECKIN_PROPERTIES = " + isPermissionGranted(context, Manifest.permission.ACCESS_CHECKIN_PROPERTIES) +
                    ",\n ACCESS_COARSE_LOCATION = " + isPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION) +
                    ",\n ACCESS_FINE_LOCATION = " + isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) +
                    ",\n ACCESS_LOCATION_EXTRA_COMMANDS = " + isPermissionGranted(context, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS) +
                    ",\n ACCESS_NETWORK_STATE = " + isPermissionGranted(context, Manifest.permission.ACCESS_NETWORK_STATE) +
                    ",\n ACCESS_NOTIFICATION_POLICY = " + isPermissionGranted(context, Manifest.permission.ACCESS_NOTIFICATION_POLICY) +
                    ",\n ACCESS_WIFI_STATE = " + isPermissionGranted(context, Manifest.permission.ACCESS_WIFI_STATE) +
                    ",\n ACCOUNT_MANAGER = " + isPermissionGranted(context, Manifest.permission.ACCOUNT_MANAGER) +
                    ",\n ADD_VOICEMAIL = " + isPermissionGranted(context, "com.android.voicemail.permission.ADD_VOICEMAIL") +
                    ",\n BATTERY_STATS = " + isPermissionGranted(context, Manifest.permission.BATTERY_STATS) +
                    ",\n BIND_ACCESSIBILITY_SERVICE = " + isPermissionGranted(context, Manifest.permission.BIND_ACCESSIBILITY_SERVICE) +
                    ",\n BIND_APPWIDGET = " + isPermissionGranted(context, Manifest.permission.BIND_APPWIDGET) +
                    ",\n deprecated BIND_CARRIER_MESSAGING_SERVICE = " + isPermissionGranted(context, Manifest.permission.BIND_CARRIER_MESSAGING_SERVICE) +
                    ",\n BIND_CARRIER_SERVICES = " + isPermissionGranted(context, Manifest.permission.BIND_CARRIER_SERVICES) +
                    ",\n BIND_CHOOSER_TARGET_SERVICE = " + isPermissionGranted(context, Manifest.permission.BIND_CHOOSER_TARGET_SERVICE) +
                    ",\n BIND_CONDITION_PROVIDER_SERVICE = " + isPermissionGranted(context, Manifest.permission.BIND_CONDITION_PROVIDER_SERVICE) +
                    ",\n BIND_DEVICE_ADMIN = " + isPermissionGranted(context, Manifest.permission.BIND_DEVICE_ADMIN) +
                    ",\n BIND_DREAM_SERVICE = " + isPermissionGranted(context, Manifest.permission.BIND_DREAM_SERVICE) +
                    ",\n BIND_INCALL_SERVICE = " + isPermissionGranted(context, Manifest.permission.BIND_INCALL_SERVICE) +
                    ",\n BIND_INPUT_METHOD = " + isPermissionGranted(context, Manifest.permission.BIND_INPUT_METHOD) +
                    ",\n BIND_MIDI_DEVICE_SERVICE = " + isPermissionGranted(context, Manifest.permission.BIND_MIDI_DEVICE_SERVICE) +
                    ",\n BIND_NFC_SERVICE = " + isPermissionGranted(context, Manifest.permission.BIND_NFC_SERVICE) +
                    ",\n BIND_NOTIFICATION_LISTENER_SERVICE = " + isPermissionGranted(context, Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE) +
                    ",\n BIND_PRINT_SERVICE = " + isPermissionGranted(context, Manifest.permission.BIND_PRINT_SERVICE) +
                    ",\n BIND_QUICK_SETTINGS_TILE = " + isPermissionGranted(context, Manifest.permission.BIND_QUICK_SETTINGS_TILE) +
                    ",\n BIND_REMOTEVIEWS = " + isPermissionGranted(context, Manifest.permission.BIND_REMOTEVIEWS) +
                    ",\n BIND_SCREENING_SERVICE = " + isPermissionGranted(context, Manifest.permission.BIND_SCREENING_SERVICE) +
                    ",\n BIND_TELECOM_CONNECTION_SERVICE = " + isPermissionGranted(context, Manifest.permission.BIND_TELECOM_CONNECTION_SERVICE) +
                    ",\n BIND_TEXT_SERVICE = " + isPermissionGranted(context, Manifest.permission.BIND_TEXT_SERVICE) +
                    ",\n BIND_TV_INPUT = " + isPermissionGranted(context, Manifest.permission.BIND_TV_INPUT) +
                    ",\n BIND_VOICE_INTERACTION = " + isPermissionGranted(context, Manifest.permission.BIND_VOICE_INTERACTION) +
                    ",\n BIND_VPN_SERVICE = " + isPermissionGranted(context, Manifest.permission.BIND_VPN_SERVICE) +
                    ",\n BIND_VR_LISTENER_SERVICE = " + isPermissionGranted(context, Manifest.permission.BIND_VR_LISTENER_SERVICE) +
                    ",\n BLUETOOTH = " + isPermissionGranted(context, Manifest.permission.BLUETOOTH) +
                    ",\n BLUETOOTH_ADMIN = " + isPermissionGranted(context, Manifest.permission.BLUETOOTH_ADMIN) +
                    ",\n BLUETOOTH_PRIVILEGED = " + isPermissionGranted(context, Manifest.permission.BLUETOOTH_PRIVILEGED) +
                    ",\n BODY_SENSORS = " + isPermissionGranted(context, Manifest.permission.BODY_SENSORS) +
                    ",\n BROADCAST_PACKAGE_REMOVED = " + isPermissionGranted(context, Manifest.permission.BROADCAST_PACKAGE_REMOVED) +
                    ",\n BROADCAST_SMS = " + isPermissionGranted(context, Manifest.permission.BROADCAST_SMS) +
                    ",\n BROADCAST_STICKY = " + isPermissionGranted(context, Manifest.permission.BROADCAST_STICKY) +
                    ",\n BROADCAST_WAP_PUSH = " + isPermissionGranted(context, Manifest.permission.BROADCAST_WAP_PUSH) +
                    ",\n CALL_PHONE = " + isPermissionGranted(context, Manifest.permission.CALL_PHONE) +
                    ",\n CAMERA = " + isPermissionGranted(context, Manifest.permission.CAMERA) +
                    ",\n CAPTURE_AUDIO_OUTPUT = " + isPermissionGranted(context, Manifest.permission.CAPTURE_AUDIO_OUTPUT) +
                    ",\n CHANGE_COMPONENT_ENABLED_STATE = " + isPermissionGranted(context, Manifest.permission.CHANGE_COMPONENT_ENABLED_STATE) +
                    ",\n CHANGE_CONFIGURATION = " + isPermissionGranted(context, Manifest.permission.CHANGE_CONFIGURATION) +
                    ",\n CHANGE_NETWORK_STATE = " + isPermissionGranted(context, Manifest.permission.CHANGE_NETWORK_STATE) +
                    ",\n CHANGE_WIFI_MULTICAST_STATE = " + isPermissionGranted(context, Manifest.permission.CHANGE_WIFI_MULTICAST_STATE) +
                    ",\n CHANGE_WIFI_STATE = " + isPermissionGranted(context, Manifest.permission.CHANGE_WIFI_STATE) +
                    ",\n CLEAR_APP_CACHE = " + isPermissionGranted(context, Manifest.permission.CLEAR_APP_CACHE) +
                    ",\n CONTROL_LOCATION_UPDATES = " + isPermissionGranted(context, Manifest.permission.CONTROL_LOCATION_UPDATES) +
                    ",\n DELETE_CACHE_FILES = " + isPermissionGranted(context, Manifest.permission.DELETE_CACHE_FILES) +
                    ",\n DELETE_PACKAGES = " + isPermissionGranted(context, Manifest.permission.DELETE_PACKAGES) +
                    ",\n DIAGNOSTIC = " + isPermissionGranted(context, Manifest.permission.DIAGNOSTIC) +
                    ",\n DISABLE_KEYGUARD = " + isPermissionGranted(context, Manifest.permission.DISABLE_KEYGUARD) +
                    ",\n DUMP = " + isPermissionGranted(context, Manifest.permission.DUMP) +
                    ",\n EXPAND_STATUS_BAR = " + isPermissionGranted(context, Manifest.permission.EXPAND_STATUS_BAR) +
                    ",\n FACTORY_TEST = " + isPermissionGranted(context, Manifest.permission.FACTORY_TEST) +
                    ",\n GET_ACCOUNTS = " + isPermissionGranted(context, Manifest.permission.GET_ACCOUNTS) +
                    ",\n GET_ACCOUNTS_PRIVILEGED = " + isPermissionGranted(context, Manifest.permission.GET_ACCOUNTS_PRIVILEGED) +
                    ",\n GET_PACKAGE_SIZE = " + isPermissionGranted(context, Manifest.permission.GET_PACKAGE_SIZE) +
                    ",\n deprecated GET_TASKS = " + isPermissionGranted(context, Manifest.permission.GET_TASKS) +
                    ",\n GLOBAL_SEARCH = " + isPermissionGranted(context, Manifest.permission.GLOBAL_SEARCH) +
                    ",\n INSTALL_LOCATION_PROVIDER = " + isPermissionGranted(context, Manifest.permission.INSTALL_LOCATION_PROVIDER) +
                    ",\n INSTALL_PACKAGES = " + isPermissionGranted(context, Manifest.permission.INSTALL_PACKAGES) +
                    ",\n INSTALL_SHORTCUT = " + isPermissionGranted(context, "com.android.launcher.permission.INSTALL_SHORTCUT") +
                    ",\n INTERNET = " + isPermissionGranted(context, Manifest.permission.INTERNET) +
                    ",\n KILL_BACKGROUND_PROCESSES = " + isPermissionGranted(context, Manifest.permission.KILL_BACKGROUND_PROCESSES) +
                    ",\n LOCATION_HARDWARE = " + isPermissionGranted(context, Manifest.permission.LOCATION_HARDWARE) +
                    ",\n MANAGE_DOCUMENTS = " + isPermissionGranted(context, Manifest.permission.MANAGE_DOCUMENTS) +
                    ",\n MASTER_CLEAR = " + isPermissionGranted(context, Manifest.permission.MASTER_CLEAR) +
                    ",\n MEDIA_CONTENT_CONTROL = " + isPermissionGranted(context, Manifest.permission.MEDIA_CONTENT_CONTROL) +
                    ",\n MODIFY_AUDIO_SETTINGS = " + isPermissionGranted(context, Manifest.permission.MODIFY_AUDIO_SETTINGS) +
                    ",\n MODIFY_PHONE_STATE = " + isPermissionGranted(context, Manifest.permission.MODIFY_PHONE_STATE) +
                    ",\n MOUNT_FORMAT_FILESYSTEMS = " + isPermissionGranted(context, Manifest.permission.MOUNT_FORMAT_FILESYSTEMS) +
                    ",\n MOUNT_UNMOUNT_FILESYSTEMS = " + isPermissionGranted(context, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS) +
                    ",\n NFC = " + isPermissionGranted(context, Manifest.permission.NFC) +
                    ",\n PACKAGE_USAGE_STATS = " + isPermissionGranted(context, Manifest.permission.PACKAGE_USAGE_STATS) +
                    ",\n deprecated PERSISTENT_ACTIVITY = " + isPermissionGranted(context, Manifest.permission.PERSISTENT_ACTIVITY) +
                    ",\n PROCESS_OUTGOING_CALLS = " + isPermissionGranted(context, Manifest.permission.PROCESS_OUTGOING_CALLS) +
                    ",\n READ_CALENDAR = " + isPermissionGranted(context, Manifest.permission.READ_CALENDAR) +
                    ",\n READ_CALL_LOG = " + isPermissionGranted(context, Manifest.permission.READ_CALL_LOG) +
                    ",\n READ_CONTACTS = " + isPermissionGranted(context, Manifest.permission.READ_CONTACTS) +
                    ",\n READ_EXTERNAL_STORAGE = " + isPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE) +
                    ",\n deprecated READ_INPUT_STATE = " + isPermissionGranted(context, "android.permission.READ_INPUT_STATE") +
                    ",\n READ_LOGS = " + isPermissionGranted(context, Manifest.permission.READ_LOGS) +
                    ",\n READ_PHONE_STATE = " + isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE) +
                    ",\n READ_SMS = " + isPermissionGranted(context, Manifest.permission.READ_SMS) +
                    ",\n READ_SYNC_SETTINGS = " + isPermissionGranted(context, Manifest.permission.READ_SYNC_SETTINGS) +
                    ",\n READ_SYNC_STATS = " + isPermissionGranted(context, Manifest.permission.READ_SYNC_STATS) +
                    ",\n READ_VOICEMAIL = " + isPermissionGranted(context, "com.android.voicemail.permission.READ_VOICEMAIL") +
                    ",\n REBOOT = " + isPermissionGranted(context, Manifest.permission.REBOOT) +
                    ",\n RECEIVE_BOOT_COMPLETED = " + isPermissionGranted(context, Manifest.permission.RECEIVE_BOOT_COMPLETED) +
                    ",\n RECEIVE_MMS = " + isPermissionGranted(context, Manifest.permission.RECEIVE_MMS) +
                    ",\n RECEIVE_SMS = " + isPermissionGranted(context, Manifest.permission.RECEIVE_SMS) +
                    ",\n RECEIVE_WAP_PUSH = " + isPermissionGranted(context, Manifest.permission.RECEIVE_WAP_PUSH) +
                    ",\n RECORD_AUDIO = " + isPermissionGranted(context, Manifest.permission.RECORD_AUDIO) +
                    ",\n REORDER_TASKS = " + isPermissionGranted(context, Manifest.permission.REORDER_TASKS) +
                    ",\n REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = " + isPermissionGranted(context, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) +
                    ",\n REQUEST_INSTALL_PACKAGES = " + isPermissionGranted(context, Manifest.permission.REQUEST_INSTALL_PACKAGES) +
                    ",\n deprecated RESTART_PACKAGES = " + isPermissionGranted(context, Manifest.permission.RESTART_PACKAGES) +
                    ",\n SEND_RESPOND_VIA_MESSAGE = " + isPermissionGranted(context, Manifest.permission.SEND_RESPOND_VIA_MESSAGE) +
                    ",\n SEND_SMS = " + isPermissionGranted(context, Manifest.permission.SEND_SMS) +
                    ",\n SET_ALARM = " + isPermissionGranted(context, "com.android.alarm.permission.SET_ALARM") +
                    ",\n SET_ALWAYS_FINISH = " + isPermissionGranted(context, Manifest.permission.SET_ALWAYS_FINISH) +
                    ",\n SET_ANIMATION_SCALE = " + isPermissionGranted(context, Manifest.permission.SET_ANIMATION_SCALE) +
                    ",\n SET_DEBUG_APP = " + isPermissionGranted(context, Manifest.permission.SET_DEBUG_APP) +
                    ",\n deprecated SET_PREFERRED_APPLICATIONS = " + isPermissionGranted(context, Manifest.permission.SET_PREFERRED_APPLICATIONS) +
                    ",\n SET_PROCESS_LIMIT = " + isPermissionGranted(context, Manifest.permission.SET_PROCESS_LIMIT) +
                    ",\n SET_TIME = " + isPermissionGranted(context, Manifest.permission.SET_TIME) +
                    ",\n SET_TIME_ZONE = " + isPermissionGranted(context, Manifest.permission.SET_TIME_ZONE) +
                    ",\n SET_WALLPAPER = " + isPermissionGranted(context, Manifest.permission.SET_WALLPAPER) +
                    ",\n SET_WALLPAPER_HINTS = " + isPermissionGranted(context, Manifest.permission.SET_WALLPAPER_HINTS) +
                    ",\n SIGNAL_PERSISTENT_PROCESSES = " + isPermissionGranted(context, Manifest.permission.SIGNAL_PERSISTENT_PROCESSES) +
                    ",\n STATUS_BAR = " + isPermissionGranted(context, Manifest.permission.STATUS_BAR) +
                    ",\n SYSTEM_ALERT_WINDOW = " + isPermissionGranted(context, Manifest.permission.SYSTEM_ALERT_WINDOW) +
                    ",\n TRANSMIT_IR = " + isPermissionGranted(context, Manifest.permission.TRANSMIT_IR) +
                    ",\n UNINSTALL_SHORTCUT = " + isPermissionGranted(context, "com.android.launcher.permission.UNINSTALL_SHORTCUT") +
                    ",\n UPDATE_DEVICE_STATS = " + isPermissionGranted(context, Manifest.permission.UPDATE_DEVICE_STATS) +
                    ",\n USE_FINGERPRINT = " + isPermissionGranted(context, Manifest.permission.USE_FINGERPRINT) +
                    ",\n USE_SIP = " + isPermissionGranted(context, Manifest.permission.USE_SIP) +
                    ",\n VIBRATE = " + isPermissionGranted(context, Manifest.permission.VIBRATE) +
                    ",\n WAKE_LOCK = " + isPermissionGranted(context, Manifest.permission.WAKE_LOCK) +
                    ",\n WRITE_APN_SETTINGS = " + isPermissionGranted(context, Manifest.permission.WRITE_APN_SETTINGS) +
                    ",\n WRITE_CALENDAR = " + isPermissionGranted(context, Manifest.permission.WRITE_CALENDAR) +
                    ",\n WRITE_CALL_LOG = " + isPermissionGranted(context, Manifest.permission.WRITE_CALL_LOG) +
                    ",\n WRITE_CONTACTS = " + isPermissionGranted(context, Manifest.permission.WRITE_CONTACTS) +
                    ",\n WRITE_EXTERNAL_STORAGE = " + isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                    ",\n WRITE_GSERVICES = " + isPermissionGranted(context, Manifest.permission.WRITE_GSERVICES) +
                    ",\n WRITE_SECURE_SETTINGS = " + isPermissionGranted(context, Manifest.permission.WRITE_SECURE_SETTINGS) +
                    ",\n WRITE_SETTINGS = " + isPermissionGranted(context, Manifest.permission.WRITE_SETTINGS) +
                    ",\n WRITE_SYNC_SETTINGS = " + isPermissionGranted(context, Manifest.permission.WRITE_SYNC_SETTINGS) +
                    ",\n WRITE_VOICEMAIL = " + isPermissionGranted(context, "com.android.voicemail.permission.WRITE_VOICEMAIL"));
        } catch (Exception e) {
            // Catches every Exception, so a failure inside a permission check or the log writer
            // never reaches the caller; the exception's toString is appended after the method
            // name.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "logAllPermissionsStatus() Exception = " + e);
        }
    }
}
