/*
 * Turns REST failures from authentication requests into string-resource error ids delivered to a
 * RestErrorListener. Every exception is first handed to the listener and then classified. Non-400
 * statuses and 400s with empty bodies get a generic message, 400 bodies are parsed as JSON with
 * error and error_description fields, and I/O access failures go to onIOError. An invalid_grant
 * with a stored account is treated as a refresh failure and also triggers the account manager's
 * unauthorized handling with the activity set earlier; without an account, the description is
 * looked up in the login table. A no-op listener stands in whenever none is set.
 */
package com.selrolix.mobile.network;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.selrolix.mobile.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;

import timber.log.Timber;

@EBean
public class AuthResponseErrorHandler implements RestErrorHandler {

    /**
     * Shared parser used for every 400 response body.
     */
    private static final Gson mGson;

    /**
     * Keys are the exact error_description text of a failed login; a description with no match
     * falls back to the generic message.
     */
    private static final Map<String, Integer> loginErrorIds;
    /**
     * Keyed by the error code itself; invalid_grant is the only entry and the only code looked up
     * here.
     */
    private static final Map<String, Integer> refreshErrorIds;


    static {
        mGson = new Gson();

        loginErrorIds = new HashMap<String, Integer>();
        loginErrorIds.put("Not a valid SelroLix user", R.string.network_login_notFound);
        loginErrorIds.put("invalid_username_or_password", R.string.network_login_invalidCredentials);
        loginErrorIds.put("This grant type is not allowed", R.string.network_login_invalidGrantType);
        loginErrorIds.put("Must specify one or more valid scopes", R.string.network_login_grantScopes);
        loginErrorIds.put("This client is has requested some scopes that are not allowed", R.string.network_login_grantScopesNotAllowed);
        loginErrorIds.put("Instance locked", R.string.network_login_instanceLocked);

        refreshErrorIds = new HashMap<String, Integer>();
        refreshErrorIds.put("invalid_grant", R.string.network_refresh_invalidToken);
    }

    /**
     * Stays null until setActivity is called, and is passed as is to the account manager when a
     * stored account is rejected.
     */
    private Activity mActivity;

    /**
     * Filled in by the generated subclass's init_ with the shared account manager instance.
     */
    @Bean
    PrmAccountManager mPrmAccountManager;

    /**
     * Default initialization of the Listener
     */
    private RestErrorListener mRestErrorListener = new NullRestErrorListener();

    /**
     * Callback method which is triggered when an error occurs during a Rest operation (I/O
     * error, bad HTTP status code, ...).
     *
     * @param nestedRuntimeException Exception
     */
    @Override
    public void onRestClientExceptionThrown(NestedRuntimeException nestedRuntimeException) {
        // The exception is handed to the listener before any onError or onIOError callback runs.
        mRestErrorListener.setNestedRuntimeException(nestedRuntimeException);

        if (nestedRuntimeException instanceof HttpStatusCodeException) {
            handleHttpStatusCodeException((HttpStatusCodeException) nestedRuntimeException);
        } else if (nestedRuntimeException instanceof ResourceAccessException) {
            handleResourceAccessException((ResourceAccessException) nestedRuntimeException);
        } else {
            Timber.e(nestedRuntimeException, "AuthResponseError = Unhandled Exception");
            mRestErrorListener.onError(R.string.network_unhandled_exception);
        }
    }

    private void handleHttpStatusCodeException(HttpStatusCodeException nestedRuntimeException) {
        String responseString = nestedRuntimeException.getResponseBodyAsString();
        // Only 400 responses carry a parseable auth error; any other status, e.g. 401 or 500, gets
        // the generic message.
        if (HttpStatus.BAD_REQUEST != nestedRuntimeException.getStatusCode()) {
            Timber.e(nestedRuntimeException, "AuthResponseError = Unhandled status code: %s %s",
                    nestedRuntimeException.getStatusCode(),
                    String.valueOf(responseString));
            mRestErrorListener.onError(R.string.network_unhandled_exception);
        } else if (responseString.isEmpty()) {
            Timber.e(nestedRuntimeException, "AuthResponseError = Response body is empty");
            mRestErrorListener.onError(R.string.network_unhandled_exception);
        } else {
            JsonError jsonError = mGson.fromJson(responseString, JsonError.class);
            String error = jsonError.getError();
            // Example: body
            // {"error":"invalid_grant","error_description":"invalid_username_or_password"} with no
            // stored account yields network_login_invalidCredentials; any other error value
            // reaches the generic branch below.
            if ("invalid_grant".equals(error)) {
                // With a stored account, invalid_grant means the saved grant was rejected; the
                // error is reported before the account manager handles the unauthorized state.
                if (mPrmAccountManager.hasAccount()) {
                    Timber.i("AuthResponseError = Account is no longer valid, removing account");
                    mRestErrorListener.onError(refreshErrorIds.get(error));
                    mPrmAccountManager.handleUnauthorized(mActivity);
                } else if (loginErrorIds.containsKey(jsonError.getErrorDescription())) {
                    mRestErrorListener.onError(loginErrorIds.get(jsonError.getErrorDescription()));
                } else {
                    Timber.e(nestedRuntimeException, "AuthResponseError = Unhandled Response Body Error: %s", error);
                    mRestErrorListener.onError(R.string.network_unhandled_exception);
                }
            } else {
                Timber.e(nestedRuntimeException, "AuthResponseError = Unhandled Response Body Error: %s", error);
                mRestErrorListener.onError(R.string.network_unhandled_exception);
            }
        }
    }

    private void handleResourceAccessException(ResourceAccessException nestedRuntimeException) {
        // Only messages starting with the I/O error prefix count as connectivity failures; other
        // access exceptions get the generic message.
        if (nestedRuntimeException.getMessage().startsWith("I/O error:")) {
            mRestErrorListener.onIOError(nestedRuntimeException);
        } else {
            Timber.e(nestedRuntimeException, "AuthResponseError = Unhandled ResourceAccessException");
            mRestErrorListener.onError(R.string.network_unhandled_exception);
        }
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Allows the listener to act on errors
     *
     * @param restErrorListener null listener can be passed in to indicate that listener should be null
     */
    public void setRestErrorListener(RestErrorListener restErrorListener) {
        // Null becomes the no-op listener, so mRestErrorListener is never null and the handlers
        // call it without checks.
        if (restErrorListener == null) {
            mRestErrorListener = new NullRestErrorListener();
        } else {
            mRestErrorListener = restErrorListener;
        }
    }

    /**
     * Passes null for both constructor arguments and overrides onError, onIOError and onToastError
     * to only log at debug level.
     */
    private class NullRestErrorListener extends RestErrorListener {

        public NullRestErrorListener() {
            super(null, null);
        }

        @Override
        protected void onToastError(int id) {
            Timber.d("AuthResponseError = There is no listener available");
        }

        @Override
        public void onIOError(Exception exception) {
            Timber.d("AuthResponseError = There is no listener available");
        }

        @Override
        public void onError(int id) {
            Timber.d("AuthResponseError = There is no listener available");
        }
    }

    /**
     * Gson target for a 400 body; fields stay null when the JSON lacks them, so a missing error
     * falls to the unhandled branch.
     */
    private class JsonError {

        @SerializedName("error")
        private String mError;

        @SerializedName("error_description")
        private String mErrordescription;

        public String getError() {
            return mError;
        }

        public String getErrorDescription() {
            return mErrordescription;
        }
    }

}
