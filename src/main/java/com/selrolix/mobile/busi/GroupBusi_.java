/*
 * Builds one GroupBusi bound to the application context the first time it is requested and returns
 * it on every later call. init_ has nothing to set, because GroupBusi creates its repository in
 * its constructor.
 */
package com.selrolix.mobile.busi;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GroupBusi_
    extends GroupBusi
{

    private Context context_;
    private static GroupBusi_ instance_;

    private GroupBusi_(Context context) {
        super(context);
        context_ = context;
    }

    public static GroupBusi_ getInstance_(Context context) {
        if (instance_ == null) {
            // Removes the active view-change notifier during construction and restores the
            // previous one.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GroupBusi_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
