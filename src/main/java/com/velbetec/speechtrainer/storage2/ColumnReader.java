/*
 * Returns the column names of a table by running a one-row select and reading the cursor's column
 * metadata. It returns null when the query fails.
 */
package com.velbetec.speechtrainer.storage2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ColumnReader {

    public static List<String> getColumnNames(SQLiteDatabase db, String tableName) {
        Cursor cursor = null;
        List<String> columns = null;
        try {
            // The table name is concatenated without quoting, so it must be a plain identifier.
            // Limit 1 is enough because only the column metadata is needed.
            String query = "select * from " + tableName + " limit 1";
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                // Copying into an ArrayList gives the caller a list it can add to or remove from.
                columns = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
            }
        } catch (Exception e) {
            Log.v(tableName, e.getMessage(), e);
            e.printStackTrace();
        } finally {
            // The cursor is closed on both success and failure so it is never left open.
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return columns;
    }
}
