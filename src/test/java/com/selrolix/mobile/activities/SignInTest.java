/*
 * Follows sign-in from the launcher. launch builds the dashboard from the package's launch intent,
 * keeps the sign-in intent it starts, stops the dashboard and builds the login screen from that
 * intent. signIn fills both fields and presses the button. backToDashboard restarts the dashboard
 * and hands it the login screen's result, so launch must run before it. agreedToEula sets the
 * user's agreement on the server beforehand, and the tests show that this decides whether an
 * agreement dialog follows a good sign-in.
 */
package com.selrolix.mobile.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.selrolix.mobile.Host;
import com.selrolix.mobile.R;
import com.selrolix.mobile.busi.UserBusi_;
import com.selrolix.mobile.network.PrmAccountManager_;
import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.preferences.DefaultPreferences_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in as a user does it: the launcher's dashboard asks for sign-in, the sign-in screen takes a
 * user name and password, and the dashboard comes back signed in with its project list.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private Context mApp;
    /**
     * launch sets these two fields; backToDashboard reuses the dashboard controller and the
     * sign-in intent it started.
     */
    private ActivityController<DashboardActivity_> mDashboard;
    private Intent mSignIn;

    @Before
    public void setUp() throws Exception {
        mApp = Host.start();
    }

    @Test
    public void signInCreatesTheAccountAndLoadsTheProjectList() throws Exception {
        // With the agreement already on the server, the sign-in finishes without a dialog.
        agreedToEula("ann@field.example", "ann-pass-1", true);
        LoginActivity_ login = launch();
        signIn(login, "ann@field.example", "ann-pass-1");
        Host.until(login::isFinishing);
        backToDashboard(login);

        AccountManager accounts = AccountManager.get(mApp);
        // Index 0 is the first account of the app's type, which the sign-in has just created.
        Account account = accounts.getAccountsByType("selrolix.com")[0];
        assertEquals("ann@field.example", account.name);
        // the access token is the auth token, the refresh token the password
        assertEquals("Ann Field", PrmNet_.getInstance_(mApp).getInstanceUser(accounts.peekAuthToken(account, "oauth")).getName());
        assertTrue(PrmNet_.getInstance_(mApp).refreshAccessToken(accounts.getPassword(account)) != null);
        assertEquals("Ann Field", new DefaultPreferences_(mApp).name().get());
        assertEquals("ann@field.example", UserBusi_.getInstance_(mApp).getUser().getId());
        // The project list appears only after the requested sync has run.
        Host.until(() -> Host.runRequestedSync(mApp));
        Host.until(() -> Host.shown(mDashboard.get()).contains("Oak St water loss"));
    }

    @Test
    public void eulaAcceptFinishesSignInAndCancelStays() throws Exception {
        agreedToEula("ann@field.example", "ann-pass-1", false);
        LoginActivity_ login = launch();
        signIn(login, "ann@field.example", "ann-pass-1");
        // The agreement dialog appears after the credentials are accepted; its negative button
        // leaves the screen open and creates no account.
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.until(() -> true);
        assertFalse(login.isFinishing());
        assertFalse(PrmAccountManager_.getInstance_(mApp).hasAccount());

        // A second sign-in shows the dialog again, and accepting it finishes the screen with
        // RESULT_OK and creates the account.
        signIn(login, "ann@field.example", "ann-pass-1");
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(PrmAccountManager_.getInstance_(mApp).hasAccount());
        // the server keeps the agreement: the next sign-in asks no more
        String token = PrmAccountManager_.getInstance_(mApp).getAccessToken();
        assertTrue(PrmNet_.getInstance_(mApp).getInstanceUser(token).getAgreedToEula() != null);
    }

    @Test
    public void eulaAcceptThatCannotReachTheServerSaysSo() throws Exception {
        agreedToEula("ann@field.example", "ann-pass-1", false);
        LoginActivity_ login = launch();
        signIn(login, "ann@field.example", "ann-pass-1");
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The server root is pointed at port 1 on the loopback address after the dialog is up, so
        // only the accept call fails to connect.
        PrmNet_.getInstance_(mApp).setRestClientRootUrl("http://127.0.0.1:1", "http://127.0.0.1:1/api/v1");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(() -> ShadowToast.showedToast(mApp.getString(R.string.error_no_internet)));
        // On that failure the progress view is hidden and the screen stays open for another try.
        assertFalse(login.findViewById(R.id.progress).isShown());
        assertFalse(login.isFinishing());
    }

    @Test
    public void signInRules() throws Exception {
        LoginActivity_ login = launch();
        // an empty field is refused at once, before any call
        signIn(login, "bo@staff.example", "");
        // The empty password is refused without waiting, because the toast is already set when the
        // click returns.
        assertEquals(mApp.getString(R.string.error_wrong_login_password), ShadowToast.getTextOfLatestToast());
        // a wrong password shows the server's reason
        signIn(login, "bo@staff.example", "bo-pass-3");
        Host.until(() -> ShadowToast.showedToast(mApp.getString(R.string.network_login_invalidCredentials)));
        // A refused password leaves no account behind.
        assertFalse(PrmAccountManager_.getInstance_(mApp).hasAccount());

        // once a user signed in, only that user can sign in again: the user name is theirs
        signIn(login, "bo@staff.example", "bo-pass-2");
        Host.until(login::isFinishing);
        // Only the account is removed; the next sign-in screen still fills in this user's name and
        // makes the field unfocusable.
        PrmAccountManager_.getInstance_(mApp).removeAccount(null);
        login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        EditText name = login.findViewById(R.id.dialog_login_username);
        assertEquals("bo@staff.example", name.getText().toString());
        assertFalse(name.isFocusable());
        // Clearing the toasts keeps the earlier invalid-credentials toast from satisfying the wait
        // below.
        ShadowToast.reset();
        // Another user's correct password is refused with the invalid-credentials message.
        signIn(login, "ann@field.example", "ann-pass-1");
        Host.until(() -> ShadowToast.showedToast(mApp.getString(R.string.network_login_invalidCredentials)));
        assertFalse(PrmAccountManager_.getInstance_(mApp).hasAccount());
    }

    private void agreedToEula(String login, String password, boolean agreed) {
        // A token is first obtained by password for that user, then the agreement flag is posted
        // with it.
        PrmNet_.getInstance_(mApp).postAgreedToEula(agreed, PrmNet_.getInstance_(mApp).getAccessToken(login, password, null).getAccessToken());
    }

    // The launcher's screen without an account: it asks for sign-in and waits behind it
    private LoginActivity_ launch() {
        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        mDashboard = Robolectric.buildActivity(DashboardActivity_.class, launch).setup();
        mSignIn = shadowOf(mDashboard.get()).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), mSignIn.getComponent().getClassName());
        // Pausing and stopping the dashboard puts it behind the sign-in screen, as the framework
        // would.
        mDashboard.pause().stop();
        return Robolectric.buildActivity(LoginActivity_.class, mSignIn).setup().get();
    }

    private static void signIn(LoginActivity_ login, String name, String password) {
        ((EditText) login.findViewById(R.id.dialog_login_username)).setText(name);
        ((EditText) login.findViewById(R.id.dialog_login_pwd)).setText(password);
        login.findViewById(R.id.dialog_login_btnLogin).performClick();
    }

    private void backToDashboard(LoginActivity_ login) {
        // The dashboard is restarted and started before the result is delivered, and is resumed
        // only afterwards, following the order of a return from another screen.
        mDashboard.restart().start();
        shadowOf(mDashboard.get()).receiveResult(mSignIn, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        mDashboard.resume();
    }
}
