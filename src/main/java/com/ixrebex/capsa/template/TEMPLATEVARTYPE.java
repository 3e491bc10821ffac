/*
 * Lists the kinds of template variable, each with a display text used by toString. fromString maps
 * such text back case-insensitively and returns null for null or unknown input.
 */
package com.ixrebex.capsa.template;

public enum TEMPLATEVARTYPE {
    TEXT("Text"),
    NUMBER("Number"),
    DATE("Date");

    private final String text;

    private TEMPLATEVARTYPE(String text){
        this.text = text;
    }

    @Override
    public String toString(){
        return text;
    }

    public static TEMPLATEVARTYPE fromString(String text) {
        if (text != null) {
            for (TEMPLATEVARTYPE b : TEMPLATEVARTYPE.values()) {
                if (text.equalsIgnoreCase(b.text)) {
                    return b;
                }
            }
        }
        return null;
    }
}
