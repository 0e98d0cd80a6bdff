/*
 * Declares the progress store. Its reads cover averages, category counts, levels and scores,
 * per-unit entries, completion, dialog confidence, progress and stars. Its writes cover entries,
 * completion marks, notes and whole sessions. Its helpers build a report JSON from a type and a
 * last send time, apply a sync result and list the stored units.
 */
package com.velbetec.speechtrainer.session;

import com.velbetec.speechtrainer.unitmodel.UnitHolder;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;
import com.velbetec.speechtrainer.reports.pojos.SyncResult;
import com.velbetec.speechtrainer.measure.Reading;
import com.velbetec.speechtrainer.unit.builders.Category;

import java.util.List;

/**
 * Use this interface to store and retrieve information about users progress.
 */
public interface SessionStore {

	public double getAverage(long averageResultId);

	public int getCategoryCount(Category category);

	public double getCategoryScore(UnitHolder unitHolder);

	public int getCategoryLevel(Category category);

	public Reading getSpeakingAverage();

	public ScoreEntry getEntry(UnitMetadata unitMetadata);

	public boolean isCompleted(UnitMetadata unitMetadata);

	public double getOverallScore();

	public int getDialogConfidence(long unitId, int dialogNumber);

	public double getProgress(long categoryId, int number);

	public List<Long> getListenedUnitIds();

	public List<SessionStats> getScores(UnitMetadata metaData);

	public double getUnitScore(UnitMetadata unit, int itemIndex);

	public int getStars(long categoryId);

	public void setNote(UnitMetadata unitMetadata, String note);

	//CREATE
	public void saveEntry(UnitMetadata unitMetadata, ScoreEntry entry);

	public void markCompleted(Category category, UnitMetadata unitMetadata);

	/**
	 * averageScore is a boxed Integer, so a caller can pass null.
	 */
	public void saveSession(Session session, Integer averageScore);

	//UTILS

	public String buildReportJson(String reportType, long lastSendTime);

	public boolean applySync(SyncResult result);

	public List<UnitMetadata> getUnits();

}
