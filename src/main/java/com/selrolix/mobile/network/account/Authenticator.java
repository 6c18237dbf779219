/*
 * Adding an account and asking for a token both answer with the same login intent. That intent
 * carries the caller's response so the login screen can report back. Confirming credentials and
 * asking for a token label return null. Editing properties, updating credentials and feature
 * checks throw UnsupportedOperationException. The account manager reaches this class through
 * AuthenticatorService's binder.
 */
package com.selrolix.mobile.network.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selrolix.mobile.activities.LoginActivity_;

/**
 * Authenticator for "selrolix.com" accounts: LoginActivity_ signs in, creates the account and hands
 * its result back through the response it is given.
 */
public class Authenticator extends AbstractAccountAuthenticator {

    private final Context mContext;

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        return signIn(response);
    }

    // Signing in is the only way to an account or a token: the answer is the login screen
    private Bundle signIn(AccountAuthenticatorResponse response) {
        // mContext is the context given at construction, which AuthenticatorService supplies as
        // itself.
        Intent intent = LoginActivity_.intent(mContext).get();
        // The response rides in the intent so the login screen, not this method, completes the
        // request. Returning it under KEY_INTENT tells the account manager to start that screen.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // AbstractAccountAuthenticator reports this exception back to the caller as an unsupported
        // operation.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        // No stored token is returned here, so any caller asking for a token gets the login
        // intent. PrmAccountManager reads stored tokens with peekAuthToken instead.
        return signIn(response);
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        throw new UnsupportedOperationException();
    }
}
