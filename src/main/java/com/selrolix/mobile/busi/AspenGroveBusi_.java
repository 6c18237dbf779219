/*
 * Keeps one AspenGroveBusi_ per process, built lazily on the application context rather than on
 * the context passed in. The view-change notifier is cleared while the instance is built and
 * restored afterwards. init_ then sets the connectivity manager again from its own shared
 * instance.
 */
package com.selrolix.mobile.busi;

import android.content.Context;

import com.selrolix.mobile.utils.PrmConnectivityManager_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AspenGroveBusi_
    extends AspenGroveBusi
{

    private Context context_;
    private static AspenGroveBusi_ instance_;

    private AspenGroveBusi_(Context context) {
        super(context);
        context_ = context;
    }

    public static AspenGroveBusi_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AspenGroveBusi_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mConnectivityManager = PrmConnectivityManager_.getInstance_(context_);
    }

}
