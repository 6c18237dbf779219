/*
 * Keeps one PrmAccountManager for the process, built at the first getInstance_ call. Every caller
 * then shares the same AccountManager handle.
 */
package com.selrolix.mobile.network;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PrmAccountManager_
        extends PrmAccountManager {

    private static PrmAccountManager_ instance_;

    private Context context_;

    private PrmAccountManager_(Context context) {
        super(context);
        context_ = context;
    }

    public static PrmAccountManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Using the application context means the singleton never keeps the activity or
            // service that first asked for it.
            instance_ = new PrmAccountManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
