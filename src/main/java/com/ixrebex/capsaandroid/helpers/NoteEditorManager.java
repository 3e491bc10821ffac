/*
 * Keeps an editing session for one note: a saved baseline note plus a working copy that all
 * content and tag edits are applied to. Edits go through setNoteContent, addTag and removeTag onto
 * the working copy only. saveNote compares the two notes' full content and persists the working
 * copy only when they differ. After a successful comparison the baseline is replaced by a copy of
 * the working copy, so the next save compares against what was last written.
 */
package com.ixrebex.capsaandroid.helpers;

import android.content.Context;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaNote;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.AppCapsa;
import com.ixrebex.capsaandroid.events.InterfaceUpdateEvent;

import java.util.ArrayList;

public class NoteEditorManager {
    private CapsaNote capsaNote;
    private CapsaNote capsaNoteTemp;
    private CapsaPath currentSubPath;

    /**
     * Set to true by saveNote the first time a change is detected and never reset, so
     * hasBeenModified reports whether any save in this session found differences.
     */
    boolean hasTags = false;
    boolean modified = false;

    public NoteEditorManager(CapsaPath currentSubPath, CapsaNote capsaNote, String tempContent) {
        this.currentSubPath = currentSubPath;

        this.capsaNote = capsaNote;
        // The editor works on the object returned by copy(), leaving capsaNote as the baseline
        // that saveNote compares against.
        this.capsaNoteTemp = capsaNote.copy();

        // A non-null tempContent replaces the working copy's content, for example text kept from
        // an earlier session, so a later save sees it as a change against the baseline.
        if (tempContent != null) {
            // we set the saved temporary content to the working CapsaNote
            this.capsaNoteTemp.setNoteContent(tempContent);
        }
    }

    public CapsaPath getCurrentSubPath() {
        return currentSubPath;
    }

    public CapsaNote getCapsaNoteTemp() {
        return capsaNoteTemp;
    }

    public CapsaNote getCapsaNote() {
        return capsaNote;
    }

    /**
     * Replacing the baseline changes what the next saveNote compares the working copy with.
     */
    public void setCapsaNote(CapsaNote capsaNote) {
        this.capsaNote = capsaNote;
    }

    public String getNoteContent() {
        return capsaNoteTemp.getNoteContent();
    }

    public void setNoteContent(String newContentString) {
        this.capsaNoteTemp.setNoteContent(newContentString);
    }

    public ArrayList<String> getTags() {
        return capsaNoteTemp.getData().getNoteTags();
    }

    public void addTag(String tagName) {
        capsaNoteTemp.getData().addTag(tagName);
    }

    public void removeTag(String tagName) {
        capsaNoteTemp.getData().removeTag(tagName);
    }

    /**
     * Returns false both when nothing changed and when CapsaManager.saveNote reports failure; only
     * the second case sets modified.
     */
    public boolean saveNote(Context context) {
        boolean result = false;

        if (!capsaNoteTemp.getNoteContentFull().equals(capsaNote.getNoteContentFull())) {
            modified = true;

            // The sticky note-list update event is posted before the save runs and regardless of
            // its result.
            AppCapsa.getInstance().getBus().postSticky(new InterfaceUpdateEvent(currentSubPath, InterfaceUpdateEvent.ELEMENT_TO_UPDATE.NOTELIST));

            result = CapsaManager.getInstance().saveNote(capsaNoteTemp);
            // The baseline is rebuilt from the working copy even if the save returned false, so an
            // unchanged retry then returns false without saving.
            capsaNote = capsaNoteTemp.copy();
        }

        return result;
    }

    public boolean hasBeenModified() {
        return modified;
    }
}
