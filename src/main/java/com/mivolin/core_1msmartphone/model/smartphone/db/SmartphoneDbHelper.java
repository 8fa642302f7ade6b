/*
 * Opens and versions the local SQLite store of smartphone records through Android's
 * SQLiteOpenHelper. One shared instance is built on first request, and its constructor opens a
 * writable database at once, which makes the framework call onCreate for a new file or onUpgrade
 * for an older schema version. The column-name constants are package-level so the manager in this
 * package builds its queries from them. onCreate writes the full current table, while onUpgrade
 * adds the columns that came after version 1, one step at a time.
 */
package com.mivolin.core_1msmartphone.model.smartphone.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

public class SmartphoneDbHelper extends SQLiteOpenHelper {

    private static final String TAG_LOG = "SmartphoneDbHelper ";
    private static final String TAG = "1m_cSmartphoneDbHelper";

    public static final String DB_NAME = "smartphones.db";
    /**
     * Raising this number makes the next open call onUpgrade with the stored version as
     * oldVersion. Each new column needs both an upgrade step there and a place in the create
     * statement.
     */
    private static final int DB_VERSION = 4;

    private static SmartphoneDbHelper mInstance = null;

    private SQLiteDatabase mDb;

    public static synchronized SmartphoneDbHelper getInstance() {
        if (mInstance == null) {
            mInstance = new SmartphoneDbHelper();
        }
        return mInstance;
    }

    /**
     * конструктор
     */
    private SmartphoneDbHelper() {
        super(AppCore.getContext(), DB_NAME, null, DB_VERSION);

        // Opening here runs any pending create or upgrade while the singleton is being built, not
        // on first use.
        mDb = getWritableDatabase();
    }

    /**
     * получване на екземпляр на базата данни за писане
     */

    public synchronized SQLiteDatabase getDb() {
        // Returns the reference cached by the constructor and does not reopen it. The manager gets
        // its connection through getWritableDatabase instead.
        return mDb;
    }

    /*--------------------------------------------------------------------------
    СТРУКТУРА ТАБЛИЦЫ _Smartphones
    --------------------------------------------------------------------------*/

    // ИМЯ ТАБЛИЦЫ
    static final String TABLE_SMARTPHONES = "smartphones";
    // ИМЯ ПОЛЕЙ
    static final String COL_ID = "_id";
    static final String COL_UID = "uid";
    static final String COL_DESCRIPTION = "description";
    static final String COL_DESCRIPTION_AT_SERVER = "description_at_server";
    static final String COL_MODEL = "model";
    static final String COL_FCM = "fcm";
    static final String COL_SYSTEMS_KEYS = "systems_keys";
    static final String COL_LAST_SEEN_AT_SERVER = "last_seen_server";
    static final String COL_MAC = "mac";

    /*--------------------------------------------------------------------------
    СОЗДАНИЕ БД
    --------------------------------------------------------------------------*/

    @Override
    public void onCreate(SQLiteDatabase db) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate()  ");
        createTables(db);
    }

    private void createTables(SQLiteDatabase db) {
        createTableSmartphones(db);
    }

    private void createTableSmartphones(SQLiteDatabase db) {
        // The create statement already holds last_seen_server, mac and description_at_server, so a
        // fresh database starts at version 4 and never passes through onUpgrade.
        db.execSQL("create table " + TABLE_SMARTPHONES + " (" + COL_ID + " integer primary key," + COL_UID + " text, " + COL_DESCRIPTION + " text, " + COL_MODEL + " text, " + COL_FCM + " text, " + COL_SYSTEMS_KEYS + " text, " + COL_LAST_SEEN_AT_SERVER + " integer, " +
                COL_MAC + " text, " + COL_DESCRIPTION_AT_SERVER + " text " + ");");
    }


    /*--------------------------------------------------------------------------
    ОБНОВЛЕНИЕ БД
    --------------------------------------------------------------------------*/

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The checks are cumulative, not else-if: from version 1 all three columns are added in
        // order, and from version 3 only description_at_server. Each step has its own catch, so a
        // failed step is logged and the later ones still run.
        if (oldVersion < 2) {
            try {
                addColumnLastSeenServerToTableSmartphones(db);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() 2 Exception = " + e);
            }
        }

        if (oldVersion < 3) {
            try {
                addColumnMacToTableSmartphones(db);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() 3 Exception = " + e);
            }
        }

        if (oldVersion < 4) {
            try {
                addColumnDescriptionAtServerToTableSmartphones(db);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onUpgrade() 4 Exception = " + e);
            }
        }
    }

    /**
     * Добавляет в таблицу Smartphones поле last_seen_server
     *
     * @param db база
     */
    private void addColumnLastSeenServerToTableSmartphones(SQLiteDatabase db) {

        try {
            // The default of 0 fills existing rows with the value the code treats as an undefined
            // last-seen time.
            db.execSQL("alter table " + TABLE_SMARTPHONES + " add column " + COL_LAST_SEEN_AT_SERVER + " integer default 0");
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addColumnTypeToTableConstantActions() Exception = " + e);
        }
    }

    /**
     * Добавляет в таблицу Smartphones поле Mac
     *
     * @param db база
     */
    private void addColumnMacToTableSmartphones(SQLiteDatabase db) {

        try {
            // No default is given, so rows that existed before this upgrade hold NULL in mac.
            db.execSQL("alter table " + TABLE_SMARTPHONES + " add column " + COL_MAC + " text ");
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addColumnMacToTableSmartphones() Exception = " + e);
        }
    }

    /**
     * Добавляет в таблицу Smartphones поле DescriptionAtServer
     *
     * @param db база
     */
    private void addColumnDescriptionAtServerToTableSmartphones(SQLiteDatabase db) {

        try {
            // Existing rows hold NULL here. Cursor.getString returns null for them rather than
            // throwing, so the reader keeps null instead of its fallback.
            db.execSQL("alter table " + TABLE_SMARTPHONES + " add column " + COL_DESCRIPTION_AT_SERVER + " text ");
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addColumnDescriptionAtServerToTableSmartphones() Exception = " + e);
        }
    }

}
