/*
 * Signs a user in and registers the outcome as an Android account for an AccountManager caller.
 * onCreate loads any stored user, removes the account AccountUtils finds and builds a shared error
 * listener; onStart sets up the LoginView, prefilling the login from the stored user. A login
 * press fetches an access token and instance user on a background thread, shows a EULA dialog when
 * agreement is needed, and on success adds the account with its tokens, hands the result bundle
 * back and finishes. Every failure path ends in onFailed, which shows a styled toast.
 */
package com.selrolix.mobile.activities;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.selrolix.mobile.R;
import com.selrolix.mobile.analytics.PrmScreen;
import com.selrolix.mobile.analytics.Tracker;
import com.selrolix.mobile.busi.UserBusi;
import com.selrolix.mobile.data.User;
import com.selrolix.mobile.network.PrmAccountManager;
import com.selrolix.mobile.network.PrmNet;
import com.selrolix.mobile.network.RestErrorListener;
import com.selrolix.mobile.network.account.AccountUtils;
import com.selrolix.mobile.network.oauth.AgreedToEulaTokenAndInstanceUser;
import com.selrolix.mobile.network.oauth.Token;
import com.selrolix.mobile.permissions.PrmPermissionManager;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.utils.PrmConnectivityManager;
import com.selrolix.mobile.views.LoginView;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.sharedpreferences.Pref;

@SuppressLint("Registered")
@EActivity
public class LoginActivity extends AccountAuthenticatorActivity implements LoginView.Listener{

    /**
     * mLogin comes from the stored user when one exists, otherwise from the typed text on each
     * press; both credentials are read later by the background tasks.
     */
    private String mLogin = null;
    private String mPassword = null;
    /**
     * Decides whether the login field is prefilled and locked to the stored id, and whether a new
     * User is saved after a successful login.
     */
    private boolean mUserExists;

    private RestErrorListener mRestErrorListener;
    private LoginView mLoginView;
    private AccountManager mAccountManager;
    private User mUser;

    @Bean
    PrmNet mPrmNet;

    @Bean
    UserBusi mUserBusi;

    @Bean
    Tracker mTracker;

    @Bean
    PrmConnectivityManager mPrmConnectivityManager;

