/*
 * Provides one lazily created ProjectSummaryBusi for the whole process, bound to the application
 * context. It fills the network, project and connectivity fields right after construction.
 */
package com.selrolix.mobile.busi;

import android.content.Context;

import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.utils.PrmConnectivityManager_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProjectSummaryBusi_ extends ProjectSummaryBusi {
    private Context context_;
    private static ProjectSummaryBusi_ instance_;

    public static ProjectSummaryBusi_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active OnViewChangedNotifier is detached while the instance is built and
            // restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Using the application context keeps the long-lived singleton from holding on to an
            // activity.
            instance_ = new ProjectSummaryBusi_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private ProjectSummaryBusi_(Context context) {
        super(context);
        this.context_ = context;
    }

    private void init_() {
        mPrmNet = PrmNet_.getInstance_(context_);
        mProjectBusi = ProjectBusi_.getInstance_(context_);
        mConnectivityManager = PrmConnectivityManager_.getInstance_(context_);
    }
}
