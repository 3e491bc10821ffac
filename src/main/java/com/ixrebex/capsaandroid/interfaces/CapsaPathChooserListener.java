/*
 * Callback pair that reports either the chosen CapsaPath or that the choice was cancelled.
 */
package com.ixrebex.capsaandroid.interfaces;

import com.ixrebex.capsa.io.CapsaPath;

public interface CapsaPathChooserListener {
    public void pathChosen(CapsaPath path);
    public void pathCanceled();
}
