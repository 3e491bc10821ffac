package com.ixrebex.capsaandroid.components;

import android.widget.MultiAutoCompleteTextView;

/**
 * Tokenizer for the editor's variable suggestions, which are "$name" entries. A token is the word
 * around the cursor, bounded by whitespace, ':' or ',' (the characters a variable name cannot
 * hold), and counts only when it starts with '$'. For example, in "total: $pri" with the cursor
 * at the end the token is "$pri", while "pri" alone gives no token.
 *
 * A completed token is inserted as it is, with no separator added, because the text is free prose.
 */
public class VariableTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    /**
     * Returns the index of the '$' that starts the token ending at cursor, or cursor itself when
     * the word there does not start with '$' (an empty token, so nothing is suggested).
     */
    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int start = cursor;
        while (start > 0 && !isSeparator(text.charAt(start - 1))) {
            start--;
        }

        if (start < cursor && text.charAt(start) == '$') {
            return start;
        }
        return cursor;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int end = cursor;
        int length = text.length();
        while (end < length && !isSeparator(text.charAt(end))) {
            end++;
        }
        return end;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
        return text;
    }

    private static boolean isSeparator(char c) {
        return Character.isWhitespace(c) || c == ':' || c == ',';
    }
}
