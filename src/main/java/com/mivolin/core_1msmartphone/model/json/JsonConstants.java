/*
 * Holds string constants named as JSON keys for files, controllers, systems, schedules, tariffs,
 * visual and control groups, channels, guard zones, parameters and notifications. The class
 * declares only static final String fields and no methods, so it keeps no state and needs no call
 * order. Fields marked public can be named from any package; the rest have package access and are
 * visible only to classes in this same package.
 */
package com.mivolin.core_1msmartphone.model.json;

/**
 * Every field is a compile-time constant, so Java copies its value into each class that uses it;
 * after changing a value, recompile all classes that refer to it or they keep the old string.
 */
public class JsonConstants
{
    /**
     * The public constants in this block are the ones code outside the package can name; most
     * constants further down have package access.
     */
    public static final String JSON_FILE_NAME = "file_name";
    public static final String JSON_FILE_DATA = "data";

    /**
     * "controller" is also the value of JSON_VISUAL_GROUP_ITEM_CONTROLLER_IDENTIFIER below; equal
     * values under different names are allowed, and editing one constant leaves the other
     * unchanged.
     */
    public static final String JSON_CONTROLLER = "controller";
    public static final String JSON_CONTROLLERS = "controllers";
    public static final String JSON_CONFIGS = "configs";
    public static final String JSON_SYSTEMS = "systems";
    public static final String JSON_NOTIFICATIONS = "notifications";
    public static final String JSON_NOTIFICATIONS_ADDRESSES = "notifications_addresses";
    public static final String JSON_NOTIFICATIONS_MESSAGES = "notifications_messages";
    public static final String JSON_COMMANDS = "commands";
    public static final String JSON_CONTROLLER_ICON = "device_icon";

    /**
     * Package access starts here; only four constants further down are public again:
     * JSON_COMMON_COMMAND_VOICE_TAGS, JSON_CONTROL_GROUPS, JSON_CHANNELS_GROUPS and TYPE.
     */
    static final String JSON_CONTROLLER_SYSTEM_KEY = "controller_system_key";
    static final String JSON_CONTROLLER_DESCRIPTION = "description";
    static final String JSON_CONTROLLER_HARDWARE_VERSION = "hardware_ver";
    static final String JSON_CONTROLLER_FIRMWARE_VERSION = "firmware_ver";
    static final String JSON_CONTROLLER_MAC_NET_INTERFACE = "mac_net";

    /**
     * "id" is shared with the control group, control group item, channel and channel command
     * constants; use the constant named for the object at hand so a later edit reaches only that
     * object's key.
     */
    static final String JSON_SYSTEM_ID = "id";
    static final String JSON_SYSTEM_NAME = "name";
    /*
    JSON_SYSTEM_NAME_BASE64 - это имя системы в кодировке base64.
     */
    static final String JSON_SYSTEM_NAME_BASE64 = "name_base64";
    /**
     * The key string alone is defined here; how the flags value is encoded is not fixed by this
     * class.
     */
    static final String JSON_SYSTEM_FLAGS = "flags";
    static final String JSON_SYSTEM_DESCRIPTION = "description";
    static final String JSON_SYSTEM_LOCATION_LATITUDE = "latitude";
    static final String JSON_SYSTEM_LOCATION_LONGITUDE = "longitude";
    static final String JSON_SYSTEM_TIME_ZONE = "time_zone";
    /**
     * Scheduler time zones and days are stored under separate keys; their inner fields use the
     * JSON_SCHEDULER_ constants defined below.
     */
    static final String JSON_SYSTEM_SCHEDULER_TIME_ZONES = "scheduler_time_zones";
    static final String JSON_SYSTEM_SCHEDULER_DAYS = "scheduler_days";
    static final String JSON_SYSTEM_VISUAL_GROUPS = "visual_groups";
    static final String JSON_SYSTEM_PERMISSIONS = "permissions";
    static final String JSON_SYSTEM_TARIFFS = "tariffs";
    static final String JSON_SYSTEM_CONTROLLERS_SEQUENCE = "controllers_sequence";
    static final String JSON_SYSTEM_CONTROLLERS_MACS = "controllers_macs";
    static final String JSON_SYSTEM_VOICE_TAGS = "voice_tags";
    static final String JSON_SYSTEM_IS_USER_SET_PASSWORD = "is_user_set_password";
    static final String JSON_SYSTEM_PASSWORD = "password";
    static final String JSON_SYSTEM_COMMON_COMMANDS = "cmmon_commands";
    static final String JSON_SYSTEM_CONNECTION_TYPE = "connection_type";
    static final String JSON_SYSTEM_NET_MASK_CONNECTION_TYPE_HOME_NETWORK = "net_mask_connection_type_home_network";
    /**
     * These two values equal JSON_CONTROLLER_HOME_NET_SSID and JSON_CONTROLLER_HOME_NET_PASSWORD,
     * so system and controller entries use the same spellings for these fields.
     */
    static final String JSON_SYSTEM_HOME_NETWORK_SSID = "home_network_ssid";
    static final String JSON_SYSTEM_HOME_NETWORK_PASSWORD = "home_network_password";
    static final String JSON_CONFIGS_CONFIG_PACKET_DATA = "config_packed_data";
    static final String JSON_CONFIGS_TITLES_OF_SCENARIOS = "titles_of_scenarios";

