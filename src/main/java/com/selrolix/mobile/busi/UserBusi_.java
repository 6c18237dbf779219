/*
 * Keeps one UserBusi for the process, created on the first getInstance_ call with the application
 * context.
 */
package com.selrolix.mobile.busi;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserBusi_
    extends UserBusi
{

    private Context context_;
    private static UserBusi_ instance_;

    private UserBusi_(Context context) {
        // The superclass builds its UserRepository from this context, which is always the
        // application context passed by getInstance_.
        super(context);
        context_ = context;
    }

    public static UserBusi_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UserBusi_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
