/*
 * Signs in, lets the first requested sync run, then counts sync requests for the account's
 * authority through Robolectric's content resolver shadow. With no active network the scheduler
 * declines to sync and the count stays the same. Once a connected Wi-Fi network is set and the
 * connectivity broadcast is sent, the count must grow.
 */
package com.selrolix.mobile.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selrolix.mobile.Host;
import com.selrolix.mobile.TestApp;
import com.selrolix.mobile.activities.DashboardActivity_;
import com.selrolix.mobile.network.PrmAccountManager;
import com.selrolix.mobile.network.PrmAccountManager_;
import com.selrolix.mobile.syncAdapter.SyncScheduler_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    @Test
    public void offlineStopsNetworkWorkAndTheListHearsTheNetworkComeBack() throws Exception {
        Context app = Host.start();
        TestApp.signIn(app, "ann@field.example", "ann-pass-1");
        Robolectric.buildActivity(DashboardActivity_.class).setup();
        Host.until(() -> Host.runRequestedSync(app));
        ShadowContentResolver.Status syncs = ShadowContentResolver.getStatus(
                PrmAccountManager_.getInstance_(app).getAccount(), PrmAccountManager.AUTHORITY);
        // Baseline taken after the initial sync; the later checks compare against it.
        int requested = syncs.syncRequests;

        // no network: no sync is asked for
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The scheduler returns false and records no new request.
        assertFalse(SyncScheduler_.getInstance_(app).sync());
        assertEquals(requested, syncs.syncRequests);

        // the network comes back: Android tells the app, and the project list syncs
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast is how the app learns the network is back; setting the network info alone
        // only changes what a query would see.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Any rise over the baseline passes.
        Host.until(() -> syncs.syncRequests > requested);
    }
}
