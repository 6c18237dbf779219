/*
 * Maps REST failures on regular API calls to string-resource error ids for an optional
 * RestErrorListener, with side effects for some HTTP statuses. A 401 invalidates the stored
 * refresh token. A 403 whose message mentions a locked instance does the same with a lock-specific
 * message, and a 403 mentioning an old version header opens an overlay asking for an update. With
 * no listener set, errors are dropped, but token invalidation and the update screen still happen.
 */
package com.selrolix.mobile.network;

import android.content.Context;
import android.content.Intent;

import com.selrolix.mobile.R;
import com.selrolix.mobile.activities.OverlayActivity;
import com.selrolix.mobile.busi.ProjectBusi;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;

import timber.log.Timber;

@EBean
public class CustomResponseErrorHandler implements RestErrorHandler {

    /**
     * Both beans are filled in by the generated subclass's init_ after the constructor runs, so
     * they are null inside the constructor.
     */
    @Bean
    PrmAccountManager mPrmAccountManager;
    @Bean
    ProjectBusi mProjectBusi;

    private final Context mContext;

    private RestErrorListener mRestErrorListener;

    public CustomResponseErrorHandler(Context context) {
        mContext = context;
    }

    /**
     * On Rest Client Exception
     *
     * @param nestedRuntimeException exception
     */
    @Override
    public void onRestClientExceptionThrown(NestedRuntimeException nestedRuntimeException) {

        if (nestedRuntimeException instanceof HttpStatusCodeException) {
            handleHttpStatusCodeException((HttpStatusCodeException) nestedRuntimeException);
        } else if (nestedRuntimeException instanceof ResourceAccessException) {
            handleResourceAccessException((ResourceAccessException) nestedRuntimeException);
        } else {
            handleUnhandledException(nestedRuntimeException);
        }
    }

    private void handleHttpStatusCodeException(HttpStatusCodeException ex) {
        HttpStatus code = ex.getStatusCode();

        // Default for every status not matched below; e.g. a 500 or a 403 with an unrecognized
        // message keeps it, and the old-version 403 also reports it after launching the update
        // screen.
        int errorMessageId = R.string.network_rest_unhandledException;
        if (HttpStatus.UNAUTHORIZED == code) {
            errorMessageId = R.string.network_rest_unauthorizedRequest;
            mPrmAccountManager.invalidateOAuthRefreshToken();
        } else if (HttpStatus.FORBIDDEN == code) {

            if (ex.getMessage().contains("Instance is locked")) {
                errorMessageId = R.string.network_rest_mdmRestrictLock;
                mPrmAccountManager.invalidateOAuthRefreshToken();
            } else if (ex.getMessage().contains("Old x-prm-androidVersion")) {
                startUpdateActivity();
            }
        }

        // Logged for every status, including the recognized ones, before the listener check.
        Timber.e(ex, "onRestClientException = Unhandled status code exception occurred");
        if (mRestErrorListener != null) {
            mRestErrorListener.onError(errorMessageId);
        }
    }

    private void handleResourceAccessException(ResourceAccessException ex) {
        // Request to server timed out or lost internet connection
        if (mRestErrorListener != null) {
            // Unlike the HTTP path, nothing here is logged when no listener is set.
            if (ex.getMessage().startsWith("I/O error:")) {
                mRestErrorListener.onIOError(ex);
            } else {
                Timber.e(ex, "RestResponseError = Unhandled ResourceAccessException");
                mRestErrorListener.onError(R.string.network_unhandled_exception);
            }
        }
    }

    private void handleUnhandledException(Exception ex) {
        // With no listener, the exception is neither reported nor logged.
        if (mRestErrorListener != null) {
            Timber.e(ex, "onRestClientException = Unhandled exception occurred");
            mRestErrorListener.onError(R.string.network_rest_unhandledException);
        }
    }

    private void startUpdateActivity() {
        Intent intent = new Intent(mContext, OverlayActivity.class);
        // The stored context is the application context, which has no task of its own, so NEW_TASK
        // is required to start an activity from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("Overlay Message", mContext.getResources().getString(R.string.prm_must_update_message));
        intent.putExtra("Overlay Addition", "Google Play Store");

        mContext.startActivity(intent);
    }

    public void setRestErrorListener(RestErrorListener restErrorListener) {
        mRestErrorListener = restErrorListener;
    }
}
