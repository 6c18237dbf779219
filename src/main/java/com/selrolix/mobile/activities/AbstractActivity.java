/*
 * Base screen that holds the preference, connectivity, account and network helpers, which a
 * subclass assigns before this onCreate runs. When the account manager reports no account, it
 * sends the user to sign in. Sign-in goes through the platform AccountManager, or under
 * Robolectric straight to LoginActivity_ for a result. Both routes meet in onSignInDone, which
 * recreates the screen once an account exists and finishes it otherwise. Keyboard helpers for
 * subclasses also live here.
 */
package com.selrolix.mobile.activities;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.selrolix.mobile.network.PrmAccountManager;
import com.selrolix.mobile.network.PrmNet;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.utils.App;
import com.selrolix.mobile.utils.PrmConnectivityManager;

import timber.log.Timber;

@SuppressLint("Registered")
public abstract class AbstractActivity extends AppCompatActivity {

    /**
     * Only the Robolectric route uses this code, so that onActivityResult can recognise the login
     * screen's answer.
     */
    private static final int REQUEST_SIGN_IN = 4242;

    protected DefaultPreferences_ mPrefs;

    protected PrmConnectivityManager mPrmConnectivityManager;

    protected PrmAccountManager mPrmAccountManager;

    protected PrmNet mPRMNet;

    /**
     * Empty hook that subclasses call once their fields are assigned; AbstractLineItemActivity
     * overrides it to load its project and line item.
     */
    void afterInject() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screens that are not injected (no _ class) are only reached once signed in
        if (mPrmAccountManager != null && !mPrmAccountManager.hasAccount()) {
            signIn();
        }
    }

    // Leads the user to sign-in through the account authenticator, whose answer is LoginActivity_
    private void signIn() {
        Timber.i("No account, signing in");
        if (App.isRobolectric()) {
            LoginActivity_.intent(this).startForResult(REQUEST_SIGN_IN);
        } else {
            // Passing this activity lets the account manager open the authenticator's screen
            // itself. The callback fires when that flow ends, whether an account was added or not,
            // and it ignores the future because onSignInDone checks the account again.
            AccountManager.get(this).addAccount(PrmAccountManager.ACCOUNT_TYPE, "oauth", null, null, this,
                    new AccountManagerCallback<Bundle>() {
                        @Override
                        public void run(AccountManagerFuture<Bundle> future) {
                            onSignInDone();
                        }
                    }, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SIGN_IN) {
            onSignInDone();
        }
    }

    // Signed in: the screen starts again with the account; cancelled: the screen closes
    private void onSignInDone() {
        // The account itself is checked rather than a result code, so both sign-in routes decide
        // the same way.
        if (mPrmAccountManager.hasAccount()) {
            recreate();
        } else {
            finish();
        }
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        // With no focused view there is no window token to close the keyboard from, so nothing
        // happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
