package com.ixrebex.capsa.utils;

public class CapsaStringUtils {

    /**
     * Converts the escape sequences \n, \t, \r, \", \' and \\ into the chars they stand for.
     * Any other backslash stays as it is.
     */
    public static String unescape(String text) {
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char next = text.charAt(i + 1);
                switch (next) {
                    case 'n': c = '\n'; break;
                    case 't': c = '\t'; break;
                    case 'r': c = '\r'; break;
                    case '"': case '\'': case '\\': c = next; break;
                    default: result.append(c); continue;
                }
                i++;
            }
            result.append(c);
        }
        return result.toString();
    }
}
