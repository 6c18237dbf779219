/*
 * Bound service through which the account manager reaches Authenticator. Each service creation
 * makes one authenticator, and every bind returns its binder.
 */
package com.selrolix.mobile.network.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {

    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
