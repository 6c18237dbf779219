/*
 * Fills the form-complete fragment's helpers for forms, answers, image info, connectivity,
 * projects, sync scheduling and tracking before the superclass onCreate runs. Each helper comes
 * from a getInstance_ call with the host activity. No views are bound and no listener is
 * registered, so the notifier installed in onCreate has nothing to notify.
 */
package com.selrolix.mobile.fragments;

import android.os.Bundle;

import com.selrolix.mobile.analytics.Tracker_;
import com.selrolix.mobile.busi.FormAnswerBusi_;
import com.selrolix.mobile.busi.FormBusi_;
import com.selrolix.mobile.busi.ImageInfoBusi_;
import com.selrolix.mobile.busi.ProjectBusi_;
import com.selrolix.mobile.syncAdapter.SyncScheduler_;
import com.selrolix.mobile.utils.PrmConnectivityManager_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FormCompleteFragment_
    extends FormCompleteFragment
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Called before super.onCreate, so all seven fields are already set when the superclass's
     * creation runs.
     */
    private void init_(Bundle savedInstanceState) {
        mFormBusi = FormBusi_.getInstance_(getActivity());
        mFormAnswerBusi = FormAnswerBusi_.getInstance_(getActivity());
        mImageInfoBusi = ImageInfoBusi_.getInstance_(getActivity());
        mConnectivityManager = PrmConnectivityManager_.getInstance_(getActivity());
        mProjectBusi = ProjectBusi_.getInstance_(getActivity());
        mSyncScheduler = SyncScheduler_.getInstance_(getActivity());
        mTracker = Tracker_.getInstance_(getActivity());
    }

}
