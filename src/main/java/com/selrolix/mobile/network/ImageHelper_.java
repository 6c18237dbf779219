/*
 * Keeps one ImageHelper for the whole process. It is built on the application context at the first
 * getInstance_ call, and every later call returns that same instance.
 */
package com.selrolix.mobile.network;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImageHelper_
        extends ImageHelper {

    /**
     * Null until the first getInstance_ call, and never cleared afterwards in this class.
     */
    private static ImageHelper_ instance_;

    private Context context_;

    private ImageHelper_(Context context) {
        super(context);
        context_ = context;
    }

    public static ImageHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is set aside while the instance is built and
            // initialised, then put back for the caller.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ImageHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
