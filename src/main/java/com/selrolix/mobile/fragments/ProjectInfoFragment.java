/*
 * Shows and edits one project's info through a data-bound ProjectInfoViewModel, whose option lists
 * ProjectInfoLoader fills. Loading starts when the connectivity listener reports the device
 * online; that listener is added in onResume and removed in onPause. The loader fills the same
 * view model instance, after which any pending validation runs and the activity's masked progress
 * bar is hidden. The view model is saved on every pause, and the options menu is cleared when the
 * view model is a form.
 */
package com.selrolix.mobile.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.selrolix.mobile.R;
import com.selrolix.mobile.analytics.PrmScreen;
import com.selrolix.mobile.analytics.Tracker;
import com.selrolix.mobile.busi.ProjectBusi;
import com.selrolix.mobile.component.MaskedProgressBarRelativeLayout;
import com.selrolix.mobile.databinding.ProjectInfoBinding;
import com.selrolix.mobile.utils.NetworkStatusChangeListener;
import com.selrolix.mobile.utils.PrmConnectivityManager;
import com.selrolix.mobile.vm.ProjectInfoViewModel;

public class ProjectInfoFragment extends Fragment {

    /**
     * Project id passed to the view model when it is created in onCreateView. This class never
     * assigns it; it is set through the builder in newInstance.
     */
    long mProjectId;

    /**
     * When set, the fields are validated once the project info has finished loading.
     */
    public static boolean sValidateForCompletion;

    ProjectBusi mProjectBusi;

    PrmConnectivityManager mConnectivityManager;

    Tracker mTracker;

    /**
     * Represents a view model with which data bindings are set up.
     */
    private ProjectInfoViewModel mProjectInfoViewModel;

    /**
     * Reloads the project info through {@link #mProjectInfoLoaderCallBacks} when the device comes online.
     */
    private NetworkStatusChangeListener mNetworkStatusChangeListener = new NetworkStatusChangeListener() {
        @Override
        public void isOffline() {
        }

        @Override
        public void isOnline() {
            load();
        }
    };
    private MaskedProgressBarRelativeLayout mMaskedProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ProjectInfoBinding binding = ProjectInfoBinding.inflate(inflater, container, false);
        // The listener lets the view model open date pickers through the child fragment manager,
        // which the view model cannot reach itself.
        mProjectInfoViewModel = new ProjectInfoViewModel(getActivity(), mProjectBusi, mProjectId, new ProjectInfoViewModel.Listener() {
            @Override
            public void showCalendarDialog(CalendarDatePickerDialogFragment dialog, String tag) {
                dialog.show(getChildFragmentManager(), tag);
            }
        });
        binding.setVm(mProjectInfoViewModel);
        return binding.getRoot();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Relies on onCreateView having run, since the view model is created there.
        if (mProjectInfoViewModel.isForm()) {
            menu.clear();
        }
    }

    LoaderManager.LoaderCallbacks<ProjectInfoViewModel> mProjectInfoLoaderCallBacks = new LoaderManager.LoaderCallbacks<ProjectInfoViewModel>() {
        @Override
        public Loader<ProjectInfoViewModel> onCreateLoader(int id, Bundle args) {
            // Only id 3 produces a loader, matching the id used in load(); any other id yields
            // null.
            switch (id) {
                case 3:
                    return new ProjectInfoLoader(getActivity(), mProjectInfoViewModel);
                default:
                    return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<ProjectInfoViewModel> loader, ProjectInfoViewModel data) {
            // Runs for every finished load. The data returned is the same view model instance that
            // is already bound, so no rebinding is needed.
            completeValidationIfNeeded();
            hideProgress();
        }

        @Override
        public void onLoaderReset(Loader<ProjectInfoViewModel> loader) {
        }
    };

    void load() {
        // The progress bar is looked up from the activity on every load. If the activity has no
        // such view it is null, and show and hide do nothing.
        mMaskedProgressBar = (MaskedProgressBarRelativeLayout) getActivity().findViewById(R.id.masked_pb);

        showProgress();
        // restartLoader drops any earlier load with id 3, so each switch to online fetches fresh
        // data.
        getActivity().getSupportLoaderManager().restartLoader(3, null, mProjectInfoLoaderCallBacks);

        // The offline flag is set at once, while the load carries on in the loader.
        mProjectInfoViewModel.setOffline(!mConnectivityManager.shouldPerformNetworkOperation());
    }

    public static ProjectInfoFragment newInstance(long projectId) {
        return ProjectInfoFragment_.builder().mProjectId(projectId).build();
    }

    /**
     * The static flag is shared by all instances. The first load to finish after it is set
     * validates once and resets it.
     */
    private void completeValidationIfNeeded() {
        if (sValidateForCompletion) {
            mProjectInfoViewModel.validate();
            sValidateForCompletion = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mConnectivityManager.removeStatusChangeListener(mNetworkStatusChangeListener);
        // Saving on every pause keeps edits even if the fragment is never resumed.
        mProjectInfoViewModel.save();
    }

    @Override
    public void onResume() {
        super.onResume();
        mConnectivityManager.addStatusChangeListener(mNetworkStatusChangeListener);
        mTracker.screenView(PrmScreen.PROJECT_INFO);
    }

    private void showProgress() {
        if (mMaskedProgressBar != null) {
            mMaskedProgressBar.show();
        }
    }

    private void hideProgress() {
        if (mMaskedProgressBar != null) {
            mMaskedProgressBar.hide();
        }
    }
}
