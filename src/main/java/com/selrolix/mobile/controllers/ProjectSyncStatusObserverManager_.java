/*
 * Provides the single ProjectSyncStatusObserverManager, created on first call, so the sync code
 * and all screens share one observer set and one syncing flag.
 */
package com.selrolix.mobile.controllers;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProjectSyncStatusObserverManager_
    extends ProjectSyncStatusObserverManager
{

    private Context context_;
    private static ProjectSyncStatusObserverManager_ instance_;

    private ProjectSyncStatusObserverManager_(Context context) {
        context_ = context;
    }

    public static ProjectSyncStatusObserverManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The main Handler is made in a field initializer from Looper.getMainLooper(), so it
            // targets the main thread whichever thread makes this first call.
            instance_ = new ProjectSyncStatusObserverManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
