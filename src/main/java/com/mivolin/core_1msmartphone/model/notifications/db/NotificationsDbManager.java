/*
 * Saves, reads and deletes FCM notifications in the fcm table of the database that
 * NotificationsDbHelper opens. A single instance keeps one SQLiteDatabase handle. Each public
 * operation first reopens that handle through openDb when it is null or closed, then runs its
 * ...InOpenDb method against it. Saves and deletes each run in one transaction per call. The save,
 * read and delete bodies catch and log exceptions instead of throwing them. closeDb,
 * forciblyCloseDb, clearDb and recreateDb reset the handle, so the next operation opens the
 * database again.
 */
package com.mivolin.core_1msmartphone.model.notifications.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.notifications.fcm.FcmNotification;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;
import java.util.LinkedHashSet;

public class NotificationsDbManager {

    /**
     * Set to null by recreateDb, so the next getInstance builds a new manager.
     */
    private static NotificationsDbManager configDbManager;
    /**
     * Shared by every operation of this instance; null or closed means openDb runs before the next
     * use.
     */
    private SQLiteDatabase db;

    public static synchronized NotificationsDbManager getInstance(){

        if (configDbManager == null){
            configDbManager = new NotificationsDbManager();
        }

        return configDbManager;
    }
	
	/**
	 * Deletes the database file, discards this manager and creates a new one. The new instance
	 * starts with no handle and opens the database, and so recreates the table, on its first
	 * operation.
	 */
	public void recreateDb(){
        closeDb();
        db = null;
        AppCore.getContext().deleteDatabase(NotificationsDbHelper.DB_NAME);
        configDbManager = null;
        getInstance();
    }

    private NotificationsDbManager(){

    }

    public void saveFcmNotifications(final Collection<FcmNotification> fcmNotifications){

        try {

            if (db == null || !db.isOpen()) {
                openDb();
            }

            // setTransactionSuccessful runs only after the whole loop. endTransaction in the
            // finally block commits when that call was made and rolls back when the loop threw.
            db.beginTransaction();

            try {

                // Each row catches its own exceptions, so a failing row is skipped and the
                // remaining rows still commit.
                saveFcmNotificationsInOpenDb(fcmNotifications);

                db.setTransactionSuccessful();

            } finally {

                db.endTransaction();
            }

        }catch (Exception e){
            // If openDb left db null, beginTransaction throws here, and the save is only logged.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveConfigsData() Exception = " + e);
        }

    }

    /**
     * An empty collection commits an empty transaction. If two notifications share a key, the
     * later one overwrites the earlier.
     */
    private void saveFcmNotificationsInOpenDb(final Collection<FcmNotification> fcmNotifications) {

        for (FcmNotification fcmNotification: fcmNotifications){
            saveFcmNotificationInOpenDb(fcmNotification);
        }

    }

    /**
     * Writes one notification as an upsert keyed on its key. The update runs first; if it changed
     * no row, the same values are inserted as a new row with a fresh _id.
     */
    private void saveFcmNotificationInOpenDb(final FcmNotification notification) {

        try {

            ContentValues cv = new ContentValues();

            cv.put(NotificationsDbHelper.COL_KEY, notification.getKey());

            cv.put(NotificationsDbHelper.COL_SYSTEM_KEY, notification.getSystemKey());
            cv.put(NotificationsDbHelper.COL_CONTROLLER_KEY, notification.getControllerKey());

            cv.put(NotificationsDbHelper.COL_TITLE, notification.getTitle());
            cv.put(NotificationsDbHelper.COL_BODY, notification.getBody());
            cv.put(NotificationsDbHelper.COL_TIME, notification.getTime());

            cv.put(NotificationsDbHelper.COL_RECEIVED_TIME, notification.getReceivedTime());

            cv.put(NotificationsDbHelper.COL_VISUAL_TYPE, notification.getVisualType());

            String selection = NotificationsDbHelper.COL_KEY + "=? ";
            String[] selectionArgs = {notification.getKey()};
            // A key already stored, for example in two rows, updates both rows and returns 2, so
            // no insert follows.
            int updateCount = db.update(NotificationsDbHelper.TABLE_FCM, cv, selection, selectionArgs);

            // check, if updated
            if (updateCount == 0) {

                // if not updated - inserting
                db.insert(NotificationsDbHelper.TABLE_FCM, null, cv);

            }

        }catch (Exception e){

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveFcmNotificationInOpenDb() Exception = " + e);

        }

    }

