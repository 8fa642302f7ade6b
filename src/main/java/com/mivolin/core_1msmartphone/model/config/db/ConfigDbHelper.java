/*
 * Creates and migrates the SQLite configuration database that holds scenarios, steps, actions,
 * clauses, constants, timers, notifications and counters, through one shared SQLiteOpenHelper
 * instance. On a fresh install onCreate builds every table at the current schema in one pass. On
 * an existing install onUpgrade runs every version block newer than the stored version, oldest
 * first: these add columns, drop old tables, create new tables and seed fixed rows. Most migration
 * steps catch and log their own exceptions, so a step that fails, for example because the column
 * already exists, does not stop the steps after it.
 */
package com.mivolin.core_1msmartphone.model.config.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.ChannelState;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddress;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressHelper;
import com.mivolin.core_1msmartphone.utils.DbUtils;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.LinkedHashSet;

public class ConfigDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "1m_cConfigDbHelper";
    /**
     * Prefix for every line this class sends to MivoLinLogWriter, so the log shows which method
     * and which upgrade block failed.
     */
    private static final String TAG_LOG = "ConfigDbHelper ";

    public static final String DB_NAME = "config.db";
    /**
     * Must match the highest "oldVersion <" gate in onUpgrade, which is 35. Raising it without
     * adding a matching gate leaves onUpgrade with nothing new to run for installs already at 35.
     */
    private static final int DB_VERSION = 35;

    /**
     * These four tables are never created here. They are only named so that the version 3 upgrade
     * block can drop them.
     */
    private static final String TABLE_CONTROL_GROUPS = "control_groups";
    private static final String TABLE_CONTROLLERS = "controllers";
    private static final String TABLE_CHANNELS = "channels";
    private static final String TABLE_PARAMS = "parameters";


    /**
     * Package-private so other classes in this package can reuse the same table names when they
     * query. Renaming one here does not rename the table already stored on a device.
     */
    static final String TABLE_ACTIONS = "actions"; //TABLE
    static final String TABLE_CONSTANT_STATES = "constant_states"; //TABLE
    static final String TABLE_CONSTANT_ACTIONS = "constant_actions"; //TABLE
    static final String TABLE_SCENARIOS = "scenarios"; //TABLE
    static final String TABLE_STEPS = "steps"; //TABLE
    static final String TABLE_CLAUSES = "clauses"; //TABLE
    static final String TABLE_DELAYS = "delays"; //TABLE
    static final String TABLE_CONSTANTS = "constants"; //TABLE
    static final String TABLE_TIMERS = "timers"; //TABLE
    static final String TABLE_NOTIFICATIONS = "notifications"; //TABLE
    static final String TABLE_NOTIFICATIONS_ADDRESSES = "notifications_addresses"; //TABLE
    static final String TABLE_NOTIFICATIONS_MESSAGES = "notifications_messages"; //TABLE
    static final String TABLE_COUNTERS = "counters"; //TABLE

    /**
     * The create statements below spell column names out as literals, not through these constants.
     * A rename must change both places, or queries will hit missing columns.
     */
    static final String COL_ID = "_id";
    static final String COL_KEY = "key";
    static final String COL_COMMAND_KEY = "command_key";
    static final String COL_DATA_TYPE = "data_type";
    static final String COL_DATA_KEY = "data_key";
    static final String COL_MASTER_TYPE = "master_type";
    static final String COL_MASTER_KEY = "master_key";
    static final String COL_VALUE_MASTER_TYPE = "value_master_type";
    static final String COL_VALUE_MASTER_KEY = "value_master_key";
    static final String COL_VALUE = "value";
    static final String COL_PARAMETER1_TYPE = "param1_type";
    static final String COL_PARAMETER1_KEY = "param1_key";
    static final String COL_PARAMETER2_TYPE = "param2_type";
    static final String COL_PARAMETER2_KEY = "param2_key";
    static final String COL_STEP_KEY_FOR_ELSE = "step_key_for_else";
    static final String COL_STEP_KEY_FOR_END_IF = "step_key_for_end_if";
    static final String COL_SYSTEM_KEY = "system_key";
    static final String COL_TITLE = "title";
    static final String COL_NUMBER = "number";
    static final String COL_SCENARIO_KEY = "scenario_key";
    static final String COL_STATUS = "status";
    static final String COL_VISUAL_TYPE = "visual_type";
    static final String COL_ENTITY_TYPE = "entity_type";      //Channel, Controller
    static final String COL_TYPE = "type";
    static final String COL_PROVIDER = "provider";
    static final String COL_ADDRESSES = "addresses";
    static final String COL_MESSAGE = "message";
    static final String COL_CLAUSE_ENTITY_MODE = "clause_entity_mode";
    static final String COL_CLAUSE_ADD_PARAM = "clause_add_param";
    static final String COL_ENTITY_NUMBER = "entity_number";
    static final String COL_ENTITY_VALUE = "entity_value";
    static final String COL_CONDITION_TYPE = "condition_type";
    static final String COL_COUNTER_VALUE = "counter_value";
    static final String COL_RESET_TIME = "reset_time";
    static final String COL_DESCRIPTION = "description";
    static final String COL_DATA = "data";
    /**
     * Holds the same string as COL_PROVIDER, so both constants refer to the same "provider"
     * column.
     */
    static final String COL_NOTIFICATION_PROVIDER_TYPE = "provider";
    /**
     * The constant name and the stored column name differ. The column in counters is "status_key".
     */
    static final String COL_STATUS_KEY_FOR_CLAUSE = "status_key";
    static final String COL_ENTITY_KEY = "entity_key";
    static final String COL_ENTITY_COMMAND_KEY = "entity_command_key";

    /**
     * Lazily created by getInstance and then shared for the life of the process, so every caller
     * goes through the same helper and its open connection.
     */
    private static ConfigDbHelper controllersDbHelper;

    /**
     * Synchronized so two threads calling for the first time at once cannot each build a helper.
     * AppCore.getContext() must already be available before the first call, because the
     * constructor uses it.
     */
    public synchronized static ConfigDbHelper getInstance() {
        if (controllersDbHelper == null) {
            controllersDbHelper = new ConfigDbHelper();
        }
        return controllersDbHelper;
    }

    /**
     * Private so getInstance is the only way to get an instance. The database is opened lazily by
     * SQLiteOpenHelper; at that point it calls onCreate or onUpgrade depending on the version
     * stored in the file.
     */
    private ConfigDbHelper() {
        super(AppCore.getContext(), DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs only when config.db does not exist yet, and onUpgrade is not run after it. It only
     * creates tables; none of the rows that onUpgrade seeds (default phone and SMS addresses,
     * constant states and actions) are inserted on this path.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate()  ");

        createTables(db);
    }

    /**
     * No table declares a foreign key, so SQLite does not require this order. Every table must be
     * listed here, though, or fresh installs will lack it.
     */
    private void createTables(final SQLiteDatabase db) {
        createTableScenarios(db);
        createTableSteps(db);
        createTableActions(db);
        createTableClauses(db);
        createTableConstantStates(db);
        createTableConstantActions(db);
        createTableDelays(db);
        createTableConstants(db);
        createTableTimers(db);
        createTableNotifications(db);
        createTableNotificationsAddresses(db);
        createTableNotificationsMessages(db);
        createTableCounters(db);
    }

    /**
     * _id is "integer primary key", which makes it SQLite's rowid alias. The version 17 upgrade
     * copies it into number for scenarios created before that column existed.
     */
    private void createTableScenarios(final SQLiteDatabase db) {
        String sqlCreateTable = "create table " + TABLE_SCENARIOS + " ("
                + "_id integer primary key,"
                + "key text, "
                + "system_key text, "
                + "title text, "
                + "description text, "
                + "status integer, "
                + "number integer "
                + ");";
        db.execSQL(sqlCreateTable);
    }

    /**
     * Steps refer to their scenario through the text scenario_key rather than a foreign key, so
     * deleting a scenario does not remove its steps at the database level.
     */
    private void createTableSteps(final SQLiteDatabase db) {
        String sqlCreateTable = "create table " + TABLE_STEPS + " ("
                + "_id integer primary key,"
                + "key text, "
                + "scenario_key text, "
                + "number integer, "
                + "data_type integer, "
                + "data_key text "
                + ");";
        db.execSQL(sqlCreateTable);
    }

    /**
     * Already includes the type column, so on installs that reach version 31 the migration's "add
     * column type" fails and its catch logs it.
     */
    private void createTableActions(final SQLiteDatabase db) {
        String sqlCreateTable = "create table " + TABLE_ACTIONS + " ("
                + "_id integer primary key,"
                + "key text, "
                + "command_key text, "
                + "master_type integer, "
                + "master_key text, "
                + "value_master_type integer, "
                + "value_master_key text, "
                + "value integer, "
                + "type integer "
                + ");";
        db.execSQL(sqlCreateTable);
    }

    /**
     * Already contains step_key_for_end_if, clause_entity_mode, value and clause_add_param.
     * clause_add_param is declared here without the "default -1" that the version 19 migration
     * gives it.
     */
    private void createTableClauses(final SQLiteDatabase db) {
        String sqlCreateTable = "create table " + TABLE_CLAUSES + " ("
                + "_id integer primary key,"
                + "key text, "
                + "type integer, "
                + "param1_type integer, "
                + "param1_key text, "
                + "param2_type integer, "
                + "param2_key text, "
                + "step_key_for_else text, "
                + "step_key_for_end_if text, "
                + "clause_entity_mode integer, "
                + "value integer, "
                + "clause_add_param integer "
                + ");";

        db.execSQL(sqlCreateTable);
    }

    /**
     * Already includes status_key, entity_key and entity_command_key. When this table is made by
     * the version 32 block, the version 33 and 34 alters therefore fail and are only logged.
     */
    private void createTableCounters(final SQLiteDatabase db) {
        String sqlCreateTable = "create table " + TABLE_COUNTERS + " ("
                + "_id integer primary key,"
                + "key text, "
                + "type integer, "
                + "entity_number integer, "
                + "entity_value integer, "
                + "condition_type integer, "
                + "counter_value integer, "
                + "reset_time integer, "
                + "status_key text, "
                + "entity_key text, "
                + "entity_command_key text "
                + ");";

        db.execSQL(sqlCreateTable);
    }


    /**
     * Has the same layout as constant_actions, so addConstantActionOrState can write rows to
     * either table and find them by entity_type plus value.
     */
    private void createTableConstantStates(final SQLiteDatabase db) {

        String sqlCreateTable = "create table " + TABLE_CONSTANT_STATES + " ("
        + "_id integer primary key,"
                + "key text, "
                + "entity_type integer, "
                + "value text, "
                + "type integer "
                + ");";

        db.execSQL(sqlCreateTable);
    }

    private void createTableConstantActions(final SQLiteDatabase db) {

        String sqlCreateTable = "create table " + TABLE_CONSTANT_ACTIONS + " ("
                + "_id integer primary key,"
                + "key text, "
                + "entity_type integer, "
                + "value text, "
                + "type integer "
                + ");";

        db.execSQL(sqlCreateTable);
    }

    /**
     * Has the same key/value shape as the constants table.
     */
    private void createTableDelays(final SQLiteDatabase db) {

        String sqlCreateTable = "create table " + TABLE_DELAYS + " ("
                + "_id integer primary key,"
                + "key text, "
                + "value integer "
                + ");";

        db.execSQL(sqlCreateTable);
    }

    private void createTableConstants(final SQLiteDatabase db) {

        String sqlCreateTable = "create table " + TABLE_CONSTANTS + " ("
                + "_id integer primary key,"
                + "key text, "
                + "value integer "
                + ");";

        db.execSQL(sqlCreateTable);
    }

    private void createTableTimers(final SQLiteDatabase db) {

        String sqlCreateTable = "create table " + TABLE_TIMERS + " ("
                + "_id integer primary key,"
                + "key text, "
                + "data integer "
                + ");";

        db.execSQL(sqlCreateTable);
    }


    /**
     * Already contains visual_type, so an install that first creates this table in the version 7
     * block gets a logged failure from the version 25 alter.
     */
    private void createTableNotifications(final SQLiteDatabase db) {

        String sqlCreateTable = "create table " + TABLE_NOTIFICATIONS + " ("
                + "_id integer primary key,"
                + "key text, "
                + "master_key text, "
                + "provider text, "
                + "addresses text, "
                + "message text, "
                + "visual_type integer "
                + ");";

        db.execSQL(sqlCreateTable);
    }

    /**
     * type and provider are stored as integer codes. setDefaultTitleForNotificationAddress matches
     * rows on exactly these two columns.
     */
    private void createTableNotificationsAddresses(final SQLiteDatabase db) {

        String sqlCreateTable = "create table " + TABLE_NOTIFICATIONS_ADDRESSES + " ("
                + "_id integer primary key,"
                + "key text, "
                + "type integer, "
                + "provider integer, "
                + "system_key text, "
                + "value text, "
                + "title text "
                + ");";

        db.execSQL(sqlCreateTable);
    }

    private void createTableNotificationsMessages(final SQLiteDatabase db) {

        String sqlCreateTable = "create table " + TABLE_NOTIFICATIONS_MESSAGES + " ("
                + "_id integer primary key,"
                + "key text, "
                + "message text "
                + ");";

        db.execSQL(sqlCreateTable);
    }

    /**
     * The gates build on each other and are not an else-chain, so every block newer than
     * oldVersion runs in source order. For example, oldVersion 30 runs the blocks for 31, 32, 33,
     * 34 and 35. newVersion is not read.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {

        // These two helpers have their own try/catch, so a failure in the first does not stop the
        // second.
        if (oldVersion < 2) {
            addColumnEndIfToTableClauses(db);
            addColumnEntityModeToTableClauses(db);
        }

        if (oldVersion < 3) {
            // deleteTable uses IF EXISTS, so dropping a table that is already gone does nothing.
            deleteTable(db, TABLE_CONTROL_GROUPS);
            deleteTable(db, TABLE_CONTROLLERS);
            deleteTable(db, TABLE_CHANNELS);
            deleteTable(db, TABLE_PARAMS);
        }

        if (oldVersion < 4) {
            addColumnValueToTableClauses(db);
        }

        if (oldVersion < 7) {
            createTableNotifications(db);
        }
        if (oldVersion < 11) {
            createTableNotificationsAddresses(db);
        }
        // When oldVersion is below 11, the previous block has just created the addresses table.
        // Without this check, "create table" would throw for an existing table. Example:
        // oldVersion 5 creates notifications, then addresses, then skips addresses here and
        // creates messages.
        if (oldVersion < 12) {
            if(!DbUtils.isTableExist(db, TABLE_NOTIFICATIONS_ADDRESSES)){
                createTableNotificationsAddresses(db);
            }

            createTableNotificationsMessages(db);
        }
        // The column must be added before titles are written. The update would fail on a missing
        // title column, and its catch would only log it.
        if (oldVersion < 14) {
            addColumnTitleToTableNotificationsAddresses(db);
            setDefaultValuesAtColumnTitleInTableNotificationsAddresses(db);
        }
        if (oldVersion < 15) {
            addColumnNumberToTableScenarios(db);
        }
        // This is kept apart from the version 15 gate. An install stored at 15 or 16 already has
        // the column but may still hold scenarios with no number.
        if (oldVersion < 17) {
            setDefaultValuesAtColumnNumberInTableScenarios(db);
        }

        // Inserts without checking for existing rows, unlike the constant-state helpers further
        // down.
        if (oldVersion < 18) {
            addDefaultNotificationAddressesPhoneAndSms(db);
        }

        if (oldVersion < 19) {
            addColumnAddParamToTableClauses(db);
        }

        // All six inserts share one try. An exception in any of them skips the rest of this block,
        // but later version blocks still run.
        if (oldVersion < 22) {
            try {
                addConstantAction_Channel_OutPartOpen(db);

                addConstantState_Channel_OutOpen(db);
                addConstantState_Channel_OutOpening(db);
                addConstantState_Channel_OutClose(db);
                addConstantState_Channel_OutClosing(db);
                addConstantState_Channel_OutStopped(db);
            }
            catch (final Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() 22 Exception = " + e);
            }
        }

        if (oldVersion < 23) {
            try {
                //In-Regulate
                addConstantAction_Channel_InOpen(db);
                addConstantAction_Channel_InOpening(db);
                addConstantAction_Channel_InClose(db);
                addConstantAction_Channel_InClosing(db);
                addConstantAction_Channel_InStop(db);

                //In-State
                addConstantState_Channel_InOpened(db);
                addConstantState_Channel_InOpening(db);
                addConstantState_Channel_InClosed(db);
                addConstantState_Channel_InClosing(db);
                addConstantState_Channel_InStopped(db);
            }
            catch (final Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() 23 Exception = " + e);
            }
        }

        if(oldVersion < 25){
            try{
                addColumnVisualTypeToTableNotifications(db);
            }
            catch (final Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() 24 Exception = " + e);
            }
        }

        if(oldVersion < 26){
            try {
                addConstantState_Channel_OutInterstitial(db);
            }
            catch (final Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() 26 Exception = " + e);
            }
        }

        // Versions 27/28 and 30 add the same SetVariant rows again. addConstantActionOrState
        // returns early when a row with that entity_type and value exists, so an install below 27
        // does not get duplicates.
        if(oldVersion < 27){
            try {
                addConstantState_Channel_OutSetVariant(db);
                addConstantState_Controller_OutSetVariant(db);
            }
            catch (final Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() 27 Exception = " + e);
            }
        }



        if(oldVersion < 28){
            try {
                addConstantAction_Channel_OutSetVariant(db);
                addConstantAction_Controller_OutSetVariant(db);
            }
            catch (final Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() 28 Exception = " + e);
            }
        }

        if(oldVersion < 30){
            try {
                addConstantState_Channel_OutSetVariant(db);
                addConstantState_Controller_OutSetVariant(db);

                addConstantAction_Channel_OutSetVariant(db);
                addConstantAction_Controller_OutSetVariant(db);
            }
            catch (final Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() 30 Exception = " + e);
            }
        }

        // Each helper catches its own exception, so the constant_actions column is still attempted
        // if the actions alter fails.
        if(oldVersion < 31){
            try {
                addColumnTypeToTableActions(db);
                addColumnTypeToTableConstantActions(db);
            }
            catch (final Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() 31 Exception = " + e);
            }
        }

        if (oldVersion < 32) {
                try {
                    createTableCounters(db);
                } catch (final Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() 32 Exception = " + e);
                }
            }

        // If the version 32 block has just created counters from the current definition,
        // status_key already exists and this alter fails and is logged.
        if (oldVersion < 33) {
            try {
                addColumnStatusKeyForClauseToTableCounters(db);
            } catch (final Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() 33 Exception = " + e);
            }
        }
        if (oldVersion < 34) {
            try {
                addColumnsEntityKeyAndEntityCommandKeyForClauseToTableCounters(db);
            } catch (final Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() 34 Exception = " + e);
            }
        }

        // The constant_states definition already includes type, so this matters only for tables
        // created from an older definition.
        if (oldVersion < 35) {
            try {
                addColumnTypeToTableConstantStates(db);
            } catch (final Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() 35 Exception = " + e);
            }
        }
    }

    /**
     * SQLite rejects ADD COLUMN for a name the table already has. The catch keeps that from
     * stopping onUpgrade, which applies to each add-column helper below.
     */
    private void addColumnEndIfToTableClauses(final SQLiteDatabase db) {

        try {
            final String sqlAddColumn = "alter table " + TABLE_CLAUSES + " add column " + "step_key_for_end_if" + " text";
            db.execSQL(sqlAddColumn);
        } catch (final Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addColumnEndIfToTableClauses() Exception = " + e);
        }
    }

    private void addColumnEntityModeToTableClauses(final SQLiteDatabase db) {

        try {
            final String sqlAddColumn = "alter table " + TABLE_CLAUSES + " add column " + "clause_entity_mode" + " integer";
            db.execSQL(sqlAddColumn);
        } catch (final Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addColumnEntityModeToTableClauses() Exception = " + e);
        }
    }

    /**
     * A plain DROP with no error handling here. Any failure propagates out of onUpgrade, unlike
     * the add-column helpers.
     */
    private void deleteTable(final SQLiteDatabase db, final String tableName) {

        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    private void addColumnValueToTableClauses(final SQLiteDatabase db) {

        try {
            final String sqlAddColumn = "alter table " + TABLE_CLAUSES + " add column " + "value" + " integer";
            db.execSQL(sqlAddColumn);
        } catch (final Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addColumnValueToTableClauses() Exception = " + e);
        }
    }

    private void addColumnTitleToTableNotificationsAddresses(final SQLiteDatabase db) {

        try {
            final String sqlAddColumn = "alter table " + TABLE_NOTIFICATIONS_ADDRESSES + " add column " + COL_TITLE + " text";
            db.execSQL(sqlAddColumn);
        } catch (final Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addColumnTitleToTableNotificationsAddresses() Exception = " + e);
        }
    }

    /**
     * Runs one update per default address. Defaults that match no stored row are not inserted.
     */
    private void setDefaultValuesAtColumnTitleInTableNotificationsAddresses(final SQLiteDatabase db) {

        final LinkedHashSet<ScenarioNotificationAddress> lstDefaultAddresses = ScenarioNotificationAddressHelper.createDefaultAddresses();

        for (final ScenarioNotificationAddress defaultAddress : lstDefaultAddresses) {
            setDefaultTitleForNotificationAddress(db, defaultAddress);
        }
    }

    /**
     * Sets both value and title on every row whose type and provider codes equal the default's, so
     * a row the user edited with the same pair is overwritten too. A failure on one address is
     * logged and the loop in the caller moves to the next.
     */
    private void setDefaultTitleForNotificationAddress(final SQLiteDatabase db, final ScenarioNotificationAddress defaultAddress) {

        try {
            final ContentValues updateValues = new ContentValues();
            updateValues.put(COL_VALUE, defaultAddress.getValue());
            updateValues.put(COL_TITLE, defaultAddress.getTitle());

            db.update(
                    TABLE_NOTIFICATIONS_ADDRESSES,
                    updateValues,
                    COL_TYPE + "=? AND "
                            + COL_PROVIDER + "=? ",
                    new String[]{
                            String.valueOf(defaultAddress.getType().getCode()),
                            String.valueOf(defaultAddress.getProvider().getCode())
                    });
        } catch (final Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setDefaultTitleForNotificationAddress() Exception = " + e);
        }

    }

    private void addColumnNumberToTableScenarios(final SQLiteDatabase db) {
        try {
            final String sqlAddColumn = "alter table " + TABLE_SCENARIOS + " add column " + COL_NUMBER + " integer";
            db.execSQL(sqlAddColumn);
        } catch (final Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addColumnNumberToTableScenarios() Exception = " + e);
        }
    }

    /**
     * Sets number equal to _id for each row. Example: scenarios with _id 1, 2 and 5 get number 1,
     * 2 and 5, which keeps their relative id order.
     */
    private void setDefaultValuesAtColumnNumberInTableScenarios(final SQLiteDatabase db) {

        try {
            final Cursor cursor = db.query(
                    TABLE_SCENARIOS,
                    new String[]{
                            COL_ID
                    },
                    COL_ID + ">-1 ",
                    null, null, null, null);

            if (cursor.moveToFirst()) {
                final int idxId = cursor.getColumnIndex(COL_ID);
                do {
                    final int id = cursor.getInt(idxId);

                    final ContentValues updateValues = new ContentValues();
                    updateValues.put(COL_NUMBER, id);

                    db.update(
                            TABLE_SCENARIOS,
                            updateValues,
                            COL_ID + "=? ",
                            new String[]{String.valueOf(id)});
                } while (cursor.moveToNext());
            }

            // Skipped if update throws inside the loop, because close is not in a finally block.
            cursor.close();

        } catch (final Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setDefaultValuesAtColumnNumberInTableScenarios() Exception = " + e);
        }
    }

    /**
     * The single try wraps the whole loop, so an exception stops the remaining inserts.
     * SQLiteDatabase.insert reports a constraint failure by returning -1 rather than throwing.
     */
    private void addDefaultNotificationAddressesPhoneAndSms(final SQLiteDatabase db) {

        final LinkedHashSet<ScenarioNotificationAddress> lstDefaultAddresses = ScenarioNotificationAddressHelper.createDefaultAddresses_PhonesAndSms();

        ContentValues values;
        try {
            for (final ScenarioNotificationAddress defaultAddress : lstDefaultAddresses) {
                values = new ContentValues();
                values.put(COL_KEY, defaultAddress.getKey());
                values.put(COL_TYPE, defaultAddress.getType().getCode());
                values.put(COL_PROVIDER, defaultAddress.getProvider().getCode());
                values.put(COL_SYSTEM_KEY, defaultAddress.getSystemKey());
                values.put(COL_VALUE, defaultAddress.getValue());
                values.put(COL_TITLE, defaultAddress.getTitle());

                db.insert(TABLE_NOTIFICATIONS_ADDRESSES, null, values);
            }
        } catch (final Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addDefaultNotificationAddressesPhoneAndSms() table = "
                        + TABLE_NOTIFICATIONS_ADDRESSES + ", Exception = " + e);
        }
    }

    private void addColumnAddParamToTableClauses(final SQLiteDatabase db) {

        try {
            // Existing clause rows read -1 in clause_add_param after this migration.
            final String sqlAddColumn = "alter table " + TABLE_CLAUSES + " add column " + "clause_add_param" + " integer default -1";
            db.execSQL(sqlAddColumn);
        } catch (final Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addColumnAddParamToTableClauses() Exception = " + e);
        }
    }

    // entity type 3 is a channel, 2 is a controller
    private void addConstantAction_Channel_OutPartOpen(SQLiteDatabase db) {
        addConstantActionOrState(db, TABLE_CONSTANT_ACTIONS, 3,
                ChannelCommandType.OutPartOpen.toString());
    }

    private void addConstantAction_Channel_InOpen(SQLiteDatabase db) {
        addConstantActionOrState(db, TABLE_CONSTANT_ACTIONS, 3,
                ChannelCommandType.InOpen.toString());
    }

    private void addConstantAction_Channel_InOpening(SQLiteDatabase db) {
        addConstantActionOrState(db, TABLE_CONSTANT_ACTIONS, 3,
                ChannelCommandType.InOpening.toString());
    }

    private void addConstantAction_Channel_InClose(SQLiteDatabase db) {
        addConstantActionOrState(db, TABLE_CONSTANT_ACTIONS, 3,
                ChannelCommandType.InClose.toString());
    }

    private void addConstantAction_Channel_InClosing(SQLiteDatabase db) {
        addConstantActionOrState(db, TABLE_CONSTANT_ACTIONS, 3,
                ChannelCommandType.InClosing.toString());
    }

    private void addConstantAction_Channel_InStop(SQLiteDatabase db) {
        addConstantActionOrState(db, TABLE_CONSTANT_ACTIONS, 3,
                ChannelCommandType.InStop.toString());
    }

    private void addConstantState_Channel_OutOpen(SQLiteDatabase db) {
        addConstantActionOrState(db, TABLE_CONSTANT_STATES, 3,
                ChannelState.OutOpen.getKey());
    }

    private void addConstantState_Channel_OutOpening(SQLiteDatabase db) {
        addConstantActionOrState(db, TABLE_CONSTANT_STATES, 3,
                ChannelState.OutOpening.getKey());
    }

    private void addConstantState_Channel_OutClose(SQLiteDatabase db) {
        addConstantActionOrState(db, TABLE_CONSTANT_STATES, 3,
                ChannelState.OutClose.getKey());
    }

    private void addConstantState_Channel_OutClosing(SQLiteDatabase db) {
        addConstantActionOrState(db, TABLE_CONSTANT_STATES, 3,
                ChannelState.OutClosing.getKey());
    }

    private void addConstantState_Channel_OutStopped(SQLiteDatabase db) {
        addConstantActionOrState(db, TABLE_CONSTANT_STATES, 3,
                ChannelState.OutStopped.getKey());
    }

    private void addConstantState_Channel_InOpened(SQLiteDatabase db) {
        addConstantActionOrState(db, TABLE_CONSTANT_STATES, 3,
                ChannelState.InOpened.getKey());
    }

    private void addConstantState_Channel_InOpening(SQLiteDatabase db) {
        addConstantActionOrState(db, TABLE_CONSTANT_STATES, 3,
                ChannelState.InOpening.getKey());
    }

    private void addConstantState_Channel_InClosed(SQLiteDatabase db) {
        addConstantActionOrState(db, TABLE_CONSTANT_STATES, 3,
                ChannelState.InClosed.getKey());
    }

    private void addConstantState_Channel_InClosing(SQLiteDatabase db) {
        addConstantActionOrState(db, TABLE_CONSTANT_STATES, 3,
                ChannelState.InClosing.getKey());
    }

    private void addConstantState_Channel_InStopped(SQLiteDatabase db) {
        addConstantActionOrState(db, TABLE_CONSTANT_STATES, 3,
                ChannelState.InStopped.getKey());
    }

    private void addConstantState_Channel_OutInterstitial(SQLiteDatabase db) {
        addConstantActionOrState(db, TABLE_CONSTANT_STATES, 3,
                ChannelState.OutInterstitial.getKey());
    }

    private void addConstantState_Channel_OutSetVariant(SQLiteDatabase db) {
        addConstantActionOrState(db, TABLE_CONSTANT_STATES, 3,
                ChannelState.OutSetVariant.getKey());
    }

    private void addConstantState_Controller_OutSetVariant(SQLiteDatabase db) {
        addConstantActionOrState(db, TABLE_CONSTANT_STATES, 2,
                ChannelState.OutSetVariant.getKey());
    }

    private void addConstantAction_Channel_OutSetVariant(SQLiteDatabase db) {
        addConstantActionOrState(db, TABLE_CONSTANT_ACTIONS, 3,
                ChannelState.OutSetVariant.getKey());
    }

    private void addConstantAction_Controller_OutSetVariant(SQLiteDatabase db) {
        addConstantActionOrState(db, TABLE_CONSTANT_ACTIONS, 2,
                ChannelState.OutSetVariant.getKey());
    }


    /**
     * Writes one row with a fresh random key, the entity type code (3 or 2 as used here) and the
     * value string. It skips the write entirely when a row with the same entity_type and value
     * already exists, which makes repeated calls idempotent.
     */
    private void addConstantActionOrState(SQLiteDatabase db, String databaseTable, final int type, final String value){

        // If the existence query throws, this returns false and the method goes on to the
        // update/insert path below.
        if (isConstantActionOrStateExist(db, databaseTable, type, value))
            return;

        final ContentValues values = new ContentValues();
        // The key is a random 10-character string drawn from the given alphabet. Nothing checks it
        // against existing keys.
        values.put(COL_KEY, StringHelper.generateRandomString(
                10, "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"));
        values.put(COL_ENTITY_TYPE, type);
        values.put(COL_VALUE, value);

        // Update first and insert only when zero rows changed. Because the existence check ran
        // already, this normally inserts. After a failed check, matching rows are given a new key
        // rather than being duplicated.
        if(db.update(databaseTable,
                values,
                COL_ENTITY_TYPE + "=? AND " + COL_VALUE + "=?",
                new String[]{String.valueOf(type), value}) == 0) {

            db.insert(databaseTable, null, values);
        }
    }

    /**
     * Existing notification rows read -1 in visual_type after this migration.
     */
    private void addColumnVisualTypeToTableNotifications(final SQLiteDatabase db) {
        try{
            final String sqlAddColumn = "alter table " + TABLE_NOTIFICATIONS + " add column "
                    + COL_VISUAL_TYPE + " integer default -1";
            db.execSQL(sqlAddColumn);
        }
        catch (final Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addColumnVisualTypeToTableNotifications() Exception = " + e);
        }

    }

    /**
     * Only reports whether at least one matching row exists, by whether moveToFirst succeeds. Any
     * query failure is logged and treated as "does not exist".
     */
    private boolean isConstantActionOrStateExist(SQLiteDatabase db, String databaseTable, final int type, final String value) {

        try {
            final Cursor cursor = db.query(
                    databaseTable,
                    new String[]{
                            COL_ID
                    },
                    COL_ENTITY_TYPE + "=? AND " + COL_VALUE + "=?",
                    new String[]{
                            String.valueOf(type), value
                    },
                    null, null, null);

            final boolean isExist = cursor.moveToFirst();

            cursor.close();

            return isExist;

        } catch (final Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isConstantActionOrStateExist() Exception = " + e);

            return false;
        }
    }

    /**
     * Existing action rows get type 0 after this migration.
     */
    private void addColumnTypeToTableActions(final SQLiteDatabase db) {
        try{
            final String sqlAddColumn = "alter table " + TABLE_ACTIONS + " add column "
                    + COL_TYPE + " integer default 0";
            db.execSQL(sqlAddColumn);
        }
        catch (final Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addColumnTypeToTableActions() Exception = " + e);
        }
    }

    private void addColumnTypeToTableConstantActions(final SQLiteDatabase db) {
        try{
            final String sqlAddColumn = "alter table " + TABLE_CONSTANT_ACTIONS + " add column "
                    + COL_TYPE + " integer default 0";
            db.execSQL(sqlAddColumn);
        }
        catch (final Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addColumnTypeToTableConstantActions() Exception = " + e);
        }
    }

    private void addColumnStatusKeyForClauseToTableCounters(SQLiteDatabase db) {
        try {
            final String sqlAddColumn = "alter table " + TABLE_COUNTERS + " add column "
                    + COL_STATUS_KEY_FOR_CLAUSE + " text ";
            db.execSQL(sqlAddColumn);
        } catch (final Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addColumnStatusKeyForClauseToTableCounters() Exception = " + e);
        }
    }

    /**
     * Both alters share one try. If adding entity_key fails, for example because the column
     * already exists, adding entity_command_key is not attempted.
     */
    private void addColumnsEntityKeyAndEntityCommandKeyForClauseToTableCounters(SQLiteDatabase db) {
        try {
            String sqlAddColumn = "alter table " + TABLE_COUNTERS + " add column "
                    + COL_ENTITY_KEY + " text ";
            db.execSQL(sqlAddColumn);

            sqlAddColumn = "alter table " + TABLE_COUNTERS + " add column "
                    + COL_ENTITY_COMMAND_KEY + " text ";
            db.execSQL(sqlAddColumn);
        } catch (final Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addColumnsEntityKeyAndEntityCommandKeyForClauseToTableCounters() " +
                    "Exception = " + e);
        }
    }

    /**
     * Existing constant state rows get type 0 after this migration.
     */
    private void addColumnTypeToTableConstantStates(SQLiteDatabase db) {
        try {
            final String sqlAddColumn = "alter table " + TABLE_CONSTANT_STATES + " add column "
                    + COL_TYPE + " integer default 0";
            db.execSQL(sqlAddColumn);
        } catch (final Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addColumnTypeToTableConstantActions() Exception = " + e);
        }
    }
}
