/*
 * Reports REST failures to the user on the activity's UI thread, either as a long toast near the
 * top of the screen or by passing the message's string resource id to an optional OnFailRunnable.
 * onError shows a given message id. onIOError first asks the connectivity manager whether network
 * work should go ahead and shows a "no internet" message if it should not; otherwise it logs the
 * exception and shows a generic network error. Both paths post a runnable and end in onToastError,
 * so the toast is always built on the UI thread.
 */
package com.selrolix.mobile.network;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import com.selrolix.mobile.R;
import com.selrolix.mobile.utils.PrmConnectivityManager;

import org.springframework.core.NestedRuntimeException;

import timber.log.Timber;

public class RestErrorListener {

    /**
     * Receives the string resource id of the message in place of the toast, so a caller can show
     * the error its own way.
     */
    public interface OnFailRunnable {
        void run(int id);
    }

    private final Activity mActivity;
    private final PrmConnectivityManager mPrmConnectivityManager;
    private NestedRuntimeException mNestedRuntimeException;
    private final OnFailRunnable mOnFail;

    public RestErrorListener(Activity activity, PrmConnectivityManager prmConnectivityManager) {
        mActivity = activity;
        mPrmConnectivityManager = prmConnectivityManager;
        mOnFail = null;
    }

    public RestErrorListener(Activity activity, PrmConnectivityManager prmConnectivityManager, OnFailRunnable onFail) {
        mActivity = activity;
        mPrmConnectivityManager = prmConnectivityManager;
        mOnFail = onFail;
    }

    public void setNestedRuntimeException(NestedRuntimeException e) {
        mNestedRuntimeException = e;
    }

    public void onError(final int errorMessageId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onToastError(errorMessageId);
            }
        });

    }

    public void onIOError(final Exception e)  {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs inside the posted runnable, so it reflects connectivity when the
                // UI thread gets to it, not when the error was reported.
                if (!mPrmConnectivityManager.shouldPerformNetworkOperation()) {
                    onToastError(R.string.no_internet_connection);
                } else {
                    Timber.e(e, "%s Unknown IO Error", mActivity.getLocalClassName());
                    onToastError(R.string.error_unknown_network_error);
                }
            }
        });
    }

    /**
     * When a callback was supplied it gets the id and no toast is shown; the two-argument
     * constructor leaves it null, so the toast is used.
     */
    void onToastError(int errorMessageId) {
        if(mOnFail != null) {
            mOnFail.run(errorMessageId);
        } else {
            Toast toast = Toast.makeText(mActivity, errorMessageId, Toast.LENGTH_LONG);
            // The y offset of 180 is in pixels and moves the toast down from the top edge.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 180);
            toast.show();
        }
    }
}