    /**
     * Returns one FcmNotification per row of the fcm table. On a read failure the set may be
     * partial or empty.
     */
    public LinkedHashSet<FcmNotification> getFcmNotification() {

        if (db == null || !db.isOpen()) {
            openDb();
        }

        return getAllFcmNotificationFromOpenDb();
    }

    private LinkedHashSet<FcmNotification> getAllFcmNotificationFromOpenDb() {

        LinkedHashSet<FcmNotification> fcmNotifications = new LinkedHashSet<>();

        try {

            String[] columns = new String[]{
                    NotificationsDbHelper.COL_KEY,

                    NotificationsDbHelper.COL_SYSTEM_KEY,
                    NotificationsDbHelper.COL_CONTROLLER_KEY,

                    NotificationsDbHelper.COL_TITLE,
                    NotificationsDbHelper.COL_BODY,
                    NotificationsDbHelper.COL_TIME,

                    NotificationsDbHelper.COL_RECEIVED_TIME,

                    NotificationsDbHelper.COL_VISUAL_TYPE
            };

            // SQLite assigns _id values from 1 upward and this class never writes them, so the
            // filter matches every row. No order is requested.
            String selection = NotificationsDbHelper.COL_ID + ">-1 ";
            String[] selectionArgs = null;
            String groupBy = null;

            String orderBy = null;
            Cursor cursor = db.query(NotificationsDbHelper.TABLE_FCM, columns, selection, selectionArgs, groupBy, null, orderBy);

            // An empty table skips the loop and returns an empty set.
            if (cursor.moveToFirst()) {

                // Column indexes are looked up once, before the loop, and reused for every row.
                final int keyIndex = cursor.getColumnIndex(NotificationsDbHelper.COL_KEY);

                final int systemKeyIndex = cursor.getColumnIndex(NotificationsDbHelper.COL_SYSTEM_KEY);
                final int controllerKeyIndex = cursor.getColumnIndex(NotificationsDbHelper.COL_CONTROLLER_KEY);

                final int titleIndex = cursor.getColumnIndex(NotificationsDbHelper.COL_TITLE);
                final int bodyIndex = cursor.getColumnIndex(NotificationsDbHelper.COL_BODY);
                final int timeIndex = cursor.getColumnIndex(NotificationsDbHelper.COL_TIME);

                final int receivedTimeIndex = cursor.getColumnIndex(NotificationsDbHelper.COL_RECEIVED_TIME);

                final int visualTypeIndex = cursor.getColumnIndex(NotificationsDbHelper.COL_VISUAL_TYPE);

                do {

                    String key = cursor.getString(keyIndex);

                    String systemKey = cursor.getString(systemKeyIndex);
                    String controllerKey = cursor.getString(controllerKeyIndex);

                    String title = cursor.getString(titleIndex);
                    String body = cursor.getString(bodyIndex);
                    String time = cursor.getString(timeIndex);

                    long receivedTime = cursor.getLong(receivedTimeIndex);

                    int visualType;
                    // If visual_type cannot be read as an int, -1 is used and the row is still
                    // returned.
                    try {
                        visualType = cursor.getInt(visualTypeIndex);
                    }catch (Exception e){
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllFcmNotificationFromOpenDb() Exception = " + e + ", cursor = " + cursor);

                        visualType = -1;
                    }

                    FcmNotification fcmNotification = new FcmNotification(key, systemKey, controllerKey, title, body, time, receivedTime, visualType);

                    // FcmNotification does not override equals, so each row becomes its own
                    // element even when two rows hold the same values.
                    fcmNotifications.add(fcmNotification);


                } while (cursor.moveToNext());

            }

            closeCursor(cursor);

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllFcmNotificationFromOpenDb() Exception = " + e);

            // Drops the handle so that the next operation reopens the database.
            forciblyCloseDb();
        }

        return fcmNotifications;
    }

