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

import com.selrolix.mobile.activities.DashboardActivity_;
import com.selrolix.mobile.busi.InstanceDataBusi_;
import com.selrolix.mobile.busi.PriceListItemBusi;
import com.selrolix.mobile.busi.SearchBusi;
import com.selrolix.mobile.network.PrmAccountManager;
import com.selrolix.mobile.network.PrmAccountManager_;
import com.selrolix.mobile.syncAdapter.SyncScheduler_;
import com.selrolix.mobile.syncAdapter.SyncService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import rx.functions.Action1;
import timber.log.Timber;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What Android does as the app's host in a test: starts from a fresh process, lets the main looper run until the
 * background work (loaders, AsyncTasks, rx io) has answered, runs a requested sync through the app's sync service,
 * and reads and taps what a screen shows.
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

    /**
     * The singleton beans (the `_` classes' instance_), the log trees each application plants and the price lists'
     * download state outlive a Robolectric test: reset() forgets them, so a test's beans are built on its own
     * application and its own database.
     */
    public static void reset() throws Exception {
        Timber.uprootAll();
        for (Field field : new Field[]{PriceListItemBusi.class.getDeclaredField("sDownloadStatus"),
                SearchBusi.class.getDeclaredField("sOverrideSet")}) {
            field.setAccessible(true);
            ((Collection<?>) (field.get(null) instanceof Map ? ((Map<?, ?>) field.get(null)).keySet() : field.get(null))).clear();
        }
        Path classes = Paths.get(Host.class.getClassLoader().getResource("com/selrolix/mobile/R.class").toURI()).getParent();
        List<Path> beans;
        try (Stream<Path> files = Files.walk(classes)) {
            beans = files.filter(p -> p.toString().endsWith("_.class")).collect(Collectors.toList());
        }
        for (Path bean : beans) {
            String name = "com.selrolix.mobile." + classes.relativize(bean).toString()
                    .replace(File.separatorChar, '.').replaceAll("\\.class$", "");
            for (Field field : Class.forName(name, false, Host.class.getClassLoader()).getDeclaredFields()) {
                if (field.getName().equals("instance_") && Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper, its clock going with it, while background work goes on, until done holds (30 s at most). */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("still waiting", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper for about that long, its clock going with it, while background work goes on. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        until(() -> System.currentTimeMillis() >= end);
    }

    /** Runs the main looper until the support loaders' background threads and the main looper have been idle three times running. */
    public static void settle() throws Exception {
        ThreadPoolExecutor loaders = (ThreadPoolExecutor) Class.forName("android.support.v4.content.ModernAsyncTask")
                .getField("THREAD_POOL_EXECUTOR").get(null);
        int[] quiet = {0};
        until(() -> (quiet[0] = loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty()
                && shadowOf(getMainLooper()).isIdle() ? quiet[0] + 1 : 0) == 3);
    }

    /** The texts of the visible text views of the screen (an empty one's hint in brackets), once laid out as on a 720x1280 display. */
    public static String shown(Activity activity) {
        return shown(layout(activity.getWindow().getDecorView()));
    }

    /** The text of every shown TextView under the view, one per line. */
    public static String shown(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                out.append(text.length() == 0 && text.getHint() != null ? "[" + text.getHint() + "]" : text.getText()).append('\n');
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Lays the screen out as on a 720x1280 display. */
    public static View layout(View root) {
        for (int pass = 0; pass < 2; pass++) {
            shadowOf(getMainLooper()).idle();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
        }
        return root;
    }

    /** The shown view under the root whose text is the given one, or null. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lays the screen out and taps the shown view with that text (or the row that holds it). */
    public static void tap(View root, String text) {
        View view = find(layout(root), text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The launcher's dashboard, its first sync run. */
    public static DashboardActivity_ dashboard(Context app) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        DashboardActivity_ dashboard = Robolectric.buildActivity(DashboardActivity_.class, launch).setup().get();
        until(() -> runRequestedSync(app));
        return dashboard;
    }

    public static boolean syncRequested(Context app) {
        Account account = PrmAccountManager_.getInstance_(app).getAccount();
        return ShadowContentResolver.getStatus(account, PrmAccountManager.AUTHORITY, true).syncRequests > 0;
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
        shadowOf(getMainLooper()).idle();
        return true;
    }

    /** The instance data the dashboard ensures once signed in (profiles, forms, zip codes...). */
    public static void instanceData(Context app) {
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
        until(() -> done[0]);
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
