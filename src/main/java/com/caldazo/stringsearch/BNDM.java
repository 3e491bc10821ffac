/*
 * Finds the first match of a pattern in a text range by bit-parallel backward matching, one int
 * bit per pattern position, so at most 32 pattern characters take part.
 */
package com.caldazo.stringsearch;

/**
 * An implementation of the <em>Backward Nondeterministic Dawg-Matching</em>,
 * or BNDM, algorithm.
 */
public class BNDM extends StringSearch {
		
	public Object processChars(char[] pattern) {
		int end = 32;
		if (pattern.length < 32) {
			end = pattern.length;
		}
		CharIntMap b = createCharIntMap(pattern, end, 0);
		// The last character gets bit 1: for 'abc', c gets 1, b gets 2 and a gets 4.
		for (int j = 1, i = end - 1; i >= 0; --i, j <<= 1) {
			b.set(pattern[i], b.get(pattern[i]) | j);
		}
		
		return b;
	}

	public int searchChars(char[] text, int textStart, int textEnd, char[] pattern, Object processed) {
		int l = 32;
		CharIntMap b = (CharIntMap) processed;
		if (pattern.length < 32) {
			l = pattern.length;
		}
		int last;
		for (int pos = textStart; pos <= textEnd - l;) {
			last = l;
			for (int i = l - 1, d = -1; d != 0; d <<= 1) {
				d &= b.get(text[pos + i]);
				if (d != 0) {
					if (i == 0) {
						return pos;
					}
					last = i;
				}
				--i;
			}
			// Moves the window on by the smallest offset at which the characters read so far still
			// occurred somewhere in the pattern, or by the whole length if the first character
			// read occurred nowhere.
			pos += last;
		}
		return -1;
	}
		
	protected final char min(char one, char two) {
		return one >= two ? two : one;
	}
	
	protected final char max(char one, char two) {
		return one <= two ? two : one;
	}
	
}
