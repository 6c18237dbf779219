/*
 * Hosts a two-page pager whose page 0 is the project form and page 1 is address verification;
 * swiping is off, so only this code changes pages. The form fragment calls back into verifyAddress
 * through its listener interface; the address is checked on a background task, and the result
 * either opens the verification page or goes to a confirmation dialog. Confirming either posts the
 * project (to the server when the network may be used, otherwise stored locally) or, in estimate
 * mode, requests a sync. A posted project then leads to a check-in screen or the project screen.
 * mProject and mIsGenerateEstimate are shared across these steps and are set from the "project_id"
 * extra in afterViews.
 */
package com.selrolix.mobile.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.selrolix.mobile.R;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.selrolix.mobile.analytics.PrmScreen;
import com.selrolix.mobile.analytics.Tracker;
import com.selrolix.mobile.busi.AspenGroveBusi;
import com.selrolix.mobile.busi.PriceListItemBusi;
import com.selrolix.mobile.busi.ProjectBusi;
import com.selrolix.mobile.busi.ProjectSummaryBusi;
import com.selrolix.mobile.busi.SyncBusi;
import com.selrolix.mobile.component.MaskedProgressBarRelativeLayout;
import com.selrolix.mobile.data.Address;
import com.selrolix.mobile.data.AddressMetaData;
import com.selrolix.mobile.data.PrmEntity;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.data.ProjectSummary;
import com.selrolix.mobile.fragments.AddNewProjectFragment;
import com.selrolix.mobile.fragments.AddNewProjectFragment_;
import com.selrolix.mobile.fragments.AddressVerificationFragment;
import com.selrolix.mobile.fragments.AddressVerificationFragment_;
import com.selrolix.mobile.syncAdapter.SyncScheduler;
import com.selrolix.mobile.utils.NetworkStatusChangeListener;
import com.selrolix.mobile.views.NonSwipeableViewPager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import timber.log.Timber;

@EActivity
@SuppressLint("Registered")
public class AddNewProjectActivity extends AbstractActivity implements AddNewProjectFragment.AddNewProjectListener {
    /**
     * Page index drives behaviour: verification results are only applied on page 0, and back on
     * page 1 returns to the form instead of leaving.
     */
    @ViewById
    NonSwipeableViewPager mViewPager;
    @Bean
    ProjectBusi mProjectBusi;
    @Bean
    PriceListItemBusi mPriceListItemBusi;
    @Bean
    ProjectSummaryBusi mProjectSummaryBusi;
    @Bean
    SyncBusi mSyncBusi;
    @Bean
    SyncScheduler mSyncScheduler;
    @Bean
    AspenGroveBusi mAspenGroveBusi;
    @Bean
    Tracker mTracker;
    @ViewById
    MaskedProgressBarRelativeLayout mMaskedProgressBar;
    @ViewById
    Toolbar mToolbar;
    /**
     * Project returned by the post task; it is used to decide whether a check-in is needed and
     * which project to open.
     */
    private Project mProjectResult;
    private AddressVerificationFragment mAddressVerificationFragment;
    private AddNewProjectFragment mAddNewProjectFragment;
    /**
     * Starts empty; it is replaced by the stored project in estimate mode and by the form's
     * project each time verifyAddress runs.
     */
    private Project mProject = new Project();
    /**
     * True only when the activity was started with a "project_id" extra other than -1; it switches
     * confirmation from posting to syncing and changes the dialog title.
     */
    private boolean mIsGenerateEstimate = false;
    /**
     * Restored on the toolbar when back leaves the verification page, which sets its own title.
     */
    private String mCurrentTitle = "Add Project";

    /**
     * Registered in onResume and removed in onPause, so it only reacts while the screen is in
     * front.
     */
    private final NetworkStatusChangeListener mNetworkStatusChangeListener = new NetworkStatusChangeListener() {

        @Override
        public void isOffline() {
            // Only estimate mode closes on going offline; adding a project can still finish
            // offline because postProjectToServer stores it locally.
            if (mIsGenerateEstimate) {
                finish();
            }
        }

        @Override
        public void isOnline() {
        }
    };

    @OptionsItem(android.R.id.home)
    void homeSelected() {
        onBackPressed();
    }

