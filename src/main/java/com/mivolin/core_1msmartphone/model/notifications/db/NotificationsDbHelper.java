/*
 * Defines the SQLite schema for stored FCM notifications and opens the database through a single
 * shared SQLiteOpenHelper. The Android framework calls onCreate the first time the file is opened,
 * which builds the fcm table with every current column. On a device holding an older schema it
 * calls onUpgrade instead, which adds only the visual_type column. NotificationsDbManager reads
 * the column and table names declared here, so the schema and the queries stay in step.
 */
package com.mivolin.core_1msmartphone.model.notifications.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

public class NotificationsDbHelper extends SQLiteOpenHelper{

    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls still get one
     * helper.
     */
    private static NotificationsDbHelper mInstance = null;

    public static final String DB_NAME = "notifications.db";
    /**
     * Raising this makes the framework call onUpgrade on existing installs with their stored
     * version as oldVersion.
     */
    private static final int DB_VERSION = 4;

    /**
     * Package-private so that NotificationsDbManager builds its queries from the same names.
     */
    static final String COL_ID = "_id";
    static final String COL_KEY = "key";
    static final String COL_SYSTEM_KEY = "system_key";
    static final String COL_CONTROLLER_KEY = "controller_key";
    static final String COL_TITLE = "title";
    static final String COL_BODY = "body";
    static final String COL_TIME = "time";
    static final String COL_RECEIVED_TIME = "received_time";
    static final String COL_VISUAL_TYPE = "visual_type";

    static final String TABLE_FCM = "fcm";

    public static synchronized NotificationsDbHelper getInstance(){

        if (mInstance == null){
            mInstance = new NotificationsDbHelper();
        }

        return mInstance;
    }

    private NotificationsDbHelper() {

        // Uses the application context from AppCore, so one helper can live for the whole process.
        super(AppCore.getContext(), DB_NAME, null, DB_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate()  ");

        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // For example, a database stored at version 3 gets the column added, while one already at
        // version 4 is left untouched.
        if (oldVersion < 4){
            // Exceptions are logged and not rethrown, so the open that triggered the upgrade still
            // returns a database.
            try {
                addColumnVisualTypeToTableNotifications(sqLiteDatabase);
            }catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() 2 Exception = " + e);
            }
        }
    }

    /************************
     *
     * Creation methods
     *
     */
    private void createTables(final SQLiteDatabase db) {
        createTableFcm(db);
    }

    private void createTableFcm(final SQLiteDatabase db) {

        // _id is an integer primary key, so SQLite assigns it on insert; the manager never writes
        // it. On this path visual_type has no default value.
        String addGroupTableString = "create table " + TABLE_FCM + " (" +
                COL_ID + " integer primary key," +

                COL_SYSTEM_KEY + " text, " +
                COL_CONTROLLER_KEY + " text, " +

                COL_KEY + " text, " +

                COL_TITLE + " text, " +
                COL_BODY + " text, " +
                COL_TIME + " text, " +
                COL_RECEIVED_TIME + " integer, " +
                COL_VISUAL_TYPE + " integer " +
                ");";

        db.execSQL(addGroupTableString);

    }

    /************************
     *
     * Upgrades methods
     *
     */

    private void addColumnVisualTypeToTableNotifications(final SQLiteDatabase db) {
        try {
            // Rows that existed before the upgrade get -1, the same fallback the manager uses when
            // visual_type cannot be read.
            db.execSQL("alter table " + TABLE_FCM + " add column " + COL_VISUAL_TYPE + " integer default -1");
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addColumnVisualTypeToTableNotifications() Exception = " + e);
        }
    }

    /************************
     *
     * Logcat
     *
     */

    private static final String TAG_LOG = "cNotificationsDbHelper ";
    private static final String TAG = "1m_cNotificationsDbHelper";
}
