/*
 * Callback pair that reports either the chosen CapsaNoteData or that the choice was cancelled.
 */
package com.ixrebex.capsaandroid.interfaces;

import com.ixrebex.capsa.CapsaNoteData;

public interface CapsaNoteChooserListener {
    public void noteChosen(CapsaNoteData cnData);
    public void noteCanceled();
}
