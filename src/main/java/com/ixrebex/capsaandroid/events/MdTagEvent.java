/*
 * Holds a start tag, an end tag and the content between them, plus a flag that
 * shouldReplaceContent reads back.
 */
package com.ixrebex.capsaandroid.events;

public class MdTagEvent {
    private String tagStart;
    private String tagEnd;
    private String content;
    private boolean replaceContent;

    /**
     * Arguments arrive in start, middle, end order, and middle is stored as the content.
     */
    public MdTagEvent(String start, String middle, String end, boolean replaceContent) {
        this.tagStart = start;
        this.content = middle;
        this.tagEnd = end;
        this.replaceContent = replaceContent;
    }

    public String getTagStart() {
        return tagStart;
    }

    public String getContent() {
        return content;
    }

    public String getTagEnd() {
        return tagEnd;
    }

    public boolean shouldReplaceContent() {
        return replaceContent;
    }
}
