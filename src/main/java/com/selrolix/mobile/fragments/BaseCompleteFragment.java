/*
 * Hosts the shared logic of the project completion screen: it reads the project id from the host
 * activity's intent, ties itself to the sync scheduler while resumed, and asks the binding's view
 * model to reload the project on resume and whenever a sync finishes. The host context must
 * implement MaskedProgressBarListener, checked in onAttach, and mBinding must hold a view model
 * before onResume runs. Marking a project complete goes through a confirmation dialog and then
 * returns to the dashboard, while moving it back to in progress happens at once.
 */
package com.selrolix.mobile.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selrolix.mobile.R;
import com.selrolix.mobile.activities.DashboardActivity_;
import com.selrolix.mobile.activities.ProjectActivity;
import com.selrolix.mobile.analytics.PrmScreen;
import com.selrolix.mobile.analytics.Tracker;
import com.selrolix.mobile.busi.ProjectBusi;
import com.selrolix.mobile.databinding.CompleteBinding;
import com.selrolix.mobile.listener.MaskedProgressBarListener;
import com.selrolix.mobile.syncAdapter.SyncScheduler;
import com.selrolix.mobile.utils.PrmConnectivityManager;

import org.androidannotations.annotations.Bean;

import timber.log.Timber;

public abstract class BaseCompleteFragment extends Fragment implements SyncScheduler.StatusListener {

    protected CompleteBinding mBinding;

    /**
     * Taken from the "projectId" intent extra in onCreate, and 0 when the extra is missing.
     */
    protected long mProjectId;

    @Bean
    PrmConnectivityManager mConnectivityManager;

    @Bean
    ProjectBusi mProjectBusi;

    @Bean
    SyncScheduler mSyncScheduler;

    @Bean
    Tracker mTracker;

    /**
     * Static, so it is shared by every instance; the incomplete-info dialog calls it when the user
     * confirms.
     */
    protected static ProjectActivity.ValidateProjectInfoCallback sValidateProjectInfoCallback;

    protected MaskedProgressBarListener mMaskedProgressBarListener;

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so sync status only reaches this fragment while
        // it is in the foreground.
        mSyncScheduler.addStatusListener(this);
        mTracker.screenView(PrmScreen.COMPLETE);
        // Reloads on each resume so changes made elsewhere, such as on other screens, show up
        // here.
        mBinding.getVm().refreshProject();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides any progress mask this screen left showing before it goes to the background.
        mMaskedProgressBarListener.hideProgress();
        mSyncScheduler.removeStatusListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails fast with a clear message when the host activity does not provide the progress
            // mask.
            mMaskedProgressBarListener = (MaskedProgressBarListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement MaskedProgressBarListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads from the activity intent rather than fragment arguments, so the host activity must
        // carry the extra.
        mProjectId = getActivity().getIntent().getLongExtra("projectId", 0);
    }

    @Override
    public void onSyncStatusChanged(boolean isSyncInProgress) {
        // Reloads only when a sync ends (false), because data changed during the sync is final
        // only then.
        if (!isSyncInProgress) {
            mBinding.getVm().refreshProject();
        }
    }

    private void goToProjectList() {
        // Starts the dashboard on top of the current task; the current activity is not finished
        // here.
        DashboardActivity_.intent(getActivity()).start();
    }

    void buildAndShowProjectInfoIncompleteDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_title_mark_project_incomplete)
                .setMessage(R.string.dialog_message_mark_project_incomplete)
                .setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The user confirmed, so the shared callback runs the validation of the
                        // project info.
                        sValidateProjectInfoCallback.validateProjectInfo();
                    }
                })
                .setNegativeButton(R.string.picker_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }

    void toggleCompleteProject(boolean isCompleteSelected) {
        // Completing asks for confirmation first, because a confirmed completion also leaves this
        // screen for the project list.
        if (isCompleteSelected) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_title_mark_project_complete)
                    .setMessage(R.string.dialog_message_mark_project_complete)
                    .setPositiveButton(R.string.dialog_complete_caps, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mBinding.getVm().completeProject(true);
                            Timber.d("%s project was set completed", mBinding.getVm().getName());
                            goToProjectList();
                        }
                    })
                    .setNegativeButton(R.string.picker_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .show();
        } else {
            // Reopening a project needs no dialog and keeps the user on this screen.
            mBinding.getVm().completeProject(false);
            Timber.d("%s project was set to In Progress", mBinding.getVm().getName());
        }
    }
}
