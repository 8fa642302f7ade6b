/*
 * Defines and evolves the SQLite schema of the controllers database through one lazily created
 * SQLiteOpenHelper singleton. On a database with no stored version, the platform calls onCreate,
 * which keeps the handle in a static field and creates all thirteen tables in their current column
 * layout. On an older stored version, the platform calls onUpgrade, which walks ascending version
 * thresholds. Each step creates tables or adds columns that the stored version lacks. It hands row
 * conversion to ControllersDbMigrater only after the columns that conversion needs have been
 * added. Table and column names are package-visible constants, so other classes in the package can
 * use the same names in their queries.
 */
package com.mivolin.imcontrollers.model.controllers.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.model.channels.channels_group.ChannelsGroupType;
import com.mivolin.imcontrollers.model.partners.PartnerIdUtils;

/**
 * Both schema paths must end in the same layout. A column added to a create method therefore also
 * needs a guarded ALTER step in onUpgrade, and DB_VERSION must be raised, or existing installs
 * never receive the column.
 */
public class ControllersDbHelper extends SQLiteOpenHelper {

    /**
     * This prefix goes in front of every MivoLinLogWriter message written here. Its trailing space
     * keeps it apart from the method name that follows.
     */
    private static final String TAG_LOG = "ControllersDbHelper ";

    private static final String TAG = "1m_ControllersDbHelper";

    /**
     * The helper receives this file name, so every instance opens the same on-disk database.
     */
    public static final String DB_NAME = "controllers.db";

    /**
     * SQLiteOpenHelper compares this value with the version stored in the file. A lower stored
     * value triggers onUpgrade(db, stored, 32). A higher stored value goes to the default
     * onDowngrade, which throws.
     */
    private static final int DB_VERSION = 32;

    /**
     * This is the single helper for the process. It stays null until the first getInstance call.
     */
    private static ControllersDbHelper controllersDbHelper;
    /**
     * Only onCreate sets this field, before it builds tables. The parameterless create methods
     * read it instead of taking a database argument, so they work only while it holds the database
     * passed to onCreate.
     */
    private static SQLiteDatabase dbGlobal;

    /**
     * Because the whole method is synchronized, concurrent first callers cannot create two
     * helpers, and all of them get the same object. Creating the helper does not open the
     * database; the file is opened or created on the first call to a getReadableDatabase or
     * getWritableDatabase method.
     */
    public static synchronized ControllersDbHelper getInstance() {
        if (controllersDbHelper == null)
            controllersDbHelper = new ControllersDbHelper();
        return controllersDbHelper;
    }

    /**
     * The constructor is private so that getInstance stays the only way to get the helper. It uses
     * the application context from App, and a null cursor factory so the platform default is used.
     */
    private ControllersDbHelper() {
        super(App.getContext(), DB_NAME, null, DB_VERSION);
    }

    /**
     * The platform calls this only when the file has no stored version. It runs inside the
     * helper's open transaction, and that transaction is committed at version 32 once this method
     * returns.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate()  ");

        // This assignment must come before createTables. createTableDirectControl,
        // createTableDirectControlSystems, createTableControlGroups and createTableChannelCommands
        // read dbGlobal directly, and they would hit a null field on the first creation without
        // it.
        dbGlobal = db;
        createTables();
    }

    /**
     * This builds every table in its final shape, so a fresh install never runs any ALTER step.
     * None of the statements declares a foreign key, so the order of calls has no effect on
     * whether they succeed.
     */
    private void createTables() {
        createTableDirectControl();
        createTableDirectControlSystems();
        createTableControlGroups();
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
    }

