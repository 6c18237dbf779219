/*
 * Keeps one shared PriceListCategorySelectorRepository instance, created the first time it is
 * requested.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PriceListCategorySelectorRepository_
        extends PriceListCategorySelectorRepository {

    private Context context_;

    private PriceListCategorySelectorRepository_(Context context) {
        super(context);
        context_ = context;
    }

    /**
     * The first call builds the instance with the application context and clears the view-change
     * notifier while init_ runs, then puts the earlier notifier back. Any later call gets that
     * same instance regardless of the context it passes.
     */
    public static PriceListCategorySelectorRepository_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PriceListCategorySelectorRepository_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static PriceListCategorySelectorRepository_ instance_;

    private void init_() {
    }

}
