/*
 * Each method looks the account up afresh through AccountUtils.findAccount, so nothing about the
 * account is cached between calls. A missing account turns every method into a no-op or a null or
 * false result. Tokens are read and written through AccountManager, and syncs are requested and
 * checked through ContentResolver under AUTHORITY. handleUnauthorized clears the tokens and then
 * removes the account. When an activity is given, removal ends at the authenticator's sign-in
 * flow.
 */
package com.selrolix.mobile.network;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.selrolix.mobile.network.account.AccountUtils;
import com.selrolix.mobile.network.oauth.Token;
import com.selrolix.mobile.syncAdapter.SyncOptions;

import timber.log.Timber;

/**
 * The signed-in account: its OAuth tokens (the access token is the account's auth token, the
 * refresh token its password), its removal and the syncs requested for it.
 */
public class PrmAccountManager {
    /**
     * Account type passed to AccountManager when a token is invalidated and when the account is
     * added again after removal.
     */
    public static final String ACCOUNT_TYPE = "selrolix.com";
    public static final String AUTH_TOKEN_TYPE = "oauth";
    /**
     * Sync authority used both to request a sync and to ask whether one is running.
     */
    public static final String AUTHORITY = "com.selrolix.mobile.provider";

    private final AccountManager mAccountManager;

    public PrmAccountManager(Context context) {
        mAccountManager = AccountManager.get(context);
    }

    public Account getAccount() {
        return AccountUtils.findAccount(mAccountManager);
    }

    public boolean hasAccount() {
        return getAccount() != null;
    }

    public String getAccountName() {
        Account account = getAccount();
        return account == null ? null : account.name;
    }

    public String getAccessToken() {
        Account account = getAccount();
        // peekAuthToken only reads the cached token and never starts the authenticator, so it
        // gives null when none is stored instead of opening sign-in.
        return account == null ? null : mAccountManager.peekAuthToken(account, AUTH_TOKEN_TYPE);
    }

    public String getRefreshToken() {
        Account account = getAccount();
        return account == null ? null : mAccountManager.getPassword(account);
    }

    /**
     * Overwrites both tokens together. With no account the token is dropped; with an account,
     * token must not be null.
     */
    public void setToken(Token token) {
        Account account = getAccount();
        if (account != null) {
            mAccountManager.setAuthToken(account, AUTH_TOKEN_TYPE, token.getAccessToken());
            mAccountManager.setPassword(account, token.getRefreshToken());
        }
    }

    public void requestSync(SyncOptions syncOptions) {
        Account account = getAccount();
        if (account == null) {
            Timber.w("PrmAccountManager = No account, sync not requested");
            return;
        }
        Bundle extras = new Bundle();
        // The manual and expedited flags make the sync run now, ignoring sync settings and
        // backoff, rather than waiting for the scheduler.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        // SyncAdapter rebuilds SyncOptions from this same bundle of extras.
        syncOptions.writeToBundle(extras);
        ContentResolver.requestSync(account, AUTHORITY, extras);
    }

    public boolean syncStatus() {
        Account account = getAccount();
        // True only while a sync for this account and authority is running; false when there is no
        // account.
        return account != null && ContentResolver.isSyncActive(account, AUTHORITY);
    }

    /**
     * Forgets both tokens, so the account can no longer reach the server until it signs in again.
     */
    public void invalidateOAuthRefreshToken() {
        Account account = getAccount();
        if (account != null) {
            // The cached access token is invalidated by its value, then the password that holds
            // the refresh token is cleared.
            mAccountManager.invalidateAuthToken(ACCOUNT_TYPE, mAccountManager.peekAuthToken(account, AUTH_TOKEN_TYPE));
            mAccountManager.clearPassword(account);
        }
    }

    public void handleUnauthorized(Activity activity) {
        // Both tokens are cleared at once, while the removal below finishes later through its
        // callback.
        invalidateOAuthRefreshToken();
        removeAccount(activity);
    }

    /**
     * Removes the account; with an activity, then asks the authenticator to sign in again.
     */
    public void removeAccount(final Activity activity) {
        Account account = getAccount();
        if (account == null) {
            return;
        }
        Timber.i("PrmAccountManager = Removing account");
        // Removal is asynchronous. With no activity the callback does nothing, so a background
        // caller just loses the account.
        mAccountManager.removeAccount(account, activity, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                if (activity != null) {
                    // Adding the account again goes to Authenticator.addAccount, whose answer is
                    // the login screen, started from the given activity.
                    mAccountManager.addAccount(ACCOUNT_TYPE, AUTH_TOKEN_TYPE, null, null, activity, null, null);
                }
            }
        }, null);
    }
}