    /**
     * The controllers table holds one row per controller. Its constant list mixes columns from the
     * original layout with columns added by later upgrade steps.
     */
    static final String TABLE_DIRECT_CONTROL_CONTROLLERS = "direct_control_controllers";
    /**
     * Every table uses this name for an "integer primary key" column. SQLite makes such a column
     * the rowid alias and assigns it automatically when an insert leaves it out.
     */
    final static String COL_ID = "_id";
    final static String COL_MAC = "mac";
    /**
     * This text column links visual group items, allowable channel values, guard zones, channels
     * and parameters to a controller.
     */
    final static String COL_CONTROLLER_IDENTIFIER = "controller_identifier";
    final static String COL_CONTROLLER_DATA = "controller_data";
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
     * This holds the same string as COL_SYSTEM_ID. Both constants name a system_id column, one in
     * the controllers table and one in the systems table.
     */
    final static String COL_CONTROLLER_SYSTEM_ID = "system_id";
    final static String COL_CONTROLLER_DESCRIPTION = "description";
    final static String COL_CONTROLLER_PREV_GATE_MAC_FOR_CONNECTION_TO_THIS_CONTROLLER = "prev_gate_mac";
    final static String COL_CONTROLLER_LAST_SUCCESS_SECRET_KEY = "last_success_secret_key";
    final static String COL_CONTROLLER_STATE = "state";
    final static String COL_CONTROLLER_NEED_SEND_PARAMS = "need_send_params";
    final static String COL_SSID = "ssid";
    final static String COL_CONTROLLER_NAME = "name";
    /**
     * The stored column names are "home_net_ssid" and "home_net_pass", whatever the constant names
     * suggest.
     */
    final static String COL_HOME_NET_SSID_HASH = "home_net_ssid";
    final static String COL_HOME_NET_PASS_HASH = "home_net_pass";
    final static String COL_HOME_NET_DATA = "home_net_data";
    /**
     * This column name appears in the controllers, systems, control groups, channel commands,
     * groups of channels and visual groups tables.
     */
    final static String COL_SYSTEM_KEY = "system_key";
    final static String COL_CONTROLLER_ID_IN_DB = "controller_id_in_db";
    final static String COL_ID_IN_SYSTEM = "id_in_system";
    final static String COL_ID_OF_CREATOR = "id_of_creator";
    final static String COL_ID_CONFIRMED = "id_confirmed";
    final static String COL_ID_CREATION_TIME = "id_creation_time";
    final static String COL_ID_CREATION_TIME_CONFIRMED = "id_creation_time_confirmed";
    final static String COL_REMOVE_WIFI = "remove_wifi";
    final static String COL_PARTNER_ID = "partner_id";
    final static String COL_MAC_NET_INTERFACE = "mac_net_interface";
    final static String COL_CHANNELS_AT_SCREEN_LIST = "channels_at_list";
    final static String COL_UI_FLAGS = "ui_flags";
    /**
     * The systems table keeps system_data together with the separate name, password, network and
     * permission columns added at version 31.
     */
    static final String TABLE_DIRECT_CONTROL_SYSTEMS = "direct_control_systems";
    final static String COL_SYSTEM_ID = "system_id";
    final static String COL_SYSTEM_DATA = "system_data";
    final static String COL_SYSTEM_NAME = "name";
    final static String COL_SYSTEM_DESCRIPTION = "description";
    final static String COL_SYSTEM_PASSWORD = "password";
    final static String COL_SYSTEM_NET_SSID = "net_ssid";
    final static String COL_SYSTEM_NET_PASSWORD = "net_password";
    final static String COL_SYSTEM_SECRET_KEY = "secret_key";
    final static String COL_SYSTEM_USER_SET_PASSWORD = "user_set_password";
    final static String COL_SYSTEM_PERMISSIONS = "permissions";
    /**
     * Control groups and their items are two tables linked by the text value in control_group_key.
     */
    static final String TABLE_CONTROL_GROUPS = "control_groups";
    static final String TABLE_CONTROL_GROUP_ITEMS = "control_groups_items";
    final static String COL_CONTROL_GROUP_ID = "group_id";
    final static String COL_CONTROL_GROUP_KEY = "control_group_key";
    final static String COL_CONTROL_GROUP_DATA = "control_group_data";
    final static String COL_CONTROL_GROUP_DATA_V2 = "control_group_data_v2";
    final static String COL_CONTROL_GROUP_NAME = "name";
    final static String COL_CONTROL_GROUP_TYPE = "type";
    final static String COL_CONTROL_GROUP_PERMISSIONS = "permissions";
    final static String COL_CONTROL_GROUP_ITEM_ID = "item_id";
    final static String COL_CONTROL_GROUP_ITEM_CHANNELS_KEYS = "channels_keys";
    /**
     * This holds the same string as COL_SYSTEM_KEY, so either constant names this column of
     * control_groups_items.
     */
    final static String COL_CONTROL_GROUP_ITEM_SYSTEM_KEY = "system_key";
    final static String COL_CONTROL_GROUP_ITEM_NAME = "name";
    final static String COL_CONTROL_GROUP_ITEM_PERMISSIONS = "permissions";
    /**
     * Each channel command is stored as a row of typed columns keyed by command_key and
     * system_key.
     */
    static final String TABLE_CHANNELS_COMMANDS = "channel_commands";
    final static String COL_COMMAND_ID = "command_id";
    final static String COL_COMMAND_KEY = "command_key";
    final static String COL_COMMAND_TYPE = "type";
    final static String COL_COMMAND_ALIAS = "alias";
    final static String COL_COMMAND_CHANNEL = "channel";
    final static String COL_COMMAND_VALUE = "value";
    final static String COL_COMMAND_CODE = "code";
    final static String COL_COMMAND_DATA = "command_data";
    final static String COL_COMMAND_PERMISSION = "permission";
    /**
     * A group row in this table is identified by key_of_group. Its member channels are rows in
     * channels_of_groups that carry the same key_of_group, ordered by number_in_group.
     */
    static final String TABLE_GROUPS_OF_CHANNELS = "groups_of_channels";
    final static String COL_GROUP_KEY = "group_key";
    final static String COL_NAME = "name";
    final static String COL_GROUP_ID_GROUPS_DATA = "id_for_groups_data";
    final static String COL_GROUP_TYPE = "type";
    static final String TABLE_CHANNELS_OF_GROUPS = "channels_of_groups";
    final static String COL_KEY_OF_GROUP = "key_of_group";
    final static String COL_NUMBER_IN_GROUP = "number_in_group";
    final static String COL_CHANNEL_KEY = "channel_key";
    /**
     * Visual groups are keyed by group_key. Items in visual_groups_items carry the same group_key
     * and point at a controller through controller_identifier.
     */
    static final String TABLE_VISUAL_GROUPS = "visual_groups";
    final static String COL_KEY = "key";
    final static String COL_NUMBER_FOR_DISPLAY = "number_for_display";
    final static String COL_ALIAS = "alias";
    final static String COL_TAG = "tag";
    final static String COL_POSITION = "position";
    static final String TABLE_VISUAL_GROUPS_ITEMS = "visual_groups_items";
    /**
     * Each row is one allowed text value for one channel number of one controller, with a tag and
     * a position.
     */
    static final String TABLE_ALLOWABLE_VALUES_OF_CHANNELS = "allowable_channels_values";
    final static String COL_VALUE_STR = "value_str";
    final static String COL_NUMBER = "number";
    final static String COL_NUMBER_IN_CONTROLLER = "number_in_controller";
    /**
     * Each guard zone keeps its channel numbers in one text column, which its own inline comment
     * describes as being for use in queries.
     */
    static final String TABLE_GUARD_ZONES = "guard_zones";
    final static String COL_CHANNELS_NUMBERS = "channels_numbers";

    //таблица каналов
    static final String TABLE_CHANNELS = "channels";
    /**
     * The allowable values table uses the same channel_number name, so rows from the two tables
     * match on controller_identifier plus channel_number.
     */
    final static String COL_CHANNEL_NUMBER = "channel_number";
    final static String COL_CHANNEL_TYPE = "type";
    final static String COL_CHANNEL_NAME = "name";
    static final String COL_VALUE = "value";
    final static String COL_IMPULSE = "impulse";
    final static String COL_ACTIVE = "active";
    final static String COL_PERMISSIONS = "permissions";
    final static String COL_CHANNEL_ID = "channel_id";
    final static String COL_CHANNEL_IMAGE = "image";

    /**
     * Parameters are stored per controller as number, title and integer value.
     */
    static final String TABLE_PARAMS = "parameters";
    final static String COL_PARAM_NUMBER = "number";
    final static String COL_PARAM_TITLE = "title";
    final static String COL_PARAM_VALUE = "value";

