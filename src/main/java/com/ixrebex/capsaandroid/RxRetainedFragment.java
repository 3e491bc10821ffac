package com.ixrebex.capsaandroid;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.app.AppObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

/**
 * An retained fragment to handle observable based requests.
 * Subscribers subscribe to this event list, but if the user
 * rotates the screen the task continues to run and when
 * subscribed to it returns the data. During rotation
 * the new activity and child fragments must subscribe
 * fresh to the same observable to pick up fresh views.
 *
 */
public abstract class RxRetainedFragment<T> extends Fragment {

    private Observable<T> observable;
    private Subscription subscription = Subscriptions.empty();

    /**
     * Interface to be implemented by either the Activity or
     * a parent Fragment in order to get the Observer
     */
    public interface ObserverProvider<T> {
        Observer<T> getObserver();
    }

    /**
     * A retained instance keeps the observable and its running work alive across rotation.
     */
    public RxRetainedFragment() {
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // cache() must wrap the source before binding so the work runs once and later subscribers
        // replay its results instead of restarting it. The work runs on the io scheduler and
        // delivers on the main thread.
        observable = AppObservable.bindFragment(
                this,
                getObservable().cache()) // <-- MUST BE HERE
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());

    }

    @Override
    public void onDestroyView() {
        // Unsubscribing drops the observer tied to the old views. Because of cache, the underlying
        // work keeps running.
        subscription.unsubscribe();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity is checked first, then the parent fragment. If neither implements
        // ObserverProvider, an exception is thrown.
        ObserverProvider<T> observerProvider = null;
        Class<ObserverProvider<T>> activityProviderClass = (Class<ObserverProvider<T>>) (Class) ObserverProvider.class;
        Activity activity = getActivity();
        if (activityProviderClass.isInstance(activity)) {
            observerProvider = activityProviderClass.cast(activity);
        } else {
            Class<ObserverProvider<T>> parentProviderClass = (Class<ObserverProvider<T>>) (Class) ObserverProvider.class;
            Fragment parentFragment = getParentFragment();
            if (parentProviderClass.isInstance(parentFragment)) {
                observerProvider = parentProviderClass.cast(parentFragment);
            }
        }

        if(observerProvider == null) {
            // Neither an acivity or a parent fragment implements ObserverProvider
            throw new IllegalArgumentException("The parent activity or parent fragment must implement ObserverProvider");
        } else {
            // Each new activity subscribes again after rotation and receives the cached values.
            subscription = observable.subscribe(observerProvider.getObserver());
        }
    }

    /**
     * Get the observable that implements this fragment's query
     */
    public abstract Observable<T> getObservable();
}
