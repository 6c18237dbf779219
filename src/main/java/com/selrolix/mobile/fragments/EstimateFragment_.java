/*
 * Prepares the estimate screen fragment. It reads the project id argument and fetches the
 * business-logic, scheduling, tracking, action-mode and connectivity helpers. It also binds the
 * tab strip, view pager, root coordinator layout and floating action button, then calls
 * afterViews. Setup starts in onCreate, where init_ registers the fragment with its own notifier,
 * reads arguments and fills the helper fields before super.onCreate. The builder stores the
 * project id under the same key that injectFragmentArguments_ reads, so the two must stay in step.
 */
package com.selrolix.mobile.fragments;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrolix.mobile.R;
import com.selrolix.mobile.analytics.Tracker_;
import com.selrolix.mobile.busi.GroupBusi_;
import com.selrolix.mobile.busi.ProjectBusi_;
import com.selrolix.mobile.controllers.ActionModeController_;
import com.selrolix.mobile.syncAdapter.SyncScheduler_;
import com.selrolix.mobile.utils.PrmConnectivityManager_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EstimateFragment_
    extends EstimateFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's notifier is current only while init_ and super.onCreate run; the previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_estimate, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        mTabStrip = null;
        mViewPager = null;
        mRootLayout = null;
        mFab = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before super.onCreate, so mProjectId is already set when the
        // superclass's creation code runs.
        injectFragmentArguments_();
        mProjectBusi = ProjectBusi_.getInstance_(getActivity());
        mGroupBusi = GroupBusi_.getInstance_(getActivity());
        mSyncScheduler = SyncScheduler_.getInstance_(getActivity());
        mTracker = Tracker_.getInstance_(getActivity());
        mActionModeController = ActionModeController_.getInstance_(getActivity());
        mPrmConnectivityManager = PrmConnectivityManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EstimateFragment_.FragmentBuilder_ builder() {
        return new EstimateFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mTabStrip = ((TabLayout) hasViews.internalFindViewById(R.id.mTabStrip));
        mViewPager = ((ViewPager) hasViews.internalFindViewById(R.id.mViewPager));
        mRootLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.mRootLayout));
        mFab = ((FloatingActionButton) hasViews.internalFindViewById(R.id.mFab));
        // afterViews runs only once all four widgets are assigned; a widget whose id is absent
        // from the layout is null at that point.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments or no mProjectId key, the field keeps its existing value. For example,
        // builder().mProjectId(42).build() puts 42 in the bundle, and this method copies 42 into
        // mProjectId when the fragment is created.
        if (args_ != null) {
            if (args_.containsKey("mProjectId")) {
                mProjectId = args_.getLong("mProjectId");
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<EstimateFragment_.FragmentBuilder_, EstimateFragment>
    {

        @Override
        public EstimateFragment build() {
            // Instantiates the concrete subclass so the lifecycle wiring and argument injection
            // above take effect.
            EstimateFragment_ fragment_ = new EstimateFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public EstimateFragment_.FragmentBuilder_ mProjectId(long mProjectId) {
            // Returns the builder itself so calls can be chained before build().
            args.putLong("mProjectId", mProjectId);
            return this;
        }

    }

}