    @OptionsItem
    void add() {
        // Clears the error-focus flag before each validation run so the state from an earlier run
        // does not carry over.
        mAddNewProjectFragment.setHasErrorFocus(false);
        mAddNewProjectFragment.validate();
    }

    @AfterViews
    void afterViews() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        AddNewProjectPagerAdapter pagerAdapter = new AddNewProjectPagerAdapter(getSupportFragmentManager());
        // The default -1 means no existing project, i.e. a new one is being added.
        mAddNewProjectFragment = AddNewProjectFragment_.builder().mProjectId(getIntent().
                getLongExtra("project_id", -1)).build();
        mAddressVerificationFragment = AddressVerificationFragment_.builder().build();
        // after a recreation the pager shows the fragments that the fragment manager restored
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AddNewProjectFragment) {
                mAddNewProjectFragment = (AddNewProjectFragment) fragment;
            } else if (fragment instanceof AddressVerificationFragment) {
                mAddressVerificationFragment = (AddressVerificationFragment) fragment;
            }
        }
        // Set after the restore loop so a fragment restored by the fragment manager also reports
        // to this activity instance.
        mAddNewProjectFragment.setAddNewProjectListener(this);
        pagerAdapter.setAddNewProjectFragment(mAddNewProjectFragment);
        pagerAdapter.setAddressVerificationFragment(mAddressVerificationFragment);
        mViewPager.setAdapter(pagerAdapter);
        long projectId = getIntent().getLongExtra("project_id", -1);
        // Example: launched with project_id 42, the title becomes "Generate Estimate" and project
        // 42 is loaded; with no extra, the defaults for adding stay.
        if (projectId != -1) {
            mCurrentTitle = "Generate Estimate";
            mToolbar.setTitle(mCurrentTitle);
            mIsGenerateEstimate = true;
            mProject = mProjectBusi.getProjectById(projectId);
        }
        hideProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPrmConnectivityManager.addStatusChangeListener(mNetworkStatusChangeListener);
        mTracker.screenView(PrmScreen.ADD_NEW_PROJECT);
    }


    public void showAddWarning() {
        // When the prepopulate preference is set, the dialog is skipped and confirmation happens
        // at once.
        if (mPrefs.prepopulateAddProject().getOr(false)) {
            addWarningConfirmed();
        } else {
            String title = getString(R.string.add_project);
            if (mIsGenerateEstimate) {
                title = getString(R.string.generate_estimate);
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setCancelable(true)
                    .setMessage(R.string.project_add_warning);
            // A positive button must be declared here for it to exist; its real handler is
            // attached after show.
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setNegativeButton(R.string.picker_cancel, null);
            final AlertDialog dialog = builder.create();
            dialog.show();
            // getButton only returns the button once the dialog has been shown, so the click
            // handler is replaced after show(); with a View listener the dialog no longer closes
            // on its own, hence the explicit dismiss.
            Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addWarningConfirmed();
                    dialog.dismiss();
                }
            });
        }
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void verifyAddress() {
        hideKeyboard();
        showProgress();
        // Address and project are read from the form on the UI thread before the task starts,
        // since the background step must not touch views.
        final Address currentAddressInView = mAddNewProjectFragment.getAddressFromView();
        mProject = mAddNewProjectFragment.getProject();
        new AsyncTask<Address, Void, AddressMetaData>() {

            @Override
            protected AddressMetaData doInBackground(final Address... params) {
                Address address = params[0];
                AddressMetaData addressMetaData = null;
                // When network use is not allowed, the metadata stays null, which sends
                // onPostExecute down the unverified path and the project goes on unchanged.
                if (mPrmConnectivityManager.shouldPerformNetworkOperation()) {
                    addressMetaData = mPRMNet.verifyAddress(address.getCity(), address.getStreet(),
                            address.getState(), address.getZip());
                }
                return addressMetaData;
            }

            @Override
            protected void onPostExecute(AddressMetaData addressMetaData) {
                hideProgress();
                // The verification page is used only while the form is still showing, a result
                // came back, and the normalized street is not the "Unable To Verify Address"
                // marker.
                if (mViewPager.getCurrentItem() == 0 && addressMetaData != null && !"Unable To Verify Address".
                        equals(addressMetaData.getNormalizedStreet())) {
                    // A valid address needs no correction and goes straight to confirmation; an
                    // invalid one opens page 1 with the returned metadata.
                    if (addressMetaData.isValid()) {
                        showAddWarning();
                    } else {
                        if (mIsGenerateEstimate) {
                            // In estimate mode the form fragment listens for address changes made
                            // on the verification page.
                            mAddressVerificationFragment.setAddressChangeListener(mAddNewProjectFragment);
                        }
                        mAddressVerificationFragment.setup(addressMetaData);
                        mViewPager.setCurrentItem(1);
                        mToolbar.setTitle("Address Verification");
                    }
                } else {
                    // With no usable verification, the verification fragment is given the project
                    // as entered before confirmation.
                    mAddressVerificationFragment.updateAddress(mProject);
                    showAddWarning();
                }
            }
        }.execute(currentAddressInView);
    }

    private void addWarningConfirmed() {
        // Estimate mode never posts a project; it only requests a sync.
        if (mIsGenerateEstimate) {
            generateEstimate();
        } else {
            postProjectToServer();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void postProjectToServer() {
        showProgress();
        new AsyncTask<Project, Void, Project>() {

            @Override
            protected Project doInBackground(Project... params) {
                Project project = params[0];
                if (mPrmConnectivityManager.shouldPerformNetworkOperation()) {
                    // A null reply from the server ends the task with null, so nothing is saved
                    // locally and no summary is created.
                    project = mPRMNet.postProject(project);
                    if (project == null) {
                        return null;
                    }
                    mProjectBusi.addProject(project);

                } else {
                    addProjectOffline(project);
                }
                // A summary is created for both the online and the offline path, from the project
                // as saved.
                ProjectSummary projectSummary = mProjectSummaryBusi.createProjectSummary(project);
                mProjectSummaryBusi.addProjectSummary(projectSummary);
                return project;
            }

            private void addProjectOffline(Project project) {
                // The empty GUID marks a project that has not yet been created on the server.
                project.setId(PrmEntity.EMPTY_GUID);
                mProjectBusi.addDefaultGroupIfNeeded(project);
                mProjectBusi.addProject(project, false, false);
            }

            @Override
            protected void onPostExecute(Project result) {
                mProjectResult = result;
                hideProgress();
                if (result == null) {
                    Timber.e("ADD_NEW_PROJECT = Failed to add project, project is null");
                } else {
                    // Both checks run before branching; the check-in screen takes precedence and
                    // keeps this activity open to receive its result in onActivityResult.
                    boolean aspenGroveCheckinIsRequired = aspenGroveCheck(mProjectResult);
                    boolean serviceLinkCheckinIsRequired = serviceLinkCheck(mProjectResult);

                    if (aspenGroveCheckinIsRequired) {
                        startAspenGroveActivity(mProjectResult);
                    } else if (serviceLinkCheckinIsRequired) {
                        finish();
                        startProjectActivity(mProjectResult);
                    } else {
                        finish();
                        startProjectActivity(mProjectResult);
                    }

                }
            }
        }.execute(mProject);
    }

    private void generateEstimate() {
        showProgress();
        // The progress mask shown here is not hidden in this method.
        mAddNewProjectFragment.setIsGeneratingEstimate(true);
        mSyncScheduler.sync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one used by startAspenGroveActivity. The activity finishes first,
        // and on a successful check-in the project screen is opened for the returned project.
        if (requestCode == 0) {
            finish();
            // Get the result back and update the projects last time check in
            if (data != null) {
                boolean aspenCheckinSuccessful = data.getBooleanExtra("ASPEN_CHECKIN_SUCCESSFUL", false);
                if (aspenCheckinSuccessful) {
                    // the check-in hands back the project it was started for (mProjectResult is gone after a recreation)
                    long projectId = data.getLongExtra("projectId", -1);
                    mProjectBusi.setLastTimeCheckedIn(projectId);
                    ProjectActivity_.intent(AddNewProjectActivity.this).mProjectId(projectId).start();
                }
            }
        }
    }

    /**
     * Combines the project's profile and location with the device location from the form and the
     * last check-in time.
     */
    private boolean aspenGroveCheck(Project newProject) {
        return mAspenGroveBusi.isAspenGroveCheckInRequired(newProject.getProfileId(),
                newProject.getLocation(), mAddNewProjectFragment.getCurrentLocation(),
                newProject.getLastTimeCheckedIn());
    }

    private boolean serviceLinkCheck(Project newProject) {
        return mAspenGroveBusi.isServiceLinkCheckInRequired(newProject.getProfileId(),
                newProject.getLastTimeCheckedIn());
    }

    /**
     * These extras are what AspenGroveActivity reads back into its submission; the form must have
     * a current location, since its coordinates are read unguarded.
     */
    private void startAspenGroveActivity(Project project) {
        Intent intent = new Intent(this, AspenGroveActivity.class);
        intent.putExtra("projectId", project.get_id());
        intent.putExtra("latitude", mAddNewProjectFragment.getCurrentLocation().getLatitude());
        intent.putExtra("longitude", mAddNewProjectFragment.getCurrentLocation().getLongitude());
        intent.putExtra("street", project.getStreet());
        intent.putExtra("city", project.getCity());
        intent.putExtra("state", project.getState());
        intent.putExtra("zip", project.getZip());
        startActivityForResult(intent, 0);
    }

    @Override
    public void startProjectActivity(Project result) {
        // For form projects the price list download is stopped before the project screen opens.
        if (result.isForm()) {
            mPriceListItemBusi.stopPriceListDownload();
        }
        ProjectActivity_.intent(AddNewProjectActivity.this).mProjectId(result.get_id()).start();
    }

    @Override
    public void showErrorDialog(int errorCode) {
        // The error code travels in the arguments so the dialog can be rebuilt when the fragment
        // manager recreates it.
        ErrorDialogFragment errorFragment = new ErrorDialogFragment();

        // Pass the error that should be displayed
        Bundle args = new Bundle();
        args.putInt("dialog_error", errorCode);
        errorFragment.setArguments(args);
        errorFragment.show(getSupportFragmentManager(), "errordialog");
    }

    private void onDialogDismissed() {
        mAddNewProjectFragment.setHasErrorFocus(false);
    }

    /**
     * Static, so the fragment manager can recreate it without an outer activity instance.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            int errorCode = this.getArguments().getInt("dialog_error");

            // 1001 is the request code handed to the Play services error dialog.
            return GooglePlayServicesUtil.getErrorDialog(errorCode,
                    this.getActivity(), 1001);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            ((AddNewProjectActivity) getActivity()).onDialogDismissed();
        }
    }

    @Override
    @UiThread
    public void hideProgress() {
        // The null check covers calls made before views are bound.
        if (mMaskedProgressBar != null) {
            mMaskedProgressBar.hide();
        }
    }

    private void showProgress() {
        if (mMaskedProgressBar != null) {
            mMaskedProgressBar.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPrmConnectivityManager.removeStatusChangeListener(mNetworkStatusChangeListener);
    }

    @Override
    public void onBackPressed() {
        if (mViewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            mToolbar.setTitle(mCurrentTitle);
            // Returning to the form clears the suggested-address choice and writes the current
            // project back into the form.
            if (mProject != null) {
                mAddressVerificationFragment.unselectSuggestedAddressAndUpdateAddress(mProject);
                mAddNewProjectFragment.updateProjectFromAddressVerification(mProject);
            }
            mViewPager.setCurrentItem(0);
        }
    }

    /**
     * Returns the two instances handed in by afterViews rather than creating fragments; any index
     * other than 1 returns the form.
     */
    private class AddNewProjectPagerAdapter extends FragmentStatePagerAdapter {

        private AddNewProjectFragment mAddNewProjectFragment;
        private AddressVerificationFragment mAddressVerificationFragment;

        public AddNewProjectPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int i) {
            Fragment fragment;
            switch (i) {
                case 0:
                    fragment = mAddNewProjectFragment;
                    break;
                case 1:
                    fragment = mAddressVerificationFragment;
                    break;
                default:
                    fragment = mAddNewProjectFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        public void setAddressVerificationFragment(AddressVerificationFragment fragment) {
            mAddressVerificationFragment = fragment;
        }

        public void setAddNewProjectFragment(AddNewProjectFragment fragment) {
            mAddNewProjectFragment = fragment;
        }
    }
}
