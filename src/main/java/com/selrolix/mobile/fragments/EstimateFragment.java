/*
 * Shows one project's estimate as tabbed pages, one tab per group, with the last tab acting as an
 * "add group" button for projects that are not completed. onCreate loads the project and builds
 * the pager adapter without a cursor; afterViews ties the tabs to the pager and calls
 * reloadGroups, which queries the group cursor synchronously, resets the adapter, restores the
 * selected tab and sets up the add-group tab and the FAB. Selecting the add-group tab creates a
 * group, tells the host activity through OnEstimateListener and restarts a cursor loader whose
 * result selects the new group. mSelectedItem carries the current tab across every reload.
 */
package com.selrolix.mobile.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TabLayout.Tab;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.selrolix.mobile.R;
import com.selrolix.mobile.adapters.EstimatePagerAdapter;
import com.selrolix.mobile.analytics.PrmScreen;
import com.selrolix.mobile.analytics.Tracker;
import com.selrolix.mobile.busi.GroupBusi;
import com.selrolix.mobile.busi.ProjectBusi;
import com.selrolix.mobile.component.MaskedProgressBarRelativeLayout;
import com.selrolix.mobile.controllers.ActionModeController;
import com.selrolix.mobile.data.Group;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.loaders.SimpleCursorLoader;
import com.selrolix.mobile.syncAdapter.SyncScheduler;
import com.selrolix.mobile.utils.PrmConnectivityManager;
import com.selrolix.mobile.utils.projectDiff.CVGroupDiffContainer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import timber.log.Timber;

@EFragment
public class EstimateFragment extends Fragment implements TabLayout.OnTabSelectedListener {

    /**
     * Filled from fragment arguments set by the builder in getInstance.
     */
    @FragmentArg
    protected long mProjectId;

    @Bean
    ProjectBusi mProjectBusi;

    @Bean
    GroupBusi mGroupBusi;

    @Bean
    SyncScheduler mSyncScheduler;

    @ViewById
    TabLayout mTabStrip;

    @ViewById
    ViewPager mViewPager;

    @ViewById
    CoordinatorLayout mRootLayout;

    @ViewById
    FloatingActionButton mFab;

    @Bean
    Tracker mTracker;

    @Bean
    ActionModeController mActionModeController;

    @Bean
    PrmConnectivityManager mPrmConnectivityManager;

    private Project mProject;

    private EstimatePagerAdapter mEstimatePagerAdapter;

    private MaskedProgressBarRelativeLayout mMaskedProgressBar;

    private AddGroupFragment mAddGroupFragment;

    /**
     * mSelectedItem is the tab index restored after every reload; mPreviousItem is restored only
     * by undoDeleteGroup.
     */
    private int mSelectedItem, mPreviousItem;
    private boolean mIsUsingLoadingAdapter = true;

    OnEstimateListener mCallback;

    /**
     * Set only when the add-group tab starts a group creation; cancelled right after addGroup and
     * again in onPause.
     */
    private AsyncTask<Void, Void, Void> mStartScrollAsync;