    /**
     * Public, unlike its four sub-key constants that follow, which package code alone can use.
     */
    public static final String JSON_COMMON_COMMAND_VOICE_TAGS = "common_commands_voice_tags";
    static final String JSON_COMMON_COMMAND_VOICE_TAGS_COMMAND_KEY = "command_key";
    /**
     * "voice_tags" is also the value of the system, control group, controller, channel, channel
     * command and parameter voice tag constants.
     */
    static final String JSON_COMMON_COMMAND_VOICE_TAGS_VOICE_TAGS = "voice_tags";
    static final String JSON_COMMON_COMMAND_VOICE_TAGS_MASTER_TYPE = "master_type";
    /**
     * "commands" matches JSON_COMMANDS, JSON_CONTROLLER_COMMANDS and JSON_CONTROL_GROUP_COMMANDS
     * as well.
     */
    static final String JSON_COMMON_COMMAND_VOICE_TAGS_MASTER_TYPE_COMMANDS = "commands";

    /**
     * "number" recurs for time zones, visual groups and their items, tariffs, channels, guard
     * zones and parameters; each is a separate constant.
     */
    static final String JSON_SCHEDULER_DAY_NUMBER = "number";
    static final String JSON_SCHEDULER_DAY_TIME_ZONES_NUMBERS = "time_zones_numbers";
    static final String JSON_SCHEDULER_DAY_DATE_DATA = "date_data";

    /**
     * Each time zone's start and end use separate hour and minute keys, four in all.
     */
    static final String JSON_SCHEDULER_TIME_ZONE_NUMBER = "number";
    static final String JSON_SCHEDULER_TIME_ZONE_TARIFF_NUMBER = "tariff_number";
    static final String JSON_SCHEDULER_TIME_ZONE_START_TIMER_HOUR = "start_time_hour";
    static final String JSON_SCHEDULER_TIME_ZONE_START_TIME_MINUTE = "start_time_minute";
    static final String JSON_SCHEDULER_TIME_ZONE_END_TIME_HOUR = "end_time_hour";
    static final String JSON_SCHEDULER_TIME_ZONE_END_TIME_MINUTE = "end_time_minute";

    /**
     * "key" is one of the most reused values here; the control group, channel, channel command,
     * guard zone, notification and system key constants hold the same string.
     */
    static final String JSON_VISUAL_GROUP_KEY = "key";
    static final String JSON_VISUAL_GROUP_NAME = "name";
    static final String JSON_VISUAL_GROUP_TYPE = "type";
    static final String JSON_VISUAL_GROUP_NUMBER_FOR_DISPLAY = "number";
    static final String JSON_VISUAL_GROUP_ITEMS = "items";

    static final String JSON_VISUAL_GROUP_ITEM_NUMBER_FOR_DISPLAY = "number";
    static final String JSON_VISUAL_GROUP_ITEM_CONTROLLER_IDENTIFIER = "controller";

    static final String JSON_TARIFF_NUMBER = "number";
    static final String JSON_TARIFF_NAME = "name";
    static final String JSON_TARIFF_VALUE = "value";
    static final String JSON_TARIFF_VALUE_MEA = "value_mea";

    /**
     * Tariff color and factor sit beside number, name, value and value_mea as further keys of a
     * tariff entry.
     */
    static final String JSON_TARIFF_COLOR = "color";

    static final String JSON_TARIFF_FACTOR = "factor";

    static final String JSON_REMOVE_WIFI_AFTER_APP_EXIT = "remove_wifi";

