/*
 * Collects DialogRecording results for one unit during a session and derives averages from them.
 * The id is random unless one is given, and the live directory path is fixed at construction from
 * the unit id. currentSession and unitManager are static fields shared by all instances.
 */
package com.velbetec.speechtrainer.session;

import app.telemetry.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.unitmodel.UnitHolder;
import com.velbetec.speechtrainer.unit.DialogNodeDeviceSide;
import com.velbetec.speechtrainer.unit.DialogRecording;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Session {
	public final long id;
	public final UnitHolder unit;

	private final List<DialogRecording> scores;
	private final String liveDirectory;

	public static Session currentSession;
	public static DialogNodeDeviceSide unitManager;

	public Session(final UnitHolder unit) {
		this(unit, Math.abs(TrainerApplication.getRandom().nextLong()));
	}

	public Session(final UnitHolder unit, final long id) {
		this.id = id;
		this.unit = unit;
		scores = new ArrayList<DialogRecording>();
		// For example, unit id 42 gives dataFolder + "/live_sessions/42/".
		liveDirectory = TrainerApplication.getAppConfig().getDataFolder() + "/live_sessions/" + unit.metadata.unitId + "/";
	}

	public void addScore(final DialogRecording unit) {
		// Null is rejected up front, so later reads of score fields never meet a null entry.
		if (unit == null) {
			throw new NullPointerException();
		}
		scores.add(unit);
	}

	public int getAverageTotal() {
		int total = 0;
		if (!scores.isEmpty()) {
			for (final DialogRecording score : scores) {
				total += score.count;
			}

			// Integer division truncates, so counts 3 and 4 give 7 / 2 = 3. With no scores the
			// result is 0.
			total /= scores.size();
		}

		return total;
	}

	public float getAverageScore() {
		int total = 0;
		final Collection<DialogRecording> scores = getScores();
		for (final DialogRecording unit : scores) {
			total += unit.index;
		}
		// Uses float division, so indexes 3 and 4 give 3.5. With no scores this is 0f / 0, which
		// is NaN.
		return (float) total / scores.size();
	}

	public String getLiveDirectory() {
		return liveDirectory;
	}

	public List<DialogRecording> getScores() {
		// Returns a read-only view over the live list, so later adds and replacements show through
		// it.
		return Collections.unmodifiableList(scores);
	}

	/**
	 * Replaces the first score whose userOption.optionNodeId equals the argument's. With no match
	 * nothing is added and only an error is logged.
	 */
	public void replaceScore(final DialogRecording unitRecording) {
		for (int i = 0; i < scores.size(); i++) {
			final DialogRecording score = scores.get(i);
			Logger.error("SP_ST Session", "Checking stored score " + score.userOption.optionNodeId + " with parameter " + unitRecording.userOption.optionNodeId);
			// optionNodeId is compared with ==.
			if (score.userOption.optionNodeId == unitRecording.userOption.optionNodeId) {
				scores.set(i, unitRecording);
				return;
			}
		}

		Logger.error("SP_ST Session", "Replacing score did not happen!!! Could not find score with ID " + unitRecording.userOption.optionNodeId);

	}

}
