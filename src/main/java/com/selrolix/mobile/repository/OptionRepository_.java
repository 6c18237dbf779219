/*
 * Keeps one shared OptionRepository and fills in its OptionLineItemRepository dependency when the
 * instance is created.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OptionRepository_
        extends OptionRepository {

    private Context context_;

    private OptionRepository_(Context context) {
        super(context);
        context_ = context;
    }

    /**
     * Builds the instance once from the application context, with the view-change notifier cleared
     * around init_ and restored afterwards. Later calls return the same object.
     */
    public static OptionRepository_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new OptionRepository_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static OptionRepository_ instance_;

    /**
     * Runs right after construction, so the dependency is set before getInstance_ returns. It
     * takes the shared OptionLineItemRepository_ built from the stored application context.
     */
    private void init_() {
        mOptionLineItemRepository = OptionLineItemRepository_.getInstance_(context_);
    }

}
