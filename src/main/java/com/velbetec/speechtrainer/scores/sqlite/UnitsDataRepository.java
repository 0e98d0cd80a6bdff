/*
 * Stores downloaded unit metadata and its categories in SQLite, and answers count and score
 * queries over the unit, category and session tables. saveUnits writes units, categories,
 * unit-category links and first-time CategoriesInfo rows in one transaction, then records the
 * metadata version in shared preferences. getCurrentLocale reads that version back, and saveUnits
 * skips all work when the two match. getAllUnits reads the Units table and then loads each unit's
 * categories through a join, so every unit costs one extra query. Most public methods are
 * synchronized on this instance; the query methods close their cursor and database in finally and
 * return 0 or an empty or partial list when a query fails.
 */
package com.velbetec.speechtrainer.scores.sqlite;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.telemetry.Logger;
import app.log.tags.AppLogKt;

import com.velbetec.speechtrainer.AppException;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.unitmodel.UnitStore;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;
import com.velbetec.speechtrainer.data.cache.db.BaseDao;
import com.velbetec.speechtrainer.storage.db.DatabaseHelper;
import com.velbetec.speechtrainer.unit.builders.Category;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UnitsDataRepository extends BaseDao implements UnitStore {
    private static final String TAG = "SP_UnitsDataRepository";

    public UnitsDataRepository(DatabaseHelper helper) {
        super(helper);
    }

    /**
     * Returns the categories linked to one unit, in cursor order, from the
     * UnitsCategories-to-Categories join. The list is empty when nothing matches or the query
     * throws, and partly filled if a row read throws mid-loop. Only the cursor is closed here, not
     * the database.
     */
    private List<Category> loadCategoriesForUnit(long unitMetadataId) {
        final String query = categoriesForUnitQuery(unitMetadataId);
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDb();

        List<Category> result = new LinkedList<>();

        try {
            cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    result.add(readCategory(cursor));
                    cursor.moveToNext();
                }
            } else {
                AppLogKt.warnTagged(TAG, "Categories db_cursor is null or empty. Going to return empty list");
            }
        } catch (Exception ex) {
            Logger.logExceptionWithMessage(TAG, ex, "While reading categories containing unit from DB");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Builds one UnitMetadata from the current row. Positions 0 to 8 must follow the column array
     * in getAllUnits (Id, Level, Name, Type, UnitSize, Free, SortOrder, PosterUrl, StripImageUrl);
     * reordering one without the other silently swaps fields.
     */
    private UnitMetadata readUnitMetadata(Cursor cursor) {
        final long id = cursor.getLong(0);
        final String level = cursor.getString(1);
        final String name = cursor.getString(2);
        final String unitType = cursor.getString(3);
        final int unitSize = cursor.getInt(4);
        // Free is stored as an integer, so any positive value reads as true; saveUnits writes 1 or
        // 0.
        final boolean free = cursor.getInt(5) > 0;
        final int sortOrder = cursor.getInt(6);
        final String imageUrl = cursor.getString(7);
        final String stripImageUrl = cursor.getString(8);
        // Runs a separate category query for each unit, using the id just read from column 0.
        List<Category> categories = loadCategoriesForUnit(id);
        // The constructor takes its arguments in a different order than the columns are read, so
        // match them by name when editing.
        return new UnitMetadata(id, name, imageUrl, unitType, level, unitSize, free, sortOrder, stripImageUrl, categories);
    }

    /**
     * Builds the join that selects every Categories column for rows linked to the given unit. The
     * id is a long concatenated into the SQL, so only a number can enter the text; for id 12 the
     * query ends with where uc.UnitMetadataId = 12.
     */
    private String categoriesForUnitQuery(long id) {
        return "select " +
                "c.* from UnitsCategories" +
                " uc inner join Categories" +
                " c on c.CategoryId" +
                " = uc.CategoryId" +
                " where uc.UnitMetadataId = " + id;
    }

    /**
     * Maps the current joined row onto a Category. Because the query selects c.*, indices 0 to 12
     * follow the column order of the Categories table itself, not a column list kept in this
     * class.
     */
    private Category readCategory(Cursor cursor) {
        Long categoryId = cursor.getLong(0);
        String tabName = cursor.getString(1);
        String name = cursor.getString(2);
        String description = cursor.getString(3);
        String img_url = cursor.getString(4);
        String img_400_url = cursor.getString(5);
        String img_200_url = cursor.getString(6);
        int startLevel = cursor.getInt(7);
        int endLevel = cursor.getInt(8);
        int unlockedUnits = cursor.getInt(9);
        int freeUnits = cursor.getInt(10);
        String color = cursor.getString(11);
        int orderIndex = cursor.getInt(12);
        // CategoryType is looked up by name rather than by position, so it does not depend on
        // where that column sits in the table.
        int categoryType = cursor.getInt(cursor.getColumnIndex("CategoryType"));

        Category category = new Category(categoryId);
        category.setTabName(tabName);
        category.setDisplayName(name);
        category.setDescription(description);
        category.setImageURL(img_url);
        category.setImageUrlV4(img_400_url);
        category.setImageUrlV4small(img_200_url);
        category.setStartLevel(startLevel);
        category.setEndLevel(endLevel);
        category.setUnlockedUnits(unlockedUnits);
        category.setFreeUnits(freeUnits);
        category.setHexCategoryColor(color);
        category.setPosition(orderIndex);
        category.setCategoryType(categoryType);
        return category;
    }

    /**
     * Copies the list into an array of exactly its size; an empty list yields a zero-length array,
     * not null.
     */
    private UnitMetadata[] toMetadataArray(ArrayList<UnitMetadata> unfilteredCategories) {
        UnitMetadata[] categories = new UnitMetadata[unfilteredCategories.size()];
        unfilteredCategories.toArray(categories);
        return categories;
    }

    /**
     * Returns the UnitMetadataId of every UnitsCategories row with the given category id, in
     * cursor order. The list is empty when no row matches or the id column is absent.
     */
    public synchronized List<Long> getUnitIdsForCategory(long categoryId) {
        final List<Long> unitIds = new LinkedList<>();
        final String query = String.format("SELECT %s FROM %s WHERE %s = %s;",
                "UnitMetadataId",
                "UnitsCategories",
                "CategoryId",
                String.valueOf(categoryId));

        SQLiteDatabase db = null;
        Cursor db_cursor = null;

        try {
            db = getReadableDb();
            db_cursor = db.rawQuery(query, null);
            if (db_cursor != null && db_cursor.moveToFirst()) {
                int unitIdFieldIndex = db_cursor.getColumnIndex("UnitMetadataId");
                if (unitIdFieldIndex > -1) {
                    do {
                        unitIds.add(db_cursor.getLong(unitIdFieldIndex));
                    } while (db_cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            // On failure the ids gathered so far are returned; the finally block still runs and
            // closes the database and the cursor.
            return unitIds;
        } finally {
            //close db
            if (db != null) {
                if (db.isOpen())
                    db.close();
            }

            //close cursor
            if (db_cursor != null) {
                if (!db_cursor.isClosed())
                    db_cursor.close();
            }
        }
        return unitIds;
    }

    @Override
    public double getScoreById(long id) {
        // Averages the per-unit averages from the application content provider over all units in
        // the category: units averaging 80 and 60 give (80 + 60) / 2 = 70. With no linked units
        // the sum stays 0 and the division is skipped, so 0 is returned. The lock is reentrant, so
        // the synchronized inner call does not block.
        synchronized (this) {
            List<Long> unitIds = getUnitIdsForCategory(id);
            double score = 0;
            for (long unitId : unitIds) {
                score += TrainerApplication.getContentProvider().getAverage(unitId);
            }
            if (unitIds.size() > 0) {
                score /= unitIds.size();
            }
            return score;
        }
    }

    /**
     * Sums NumOfSentences over SpeakingSession rows whose UnitId is in unitKey. The key is pasted
     * into the SQL unchanged, so it must already be a parenthesized list such as (3,5). The result
     * stays 0 when no row comes back, the total column is absent or any exception is thrown,
     * because the catch block is empty.
     */
    @Override
    public synchronized Integer findIdByKey(String unitKey) {
        final String query = String.format("SELECT SUM(%s) AS %s FROM %s WHERE %s IN %s;",
                "NumOfSentences", "total",
                "SpeakingSession", "UnitId", unitKey);

        SQLiteDatabase db = null;
        Cursor db_cursor = null;
        int totalSampleIndex = 0;

        try {
            db = getReadableDb();
            db_cursor = db.rawQuery(query, null);
            if (db_cursor != null && db_cursor.moveToFirst()) {
                int totalExamplesColumnIndex = db_cursor.getColumnIndex("total");
                if (totalExamplesColumnIndex > -1) {
                    totalSampleIndex = db_cursor.getInt(totalExamplesColumnIndex);
                }
            }
        } catch (Exception ex) {

        } finally {
            //close db
            if (db != null) {
                if (db.isOpen())
                    db.close();
            }

            //close cursor
            if (db_cursor != null) {
                if (!db_cursor.isClosed())
                    db_cursor.close();
            }
        }
        return totalSampleIndex;
    }

    /**
     * Collects the first column of every CategoriesInfo row in cursor order. A failure returns
     * whatever was read before the exception.
     */
    @Override
    public synchronized List<Long> getAllIds() {
        final List<Long> ids = new LinkedList<>();
        final String query = String.format("Select * From %s;", "CategoriesInfo");
        SQLiteDatabase db = null;
        Cursor db_cursor = null;

        try {
            db = getReadableDb();
            db_cursor = db.rawQuery(query, null);
            if (db_cursor != null && db_cursor.moveToFirst()) {
                do {
                    ids.add(db_cursor.getLong(0));
                } while (db_cursor.moveToNext());
            }
        } catch (Exception ex) {
            return ids;
        } finally {
            //close db
            if (db != null) {
                if (db.isOpen())
                    db.close();
            }

            //close cursor
            if (db_cursor != null) {
                if (!db_cursor.isClosed())
                    db_cursor.close();
            }
        }

        return ids;
    }


    /**
     * Counts UnitsCategories rows whose CategoryId is in unitName. Unlike the other IN queries,
     * this method adds the parentheses itself, so callers pass a bare list such as 4,7. Returns 0
     * when nothing matches or the query fails.
     */
    @Override
    public Integer findIdByName(String unitName) {
        final String query = String.format("SELECT * FROM %s WHERE %s IN %s;",
                "UnitsCategories", "CategoryId", String.format("(%s)", unitName));
        SQLiteDatabase db = null;
        Cursor db_cursor = null;
        int dateCategoryIndexValue = 0;

        try {
            db = getReadableDb();
            db_cursor = db.rawQuery(query, null);
            if (db_cursor != null && db_cursor.moveToFirst()) {
                dateCategoryIndexValue = db_cursor.getCount();
            }

        } catch (Exception ex) {
            return dateCategoryIndexValue;
        } finally {
            //close db
            if (db != null) {
                if (db.isOpen())
                    db.close();
            }

            //close cursor
            if (db_cursor != null) {
                if (!db_cursor.isClosed())
                    db_cursor.close();
            }
        }
        return dateCategoryIndexValue;
    }


    /**
     * Counts ListeningSession rows whose UnitId is in unitName, which must carry its own
     * parentheses, for example (2,9). getCount is read without moveToFirst, so an empty result
     * gives 0 directly.
     */
    @Override
    public synchronized int indexOfName(final String unitName) {
        final String query = String.format("SELECT * FROM %s WHERE %s IN %s;",
                "ListeningSession", "UnitId", unitName);

        SQLiteDatabase db = null;
        Cursor db_cursor = null;
        int unitIndex = 0;

        try {
            db = getReadableDb();
            db_cursor = db.rawQuery(query, null);
            if (db_cursor != null) {
                unitIndex = db_cursor.getCount();
            }
        } catch (Exception ex) {
            return unitIndex;
        } finally {
            //close db
            if (db != null) {
                if (db.isOpen())
                    db.close();
            }

            //close cursor
            if (db_cursor != null) {
                if (!db_cursor.isClosed())
                    db_cursor.close();
            }
        }
        return unitIndex;
    }

    /**
     * Counts rows the same way as indexOfName, but over SpeakingSession, and returns 0 on any
     * exception.
     */
    @Override
    public synchronized int countByName(final String unitName) {
        final String query = String.format("Select * From %s WHERE %s IN %s;",
                "SpeakingSession", "UnitId", unitName);

        SQLiteDatabase db = null;
        Cursor db_cursor = null;
        int row_num = 0;

        try {
            db = getReadableDb();
            db_cursor = db.rawQuery(query, null);
            if (db_cursor != null) {
                row_num = db_cursor.getCount();
            }
        } catch (Exception ignored) {
            return row_num;
        } finally {
            //close db
            if (db != null) {
                if (db.isOpen())
                    db.close();
            }

            //close cursor
            if (db_cursor != null) {
                if (!db_cursor.isClosed())
                    db_cursor.close();
            }
        }
        return row_num;
    }

    /**
     * Replaces the stored unit metadata when version differs from the one kept in preferences; a
     * null version throws before the database is opened. Inside one transaction, each unit's links
     * are rebuilt, its categories upserted, CategoriesInfo seeded once per category and the unit
     * row upserted. Units whose Version no longer matches are then deleted.
     */
    @Override
    public synchronized void saveUnits(String version, UnitMetadata[] units) {
        if (version.equals(getCurrentLocale())) {
            // No need to update units metadata in DB
            return;
        }

        SQLiteDatabase db = getWritableDb();
        // keepDbAlive is paired with releaseDbKeepAlive in finally, so every exit path releases
        // it, including thrown exceptions.
        keepDbAlive();
        db.beginTransaction();

        try {

            //update units data base on received metadata
            if (units != null) {
                for (UnitMetadata metadata : units) {
                    ContentValues values = new ContentValues();
                    values.put("Name", metadata.name);
                    values.put("Type", metadata.unitType);
                    values.put("PosterUrl", metadata.thumbnailUrl);
                    values.put("StripImageUrl", metadata.stripImageUrl);
                    values.put("Level", metadata.level);
                    values.put("Version", version);
                    values.put("Free", metadata.free ? 1 : 0);
                    values.put("SortOrder", metadata.sortValue);
                    values.put("UnitSize", metadata.unitSize);

                    // Remove categories if any were previously associated
                    db.delete("UnitsCategories", "UnitMetadataId=" + metadata.unitId, null);

                    // Update or insert the unit's categories
                    for (Category category : metadata.categories) {
                        ContentValues cValues = new ContentValues();
                        cValues.put("TabName", category.getTabName());
                        cValues.put("DisplayName", category.getDisplayName());
                        cValues.put("Description", category.getDescription());
                        cValues.put("ImageURL", category.getImageURL());
                        cValues.put("ImageURLV4", category.getImageUrlV4());
                        cValues.put("ImageURLV4Small", category.getImageUrlV4small());
                        cValues.put("StartLevel", category.getStartLevel());
                        cValues.put("EndLevel", category.getEndLevel());
                        cValues.put("UnlockedUnits", category.getUnlockedUnits());
                        cValues.put("FreeUnits", category.getFreeUnits());
                        cValues.put("Color", category.getHexCategoryColor());
                        cValues.put("OrderIndex", category.getPosition());
                        cValues.put("CategoryType", category.getCategoryType());

                        // Upserts by id: update returns the number of rows changed, and only when
                        // that is 0 is the id added and a new row inserted. A category shared by
                        // many units is therefore rewritten once per unit but stays a single row.
                        boolean updated = db.update("Categories", cValues, "CategoryId=" + category.getId(), null) > 0;
                        if (!updated) {
                            cValues.put("CategoryId", category.getId());
                            db.insert("Categories", null, cValues);
                        }

                        // Update Unit-category association
                        ContentValues mapValues = new ContentValues();
                        mapValues.put("UnitMetadataId", metadata.unitId);
                        mapValues.put("CategoryId", category.getId());
                        db.insert("UnitsCategories", null, mapValues);

                        // Initialize initial levels per category
                        long rows = countRows("CategoriesInfo", "CategoryId = " + category.getId());
                        // A CategoriesInfo row is created only the first time a category is seen,
                        // so a metadata refresh never overwrites an existing LevelIndex.
                        if (rows == 0) {
                            ContentValues info = new ContentValues();
                            info.put("CategoryId", category.getId());
                            // Initial level index is derived from the number of unlocked units
                            info.put("LevelIndex", category.getUnlockedUnits() - 1);
                            info.put("LevelTimestamp", System.currentTimeMillis());
                            db.insert("CategoriesInfo", null, info);
                        }
                    }

                    // The unit row is upserted the same way as the categories. A failed insert
                    // returns a negative id and only logs a warning, without aborting the
                    // transaction.
                    boolean updated = db.update("Units", values, "Id=" + metadata.unitId, null) > 0;
                    if (!updated) {
                        // Make sure insert will be according to pre-defined ID
                        values.put("Id", metadata.unitId);

                        // New units start without a score
                        values.put("AverageScore", -1);
                        long insertedId = db.insert("Units", null, values);
                        if (insertedId < 0) {
                            Logger.warning(TAG, "Unable to insert new unit metadata into SQLite. Result:" + insertedId);
                        }
                    }
                }

                // Units not written in this pass still carry an older Version, so this selects
                // them for deletion. LIKE without wildcards matches equal ASCII text
                // case-insensitively, but a % or _ inside version would act as a wildcard.
                Cursor cursor = db.query("Units", new String[]{"Id"}, "Version NOT LIKE ?", new String[]{version}, null, null, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            long unitId = cursor.getLong(0);
                            if (debugLogEnabled) {
                                Logger.debug(TAG, "Will delete unit " + unitId);
                            }
                            db.delete("Units", "Id=" + unitId, null);
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                }
            }

            //update version, only once the units are written, so a rolled-back save is tried again
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putInt("METADATA_ID", 1);
            editor.putString("METADATA_VERSION", version);
            editor.commit();

            // Marking success last means any exception before this line makes endTransaction roll
            // back every write above.
            db.setTransactionSuccessful();
        } catch (SQLiteException ex) {
            // Only SQLiteException is wrapped. Other runtime exceptions propagate unchanged, and
            // in both cases finally ends the transaction without success, which rolls it back.
            throw new AppException("Consider re-installing the application.", ex);
        } finally {
            db.endTransaction();
            db.close();
            releaseDbKeepAlive();
        }
    }

    @Override
    public synchronized void clearAll() {
        dropTables("Units", "UnitsCategories");
        getPreferences().edit()
                .remove("METADATA_ID")
                .remove("METADATA_VERSION")
                .commit();
    }

    @Override
    public synchronized String getCurrentLocale() {
        return getPreferences().getString("METADATA_VERSION", "0");
    }

    @Override
    public synchronized UnitMetadata[] getAllUnits() {
        SQLiteDatabase db = getReadableDb();
        ArrayList<UnitMetadata> result = new ArrayList<>();
        Cursor cursor = null;
        // This column order is the positional contract that readUnitMetadata relies on.
        String columns[] = new String[]{"Id", "Level", "Name",
                "Type", "UnitSize", "Free",
                "SortOrder", "PosterUrl", "StripImageUrl"};

        try {
            cursor = db.query("Units", columns, null, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    result.add(readUnitMetadata(cursor));
                    cursor.moveToNext();
                }
            } else {
                AppLogKt.warnTagged(TAG, "Units_metadata db_cursor is null or empty. Going to return empty list.");
                return toMetadataArray(result);
            }
        } catch (Exception ex) {
            Logger.logExceptionWithMessage(TAG, ex, "While reading all units metadata from DB");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return toMetadataArray(result);
    }
}
