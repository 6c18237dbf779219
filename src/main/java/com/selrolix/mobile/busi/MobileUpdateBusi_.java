/*
 * Gives the process one MobileUpdateBusi, built on the application context at the first request.
 * init_ then sets the preferences and network fields before any caller gets the instance, because
 * deleteMobileUpdate reads both of them.
 */
package com.selrolix.mobile.busi;

import android.content.Context;

import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.preferences.DefaultPreferences_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MobileUpdateBusi_
    extends MobileUpdateBusi
{

    private Context context_;
    private static MobileUpdateBusi_ instance_;

    private MobileUpdateBusi_(Context context) {
        super(context);
        context_ = context;
    }

    public static MobileUpdateBusi_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Uses the application context because the static instance lives as long as the
            // process.
            instance_ = new MobileUpdateBusi_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mDefaultPreferences = new DefaultPreferences_(context_);
        // If this is not set, deleteMobileUpdate would fail as soon as a stored update of that
        // type exists.
        mPRMNet = PrmNet_.getInstance_(context_);
    }

}
