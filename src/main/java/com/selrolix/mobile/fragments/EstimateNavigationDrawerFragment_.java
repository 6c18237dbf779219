/*
 * Gives the estimate navigation drawer fragment its preferences, account manager and action-mode
 * controller before its own onCreate runs. The preferences object is created new for the host
 * activity, while the other two come from getInstance_ calls. No views are bound, so no listener
 * is registered with the notifier swapped in during onCreate.
 */
package com.selrolix.mobile.fragments;

import android.os.Bundle;

import com.selrolix.mobile.controllers.ActionModeController_;
import com.selrolix.mobile.network.PrmAccountManager_;
import com.selrolix.mobile.preferences.DefaultPreferences_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EstimateNavigationDrawerFragment_
    extends EstimateNavigationDrawerFragment
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        mPrefs = new DefaultPreferences_(getActivity());
        mPrmAccountManager = PrmAccountManager_.getInstance_(getActivity());
        mActionModeController = ActionModeController_.getInstance_(getActivity());
    }

}
