/*
 * Supplies one lazily created PrmConnectivityManager per process on the application context, gives
 * it its preferences in init_, and moves the ping check off the calling thread.
 */
package com.selrolix.mobile.utils;

import android.content.Context;

import com.selrolix.mobile.preferences.DefaultPreferences_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PrmConnectivityManager_
    extends PrmConnectivityManager
{

    private Context context_;

    private PrmConnectivityManager_(Context context) {
        super(context);
        context_ = context;
    }

    private static PrmConnectivityManager_ instance_;

    public static PrmConnectivityManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PrmConnectivityManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mPrefs = new DefaultPreferences_(context_);
    }

    /**
     * Queues the parent's check on BackgroundExecutor with no delay and returns at once, so the
     * caller's decision uses the mIsOnline value from before this ping finishes.
     */
    @Override
    void verifyInternetConnection(final boolean hasConnection) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PrmConnectivityManager_.super.verifyInternetConnection(hasConnection);
                } catch (Throwable e) {
                    // Errors are passed to the default uncaught handler with the worker thread
                    // rather than being dropped.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
