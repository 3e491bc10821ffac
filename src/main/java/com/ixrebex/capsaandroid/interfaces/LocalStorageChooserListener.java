/*
 * Callback pair that reports either the chosen LocalStoragePath or that the choice was cancelled.
 */
package com.ixrebex.capsaandroid.interfaces;

import com.ixrebex.capsaandroid.helpers.LocalStoragePath;

public interface LocalStorageChooserListener {
    public void pathChosen(LocalStoragePath localStoragePath);
    public void pathCanceled();
}
