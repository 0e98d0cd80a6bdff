/*
 * SQLiteOpenHelper base for the "UserData" database. It hands table creation, upgrades and
 * statement execution to a DatabaseCallbacks object that each subclass supplies. It also tracks
 * keep-alive tokens from OriginOfLifeService on a stack, so that every keepAlive call is meant to
 * be matched by a later releaseKeepAlive.
 */
package com.velbetec.speechtrainer.storage.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import app.telemetry.Logger;

import com.velbetec.speechtrainer.OriginOfLifeService;
import com.velbetec.speechtrainer.util.AppUtils;

import java.util.EmptyStackException;
import java.util.Stack;

public abstract class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();
    /**
     * Tokens are released last in, first out. A release therefore returns the most recently
     * acquired token, whichever caller took it.
     */
    private Stack <Object> keepAliveKeys;
    protected final Context context;
    protected final DatabaseCallbacks callbacks;
    protected final SharedPreferences preferences;

    protected abstract DatabaseCallbacks createCallbacks();

    public DatabaseHelper(final Context context) {
        // Version 15: opening a database stored with a lower version makes SQLiteOpenHelper call
        // onUpgrade with both numbers.
        super(context, "UserData", null, 15);
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences (context);
        this.keepAliveKeys = new Stack<Object>();
        // Runs inside this constructor, before the subclass's own field initializers, so an
        // implementation must not depend on subclass fields.
        this.callbacks = createCallbacks();
    }

    public Context getContext() {
        return context;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public abstract void onReady();
    protected abstract String getLogTag();

    public void keepAlive() {
        keepAliveKeys.push(OriginOfLifeService.keepAlive (context));
    }

    /**
     * Holds the helper's lock for the whole batch. Any exception is logged and swallowed, so
     * callers get no signal that a statement failed.
     */
    public synchronized void executeStatements(SQLiteDatabase db, String... statements) {
        try{
            callbacks.executeStatements(db,statements);
        } catch (Exception  e){
            String stackTrace = AppUtils.getStackTraceString(e);
            Logger.error(TAG, "Error with stackoverflow %s", stackTrace);
        }
    }

    //creating the database
    @Override
    public void onCreate(final SQLiteDatabase database) {
        Logger.error(TAG, "onCreate called");
        // SQLiteOpenHelper calls this only when the database file does not exist yet.
        callbacks.createTables (database);
    }

    @Override
    public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.error(TAG, "onUpgrade called");
        callbacks.upgradeTables(db, oldVersion, newVersion);
    }

    public void releaseKeepAlive () {
        //we must have a key on the stack...
        try {
            // Popping an empty stack, meaning more releases than keepAlive calls, throws
            // EmptyStackException. That exception is caught below and only logged as a warning.
            Object key = keepAliveKeys.pop();
            OriginOfLifeService.releaseKeepAlive (context, key);
        } catch (final EmptyStackException ese) {
            Logger.warningWithThrowable (getLogTag(), "No key to release from keepalive!",
                    ese);
        }
    }
}
