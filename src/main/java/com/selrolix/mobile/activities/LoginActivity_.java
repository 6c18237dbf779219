/*
 * Sets up the login screen on top of LoginActivity. init_ fills the preference, network,
 * user-logic, tracker and connectivity fields before the base onCreate runs, and the layout is set
 * afterwards. No views are bound and no intent extras are read here.
 */
package com.selrolix.mobile.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.selrolix.mobile.R;
import com.selrolix.mobile.analytics.Tracker_;
import com.selrolix.mobile.busi.UserBusi_;
import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.utils.PrmConnectivityManager_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;

@SuppressLint("Registered")
public final class LoginActivity_
    extends LoginActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fields are assigned before super.onCreate, so the base onCreate can already use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    private void init_(Bundle savedInstanceState) {
        mDefaultPreferences = new DefaultPreferences_(this);
        mPrmNet = PrmNet_.getInstance_(this);
        mUserBusi = UserBusi_.getInstance_(this);
        mTracker = Tracker_.getInstance_(this);
        mPrmConnectivityManager = PrmConnectivityManager_.getInstance_(this);
    }

    public static LoginActivity_.IntentBuilder_ intent(Context context) {
        return new LoginActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LoginActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, LoginActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only an Activity context can return a result; otherwise the request code is dropped.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