    /**
     * The column list here has to cover every column that the upgrade steps add to this table, so
     * fresh and upgraded databases agree. An upgraded table may order its columns differently, so
     * readers should look columns up by name.
     */
    private void createTableDirectControl() {
        String CREATE_DIRECT_CONTROL_CONTROLLERS_TABLE =
                "create table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " (" +
                        COL_ID + " integer primary key," +
                        COL_MAC + " text, " +
                        COL_CONTROLLER_DATA + " text, " +
                        COL_HOME_NET_SSID_HASH + " text, " +
                        COL_HOME_NET_PASS_HASH + " text, " +
                        COL_HOME_NET_DATA + " text, " +
                        COL_SYSTEM_KEY + " text, " +
                        COL_ID_IN_SYSTEM + " integer, " +
                        COL_ID_OF_CREATOR + " text, " +
                        COL_ID_CONFIRMED + " integer, " +
                        COL_ID_CREATION_TIME + " integer, " +
                        COL_ID_CREATION_TIME_CONFIRMED + " integer, " +
                        COL_REMOVE_WIFI + " integer, " +
                        COL_PARTNER_ID + " integer, " +
                        COL_MAC_NET_INTERFACE + " text, " +
                        COL_CHANNELS_AT_SCREEN_LIST + " integer, " +
                        COL_UI_FLAGS + " integer, " +
                        COL_CONTROLLER_NAME + " text, " +
                        COL_CONTROLLER_HOME_NETWORK_SSID + " text, " +
                        COL_CONTROLLER_HOME_NETWORK_PASSWORD + " text, " +
                        COL_CONTROLLER_IP_IN_MASTER_NETWORK + " text, " +
                        COL_CONTROLLER_STATUS + " text, " +
                        COL_CONTROLLER_HOME_NETWORK_STATUS + " text, " +
                        COL_CONTROLLER_ALIAS + " text, " +
                        COL_CONTROLLER_IMAGE + " text, " +
                        COL_CONTROLLER_HARDWARE + " integer, " +
                        COL_CONTROLLER_FIRMWARE + " integer, " +
                        COL_CONTROLLER_SYSTEM_ID + " integer, " +
                        COL_CONTROLLER_DESCRIPTION + " text, " +
                        COL_CONTROLLER_PREV_GATE_MAC_FOR_CONNECTION_TO_THIS_CONTROLLER + " text, " +
                        COL_CONTROLLER_LAST_SUCCESS_SECRET_KEY + " text, " +
                        COL_CONTROLLER_STATE + " text, " +
                        COL_CONTROLLER_NEED_SEND_PARAMS + " integer, " +
                        COL_SSID + " text " +
                        ");";
        // This reads the static handle set in onCreate, so the method can only be called from that
        // path.
        dbGlobal.execSQL(CREATE_DIRECT_CONTROL_CONTROLLERS_TABLE);
    }

    /**
     * The systems table is created with system_key and the version 31 columns already present, so
     * a fresh install never needs the matching ALTER steps.
     */
    private void createTableDirectControlSystems() {
        String CREATE_CSYSTEMS_TABLE =
                "create table " + TABLE_DIRECT_CONTROL_SYSTEMS + " (" +
                        COL_ID + " integer primary key," +
                        COL_SYSTEM_ID + " integer, " +
                        COL_SYSTEM_DATA + " text, " +
                        COL_SYSTEM_KEY + " text, " +
                        COL_SYSTEM_NAME + " text, " +
                        COL_SYSTEM_DESCRIPTION + " text, " +
                        COL_SYSTEM_PASSWORD + " text, " +
                        COL_SYSTEM_NET_SSID + " text, " +
                        COL_SYSTEM_NET_PASSWORD + " text, " +
                        COL_SYSTEM_SECRET_KEY + " text, " +
                        COL_SYSTEM_USER_SET_PASSWORD + " integer, " +
                        COL_SYSTEM_PERMISSIONS + " integer " +
                        ");";

        dbGlobal.execSQL(CREATE_CSYSTEMS_TABLE);
    }

    /**
     * These two wrappers let createTables reuse the same statements that onUpgrade runs with its
     * own database argument.
     */
    private void createTableControlGroups() {
        createTableControlGroupsInDb(dbGlobal);
    }

    private void createTableChannelCommands() {
        createTableChannelCommandsInDb(dbGlobal);
    }

    /**
     * Steps run in ascending threshold order and each fires when oldVersion is below its
     * threshold. For example, oldVersion 28 runs only the version 29, 30 and 31 steps:
     * channels_at_list is added with default 1, ui_flags with default 0, then three tables are
     * created, columns are added and objects are migrated. The whole call runs inside the helper's
     * transaction. An exception from an unguarded step (versions 2 to 9) leaves this method, so
     * nothing is committed and the stored version stays unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // This creates control_groups already holding control_group_key, control_group_data_v2 and
        // system_key. Later steps use oldVersion >= 2 to skip re-adding those columns.
        if (oldVersion < 2)
            createTableControlGroupsInDb(db);

        // Creates channel_commands in its current shape, including the columns that the version 16
        // step adds to older tables.
        if (oldVersion < 3)
            createTableChannelCommandsInDb(db);

        // This adds system_key to the systems table with no default, so existing rows hold null
        // until something writes them.
        if (oldVersion < 4)
            addSystemKeyToSystemsTable(db);

        // The lower bound matters here. With oldVersion 1 the table was just created with
        // control_group_key, so this ALTER is skipped. With oldVersion 3 or 4 the table predates
        // the column, so it runs.
        if (oldVersion >= 2 && oldVersion < 5)
            addSystemKeyToControlGroupsTable(db);

        // Both columns are added without defaults, so existing controller rows get null in each.
        if (oldVersion < 6) {
            addHomeNetSsidToControllersTable(db);
            addHomeNetPassToControllersTable(db);
        }

        if (oldVersion < 7)
            addHomeNetDataToControllersTable(db);

        // These run without a try block, so an exception stops the whole upgrade before any later
        // step.
        if (oldVersion < 9) {
            addSystemKeyToControllersTable(db);
            addControllerIdInSystemToControllersTable(db);
        }

        // From this step on, each block catches and logs its own exception. onUpgrade then returns
        // normally and the helper stores version 32, so a step that failed is not retried on a
        // later open. Within one block, a failure skips the calls that follow it in that block.
        if (oldVersion < 10) {

            try {
                addControllerIdOfCreatorToControllersTable(db);
                addControllerIdConfirmedToControllersTable(db);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() oldVersion < 10 Exception = " + e);
            }
        }

        // Both tables are created in their current shape, including id_for_groups_data,
        // system_key, type and channel_key.
        if (oldVersion < 15) {

            try {
                createTableOfGroupsOfChannels(db);
                createTableOfChannelsOfGroups(db);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() oldVersion < 15 1 Exception = " + e);
            }
        }

        // The groups table was just created above with id_for_groups_data, so SQLite rejects this
        // ALTER as a duplicate column. A separate try block keeps that error from skipping the
        // step that follows.
        if (oldVersion < 15) {

            try {
                addGroupIdInGroupsDataToGroupsOfChannelsTable(db);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() oldVersion < 15 2 Exception = " + e);
            }
        }

        // Here too the column already exists in a table created by the version 15 step, and the
        // failure is logged on its own.
        if (oldVersion < 15) {

            try {
                addSystemKeyToGroupsOfChannelsTable(db);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() oldVersion < 15 3 Exception = " + e);
            }
        }

        // The order inside this block matters because the migrater runs last. Each oldVersion
        // guard skips an ALTER when an earlier step in the same upgrade already created the table
        // with those columns. For example, oldVersion 2 skips the channel commands ALTERs, because
        // the version 3 step created that table with them.
        if (oldVersion < 16) {

            try {
                addColumnsOfCreationTimeOfUidOfController(db);
                if (oldVersion >= 3)
                    addNotSerializableColumnsIntoTableChannelsCommands(db);
                if (oldVersion >= 2)
                    addColumnsForV2IntoTableControlGroups(db);
                if (oldVersion >= 15)
                    addColumnChannelKeyIntoTableChannelsGroups(db);
                // This call comes after the column additions so that the key columns it fills
                // already exist. If any ALTER above throws, this call is skipped for good.
                ControllersDbMigrater.migrateFromChannelIdAndSystemIdToUniversalChannelKeyAndSystemKey(db);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() oldVersion < 16 Exception = " + e);
            }
        }

        // Existing group rows receive the ChannelsGroupType.Standard key as their type through the
        // column's DEFAULT, which lets the NOT NULL constraint hold for rows written before the
        // column existed.
        if (oldVersion < 17) {

            try {
                addColumnsOfTypeOfChannelsGroup(db);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() oldVersion < 17 Exception = " + e);
            }
        }

        // The two visual group tables are new at this version, so they are created in full rather
        // than altered.
        if (oldVersion < 19) {

            try {
                createTableOfVisualGroups(db);
                createTableOfVisualGroupsItems(db);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() oldVersion < 19 Exception = " + e);
            }
        }

        if (oldVersion < 20) {

            try {
                createTableOfAllowableValuesOfChannels(db);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() oldVersion < 20 Exception = " + e);
            }
        }

        // The remove_wifi column is added without a default, so existing controllers hold null in
        // it.
        if (oldVersion < 21) {

            try {
                addColumnOfRemoveWiFiOfController(db);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() oldVersion < 21 Exception = " + e);
            }
        }

        if (oldVersion < 22) {

            try {
                createTableOfGuardZones(db);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() oldVersion < 22 Exception = " + e);
            }
        }

        // Existing controllers take the value from PartnerIdUtils.createDefault() as their
        // partner_id through the column DEFAULT.
        if (oldVersion < 23) {

            try {
                addColumnOfPartnerIdOfController(db);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() oldVersion < 23 Exception = " + e);
            }
        }


        if (oldVersion < 27) {

            try {
                addColumnOfMacNetInterfaceOfController(db);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() oldVersion < 27 Exception = " + e);
            }
        }

        // number_for_display is added without a default, so existing guard zones hold null in it.
        if (oldVersion < 28) {

            try {
                addColumnOfNumberForDisplayOfGuardZone(db);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() oldVersion < 28 Exception = " + e);
            }
        }

        if (oldVersion < 29) {

            try {
                addColumnOfChannelsAtListScreenOfController(db);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() oldVersion < 29 Exception = " + e);
            }
        }

        if (oldVersion < 30) {

            try {
                addColumnOfUiFlagsOfController(db);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() oldVersion < 30 Exception = " + e);
            }
        }

        // The three new tables are created first and the columns of the three existing tables are
        // added next. migrateFromSerializableObjects runs last, so every column and table it
        // writes exists before it starts. A failure anywhere earlier in this block means the
        // migration does not run.
        if (oldVersion < 31) {

            try {
                createTableOfChannels(db);
                createTableOfParams(db);
                createTableOfControlGroupsItems(db);
                addColumnsOfSystemObject(db);
                addColumnsOfControlGroupObject(db);
                addColumnsOfNetworkDeviceObject(db);
                ControllersDbMigrater.migrateFromSerializableObjects(db);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() oldVersion < 31 Exception = " + e);
            }
        }

    }

    /**
     * control_groups is created without the control_group_data column and with the version 31
     * columns name, type and permissions already present.
     */
    private void createTableControlGroupsInDb(SQLiteDatabase db) {
        final String CREATE_CGROUPS_TABLE =
                "create table " + TABLE_CONTROL_GROUPS + " (" +
                        COL_ID + " integer primary key," +
                        COL_SYSTEM_KEY + " text, " +
                        COL_CONTROL_GROUP_KEY + " text, " +
                        COL_CONTROL_GROUP_DATA_V2 + " text, " +
                        COL_CONTROL_GROUP_NAME + " text, " +
                        COL_CONTROL_GROUP_TYPE + " text, " +
                        COL_CONTROL_GROUP_PERMISSIONS + " integer " +
                        ");";

        db.execSQL(CREATE_CGROUPS_TABLE);
    }

    /**
     * channel_commands is created with all eight columns that
     * addNotSerializableColumnsIntoTableChannelsCommands adds to older copies of the table.
     */
    private void createTableChannelCommandsInDb(SQLiteDatabase db) {
        final String CREATE_COMMANDS_TABLE =
                "create table " + TABLE_CHANNELS_COMMANDS + " (" +
                        COL_ID + " integer primary key," +
                        COL_SYSTEM_KEY + " text, " +
                        COL_COMMAND_KEY + " text, " +
                        COL_COMMAND_TYPE + " text, " +
                        COL_COMMAND_ALIAS + " text, " +
                        COL_COMMAND_CHANNEL + " text, " +
                        COL_COMMAND_VALUE + " integer, " +
                        COL_COMMAND_CODE + " integer, " +
                        COL_COMMAND_PERMISSION + " integer " +
                        ");";

        db.execSQL(CREATE_COMMANDS_TABLE);
    }

    private void createTableOfVisualGroups(SQLiteDatabase db) {
        final String CREATE_VISUAL_GROUPS_TABLE =
                "create table " + TABLE_VISUAL_GROUPS + " (" +
                        COL_ID + " integer primary key," +
                        COL_GROUP_KEY + " text, " +
                        COL_SYSTEM_KEY + " text, " +
                        COL_GROUP_TYPE + " integer, " +
                        COL_NAME + " text, " +
                        COL_NUMBER_FOR_DISPLAY + " integer " +
                        ");";

        db.execSQL(CREATE_VISUAL_GROUPS_TABLE);
    }

    /**
     * group_key is the filter column for reading the items of one visual group, matched against
     * visual_groups.group_key.
     */
    private void createTableOfVisualGroupsItems(SQLiteDatabase db) {
        final String CREATE_CONSTRUCTOR_MENU_ITEMS_TABLE =
                "create table " + TABLE_VISUAL_GROUPS_ITEMS + " (" +
                        COL_ID + " integer primary key," +
                        COL_GROUP_KEY + " text, " + //по ключу группы можно отфильтровать нужные записи
                        COL_CONTROLLER_IDENTIFIER + " text, " +
                        COL_NUMBER_FOR_DISPLAY + " integer " +
                        ");";

        db.execSQL(CREATE_CONSTRUCTOR_MENU_ITEMS_TABLE);
    }

    /**
     * Rows are scoped by controller_identifier plus channel_number, and position gives an order
     * within that scope.
     */
    private void createTableOfAllowableValuesOfChannels(SQLiteDatabase db) {
        final String CREATE_ALLOWABLE_VALUES_OF_CHANNELS_TABLE =
                "create table " + TABLE_ALLOWABLE_VALUES_OF_CHANNELS + " (" +
                        COL_ID + " integer primary key," +
                        COL_CONTROLLER_IDENTIFIER + " text, " +
                        COL_CHANNEL_NUMBER + " integer, " +
                        COL_VALUE_STR + " text, " +
                        COL_TAG + " text, " +
                        COL_POSITION + " integer " +
                        ");";

        db.execSQL(CREATE_ALLOWABLE_VALUES_OF_CHANNELS_TABLE);
    }

    /**
     * number_for_display is included here, so fresh installs and databases created by the version
     * 22 step never run the version 28 ALTER.
     */
    private void createTableOfGuardZones(SQLiteDatabase db) {
        final String CREATE_GUARD_ZONES_TABLE =
                "create table " + TABLE_GUARD_ZONES + " (" +
                        COL_ID + " integer primary key," +
                        COL_KEY + " text, " +
                        COL_ALIAS + " text, " +
                        COL_CONTROLLER_IDENTIFIER + " text, " +
                        COL_CHANNELS_NUMBERS + " text, " + //for use in queries
                        COL_NUMBER + " integer, " +
                        COL_NUMBER_FOR_DISPLAY + " integer " +
                        ");";

        db.execSQL(CREATE_GUARD_ZONES_TABLE);
    }

    /**
     * This table is new at version 31. Both onCreate and the version 31 step build it with this
     * one statement, so the two paths cannot differ.
     */
    private void createTableOfChannels(SQLiteDatabase db) {
        String CREATE_CHANNELS_TABLE =
                "create table " + TABLE_CHANNELS + " (" +
                        COL_ID + " integer primary key," +
                        COL_CONTROLLER_IDENTIFIER + " text, " +
                        COL_CHANNEL_NUMBER + " integer, " +
                        COL_CHANNEL_TYPE + " integer, " +
                        COL_CHANNEL_NAME + " text, " +
                        COL_VALUE + " integer, " +
                        COL_IMPULSE + " integer, " +
                        COL_ACTIVE + " integer, " +
                        COL_PERMISSIONS + " integer, " +
                        COL_CHANNEL_ID + " integer, " +
                        COL_CHANNEL_IMAGE + " text " +
                        ");";

        db.execSQL(CREATE_CHANNELS_TABLE);
    }

    private void createTableOfParams(SQLiteDatabase db) {
        String CREATE_PARAMS_TABLE =
                "create table " + TABLE_PARAMS + " (" +
                        COL_ID + " integer primary key," +
                        COL_CONTROLLER_IDENTIFIER + " text, " +
                        COL_PARAM_NUMBER + " integer, " +
                        COL_PARAM_TITLE + " text, " +
                        COL_PARAM_VALUE + " integer " +
                        ");";

        db.execSQL(CREATE_PARAMS_TABLE);
    }

    /**
     * Items point back to their group through control_group_key and store their channel keys in
     * one text column.
     */
    private void createTableOfControlGroupsItems(SQLiteDatabase db) {
        String CREATE_CONTROL_GROUPS_ITEMS_TABLE =
                "create table " + TABLE_CONTROL_GROUP_ITEMS + " (" +
                        COL_ID + " integer primary key," +
                        COL_CONTROL_GROUP_KEY + " text, " +
                        COL_CONTROL_GROUP_ITEM_NAME + " text, " +
                        COL_CONTROL_GROUP_ITEM_ID + " integer, " +
                        COL_CONTROL_GROUP_ITEM_SYSTEM_KEY + " text, " +
                        COL_CONTROL_GROUP_ITEM_CHANNELS_KEYS + " text, " +
                        COL_CONTROL_GROUP_ITEM_PERMISSIONS + " integer " +
                        ");";

        db.execSQL(CREATE_CONTROL_GROUPS_ITEMS_TABLE);
    }

    /**
     * ALTER TABLE ADD COLUMN fails if the column exists, so each helper of this kind must only run
     * on tables that lack its column. The version guards in onUpgrade enforce that.
     */
    private void addSystemKeyToSystemsTable(SQLiteDatabase db) {
        String ADD_SYSTEM_KEY_TO_SYSTEMS_TABLE =
                "alter table " + ControllersDbHelper.TABLE_DIRECT_CONTROL_SYSTEMS + " add column " + ControllersDbHelper.COL_SYSTEM_KEY + " text";
        db.execSQL(ADD_SYSTEM_KEY_TO_SYSTEMS_TABLE);
    }

    /**
     * The column added here is control_group_key, not system_key.
     */
    private void addSystemKeyToControlGroupsTable(SQLiteDatabase db) {
        String ADD_SYSTEM_KEY_TO_CONTROL_GROUPS_TABLE =
                "alter table " + ControllersDbHelper.TABLE_CONTROL_GROUPS + " add column " + ControllersDbHelper.COL_CONTROL_GROUP_KEY + " text";
        db.execSQL(ADD_SYSTEM_KEY_TO_CONTROL_GROUPS_TABLE);
    }

    private void addHomeNetSsidToControllersTable(SQLiteDatabase db) {
        String ADD_HOME_NET_SSID_HASH_TO_CONTROLLERS_TABLE =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " + COL_HOME_NET_SSID_HASH + " text";
        db.execSQL(ADD_HOME_NET_SSID_HASH_TO_CONTROLLERS_TABLE);
    }

    private void addHomeNetPassToControllersTable(SQLiteDatabase db) {
        String ADD_HOME_NET_PASS_HASH_TO_CONTROLLERS_TABLE =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " + COL_HOME_NET_PASS_HASH + " text";
        db.execSQL(ADD_HOME_NET_PASS_HASH_TO_CONTROLLERS_TABLE);
    }

    private void addHomeNetDataToControllersTable(SQLiteDatabase db) {
        String ADD_HOME_NET_DATA_TO_CONTROLLERS_TABLE =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " + COL_HOME_NET_DATA + " text";
        db.execSQL(ADD_HOME_NET_DATA_TO_CONTROLLERS_TABLE);
    }

    private void addSystemKeyToControllersTable(SQLiteDatabase db) {
        String ADD_SYSTEM_KEY_TO_CONTROLLERS_TABLE =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " + COL_SYSTEM_KEY + " text";
        db.execSQL(ADD_SYSTEM_KEY_TO_CONTROLLERS_TABLE);
    }

    /**
     * The column is integer and has no default, so controller rows upgraded by this step read null
     * here until set.
     */
    private void addControllerIdInSystemToControllersTable(SQLiteDatabase db) {
        String ADD_CONTROLLER_ID_IN_SYSTEM_TO_CONTROLLERS_TABLE =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " + COL_ID_IN_SYSTEM + " integer";
        db.execSQL(ADD_CONTROLLER_ID_IN_SYSTEM_TO_CONTROLLERS_TABLE);
    }

    private void addControllerIdOfCreatorToControllersTable(SQLiteDatabase db) {
        String ADD_CONTROLLER_ID_OF_CREATOR_TO_CONTROLLERS_TABLE =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " + COL_ID_OF_CREATOR + " text";
        db.execSQL(ADD_CONTROLLER_ID_OF_CREATOR_TO_CONTROLLERS_TABLE);
    }

    private void addControllerIdConfirmedToControllersTable(SQLiteDatabase db) {
        String ADD_CONTROLLER_ID_CONFIRMED_TO_CONTROLLERS_TABLE =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " + COL_ID_CONFIRMED + " integer";
        db.execSQL(ADD_CONTROLLER_ID_CONFIRMED_TO_CONTROLLERS_TABLE);
    }

    private void createTableOfGroupsOfChannels(SQLiteDatabase db) {
        String CREATE_GROUPS_TABLE =
                "create table " + TABLE_GROUPS_OF_CHANNELS + " (" +
                        COL_ID + " integer primary key," +
                        COL_KEY_OF_GROUP + " text, " +
                        COL_NAME + " text, " +
                        COL_GROUP_ID_GROUPS_DATA + " integer, " +
                        COL_SYSTEM_KEY + " text, " +
                        COL_GROUP_TYPE + " text " +
                        ");";

        db.execSQL(CREATE_GROUPS_TABLE);
    }

    private void createTableOfChannelsOfGroups(SQLiteDatabase db) {
        String CREATE_CHANNELS_OF_GROUPS_TABLE =
                "create table " + TABLE_CHANNELS_OF_GROUPS + " (" +
                        COL_ID + " integer primary key," +
                        COL_KEY_OF_GROUP + " text, " +
                        COL_NUMBER_IN_GROUP + " integer, " +
                        COL_CHANNEL_KEY + " text " +
                        ");";

        db.execSQL(CREATE_CHANNELS_OF_GROUPS_TABLE);
    }

    /**
     * The column added is id_for_groups_data, typed integer.
     */
    private void addGroupIdInGroupsDataToGroupsOfChannelsTable(SQLiteDatabase db) {
        String ADD_GROUP_ID_IN_GROUPS_DATA_TO_GROUPS_OF_CHANNELS_TABLE =
                "alter table " + TABLE_GROUPS_OF_CHANNELS + " add column " + COL_GROUP_ID_GROUPS_DATA + " integer";
        db.execSQL(ADD_GROUP_ID_IN_GROUPS_DATA_TO_GROUPS_OF_CHANNELS_TABLE);
    }

    private void addSystemKeyToGroupsOfChannelsTable(SQLiteDatabase db) {
        String ADD_SYSTEM_KEY_TO_GROUPS_OF_CHANNELS_TABLE =
                "alter table " + TABLE_GROUPS_OF_CHANNELS + " add column " + COL_SYSTEM_KEY + " text";
        db.execSQL(ADD_SYSTEM_KEY_TO_GROUPS_OF_CHANNELS_TABLE);
    }

    /**
     * The two statements run separately. If the second fails, the first column stays added, and
     * the caller's try block logs the error and skips the rest of its block.
     */
    private void addColumnsOfCreationTimeOfUidOfController(SQLiteDatabase db) {
        String ADD_COL_ID_CREATION_TIME_TO_CONTROLLERS_TABLE =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " + COL_ID_CREATION_TIME + " integer";
        db.execSQL(ADD_COL_ID_CREATION_TIME_TO_CONTROLLERS_TABLE);

        String ADD_COL_ID_CREATION_TIME_CONFIRMED_TO_CONTROLLERS_TABLE =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " + COL_ID_CREATION_TIME_CONFIRMED + " integer";
        db.execSQL(ADD_COL_ID_CREATION_TIME_CONFIRMED_TO_CONTROLLERS_TABLE);
    }

    /**
     * This adds eight columns one statement at a time. A failure partway through leaves the
     * earlier columns in place. The caller runs it only when oldVersion >= 3, because for lower
     * versions the version 3 step already created the table with these columns.
     */
    private void addNotSerializableColumnsIntoTableChannelsCommands(SQLiteDatabase db) {

        String ADD_COL_COMMAND_KEY =
                "alter table " + TABLE_CHANNELS_COMMANDS + " add column " + COL_COMMAND_KEY + " text";
        db.execSQL(ADD_COL_COMMAND_KEY);

        String ADD_COL_SYSTEM_KEY =
                "alter table " + TABLE_CHANNELS_COMMANDS + " add column " + COL_SYSTEM_KEY + " text";
        db.execSQL(ADD_COL_SYSTEM_KEY);

        String ADD_COL_COMMAND_TYPE =
                "alter table " + TABLE_CHANNELS_COMMANDS + " add column " + COL_COMMAND_TYPE + " text";
        db.execSQL(ADD_COL_COMMAND_TYPE);

        String ADD_COL_COMMAND_ALIAS =
                "alter table " + TABLE_CHANNELS_COMMANDS + " add column " + COL_COMMAND_ALIAS + " text";
        db.execSQL(ADD_COL_COMMAND_ALIAS);

        String ADD_COL_COMMAND_CHANNEL =
                "alter table " + TABLE_CHANNELS_COMMANDS + " add column " + COL_COMMAND_CHANNEL + " text";
        db.execSQL(ADD_COL_COMMAND_CHANNEL);

        String ADD_COL_COMMAND_VALUE =
                "alter table " + TABLE_CHANNELS_COMMANDS + " add column " + COL_COMMAND_VALUE + " integer";
        db.execSQL(ADD_COL_COMMAND_VALUE);

        String ADD_COL_COMMAND_CODE =
                "alter table " + TABLE_CHANNELS_COMMANDS + " add column " + COL_COMMAND_CODE + " integer";
        db.execSQL(ADD_COL_COMMAND_CODE);

        String ADD_COL_COMMAND_PERMISSION =
                "alter table " + TABLE_CHANNELS_COMMANDS + " add column " + COL_COMMAND_PERMISSION + " integer";
        db.execSQL(ADD_COL_COMMAND_PERMISSION);
    }

    /**
     * The caller skips this when oldVersion < 2, because the table was then created with both
     * columns by the version 2 step.
     */
    private void addColumnsForV2IntoTableControlGroups(SQLiteDatabase db) {
        String ADD_COL_CONTROL_GROUP_DATA_V2 =
                "alter table " + TABLE_CONTROL_GROUPS + " add column " + COL_CONTROL_GROUP_DATA_V2 + " text";
        db.execSQL(ADD_COL_CONTROL_GROUP_DATA_V2);

        String ADD_COL_CONTROL_GROUP_SYSTEM_KEY =
                "alter table " + TABLE_CONTROL_GROUPS + " add column " + COL_SYSTEM_KEY + " text";
        db.execSQL(ADD_COL_CONTROL_GROUP_SYSTEM_KEY);
    }

    /**
     * Only tables from before version 15 lack channel_key, which is why the caller requires
     * oldVersion >= 15.
     */
    private void addColumnChannelKeyIntoTableChannelsGroups(SQLiteDatabase db) {
        String ADD_COL_CHANNEL_KEY =
                "alter table " + TABLE_CHANNELS_OF_GROUPS + " add column " + COL_CHANNEL_KEY + " text";
        db.execSQL(ADD_COL_CHANNEL_KEY);
    }

    /**
     * SQLite lets ALTER TABLE add a NOT NULL column only with a non-null default. The default
     * value is spliced into the SQL text exactly as ChannelsGroupType.Standard.getKey() renders
     * it.
     */
    private void addColumnsOfTypeOfChannelsGroup(SQLiteDatabase db) {
        String ADD_COL_CHANNEL_KEY =
                "alter table " + TABLE_GROUPS_OF_CHANNELS + " add column " + COL_GROUP_TYPE +
                        " text DEFAULT " + ChannelsGroupType.Standard.getKey() + " NOT NULL";
        db.execSQL(ADD_COL_CHANNEL_KEY);
    }

    private void addColumnOfRemoveWiFiOfController(SQLiteDatabase db) {
        String ADD_COL_REMOVE_WI_FOR_CONTROLLER =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " + COL_REMOVE_WIFI + " integer";
        db.execSQL(ADD_COL_REMOVE_WI_FOR_CONTROLLER);
    }

    /**
     * The default comes from PartnerIdUtils.createDefault() and is spliced into the SQL, so every
     * existing controller row reads that value afterwards.
     */
    private void addColumnOfPartnerIdOfController(SQLiteDatabase db) {
        String ADD_COL_PARTNER_ID_FOR_CONTROLLER =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " +
                        COL_PARTNER_ID + " integer DEFAULT " + PartnerIdUtils.createDefault();
        db.execSQL(ADD_COL_PARTNER_ID_FOR_CONTROLLER);
    }

    private void addColumnOfMacNetInterfaceOfController(SQLiteDatabase db) {
        String ADD_COL_PARTNER_ID_FOR_CONTROLLER =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " + COL_MAC_NET_INTERFACE + " text";
        db.execSQL(ADD_COL_PARTNER_ID_FOR_CONTROLLER);
    }

    private void addColumnOfNumberForDisplayOfGuardZone(SQLiteDatabase db) {
        String ADD_COL_NUMBER_FOR_DISPLAY_FOR_ZONE =
                "alter table " + TABLE_GUARD_ZONES + " add column " + COL_NUMBER_FOR_DISPLAY + " integer";
        db.execSQL(ADD_COL_NUMBER_FOR_DISPLAY_FOR_ZONE);
    }

    /**
     * DEFAULT 1 means every controller that existed before this step starts with channels_at_list
     * set to 1. New inserts get 1 too unless they set it.
     */
    private void addColumnOfChannelsAtListScreenOfController(SQLiteDatabase db) {
        String ADD_COL_PARTNER_ID_FOR_CONTROLLER =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " +
                        COL_CHANNELS_AT_SCREEN_LIST + " integer DEFAULT 1";
        db.execSQL(ADD_COL_PARTNER_ID_FOR_CONTROLLER);
    }

    /**
     * DEFAULT 0 gives pre-existing controllers a ui_flags value of 0 rather than null.
     */
    private void addColumnOfUiFlagsOfController(SQLiteDatabase db) {
        String ADD_COL_PARTNER_ID_FOR_CONTROLLER =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " +
                        COL_UI_FLAGS + " integer DEFAULT 0";
        db.execSQL(ADD_COL_PARTNER_ID_FOR_CONTROLLER);
    }

    /**
     * This adds eight separate columns to the systems table for the version 31 step, which then
     * runs migrateFromSerializableObjects to fill them.
     */
    private void addColumnsOfSystemObject(SQLiteDatabase db) {

        String ADD_COL_SYSTEM_NAME =
                "alter table " + TABLE_DIRECT_CONTROL_SYSTEMS + " add column " + COL_SYSTEM_NAME + " text";
        db.execSQL(ADD_COL_SYSTEM_NAME);

        String ADD_COL_SYSTEM_DESCRIPTION =
                "alter table " + TABLE_DIRECT_CONTROL_SYSTEMS + " add column " + COL_SYSTEM_DESCRIPTION + " text";
        db.execSQL(ADD_COL_SYSTEM_DESCRIPTION);

        String ADD_COL_SYSTEM_PASSWORD =
                "alter table " + TABLE_DIRECT_CONTROL_SYSTEMS + " add column " + COL_SYSTEM_PASSWORD + " text";
        db.execSQL(ADD_COL_SYSTEM_PASSWORD);

        String ADD_COL_SYSTEM_NET_SSID =
                "alter table " + TABLE_DIRECT_CONTROL_SYSTEMS + " add column " + COL_SYSTEM_NET_SSID + " text";
        db.execSQL(ADD_COL_SYSTEM_NET_SSID);

        String ADD_COL_SYSTEM_NET_PASSWORD =
                "alter table " + TABLE_DIRECT_CONTROL_SYSTEMS + " add column " + COL_SYSTEM_NET_PASSWORD + " text";
        db.execSQL(ADD_COL_SYSTEM_NET_PASSWORD);

        String ADD_COL_SYSTEM_SECRET_KEY =
                "alter table " + TABLE_DIRECT_CONTROL_SYSTEMS + " add column " + COL_SYSTEM_SECRET_KEY + " text";
        db.execSQL(ADD_COL_SYSTEM_SECRET_KEY);

        String ADD_COL_SYSTEM_USER_SET_PASSWORD =
                "alter table " + TABLE_DIRECT_CONTROL_SYSTEMS + " add column " + COL_SYSTEM_USER_SET_PASSWORD + " integer";
        db.execSQL(ADD_COL_SYSTEM_USER_SET_PASSWORD);

        String ADD_COL_SYSTEM_PERMISSIONS =
                "alter table " + TABLE_DIRECT_CONTROL_SYSTEMS + " add column " + COL_SYSTEM_PERMISSIONS + " integer";
        db.execSQL(ADD_COL_SYSTEM_PERMISSIONS);
    }

    /**
     * This adds name, type and permissions to control_groups. Any table created by the version 2
     * step already has these three columns, and then the first ALTER fails and the version 31
     * block stops there.
     */
    private void addColumnsOfControlGroupObject(SQLiteDatabase db) {

        String ADD_COL_CONTROL_GROUP_NAME =
                "alter table " + TABLE_CONTROL_GROUPS + " add column " + COL_CONTROL_GROUP_NAME + " text";
        db.execSQL(ADD_COL_CONTROL_GROUP_NAME);

        String ADD_COL_CONTROL_GROUP_TYPE =
                "alter table " + TABLE_CONTROL_GROUPS + " add column " + COL_CONTROL_GROUP_TYPE + " text";
        db.execSQL(ADD_COL_CONTROL_GROUP_TYPE);

        String ADD_COL_CONTROL_GROUP_PERMISSIONS =
                "alter table " + TABLE_CONTROL_GROUPS + " add column " + COL_CONTROL_GROUP_PERMISSIONS + " integer";
        db.execSQL(ADD_COL_CONTROL_GROUP_PERMISSIONS);
    }

    /**
     * This adds the seventeen controller columns introduced at version 31, in the same order the
     * create statement lists them. They must all exist before migrateFromSerializableObjects runs
     * in the same block.
     */
    private void addColumnsOfNetworkDeviceObject(SQLiteDatabase db) {

        String ADD_COL_CONTROLLER_NAME =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " + COL_CONTROLLER_NAME + " text";
        db.execSQL(ADD_COL_CONTROLLER_NAME);

        String ADD_COL_CONTROLLER_HOME_NETWORK_SSID =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " + COL_CONTROLLER_HOME_NETWORK_SSID + " text";
        db.execSQL(ADD_COL_CONTROLLER_HOME_NETWORK_SSID);

        String ADD_COL_CONTROLLER_HOME_NETWORK_PASSWORD =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " + COL_CONTROLLER_HOME_NETWORK_PASSWORD + " text";
        db.execSQL(ADD_COL_CONTROLLER_HOME_NETWORK_PASSWORD);

        String ADD_COL_CONTROLLER_IP_IN_MASTER_NETWORK =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " + COL_CONTROLLER_IP_IN_MASTER_NETWORK + " text";
        db.execSQL(ADD_COL_CONTROLLER_IP_IN_MASTER_NETWORK);

        String ADD_COL_CONTROLLER_STATUS =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " + COL_CONTROLLER_STATUS + " text";
        db.execSQL(ADD_COL_CONTROLLER_STATUS);

        String ADD_COL_CONTROLLER_HOME_NETWORK_STATUS =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " + COL_CONTROLLER_HOME_NETWORK_STATUS + " text";
        db.execSQL(ADD_COL_CONTROLLER_HOME_NETWORK_STATUS);

        String ADD_COL_CONTROLLER_ALIAS =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " + COL_CONTROLLER_ALIAS + " text";
        db.execSQL(ADD_COL_CONTROLLER_ALIAS);

        String ADD_COL_CONTROLLER_IMAGE =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " + COL_CONTROLLER_IMAGE + " text";
        db.execSQL(ADD_COL_CONTROLLER_IMAGE);

        String ADD_COL_CONTROLLER_HARDWARE =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " + COL_CONTROLLER_HARDWARE + " integer";
        db.execSQL(ADD_COL_CONTROLLER_HARDWARE);

        String ADD_COL_CONTROLLER_FIRMWARE =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " + COL_CONTROLLER_FIRMWARE + " integer";
        db.execSQL(ADD_COL_CONTROLLER_FIRMWARE);

        String ADD_COL_CONTROLLER_SYSTEM_ID =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " + COL_CONTROLLER_SYSTEM_ID + " integer";
        db.execSQL(ADD_COL_CONTROLLER_SYSTEM_ID);

        String ADD_COL_CONTROLLER_DESCRIPTION =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " + COL_CONTROLLER_DESCRIPTION + " text";
        db.execSQL(ADD_COL_CONTROLLER_DESCRIPTION);

        String ADD_COL_CONTROLLER_PREV_GATE_MAC_FOR_CONNECTION_TO_THIS_CONTROLLER =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " + COL_CONTROLLER_PREV_GATE_MAC_FOR_CONNECTION_TO_THIS_CONTROLLER + " text";
        db.execSQL(ADD_COL_CONTROLLER_PREV_GATE_MAC_FOR_CONNECTION_TO_THIS_CONTROLLER);

        String ADD_COL_CONTROLLER_LAST_SUCCESS_SECRET_KEY =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " + COL_CONTROLLER_LAST_SUCCESS_SECRET_KEY + " text";
        db.execSQL(ADD_COL_CONTROLLER_LAST_SUCCESS_SECRET_KEY);

        String ADD_COL_CONTROLLER_STATE =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " + COL_CONTROLLER_STATE + " text";
        db.execSQL(ADD_COL_CONTROLLER_STATE);

        String ADD_COL_CONTROLLER_NEED_SEND_PARAMS =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " + COL_CONTROLLER_NEED_SEND_PARAMS + " integer";
        db.execSQL(ADD_COL_CONTROLLER_NEED_SEND_PARAMS);

        String ADD_COL_SSID =
                "alter table " + TABLE_DIRECT_CONTROL_CONTROLLERS + " add column " + COL_SSID + " text";
        db.execSQL(ADD_COL_SSID);
    }
}
