/*
 * Defines the SQLite schema for the trainer's local tables and implements the database callbacks
 * that create, upgrade and empty them. createTables issues CREATE TABLE IF NOT EXISTS for eleven
 * tables, so calling it again leaves existing tables and their rows as they are. upgradeTables
 * walks version thresholds in order. It adds columns only after checking the current column names
 * through ColumnReader, and it clears unit metadata along with its cached preference keys. On
 * every upgrade it also creates the reporting tables. executeStatements deletes all rows from
 * whichever tables the caller names.
 */
package com.velbetec.speechtrainer.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import app.telemetry.Logger;

import com.velbetec.speechtrainer.storage2.ColumnReader;
import com.velbetec.speechtrainer.storage.db.DatabaseCallbacks;

import java.util.List;

public class TrainerTableHelper implements DatabaseCallbacks {
    private static final String SQLITE_TABLE_HELPER = "SQLITE_TABLE_HELPER";
    /**
     * Used only in upgradeTables, to reach the default shared preferences.
     */
    private Context context;

    public TrainerTableHelper (Context context) {
        this.context = context;
    }

    /**
     * Creates the Categories table.
     */
    private void createCategoriesTable (SQLiteDatabase db) {
        // OrderIndex and CategoryType are part of the schema for new installs; databases created
        // earlier receive them through ALTER TABLE in upgradeTables.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS Categories ("
                + "CategoryId INTEGER PRIMARY KEY, "
                + "TabName TEXT, "
                + "DisplayName TEXT, "
                + "Description TEXT, "
                + "ImageURL TEXT, "
                + "ImageURLV4 TEXT, "
                + "ImageURLV4Small TEXT, "
                + "StartLevel INTEGER, "
                + "EndLevel INTEGER, "
                + "UnlockedUnits INTEGER, "
                + "FreeUnits INTEGER, "
                + "Color TEXT, "
                + "OrderIndex INTEGER, "
                + "CategoryType INTEGER);";
        db.execSQL(CREATE_TABLE);
    }

