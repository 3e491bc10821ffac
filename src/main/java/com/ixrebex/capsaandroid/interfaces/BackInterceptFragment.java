/*
 * Lets an implementing fragment tell its host whether a back press should close the activity.
 */
package com.ixrebex.capsaandroid.interfaces;

public interface BackInterceptFragment {
    public boolean shouldCloseActivityOnBack();
}
