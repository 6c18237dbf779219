/*
 * Shows the form-completion screen for a project. onCreateView inflates the complete layout
 * through data binding and attaches a FormCompleteViewModel built from the project id and the
 * business beans. Through a listener, the view model asks the fragment to show dialogs or to
 * toggle completion. The estimate menu action needs a network connection, a remote project id and
 * an unlocked profile before it opens AddNewProjectActivity_; incomplete form fields lead to
 * FormReviewActivity_. The masked progress bar is hidden on resume and whenever sync reports
 * false.
 */
package com.selrolix.mobile.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.selrolix.mobile.R;
import com.selrolix.mobile.activities.AddNewProjectActivity_;
import com.selrolix.mobile.activities.ProjectActivity;
import com.selrolix.mobile.activities.forms.FormReviewActivity_;
import com.selrolix.mobile.busi.FormAnswerBusi;
import com.selrolix.mobile.busi.FormBusi;
import com.selrolix.mobile.busi.FormGroupInstanceBusi_;
import com.selrolix.mobile.busi.ImageInfoBusi;
import com.selrolix.mobile.databinding.CompleteBinding;
import com.selrolix.mobile.vm.FormCompleteViewModel;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

/**
 * Relies on the base class for mBinding, mProjectId, mProjectBusi, mConnectivityManager and
 * mMaskedProgressBarListener; the three beans below are injected before onCreateView builds the
 * view model.
 */
@SuppressWarnings("unused")
@EFragment
public class FormCompleteFragment extends BaseCompleteFragment
{

    // Injection
    @Bean
    FormBusi mFormBusi;

    @Bean
    FormAnswerBusi mFormAnswerBusi;

    @Bean
    ImageInfoBusi mImageInfoBusi;

    /**
     * Returns the FormCompleteFragment_ subclass so bean injection happens; the callback goes into
     * a static field, so every instance shares it and each call replaces it.
     */
    public static FormCompleteFragment newInstance(final ProjectActivity.ValidateProjectInfoCallback validateProjectInfoCallback)
    {
        FormCompleteFragment fragment = new FormCompleteFragment_();

        sValidateProjectInfoCallback = validateProjectInfoCallback;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.complete, container, false);

        // mProjectId and the injected beans must already be set here, because the view model
        // receives them once, at construction.
        FormCompleteViewModel viewModel = new FormCompleteViewModel(mProjectId, mProjectBusi, mFormBusi, mFormAnswerBusi, mImageInfoBusi, FormGroupInstanceBusi_.getInstance_(getContext()), new FormCompleteViewModel.Listener()
        {

            @Override
            public void showIncompleteProjectInfoDialog()
            {
                buildAndShowProjectInfoIncompleteDialog();
            }

            @Override
            public void showIncompleteFormFieldsDialog()
            {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.form_complete_failed_title)
                        .setMessage(R.string.form_complete_failed_text)
                        .setPositiveButton(R.string.form_complete_failed_button_positive, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // Opens the review screen for the view model's form so the missing
                                // fields can be filled in.
                                showFormReview();
                            }
                        })
                        .setNegativeButton(R.string.picker_cancel, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                            }
                        }).show();
            }

            @Override
            public void completeProject(boolean complete)
            {
                toggleCompleteProject(complete);
            }
        });

        mBinding.setVm(viewModel);

        return mBinding.getRoot();
    }

    private void showFormReview()
    {
        // The review result comes back with request code 5.
        FormReviewActivity_.intent(getActivity())
                .mFormId(((FormCompleteViewModel) mBinding.getVm()).getFormId())
                .mProjectId(mProjectId)
                .startForResult(5);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Clears any progress overlay each time the fragment becomes visible again.
        mMaskedProgressBarListener.hideProgress();
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        // Clearing first removes items added by the host or by other fragments, so only
        // menu_complete's items show.
        menu.clear();

        inflater.inflate(R.menu.menu_complete, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean processed = true;

        switch (item.getItemId())
        {
            case R.id.action_generate_estimate:
                // Checks run in order: connectivity, then a fresh read of the project, then the
                // remote id; a project without a remote id gets a toast instead of an estimate.
                if (mConnectivityManager.shouldPerformNetworkOperation())
                {
                    // get latest copy of project
                    mBinding.getVm().refreshProject();

                    if (mBinding.getVm().projectHasRemoteId())
                    {
                        handleGenerateEstimate();
                    }
                    else
                    {
                        Toast.makeText(
                                getActivity(),
                                "This project must finish uploading before you can generate an estimate.",
                                Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            getActivity());

                    // set dialog message
                    alertDialogBuilder
                            .setMessage("This feature requires an active Internet connection. Establish an Internet connection and try again.")
                            .setCancelable(false)
                            .setNegativeButton("Ok", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.cancel();
                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                }
                break;
            default:
                // Other items go to the base class, and its return value is reported.
                processed = super.onOptionsItemSelected(item);
                break;
        }

        return processed;
    }

    private void handleGenerateEstimate()
    {
        // A locked profile only produces a snackbar; the estimate screen opens only when the
        // profile is not locked.
        if(((FormCompleteViewModel) mBinding.getVm()).isProfileAddLocked())
        {
            showProfileLockedAlert();
        }
        else
        {
            generatedEstimate();
        }
    }

    private void generatedEstimate()
    {
        Intent i = new Intent(getActivity(), AddNewProjectActivity_.class);
        // The new activity receives the local project id under the project_id extra.
        i.putExtra("project_id", mProjectId);
        startActivity(i);
    }

    private void showProfileLockedAlert()
    {
        // Without a view, e.g. after it has been destroyed, the lock message is skipped.
        if (getView() != null)
        {
            Snackbar.make(getView().getRootView(), R.string.snackbar_message_profileLockedForSync, Snackbar.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Override from super class. If sync is false, hide masked progess bar.
     */
    @Override
    public void onSyncStatusChanged(boolean syncStatus)
    {
        super.onSyncStatusChanged(syncStatus);

        if (syncStatus == false) {
            // Posts the hide to the UI thread, so it works whichever thread delivers the status.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMaskedProgressBarListener.hideProgress();
                }
            });
        }
    }
}
