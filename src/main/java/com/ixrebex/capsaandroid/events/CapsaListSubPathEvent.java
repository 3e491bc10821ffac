/*
 * Carries one CapsaPath, set at construction and then only readable through the getter.
 */
package com.ixrebex.capsaandroid.events;

import com.ixrebex.capsa.io.CapsaPath;

public class CapsaListSubPathEvent {
    private CapsaPath capsaPath;

    public CapsaListSubPathEvent(CapsaPath cp) {
        this.capsaPath = cp;
    }

    public CapsaPath getCapsaPath() {
        return capsaPath;
    }
}
