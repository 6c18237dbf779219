package com.selrolix.mobile.fragments;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrolix.mobile.activities.DashboardActivity_;
import com.selrolix.mobile.busi.PriceListItemBusi;
import com.selrolix.mobile.network.PrmAccountManager;
import com.selrolix.mobile.network.PrmAccountManager_;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in these tests: a fresh device with room on its storage, Android's sync manager running the sync
 * the app requested through the app's sync adapter, the wait for the app's background work (loaders,
 * AsyncTasks, rx) to reach the main thread, and a tap on what a screen shows.
 */
final class Host {

    /**
     * A device with room on its storage, whose app has not yet downloaded a price list in this process
     * (the download status PriceListItemBusi keeps for the process would outlive the test's database).
     */
    static void start() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        Field downloads = PriceListItemBusi.class.getDeclaredField("sDownloadStatus");
        downloads.setAccessible(true);
        ((Map<?, ?>) downloads.get(null)).clear();
    }

    static void until(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** The launcher's dashboard, its first sync run. */
    static DashboardActivity_ dashboard(Context app) throws InterruptedException {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        DashboardActivity_ dashboard = Robolectric.buildActivity(DashboardActivity_.class, launch).setup().get();
        until("the first sync", () -> syncRequested(app));
        sync(app);
        return dashboard;
    }

    static boolean syncRequested(Context app) {
        Account account = PrmAccountManager_.getInstance_(app).getAccount();
        return ShadowContentResolver.getStatus(account, PrmAccountManager.AUTHORITY, true).syncRequests > 0;
    }

    /** Runs the sync the app requested last, as the one Host of the app's tests does. */
    static void sync(Context app) {
        com.selrolix.mobile.Host.runRequestedSync(app);
    }

    /** Lays the screen out and taps the shown view with that text. */
    static void tap(View root, String text) {
        layout(root);
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        view.performClick();
    }

    static void layout(View root) {
        for (int pass = 0; pass < 2; pass++) {
            shadowOf(Looper.getMainLooper()).idle();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
        }
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
