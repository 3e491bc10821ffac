package com.caldazo.stringsearch;

/**
 * Maps the chars from lowest to lowest + extent - 1 to ints. Any other char maps to the default
 * value, and setting one is ignored.
 */
public class CharIntMap {

	private final int[] values;

	private final char lowest;

	private final int defaultValue;

	public CharIntMap(int extent, char lowest, int defaultValue) {
		this.values = new int[Math.max(extent, 0)];
		java.util.Arrays.fill(values, defaultValue);
		this.lowest = lowest;
		this.defaultValue = defaultValue;
	}

	public int get(char c) {
		int i = c - lowest;
		return i >= 0 && i < values.length ? values[i] : defaultValue;
	}

	public void set(char c, int value) {
		int i = c - lowest;
		if (i >= 0 && i < values.length) {
			values[i] = value;
		}
	}

}
