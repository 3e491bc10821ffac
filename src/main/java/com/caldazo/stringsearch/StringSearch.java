package com.caldazo.stringsearch;

/**
 * Base of the string search algorithms: a pattern is processed once, then searched in a text.
 */
public abstract class StringSearch {

	public abstract Object processChars(char[] pattern);

	public abstract int searchChars(char[] text, int textStart, int textEnd, char[] pattern, Object processed);

	/**
	 * Returns the index of the first match of pattern in text, or -1 when there is none.
	 */
	public int searchChars(char[] text, char[] pattern) {
		return searchChars(text, 0, text.length, pattern, processChars(pattern));
	}

	/**
	 * A map over the chars from the lowest to the highest char of pattern[0..patternEnd).
	 */
	protected CharIntMap createCharIntMap(char[] pattern, int patternEnd, int defaultValue) {
		char min = (char) 0xFFFF, max = 0;
		for (int i = 0; i < patternEnd; i++) {
			if (pattern[i] < min) {
				min = pattern[i];
			}
			if (pattern[i] > max) {
				max = pattern[i];
			}
		}
		return new CharIntMap(max - min + 1, min, defaultValue);
	}

}
