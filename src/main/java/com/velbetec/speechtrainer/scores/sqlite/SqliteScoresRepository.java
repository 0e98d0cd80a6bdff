/*
 * Stores a speech trainer's practice results in SQLite and reads them back for scoring, progress
 * and server reports. Speaking results go in SpeakingSession, one row per unit and dialog number,
 * with a SessionSentence row for each practiced sentence. Listening quiz results go in
 * ListeningSession and also set the unit's AverageScore in Units, while category progress lives in
 * CategoriesInfo and start/end events in UnitStartEnd and AppStartEnd. Every write keeps the best
 * result: a stored grade, answer count or level is replaced only by a higher one. Results recorded
 * on the device carry the current time, but results merged by applySync carry 0, so the
 * lastSendTime report queries that buildReportJson serializes skip them whenever lastSendTime is
 * not negative. Most public methods hold the repository's monitor, and the write paths run inside
 * one transaction, bracketed by keepDbAlive and releaseDbKeepAlive.
 */
package com.velbetec.speechtrainer.scores.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.telemetry.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.data.cache.db.BaseDao;
import com.velbetec.speechtrainer.lesson.LessonEvent;
import com.velbetec.speechtrainer.unitmodel.UnitHolder;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.unitmodel.content.vocab.VocabQuizUnit;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;
import com.velbetec.speechtrainer.reports.pojos.AppStartEndReport;
import com.velbetec.speechtrainer.reports.pojos.BranchReport;
import com.velbetec.speechtrainer.reports.pojos.CursorReport;
import com.velbetec.speechtrainer.reports.pojos.QuizReport;
import com.velbetec.speechtrainer.reports.pojos.SyncBranch;
import com.velbetec.speechtrainer.reports.pojos.SyncCategory;
import com.velbetec.speechtrainer.reports.pojos.SyncQuiz;
import com.velbetec.speechtrainer.reports.pojos.SyncResult;
import com.velbetec.speechtrainer.reports.pojos.SyncUnit;
import com.velbetec.speechtrainer.session.ScoreEntry;
import com.velbetec.speechtrainer.session.Session;
import com.velbetec.speechtrainer.session.SessionStats;
import com.velbetec.speechtrainer.session.SessionStore;
import com.velbetec.speechtrainer.storage.db.DatabaseHelper;
import com.velbetec.speechtrainer.measure.Reading;
import com.velbetec.speechtrainer.unit.DialogNodeDeviceSide;
import com.velbetec.speechtrainer.unit.DialogRecording;
import com.velbetec.speechtrainer.unit.builders.Category;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SqliteScoresRepository extends BaseDao implements SessionStore {

    private static final String TAG = "SP_ScoresRepository";

    public SqliteScoresRepository(DatabaseHelper dbHelper) {
        super(dbHelper);
    }

    // number of steps to practice before the unit counts as complete
    public static int getStepCount(VocabQuizUnit unit) {
        if (unit.hasMultipleParts()) {
            // multi-dialog unit - each sub-unit counts as one step towards completion
            return unit.parts.nodes.length;
        } else {
            DialogNodeDeviceSide node = unit.parts.nodes[0];

            // we assume it's either a one-sentence or an eight-sentence unit
            return node.getLeafUserOptions().size() == 1 ? 1 : 8;
        }
    }

    /**
     * Gets all of the units practiced since the specified time.
     *
     * @param lastSendTime only unit practices with a time stamp greater than this one will be returned.
     * @return Return value is a list of client speaking sessions.
     */
    public synchronized List<BranchReport> getSpeakingSessions(long lastSendTime) {
        // Builds one BranchReport per SpeakingSession row newer than lastSendTime and attaches
        // that session's sentence rows to it. Rows merged by applySync have SessionTime 0, so with
        // lastSendTime at 0 or above only sessions recorded on the device are returned.
        List<BranchReport> clientSessions = new ArrayList<BranchReport>();
        SQLiteDatabase dbHandle = getReadableDb();

        Cursor cursor = dbHandle.query("SpeakingSession",
                new String[]{"SessionId", "UnitId", "SessionTime", "DialogNumber", "DialogGrade"},
                "SessionTime > " + lastSendTime, null, null, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        BranchReport clientReport = new BranchReport();

                        // The session id goes out as a string, and the same string is then used to
                        // select this session's sentence rows.
                        clientReport.setAsrSessionId(String.valueOf(cursor.getLong(0)));
                        clientReport.setUnitId(cursor.getLong(1));
                        clientReport.setTimestamp(cursor.getLong(2));
                        clientReport.setBranchId(cursor.getInt(3));
                        clientReport.setBranchGrade(cursor.getDouble(4));

                        // Retrieve the node data from SessionSentences db.
                        Cursor nodeCursor = dbHandle.query("SessionSentence", new String[]{"SentenceId", "NodeId", "Grade"}, "SessionId = " + clientReport.getAsrSessionId(), null, null, null, null);
                        if (nodeCursor != null) {
                            try {
                                if (nodeCursor.moveToFirst()) {
                                    while (!nodeCursor.isAfterLast()) {
                                        // The arguments go in the order grade (column 2) then node
                                        // id (column 1), which is the reverse of the column order.
                                        clientReport.addBranchNode(nodeCursor.getInt(2), nodeCursor.getInt(1));
                                        nodeCursor.moveToNext();
                                    }
                                }
                            } finally {
                                nodeCursor.close();
                            }
                        }

                        // Set after the nodes are added, so a session that has 3 SessionSentence
                        // rows reports 3 practiced sentences.
                        clientReport.setPracticedSentences(clientReport.getClientSessionBranch().size());

                        clientSessions.add(clientReport);
                        cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return clientSessions;
    }



    public synchronized List<com.velbetec.speechtrainer.reports.pojos.CategoryLevelReport> getCategoryLevels(long lastSendTime) {
        // Reports each category whose level changed after lastSendTime. Levels raised by
        // markCompleted carry the current time and are picked up here. Levels raised by applySync
        // carry 0 and are not reported back while lastSendTime is not negative.
        List<com.velbetec.speechtrainer.reports.pojos.CategoryLevelReport> categoryLevelReports = new ArrayList<com.velbetec.speechtrainer.reports.pojos.CategoryLevelReport>();
        SQLiteDatabase dbHandle = getReadableDb();

        Cursor cursor = dbHandle.query("CategoriesInfo",
                new String[] {"CategoryId", "LevelIndex", "LevelTimestamp"}, "LevelTimestamp > " + lastSendTime, null, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    com.velbetec.speechtrainer.reports.pojos.CategoryLevelReport categoryLevelReport = new com.velbetec.speechtrainer.reports.pojos.CategoryLevelReport();
                    categoryLevelReport.setCategoryId(String.valueOf(cursor.getLong(0)));
                    categoryLevelReport.setNewLevel(cursor.getInt(1));
                    categoryLevelReport.setTimestamp(cursor.getLong(2));
                    categoryLevelReports.add(categoryLevelReport);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return categoryLevelReports;
    }


    /**
     * Gets all of the listening sessions practiced since the specified time.
     *
     * @param lastSendTime Only unit listening practices with a time stamp greater than this one will be returned.
     * @return return value is a list of client listening sessions.
     */
    public synchronized List<QuizReport> getListeningSessions(long lastSendTime) {
        // Returns one QuizReport per ListeningSession row newer than lastSendTime, holding
        // question count, correct answers, time and unit. Rows written by applySync carry
        // SessionTime 0 and drop out in the same way as speaking rows.
        List<QuizReport> clientLSessions = new ArrayList<QuizReport>();

        SQLiteDatabase dbHandle = getReadableDb();
        Cursor cursor = dbHandle.query("ListeningSession",
                new String[]{"Questions", "Answers", "SessionTime", "UnitId"},
                "SessionTime > " + lastSendTime, null, null, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        QuizReport lForSending = new QuizReport();
                        lForSending.setQuestionAnswered(cursor.getInt(0));
                        lForSending.setCorrectAnswers(cursor.getInt(1));
                        lForSending.setTimestamp(cursor.getLong(2));
                        lForSending.setUnitId(cursor.getLong(3));

                        clientLSessions.add(lForSending);
                        cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return clientLSessions;
    }


    @Override
    public synchronized boolean applySync(SyncResult syncResult) {

        // Merges server results into the local tables inside one transaction. Any exception skips
        // setTransactionSuccessful, so endTransaction in finally rolls back every write of this
        // call and the method returns false. Categories and units the UnitProvider does not know
        // are skipped.
        SQLiteDatabase database = getWritableDb();
        keepDbAlive();

        database.beginTransaction();
        try {

            if (syncResult.getCategories() != null)
            {
                for (SyncCategory category : syncResult.getCategories())
                {
                    Category realCategory =  UnitProvider.getInstance().getCategory(category.getId());

                    if (realCategory == null)
                        continue;

                    //current level of the category
                    Cursor cursor = database.query("CategoriesInfo", new String[]{"LevelIndex"}, "CategoryId = " + category.getId(), null, null, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int iLevel = cursor.getInt(0);

                            //only raise the level, and not higher than the total
                            if (iLevel < category.getLevel() && category.getLevel() <= UnitProvider.getInstance().getUnitsForCategory(realCategory).size())
                            {
                                ContentValues cv = new ContentValues();
                                cv.put("LevelIndex", category.getLevel());
                                // A zero timestamp keeps this server-sourced level out of
                                // getCategoryLevels reports, so it is not echoed back to the
                                // server.
                                cv.put("LevelTimestamp", 0);

                                database.update("CategoriesInfo", cv, "CategoryId = " + category.getId(), null);
                            }

                        }

                        cursor.close();
                    }

                }

            }

            if (syncResult.getUnits() != null) {
                for (SyncUnit unit : syncResult.getUnits())
                {
                    UnitMetadata realUnit =  UnitProvider.getInstance().getUnit(unit.getId());

                    if (realUnit == null)
                        continue;

                    Logger.info( TAG, "Syncing unit: " + realUnit.name);

                    //insert branches (a unit with only a quiz result has none)
                    if (unit.getBranches() != null)
                    for (SyncBranch b: unit.getBranches())
                    {
                        // This id is used only when a new SpeakingSession row is inserted, and it
                        // links that row to the SessionSentence rows written below.
                        long sessionId = Math.abs(TrainerApplication.getRandom().nextLong());

                        // Unit id and dialog number are concatenated straight into the SQL text.
                        // The pair identifies the one row for this dialog of the unit.
                        String where = "UnitId = " + realUnit.unitId + " and DialogNumber = " + b.getId();

                        Cursor cursor = database.query("SpeakingSession",
                                new String[]{"SessionId", "DialogGrade"}, where, null, null, null, null);

                        boolean bInsertSession = true, bUpdate = false;
                        float score = (float)b.getGrade();
                        ContentValues contentValues = new ContentValues();

                        if (cursor != null) {
                            bInsertSession = cursor.getCount() == 0;
                            if (!bInsertSession) {

                                if (cursor.moveToFirst()) {

                                    // An existing row is overwritten only when the synced grade is
                                    // strictly higher. For example, stored 2.0 and synced 2.5
                                    // gives an update, while synced 2.0 leaves the row as it is.
                                    if (cursor.getDouble(1) < score) {
                                        bUpdate = true;

                                        // SessionTime 0 marks the row as server-sourced, so
                                        // getSpeakingSessions with a non-negative lastSendTime no
                                        // longer reports it.
                                        contentValues.put("SessionTime", 0);
                                        contentValues.put("DialogGrade", score);

                                        int rowsAffected = database.update("SpeakingSession", contentValues, where, null);

                                        if (rowsAffected != 1) {
                                            Logger.warning(TAG, "Unable to update session data into SQLite. Rows affected:" + rowsAffected);
                                        }
                                    }
                                }
                            }

                            cursor.close();
                        }

                        if (bInsertSession) {

                            //non-positive grades are stored as 1
                            if (score <= 0)
                                score = 1;

                            contentValues.put("UnitId", realUnit.unitId);
                            contentValues.put("UnitLevel", realUnit.levelValue);
                            contentValues.put("SessionTime", 0);
                            contentValues.put("DialogNumber", b.getId());
                            contentValues.put("DialogGrade", score);
                            contentValues.put("NumOfSentences", b.getPracticedSentences());
                            contentValues.put("SessionId", sessionId);

                            database.insert("SpeakingSession", null, contentValues);
                        }

                        // When the stored grade was at least as good, the sentence rows are
                        // skipped and the loop moves on to the next branch.
                        if (!bInsertSession && !bUpdate)
                            continue;

                        //add nodes to database
                        for (int i=0; i < b.getPracticedSentences(); i++)
                        {
                            ContentValues cv = new ContentValues();
                            cv.put("NodeId", i);
                            cv.put("Grade", score);

                            if (bInsertSession) {
                                cv.put("SessionId", sessionId);
                                // RankLevel is set to -1 on every sentence row written here and in
                                // saveSession.
                                cv.put("RankLevel", -1);

                                database.insert("SessionSentence", null, cv);
                            }
                        }

                    }

                    //insert quizzes
                    if (unit.getQuiz() != null) {
                        SyncQuiz quiz = unit.getQuiz();

                        long result = -1;

                        // Counts this unit's existing listening rows to choose between inserting a
                        // first result and replacing an existing one.
                        int sessionCount = countRows("ListeningSession"
                                , String.format(Locale.US, "%s = %d"
                                        , "UnitId"
                                        , realUnit.unitId));

                        ContentValues contentValues = new ContentValues();

                        if (sessionCount == 0 )
                        {
                            contentValues.put("UnitId", realUnit.unitId);
                            contentValues.put("UnitLevel", realUnit.levelValue);
                            contentValues.put("Questions", quiz.getTotalQuestions());
                            contentValues.put("Answers", quiz.getCorrectAnswers());
                            contentValues.put("SessionTime", 0);

                            //new session, insert
                            result = database.insert("ListeningSession", null, contentValues);
                        }
                        else
                        {
                            // Counts rows that already have more correct answers than the synced
                            // quiz. Any such row makes continue skip the rest of this unit. The
                            // quiz is the unit's last step, so the loop simply goes on to the next
                            // unit.
                            int betterSessionExist = countRows("ListeningSession"
                                    , String.format(Locale.US, "%s = %d and %s > %d"
                                            , "UnitId"
                                            , realUnit.unitId
                                            , "Answers"
                                            , quiz.getCorrectAnswers()));

                            if (betterSessionExist != 0)
                                continue;


                            //there are sessions, but ours is better, update
                            contentValues.put("Answers", quiz.getCorrectAnswers());
                            contentValues.put("SessionTime", 0);

                            result = database.update("ListeningSession", contentValues, String.format(Locale.US, "%s = %d", "UnitId", realUnit.unitId), null);
                        }



                        // For an update, result holds the affected row count, which is never
                        // negative, so only a failed insert reaches the error branch.
                        if (result < 0) {
                            Logger.error(TAG, "Unable to insert listening session data into SQLite. Result:" + result);
                        } else {
                            Logger.debug(TAG, "Inserted listening session for unit " + realUnit.unitId + " with score " + quiz.getCorrectAnswers() + " out of " + quiz.getTotalQuestions() + " into SQLite.");

                            //update the unit's total score
                            float score = -1;

                            // A quiz with zero or negative total questions leaves score at -1, and
                            // the Units row is then not touched. A negative correct count gives 0.
                            if (quiz.getTotalQuestions() > 0)
                            {
                                if (quiz.getCorrectAnswers() < 0)
                                    score = 0;
                                else
                                    score = (float)quiz.getCorrectAnswers() / (float)quiz.getTotalQuestions();
                            }

                            if (score >= 0)
                            {
                                contentValues = new ContentValues();
                                // The ratio is scaled to a 0..3 range. Example: 6 of 8 correct
                                // gives 0.75, which is stored as 2.25.
                                contentValues.put("AverageScore", score * 3);
                                contentValues.put("Coverage", 1); //always set to 1

                                long rowId = database.update("Units", contentValues, "Id=" + realUnit.unitId, null);

                                if (rowId >= 0) {
                                    if (debugLogEnabled) {
                                        Logger.debug(TAG, "Updated unit's total score score with score " + score +" of unit " + realUnit.unitId + " into SQLite. Id:" + rowId);
                                    }
                                } else {
                                    Logger.warning(TAG, "Unable to update unit total score data into SQLite. Result:" + rowId);
                                }
                            }
                        }
                    }

                }
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
            releaseDbKeepAlive();
        }

        return true;
    }

    public synchronized List<CursorReport> getUnitStartEndReports(long lastSendTime) {
        // Passes whole UnitStartEnd rows to CursorReport.newInstanceFrom, so every column is
        // queried. Only the STARTED and FINISHED event names are selected. Because the query uses
        // bound arguments, it compares values as given rather than spliced into the SQL text.
        List<CursorReport> clientUnitStartEndReport = new ArrayList<CursorReport>();

        SQLiteDatabase dbHandle = getReadableDb();
        Cursor cursor = dbHandle.query("UnitStartEnd",
                null,
                "SessionTime > ? and Type in (?,?)",
                new String[] {Long.toString(lastSendTime), LessonEvent.STARTED.getEventName(), LessonEvent.FINISHED.getEventName()},
                null, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {

                        clientUnitStartEndReport.add(CursorReport.newInstanceFrom(cursor));

                        cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }
        }

        Logger.debug( TAG, "found %d unit start/end events to report", clientUnitStartEndReport.size());

        return clientUnitStartEndReport;
    }

    public synchronized boolean hasListeningSession(long unitId) {
        // Returns true when at least one ListeningSession row exists for the unit. Any exception
        // from the query is swallowed and gives false.
        boolean result = false;

        String sqlString = String.format("SELECT * FROM %s WHERE %s = %s;", "ListeningSession", "UnitId", String.valueOf(unitId));
        Cursor cursor = null;
        try {
            cursor = getReadableDb().rawQuery(sqlString, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    @Override
    public double getOverallScore() {
        // Pools all listening results into one ratio. Example: entries of 8/10 and 3/5 give 11
        // correct out of 15, about 0.733. With no attempts the result is 0. getUnits yields one
        // entry per ListeningSession row, and getEntry reads the first row of that unit.
        synchronized (this) {
            int answers = 0;
            int questions = 0;

            for (UnitMetadata unitData : getUnits()) {
                ScoreEntry entry = getEntry(unitData);
                if (entry != null) {
                    questions += entry.attempts;
                    answers += entry.points;
                }
            }
            return questions == 0 ? 0 : ((double) answers) / questions;
        }
    }

    @Override
    public synchronized void setNote(UnitMetadata unitData, String value) {
        // Records a unit event with the given type string and the current time, so
        // getUnitStartEndReports reports it once lastSendTime is older. A failed insert returns
        // before setTransactionSuccessful, and the transaction then ends without being committed.
        SQLiteDatabase db = getReadableDb();
        keepDbAlive();

        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("UnitId", unitData.unitId);
            cv.put("Type", value);
            cv.put("SessionTime", System.currentTimeMillis());

            long result = db.insert("UnitStartEnd", null, cv);

            if (result < 0) {
                Logger.error(TAG, "Unable to insert unit start/end data into SQLite");
                return;
            } else {
                Logger.debug(TAG, "Inserted unit start/end data into SQLite, id=" + unitData.unitId);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            releaseDbKeepAlive();
        }
    }

    @Override
    public double getUnitScore(UnitMetadata unit, int dialogNumber) {
        // Returns the DialogGrade of the first row for this unit and dialog, or 0 when the dialog
        // has never been practiced.
        SQLiteDatabase db = getReadableDb();
        keepDbAlive();
        Cursor c   = null;

        try{
            String where = "UnitId = " + unit.unitId + " and DialogNumber = " + dialogNumber;

            c = db.query("SpeakingSession",
                    new String[]{"SessionId","DialogGrade"}, where, null, null, null, null);


            if (c!=null && c.moveToFirst()){
                return c.getDouble(1);
            }
        }
        finally {
            if (c!=null){
                c.close();
            }
            releaseDbKeepAlive();
        }

        return 0;
    }

    @Override
    public Reading getSpeakingAverage() {
        // Averages every stored dialog grade weighted by its sentence count. Example: rows (2.0, 4
        // sentences) and (3.0, 1 sentence) give a sum of 11 over 5 sentences, so level 2.2 and
        // count 5. With no sentences the Reading is returned as constructed.
        synchronized (this) {
            SQLiteDatabase dbHandle = getReadableDb();
            Cursor cursor = dbHandle.query("SpeakingSession",
                    new String[] { "DialogGrade", "NumOfSentences" }, null, null, null, null, null);
            int count = 0;
            float sum = 0;
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    // dialog grade weighted by its number of sentences
                    sum += cursor.getDouble(0) * cursor.getInt(1);

                    count += cursor.getInt(1);
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            Reading result = new Reading();
            if (count != 0) {
                result.level = (sum / count);
                result.count = (count);
            }

            return result;
        }
    }

    @Override
    public int getDialogConfidence(long unitId, int dialogNumber) {
        // Returns the stored AverageDialogConfidence of the first matching row, or 0 when there is
        // none. The column is found by name, and the filter uses bound arguments.
        SQLiteDatabase dbHandle = getReadableDb();

        int dialogScore = 0;

        String selection = String.format("%s=? AND %s=?", "UnitId", "DialogNumber");

        Cursor cursor = dbHandle.query("SpeakingSession",
                new String[] {"AverageDialogConfidence"},
                selection,
                new String[] {String.valueOf(unitId), String.valueOf(dialogNumber)},
                null,
                null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("AverageDialogConfidence");
                    dialogScore = cursor.getInt(columnIndex);
                }

            } finally {
                cursor.close();
            }
        }
        return dialogScore;
    }

    @Override
    public synchronized int getStars(long unitId) {
        // Takes the highest dialog number practiced in the unit, leaving out rows matched by the
        // not-like-32 filter, and uses it as the star count. Example: dialogs 1, 2 and 5 practiced
        // gives 5. Query errors are logged and leave 0.
        String selectUnitScore = String.format(Locale.US, "select max(%s) from %s where %s = %d and %s not like 32",
                "DialogNumber", "SpeakingSession",
                "UnitId", unitId, "DialogNumber");
        int stars = 0;
        Cursor cursor = null;
        try {
            cursor = getReadableDb().rawQuery(selectUnitScore, null);

            if (cursor != null && cursor.moveToFirst()) {
                stars = cursor.getInt(0);
            }
            stars = Math.abs(stars);
        } catch (Exception ex) {
            Logger.error(TAG, "An error has accured %s", ex.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return stars < 0 ? 0 : stars;
    }

    @Override
    public synchronized boolean isCompleted(UnitMetadata unitData) {
        // A unit counts as completed only when it is loaded as a VocabQuizUnit and its star count
        // reaches getStepCount. Example: an eight-step unit with a highest dialog number of 8 is
        // complete, while 7 is not. Any other unit type returns false.
        UnitHolder unit = UnitProvider.getInstance().getLoadedUnit(unitData.unitId);

        return unit instanceof VocabQuizUnit && (getStepCount((VocabQuizUnit) unit) <= getStars(unitData.unitId));
    }

    @Override
    public synchronized void saveEntry(UnitMetadata unitData, ScoreEntry entry) {
        // Local counterpart of the quiz branch in applySync. It inserts the first result, or
        // replaces Answers when no stored row beats entry.points, and it stamps the current time
        // so the result is reported. The early return skips setTransactionSuccessful, but nothing
        // has been written at that point.
        SQLiteDatabase db = getReadableDb();
        keepDbAlive();

        db.beginTransaction();
        try {
            String where = String.format(Locale.US, "%s = %d", "UnitId", unitData.unitId);
            int sessionCount = countRows("ListeningSession", where);

            ContentValues cv;
            long result = -1;
            if (sessionCount == 0) {
                cv = new ContentValues();
                cv.put("UnitId", unitData.unitId);
                cv.put("UnitLevel", unitData.levelValue);
                cv.put("Questions", entry.attempts);
                cv.put("Answers", entry.points);
                cv.put("SessionTime", System.currentTimeMillis());

                result = db.insert("ListeningSession", null, cv);
            } else {
                where = String.format(Locale.US, "%s = %d and %s > %d", "UnitId", unitData.unitId, "Answers", entry.points);
                sessionCount = countRows("ListeningSession", where);
                if (sessionCount != 0) {
                    return;
                }

                cv = new ContentValues();
                cv.put("Answers", entry.points);
                cv.put("SessionTime", System.currentTimeMillis());

                where = String.format(Locale.US, "%s = %d", "UnitId", unitData.unitId);
                result = db.update("ListeningSession", cv, where, null);
            }

            if (result >= 0) {

                //update the unit's total score
                float score = -1;
                // The same scaling as in applySync: 4 of 5 points gives 0.8, stored as 2.4. Zero
                // attempts leaves the Units row unchanged.
                if (entry.attempts > 0) {
                    if (entry.points < 0)
                        score = 0;
                    else
                        score = (float) entry.points / (float) entry.attempts;
                }

                if (score >= 0) {
                    cv = new ContentValues();
                    cv.put("AverageScore", score * 3);
                    cv.put("Coverage", 1); //always set to 1

                    db.update("Units", cv, "Id=" + unitData.unitId, null);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            releaseDbKeepAlive();
        }
    }

    @Override
    public synchronized void saveSession(Session session, Integer dialogNumber) {
        // Keeps the best attempt for one dialog of a unit. Confidence and grade are compared
        // separately, so a higher confidence is stored even when the grade did not improve.
        SQLiteDatabase db = getWritableDb();
        keepDbAlive();

        db.beginTransaction();

        try {

            String where = "UnitId = " + session.unit.metadata.unitId + " and DialogNumber = " + dialogNumber;

            Cursor cursor = db.query("SpeakingSession",
                    new String[]{"SessionId", "DialogGrade", "AverageDialogConfidence"}, where, null, null, null, null);

            boolean bInsertSession = true, bUpdate = false;

            // Recorded dialogs per recording, with the session's average score.
            float averageScore = session.getAverageScore();
            ContentValues contentValues = new ContentValues();
            // Starts as the live session id. It is replaced by the stored id when an existing row
            // is improved, so the sentence updates below match the rows written by the earlier
            // insert.
            long sessionId = session.id;
            int averageDialogConfidence = session.getAverageTotal();

            if (cursor != null) {
                bInsertSession = cursor.getCount() == 0;
                if (!bInsertSession) {

                    if (cursor.moveToFirst()) {
                        double oldAverage = cursor.getDouble(cursor.getColumnIndex("DialogGrade"));
                        int oldDialogConfidence = cursor.getInt(cursor.getColumnIndex("AverageDialogConfidence"));

                        String args[] = new String[]{String.valueOf(session.unit.metadata.unitId), String.valueOf(dialogNumber)};
                        // The confidence update is its own statement and runs whatever happens
                        // with the grade below.
                        if (oldDialogConfidence < averageDialogConfidence) {
                            ContentValues values = new ContentValues();
                            values.put("AverageDialogConfidence", averageDialogConfidence);
                            db.update("SpeakingSession", values, "UnitId=? AND DialogNumber=?", args);
                        }

                        // Only a strictly higher average grade refreshes SessionTime and
                        // DialogGrade and triggers the sentence updates. An equal or lower grade
                        // leaves the earlier best attempt in place.
                        if (oldAverage < averageScore) {
                            bUpdate = true;
                            sessionId = cursor.getLong(0);
                            contentValues.put("SessionTime", System.currentTimeMillis());
                            contentValues.put("DialogGrade", averageScore);

                            int rowsAffected = db.update("SpeakingSession", contentValues, "UnitId=? AND DialogNumber=?", args);

                            Logger.warning(TAG, "Unable to update session data into SQLite. Rows affected:" + rowsAffected);
                        } else {
                            Logger.debug(TAG, "Updated session " + session.id + " with score " + session.getAverageScore() + " of unit " + session.unit.metadata.unitId + " into SQLite.");
                        }
                    } else {
                        Logger.debug(TAG, "Not updating the session data - grade was lower than highest score");
                    }
                }

                cursor.close();
            }

            if (bInsertSession) {

                contentValues.put("UnitId", session.unit.metadata.unitId);
                contentValues.put("UnitLevel", session.unit.metadata.levelValue);
                contentValues.put("SessionTime", System.currentTimeMillis());
                contentValues.put("DialogNumber", dialogNumber);
                contentValues.put("DialogGrade", averageScore);
                // NumOfSentences is the number of recorded dialogs. getSpeakingAverage uses it as
                // the weight of this grade.
                contentValues.put("NumOfSentences", session.getScores().size());
                contentValues.put("SessionId", sessionId);
                contentValues.put("AverageDialogConfidence", averageDialogConfidence);

                db.insert("SpeakingSession", null, contentValues);
            }

            if (bInsertSession || bUpdate) {
                for (DialogRecording node : session.getScores()) {
                    ContentValues cv = new ContentValues();
                    cv.put("NodeId", node.userOption.optionNodeId);
                    // The sentence grade column receives the recording's index field.
                    cv.put("Grade", node.index);

                    if (bInsertSession) {
                        cv.put("SessionId", sessionId);
                        cv.put("RankLevel", -1);

                        db.insert("SessionSentence", null, cv);
                    } else {
                        // On an improved session, each sentence row is matched by session id and
                        // node id and overwritten. A node id that has no stored row is not added.
                        if (sessionId != -1) {
                            db.update("SessionSentence",
                                    cv,
                                    String.format(Locale.US, "%s = %d AND %s = %d", "SessionId", sessionId, "NodeId", node.userOption.optionNodeId),
                                    null);
                        }
                    }
                }
            }

            // Marked successful only when every write above went through; after a caught
            // exception endTransaction rolls the partial writes back. Exceptions here are logged
            // and never reach the caller.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger.debug("sql", ex.getLocalizedMessage());
        } finally {
            db.endTransaction();
            releaseDbKeepAlive();
        }
    }

    @Override
    public double getCategoryScore(UnitHolder unit) {
        // Averages the rounded-up grades of dialogs 1 through the star count. Example: 2 stars
        // with grades 2.3 and 1.0 gives (3 + 1) / 2 = 2.0. Dialogs never practiced contribute 0
        // through getUnitScore.
        int stars = getStars(unit.metadata.unitId);

        double score = 0;
        for (int i = 1; i <= stars; i++) {
            score += Math.ceil(getUnitScore(unit.metadata, i));
        }

        return score / stars;
    }

    @Override
    public synchronized ScoreEntry getEntry(UnitMetadata unitData) {
        // Reads only the first listening row of the unit. It returns null when the unit has no
        // quiz result, and callers such as getOverallScore skip null entries.
        Cursor cursor = getReadableDb().query("ListeningSession", new String[]{"Questions", "Answers"}, "UnitId=" + unitData.unitId, null, null, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int questions = cursor.getInt(0);
                    int answers = cursor.getInt(1);

                    //cursor closed in finally
                    return new ScoreEntry(unitData.unitId, questions, answers, 0);

                }

            } finally {
                cursor.close();
            }
        }

        return null;
    }

    @Override
    public synchronized int getCategoryCount(Category category) {
        // Counts the entries from getUnits, which are units with listening results, whose category
        // list contains the given category.
        int count = 0;

        List<UnitMetadata> units = getUnits();
        for (UnitMetadata unit : units) {
            if (unit.categories.contains(category)) {
                count++;
            }
        }

        return count;
    }

    @Override
    public synchronized List<UnitMetadata> getUnits() {
        // One entry per ListeningSession row, resolved through UnitProvider. Ids the provider does
        // not know are dropped.
        SQLiteDatabase db = getReadableDb();
        List<UnitMetadata> units = new ArrayList<UnitMetadata>();

        Cursor cursor = db.query("ListeningSession", new String[]{"UnitId"}, null, null, null, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        long unitId = cursor.getLong(0);
                        UnitProvider provider = UnitProvider.getInstance();
                        UnitMetadata unit = provider.getUnit(unitId);
                        if (unit != null) {
                            units.add(unit);
                        }
                        cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return units;
    }

    @Override
    public synchronized String buildReportJson(String unitType, long lastSendTime) {

        // Selects report rows newer than lastSendTime by report type. SpeakV3 merges speaking,
        // listening and category-level reports into one list. An unknown type, or no new rows,
        // returns null instead of an empty JSON array, and anything else is serialized with Gson
        // as a JSON array.
        List<Object> entitiesToAdd = new ArrayList<>();

        if (unitType.equals("Speaking")) {
            List<?> list = getSpeakingSessions(lastSendTime);
            entitiesToAdd.addAll(list);
        } else if (unitType.equals("Listening")) {
            List<?> list = getListeningSessions(lastSendTime);
            entitiesToAdd.addAll(list);
        } else if (unitType.equals("SpeakV3")) {
            entitiesToAdd.addAll(getSpeakingSessions(lastSendTime));
            entitiesToAdd.addAll(getListeningSessions(lastSendTime));
            entitiesToAdd.addAll(getCategoryLevels(lastSendTime));
        } else if (unitType.equals("UnitStartEnd")) {
            List<?> list = getUnitStartEndReports(lastSendTime);
            entitiesToAdd.addAll(list);
        } else if (unitType.equals("AppStartEnd")) {
            List<?> list = getAppStartEndReports(lastSendTime);
            entitiesToAdd.addAll(list);
        }

        if (!entitiesToAdd.isEmpty()) {
            return new com.google.gson.Gson().toJson(entitiesToAdd);
        }
        return null;
    }

    @Override
    public double getAverage(long unitId) {
        // Any listening result counts as 100. Otherwise the score scales the star count over 8
        // steps, so 6 stars gives 75.0. An exception from either query yields 0.
        synchronized (this) {
            try {
                if (hasListeningSession(unitId)) {
                    return 100;
                }

                return getStars(unitId) * 100.0 / 8.0;
            } catch (Exception ex) {
                return 0;
            }
        }
    }

    @Override
    public synchronized List<Long> getListenedUnitIds() {
        List<Long> result = new ArrayList<Long>();
        // Each distinct UnitId that has a listening result. Errors give a partial or empty list.
        String sqlString = String.format("SELECT %s FROM %s GROUP BY %s", "UnitId", "ListeningSession", "UnitId");
        Cursor cursor = null;
        try {
            // The GROUP BY collapses duplicate rows, so each unit id appears once even when a unit
            // has several listening rows.
            cursor = getReadableDb().rawQuery(sqlString, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            Logger.error(TAG, "An error has accured %s", exception.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    @Override
    public synchronized void markCompleted(Category category, UnitMetadata unit) {
        // Raises the category to the position after the completed unit. Example: completing the
        // third unit (index 2) sets level 3 when the stored level is lower and the category has at
        // least 3 units. The current time marks it for getCategoryLevels, and a category without a
        // CategoriesInfo row is left unchanged.
        SQLiteDatabase dbHandle = getReadableDb();

        //current level of the category
        Cursor cursor = dbHandle.query("CategoriesInfo", new String[]{"LevelIndex"}, "CategoryId = " + category.getId(), null, null, null, null, null);
        int newLevel = category.indexOfUnit(unit) + 1;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int levelIndex = cursor.getInt(0);
                if (newLevel > levelIndex && newLevel <= UnitProvider.getInstance().getUnitsForCategory(category).size()) {
                    ContentValues cv = new ContentValues();
                    cv.put("LevelIndex", newLevel);
                    cv.put("LevelTimestamp", System.currentTimeMillis());

                    dbHandle.update("CategoriesInfo", cv, "CategoryId = " + category.getId(), null);
                }
            }

            cursor.close();
        }
    }

    @Override
    public synchronized List<SessionStats> getScores(UnitMetadata unit) {
        // A null dialog number drops the dialog filter, so sessions of every dialog of the unit
        // are returned.
        return querySessionDetails(unit, null);
    }

    @Override
    public synchronized int getCategoryLevel(Category category) {
        // Returns the stored LevelIndex, or 0 when the category has no row.
        SQLiteDatabase sqLiteDatabase = getReadableDb();
        Cursor cursor = sqLiteDatabase.query("CategoriesInfo", new String[]{"LevelIndex"}, "CategoryId = " + category.getId(), null, null, null, null, null);

        int levelIndex = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                levelIndex = cursor.getInt(0);
            }

            cursor.close();
        }

        return levelIndex;
    }

    @Override
    public double getProgress(long unitId, int dialogNumber) {
        // Averages the grades of the dialogs strictly between 0 and dialogNumber. Example:
        // dialogNumber 4 averages dialogs 1, 2 and 3. Query errors are logged and give 0.
        String queryString = String.format("SELECT AVG(%s) AS %s FROM %s WHERE %s = '%s' AND %s > 0 AND %s < %s;",
                "DialogGrade", "average", "SpeakingSession",
                "UnitId", String.valueOf(unitId),
                "DialogNumber",
                "DialogNumber", String.valueOf(dialogNumber));

        Cursor cursor = null;
        double score = 0;

        try {
            cursor = getReadableDb().rawQuery(queryString, null);
            if (cursor != null && cursor.moveToFirst()) {
                score = cursor.getDouble(0);
            }

        } catch (Exception ex) {
            Logger.error(TAG, "An error has accured %s", ex.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return score;
    }

    public synchronized List<SessionStats> querySessionDetails(UnitMetadata unit, Integer dialogNumber) {
        // Builds one SessionStats per SpeakingSession row of the unit, optionally limited to one
        // dialog, holding the session's sentence ids, node ids and grades as parallel lists.
        SQLiteDatabase db = getReadableDb();
        List<SessionStats> details = new ArrayList<SessionStats>();

        String where = "UnitId = " + unit.unitId;
        if (dialogNumber != null) {
            where += " AND DialogNumber = " + dialogNumber.intValue();
        }

        Cursor cursor = db.query("SpeakingSession", new String[]{"SessionId", "SessionTime"}, where, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long sessionId = cursor.getLong(0);
                    long timestamp = cursor.getLong(1);

                    //sentences of this session
                    Cursor sentencesCursor = db.query("SessionSentence", new String[]{"SentenceId", "NodeId", "Grade"}, "SessionId = " + sessionId, null, null, null, null, null);
                    // A session without sentence rows is left out. Example: three sessions where
                    // one has no sentences gives two SessionStats.
                    if (sentencesCursor.moveToFirst()) {
                        List<Integer> sentenceIds = new ArrayList<Integer>();
                        List<Integer> nodeIds = new ArrayList<Integer>();
                        List<Float> grades = new ArrayList<Float>();

                        while (!sentencesCursor.isAfterLast()) {
                            int sentenceId = sentencesCursor.getInt(0);
                            int nodeId = sentencesCursor.getInt(1);
                            float grade = sentencesCursor.getFloat(2);

                            sentenceIds.add(sentenceId);
                            nodeIds.add(nodeId);
                            grades.add(grade);

                            sentencesCursor.moveToNext();
                        }

                        SessionStats session = new SessionStats(sessionId, unit.unitId, timestamp, sentenceIds, nodeIds, grades);
                        details.add(session);
                    }

                    sentencesCursor.close();

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return details;
    }

    public synchronized List<AppStartEndReport> getAppStartEndReports(long lastSendTime) {
        // Returns one AppStartEndReport per AppStartEnd row newer than lastSendTime. Here the Type
        // column is read as an integer, whereas UnitStartEnd stores event names as strings.
        List<AppStartEndReport> appStartEndReports = new ArrayList<AppStartEndReport>();

        SQLiteDatabase dbHandle = getReadableDb();
        Cursor cursor = dbHandle.query("AppStartEnd", new String[] {"Type", "SessionTime"}, "SessionTime > " + lastSendTime, null, null, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        AppStartEndReport appStartEndReport = new AppStartEndReport();
                        appStartEndReport.setReportType(cursor.getInt(0));
                        appStartEndReport.setTimestamp(cursor.getLong(1));
                        appStartEndReports.add(appStartEndReport);
                        cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }
        }

        Logger.debug(TAG, "found %d app start/end events to report", appStartEndReports.size());

        return appStartEndReports;
    }
}
