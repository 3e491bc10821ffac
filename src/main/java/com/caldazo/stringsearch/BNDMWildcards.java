package com.caldazo.stringsearch;

/**
 * This implementation of BNDM lets you use the <code>.</code> (dot) character
 * as wildcard in the search pattern. It matches any character.
 */
public class BNDMWildcards extends BNDM {

	public final char wildcard;
	
	public BNDMWildcards() {
		this('.');
	}
	
	public BNDMWildcards(char wildcard) {
		this.wildcard = wildcard;
	}

	public Object processChars(char[] pattern) {
		return processChars(pattern, wildcard);
	}

	public Object processChars(char[] pattern, char w) {
		int end = 32, j = 0, i;
		if (pattern.length < 32) {
			end = pattern.length;
		}
		// Wildcard positions get their bit preset as the map default, so any char matches there.
		// For example, "a.c" presets 2.
		for (i = 0; i < end; ++i) {
			if (pattern[i] == w) {
				j |= (1 << ((end) - i - 1));
			}
		}
		CharIntMap b = createCharIntMap(pattern, end, j);
		for (j = 1, i = end - 1; i >= 0; --i, j <<= 1) {
			b.set(pattern[i], b.get(pattern[i]) | j);
		}
		return b;
	}

}
