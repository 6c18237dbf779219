/*
 * Relays project sync progress from the sync thread to subscribed observers. Each inform method
 * posts a Runnable to the main looper, so observers are called on the main thread in the order the
 * events were posted. Start and finish also set a volatile flag that any thread can read at once,
 * before observers have been told.
 */
package com.selrolix.mobile.controllers;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tells the screens subscribed to it how the sync of the project list goes. The sync runs on the
 * sync adapter's thread; observers are told on the main thread.
 */
public class ProjectSyncStatusObserverManager {

    public interface ProjectSyncStatusObserver {
        void onStartProjectSync();

        void onUpdateProjectSync(boolean reloadUi);

        void onFinishProjectSync();

        void OnFailedProjectSync();
    }

    /**
     * Copy-on-write: each loop walks a snapshot, so an observer may unsubscribe inside its
     * callback without a ConcurrentModificationException. A repeated subscribe is stored once.
     */
    private final Set<ProjectSyncStatusObserver> mObservers = new CopyOnWriteArraySet<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so a value written on the sync thread is seen at once by the main thread.
     */
    private volatile boolean mSyncingProjects;

    public void subscribe(ProjectSyncStatusObserver observer) {
        mObservers.add(observer);
    }

    public void unsubscribe(ProjectSyncStatusObserver observer) {
        mObservers.remove(observer);
    }

    public boolean isSyncingProjects() {
        // Reflects the flag when called, which can run ahead of notifications still waiting in the
        // queue.
        return mSyncingProjects;
    }

    public void informObserversProjectSyncHasStarted() {
        // Set before posting, so a screen that checks isSyncingProjects while the start message
        // waits already gets true.
        mSyncingProjects = true;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ProjectSyncStatusObserver observer : mObservers) {
                    observer.onStartProjectSync();
                }
            }
        });
    }

    public void informObserversProjectSyncHasUpdated(final boolean reloadUi) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ProjectSyncStatusObserver observer : mObservers) {
                    observer.onUpdateProjectSync(reloadUi);
                }
            }
        });
    }

    public void informObserversProjectSyncHasFinished() {
        mSyncingProjects = false;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ProjectSyncStatusObserver observer : mObservers) {
                    observer.onFinishProjectSync();
                }
            }
        });
    }

    /**
     * Failure leaves mSyncingProjects unchanged; only informObserversProjectSyncHasFinished clears
     * it.
     */
    public void informObserversProjectSyncHasFailed() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ProjectSyncStatusObserver observer : mObservers) {
                    observer.OnFailedProjectSync();
                }
            }
        });
    }
}
