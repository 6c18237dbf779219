/*
 * Keeps one OAuthHttpRequestInterceptor for the process and fills its fields on first use. It gets
 * the application context and the PrmAccountManager_ and PrmNet_ singletons, so intercept reads
 * and stores tokens through the same instances any other getInstance_ caller gets.
 */
package com.selrolix.mobile.network;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OAuthHttpRequestInterceptor_
        extends OAuthHttpRequestInterceptor {

    private static OAuthHttpRequestInterceptor_ instance_;

    private Context context_;

    private OAuthHttpRequestInterceptor_(Context context) {
        context_ = context;
    }

    public static OAuthHttpRequestInterceptor_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new OAuthHttpRequestInterceptor_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Must run before the instance is handed out, because intercept uses all three fields and they
     * stay null until they are set here.
     */
    private void init_() {
        mContext = context_;
        mPrmAccountManager = PrmAccountManager_.getInstance_(context_);
        mPrmNet = PrmNet_.getInstance_(context_);
    }

}
