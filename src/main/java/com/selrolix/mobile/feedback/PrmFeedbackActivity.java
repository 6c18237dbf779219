package com.selrolix.mobile.feedback;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;

import com.selrolix.mobile.preferences.DefaultPreferences_;

import net.hockeyapp.android.FeedbackActivity;

/**
 * HockeyApp's feedback screen, opened with the log and database attachments. The signed-in user's
 * name is filled in, and the log file is removed once it has been sent.
 */
@SuppressLint("Registered")
public class PrmFeedbackActivity extends FeedbackActivity {

    DefaultPreferences_ mPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_INITIAL_USER_NAME))) {
            getIntent().putExtra(EXTRA_INITIAL_USER_NAME, mPrefs.name().get());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSendFeedbackResult(boolean success) {
        super.onSendFeedbackResult(success);
        if (success) {
            LogFileHelper.deleteLogFile(this);
        }
    }
}
