package com.ixrebex.capsaandroid.helpers;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.io.CapsaFileSystem;
import com.ixrebex.capsaandroid.AppCapsa;
import com.ixrebex.capsaandroid.events.FileSystemReadyEvent;

/**
 * Turns the file system's ready callback into a sticky FileSystemReadyEvent on the bus, so
 * subscribers that register after readiness still receive it.
 */
public class FileSystemWatcher {

    private CapsaFileSystem.FileSystemReadyListener readyListener;

    public FileSystemWatcher() {

        // Remove any previous sticky event
        AppCapsa.getInstance().getBus().removeStickyEvent(FileSystemReadyEvent.class);

        // The stale event is cleared first so that an earlier file system's readiness is not
        // reported for the current one.
        readyListener = new CapsaFileSystem.FileSystemReadyListener() {
            @Override
            public void onReady() {
                AppCapsa.getInstance().getBus().postSticky(new FileSystemReadyEvent());

                // The listener unregisters itself after firing, so each registration posts at most
                // one event.
                CapsaManager.getInstance().getFileSystem().unRegisterReadyListener();
            }
        };

        CapsaManager.getInstance().getFileSystem().registerReadyListener(readyListener);
    }

    public void switchFileSystem(AppPreferences appPreferences, boolean copyFiles) {
        // addJob runs the job's onAdded before it returns, so the stale ready event is gone before
        // the caller resumes and registers for it again.
        AppCapsa.getInstance().getJobManager().addJob(new SwitchFileSystemJob(appPreferences, copyFiles, readyListener));
    }

    public static class SwitchFileSystemJob extends Job {

        private boolean copyFiles;
        private AppPreferences appPreferences;
        private CapsaFileSystem.FileSystemReadyListener listener;

        public SwitchFileSystemJob(AppPreferences preferences, boolean copy, CapsaFileSystem.FileSystemReadyListener fileSystemReadyListener) {
            // The value 1 is the job priority.
            super(new Params(1));

            appPreferences = preferences;
            copyFiles = copy;
            listener = fileSystemReadyListener;
        }

        @Override
        public void onAdded() {
            // Remove any previous sticky event
            AppCapsa.getInstance().getBus().removeStickyEvent(FileSystemReadyEvent.class);
            // Detaches the listener from the outgoing file system before the switch, so it cannot
            // fire for the one being replaced.
            CapsaManager.getInstance().getFileSystem().unRegisterReadyListener();
        }

        @Override
        public void onRun() throws Throwable {
            // The preferences must already hold the new choice, because the target is read from
            // them here. Each getDataManager call builds a fresh manager, so the file system and
            // the DB come from separate instances.
            CapsaManager.getInstance().switchCapsaFileSystem(appPreferences.getDataManager().getFileSystem(), appPreferences.getDataManager().getDB(), copyFiles);
            appPreferences.commitFileSystemChange();

            // Add our listener AFTER the prefs change, to the file system now in use, which is the
            // one that onReady and the next switch unregister from
            CapsaManager.getInstance().getFileSystem().registerReadyListener(listener);
        }

        @Override
        protected void onCancel() {

        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            // A failed switch is not retried. onCancel is empty, so in that case no ready event is
            // posted.
            return false;
        }
    }
}
