/*
 * Reads and writes smartphone records in the local SQLite table as a lazily opened singleton.
 * Every public operation first checks its db field and calls openDb when the field is null or
 * closed; openDb asks the helper for a writable database, with up to three attempts. The helper
 * owns the actual connection, so closing the helper also closes what db points to. Writes are
 * upserts keyed by uid, and reads rebuild Smartphone objects with fallbacks for columns that fail
 * to read. clearDb and recreateDb delete the database file so the next open rebuilds the table.
 */
package com.mivolin.core_1msmartphone.model.smartphone.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.smartphone.Smartphone;
import com.mivolin.core_1msmartphone.model.smartphone.SmartphonesUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;
import java.util.LinkedHashSet;

public class SmartphoneDbManager {

    private static final String TAG_LOG = "cdConfigDbManager ";
    private static final String TAG = "1m_cdConfigDbManager";

    private static SmartphoneDbManager mInstance = null;

    /**
     * Connection obtained from the helper. It is null until the first operation and is set back to
     * null after a forced close or a file deletion, which is how the lazy-open checks know to
     * reopen.
     */
    private SQLiteDatabase db;

    public static synchronized SmartphoneDbManager getInstance() {
        if (mInstance == null) {
            mInstance = new SmartphoneDbManager();
        }
        return mInstance;
    }

    /**
     * Пересоздает базу.
     */
    public void recreateDb() {
        // The helper's database is closed before deletion and the manager instance is reset. The
        // new instance starts with db null and opens the database on its first access.
        closeDb();
        db = null;
        // With the file gone, the next open finds no database, and the helper's onCreate builds
        // the table with all current columns.
        AppCore.getContext().deleteDatabase(SmartphoneDbHelper.DB_NAME);

        mInstance = null;
        getInstance();
    }

    /**
     * Конструктор
     */
    private SmartphoneDbManager() {

    }

    /*--------------------------------------------------------------------------
	ЗАПИСЬ ДАННЫХ В БД
	--------------------------------------------------------------------------*/

