/*
 * Keeps one lazily created PrmNet per process. On the first call, getInstance_ builds it from the
 * application context, assigns preferences, error handlers, the business object and the three REST
 * clients, then calls initError so handlers and root URLs are set before it is returned. Later
 * calls return the same instance.
 */
package com.selrolix.mobile.network;

import android.content.Context;

import com.selrolix.mobile.busi.InstanceDataBusi_;
import com.selrolix.mobile.preferences.DefaultPreferences_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PrmNet_ extends PrmNet {
    private static PrmNet_ instance_;
    private Context context_;

    private PrmNet_(Context context) {
        this.context_ = context;
    }

    public static PrmNet_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is detached while the instance is built and put back
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Using the application context keeps this long-lived instance from holding an
            // Activity.
            instance_ = new PrmNet_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        this.mPrefs = new DefaultPreferences_(this.context_);
        this.mErrorHandler = CustomResponseErrorHandler_.getInstance_(this.context_);
        this.mAuthResponseErrorHandler = AuthResponseErrorHandler_.getInstance_(this.context_);
        this.mInstanceDataBusi = InstanceDataBusi_.getInstance_(this.context_);
        this.mRestClient = new PrmRestClient_(this.context_);
        this.mRestClientNoAuth = new PrmRestClientNoAuth_(this.context_);
        this.mFileRestClient = new PrmFileRestClient_(this.context_);
        initError();
    }
}