    void initialize() {
        // Later code checks mProject for null before setting up the add-group tab and the FAB.
        mProject = mProjectBusi.getProjectById(mProjectId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores resize mode on pause, so the pan mode set in onResume holds only while this
        // fragment is resumed.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (mStartScrollAsync != null)
            mStartScrollAsync.cancel(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
        // Starts with a null cursor that reloadGroups or the loader fills later; the override
        // returns mAddGroupFragment, which stays null until afterViews assigns it.
        mEstimatePagerAdapter = new EstimatePagerAdapter(getActivity(), getFragmentManager(), null, mProject) {
            @Override
            public Fragment getAddGroupFragment() {
                return mAddGroupFragment;
            }
        };
    }

    public void setSelectedItem(int selectedItem) {
        mSelectedItem = selectedItem;
    }

    public void setPreviousItem(int previousItem) {
        mPreviousItem = previousItem;
    }

    public int getSelectedItem() {
        return mSelectedItem;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mTracker.screenView(PrmScreen.ESTIMATE);
        // hideProgress does nothing while mMaskedProgressBar is still null.
        hideProgress();
    }

    public static EstimateFragment getInstance(long projectId) {
        return EstimateFragment_.builder().mProjectId(projectId).build();
    }

    public final GroupDetailsSimpleDialogFragment.GroupDetailsListener mGroupDetailsListener = new GroupDetailsSimpleDialogFragment.GroupDetailsListener() {
        @Override
        public void onGroupDoneClick(CVGroupDiffContainer group) {
            // will push changes if there are any
            if (group.hasChanged()) {
                // Only a changed group is written, but the tabs are always reloaded afterwards.
                mGroupBusi.updateGroup(group.getContentValues());
            }
            reloadGroups();
        }

        @Override
        public boolean isGroupNameValid(String groupName, String originalGroupName) {
            // Name validity is checked within this project only.
            return mGroupBusi.isGroupNameValid(groupName, originalGroupName, mProjectId);
        }
    };

    public interface OnEstimateListener {

        void onAddGroup(Group group);
    }

    public void showGroupEditDialog(Group group) {
        GroupDetailsSimpleDialogFragment groupDetailsDialog = GroupDetailsSimpleDialogFragment.getInstance(group,
                mGroupDetailsListener);
        groupDetailsDialog.setTargetFragment(this, 0);
        groupDetailsDialog.show(getFragmentManager(), "group_details");
    }

    public void undoDeleteGroup(Group group) {
        mGroupBusi.unDeleteGroup(group);
        // After an undo, selection goes back to the tab recorded through setPreviousItem before
        // the delete.
        mSelectedItem = mPreviousItem;
        reloadGroups();
    }

    public void editAddedGroup(Group group) {
        showGroupEditDialog(group);
    }

    @AfterViews
    void afterViews() {
        // The bar is looked up in the activity's layout, not this fragment's; it may be null,
        // which is why showProgress and hideProgress check it.
        mMaskedProgressBar = (MaskedProgressBarRelativeLayout) getActivity().findViewById(R.id.progress_bar);
        mAddGroupFragment = AddGroupFragment.getInstance();
        // Setting the adapter is skipped when the pager already holds this one.
        if (mViewPager.getAdapter() != mEstimatePagerAdapter)
            mViewPager.setAdapter(mEstimatePagerAdapter);
        // The listener is added before the tabs are linked, so tab selections reach onTabSelected.
        mTabStrip.addOnTabSelectedListener(this);
        mTabStrip.setupWithViewPager(mViewPager);
        reloadGroups();
    }

    private void setUpAddGroupTab(){
        // mark the last tab as add group
        Tab addGroupTab = mTabStrip.getTabAt(mTabStrip.getTabCount() -1);
        // Completed projects keep the last tab as it is; only editable projects get the icon and
        // an empty title.
        if (mProject != null && !mProject.isCompleted() && addGroupTab != null) {
            addGroupTab.setText("");
            addGroupTab.setIcon(R.drawable.add_group);
            addGroupTab.setContentDescription("Add Group");
        }
    }

    private void setUpFloatingActionButton() {
        if (mProject == null){
            Timber.d("setUpFloatingActionButton method = mProject is null");
        } else {
            boolean enableEditing = !mProject.isCompleted();
            // The FAB is shown only for projects that are not completed, and a click opens the
            // add-line-item dialog on the current group page.
            if (enableEditing) {
                mFab.setVisibility(View.VISIBLE);
                mFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getGroupFragment returns null when the current page is not a
                        // GroupFragment.
                        getGroupFragment().showAddLineItemDialog();
                    }
                });
            } else {
                mFab.setVisibility(View.GONE);
            }
        }

    }

    private GroupFragment getGroupFragment() {
        // instantiateItem returns the page fragment at that position, and a negative index falls
        // back to 0; for example, a selection of -1 yields page 0.
        Object currentFragment = mEstimatePagerAdapter.instantiateItem(mViewPager,
                (mSelectedItem > 0) ? mSelectedItem : 0);
        return (currentFragment instanceof GroupFragment) ? (GroupFragment) currentFragment : null;
    }

    private boolean mAddedNewGroup;
    public void selectedLastTab() {
        // Subtracting 2 skips the add-group tab and picks the last group tab; with 4 groups plus
        // the add tab, the count is 5 and the index is 3.
        mSelectedItem = mTabStrip.getTabCount() - 2;
    }

    private final LoaderManager.LoaderCallbacks<Cursor> mGroupCursorLoader =
            new LoaderManager.LoaderCallbacks<Cursor>() {

                @Override
                public Loader<Cursor> onCreateLoader(int id, final Bundle args) {

                    return new SimpleCursorLoader(getActivity()) {
                        @Override
                        public Cursor loadInBackground() {
                            // Runs on the loader's background thread, unlike the direct query in
                            // reloadGroups.
                            return mGroupBusi.getGroupCursor(mProjectId);
                        }
                    };
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {

                    mEstimatePagerAdapter.changeCursor(data);
                    if (mIsUsingLoadingAdapter) {
                        mIsUsingLoadingAdapter = false;
                    }
                    // Setting the adapter again makes the pager rebuild its pages from the new
                    // cursor.
                    mViewPager.setAdapter(mEstimatePagerAdapter);

                    // This flag is set only by addGroup and cleared once used, so later loads keep
                    // the stored selection.
                    if (mAddedNewGroup) {
                        selectedLastTab();
                        mAddedNewGroup = false;
                    }

                    mViewPager.setCurrentItem(mSelectedItem);
                    hideProgress();
                    // The tabs are rebuilt from the new data, so the last tab must be marked as
                    // add-group again.
                    setUpAddGroupTab();
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                    mEstimatePagerAdapter.changeCursor(null);
                }
            };

    private void addGroup() {
        // The host receives the new group first; the cursor arrives later in onLoadFinished, so
        // setting the flag after the restart still takes effect there.
        mCallback.onAddGroup(mGroupBusi.addGroup(mProjectId));
        getLoaderManager().restartLoader(0, null, mGroupCursorLoader);
        mAddedNewGroup = true;
    }

    public void reloadGroups(){
        // The index is copied before the adapter and tabs are rebuilt, so the tab restored below
        // is the one selected beforehand.
        int selectedItem = mSelectedItem;
        // Queries on the calling thread, unlike the loader path.
        Cursor cursor = mGroupBusi.getGroupCursor(mProjectId);

        mEstimatePagerAdapter.changeCursor(cursor);
        mViewPager.setAdapter(mEstimatePagerAdapter);
        mViewPager.setCurrentItem(selectedItem);
        mTabStrip.setupWithViewPager(mViewPager);
        setUpAddGroupTab();
        setUpFloatingActionButton();
    }

    @Override
    public void onTabSelected(Tab tab) {
        // Any open action mode is closed whenever the tab changes.
        mActionModeController.finishActionMode();
        mSelectedItem = tab.getPosition();
        mAddGroupFragment.onPageSelected(tab.getPosition());
        // A group is added only on the add-group tab and only while no task is running, meaning
        // the task is null or cancelled.
        if (mEstimatePagerAdapter.isAddGroupPosition(tab.getPosition()) &&
            (mStartScrollAsync == null || mStartScrollAsync.isCancelled())) {
            showProgress();
            // The task just yields until cancelled; while it runs, the check above blocks a second
            // add-group selection from starting another creation.
            mStartScrollAsync = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    while (!isCancelled()) {
                        Thread.yield();
                    }
                    return null;
                }
            };
            mStartScrollAsync.execute((Void) null, (Void) null);
            addGroup();
            mStartScrollAsync.cancel(true);
        }
    }

    @Override
    public void onTabUnselected(Tab tab) {

    }

    @Override
    public void onTabReselected(Tab tab) {

    }

    private void showProgress(){
        if (mMaskedProgressBar != null){
            mMaskedProgressBar.show();
        }
    }

    // called from loaders
    private void hideProgress(){
        if (mMaskedProgressBar != null){
            mMaskedProgressBar.hide();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement OnEstimateListener, or attaching fails with a
            // ClassCastException.
            mCallback = (OnEstimateListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnGroupListener");
        }
    }
}
