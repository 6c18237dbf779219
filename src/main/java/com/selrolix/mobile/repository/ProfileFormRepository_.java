/*
 * Lazily builds one shared ProfileFormRepository on the application context and hands it to every
 * caller through getInstance_, in the AndroidAnnotations singleton bean style.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileFormRepository_
        extends ProfileFormRepository {
    private Context context_;
    /**
     * Holds the single instance once the first getInstance_ call creates it; later calls return it
     * unchanged.
     */
    private static ProfileFormRepository_ instance_;

    private ProfileFormRepository_(Context context) {
        super(context);
        context_ = context;
    }

    public static ProfileFormRepository_ getInstance_(Context context) {
        if (instance_ == null) {
            // Swaps the static view-change notifier out while the bean is built, and puts the
            // previous one back right after init_.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored so the shared instance does not keep the caller's
            // activity alive.
            instance_ = new ProfileFormRepository_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
