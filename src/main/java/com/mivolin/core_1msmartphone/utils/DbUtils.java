/*
 * Checks whether a table exists by counting sqlite_master rows of type table with the bound name.
 * It returns false on an empty cursor, and the cursor is always closed.
 */
package com.mivolin.core_1msmartphone.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbUtils {

    public static boolean isTableExist(SQLiteDatabase db, String tableName) {
        Cursor cursor = db.rawQuery("select count(*) from sqlite_master where type = ? and name = ?",
                new String[]{"table", tableName});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }
}
