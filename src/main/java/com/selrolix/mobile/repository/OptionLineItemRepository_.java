/*
 * Keeps one shared OptionLineItemRepository instance, created the first time it is requested.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OptionLineItemRepository_
        extends OptionLineItemRepository {

    private Context context_;

    private OptionLineItemRepository_(Context context) {
        super(context);
        context_ = context;
    }

    /**
     * Builds the instance once from the application context and clears the view-change notifier
     * while init_ runs, then restores the previous one. Every later call returns that first
     * instance.
     */
    public static OptionLineItemRepository_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new OptionLineItemRepository_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static OptionLineItemRepository_ instance_;

    private void init_() {
    }

}
