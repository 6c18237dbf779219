/*
 * Wires GroupFragment's dependencies, arguments, saved state and views through the
 * androidannotations runtime. onCreate injects the arguments, looks up the service objects and
 * restores state before the base onCreate runs. onViewCreated then notifies this fragment, which
 * finds the list and the menu button and calls afterViews. The nested builder writes mGroupId and
 * mProjectId into the argument bundle under the same keys that injectFragmentArguments_ reads.
 */
package com.selrolix.mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.selrolix.mobile.R;
import com.selrolix.mobile.analytics.Tracker_;
import com.selrolix.mobile.busi.GroupBusi_;
import com.selrolix.mobile.busi.LineItemBusi_;
import com.selrolix.mobile.busi.ProjectBusi_;
import com.selrolix.mobile.busi.SearchBusi_;
import com.selrolix.mobile.controllers.ActionModeController_;
import com.selrolix.mobile.network.ImageHelper_;
import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.utils.PrmConnectivityManager_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

 @SuppressWarnings("ResourceType")
public final class GroupFragment_
    extends GroupFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view from onCreateView; it is null before creation and after onDestroyView, and view
     * lookups then return null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier while init_ runs, so that
        // registerOnViewChangedListener adds this fragment to onViewChangedNotifier_, then puts
        // the previous notifier back.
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
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The base class inflates through data binding; the fragment_lineitems layout is used only
        // if that returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_lineitems, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references to the destroyed views; onViewChanged finds new ones when a view is
        // created again.
        contentView_ = null;
        mLineItemListView = null;
        mGroupMenuButton = null;
    }

    /**
     * Arguments are injected before the services are looked up, and saved state is restored last;
     * all of this happens before super.onCreate.
     */
    private void init_(Bundle savedInstanceState) {
        mPreferences = new DefaultPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mPRMNet = PrmNet_.getInstance_(getActivity());
        mGroupBusi = GroupBusi_.getInstance_(getActivity());
        mLineItemBusi = LineItemBusi_.getInstance_(getActivity());
        mProjectBusi = ProjectBusi_.getInstance_(getActivity());
        mImageHelper = ImageHelper_.getInstance_(getActivity());
        mSearchBusi = SearchBusi_.getInstance_(getActivity());
        mPrmConnectivityManager = PrmConnectivityManager_.getInstance_(getActivity());
        mTracker = Tracker_.getInstance_(getActivity());
        mActionModeController = ActionModeController_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on the listener registered in init_, which is this fragment, once
        // for each created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static GroupFragment_.FragmentBuilder_ builder() {
        return new GroupFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks both views up in contentView_ before running afterViews, which uses them.
        mLineItemListView = ((ListView) hasViews.internalFindViewById(R.id.group_cell_line_item_list));
        mGroupMenuButton = ((ImageButton) hasViews.internalFindViewById(R.id.group_cell_button));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys leave the ids at 0.
            if (args.containsKey("mGroupId")) {
                mGroupId = args.getLong("mGroupId");
            }
            if (args.containsKey("mProjectId")) {
                mProjectId = args.getLong("mProjectId");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only these three fields are saved; the ids come back from the arguments instead.
        super.onSaveInstanceState(outState);
        outState.putString("mWhatTheySaid", mWhatTheySaid);
        outState.putBoolean("mEnableEditing", mEnableEditing);
        outState.putBoolean("mPaused", mPaused);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // With no saved bundle, as on a first creation, the fields keep their defaults.
        if (savedInstanceState != null) {
            mWhatTheySaid = savedInstanceState.getString("mWhatTheySaid");
            mEnableEditing = savedInstanceState.getBoolean("mEnableEditing");
            mPaused = savedInstanceState.getBoolean("mPaused");
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<GroupFragment_.FragmentBuilder_, GroupFragment>
    {


        @Override
        public GroupFragment build() {
            GroupFragment_ fragment_ = new GroupFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public GroupFragment_.FragmentBuilder_ mGroupId(long mGroupId) {
            args.putLong("mGroupId", mGroupId);
            return this;
        }

        public GroupFragment_.FragmentBuilder_ mProjectId(long mProjectId) {
            args.putLong("mProjectId", mProjectId);
            return this;
        }

    }

}
