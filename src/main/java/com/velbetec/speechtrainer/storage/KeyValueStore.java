/*
 * Keeps string key-value pairs in a SQLite table named common, behind a single shared instance
 * that init must create before getInstance is used. Every read and write opens the database
 * through a reference count and closes it in finally, so the connection closes only when the last
 * overlapping user finishes. Typed getters and setters convert booleans, integers and longs to and
 * from strings, keyed by an enum constant's name or a raw string. SQL errors are logged, and
 * failures come back as null or false instead of being thrown.
 */
package com.velbetec.speechtrainer.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class KeyValueStore extends SQLiteOpenHelper {
	private final String tag = KeyValueStore.class.getSimpleName();
	/**
	 * Created once by init and never replaced afterwards.
	 */
	private static KeyValueStore instance = null;

	private SQLiteDatabase database;
	private String createTableSql;
	/**
	 * Number of callers currently holding the database; it is closed when this count is 0.
	 */
	private AtomicInteger openCount;

	private static final String COMMONDB = "common_db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which drops every stored pair.
	 */
	private static final int VERSION = 2;

	private KeyValueStore(Context context) {
		super(context, COMMONDB, null, VERSION);
		openCount = new AtomicInteger();
	}

	/**
	 * Returns the value of the first row with a matching key, or null when no row matches, the
	 * value column is missing, or the query throws; closeDatabase runs only if openDatabase
	 * succeeded, which keeps the count balanced.
	 */
	private String getValue(String key) {
		String ret = null;
		SQLiteDatabase tempDB = null;
		try {
			tempDB = openDatabase();
			Cursor cursor = tempDB.query("common", null, "key = ?",
					new String[] { key }, null, null, null);
			if (cursor.moveToFirst()) {
				int index = cursor.getColumnIndex("value");
				if (index > -1)
					ret = cursor.getString(index);
			}
			cursor.close();
		} catch (SQLException ex) {
			Log.e(tag, ex.getMessage());
		} finally {
			if (tempDB != null)
				closeDatabase();
		}

		return ret;
	}

	/**
	 * Initializes the shared KeyValueStore instance so it can be reused
	 * without having to create individual instances every time.<br>
	 * It gets used when calling {@link #getInstance()}
	 */
	public static synchronized void init(Context context) {
		// A later call with another context is ignored, and the first instance is kept.
		if (instance == null)
			instance = new KeyValueStore(context);
	}

	private synchronized SQLiteDatabase openDatabase() {
		// Only the first of overlapping users opens the database: a count going from 0 to 1 opens
		// it, and 1 to 2 reuses the same handle.
		if (openCount.addAndGet(1) == 1) {
			// Opening new database
			database = getWritableDatabase();
		}
		return database;
	}

	private synchronized void closeDatabase() {
		// Only the last user closes it: a count going from 2 to 1 leaves it open, and 1 to 0
		// closes it.
		if (openCount.addAndGet(-1) == 0) {
			// Closing database
			database.close();
		}

	}

	public static synchronized KeyValueStore getInstance() {
		if (instance == null)
			throw new NullPointerException("You need to initialize the class first");
		return instance;
	}

	// --------------------------------------
	// -------------- GETTERS ---------------
	// --------------------------------------
	public Integer getInteger(Enum<?> key) {
		// Null when the key is absent or the text is not a valid int, so "12" gives 12 while "1.5"
		// gives null.
		String val = getString(key);
		if (val != null) {
			try {
				return Integer.valueOf(val);
			} catch (Exception ex) {
				return null;
			}
		}
		return null;
	}

	public Long getLong(Enum<?> key) {
		String val = getString(key);
		if (val != null) {
			try {
				return Long.valueOf(val);
			} catch (Exception ex) {
				return null;
			}
		}
		return null;
	}

	public String getString(Enum<?> key) {
		return getValue(key.name());
	}

	public String getStringOrDefault(Enum<?> key, String def) {
		String result = getString(key);
		return result != null ? result : def;
	}

	public Boolean getBoolean(Enum<?> key) {
		String val = getString(key);
		if (val != null) {
			try {
				// Boolean.valueOf does not throw; any text other than "true" (in any case) gives
				// false, so null comes back only for a missing key.
				return Boolean.valueOf(val);
			} catch (Exception ex) {
				return null;
			}
		}
		return null;
	}

	public Boolean getBooleanOrDefault(Enum<?> key, boolean def) {
		Boolean result = getBoolean(key);
		return result == null ? def : result;
	}

	/**
	 * Uses the raw string as the key, not an enum name.
	 */
	public Boolean getBooleanForKey(String key) {
		String val = getValue(key);
		if (val != null) {
			try {
				return Boolean.valueOf(val);
			} catch (Exception ex) {
				return null;
			}
		}
		return null;
	}

	public Boolean getBooleanForKeyOrDefault(String key, boolean defaultValue) {
		Boolean result = getBooleanForKey(key);
		return result == null ? defaultValue : result;
	}

	// --------------------------------------
	// -------------- SETTERS ---------------
	// --------------------------------------

	/**
	 * Wipes out the keyvalue store entirely
	 *
	 * @return true if everything from the keyvalue store got deleted
	 */
	public boolean clear() {
		boolean result = false;
		SQLiteDatabase tempDB = null;
		try {
			tempDB = openDatabase();
			Cursor c = tempDB.query("common", null, null, null, null, null, null);
			int oldCount = c.getCount();
			c.close();
			int newCount = tempDB.delete("common", null, null);
			// Compares the row count taken just before deleting with the count that delete
			// reports.
			result = (oldCount == newCount);
		} catch (SQLException ex) {
			Log.e(tag, ex.getMessage());
		} finally {
			if (tempDB != null)
				closeDatabase();
		}

		return result;
	}

	public boolean putLong(Enum<?> key, long value) {
		return putString(key, String.valueOf(value));
	}

	public boolean putString(Enum<?> key, String value) {
		// String.valueOf turns a null value into the text "null", which keeps the NOT NULL column
		// satisfied.
		return putStringForKey(key.name(), String.valueOf(value));
	}

	public boolean putBoolean(Enum<?> key, boolean value) {
		return putString(key, String.valueOf(value));
	}

	public boolean putStringForKey(String key, String value) {
		boolean result = false;
		SQLiteDatabase tempDB = null;
		try {
			// getValue opens and releases its own reference, so an existing key is updated in
			// place and a new key is inserted.
			if (getValue(key) != null) {
				tempDB = openDatabase();
				ContentValues updateVal = new ContentValues();
				updateVal.put("value", value);
				if (tempDB.update("common", updateVal, "key = ?", new String[] { key }) > -1) {
					result = true;
				}
			} else {
				tempDB = openDatabase();
				ContentValues values = new ContentValues();
				values.put("key", key);
				values.put("value", value);
				// 5 is SQLiteDatabase.CONFLICT_REPLACE.
				if (tempDB.insertWithOnConflict("common", null, values, 5) > -1) {
					result = true;
				}
			}
			// The finally block still runs closeDatabase after this return.
			return result;
		} catch (SQLException ex) {
			Log.e(tag, ex.getMessage());
		} finally {
			if (tempDB != null)
				closeDatabase();
		}

		return result;
	}

	public boolean putBooleanForKey(String key, boolean value) {
		return putStringForKey(key, String.valueOf(value));
	}

	public boolean remove(Enum<?> key) {
		final String whereClause = "key=?";
		boolean result = false;
		SQLiteDatabase tempDB = null;

		String keyValue = key.name();

		try {
			tempDB = openDatabase();
			int deletedRows = tempDB.delete("common", whereClause, new String[] { keyValue });
			// True only for exactly one deleted row; an absent key, or duplicate rows for the key,
			// gives false.
			if (deletedRows == 1) {
				result = true;
			}
		} catch (SQLException ex) {
			Log.e(tag, ex.getMessage());
		} finally {
			if (tempDB != null)
				closeDatabase();
		}

		return result;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The key column has no unique constraint, so one row per key depends on putStringForKey
		// checking before it inserts.
		createTableSql = "CREATE TABLE IF NOT EXISTS common (key TEXT NOT NULL, value TEXT NOT NULL);";
		db.execSQL(createTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// On an upgrade, all stored pairs are lost and the table is recreated empty.
		db.execSQL("DROP TABLE IF EXISTS common");
		onCreate(db);
	}

}
