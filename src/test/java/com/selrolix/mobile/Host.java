package com.selrolix.mobile;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Process;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrolix.mobile.busi.InstanceDataBusi_;
import com.selrolix.mobile.network.PrmAccountManager;
import com.selrolix.mobile.network.PrmAccountManager_;
import com.selrolix.mobile.syncAdapter.SyncScheduler_;
import com.selrolix.mobile.syncAdapter.SyncService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import rx.functions.Action1;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What Android does as the app's host in a test: lets the main looper run until the background work
 * (AsyncTasks, rx io) has answered, and runs a requested sync through the app's sync service.
 */
public final class Host {
    /** TestApp.start() on a device as a phone has it: an Android id and 2 GB of free storage. */
    public static Context start() throws Exception {
        Context app = TestApp.start();
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        return app;
    }

    public static void until(BooleanSupplier done) {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 3000 && !ok; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ok = done.getAsBoolean();
        }
        ShadowLooper.idleMainLooper();
        assertTrue("still waiting", ok);
    }

    /** The texts of the visible text views of the screen, once laid out as on a 720x1280 display. */
    public static String shown(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Runs the sync last requested for the account (if one is pending) as the sync manager would: SyncService's
     * adapter, the request's extras, on the adapter's own thread; the scheduler's status observer hears the sync
     * start and end. Returns whether a sync ran.
     */
    public static boolean runRequestedSync(Context app) {
        Account account = PrmAccountManager_.getInstance_(app).getAccount();
        ShadowContentResolver.Status status = account == null ? null
                : ShadowContentResolver.getStatus(account, PrmAccountManager.AUTHORITY);
        if (status == null || status.syncRequests == 0) {
            return false;
        }
        SyncScheduler_.getInstance_(app).onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
        // the adapter of an earlier test's application is forgotten, as a new process would
        try {
            Field adapter = SyncService.class.getDeclaredField("sSyncAdapter");
            adapter.setAccessible(true);
            adapter.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ISyncAdapter sync = ISyncAdapter.Stub.asInterface(Robolectric.buildService(SyncService.class)
                .create().get().onBind(new Intent("android.content.SyncAdapter")));
        final CountDownLatch finished = new CountDownLatch(1);
        // the caller is the system's sync manager
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        try {
            sync.startSync(new ISyncContext.Stub() {
                @Override
                public void sendHeartbeat() {
                }

                @Override
                public void onFinished(SyncResult result) {
                    finished.countDown();
                }
            }, PrmAccountManager.AUTHORITY, account, status.syncExtras);
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
        ShadowBinder.reset();
        until(() -> finished.getCount() == 0);
        status.syncRequests = 0;
        SyncScheduler_.getInstance_(app).onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
        ShadowLooper.idleMainLooper();
        return true;
    }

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
