/*
 * Creates mPrefs before the parent onCreate runs, because that onCreate reads the stored user name
 * through mPrefs to fill in an empty name.
 */
package com.selrolix.mobile.feedback;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.selrolix.mobile.preferences.DefaultPreferences_;

@SuppressLint("Registered")
public final class PrmFeedbackActivity_
    extends PrmFeedbackActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        mPrefs = new DefaultPreferences_(this);
    }
}