    /**
     * Keys that match no row delete nothing.
     */
    public void removeFcmNotifications(final Collection<String> keys) {
        removeEntitiesByKeys(keys, NotificationsDbHelper.TABLE_FCM);
    }

    private void removeEntitiesByKeys(final Collection<String> keys, final String tableName) {

        if (db == null || !db.isOpen()) {
            openDb();
        }

        removeEntitiesByKeysInOpenDb(keys, tableName);

    }

    private void removeEntitiesByKeysInOpenDb(final Collection<String> keys, final String tableName) {

        try {

            db.beginTransaction();

            try {

                // All deletes share one transaction. An exception on any key skips
                // setTransactionSuccessful, so endTransaction rolls back every delete of this
                // call.
                for (String key : keys) {

                    String whereClause = NotificationsDbHelper.COL_KEY + "=? ";
                    String[] whereArgs = {key};
                    db.delete(tableName, whereClause, whereArgs);
                }

                db.setTransactionSuccessful();

            } finally {

                db.endTransaction();
            }

        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeEntitiesByKeysInOpenDb() table = " + tableName + "Exception = " + e);

        }

    }
	
	/**
	 * Tries up to three times to get a writable database from the helper, pausing 50 ms after each
	 * SQLiteException. If the first two attempts fail, closeDb runs before each retry. If the
	 * third attempt fails, forciblyCloseDb runs and the loop ends. On success, db holds the
	 * helper's database.
	 */
	private synchronized void openDb() {

        boolean dbIsOpened = false;

        for (byte i = 0; !dbIsOpened && i < 3; i++){

            try{
                db = NotificationsDbHelper.getInstance().getWritableDatabase();
                dbIsOpened = true;
            }catch (SQLiteException sqliteE){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "openDb() attempts = " + i+ ", SQLiteException = " + sqliteE);

                if (i < 2){
                    closeDb();
                }else{
                    forciblyCloseDb();
                }

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

        // Reached after three failures, leaving db null for the caller.
        if (!dbIsOpened){
            forciblyCloseDb();
        }

    }
	
	/**
	 * Closes the helper only when the handle is open, then always clears the field, so the null
	 * check in every public method triggers a reopen.
	 */
	private synchronized void forciblyCloseDb() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "forciblyCloseDb() ");

        try {

            if (db != null && db.isOpen()) {
                closeDb();
            }

            db = null;

        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "forciblyCloseDb() Exception = " + e);
        }
    }
	
	private void closeCursor(Cursor cursor){
        try {
            cursor.close();
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "closeDbAndCursor() cursor close Exception = " + e);
        }
    }
	
	/**
	 * Closes the helper's database but leaves the field set; the closed handle then fails the
	 * isOpen check, and the next operation reopens it.
	 */
	public void closeDb(){
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "closeDb() ");

        try {

            NotificationsDbHelper.getInstance().close();

        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "closeDbAndCursor() db close Exception = " + e);
        }
    }
	
	/**
	 * Closes the database, deletes its file and opens it again, which makes the helper run
	 * onCreate and build an empty fcm table.
	 */
	public synchronized void clearDb(){
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "clearDb() ");

        closeDb();
        db = null;

        AppCore.getContext().deleteDatabase(NotificationsDbHelper.DB_NAME);

        openDb();
    }

    /************************
     *
     * Logcat
     *
     */

    private static final String TAG_LOG = "cNotificationsDbManager ";
    private static final String TAG = "1m_cNotificationsDbManager";




}
