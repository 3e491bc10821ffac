/*
 * Holds the note being viewed, its parent data and the current sub path, and posts sticky bus
 * events so views that subscribe later still pick up the latest state. setCapsaNote derives the
 * sub path from the note and posts both the note event and the sub path event. setCapsaSubPath
 * changes only the path. removeStickies drops both sticky events.
 */
package com.ixrebex.capsaandroid.controllers;

import com.ixrebex.capsa.CapsaNote;
import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.AppCapsa;
import com.ixrebex.capsaandroid.events.CapsaListSubPathEvent;
import com.ixrebex.capsaandroid.events.NoteHolderControllerEvent;

public class NoteHolderController {

    private CapsaNote cNote;
    private CapsaNoteData parentData;
    private CapsaPath capsaSubPath;

    public void setCapsaNote(CapsaNote note, CapsaNoteData capsaNoteData) {

        cNote = note;
        parentData = capsaNoteData;

        // With a null note no event is posted, so sticky events from an earlier note stay on the
        // bus until removeStickies.
        if(cNote != null) {
            capsaSubPath = cNote.getData().getCapsaSubPath();
            AppCapsa.getInstance().getBus().postSticky(new NoteHolderControllerEvent(note, capsaNoteData));
            AppCapsa.getInstance().getBus().postSticky(new CapsaListSubPathEvent(capsaSubPath));
        }
        else {
            capsaSubPath=null;
        }
    }

    public void removeStickies() {
        AppCapsa.getInstance().getBus().removeStickyEvent(NoteHolderControllerEvent.class);
        AppCapsa.getInstance().getBus().removeStickyEvent(CapsaListSubPathEvent.class);
    }

    public void setCapsaSubPath(CapsaPath cPath) {
        capsaSubPath = cPath;
        // A null path clears the field without posting, and getCapsaSubPath then reports ROOT.
        if(cPath != null) {
            AppCapsa.getInstance().getBus().postSticky(new CapsaListSubPathEvent(capsaSubPath));
        }
    }

    public CapsaNote getCapsaNote() {
        return cNote;
    }

    public CapsaNoteData getParentData() {
        return parentData;
    }

    public CapsaPath getCapsaSubPath() {
        // The path last stored, by setCapsaNote or setCapsaSubPath. While none is stored (no note,
        // or a null path) it falls back to ROOT.
        return capsaSubPath != null ? capsaSubPath : CapsaPath.ROOT;
    }

    public String[] getAvailableLocalVars() {
        // Returns the names of the note's local variables in the map's key order, or an empty
        // array when no note is held.
        return cNote != null ? cNote.getData().getNoteVars().keySet().toArray(new String[cNote.getData().getNoteVars().keySet().size()]) : new String[0];
    }
}
