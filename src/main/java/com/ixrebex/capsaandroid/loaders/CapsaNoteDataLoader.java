package com.ixrebex.capsaandroid.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.io.CapsaPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Asyntask Loader to load notes metadata
 *
 */
public class CapsaNoteDataLoader extends  AsyncTaskLoader<List<CapsaNoteData>> {

    /**
     * Last loaded result, kept so a restart can redeliver it without reloading.
     */
    private List<CapsaNoteData> notes;
    private CapsaPath subPath;
    private String mQuery;

    public CapsaNoteDataLoader(Context context, CapsaPath subPath, String query) {
        super(context);
        this.subPath = subPath;
        this.mQuery = query;
    }

    /**
     * Runs on a worker thread. It leaves the cached result alone: only deliverResult, on the main
     * thread, stores a result.
     */
    @Override
    public List<CapsaNoteData> loadInBackground() {
        List<CapsaNoteData> result = new ArrayList<CapsaNoteData>();
        // An empty or null query lists the note headers under subPath; any other query is
        // evaluated as a view.
        if (TextUtils.isEmpty(mQuery))
            result = CapsaManager.getInstance().getNotesHeadersSafe(subPath, true);
        else
            result = CapsaManager.getInstance().evalView(subPath, mQuery);
        return result;
    }

    @Override
    public void deliverResult(List<CapsaNoteData> data) {
        if (isReset()) {
            // An async query came in while the loader is stopped
            releaseResources(data);
            return;
        }
        // The new result replaces the cache first, so onStartLoading can redeliver it later.
        List<CapsaNoteData> oldData = notes;
        this.notes = data;

        // Only a started loader hands data to the client; a stopped one just keeps it.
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
        if (notes != null) {
            // Deliver any previously loaded data immediately.
            deliverResult(notes);
        }

        if (takeContentChanged() || notes == null) {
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
        // Reset drops the cache, so the next start forces a fresh load.
        onStopLoading();
        if (notes != null) {
            releaseResources(notes);
            notes = null;
        }

    }

    @Override
    public void onCanceled(List<CapsaNoteData> data) {
        super.onCanceled(data);

        // At this point we can release the resources associated with 'data'
        // if needed.
        releaseResources(data);
    }

    private void releaseResources(List<CapsaNoteData> data) {
        // For a simple List, there is nothing to do. For something like a Cursor, we
        // would close it in this method. All resources associated with the Loader
        // should be released here.
    }

}