    /**
     * Creates the Units table.
     */
    private void createUnitsTable (SQLiteDatabase db) {
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS Units ("
                + "Id INTEGER PRIMARY KEY, "
                + "Name TEXT, "
                + "Type TEXT, "
                + "Level TEXT, "
                + "Version TEXT, "
                + "Free INTEGER, "
                + "SortOrder INTEGER, "
                + "UnitSize INTEGER, "
                + "PosterUrl TEXT, "
                + "StripImageUrl TEXT, "
                + "AverageScore REAL, "
                + "Coverage REAL);";
        db.execSQL(CREATE_TABLE);
    }

    /**
     * Creates the UnitsCategories table.
     */
    private void createUnitsCategoriesTable (SQLiteDatabase db) {
        // The composite primary key lets one unit belong to several categories while allowing each
        // category/unit pair only once; inserting the same pair again violates the constraint.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS UnitsCategories ("
                + "CategoryId INTEGER NOT NULL, "
                + "UnitMetadataId INTEGER NOT NULL, "
                + "PRIMARY KEY (CategoryId, UnitMetadataId) );";

        db.execSQL(CREATE_TABLE);
    }

    /**
     * Creates the CategoriesInfo table.
     */
    private void createCategoriesInfoTable (SQLiteDatabase db) {
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS CategoriesInfo ("
                + "CategoryId INTEGER PRIMARY KEY, "
                + "LevelIndex INTEGER, "
                + "LevelTimestamp BIGINT);";

        db.execSQL(CREATE_TABLE);
    }

    private void createSpeakingSessionTable (SQLiteDatabase db) {
        // DialogNumber, DialogGrade, NumOfSentences and AverageDialogConfidence are also added by
        // upgradeTables to SpeakingSession tables that predate them.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS SpeakingSession ("
                + "SessionId INTEGER PRIMARY KEY, "
                + "UnitId INTEGER, "
                + "UnitLevel INTEGER, "
                + "SessionTime INTEGER, "
                + "DialogNumber INTEGER, "
                + "DialogGrade DOUBLE, "
                + "NumOfSentences INTEGER, "
                + "AverageDialogConfidence INTEGER);";

        db.execSQL(CREATE_TABLE);
    }

    private void createSessionSentenceTable (SQLiteDatabase db) {
        // SessionId here holds a SpeakingSession key by value only; no foreign key is declared, so
        // deleting sessions leaves their sentences in place.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS SessionSentence (" +
                "SentenceId INTEGER PRIMARY KEY, " +
                "SessionId INTEGER, " +
                "NodeId INTEGER, " +
                "Grade INTEGER, " +
                "RankLevel INTEGER);";

        db.execSQL(CREATE_TABLE);
    }

    private void createListeningSessionTable (SQLiteDatabase db) {
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ListeningSession ("
                + "SessionId INTEGER PRIMARY KEY, "
                + "UnitId INTEGER, "
                + "UnitLevel INTEGER, "
                + "Questions INTEGER, "
                + "Answers INTEGER, "
                + "SessionTime INTEGER);";

        db.execSQL(CREATE_TABLE);
    }

    private void createServerMessagesTable(SQLiteDatabase db) {
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ServerMessages ("
                + "MessageId INTEGER PRIMARY KEY);";
        db.execSQL(CREATE_TABLE);
    }

    private void createCorrectlyPronouncedTable (SQLiteDatabase db) {
        // The only table without a primary key, so duplicate rows are accepted; only createTables
        // creates it.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS CorrectlyPronouncedVocabularySentence "
                + "(sentenceId INTEGER, dialogNumber INTEGER, unitId INTEGER);";
        db.execSQL(CREATE_TABLE);
    }

    private void createUnitStartEndTable (SQLiteDatabase db) {
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS UnitStartEnd (" +
                "SessionId INTEGER PRIMARY KEY, " +
                "UnitId INTEGER, " +
                "Type INTEGER, " +
                "SessionTime INTEGER);";
        db.execSQL(CREATE_TABLE);
        // String.format gets no arguments here, so the message is logged as written.
        Logger.info(SQLITE_TABLE_HELPER, String.format("createUnitStartEndTable: table created"));
    }

    private void createAppStartEndTable (SQLiteDatabase db) {
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS AppStartEnd (" +
                "SessionId INTEGER PRIMARY KEY, " +
                "Type INTEGER, " +
                "SessionTime INTEGER);";
        db.execSQL(CREATE_TABLE);
        Logger.info(SQLITE_TABLE_HELPER, String.format("createAppStartEndTable: table created"));
    }

    @Override
    public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.info(SQLITE_TABLE_HELPER, String.format("upgrading db. old version %d, new version %d", oldVersion, newVersion));
        // The Categories column list is read once, before any ALTER, and is reused by the version
        // 14 step; a null result skips both Categories column additions.
        List<String> dbColumns = ColumnReader.getColumnNames(db, "Categories");

        // Steps are cumulative, and some of them advance oldVersion for later checks. Example:
        // oldVersion 8 runs this block and becomes 9, then matches <= 10 and becomes 10, then runs
        // the < 14 and < 15 steps; oldVersion 11 runs only the last two.
        if (oldVersion < 9) {
            Logger.info(SQLITE_TABLE_HELPER, "Upgrading to schema 15...");
            createCategoriesTable(db);
            createUnitsCategoriesTable(db);
            createCategoriesInfoTable(db);
            // Each ALTER below is guarded by this column list because SQLite rejects adding a
            // column that already exists.
            List<String> dbColumnsSpeakingSession = ColumnReader.getColumnNames(db, "SpeakingSession");
            if (dbColumns != null && !dbColumns.contains("OrderIndex"))
                db.execSQL("ALTER TABLE Categories ADD COLUMN OrderIndex INTEGER;");
            if (dbColumnsSpeakingSession != null && !dbColumnsSpeakingSession.contains("DialogNumber"))
                db.execSQL("ALTER TABLE SpeakingSession ADD COLUMN DialogNumber INTEGER;");
            if (dbColumnsSpeakingSession != null && !dbColumnsSpeakingSession.contains("DialogGrade"))
                db.execSQL("ALTER TABLE SpeakingSession ADD COLUMN DialogGrade DOUBLE;");
            if (dbColumnsSpeakingSession != null && !dbColumnsSpeakingSession.contains("NumOfSentences"))
                db.execSQL("ALTER TABLE SpeakingSession ADD COLUMN NumOfSentences INTEGER;");
            // Advancing by only one keeps versions 8 and below inside the next step as well.
            oldVersion += 1;
        }
        if (oldVersion <= 10) {
            // Removes the unit rows and their category links together with the two metadata keys
            // that TrainerDatabase.onCreate seeds, so no stored metadata marker remains for the
            // deleted unit data.
            db.delete("Units", null, null);
            db.delete("UnitsCategories", null, null);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            preferences.edit()
                    .remove("METADATA_ID").remove("METADATA_VERSION")
                    .commit();
            oldVersion += 1;
        }

        if (oldVersion < 14) {
            if(dbColumns != null && !dbColumns.contains("CategoryType"))
                db.execSQL("ALTER TABLE Categories ADD COLUMN CategoryType INTEGER");
        }

        // Read again after the earlier ALTERs, so the check below sees any columns the version 9
        // step added.
        List<String> dbColumnsSpeakingSession = ColumnReader.getColumnNames(db, "SpeakingSession");
        if (oldVersion < 15) {

            if (dbColumnsSpeakingSession != null && !dbColumnsSpeakingSession.contains("AverageDialogConfidence"))
                db.execSQL("ALTER TABLE SpeakingSession ADD COLUMN AverageDialogConfidence INTEGER");
        }
        // Drops CommonData and creates the two reporting tables; any exception is logged and
        // swallowed, so the upgrade continues.
        try {
            db.execSQL("DROP TABLE IF EXISTS CommonData;");
            Logger.error(SQLITE_TABLE_HELPER, "Create new tables for Acme reporting");
            createUnitStartEndTable (db);
            createAppStartEndTable (db);
        }
        catch (Exception ex) {
            Logger.error(SQLITE_TABLE_HELPER, "Got an exception while trying to delete the common data DB");
        }
        // Run outside the try so these tables exist even if the try block failed before reaching
        // them; where they already exist, IF NOT EXISTS makes the repeat do nothing. These three
        // calls run on every upgrade, whatever oldVersion is.
        createUnitStartEndTable (db);
        createAppStartEndTable (db);
        createServerMessagesTable (db);

    }

    @Override
    public void executeStatements(SQLiteDatabase  db, String... args) {
        // Each argument is taken as a table name, and all of its rows are deleted through a null
        // where clause; an empty argument list does nothing.
        for (int i=0;i<args.length;i++)
            db.delete(args[i], null, null);
    }

    @Override
    public void createTables(SQLiteDatabase db) {
        Logger.info(SQLITE_TABLE_HELPER, String.format("create all non existing tables"));
        // None of these tables declares a foreign key, so the creation order carries no
        // dependency.
        createUnitsTable (db);
        createCategoriesTable (db);
        createUnitsCategoriesTable (db);
        createCategoriesInfoTable (db);
        createSpeakingSessionTable (db);
        createSessionSentenceTable (db);
        createListeningSessionTable (db);
        createUnitStartEndTable(db);
        createAppStartEndTable(db);
        createServerMessagesTable(db);
        createCorrectlyPronouncedTable(db);
    }
}
