/*
 * Keeps one shared LogRepository instance, created the first time it is requested.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LogRepository_
        extends LogRepository {

    private Context context_;

    private LogRepository_(Context context) {
        super(context);
        context_ = context;
    }

    /**
     * Builds the instance once with the application context and clears the view-change notifier
     * around init_, restoring the previous one afterwards. Every later call returns that same
     * instance, whatever context it passes.
     */
    public static LogRepository_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LogRepository_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static LogRepository_ instance_;

    private void init_() {
    }

}
