/*
 * Receives each note's header data, then a finish notification.
 */
package com.ixrebex.capsa.io;

import com.ixrebex.capsa.CapsaNoteData;

public interface CapsaNoteHeaderIteratorCallback {
    boolean onCapsaNoteHeader(CapsaNoteData note);
    void onFinish();
}
