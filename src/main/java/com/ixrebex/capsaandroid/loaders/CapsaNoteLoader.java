package com.ixrebex.capsaandroid.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaNote;
import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.AppCapsa;
import com.ixrebex.capsaandroid.events.InterfaceUpdateEvent;

/**
 * Async loader for loading note content (full note)
 *
 */
public class CapsaNoteLoader extends AsyncTaskLoader<CapsaNote> {

    private CapsaNote capsaNote;
    private CapsaNoteData parentData;
    private CapsaPath path;
    private String fileName;
    private String curContent; //if != null, it contains new Content for the note

    /**
     * newContent, when not null, is written into the note and saved on every load.
     */
    public CapsaNoteLoader(Context context, CapsaPath subPath, String fileName, String newContent) {
        super(context);
        this.path = subPath;
        this.fileName = fileName;
        this.curContent = newContent;
    }

    @Override
    public CapsaNote loadInBackground() {

        // A missing note is only fetched when there is new content for it; otherwise the previous
        // result is returned, which is null on the first load.
        if (CapsaManager.getInstance().existNote(path,fileName) || curContent!=null) {
            this.capsaNote = CapsaManager.getInstance().getNote(this.path, this.fileName);
            // curContent is never cleared, so each forced reload saves it again and reposts the
            // update.
            if (curContent != null) {
                capsaNote.setNoteContent(curContent);
                CapsaManager.getInstance().saveNote(capsaNote);
                // Sticky so the note list refreshes even if it subscribes after the save.
                AppCapsa.getInstance().getBus().postSticky(
                        new InterfaceUpdateEvent(this.path, InterfaceUpdateEvent.ELEMENT_TO_UPDATE.NOTELIST));
            }
        }

        // Parent data is only looked up when the path lies inside a parent note.
        String parentNote = CapsaPath.getParentNoteFileName(this.path);
        if (parentNote != null)
            parentData = CapsaManager.getInstance().getParentData(this.path);
        else
            parentData = null;
        return this.capsaNote;
    }

    /**
     * Set by loadInBackground; null before the first load or when there is no parent note.
     */
    public CapsaNoteData getParentData(){
        return this.parentData;
    }

    @Override
    public void deliverResult(CapsaNote data) {
        if (isReset()) {
            // An async query came in while the loader is stopped
            releaseResources(data);
            return;
        }
        // The new note replaces the cache first, so onStartLoading can redeliver it.
        CapsaNote oldData = capsaNote;
        this.capsaNote = data;

        // Only a started loader hands the note to the client; a stopped one just keeps it.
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
        if (capsaNote != null) {
            // Deliver any previously loaded data immediately.
            deliverResult(capsaNote);
        }

        if (takeContentChanged() || capsaNote == null) {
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
        // Reset drops the cached note so the next start loads it again.
        onStopLoading();
        if (capsaNote != null) {
            releaseResources(capsaNote);
            capsaNote = null;
        }

    }

    @Override
    public void onCanceled(CapsaNote data) {
        super.onCanceled(data);

        // At this point we can release the resources associated with 'data'
        // if needed.
        releaseResources(data);
    }

    private void releaseResources(CapsaNote data) {
        // For a simple object, there is nothing to do. For something like a Cursor, we
        // would close it in this method. All resources associated with the Loader
        // should be released here.
    }

}
