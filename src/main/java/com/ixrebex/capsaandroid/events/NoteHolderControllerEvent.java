/*
 * Bundles a CapsaNote with a CapsaNoteData given as its parent data; both are fixed at
 * construction and read through getters.
 */
package com.ixrebex.capsaandroid.events;

import com.ixrebex.capsa.CapsaNote;
import com.ixrebex.capsa.CapsaNoteData;

public class NoteHolderControllerEvent {
    private CapsaNote capsaNote;
    private CapsaNoteData parentData;

    public NoteHolderControllerEvent(CapsaNote cNote, CapsaNoteData parentData) {
        this.capsaNote = cNote;
        this.parentData = parentData;
    }

    public CapsaNote getCapsaNote() {
        return capsaNote;
    }

    public CapsaNoteData getParentData() {
        return parentData;
    }
}
