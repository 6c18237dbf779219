package com.selrolix.mobile;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.SyncResult;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import com.selrolix.mobile.busi.InstanceDataBusi_;
import com.selrolix.mobile.network.PrmAccountManager;
import com.selrolix.mobile.syncAdapter.SyncAdapter;
import com.selrolix.mobile.syncAdapter.SyncScheduler_;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

import rx.functions.Action1;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Android's part while a screen is used: the main looper runs (with the background work that posts to it),
 * a requested sync runs through the app's sync adapter, a location fix and room for photos are there.
 */
public final class Host {

    /** Runs the main looper for about that long, its clock going with it, while background work goes on. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        shadowOf(getMainLooper()).idle();
    }

    /** The instance data the dashboard ensures once signed in (profiles, forms, zip codes...). */
    public static void instanceData(Context app) throws InterruptedException {
        final boolean[] done = {false};
        InstanceDataBusi_.getInstance_(app).ensureInstanceDataAsync().subscribe(new Action1<Void>() {
            @Override
            public void call(Void ignored) {
                done[0] = true;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                throw new AssertionError(error);
            }
        });
        for (int i = 0; i < 500 && !done[0]; i++) {
            settle(20);
        }
        assertTrue(done[0]);
    }

    /** A requested sync (false: none): the app's sync adapter runs it while the sync shows as active. */
    public static boolean runRequestedSync(Context app) {
        Account account = AccountManager.get(app).getAccountsByType("selrolix.com")[0];
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, PrmAccountManager.AUTHORITY);
        if (status == null || status.syncRequests == 0) {
            return false;
        }
        SyncScheduler_.getInstance_(app).onStatusChanged(0);
        new SyncAdapter(app, true).onPerformSync(account, status.syncExtras, PrmAccountManager.AUTHORITY, null, new SyncResult());
        status.syncRequests = 0;
        SyncScheduler_.getInstance_(app).onStatusChanged(0);
        return true;
    }

    /** The phone knows where it is. */
    public static void locationFix(Context app, double latitude, double longitude) {
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The phone has room for photos and may use its camera. */
    public static void roomForPhotos(Context app) {
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }
}
