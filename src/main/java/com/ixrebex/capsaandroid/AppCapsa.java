/*
 * Application object that builds the app-wide services once at startup and exposes them through a
 * static instance. The constructor records that instance, so getInstance works from any component
 * created after the application. onCreate initializes CapsaManager from stored preferences unless
 * that was already done, and starts crash reporting only in release builds. It registers a Glide
 * loader that turns a CapsaPath into an InputStream, then creates the tracker, the background job
 * manager, the default event bus and the file system watcher that activities later fetch here.
 */
package com.ixrebex.capsaandroid;

import android.app.Application;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.components.CapsaModelLoader;
import com.ixrebex.capsaandroid.helpers.AppPreferences;
import com.ixrebex.capsaandroid.helpers.FileSystemWatcher;
import com.ixrebex.capsaandroid.lite.BuildConfig;
import com.ixrebex.capsaandroid.tracker.CapsaTracker;

import de.greenrobot.event.EventBus;

import java.io.InputStream;

public class AppCapsa extends Application {
    private EventBus bus;
    private JobManager jobManager;
    private CapsaTracker tracker;
    private FileSystemWatcher fileSystemWatcher;
    private static AppCapsa instance;

    public AppCapsa(){
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if(!CapsaManager.isInitialized()) {
            AppPreferences appPreferences = new AppPreferences(this);
            CapsaManager.initialize(appPreferences.getDataManager());
        }

        if(BuildConfig.BUILD_TYPE.equals("release")) {
            Crashlytics.start(this);
        }

        // Lets image loading take a CapsaPath as its source; the factory supplies the loader that
        // produces the stream.
        Glide.get(this).register(CapsaPath.class, InputStream.class, new CapsaModelLoader.Factory());

        tracker = new CapsaTracker(this);

        configureJobManager();

        bus = EventBus.getDefault();

        fileSystemWatcher = new FileSystemWatcher();
    }

    private void configureJobManager() {
        Configuration configuration = new Configuration.Builder(this)
                .minConsumerCount(1)//always keep at least one consumer alive
                .maxConsumerCount(3)//up to 3 consumers at a time
                .loadFactor(3)//3 jobs per consumer
                .consumerKeepAlive(120)//wait 2 minutes
                .build();

        jobManager = new JobManager(this, configuration);
    }

    public JobManager getJobManager(){ return jobManager; }

    public EventBus getBus() {
        return bus;
    }

    public CapsaTracker getTracker() { return tracker; }

    public FileSystemWatcher getFileSystemWatcher() { return  fileSystemWatcher; }

    public static AppCapsa getInstance() { return instance; }
}
