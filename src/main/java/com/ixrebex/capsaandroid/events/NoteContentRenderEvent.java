/*
 * Wraps a single note content string, set once and exposed by a getter.
 */
package com.ixrebex.capsaandroid.events;

public class NoteContentRenderEvent {
    private String noteContent;

    public NoteContentRenderEvent(String noteContent) {
        this.noteContent = noteContent;
    }

    public String getNoteContent() {
        return noteContent;
    }
}