    static final String JSON_CONTROLLER_UID = "uid";
    static final String JSON_CONTROLLER_LAST_SUCCESS_SECRET_KEY = "last_success_secret_key";
    static final String JSON_CONTROLLER_MAC = "mac";
    static final String JSON_CONTROLLER_ID_OF_CREATOR = "controller_id_of_creator";
    static final String JSON_CONTROLLER_ID_IN_SYSTEM = "controller_id_in_system";
    static final String JSON_CONTROLLER_PASSWORD_HASH = "password_hash";
    /**
     * "alias_base64" and "alias" are distinct strings, so a JSON object can hold both at once
     * without one key overwriting the other; the same holds for name/name_base64 and
     * title/title_base64 pairs.
     */
    static final String JSON_CONTROLLER_ALIAS_BASE64 = "alias_base64";
    static final String JSON_CONTROLLER_HOME_NETWORK_STATUS = "home_network_status";
    static final String JSON_CONTROLLER_CHANNELS = "channels";
    static final String JSON_CONTROLLER_COMMANDS = "commands";
    static final String JSON_CONTROLLER_GUARD_ZONES = "guard_zones";
    static final String JSON_CONTROLLER_UID_CREATION_TIME_CONFIRMED = "uid_creation_time_confirmed";
    static final String JSON_CONTROLLER_ID_CONFIRMED = "controller_id_confirmed";
    static final String JSON_CONTROLLER_IMAGE = "image";
    static final String JSON_CONTROLLER_PARTNER_ID = "partner_id";

