/*
 * Creates and versions the SQLite database that holds controllers, systems, channels, groups,
 * commands, tariffs and scheduler data. One lazily built instance is shared through getInstance.
 * The Android open helper calls onCreate when the file has no schema yet, and onUpgrade when the
 * stored version is below DB_VERSION. onCreate keeps the passed database in a field so that the
 * builders taking no argument can use it, then issues one CREATE TABLE per table. onUpgrade adds,
 * version by version, the tables an older file lacks, and logs any failure instead of passing it
 * on.
 */
package com.mivolin.core_1msmartphone.model.controllers.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

/**
 * Column names are package-private so other classes in this package can build queries with the
 * same strings. Several constants share one string, for example "type", "name", "alias",
 * "permissions" and "system_id", so they are interchangeable wherever that column exists.
 */
public class ControllersDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "1m_" + "ControllersDbHelper";
    /**
     * Prefix for every line this class writes to the app log, so entries from onCreate and
     * onUpgrade can be told apart from other classes.
     */
    private static final String TAG_LOG = "ControllersDbHelper ";

    /**
     * File name given to the open helper; changing it makes the helper open or create a different,
     * empty file rather than rename the existing one.
     */
    public static final String DB_NAME = "controllers.db";

    /**
     * Schema version stored in the file. Raising it makes the helper call onUpgrade with the old
     * number on the next open, so each raise needs a matching oldVersion block in onUpgrade and
     * the same change in the builders that onCreate runs.
     */
    private static final int DB_VERSION = 35;

    /**
     * Built on the first getInstance call and never replaced, so every caller shares this one
     * helper and the database it opens.
     */
    private static ControllersDbHelper controllersDbHelper;

    /**
     * Set only in onCreate and read by createTables and the builders that take no database
     * argument, so those builders work only while onCreate is running; onUpgrade does not touch it
     * and passes its own db to each builder instead.
     */
    private SQLiteDatabase dbGlobal;

    /**
     * Synchronizing the whole method means two threads calling it for the first time cannot both
     * see null and build two helpers; later calls take the lock and return the same object.
     */
    public static synchronized ControllersDbHelper getInstance(){
        if (controllersDbHelper == null) {
            controllersDbHelper = new ControllersDbHelper();
        }
        return controllersDbHelper;
    }

    /**
     * Private, so instances come only from getInstance. The context comes from AppCore, and null
     * selects the default cursor factory. The file is not opened here but on the first
     * getReadableDatabase or getWritableDatabase call, which is when onCreate or onUpgrade runs.
     */
    private ControllersDbHelper(){
        super(AppCore.getContext(), DB_NAME, null, DB_VERSION);
    }

    /**
     * Every table declares _id as an integer primary key, which SQLite treats as the row id, so an
     * insert that leaves it out gets a new unique value.
     */
    final static String COL_ID = "_id";

    // таблицы для управления приборами:
    // прибор, ключи прибора, каналы, группы
    // таблицы для работы с группами
    final static String TABLE_PARAMS = "parameters";
    final static String COL_PARAM_NUMBER = "number";
    final static String COL_PARAM_TITLE = "title";
    final static String COL_PARAM_VALUE = "value";

    final static String TABLE_CHANNELS = "channels";
    final static String COL_CHANNEL_NUMBER = "channel_number";
    final static String COL_CHANNEL_TYPE = "type";
    final static String COL_CHANNEL_NAME = "name";
    final static String COL_VALUE = "value";
    final static String COL_IMPULSE = "impulse";
    final static String COL_ACTIVE = "active";
    final static String COL_PERMISSIONS = "permissions";
    final static String COL_CHANNEL_ID = "channel_id";
    final static String COL_CHANNEL_IMAGE = "image";

    /**
     * Used only by channels_of_groups, where it pairs with key_of_group.
     */
    final static String COL_CHANNEL_KEY = "channel_key";

    final static String TABLE_VISUAL_GROUPS = "visual_groups";
    final static String COL_GROUP_KEY = "group_key";
    final static String COL_GROUP_TYPE = "type";
    final static String COL_NAME = "name";
    final static String COL_NUMBER_FOR_DISPLAY = "number_for_display";

    final static String TABLE_VISUAL_GROUPS_ITEMS = "visual_groups_items";
    final static String COL_CONTROLLER_IDENTIFIER = "controller_identifier";

    final static String TABLE_GUARD_ZONES = "guard_zones";
    final static String COL_KEY = "key";
    final static String COL_ALIAS = "alias";
    final static String COL_CHANNELS_NUMBERS = "channels_numbers";
    final static String COL_NUMBER = "number";

    final static String TABLE_CONTROL_GROUPS = "control_groups";
    final static String COL_CONTROL_GROUP_KEY = "control_group_key";
    final static String COL_CONTROL_GROUP_DATA = "control_group_data";
    final static String COL_CONTROL_GROUP_NAME = "name";
    final static String COL_CONTROL_GROUP_TYPE = "type";
    final static String COL_CONTROL_GROUP_PERMISSIONS = "permissions";
    final static String COL_CONTROL_GROUP_DATA_V2 = "control_group_data_v2";

    final static String TABLE_CHANNELS_COMMANDS = "channel_commands";
    final static String COL_COMMAND_ID = "command_id";
    final static String COL_COMMAND_DATA = "command_data";
    final static String COL_COMMAND_KEY = "command_key";
    final static String COL_COMMAND_TYPE = "type";
    final static String COL_COMMAND_ALIAS = "alias";
    final static String COL_COMMAND_CHANNEL = "channel";
    final static String COL_COMMAND_VALUE = "value";
    final static String COL_COMMAND_CODE = "code";
    final static String COL_COMMAND_PERMISSION = "permission";

    final static String TABLE_CONTROL_GROUP_ITEMS = "control_groups_items";
    final static String COL_CONTROL_GROUP_ITEM_ID = "item_id";
    final static String COL_CONTROL_GROUP_ITEM_NAME = "name";
    final static String COL_CONTROL_GROUP_ITEM_SYSTEM_KEY = "system_key";
    final static String COL_CONTROL_GROUP_ITEM_CHANNELS_KEYS = "channels_keys";
    final static String COL_CONTROL_GROUP_ITEM_PERMISSIONS = "permissions";

    final static String TABLE_GROUPS_OF_CHANNELS = "groups_of_channels";
    final static String COL_KEY_OF_GROUP = "key_of_group";
    final static String COL_GROUP_ID_GROUPS_DATA = "id_for_groups_data";

    final static String TABLE_CHANNELS_OF_GROUPS= "channels_of_groups";
    final static String COL_NUMBER_IN_GROUP = "number_in_group";
    final static String COL_CONTROLLER_ID_IN_DB = "controller_id_in_db";

    final static String TABLE_DIRECT_CONTROL_CONTROLLERS = "direct_control_controllers";
    final static String COL_CONTROLLER_DATA = "controller_data";
    final static String COL_HOME_NET_SSID_HASH = "home_net_ssid";
    final static String COL_HOME_NET_PASS_HASH = "home_net_pass";
    final static String COL_HOME_NET_DATA = "home_net_data";
    /**
     * Private, unlike the other column names, so only the systems table definition in this class
     * refers to it.
     */
    private final static String COL_SYSTEM_DATA = "system_data";
    final static String COL_SYSTEM_SECRET_KEY = "secret_key";
    final static String COL_ID_IN_SYSTEM = "id_in_system";
    final static String COL_ID_OF_CREATOR = "id_of_creator";
    final static String COL_ID_CONFIRMED = "id_confirmed";
    final static String COL_ID_CREATION_TIME = "id_creation_time";
    final static String COL_ID_CREATION_TIME_CONFIRMED = "id_creation_time_confirmed";
    final static String COL_REMOVE_WIFI = "remove_wifi";
    final static String COL_PARTNER_ID = "partner_id";
    final static String COL_MAC_NET_INTERFACE = "mac_net_interface";
    final static String COL_UI_FLAGS = "ui_flags";
    final static String COL_MAC = "mac";
    final static String COL_CONTROLLER_NAME = "name";
    final static String COL_CONTROLLER_HOME_NETWORK_SSID = "home_network_ssid";
    final static String COL_CONTROLLER_HOME_NETWORK_PASSWORD = "home_network_password";
    final static String COL_CONTROLLER_IP_IN_MASTER_NETWORK = "ip_in_master_network";
    final static String COL_CONTROLLER_STATUS = "status";
    final static String COL_CONTROLLER_HOME_NETWORK_STATUS = "home_network_status";
    final static String COL_CONTROLLER_ALIAS = "alias";
    final static String COL_CONTROLLER_IMAGE = "image";
    final static String COL_CONTROLLER_HARDWARE = "hardware";
    final static String COL_CONTROLLER_FIRMWARE = "firmware";
    /**
     * COL_CONTROLLER_SYSTEM_ID and COL_SYSTEM_ID hold the same string, so either one names the
     * system_id column of the controllers and systems tables.
     */
    final static String COL_CONTROLLER_SYSTEM_ID = "system_id";
    final static String COL_SYSTEM_ID = "system_id";
    final static String COL_CONTROLLER_DESCRIPTION = "description";
    final static String COL_SSID = "ssid";
    // последний адрес шлюза, который управлял прибором
    final static String COL_CONTROLLER_PREV_GATE_MAC_FOR_CONNECTION_TO_THIS_CONTROLLER = "prev_gate_mac";
    final static String COL_CONTROLLER_LAST_SUCCESS_SECRET_KEY = "last_success_secret_key";
    final static String COL_CONTROLLER_STATE = "state";
    final static String COL_CONTROLLER_NEED_SEND_PARAMS = "need_send_params";

    final static String TABLE_DIRECT_CONTROL_SYSTEMS = "direct_control_systems";
    final static String COL_SYSTEM_KEY = "system_key";
    final static String COL_SYSTEM_NAME = "name";
    final static String COL_SYSTEM_DESCRIPTION = "description";
    final static String COL_SYSTEM_PASSWORD = "password";
    final static String COL_SYSTEM_NET_SSID = "net_ssid";
    final static String COL_SYSTEM_NET_PASSWORD = "net_password";
    final static String COL_SYSTEM_USER_SET_PASSWORD = "user_set_password";
    final static String COL_SYSTEM_PERMISSIONS = "permissions";

    final static String TABLE_TARIFFS = "tariffs";
    final static String COL_NUMBER_IN_CONTROLLER = "number_in_controller";
    final static String COL_FACTOR = "factor";
    final static String COL_COLOR = "color";

    final static String TABLE_SCHEDULER_TIME_ZONES = "scheduler_time_zones";
    final static String COL_START_TIME_HOUR = "start_time_hour";
    final static String COL_START_TIME_MINUTE = "start_time_minute";
    final static String COL_END_TIME_HOUR = "end_time_hour";
    final static String COL_END_TIME_MINUTE = "end_time_minute";
    final static String COL_TARIFF_NUMBER = "tariff_number";

    final static String TABLE_SCHEDULER_DAYS = "scheduler_days";
    final static String COL_TIME_ZONE_NUMBERS = "time_zone";
    final static String COL_DATE_DATA = "date_data";


    /**
     * A column of the controllers table, where it is declared integer, although it is declared
     * beside the allowable-values names.
     */
    final static String COL_CHANNELS_AT_SCREEN_LIST = "channels_at_list";
    final static String TABLE_ALLOWABLE_VALUES_OF_CHANNELS = "allowable_channels_values";
    final static String COL_TAG = "tag";
    final static String COL_POSITION = "position";
    final static String COL_VALUE_STR = "value_str";
    final static String COL_VALUE_MEA = "value_mea";

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Runs once on a file with no schema. The helper wraps it in a transaction, so if any
        // statement throws, no table is kept, no version is recorded and the next open tries
        // again.
        MivoLinLogWriter.getInstance().addLog( TAG_LOG + "onCreate()  ");

        // Must be assigned before createTables, because most builders it calls read dbGlobal; the
        // rest receive the same object as an argument.
        dbGlobal = db;
        createTables();
    }

    /**
     * Creates all sixteen tables of the current schema in one pass, including the ones onUpgrade
     * adds for older files, so a fresh install never goes through onUpgrade. No table declares a
     * foreign key, so SQLite accepts the statements in any order.
     */
    private void createTables(){
        // таблица для управления приборами
        createTableDirectControl();

        // таблица для управления системами
        createTableDirectControlSystems();

        // таблица для управления группами управления
        createTableControlGroups();

        // таблица для хранения команд каналов
        createTableChannelCommands();

        createTableOfGroupsOfChannels(dbGlobal);

        createTableOfChannelsOfGroups(dbGlobal);

        createTableOfVisualGroups(dbGlobal);

        createTableOfVisualGroupsItems(dbGlobal);

        createTableOfAllowableValuesOfChannels(dbGlobal);

        createTableOfGuardZones(dbGlobal);

        createTableOfChannels(dbGlobal);

        createTableOfParams(dbGlobal);

        createTableOfControlGroupsItems(dbGlobal);

        createTableOfTariffs(dbGlobal);

        createTableOfSchedulerDays(dbGlobal);

        createTableOfSchedulerTimeZones(dbGlobal);
    }

    /**
     * One row per controller with its mac, identity in a system, network data, UI flags, hardware
     * and firmware numbers and state. It holds both system_key as text and system_id as an
     * integer. Every column entry ends with a comma except ssid, so a new column has to go before
     * ssid or the comma has to move.
     */
    private void createTableDirectControl(){
        dbGlobal.execSQL(
            "create table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " ("
                + COL_ID + " integer primary key,"
                + COL_MAC + " text, "
                + COL_CONTROLLER_DATA + " text, "
                + COL_HOME_NET_SSID_HASH + " text, "
                + COL_HOME_NET_PASS_HASH + " text, "
                + COL_HOME_NET_DATA + " text, "
                + COL_SYSTEM_KEY + " text, "
                + COL_ID_IN_SYSTEM + " integer, "
                + COL_ID_OF_CREATOR + " text, "
                + COL_ID_CONFIRMED + " integer, "
                + COL_ID_CREATION_TIME + " integer, "
                + COL_ID_CREATION_TIME_CONFIRMED + " integer, "
                + COL_REMOVE_WIFI + " integer, "
                + COL_PARTNER_ID + " integer, "
                + COL_MAC_NET_INTERFACE + " text, "
                + COL_CHANNELS_AT_SCREEN_LIST + " integer, "
                + COL_UI_FLAGS + " integer, "

                + COL_CONTROLLER_NAME + " text, "
                + COL_CONTROLLER_HOME_NETWORK_SSID + " text, "
                + COL_CONTROLLER_HOME_NETWORK_PASSWORD + " text, "
                + COL_CONTROLLER_IP_IN_MASTER_NETWORK + " text, "
                + COL_CONTROLLER_STATUS + " text, "
                + COL_CONTROLLER_HOME_NETWORK_STATUS + " text, "
                + COL_CONTROLLER_ALIAS + " text, "
                + COL_CONTROLLER_IMAGE + " text, "
                + COL_CONTROLLER_HARDWARE + " integer, "
                + COL_CONTROLLER_FIRMWARE + " integer, "
                + COL_SYSTEM_ID + " integer, "
                + COL_CONTROLLER_DESCRIPTION + " text, "
                + COL_CONTROLLER_PREV_GATE_MAC_FOR_CONNECTION_TO_THIS_CONTROLLER + " text, "
                + COL_CONTROLLER_LAST_SUCCESS_SECRET_KEY + " text, "
                + COL_CONTROLLER_STATE + " text, "
                + COL_CONTROLLER_NEED_SEND_PARAMS + " integer, "

                + COL_SSID + " text "

                + " );"
        );
    }

    /**
     * Each system row carries its id, key, name, description, password and network credentials.
     * secret_key is a text column, so a key has to be kept in textual form, such as the hex string
     * that ControllersDbUtils.secretKeyToStr produces. user_set_password and permissions are
     * integers.
     */
    private void createTableDirectControlSystems(){
        dbGlobal.execSQL(
                "create table " + TABLE_DIRECT_CONTROL_SYSTEMS + " ("
                        + COL_ID + " integer primary key,"
                        + COL_SYSTEM_ID + " integer, "
                        + COL_SYSTEM_DATA + " text, "
                        + COL_SYSTEM_KEY + " text, "
                        + COL_SYSTEM_NAME + " text, "
                        + COL_SYSTEM_DESCRIPTION + " text, "
                        + COL_SYSTEM_PASSWORD + " text, "
                        + COL_SYSTEM_NET_SSID + " text, "
                        + COL_SYSTEM_NET_PASSWORD + " text, "
                        + COL_SYSTEM_SECRET_KEY + " text, "
                        + COL_SYSTEM_USER_SET_PASSWORD + " integer, "
                        + COL_SYSTEM_PERMISSIONS + " integer "
                        + " );"
        );
    }

    /**
     * Binds the shared builder to dbGlobal, so it is valid only during onCreate; the builder
     * itself takes the database as a parameter.
     */
    private void createTableControlGroups(){
        createTableControlGroupsInDb(dbGlobal);
    }

    /**
     * Same binding as the control-groups wrapper, and so also valid only while dbGlobal is set by
     * onCreate.
     */
    private void createTableChannelCommands(){
        createTableChannelCommandsInDb(dbGlobal);
    }

    /**
     * A control group is stored under its own key next to the key of its system; its payload goes
     * into control_group_data_v2 as text, and permissions is an integer.
     */
    private void createTableControlGroupsInDb(SQLiteDatabase db){
        db.execSQL(
                "create table " + TABLE_CONTROL_GROUPS + " ("
                        + COL_ID + " integer primary key,"
                        + COL_SYSTEM_KEY + " text, "
                        + COL_CONTROL_GROUP_KEY + " text, "
                        + COL_CONTROL_GROUP_DATA_V2 + " text, "
                        + COL_CONTROL_GROUP_NAME + " text, "
                        + COL_CONTROL_GROUP_TYPE + " text, "
                        + COL_CONTROL_GROUP_PERMISSIONS + " integer "
                        + " );"
        );
    }

    /**
     * Command rows carry system_key and command_key as text; channel is also text, while value,
     * code and permission are integers.
     */
    private void createTableChannelCommandsInDb(SQLiteDatabase db){
        db.execSQL(
                "create table " + TABLE_CHANNELS_COMMANDS + " ("
                        + COL_ID + " integer primary key,"
                        + COL_SYSTEM_KEY + " text, "
                        + COL_COMMAND_KEY + " text, "
                        + COL_COMMAND_TYPE + " text, "
                        + COL_COMMAND_ALIAS + " text, "
                        + COL_COMMAND_CHANNEL + " text, "
                        + COL_COMMAND_VALUE + " integer, "
                        + COL_COMMAND_CODE + " integer, "
                        + COL_COMMAND_PERMISSION + " integer "
                        + " );"
        );
    }

    /**
     * Visual groups are keyed by group_key and system_key; type is declared integer here, and
     * number_for_display is an integer.
     */
    private void createTableOfVisualGroups(SQLiteDatabase db){
        db.execSQL(
            "create table " + TABLE_VISUAL_GROUPS + " ("
                + COL_ID + " integer primary key,"
                + COL_GROUP_KEY + " text, "
                + COL_SYSTEM_KEY + " text, "
                + COL_GROUP_TYPE + " integer, "
                + COL_NAME + " text, "
                + COL_NUMBER_FOR_DISPLAY + " integer "
                + " );"
        );
    }

    /**
     * Links a visual group, through group_key, to a controller identifier, and gives each link its
     * own number_for_display.
     */
    private void createTableOfVisualGroupsItems(SQLiteDatabase db){
        db.execSQL(
            "create table " + TABLE_VISUAL_GROUPS_ITEMS + " ("
                + COL_ID + " integer primary key,"
                + COL_GROUP_KEY + " text, "
                + COL_CONTROLLER_IDENTIFIER + " text, "
                + COL_NUMBER_FOR_DISPLAY + " integer "
                + " );"
        );
    }

    /**
     * A row is tied to a channel by the pair of controller identifier and channel number, with a
     * text value, a tag and an integer position. No unique constraint is declared, so nothing in
     * the schema keeps that pair unique.
     */
    private void createTableOfAllowableValuesOfChannels(SQLiteDatabase db){
        db.execSQL(
                "create table " + TABLE_ALLOWABLE_VALUES_OF_CHANNELS + " ("
                        + COL_ID + " integer primary key,"
                        + COL_CONTROLLER_IDENTIFIER + " text, "
                        + COL_CHANNEL_NUMBER + " integer, "
                        + COL_VALUE_STR + " text, "
                        + COL_TAG + " text, "
                        + COL_POSITION + " integer "
                        + " );"
        );
    }

    /**
     * channels_numbers is a single text column, so a zone's channel numbers have to be packed into
     * one string; key and alias are text, and number and number_for_display are integers.
     */
    private void createTableOfGuardZones(SQLiteDatabase db){
        db.execSQL(
            "create table " + TABLE_GUARD_ZONES + " ("
                + COL_ID + " integer primary key,"
                + COL_KEY + " text, "
                + COL_ALIAS + " text, "
                + COL_CONTROLLER_IDENTIFIER + " text, "
                + COL_CHANNELS_NUMBERS + " text, "
                + COL_NUMBER + " integer, "
                + COL_NUMBER_FOR_DISPLAY + " integer "
                + " );"
        );
    }

    /**
     * A channel row names its controller by identifier and carries a channel number, plus a
     * separate integer channel_id. Value, impulse, active and permissions are integers, and image
     * is text.
     */
    private void createTableOfChannels(SQLiteDatabase db){
        db.execSQL(
            "create table " + TABLE_CHANNELS + " ("
                + COL_ID + " integer primary key,"
                + COL_CONTROLLER_IDENTIFIER + " text, "
                + COL_CHANNEL_NUMBER + " integer, "
                + COL_CHANNEL_TYPE + " integer, "
                + COL_CHANNEL_NAME + " text, "
                + COL_VALUE + " integer, "
                + COL_IMPULSE + " integer, "
                + COL_ACTIVE + " integer, "
                + COL_PERMISSIONS + " integer, "
                + COL_CHANNEL_ID + " integer, "
                + COL_CHANNEL_IMAGE + " text "
                + " );"
        );
    }

    /**
     * Numbered parameters with a title and an integer value, grouped per controller by its
     * identifier.
     */
    private void createTableOfParams(SQLiteDatabase db){
        db.execSQL(
            "create table " + TABLE_PARAMS + " ("
                + COL_ID + " integer primary key,"
                + COL_CONTROLLER_IDENTIFIER + " text, "
                + COL_PARAM_NUMBER + " integer, "
                + COL_PARAM_TITLE + " text, "
                + COL_PARAM_VALUE + " integer "
                + " );"
        );
    }

    /**
     * channels_keys holds several channel keys in one text value.
     * ControllersDbUtils.channelsKeysToStr and strToChannelsKeys join and split such lists on
     * commas.
     */
    private void createTableOfControlGroupsItems(SQLiteDatabase db){
        db.execSQL(
                "create table " + TABLE_CONTROL_GROUP_ITEMS + " ("
                        + COL_ID + " integer primary key,"
                        + COL_CONTROL_GROUP_KEY + " text, "
                        + COL_CONTROL_GROUP_ITEM_NAME + " text, "
                        + COL_CONTROL_GROUP_ITEM_ID + " integer, "
                        + COL_SYSTEM_KEY + " text, "
                        + COL_CONTROL_GROUP_ITEM_CHANNELS_KEYS + " text, "
                        + COL_CONTROL_GROUP_ITEM_PERMISSIONS + " integer "
                        + " );"
        );
    }

    /**
     * type is declared text here but integer in visual_groups. SQLite converts stored values by
     * each column's declared type, so a number written here is kept as text.
     */
    private void createTableOfGroupsOfChannels(SQLiteDatabase db){
        db.execSQL(
                "create table " + TABLE_GROUPS_OF_CHANNELS + " ("
                        + COL_ID + " integer primary key,"
                        + COL_KEY_OF_GROUP + " text, "
                        + COL_NAME + " text, "
                        + COL_GROUP_ID_GROUPS_DATA + " integer, "
                        + COL_SYSTEM_KEY + " text, "
                        + COL_GROUP_TYPE + " text "
                        + " );"
        );
    }

    /**
     * Join table: each row places one channel key in a group at number_in_group, so a group's
     * channels are the rows with its key_of_group.
     */
    private void createTableOfChannelsOfGroups(SQLiteDatabase db){
        db.execSQL(
                "create table " + TABLE_CHANNELS_OF_GROUPS + " ("
                        + COL_ID + " integer primary key,"
                        + COL_KEY_OF_GROUP + " text, "
                        + COL_NUMBER_IN_GROUP + " integer, "
                        + COL_CHANNEL_KEY + " text "
                        + " );"
        );
    }

    /**
     * factor and value are real columns, so they hold floating-point numbers; value_mea is text
     * and color is an integer. onCreate builds this table on new installs, and onUpgrade builds it
     * for files older than version 34.
     */
    private void createTableOfTariffs(SQLiteDatabase db){
        db.execSQL(
                "create table " + TABLE_TARIFFS + " ("
                        + COL_ID + " integer primary key,"
                        + COL_SYSTEM_KEY + " text, "
                        + COL_NUMBER + " integer, "
                        + COL_FACTOR + " real, "
                        + COL_VALUE + " real, "
                        + COL_NAME + " text, "
                        + COL_VALUE_MEA + " text, "
                        + COL_COLOR + " integer "
                        + " );"
        );
    }

    /**
     * time_zone is text and date_data is an integer. onCreate builds this table on new installs,
     * and onUpgrade builds it for files older than version 35.
     */
    private void createTableOfSchedulerDays(SQLiteDatabase db){
        db.execSQL(
                "create table " + TABLE_SCHEDULER_DAYS + " ("
                        + COL_ID + " integer primary key,"
                        + COL_SYSTEM_KEY + " text, "
                        + COL_NUMBER + " integer, "
                        + COL_TIME_ZONE_NUMBERS + " text, "
                        + COL_DATE_DATA + " integer "
                        + " );"
        );
    }

    /**
     * Start and end times are stored as separate hour and minute integers. tariff_number is a
     * plain integer, because the schema declares no foreign key tying it to a tariffs row.
     */
    private void createTableOfSchedulerTimeZones(SQLiteDatabase db){
        db.execSQL(
                "create table " + TABLE_SCHEDULER_TIME_ZONES + " ("
                        + COL_ID + " integer primary key,"
                        + COL_SYSTEM_KEY + " text, "
                        + COL_NUMBER + " integer, "
                        + COL_START_TIME_HOUR + " integer, "
                        + COL_START_TIME_MINUTE + " integer, "
                        + COL_END_TIME_HOUR + " integer, "
                        + COL_END_TIME_MINUTE + " integer, "
                        + COL_TARIFF_NUMBER + " integer "
                        + " );"
        );
    }

    /**
     * Called with the version stored in the file. The blocks are separate ifs rather than else
     * branches, so an old file runs every block above its version in ascending order. From 33,
     * both run, building tariffs and then the two scheduler tables. From 34, only the second block
     * runs. These two blocks are the only steps here, so other tables must already exist in the
     * file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if(oldVersion < 34){
            // The catch keeps a failure here, such as the table already existing, from aborting
            // the upgrade; the error is logged, and once onUpgrade returns the helper records the
            // new version.
            try{
                createTableOfTariffs(db);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog( TAG_LOG + "onUpgrade() oldVersion < 34 Exception = " + e);
            }
        }

        if(oldVersion < 35){
            // Same pattern for version 35: a failure is logged and does not stop the helper from
            // recording the new version.
            try{
                createTableOfSchedulerDays(db);
                createTableOfSchedulerTimeZones(db);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog( TAG_LOG + "onUpgrade() oldVersion < 35 Exception = " + e);
            }
        }
    }
}
