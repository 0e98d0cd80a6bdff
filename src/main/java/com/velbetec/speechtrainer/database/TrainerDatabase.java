/*
 * Concrete database helper that plugs TrainerTableHelper in as the schema callbacks and supplies
 * its own log tag. onReady empties a fixed list of tables through those callbacks. onCreate seeds
 * two metadata preferences before handing creation to the base class.
 */
package com.velbetec.speechtrainer.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.velbetec.speechtrainer.storage.db.DatabaseHelper;
import com.velbetec.speechtrainer.storage.db.DatabaseCallbacks;

public class TrainerDatabase extends DatabaseHelper {

    public TrainerDatabase(Context context) {
        super(context);
    }

    @Override
    protected DatabaseCallbacks createCallbacks() {
        // The table helper gets the context because upgradeTables needs it to open the default
        // shared preferences.
        return new TrainerTableHelper (context);
    }

    @Override
    protected String getLogTag () {
        return "SP_ST_VelbeTecSqlite_V3";
    }

    @Override
    public synchronized void onReady () {
        // executeStatements deletes every row of each named table, so the schemas stay and only
        // the data goes; CorrectlyPronouncedVocabularySentence is not in this list and keeps its
        // rows.
        callbacks.executeStatements (getWritableDatabase (), "Units", "Categories", "UnitsCategories",
                "CategoriesInfo", "SpeakingSession", "SessionSentence", "ListeningSession",
                "ServerMessages", "UnitStartEnd", "AppStartEnd");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Seeds METADATA_ID as 1 and METADATA_VERSION as "0", the same keys upgradeTables removes;
        // commit writes them synchronously, before the base class creates the tables.
        SharedPreferences.Editor editor = preferences.edit ();
        editor.putInt("METADATA_ID", 1);
        editor.putString("METADATA_VERSION", "0");
        editor.commit ();
        super.onCreate (db);
    }


}
