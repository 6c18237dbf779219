/*
 * Lazily builds one SyncBusi for the whole process, bound to the application context, and fills
 * its collaborators from their own getInstance_ calls. While the instance is built, the current
 * OnViewChangedNotifier is set aside and afterwards put back.
 */
package com.selrolix.mobile.busi;

import android.content.Context;

import com.selrolix.mobile.controllers.ProjectSyncStatusObserverManager_;
import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.preferences.DefaultPreferences_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SyncBusi_
    extends SyncBusi
{

    private Context context_;
    private static SyncBusi_ instance_;

    private SyncBusi_(Context context) {
        context_ = context;
    }

    public static SyncBusi_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept instead of the caller's, so the long-lived singleton
            // does not hold an activity.
            instance_ = new SyncBusi_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Runs right after construction and before the instance is returned. Each dependency comes
     * from its own getInstance_, so they are process-wide singletons as well and share this same
     * application context.
     */
    private void init_() {
        mDefaultPreferences = new DefaultPreferences_(context_);
        mProjectBusi = ProjectBusi_.getInstance_(context_);
        mAspenGroveBusi = AspenGroveBusi_.getInstance_(context_);
        mInstanceDataBusi = InstanceDataBusi_.getInstance_(context_);
        mFormBusi = FormBusi_.getInstance_(context_);
        mPrmNet = PrmNet_.getInstance_(context_);
        mImageInfoBusi = ImageInfoBusi_.getInstance_(context_);
        mMobileUpdateBusi = MobileUpdateBusi_.getInstance_(context_);
        mProjectSummaryBusi = ProjectSummaryBusi_.getInstance_(context_);
        mFormGroupInstanceBusi = FormGroupInstanceBusi_.getInstance_(context_);
        mFormAnswerBusi = FormAnswerBusi_.getInstance_(context_);
        mProjectSyncStatusObserverManager = ProjectSyncStatusObserverManager_.getInstance_(context_);
        mProjectMigrationBusi = ProjectMigrationBusi_.getInstance_(context_);
    }

}
