/*
 * At process start, sets up logging, account-based permissions and a connectivity receiver. It
 * also offers static helpers for the app version, test detection and quiet closing. Lines go to
 * logcat only in debug builds, while info and higher always go to the local log. Permissions are
 * set from whichever account exists at start.
 */
package com.selrolix.mobile.utils;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import com.selrolix.mobile.BuildConfig;
import com.selrolix.mobile.network.account.AccountUtils;
import com.selrolix.mobile.permissions.PrmPermissionManager;
import com.selrolix.mobile.repository.LogRepository;

import java.io.Closeable;
import java.io.IOException;

import timber.log.Timber;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        if (BuildConfig.DEBUG) {
            Timber.plant(new Timber.DebugTree());
        }
        Timber.plant(new LogRepositoryTree(this));
        // initInstance must come before getInstance on the next line.
        PrmPermissionManager.initInstance();
        PrmPermissionManager.getInstance().setAccountPermissions(AccountUtils.findAccount(AccountManager.get(this)));
        // Registered on the application, so the receiver lasts as long as the process.
        registerReceiver(new NetworkStatusReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static boolean isRobolectric() {
        return "robolectric".equals(Build.FINGERPRINT);
    }

    public static int getAppVersion(Context context) {
        try {
            // The installed package's versionCode; OAuthHttpRequestInterceptor sends it with each
            // request.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Turns the checked lookup failure into an unchecked exception, so callers need no try
            // block.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Null is accepted and ignored, and a failing close is logged as a warning instead of thrown.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Timber.w(e, "Could not close stream");
            }
        }
    }

    /**
     * Keeps info, warning and error lines in the local log (LogRepository), which feedback and
     * crash reports send.
     */
    private static class LogRepositoryTree extends Timber.Tree {
        private final LogRepository mLogRepository;

        LogRepositoryTree(Context context) {
            mLogRepository = new LogRepository(context);
        }

        @Override
        protected boolean isLoggable(String tag, int priority) {
            // VERBOSE and DEBUG are dropped before log is called.
            return priority >= Log.INFO;
        }

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            try {
                mLogRepository.log("VDIWEA".charAt(priority - Log.VERBOSE) + " " + message);
            } catch (RuntimeException e) {
                // the log cannot be written while the database is opening; the line is dropped
            }
        }
    }
}
