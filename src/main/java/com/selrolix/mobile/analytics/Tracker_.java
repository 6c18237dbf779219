/*
 * Lazily creates and caches one Tracker_ on the application context, so every caller of
 * getInstance_ shares one instance whatever context it passes.
 */
package com.selrolix.mobile.analytics;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Tracker_
    extends Tracker
{

    private Context context_;
    private static Tracker_ instance_;

    private Tracker_(Context context) {
        super(context);
        context_ = context;
    }

    public static Tracker_ getInstance_(Context context) {
        if (instance_ == null) {
            // Construction runs with the view-change notifier cleared, and the caller's notifier
            // is put back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new Tracker_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