    @Pref
    DefaultPreferences_ mDefaultPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        mUser = mUserBusi.getUser();
        mUserExists = mUser != null;
        setupAccount();
        setupRestErrorListener();
    }

    // Any existing account is removed so that a new login replaces it.
    private void setupAccount() {
        mAccountManager = AccountManager.get(this);

        Account account = AccountUtils.findAccount(mAccountManager);
        if (account != null) {
            mAccountManager.removeAccount(account, null, null);
        }
    }

    private void setupRestErrorListener() {
        // The failure callback hides the progress indicator before showing the message; it
        // dereferences mLoginView, which is only assigned in onStart.
        mRestErrorListener = new RestErrorListener(this, mPrmConnectivityManager, new RestErrorListener.OnFailRunnable() {
            @Override
            public void run(int errorMessageResId) {
                mLoginView.setProgressVisibility(false);
                onFailed(errorMessageResId);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so after a restart the view is reinitialized and mLogin is reset
        // from the stored user.
        setupView();
    }

    private void setupView(){
        mLoginView = (LoginView) findViewById(R.id.loginView);
        if (mUserExists) {
            mLoginView.initializeView(this, true);
            mLoginView.setLoginTextView(mUser.getId());

            // Because mLogin is set here, onLoginPressed ignores whatever login text is typed for
            // an existing user.
            mLogin = mUser.getId();
        } else {
            mLoginView.initializeView(this, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.screenView(PrmScreen.LOGIN);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // When the activity comes back from being stopped and an account is now found, there is
        // nothing left to log in, so it closes.
        finishOnHasAccount();
    }

    private void finishOnHasAccount() {
        if (AccountUtils.findAccount(mAccountManager) != null) {
            finish();
        }
    }

    @Override
    public void onLoginPressed(String login, String password) {
        if (!mUserExists) {
            mLogin = login;
        }
        mPassword = password;

        // Null or empty credentials never reach the network; for example login "bob" with password
        // "" goes straight to the wrong-login message.
        if (mLogin != null && !mLogin.isEmpty() && mPassword != null && !mPassword.isEmpty()) {
            new AsyncTask<Integer, Void, AgreedToEulaTokenAndInstanceUser>() {
                protected AgreedToEulaTokenAndInstanceUser doInBackground(Integer... args) {
                    return getAgreedToEulaToken();
                }

                protected void onPostExecute(AgreedToEulaTokenAndInstanceUser agreedToEulaTokenAndUser) {
                    // getAgreedToEulaToken pairs a null token with a null user, so a failed token
                    // request lands in the no-internet branch here.
                    if (agreedToEulaTokenAndUser.getToken() != null && agreedToEulaTokenAndUser.getUser() != null) {
                        if (agreedToEulaTokenAndUser.NeedsToAgreeToEula()) {
                            displayEulaAlert();
                        } else {
                            onSuccess(agreedToEulaTokenAndUser);
                        }
                    } else {
                        mRestErrorListener.onError(R.string.error_no_internet);
                    }
                }
            }.execute();
        } else {
            mLoginView.setProgressVisibility(false);
            mLoginView.removePassword();

            onFailed(R.string.error_wrong_login_password);
        }
    }

    /**
     * The instance user is only requested once a token exists, since its access token is needed
     * for that call.
     */
    private  AgreedToEulaTokenAndInstanceUser getAgreedToEulaToken(){
        Token accessToken = mPrmNet.getAccessToken(mLogin, mPassword, mRestErrorListener);

        return  (accessToken == null)
                ? new AgreedToEulaTokenAndInstanceUser(accessToken, null)
                : new AgreedToEulaTokenAndInstanceUser(accessToken , mPrmNet.getInstanceUser(accessToken.getAccessToken()));
    }

    private void displayEulaAlert() {
        AlertDialog eulaDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.alert_dialog_get_eula_title)
                .setMessage(R.string.alert_dialog_get_eula_message)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Progress is shown again because the show listener hid it when the dialog
                        // appeared.
                        mLoginView.setProgressVisibility(true);

                        new AsyncTask<Integer, Void, AgreedToEulaTokenAndInstanceUser>() {
                            protected AgreedToEulaTokenAndInstanceUser doInBackground(Integer... args) {
                                // The token is requested a second time with the same stored
                                // credentials rather than reusing the first one.
                                return agreeToEulaAndGetInstanceUser();
                            }

                            protected void onPostExecute(AgreedToEulaTokenAndInstanceUser agreedToEulaTokenAndUser) {
                                // A null result means the token request failed inside
                                // agreeToEulaAndGetInstanceUser.
                                if (agreedToEulaTokenAndUser != null && agreedToEulaTokenAndUser.getUser() != null) {
                                    onSuccess(agreedToEulaTokenAndUser);
                                } else {
                                    mRestErrorListener.onError(R.string.error_no_internet);
                                }
                            }
                        }.execute();
                    }
                })
                .setNegativeButton(R.string.picker_cancel, null)
                .create();
        eulaDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Hides the progress started by the login press so it does not keep spinning
                // behind the dialog.
                mLoginView.setProgressVisibility(false);
            }


        });
        eulaDialog.show();
    }

    private AgreedToEulaTokenAndInstanceUser agreeToEulaAndGetInstanceUser() {
        Token token = mPrmNet.getAccessToken(mLogin, mPassword, mRestErrorListener);
        if (token == null) {
            return null;
        }

        // The agreement is posted before the instance user is fetched, so the user returned
        // reflects the accepted EULA.
        mPrmNet.postAgreedToEula(true, token.getAccessToken());

        return new AgreedToEulaTokenAndInstanceUser(token , mPrmNet.getInstanceUser(token.getAccessToken()));
    }

    private void onSuccess(AgreedToEulaTokenAndInstanceUser tokenAndInstanceUser) {
        if (tokenAndInstanceUser != null) {
            createAccount(tokenAndInstanceUser);
            Intent intent = new Intent();
            // The bundle carries the access token as the auth token and the refresh token as the
            // password, matching what createAccount stores.
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, mLogin);
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, PrmAccountManager.ACCOUNT_TYPE);
            intent.putExtra(AccountManager.KEY_AUTHTOKEN, tokenAndInstanceUser.getToken().getAccessToken());
            intent.putExtra(AccountManager.KEY_PASSWORD, tokenAndInstanceUser.getToken().getRefreshToken());
            // The authenticator result goes to the AccountManager request that opened this
            // activity, while setResult serves a caller that started it for a result.
            setAccountAuthenticatorResult(intent.getExtras());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void createAccount(AgreedToEulaTokenAndInstanceUser tokenAndInstanceUser) {
        // The account name is the login id, under the app's single account type.
        final Account account = new Account(mLogin, PrmAccountManager.ACCOUNT_TYPE);

        // The refresh token is stored as the account password here and set again by setPassword;
        // the access token is stored under the "oauth" token type.
        mAccountManager.addAccountExplicitly(account, tokenAndInstanceUser.getToken().getRefreshToken(), null);
        mAccountManager.setAuthToken(account, "oauth", tokenAndInstanceUser.getToken().getAccessToken());
        mAccountManager.setPassword(account, tokenAndInstanceUser.getToken().getRefreshToken());
        PrmPermissionManager.getInstance().setAccountPermissions(account);
        // Saves the instance user's display name to preferences; it is the only part of the
        // instance user kept.
        mDefaultPreferences.edit().name().put(tokenAndInstanceUser.getUser().getName()).apply();
        // A local User is created only on the first login; a returning user keeps the stored
        // record.
        if (!mUserExists) {
            mUserBusi.saveUser(new User(mLogin));
        }
    }

    private void onFailed(int message) {
        // Only wrong credentials clear the password field; network errors leave it for a retry.
        if (message == R.string.error_wrong_login_password) {
            mLoginView.removePassword();
        }

        // A custom view replaces the toast's default one, so the message is set both on the toast
        // and on this view.
        TextView textView = new TextView(this);
        textView.setId(R.id.text);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Resources resources = getResources();
        textView.setPadding(20, 12, 20, 12);
        textView.setBackground(resources.getDrawable(R.drawable.bg_tablepanel));
        textView.setText(resources.getText(message));
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setView(textView);
        // Anchors the toast at the top, shifted down by an offset supplied by the login view.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, mLoginView.getToastYOffset());
        toast.show();
    }
}
