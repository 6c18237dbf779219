/*
 * Generated singleton form of the auth error handler. The first getInstance_ call builds it on the
 * application context and injects the account manager, and later calls return that same instance.
 * The view-change notifier is cleared during construction and restored afterwards.
 */
package com.selrolix.mobile.network;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuthResponseErrorHandler_
        extends AuthResponseErrorHandler {

    private static AuthResponseErrorHandler_ instance_;

    private Context context_;

    private AuthResponseErrorHandler_(Context context) {
        context_ = context;
    }

    public static AuthResponseErrorHandler_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored, not the caller's, so the cached instance
            // references no single activity.
            instance_ = new AuthResponseErrorHandler_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mPrmAccountManager = PrmAccountManager_.getInstance_(context_);
    }

}
