package com.velbetec.speechtrainer.storage.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Lets each DatabaseHelper subclass supply its own schema. DatabaseHelper forwards onCreate and
 * onUpgrade to these methods.
 */
public interface DatabaseCallbacks {

    /**
     * Executes a list of SQL statements
     * @param db database to execute in
     * @param statements statement list
     */
    void executeStatements(SQLiteDatabase db, String... statements);

    /**
     * Create necessary tables in the database (if they don't exist)
     * @param database database to create the tables in
     */
    void createTables(SQLiteDatabase database);

    /**
     * Update table structure of necessary tables when the database was upgraded (await onUpgrade event)
     * @param db database to upgrade
     * @param oldVersion previous version number
     * @param newVersion new version number
     */
    void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion);
}
