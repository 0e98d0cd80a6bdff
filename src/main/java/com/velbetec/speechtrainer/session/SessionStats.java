/*
 * Converts the three lists to arrays but keeps only the float results, in list order, as values;
 * the two int conversions are discarded.
 */
package com.velbetec.speechtrainer.session;

import java.util.List;

public class SessionStats {
	final public float[] values;

	public SessionStats(final long timestamp, final long id, final long progressId, final List<Integer> scores, final List<Integer> items, final List<Float> results) {
		toIntArray(scores);
		toIntArray(items);
		values = toFloatArray(results);

	}

	private static float[] toFloatArray(final List<Float> list) {
		final float[] fresult = new float[list.size()];
		for (int i = 0; i < fresult.length; ++i) {
			// Unboxing throws NullPointerException if the list holds a null.
			fresult[i] = list.get(i);
		}

		return fresult;
	}

	private static int[] toIntArray(final List<Integer> list) {
		final int[] result = new int[list.size()];
		for (int i = 0; i < result.length; ++i) {
			result[i] = list.get(i);
		}

		return result;
	}
}
