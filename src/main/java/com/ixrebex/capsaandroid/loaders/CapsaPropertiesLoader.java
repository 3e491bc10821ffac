package com.ixrebex.capsaandroid.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaProperties;
import com.ixrebex.capsa.io.CapsaPath;

/**
 * Loads the properties of one path off the main thread and caches them across restarts.
 */
public class CapsaPropertiesLoader extends AsyncTaskLoader<CapsaProperties> {

    private CapsaProperties cProperties;
    private CapsaPath path;

    public CapsaPropertiesLoader(Context context, CapsaPath subPath) {
        super(context);
        this.path = subPath;
    }

    @Override
    public CapsaProperties loadInBackground() {
        // The false flag is passed to getCapsaProperties unchanged.
        this.cProperties = CapsaManager.getInstance().getCapsaProperties(path,false);
        return this.cProperties;
    }

    @Override
    public void deliverResult(CapsaProperties data) {
        if (isReset()) {
            // An async query came in while the loader is stopped
            releaseResources(data);
            return;
        }
        // The new result replaces the cache first, so a later start can redeliver it.
        CapsaProperties oldData = cProperties;
        this.cProperties = data;

        // Only a started loader delivers; a stopped one keeps the data for later.
        if (isStarted()) {
            super.deliverResult(data);
        }

        // Invalidate the old data as we don't need it any more.
        if (oldData != null && !oldData.equals(data)) {
            releaseResources(oldData);
        }

    }

    @Override
    protected void onStartLoading() {
        if (cProperties != null) {
            // Deliver any previously loaded data immediately.
            deliverResult(cProperties);
        }

        if (takeContentChanged() || cProperties == null) {
            // When the observer detects a change, it should call onContentChanged()
            // on the Loader, which will cause the next call to takeContentChanged()
            // to return true. If this is ever the case (or if the current data is
            // null), we force a new load.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // The Loader is in a stopped state, so we should attempt to cancel the
        // current load (if there is one).
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Reset drops the cache so the next start forces a fresh load.
        onStopLoading();
        if (cProperties != null) {
            releaseResources(cProperties);
            cProperties = null;
        }

    }

    @Override
    public void onCanceled(CapsaProperties data) {
        super.onCanceled(data);

        // At this point we can release the resources associated with 'data'
        // if needed.
        releaseResources(data);
    }

    private void releaseResources(CapsaProperties data) {
        // For a simple object, there is nothing to do. For something like a Cursor, we
        // would close it in this method. All resources associated with the Loader
        // should be released here.
    }

}
