/*
 * Provides one lazily created SyncScheduler per process, built on the application context and
 * given the singleton PrmAccountManager and PrmConnectivityManager that sync and onStatusChanged
 * dereference.
 */
package com.selrolix.mobile.syncAdapter;

import android.content.Context;

import com.selrolix.mobile.network.PrmAccountManager_;
import com.selrolix.mobile.utils.PrmConnectivityManager_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SyncScheduler_
    extends SyncScheduler
{

    private Context context_;

    private SyncScheduler_(Context context) {
        context_ = context;
    }

    private static SyncScheduler_ instance_;

    public static SyncScheduler_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Uses the application context so the cached instance does not hold on to an Activity.
            instance_ = new SyncScheduler_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mPrmAccountManager = PrmAccountManager_.getInstance_(context_);
        mPrmConnectivityManager = PrmConnectivityManager_.getInstance_(context_);
    }

}
