/*
 * Pairs a CapsaPath with an ELEMENT_TO_UPDATE value that names which part of the interface to
 * refresh: NOTELIST, VIEWS or TAGS.
 */
package com.ixrebex.capsaandroid.events;

import com.ixrebex.capsa.io.CapsaPath;

public class InterfaceUpdateEvent {
    private CapsaPath capsaPath;
    private ELEMENT_TO_UPDATE elementToUpdate;

    public enum ELEMENT_TO_UPDATE {
        NOTELIST("notelist"), VIEWS("views"), TAGS("tags");
        private final String text;

        ELEMENT_TO_UPDATE(String s) {
            text = s;
        }

        /**
         * Returns the lowercase text given to each constant, so TAGS prints as "tags" rather than
         * as its constant name.
         */
        @Override
        public String toString() {
            return text;
        }
    }

    public InterfaceUpdateEvent(CapsaPath capsaPath, ELEMENT_TO_UPDATE elementToUpdate) {
        this.capsaPath = capsaPath;
        this.elementToUpdate = elementToUpdate;
    }

    public CapsaPath getCapsaPath() {
        return capsaPath;
    }

    public ELEMENT_TO_UPDATE getElementToUpdate() {
        return elementToUpdate;
    }
}
