/*
 * Keeps one shared LineItemQualityBinRepository, built on first request from the application
 * context.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LineItemQualityBinRepository_
        extends LineItemQualityBinRepository {

    private Context context_;

    private LineItemQualityBinRepository_(Context context) {
        super(context);
        context_ = context;
    }

    /**
     * The first call builds the instance with the application context instead of the caller's
     * context. It clears the view-change notifier while init_ runs and then puts the previous
     * notifier back. Later calls return the same object and ignore their argument.
     */
    public static LineItemQualityBinRepository_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LineItemQualityBinRepository_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static LineItemQualityBinRepository_ instance_;

    private void init_() {
    }

}
