/*
 * Keeps two ints from its constructor: points takes attempts, and attempts takes index.
 */
package com.velbetec.speechtrainer.session;

public class ScoreEntry {
	public final int points;
	public final int attempts;

	public ScoreEntry(final long id, final int index, final int attempts, final long timestamp) {
		super();
		points = attempts;
		this.attempts = index;

	}
}
