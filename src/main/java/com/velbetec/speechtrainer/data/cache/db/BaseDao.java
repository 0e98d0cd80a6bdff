package com.velbetec.speechtrainer.data.cache.db;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.storage.db.DatabaseHelper;

/**
 * This is the abstract DAO used by a family of DAO's for a common DB.
 */
public abstract class BaseDao {
    /**
     * Read once per instance, when the DAO is constructed, so later config changes do not reach an
     * existing DAO.
     */
    protected final boolean debugLogEnabled = TrainerApplication.getAppConfig().isDebugLogEnabled();

    /**
     * The DatabaseHelper instance.
     */
    private DatabaseHelper dbHelper;

    /**
     * Initialize the BaseDAO with a DatabaseHelper object.
     *
     * @param databaseHelper The DatabaseHelper instance to initialize the DAO with.
     */
    public BaseDao(DatabaseHelper databaseHelper) {
        this.dbHelper = databaseHelper;
    }

    /**
     * Get the count of rows in a particular table, given an optional WHERE clause.
     *
     * @param tableName The table name to get the count from.
     * @param where The optional WHERE clause (null for full count).
     * @return The number of rows.
     */
    protected int countRows(String tableName, String where) {
        String query = null;

        // TextUtils.isEmpty treats both null and "" as "no clause" and counts every row.
        if (!TextUtils.isEmpty(where)) {
            query = String.format("select count(*) from %s where %s", tableName, where);
        } else {
            query = String.format("select count(*) from %s", tableName);
        }

        SQLiteDatabase db = getReadableDb();

        // Stays 0 when the cursor is null or has no first row.
        int count = 0;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }

            // Closed only after the count is read; the database itself is left open.
            cursor.close();
        }

        return count;
    }

    /**
     * Get the readable database instance.
     *
     * @return the readable database instance.
     */
    protected synchronized SQLiteDatabase getReadableDb() {
        return dbHelper.getReadableDatabase();
    }

    /**
     * Get the preferences for this app.
     *
     * @return the preferences instance.
     */
    protected synchronized SharedPreferences getPreferences() {
        return dbHelper.getPreferences();
    }

    /**
     * Get the writable database instance.
     *
     * @return the writable database instance.
     */
    protected synchronized SQLiteDatabase getWritableDb() {
        return dbHelper.getWritableDatabase();
    }

    /**
     * Ask the helper to keep its database connection alive.
     */
    protected synchronized void keepDbAlive() {
        dbHelper.keepAlive();
    }

    /**
     * Hand the given statements to the helper together with the writable database.
     *
     * @param statements The statements to execute.
     */
    protected void dropTables(String... statements) {
        // Runs whatever statements are passed, in order, on the writable database. Unlike its
        // neighbours, this method is not synchronized; only fetching the database is.
        SQLiteDatabase db = getWritableDb();

        dbHelper.executeStatements(db, statements);
    }

    /**
     * Release the helper's keep-alive hold on the database connection.
     */
    protected synchronized void releaseDbKeepAlive() {
        dbHelper.releaseKeepAlive();
    }

}
