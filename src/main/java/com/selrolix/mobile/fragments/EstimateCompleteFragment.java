/*
 * Shows the completion screen for an estimate and keeps its totals current by tying data sync, a
 * loader and network status together. onCreateView binds an EstimateCompleteViewModel to the
 * complete layout, and its listener forwards to the base class's incomplete-info dialog and
 * toggleCompleteProject. onResume registers a network listener and asks the sync scheduler to
 * sync; if no sync can start, the view model is marked offline. When a sync finishes,
 * onSyncStatusChanged restarts loader 7, which shows progress, runs ProjectTotalsLoader over the
 * bound view model and hides progress when done. mBinding must exist before onResume and the
 * network callbacks run.
 */
package com.selrolix.mobile.fragments;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrolix.mobile.R;
import com.selrolix.mobile.activities.ProjectActivity;
import com.selrolix.mobile.busi.GroupBusi;
import com.selrolix.mobile.databinding.CompleteBinding;
import com.selrolix.mobile.loaders.ProjectTotalsLoader;
import com.selrolix.mobile.utils.NetworkStatusChangeListener;
import com.selrolix.mobile.vm.EstimateCompleteViewModel;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment
public class EstimateCompleteFragment extends BaseCompleteFragment {

    @Bean
    GroupBusi mGroupBusi;

    private NetworkStatusChangeListener mNetworkStatusChangeListener;

    /**
     * The callback goes into a static field on BaseCompleteFragment, so every instance shares the
     * callback from the most recent call.
     */
    public static EstimateCompleteFragment newInstance(ProjectActivity.ValidateProjectInfoCallback validateProjectInfoCallback) {
        // Instantiates the AndroidAnnotations subclass so that @Bean fields such as mGroupBusi get
        // injected.
        EstimateCompleteFragment fragment = new EstimateCompleteFragment_();
        BaseCompleteFragment.sValidateProjectInfoCallback = validateProjectInfoCallback;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once here, but registered only between onResume and onPause, so its callbacks
        // arrive only while the fragment is resumed and mBinding is already set.
        mNetworkStatusChangeListener = new NetworkStatusChangeListener() {
            @Override
            public void isOffline() {
                mBinding.getVm().setOffline(true);
            }

            @Override
            public void isOnline() {
                // Progress is shown before the sync request and is hidden when the totals loader
                // finishes after that sync ends.
                mMaskedProgressBarListener.showProgress();
                startLoadingReviewAndTotals();
                mBinding.getVm().setOffline(false);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(
                inflater, R.layout.complete, container, false);
        // The view model receives the project id and both business objects, and its listener calls
        // back into base-class methods.
        mBinding.setVm(new EstimateCompleteViewModel(mProjectId, mProjectBusi, mGroupBusi, new EstimateCompleteViewModel.Listener() {
            public void showIncompleteProjectInfoDialog() {
                buildAndShowProjectInfoIncompleteDialog();
            }

            @Override
            public void completeProject(boolean complete) {
                toggleCompleteProject(complete);
            }
        }));
        return mBinding.getRoot();
    }

    LoaderManager.LoaderCallbacks<EstimateCompleteViewModel> mProjectTotalsLoaderCallBacks = new LoaderManager.LoaderCallbacks<EstimateCompleteViewModel>() {
        @Override
        public Loader<EstimateCompleteViewModel> onCreateLoader(int id, Bundle args) {
            ProjectTotalsLoader loader = null;
            // Only id 7 is handled; any other id returns a null loader.
            switch (id) {
                case 7:
                    mMaskedProgressBarListener.showProgress();
                    // The loader is given the view model already bound to the layout;
                    // onLoadFinished ignores its result argument and only hides progress.
                    loader = new ProjectTotalsLoader(getContext(), (EstimateCompleteViewModel) mBinding.getVm());
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<EstimateCompleteViewModel> loader, EstimateCompleteViewModel viewModel) {
            mMaskedProgressBarListener.hideProgress();
        }

        @Override
        public void onLoaderReset(Loader<EstimateCompleteViewModel> loader) {

        }
    };

    private void loadReviewAndTotals() {
        // restartLoader discards any earlier load under id 7 and starts a fresh one through
        // onCreateLoader above, using the activity's loader manager.
        getActivity().getSupportLoaderManager().restartLoader(7, null, mProjectTotalsLoaderCallBacks);
    }

    private boolean startLoadingReviewAndTotals() {
        // Returns whether the scheduler could start a sync now; callers treat false as offline.
        return mSyncScheduler.sync();
    }

    @Override
    public void onResume() {
        super.onResume();
        mConnectivityManager.addStatusChangeListener(mNetworkStatusChangeListener);
        // For example, if sync() returns false the view model is set offline and progress is
        // hidden, because no sync finish and no loader will follow to hide it.
        boolean wasAbleToInitiateSyncNow = startLoadingReviewAndTotals();
        mBinding.getVm().setOffline(!wasAbleToInitiateSyncNow);
        if (!wasAbleToInitiateSyncNow) {
            mMaskedProgressBarListener.hideProgress();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mConnectivityManager.removeStatusChangeListener(mNetworkStatusChangeListener);
    }

    @Override
    public void onSyncStatusChanged(boolean syncing) {
        super.onSyncStatusChanged(syncing);
        // Only the end of a sync triggers a reload; a sync starting is passed to the base class
        // alone.
        if (!syncing) {
            //Sync just finished; restart the loaders on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadReviewAndTotals();
                }
            });
        }
    }

}
