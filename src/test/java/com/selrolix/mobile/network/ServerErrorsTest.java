/*
 * Starts the app through Host and checks what the user meets when requests fail or are refused.
 * One test shows that instance forms survive a failed download and that the update flag stays set.
 * The other walks three refusals in order on the same app. Revoked tokens remove the account and
 * lead to the sign-in screen, a locked instance shows a toast, and an app version code of 0 opens
 * the must-update overlay.
 */
package com.selrolix.mobile.network;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.selrolix.mobile.Host;
import com.selrolix.mobile.R;
import com.selrolix.mobile.TestApp;
import com.selrolix.mobile.activities.DashboardActivity_;
import com.selrolix.mobile.activities.LoginActivity_;
import com.selrolix.mobile.activities.OverlayActivity;
import com.selrolix.mobile.busi.FormBusi_;
import com.selrolix.mobile.busi.InstanceDataBusi_;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.syncAdapter.SyncScheduler_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the user meets when the server refuses the app's requests. */
@RunWith(RobolectricTestRunner.class)
public class ServerErrorsTest {
    private Context mApp;

    @Before
    public void setUp() throws Exception {
        mApp = Host.start();
    }

    @Test
    public void formsTheServerFailsToDeliverAreKeptAndAskedForAgain() {
        TestApp.signIn(mApp, "ann@field.example", "ann-pass-1");
        // The first download succeeds, so a form is stored locally before the failure.
        assertTrue(InstanceDataBusi_.getInstance_(mApp).ensureInstanceForms());
        DefaultPreferences_ prefs = new DefaultPreferences_(mApp);
        prefs.instanceFormsNeedUpdate().put(true);
        // Points both REST roots at port 1 on the local host; the false result below shows the
        // request does not succeed there.
        PrmNet_.getInstance_(mApp).setRestClientRootUrl("http://127.0.0.1:1", "http://127.0.0.1:1/api/v1");
        assertFalse(InstanceDataBusi_.getInstance_(mApp).ensureInstanceForms());
        // The flag stays set so the forms are asked for again, and the form stored earlier is
        // still present.
        assertTrue(prefs.instanceFormsNeedUpdate().get());
        assertFalse(FormBusi_.getInstance_(mApp).formIsMissing("88888888-0000-4000-8000-000000000001"));
    }

    @Test
    public void refusedTokensLeadToSignInALockedInstanceIsToldAndAnOldVersionMustUpdate() {
        // 401: the server no longer knows the account's tokens
        TestApp.signIn(mApp, "ann@field.example", "ann-pass-1");
        Robolectric.buildActivity(DashboardActivity_.class).setup();
        Host.until(() -> Host.runRequestedSync(mApp));
        AccountManager accounts = AccountManager.get(mApp);
        Account account = PrmAccountManager_.getInstance_(mApp).getAccount();
        // Both the access token and the refresh token kept as the password are overwritten, so
        // neither the request nor a refresh can succeed.
        accounts.setAuthToken(account, PrmAccountManager.AUTH_TOKEN_TYPE, "revoked");
        accounts.setPassword(account, "revoked");
        SyncScheduler_.getInstance_(mApp).sync(true, true);
        Host.until(() -> Host.runRequestedSync(mApp));
        Host.until(() -> ShadowToast.showedToast(mApp.getString(R.string.network_refresh_invalidToken)));
        // The refused refresh removes the account, so a newly started dashboard hands over to the
        // login activity.
        assertFalse(PrmAccountManager_.getInstance_(mApp).hasAccount());
        DashboardActivity_ next = Robolectric.buildActivity(DashboardActivity_.class).setup().get();
        assertEquals(LoginActivity_.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());

        // 403 from a locked instance
        TestApp.signIn(mApp, "cy@locked.example", "cy-pass-3");
        Robolectric.buildActivity(DashboardActivity_.class).setup();
        Host.until(() -> Host.runRequestedSync(mApp));
        Host.until(() -> ShadowToast.showedToast(mApp.getString(R.string.network_rest_mdmRestrictLock)));

        // 403 for an app version the server no longer serves
        PrmAccountManager_.getInstance_(mApp).removeAccount(null);
        TestApp.signIn(mApp, "ann@field.example", "ann-pass-1");
        // Version code 0 is what draws the 403 in this part.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).versionCode = 0;
        Robolectric.buildActivity(DashboardActivity_.class).setup();
        // Waits until some activity is started, then checks that it is the overlay carrying the
        // must-update message.
        Host.until(() -> shadowOf((Application) mApp).peekNextStartedActivity() != null);
        Intent overlay = shadowOf((Application) mApp).getNextStartedActivity();
        assertEquals(OverlayActivity.class.getName(), overlay.getComponent().getClassName());
        assertEquals(mApp.getString(R.string.prm_must_update_message), overlay.getStringExtra("Overlay Message"));
    }
}
