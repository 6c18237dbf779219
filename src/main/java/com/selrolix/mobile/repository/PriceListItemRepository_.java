/*
 * Keeps one shared PriceListItemRepository and connects it to the shared selector repository when
 * the instance is created.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PriceListItemRepository_
        extends PriceListItemRepository {

    private Context context_;

    private PriceListItemRepository_(Context context) {
        super(context);
        context_ = context;
    }

    /**
     * Builds the instance once from the application context and clears the view-change notifier
     * while init_ runs, then restores it. Later calls return the same object.
     */
    public static PriceListItemRepository_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PriceListItemRepository_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static PriceListItemRepository_ instance_;

    /**
     * Sets the selector repository before getInstance_ returns, which addOrUpdatePriceListItems
     * relies on.
     */
    private void init_() {
        mPriceListCategorySelectorRepository = PriceListCategorySelectorRepository_.getInstance_(context_);
    }

}
