/*
 * Taps settings rows by title through click and checks their effects on stored preferences,
 * permission requests, the network root, the account and local data. One test turns on voice
 * search and denies the microphone. One signs in on the sign-in screen, changes the API host and
 * checks the wipe and sign-out. One covers the offline-mode switch and the send-log row, whose
 * second use goes through a new settings screen. setUp starts a fresh application through
 * Host.start before each test.
 */
package com.selrolix.mobile.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.EditText;

import com.selrolix.mobile.Host;
import com.selrolix.mobile.R;
import com.selrolix.mobile.TestApp;
import com.selrolix.mobile.busi.ProjectSummaryBusi_;
import com.selrolix.mobile.feedback.PrmFeedbackActivity_;
import com.selrolix.mobile.network.PrmAccountManager_;
import com.selrolix.mobile.network.PrmNet;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.repository.EstimateTypeRepository;

import net.hockeyapp.android.FeedbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Context mApp;

    @Before
    public void setUp() throws Exception {
        mApp = Host.start();
    }

    @Test
    public void voiceRecognitionAsksForTheMicrophoneWhenTurnedOn() {
        TestApp.signIn(mApp, "ann@field.example", "ann-pass-1");
        SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        // The first tap turns voice search off from its starting state, and asks for no
        // permission.
        click(settings, "Voice search");
        assertFalse(new DefaultPreferences_(mApp).enableVoiceRecognition().get());
        assertNull(shadowOf(settings).getLastRequestedPermission());

        // The second tap turns it on, which requests RECORD_AUDIO.
        click(settings, "Voice search");
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // the user denies it: voice recognition is off again and the way to the permission is shown
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(new DefaultPreferences_(mApp).enableVoiceRecognition().get());
        // Both the stored preference and the checkbox revert to off, and a dialog opens.
        assertFalse(((CheckBoxPreference) prefs(settings).findPreference("enableVoiceRecognition")).isChecked());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void staffApiHostRebuildsTheRootWipesDataAndSignsOut() {
        // a staff user signs in on the sign-in screen
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        ((EditText) login.findViewById(R.id.dialog_login_username)).setText("bo@staff.example");
        ((EditText) login.findViewById(R.id.dialog_login_pwd)).setText("bo-pass-2");
        login.findViewById(R.id.dialog_login_btnLogin).performClick();
        // The sign-in screen finishes once the account is created.
        Host.until(login::isFinishing);
        DashboardActivity_ dashboard = Robolectric.buildActivity(DashboardActivity_.class).setup().get();
        // The sync requested after sign-in fills the estimate types that the wipe later removes.
        Host.until(() -> Host.runRequestedSync(mApp));
        assertFalse(new EstimateTypeRepository(mApp).IsEmpty());

        String root = new DefaultPreferences_(mApp).baseUrl().get();
        String host = Uri.parse(root).getHost() + ":" + Uri.parse(root).getPort();
        SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        click(settings, "API host");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(host);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the dialog signs out asynchronously, so the checks wait until no account
        // remains.
        Host.until(() -> !PrmAccountManager_.getInstance_(mApp).hasAccount());

        // The API URL is rebuilt as the root plus "/api/v1", and the settings screen shows that
        // URL.
        assertEquals(root + "/api/v1", PrmNet.getBaseApiUrl());
        assertTrue(Host.shown(settings).contains(root + "/api/v1"));
        assertTrue(new EstimateTypeRepository(mApp).IsEmpty());
        // Local data is wiped as well: the estimate-type repository is empty and no project
        // summaries remain.
        assertEquals(0, ProjectSummaryBusi_.getInstance_(mApp).getCount());
        // the next start asks to sign in
        dashboard = Robolectric.buildActivity(DashboardActivity_.class).setup().get();
        // Without an account, the dashboard's next started activity is the sign-in screen.
        assertEquals(LoginActivity_.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineModeSwitchStopsNetworkWorkAndSendLogAttachesLogAndDatabase() {
        TestApp.signIn(mApp, "ann@field.example", "ann-pass-1");
        // The dashboard is built with mShowOfflineModeSetting set before settings opens.
        Robolectric.buildActivity(DashboardActivity_.class,
                DashboardActivity_.intent(mApp).mShowOfflineModeSetting(true).get()).setup();
        SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        // This settings screen has no API host row.
        assertFalse(Host.shown(settings).contains("API host"));

        click(settings, "Send log");
        // The feedback screen is started asynchronously, so the test waits until it appears.
        Host.until(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent feedback = shadowOf(settings).getNextStartedActivity();
        assertEquals(PrmFeedbackActivity_.class.getName(), feedback.getComponent().getClassName());
        Parcelable[] attached = feedback.getParcelableArrayExtra(FeedbackActivity.EXTRA_INITIAL_ATTACHMENTS);
        // Attachments come in a fixed order: the log file at index 0 and the database copy at
        // index 1.
        assertTrue(((Uri) attached[0]).getPath().endsWith("log.txt"));
        assertTrue(((Uri) attached[1]).getPath().endsWith("HockeyApp/xprm.db"));
        // The feedback screen built from the intent shows the signed-in user's name.
        assertTrue(Host.shown(Robolectric.buildActivity(PrmFeedbackActivity_.class, feedback).setup().get()).contains("Ann Field"));

        click(settings, "Offline mode");
        assertTrue(new DefaultPreferences_(mApp).offlineMode().get());
        // With offline mode on, the sync scheduler declines to start a sync.
        assertFalse(com.selrolix.mobile.syncAdapter.SyncScheduler_.getInstance_(mApp).sync());
        // sent once, the log is sent again from a new screen
        SettingsActivity_ again = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        click(again, "Send log");
        // This time nothing is started, and the screen shows the connection-required message.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(Host.shown(again).contains("Internet Connection Required"));
    }

    private static PreferenceFragmentCompat prefs(Activity settings) {
        // This assumes the first fragment of the settings activity is its preference fragment; any
        // other fragment would make the cast fail.
        return (PreferenceFragmentCompat) ((SettingsActivity_) settings).getSupportFragmentManager().getFragments().get(0);
    }

    // Taps the row of the preference with this title
    private static void click(Activity settings, String title) {
        // The tap is located by visible title text anywhere in the window's decor view.
        Host.tap(settings.getWindow().getDecorView(), title);
        Host.until(() -> true);
    }
}
