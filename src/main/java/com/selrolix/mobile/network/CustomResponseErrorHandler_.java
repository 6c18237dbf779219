/*
 * Generated singleton for the regular-request error handler. The first getInstance_ call builds it
 * around the application context, passing that context to the parent constructor, then injects the
 * shared account manager and project business beans. Later calls return the cached instance
 * whatever context is given. The view-change notifier is swapped out during construction and
 * restored afterwards.
 */
package com.selrolix.mobile.network;

import android.content.Context;

import com.selrolix.mobile.busi.ProjectBusi_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CustomResponseErrorHandler_
        extends CustomResponseErrorHandler {

    private static CustomResponseErrorHandler_ instance_;

    private Context context_;

    private CustomResponseErrorHandler_(Context context) {
        super(context);
        context_ = context;
    }

    public static CustomResponseErrorHandler_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CustomResponseErrorHandler_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mPrmAccountManager = PrmAccountManager_.getInstance_(context_);
        mProjectBusi = ProjectBusi_.getInstance_(context_);
    }

}
