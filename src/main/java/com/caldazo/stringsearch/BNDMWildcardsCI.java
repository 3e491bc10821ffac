/*
 * Builds the case-insensitive bit table for wildcard matching. The mask of wildcard positions is
 * passed to CharIntMap along with a character range, and each letter sets its position bit under
 * both its lower- and upper-case form. Positions are numbered as in BNDM, so for 'a.c' the
 * wildcard mask is 2.
 */
package com.caldazo.stringsearch;

/**
 * This implementation of BNDM lets you use the <code>.</code> (dot) character
 * as wildcard in the search pattern. It matches any character. The algorithm
 * is case-insensitive.
 */
public class BNDMWildcardsCI extends BNDMWildcards {

	public BNDMWildcardsCI() {}
	
	public BNDMWildcardsCI(char wildcard) {
		super(wildcard);
	}

	public Object processChars(char[] pattern, char w) {
		int end = 32, j = 0, i;
		if (pattern.length < 32) {
			end = pattern.length;
		}
		for (i = 0; i < end; ++i) {
			if (pattern[i] == w) {
				j |= (1 << ((end) - i - 1));
			}
		}
		// The table spans only from the lowest to the highest code among the pattern characters,
		// counting both case forms of letters; for 'aB' that is 'A' to 'b'.
		char min = (char) 0xFFFF, max = 0, t;
		for (i = 0; i < end; ++i) {
			if (Character.isLetter(pattern[i])) {
				t = min(Character.toLowerCase(pattern[i]), Character.toUpperCase(pattern[i]));
				if (min >= t) {
					min = t;
				}
				t = max(Character.toLowerCase(pattern[i]), Character.toUpperCase(pattern[i]));
				if (max <= t) {
					max = t;
				}				
			}
			else {
				if (max <= pattern[i]) {
					max = pattern[i];
				}
				if (min >= pattern[i]) {
					min = pattern[i];
				}
			}
		}		
		CharIntMap b = new CharIntMap(max - min + 1, min, j);
		for (j = 1, i = end - 1; i >= 0; --i, j <<= 1) {
			if (Character.isLetter(pattern[i])) {
				t = Character.toLowerCase(pattern[i]);
				b.set(t, b.get(t) | j);
				// The upper-case form is taken from the lower-case one, so both forms of the
				// letter share position bit j.
				t = Character.toUpperCase(t);
				b.set(t, b.get(t) | j);
			}
			else {
				b.set(pattern[i], b.get(pattern[i]) | j);
			}
		}
		return b;
	}

}
