/*
 * Shared constants used across the app: mostly string keys under which values are passed between
 * activities and fragments or stored as settings, plus small int codes and boolean defaults. A key
 * works only when the writer and the reader use the same constant, so changing a string value
 * makes data stored or sent under the old string unreadable under the new one. Each int group here
 * is a set of plain codes, and a receiver compares what it gets against these constants.
 */
package com.mivolin.core_1msmartphone.model.app;

public class Constants {


    /**
     * Key for a stored AppState; AppState.getState matches it by enum name and returns null for an
     * unknown name.
     */
    public final static String APP_STATE = "app_state";

    public static final String CHECKING_MODE = "checking_mode";

    // ключи для отправки сообщений между активностями и фрагментами
    public static final String SCAN_RESULT = "scan_result";
    public static final String IP = "ip";
    public static final String KEY = "key";
    public final static String CONTROLLER_IDENTIFIER = "controller_id_in_db";
    public static final String MESSAGES = "messages";

    public static final String REMOVE_SYSTEM_TYPE = "remove_system_type";
    /**
     * Codes sent under REMOVE_SYSTEM_TYPE: 1 removes the system and leaves the controllers as they
     * are, 0 also resets them.
     */
    public static int REMOVE_SYSTEM_WITHOUT_RESET_CONTROLLERS =1;
    public static int REMOVE_SYSTEM_AND_RESET_CONTROLLERS = 0;

    /**
     * Broadcast action strings work as intent actions, so the sender and the receiver filter must
     * use the same value.
     */
    public final static String BROADCAST_ACTION_MESSAGES_NEW_MESSAGE
            = "1m_smartphone_broadcast_actions_messages_new_message";

    public final static String NOTIFICATION_BROADCAST_CANCEL = "1m_smartphone_broadcast_notification_cancelled";


    // индексы фрагментов
    public final static int FRAGMENT_INDIVIDUAL_CONTROLLING = 0;
    public final static int FRAGMENT_GROUP_CONTROLLING = 1;
    public final static int FRAGMENT_INDIVIDUAL_CONTROLLING_LIST = 2;
    public final static int FRAGMENT_GROUP_CONTROLLING_LIST = 3;


    public static final String CHANNEL_HELP_INFO = "channel_help_info";
    public static final String COLOR = "init_color";
    public static final String COLOR_BRIGHTNESS = "color_brightness";
    public static final boolean SMALL_FIRST = true;


    public static final String TIME_ZONE_ID = "time_zone_id";

    /**
     * -1 is kept apart from the real types 0 and 1, so a device type not yet known is never
     * mistaken for a phone or a tablet.
     */
    public final static int ANDROID_DEVICE_TYPE_UNDEFINED = -1;
    public final static int ANDROID_DEVICE_TYPE_PHONE = 0;
    public final static int ANDROID_DEVICE_TYPE_TABLET = 1;
    /**
     * Key under which one of the three device type codes above is stored.
     */
    public final static String ANDROID_DEVICE_TYPE_LABEL = "android_device_type";

    public static final String WAS_THEME_CHANGED = "was_theme_changed";

    // значения по умолчанию для настроек отображения списка контроллеров
    public static final boolean SHOW_DEVICE_INFORM_ICONS_DEFAULT = true;
    public final static boolean SHOW_TIME_AT_CONTROLLERS_LIST_DEFAULT = false;


    // данные системы
    public static final String SYSTEM_ID = "system_id";
    public static final String SYSTEM_KEY = "system_key";
    public static final String SYSTEM_NAME = "system_name";

    public static final String CONTROLLER = "controller";
    public static final String CONTROLLERS = "controllers";

    public static final String SSID = "ssid";

    // для хранения пользовательского названия текущей сети в системе
    public static final String HOME_NETWORK_SSID = "home_network_ssid";

    public final static String IS_WIFI_WITH_INTERNET_AT_START = "is_wifi_with_internet_at_start";