    /**
     * Запись данных по всем смартфонам
     *
     * @param smartphones коллекция данных смартфонов для записи в БД
     */
    public synchronized void saveSmartphonesData(Collection<Smartphone> smartphones) {

        // A null or empty collection returns before the database is touched, so no transaction is
        // started.
        if ((smartphones == null) || (smartphones.size() == 0)) {
            return;
        }

        if ((db == null) || (!db.isOpen())) {
            openDb();
        }

        // All rows go through one transaction and are committed together.
        // saveSmartphoneDataInOpenDb catches its own exceptions, so a failing row is logged and
        // skipped while the transaction is still marked successful for the others.
        db.beginTransaction();

        try {
            for (Smartphone smartphone : smartphones) {
                saveSmartphoneDataInOpenDb(smartphone);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Записывает данные по одному смартфону
     *
     * @param smartphone данные смартфона
     */
    public void saveSmartphoneData(Smartphone smartphone) {

        if (smartphone == null) {
            return;
        }

        if ((db == null) || (!db.isOpen())) {
            openDb();
        }

        // Unlike the batch method, this runs outside a transaction and is not synchronized, so
        // each call commits on its own.
        saveSmartphoneDataInOpenDb(smartphone);
    }

    /**
     * По данным смартфона записывает данные по нему в БД
     *
     * @param smartphone данные смартфона
     */
    private void saveSmartphoneDataInOpenDb(Smartphone smartphone) {

        try {
            ContentValues cv = new ContentValues();
            cv.put(SmartphoneDbHelper.COL_UID, smartphone.getUid());
            cv.put(SmartphoneDbHelper.COL_DESCRIPTION, smartphone.getDescription());
            cv.put(SmartphoneDbHelper.COL_MODEL, smartphone.getModel());
            cv.put(SmartphoneDbHelper.COL_FCM, smartphone.getFcm());
            cv.put(SmartphoneDbHelper.COL_SYSTEMS_KEYS, smartphone.getSystemsKeysAsString());
            cv.put(SmartphoneDbHelper.COL_LAST_SEEN_AT_SERVER, smartphone.getLastSeenAtServer());
            cv.put(SmartphoneDbHelper.COL_MAC, smartphone.getMac());
            cv.put(SmartphoneDbHelper.COL_DESCRIPTION_AT_SERVER, smartphone.getDescriptionAtServer());

            String whereClause = SmartphoneDbHelper.COL_UID + "=? ";
            String[] whereArgs = new String[]{smartphone.getUid()};

            // Update by uid comes first. It returns the number of changed rows, so an existing
            // uid, even one stored in several rows, is overwritten in place and no insert follows.
            int attemptsCount = db.update(SmartphoneDbHelper.TABLE_SMARTPHONES, cv, whereClause, whereArgs);

            // записи с таким uid нет - добавляем новую
            if (attemptsCount == 0) {
                // Only reached when no row matched, for example a uid seen for the first time; the
                // same ContentValues supply every column of the new row.
                db.insert(SmartphoneDbHelper.TABLE_SMARTPHONES, null, cv);
            }


        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveSmartphoneDataInOpenDb() Exception = " + e);
        }

    }

    /*--------------------------------------------------------------------------
    ЧТЕНИЕ ДАННЫХ ИЗ БД
    --------------------------------------------------------------------------*/

    /**
     * Получает из БД данные по всем смартфонам, сохраненные ранее в БД.
     *
     * @return коллекцию сохраненных ранее в БД смартфонов (пустую, если данные не сохранены)
     */
    public LinkedHashSet<Smartphone> getAllSmartphonesData() {

        if ((db == null) || (!db.isOpen())) {
            openDb();
        }
        return getAllSmartphonesDataFromOpenDb();
    }

    /**
     * Получает из БД данные по всем смартфонам, сохраненные ранее в БД.
     *
     * @return коллекцию сохраненных ранее в БД смартфонов (пустую, если данные не сохранены или при ошибке)
     */
    private LinkedHashSet<Smartphone> getAllSmartphonesDataFromOpenDb() {

        LinkedHashSet<Smartphone> smartphones = new LinkedHashSet<>();

        try {
            String[] returningCols = new String[]{SmartphoneDbHelper.COL_UID, SmartphoneDbHelper.COL_DESCRIPTION, SmartphoneDbHelper.COL_MODEL, SmartphoneDbHelper.COL_FCM, SmartphoneDbHelper.COL_SYSTEMS_KEYS, SmartphoneDbHelper.COL_LAST_SEEN_AT_SERVER,
                    SmartphoneDbHelper.COL_MAC, SmartphoneDbHelper.COL_DESCRIPTION_AT_SERVER};

            // Keeps every row with a non-negative _id, which covers rows inserted without an
            // explicit id. With the null arguments that follow, this is an unfiltered, unordered
            // select.
            String where = SmartphoneDbHelper.COL_ID + ">-1 ";
            String[] whereArgs = null;
            String groupBy = null;
            String having = null;
            String order_by = null;

            // ПРОИЗВОДИМ ЗАПРОС ДАННЫХ ИЗ БД

            Cursor cursor = db.query(SmartphoneDbHelper.TABLE_SMARTPHONES, returningCols, where, whereArgs, groupBy, having, order_by);

            // ЕСЛИ В БД НЕТ ЗАПРАШИВАЕМЫХ ДАННЫХ - УХОДИМ С ПУСТОЙ КОЛЛЕКЦИЕЙ

            if (!cursor.moveToFirst()) {
                // With no rows, the cursor is closed and the empty set is returned.
                closeCursor(cursor);
                return smartphones;
            }

            // ПОЛУЧАЕМ ИНДЕКСЫ ПОЛЕЙ ЗАПРОШЕННЫХ ДАННЫХ
            int idx_uid = cursor.getColumnIndex(SmartphoneDbHelper.COL_UID);
            int idx_description = cursor.getColumnIndex(SmartphoneDbHelper.COL_DESCRIPTION);
            int idx_model = cursor.getColumnIndex(SmartphoneDbHelper.COL_MODEL);
            int idx_fcm = cursor.getColumnIndex(SmartphoneDbHelper.COL_FCM);
            int idx_systems_keys = cursor.getColumnIndex(SmartphoneDbHelper.COL_SYSTEMS_KEYS);
            int idx_last_seen_server = cursor.getColumnIndex(SmartphoneDbHelper.COL_LAST_SEEN_AT_SERVER);
            int idx_mac = cursor.getColumnIndex(SmartphoneDbHelper.COL_MAC);
            int idx_description_at_server = cursor.getColumnIndex(SmartphoneDbHelper.COL_DESCRIPTION_AT_SERVER);

            // ЗАПИСЫВАЕМ ДАННЫЕ ПОЛУЧЕННЫЕ ИЗ БД В КОЛЛЕКЦИЮ

            do {
                String uid = cursor.getString(idx_uid);
                String description = cursor.getString(idx_description);
                String model = cursor.getString(idx_model);
                String fcm = cursor.getString(idx_fcm);
                String systemsKeysSerial = cursor.getString(idx_systems_keys);
                // Each of the three later-added columns is read in its own try block with a
                // fallback: 0 for last-seen time, the undefined MAC, and the local description for
                // description_at_server. A fallback is kept only if the read throws; a NULL value
                // comes back as null.
                long lastSeenAtServer = 0;

                try {
                    lastSeenAtServer = cursor.getLong(idx_last_seen_server);
                } catch (Exception e) {
                }

                String mac = SmartphonesUtils.MAC_UNDEFINED;

                try {
                    mac = cursor.getString(idx_mac);
                } catch (Exception e) {
                }

                String descriptionAtServer = description;

                try {
                    descriptionAtServer = cursor.getString(idx_description_at_server);
                } catch (Exception e) {
                }

                // Records go into a LinkedHashSet in cursor order, so whether two rows collapse
                // into one entry depends on Smartphone's equals and hashCode.
                Smartphone smartphone = new Smartphone(uid, model, description, fcm, systemsKeysSerial, lastSeenAtServer, mac, descriptionAtServer);
                smartphones.add(smartphone);

                // The loop ends when moveToNext reports no further row.
                if (!cursor.moveToNext()) {
                    break;
                }

            } while (true);

            closeCursor(cursor);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllSmartphonesDataFromOpenDb() Exception = " + e);
            // On failure the rows read so far are still returned, and the field is cleared so the
            // next call reopens the connection through openDb.
            forciblyCloseDb();
        }
        return smartphones;
    }

    /*--------------------------------------------------------------------------
    УДАЛЕНИЕ ДАННЫХ ПО ВСЕМ СМАРТФОНАМ ИЗ БД
    --------------------------------------------------------------------------*/

    /**
     * Полностью удаляет из БД все данные по смартфонам
     */
    public void removeAllSmartphonesData() {
        if ((db == null) || (!db.isOpen())) {
            openDb();
        }

        // A null where clause deletes every row but keeps the table.
        db.delete(SmartphoneDbHelper.TABLE_SMARTPHONES, null, null);
    }

    /*--------------------------------------------------------------------------
    УДАЛЕНИЕ ДАННЫХ ПО УКАЗАННЫМ СМАРТФОНАМ ИЗ БД
    --------------------------------------------------------------------------*/

    /**
     * Удаляет из БД данные смартфонов, uid которых перечислены в smartphonesUidsForDeletion
     *
     * @param smartphonesUidsForDeletion коллекция uid смартфонов для удаления из БД
     */
    public synchronized void removeSmartphonesData(Collection<String> smartphonesUidsForDeletion) {
        if ((db == null) || (!db.isOpen())) {
            openDb();
        }

        // A failure inside the loop, for example a null collection, ends the transaction without
        // the success mark, so none of the deletions are kept. The failure is then logged here
        // rather than thrown.
        try {
            // ПРОВОДИМ УДАЛЕНИЕ В ТРАНЗАКЦИИ

            db.beginTransaction();

            try {
                for (String uid : smartphonesUidsForDeletion) {
                    String whereClauseSmartphones = SmartphoneDbHelper.COL_UID + "=? ";
                    String[] whereArgsSmartphones = new String[]{uid};
                    db.delete(SmartphoneDbHelper.TABLE_SMARTPHONES, whereClauseSmartphones, whereArgsSmartphones);
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeSmartphonesData() Exception = " + e);
        }
    }

    /*--------------------------------------------------------------------------
    СОЕДИНЕНИЕ С БД
    --------------------------------------------------------------------------*/

    private synchronized void openDb() {

        boolean dbOpened = false;
        byte attempts = 0;

        // At most three tries, with a 50 ms pause after each failure. After the first and second
        // failures the helper is closed normally; after the third the field is also cleared. If no
        // try succeeds, db is left null.
        while ((!dbOpened) && (attempts < 3)) {
            try {
                db = SmartphoneDbHelper.getInstance().getWritableDatabase();
                dbOpened = true;
            } catch (SQLiteException e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "openDb() attempts = " + attempts + ", SQLiteException = " + e);

                if (attempts < 2) {
                    closeDb();
                } else {
                    forciblyCloseDb();
                }

                try {
                    Thread.sleep(50);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }

            attempts++;
        }

        if (!dbOpened) {
            forciblyCloseDb();
        }
    }

    /**
     * Closes through closeDb only when a connection is open, then always nulls the field so the
     * lazy-open checks reopen. Exceptions are logged, not thrown.
     */
    private synchronized void forciblyCloseDb() {

        try {
            if ((db != null) && db.isOpen()) {
                closeDb();
            }

            db = null;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "forciblyCloseDb() Exception = " + e);
        }

    }

    /**
     * Закрывает курсор
     * @param cursor курсор для закрытия
     */
    private void closeCursor(Cursor cursor) {
        try {
            cursor.close();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "closeDbAndCursor() cursor close Exception = " + e);
        }
    }

    /**
     * Закрывает БД
     */
    public void closeDb() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "closeDb() ");
        try {
            // Closing the helper closes the database it handed out, which is the object held in
            // db, so afterwards db.isOpen() is false and the next operation reopens. The field
            // itself is not cleared here.
            SmartphoneDbHelper.getInstance().close();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "closeDbAndCursor() db close Exception = " + e);
        }
    }

    /**
     * Полностью очищает базу данных. Осуществляется удалением БД и пересозданием.
     */
    public synchronized void clearDb() {
        // Unlike recreateDb, this keeps the current manager instance and reopens at once, so the
        // helper's onCreate rebuilds the table before the method returns.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "clearDb() ");

        closeDb();
        db = null;

        AppCore.getContext().deleteDatabase(SmartphoneDbHelper.DB_NAME);

        openDb();
    }
}
