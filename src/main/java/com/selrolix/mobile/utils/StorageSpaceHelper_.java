/*
 * Supplies one shared StorageSpaceHelper, built on the application context, with its preferences
 * wired in. getInstance_ creates the instance on the first call and runs init_ to assign mPrefs.
 * Later calls return that same object whatever context they pass.
 */
package com.selrolix.mobile.utils;

import android.content.Context;

import com.selrolix.mobile.preferences.DefaultPreferences_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StorageSpaceHelper_
    extends StorageSpaceHelper
{

    private Context context_;
    private static StorageSpaceHelper_ instance_;

    private StorageSpaceHelper_(Context context) {
        super(context);
        context_ = context;
    }

    public static StorageSpaceHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new StorageSpaceHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mPrefs = new DefaultPreferences_(context_);
    }

}
