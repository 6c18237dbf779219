/*
 * Fakes free external storage at set sizes and opens the dashboard each time to check the app's
 * low-storage reaction. At 1000 MB a warning dialog appears, and reopening at the same level on
 * the same day brings no new one. At 700 MB a new warning appears, and at 500 MB the dashboard
 * starts the overlay with the low-storage message.
 */
package com.selrolix.mobile.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.selrolix.mobile.Host;
import com.selrolix.mobile.R;
import com.selrolix.mobile.TestApp;
import com.selrolix.mobile.activities.DashboardActivity_;
import com.selrolix.mobile.activities.OverlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LowStorageTest {

    @Test
    public void lowStorageWarnsOnceADayPerBandAndBlocksBelowTheMinimum() throws Exception {
        Context app = Host.start();
        TestApp.signIn(app, "ann@field.example", "ann-pass-1");
        freeMegabytes(1000);
        dashboard();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.infoMessage_lowStorageSpace), shadowOf(warning).getMessage().toString());
        // the same band the same day: no new warning; a lower band: a new one
        dashboard();
        // No new dialog was created, so the latest one is still the first warning.
        assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());
        freeMegabytes(700);
        dashboard();
        assertNotSame(warning, ShadowAlertDialog.getLatestAlertDialog());

        freeMegabytes(500);
        Intent overlay = shadowOf(dashboard()).getNextStartedActivity();
        assertEquals(OverlayActivity.class.getName(), overlay.getComponent().getClassName());
        assertEquals(app.getString(R.string.infoMessage_lowStorageSpace), overlay.getStringExtra("Overlay Message"));
    }

    private static void freeMegabytes(int megabytes) {
        // Robolectric's StatFs shadow uses 4096-byte blocks, so 256 blocks make one megabyte: 700
        // becomes 179200 free and available blocks out of 1 << 20.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, megabytes * 256, megabytes * 256);
    }

    /**
     * Builds and sets up a fresh dashboard, then calls Host.until with a condition that holds at
     * once, before the caller reads dialogs or started activities.
     */
    private static DashboardActivity_ dashboard() {
        DashboardActivity_ dashboard = Robolectric.buildActivity(DashboardActivity_.class).setup().get();
        Host.until(() -> true);
        return dashboard;
    }
}
