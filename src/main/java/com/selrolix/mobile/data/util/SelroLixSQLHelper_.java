/*
 * Supplies one shared SelroLixSQLHelper per process: the first getInstance_ call builds it from
 * the application context, and later calls return the same object.
 */
package com.selrolix.mobile.data.util;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelroLixSQLHelper_
    extends SelroLixSQLHelper
{

    private static SelroLixSQLHelper_ instance_;

    private SelroLixSQLHelper_(Context context) {
        super(context);
        context_ = context;
    }

    public static SelroLixSQLHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared during construction and restored afterwards, so
            // init_ runs with none in place.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SelroLixSQLHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

    private Context context_;

}