    /**
     * Public, so control group data can be located by this key from outside the package.
     */
    public static final String JSON_CONTROL_GROUPS = "control_groups";
    static final String JSON_CONTROL_GROUP_ID = "id";
    static final String JSON_CONTROL_GROUP_NAME = "name";
    static final String JSON_CONTROL_GROUP_NAME_BASE64 = "name_base64";
    static final String JSON_CONTROL_GROUP_SYSTEM_ID = "system_id";
    static final String JSON_CONTROL_GROUP_SYSTEM_KEY = "system_key";
    static final String JSON_CONTROL_GROUP_KEY = "key";
    static final String JSON_CONTROL_GROUP_TYPE = "type";
    static final String JSON_CONTROL_GROUP_PERMISSIONS = "permissions";
    static final String JSON_CONTROL_GROUP_ITEMS = "items";
    static final String JSON_CONTROL_GROUP_COMMANDS = "commands";
    static final String JSON_CONTROL_GROUP_VOICE_TAGS = "voice_tags";
    static final String JSON_CONTROLLER_ALIAS = "alias";
    static final String JSON_CONTROLLER_SSID = "ssid";
    static final String JSON_CONTROLLER_SSID_HASH = "ssid_hash";
    static final String JSON_CONTROLLER_STATUS = "status";
    static final String JSON_CONTROLLER_HOME_NET_SSID = "home_network_ssid";
    static final String JSON_CONTROLLER_HOME_NET_PASSWORD = "home_network_password";
    /**
     * "commands_voice_tags" is shared by this constant, JSON_PARAM_COMMANDS_VOICE_TAGS and
     * JSON_CHANNEL_COMMANDS_VOICE_TAGS.
     */
    static final String JSON_CONTROLLER_COMMANDS_VOICE_TAGS = "commands_voice_tags";
    static final String JSON_CONTROLLER_VOICE_TAGS = "voice_tags";
    static final String JSON_CONTROLLER_NEED_SEND_PARAMS = "need_send_params";
    /**
     * Although it sits among controller constants, this is the system key, and its value is the
     * common "key".
     */
    static final String JSON_SYSTEM_KEY = "key";
    static final String JSON_CHANNELS_OF_GROUPS_NUMBER_IN_GROUP = "number_in_group";
    public static final String JSON_CHANNELS_GROUPS = "channels_groups";
    static final String JSON_CHANNELS_GROUP_ID_FOR_GROUPS_DATA = "channels_group_id_for_groups_data";
    /**
     * These channel group values carry a channels_group_ prefix, so they differ from the plain
     * "key", "name" and "voice_tags" used by channels.
     */
    static final String JSON_CHANNELS_GROUP_KEY = "channels_group_key";
    static final String JSON_CHANNELS_GROUP_NAME = "channels_group_name";
    static final String JSON_CHANNELS_GROUP_CODE_OF_TYPE = "channels_group_type";
    static final String JSON_CHANNELS_GROUP_VOICE_TAGS = "channels_group_voice_tags";
    static final String JSON_PARAM_COMMANDS_VOICE_TAGS = "commands_voice_tags";
    static final String JSON_CHANNEL_NUMBER = "number";
    static final String JSON_CHANNEL_NAME = "name";
    static final String JSON_CHANNEL_NAME_BASE64 = "name_base64";
    static final String JSON_CHANNEL_TYPE = "channel_type";
    static final String JSON_CHANNEL_MEASURE = "measure";
    static final String JSON_CHANNEL_ACTIVE = "active";
    static final String JSON_CHANNEL_VOICE_TAGS = "voice_tags";
    static final String JSON_CHANNEL_COMMANDS_VOICE_TAGS = "commands_voice_tags";
    static final String JSON_CHANNEL_COMMAND_ALIAS = "alias";
    static final String JSON_CHANNEL_COMMAND_ALIAS_BASE64 = "alias_base64";
    static final String JSON_CHANNEL_COMMAND_VALUE = "value";
    static final String JSON_CHANNEL_COMMAND_TYPE = "type";
    static final String JSON_CHANNEL_COMMAND_VOICE_TAGS = "voice_tags";
    static final String JSON_CHANNEL_COMMAND_PERMISSIONS = "permissions";
    static final String JSON_CHANNEL_VALUE = "value";
    static final String JSON_CHANNEL_PERMISSION = "permissions";
    static final String JSON_CHANNEL_ID = "id";
    static final String JSON_CHANNEL_KEY = "key";
    static final String JSON_CHANNEL_COMMAND_ID = "id";
    static final String JSON_CHANNEL_COMMAND_KEY = "key";
    static final String JSON_CHANNEL_COMMAND_CODE = "code";
    /**
     * "systemId" and "channelId" are camelCase while the neighbouring system_key and channel_key
     * use underscores; JSON keys are case-sensitive, so the exact spellings here are what gets
     * matched.
     */
    static final String JSON_CHANNEL_COMMAND_SYSTEM_ID = "systemId";
    static final String JSON_CHANNEL_COMMAND_SYSTEM_KEY = "system_key";
    static final String JSON_CHANNEL_COMMAND_CHANNEL_ID = "channelId";
    static final String JSON_CHANNEL_COMMAND_CHANNEL_KEY = "channel_key";
    static final String JSON_GUARD_ZONE_NUMBER = "number";
    static final String JSON_GUARD_ZONE_NUMBER_FOR_DISPLAY = "number_for_display";
    static final String JSON_GUARD_ZONE_ALIAS = "alias";
    /**
     * "channels_numbers" holds channel numbers, apart from the guard zone's own "number" and
     * "number_for_display".
     */
    static final String JSON_GUARD_ZONE_CHANNELS_NUMBERS = "channels_numbers";
    static final String JSON_GUARD_ZONE_KEY = "key";
    static final String JSON_CONTROLLER_PARAMETERS = "params";
    static final String JSON_PARAM_NUMBER = "number";
    static final String JSON_PARAM_TITLE = "title";
    static final String JSON_PARAM_TITLE_BASE64 = "title_base64";
    static final String JSON_PARAM_VALUE = "value";
    static final String JSON_PARAM_SPEECH_TAG = "speech_tag";
    static final String JSON_PARAM_VOICE_TAGS = "voice_tags";
    static final String JSON_CONTROL_GROUP_ITEM_CHANNELS_KEYS = "channels_keys";
    static final String JSON_CONTROL_GROUP_ITEM_CHANNELS_IDS = "channels_ids";
    static final String JSON_CONTROL_GROUP_ITEM_PERMISSIONS = "permissions";
    static final String JSON_CONTROL_GROUP_ITEM_ID = "id";
    /**
     * The only constant without the JSON_ prefix; its value "type" equals the visual group,
     * control group, channel command and notification address type constants.
     */
    public static final String TYPE = "type";
    static final String JSON_NOTIFICATION_KEY = "key";
    static final String JSON_NOTIFICATION_PROVIDER_CODE = "provider_code";
    static final String JSON_NOTIFICATION_VISUAL_TYPE = "visual_type";
    static final String JSON_NOTIFICATION_ADDRESS_TITLE = "title";
    /**
     * The values are "type" and "provider", not "type_code" and "provider_code"; only the
     * notification itself uses "provider_code".
     */
    static final String JSON_NOTIFICATION_ADDRESS_TYPE_CODE = "type";
    static final String JSON_NOTIFICATION_ADDRESS_PROVIDER_CODE = "provider";
    static final String JSON_NOTIFICATION_ADDRESS_VALUE = "value";
    static final String JSON_NOTIFICATION_ADDRESSES_KEYS = "addresses_keys";
    static final String JSON_NOTIFICATION_MESSAGE_KEY = "message_key";
    static final String JSON_NOTIFICATION_MESSAGE_VALUE = "value";
    static final String JSON_NOTIFICATION_MESSAGE_KEY_OF_MESSAGE = "key";
    /**
     * JSON_NOTIFICATION_ADDRESS_KEY and JSON_NOTIFICATION_MESSAGE_KEY_OF_MESSAGE are both "key",
     * while JSON_NOTIFICATION_MESSAGE_KEY is the different key "message_key" despite its similar
     * name.
     */
    static final String JSON_NOTIFICATION_ADDRESS_KEY = "key";
}
