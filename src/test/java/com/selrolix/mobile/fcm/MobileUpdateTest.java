/*
 * Checks, from the dashboard's start, that the device registers for mobile updates once per app
 * version, and that a requested sync applies the waiting updates and deletes them on both sides.
 * The device id is the secure ANDROID_ID setting, made unique with System.nanoTime. The stored
 * registration version in DefaultPreferences_ decides whether a later dashboard start registers
 * again.
 */
package com.selrolix.mobile.fcm;

import android.content.Context;
import android.provider.Settings;

import com.selrolix.mobile.Host;
import com.selrolix.mobile.TestApp;
import com.selrolix.mobile.activities.DashboardActivity_;
import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.repository.MobileUpdateRepository;
import com.selrolix.mobile.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MobileUpdateTest {

    @Test
    public void deviceRegistersOncePerVersionAndTheSyncAppliesAndDeletesItsUpdates() throws Exception {
        Context app = Host.start();
        // nanoTime makes the id differ on each run, so updates the stub server holds for earlier
        // ids are not counted here.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
        String device = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        TestApp.signIn(app, "bo@staff.example", "bo-pass-2");
        DefaultPreferences_ prefs = new DefaultPreferences_(app);

        Robolectric.buildActivity(DashboardActivity_.class).setup();
        // Registration is done once the preference holds this device's id.
        Host.until(() -> device.equals(prefs.mobileUpdateId().get()));
        assertEquals(App.getAppVersion(app), (int) prefs.gcmRegistrationVersion().get());
        // Four updates wait on the server for the freshly registered device.
        assertEquals(4, PrmNet_.getInstance_(app).getMobileUpdates(device).size());

        // the summary sync applies each update and deletes it on the server
        Host.until(() -> Host.runRequestedSync(app));
        assertTrue(PrmNet_.getInstance_(app).getMobileUpdates(device).isEmpty());
        assertEquals(0, new MobileUpdateRepository(app).count());

        // registered for this version: no new registration; another version registers again
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device + "-b");
        Robolectric.buildActivity(DashboardActivity_.class).setup();
        Host.until(() -> true);
        // The stored id is still the old one, so no registration happened.
        assertEquals(device, prefs.mobileUpdateId().get());
        // Lowering the stored version by one makes it differ from the app's, so the next dashboard
        // start registers again, this time under the "-b" id.
        prefs.edit().gcmRegistrationVersion().put(App.getAppVersion(app) - 1).apply();
        Robolectric.buildActivity(DashboardActivity_.class).setup();
        Host.until(() -> (device + "-b").equals(prefs.mobileUpdateId().get()));
    }
}