    public static final String LOCAL_SSID = "local_ssid";
    public static final String LOCAL_BSSID = "local_bssid";

    public static final String CONTROLLER_HARDWARE = "controller_hardware";
    public final static String CONFIG_MODEL_DATA = "config_model_data";
    public final static String CONFIG_UI_DATA = "config_ui_data";
    public final static String CONTROLLERS_COUNT = "controllers_count";
    // идентификаторы контроллеров, для которых запрошены данные по модели протокола и конфигурации
    // пользовательского интерфейса
    public final static String CONTROLLERS_IDENTIFIERS = "controllers_identifiers";



    public static final String WAS_NOTIF_LOCATION_DISABLE = "was_notif_location_disable";
    public static final String WAS_NOTIF_LOCATION_DISABLE_SUNSET_SUNRISE = "was_notif_location_disable_sunset_sunrise";


    // для настроек голосовых команд
    public static final String VOICE_TAG_SYSTEM_KEY = "voice_tag_system_key";
    public static final String VOICE_TAG_CONTROLLER_ID_ID_IN_DB = "voice_tag_controller_id_in_db";
    public static final String VOICE_TAG_PARAM_NUMBER = "voice_tag_param_number";
    public static final String VOICE_TAG_GROUP_KEY = "voice_tag_group_key";
    public static final String VOICE_TAG_CHANNEL_NUMBER = "voice_tag_channel_number";
    public static final String VOICE_TAG_CHANNELS_GROUP_KEY = "voice_tag_channels_group_key";
    public static final String VOICE_TAG_CONTROLLER_MODE_KEY = "voice_tag_controller_mode_key";
    public static final String VOICE_RECOGNIZING_ACTIVITY_LANGUAGE = "voice_lang";

    /**
     * Language values are language tags made of a language and a region, as a recognizer expects
     * them.
     */
    public static final String VOICE_RECOGNIZING_ACTIVITY_LANGUAGE_RU
            = "ru-RU";
    public static final String VOICE_RECOGNIZING_ACTIVITY_LANGUAGE_UA
            = "uk-UA";
    public static final String VOICE_RECOGNIZING_ACTIVITY_LANGUAGE_EN
            = "en-US";

    public static final String VOICE_TAG_MASTER_ID = "voice_tag_master_id";
    public static final String VOICE_TAG_MASTER_TYPE = "voice_tag_master_type";

    public final static String CAN_COMMON_AND_INDIVIDUAL_TAGS = "voice_tag_can_common_and_individual_tags";

    public final static String VOICE_NEED_SHOW_HELP_OF_SETTING_VOICE_TAGS
            = "voice_need_show_tags_of_setting_voice_tags";

    public static final String VOICE_RECOGNIZING_TESTING_TAG =
            "voice_testing_tag";
    /**
     * Reasons export could not start: 0 when there is nothing to export, 1 when export of the
     * system is not allowed.
     */
    public final static int CODE_START_EXPORT_FAILED_NO_DATA_FOR_EXPORT = 0;
    public final static int CODE_START_EXPORT_FAILED_SYSTEM_EXPORT_DENIED = 1;


    // параметры текущей сессии обмена данными с центром
    public static final String PREF_SESSION_KEY = "_sk";
    public static final String PREF_SESSION_KEY_LIFETIME = "_sk_lt";

    /**
     * Keys written into exported data to record the app vendor and the protocol version.
     */
    public static final String EXPORT_APP_VENDOR = "app_vendor";
    public static final String EXPORT_PROTOCOL_VERSION = "protocol_version";

    public static final String CONTROL_GROUP_ID = "control_group_id";

    public static final String SCENARIO_KEY = "scenario_key";

    public static final String VISUAL_GROUP_KEY = "key_of_visual_group";
    public static final String VISUAL_GROUP_ITEMS = "items_of_visual_group";
}
