/*
 * Configures HockeyApp crash reporting so crashes upload without asking. Each report is tagged
 * with the account name, which is read once at construction, and its description is the full log
 * from the log repository.
 */
package com.selrolix.mobile.listener;

import android.content.Context;

import com.selrolix.mobile.network.PrmAccountManager_;
import com.selrolix.mobile.repository.LogRepository_;

import net.hockeyapp.android.CrashManagerListener;

import timber.log.Timber;

public class CustomCrashManagerListener extends CrashManagerListener {

    private Context mContext;

    private String mUserId;

    public CustomCrashManagerListener(Context context) {
        mContext = context;
        // Read only here, so a later change of account is not reflected in the user id of reports.
        mUserId = PrmAccountManager_.getInstance_(mContext).getAccountName();
    }

    @Override
    public boolean shouldAutoUploadCrashes() {
        return true;
    }

    @Override
    public String getUserID() {
        return mUserId;
    }

    @Override
    public String getDescription() {
        // Stays empty if reading the log throws, so a log failure yields an empty description
        // rather than an exception.
        String log = "";
        try {
            LogRepository_ repo = LogRepository_.getInstance_(mContext);
            log = repo.getFullLog();
        } catch (Exception e) {
            Timber.e(e, "Get Log Issue");
        }
        return log;
    }
}
