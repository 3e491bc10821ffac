package com.ixrebex.capsaandroid.jobs;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.io.CapsaNoteHeaderIteratorCallback;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.AppCapsa;
import com.ixrebex.capsaandroid.events.SearchResultEvent;

import java.util.ArrayList;
import java.util.List;

public class SearchWordsJob extends Job {

    final private CapsaPath path;
    final private String[] words;

    public SearchWordsJob(CapsaPath subPath, String[] words) {
        // Params(1) only sets the job priority; no other requirement is requested.
        super(new Params(1));
        this.words = words;
        path = subPath;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        final List<CapsaNoteData> results = new ArrayList<CapsaNoteData>();
        CapsaManager.getInstance().searchByWord(path, words, new CapsaNoteHeaderIteratorCallback() {
            @Override
            public boolean onCapsaNoteHeader(CapsaNoteData cnh) {
                // Each match grows the list and reposts a copy of it as a sticky event, so a
                // subscriber that registers late still sees the partial results, and one that reads
                // a posted list on another thread never sees it change.
                results.add(cnh);
                AppCapsa.getInstance().getBus().postSticky(new SearchResultEvent(new ArrayList<CapsaNoteData>(results)));
                return false;
            }

            @Override
            public void onFinish() {
                // Posted when the search ends; the true flag marks the full list as complete.
                AppCapsa.getInstance().getBus().post(new SearchResultEvent(results, true));
            }
        });
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // A failed search is not retried.
        return false;
    }

}
