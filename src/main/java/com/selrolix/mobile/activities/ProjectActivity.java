/*
 * Hosts one project's screens, loaded by mProjectId once dependencies are injected, and swaps the
 * main container between a form pager or estimate view, a project info view and a completion view
 * as drawer positions 0, 1 and 2 are chosen. For a form project started fresh, a background loader
 * builds the FormFragmentController and then opens position 0. When the activity is recreated, the
 * controller is rebuilt from the saved bundle instead. The form review screen hands a control path
 * back through onActivityResult, and group and line-item callbacks from the estimate views are
 * answered with undo/edit snackbars. Sync status reaches the drawer only between onResume and
 * onPause.
 */
package com.selrolix.mobile.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import com.selrolix.mobile.R;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.common.collect.Iterables;
import com.selrolix.mobile.activities.forms.FormReviewActivity_;
import com.selrolix.mobile.busi.ProjectBusi;
import com.selrolix.mobile.component.MaskedProgressBarRelativeLayout;
import com.selrolix.mobile.controllers.forms.FormFragmentController;
import com.selrolix.mobile.data.Group;
import com.selrolix.mobile.data.LineItem;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.data.forms.ControlPath;
import com.selrolix.mobile.feedback.LogFileHelper;
import com.selrolix.mobile.fragments.EstimateCompleteFragment;
import com.selrolix.mobile.fragments.EstimateFragment;
import com.selrolix.mobile.fragments.EstimateNavigationDrawerFragment;
import com.selrolix.mobile.fragments.FormCompleteFragment;
import com.selrolix.mobile.fragments.GroupFragment;
import com.selrolix.mobile.fragments.ProjectInfoFragment;
import com.selrolix.mobile.fragments.forms.FormViewpagerFragment;
import com.selrolix.mobile.fragments.forms.FormViewpagerFragment_;
import com.selrolix.mobile.listener.MaskedProgressBarListener;
import com.selrolix.mobile.loaders.SimpleObjectLoader;
import com.selrolix.mobile.syncAdapter.SyncScheduler;

import net.hockeyapp.android.FeedbackManager;

import timber.log.Timber;

/**
 * Acts as the loader callback for the form controller, the listener for estimate, group and drawer
 * events, the progress mask owner and a sync status listener, so these fragments and the scheduler
 * all call back into this one instance.
 */
@SuppressLint("Registered")
public class ProjectActivity extends AbstractActivity implements
        LoaderManager.LoaderCallbacks<FormFragmentController>,
        EstimateFragment.OnEstimateListener,
        EstimateNavigationDrawerFragment.NavigationDrawerCallbacks,
        GroupFragment.OnGroupListener, MaskedProgressBarListener,
        SyncScheduler.StatusListener {
    ProjectBusi mProjectBusi;
    SyncScheduler mSyncScheduler;
    MaskedProgressBarRelativeLayout mMaskedProgressBar;
    Toolbar mToolbar;
    /**
     * Id of the project shown; the project is reloaded from it on every drawer selection rather
     * than trusting the cached mProject.
     */
    long mProjectId;
    boolean mEnableEditing = true;
    private EstimateNavigationDrawerFragment mEstimateNavigationDrawerFragment;
    /**
     * Title of the current tab, set on each drawer selection and applied to the action bar by
     * restoreActionBar.
     */
    private CharSequence mTitle;
    /**
     * Tag given to the fragment placed in the container; the estimate tag set here is what onEdit,
     * onAddGroup, onDeleteGroup and createSnackbar look up later.
     */
    private String mTag;
    private Project mProject;
    private Snackbar mSnackbar;
    /**
     * Starting control for the form pager; -1 until a review result arrives while a different tab
     * is showing.
     */
    private int mCurrentFormControlIndex = -1;
    private FormFragmentController mFormFragmentController;
    /**
     * Set in onCreate and read in afterViews, so it is only meaningful after onCreate has run.
     */
    private boolean mRestoringState;
    /**
     * Opens the form review screen with request code 5; onActivityResult only acts on that same
     * code.
     */
    private final FormFragmentController.FormControllerListener mFormControllerListener = new FormFragmentController.FormControllerListener() {
        @Override
        public void showFormReview(ControlPath lastViewedControlPath) {
            FormReviewActivity_.intent(ProjectActivity.this)
                    .mFormId(mProject.getFormId())
                    .mProjectId(mProjectId)
                    .mLastViewedControlPath(lastViewedControlPath)
                    .startForResult(5);
        }
    };

    @Override
    void afterInject() {
        // Loads the project as soon as injection finishes, so later lifecycle methods can read
        // mProject without checking for null.
        mProject = mProjectBusi.getProjectById(mProjectId);
        mProjectBusi.setNewProject(mProject, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so onSyncStatusChanged only updates the drawer
        // while the activity is in the foreground.
        mSyncScheduler.addStatusListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSyncScheduler.removeStatusListener(this);
    }

    @Override
    public void onSyncStatusChanged(boolean syncing) {
        mEstimateNavigationDrawerFragment.setSyncing(syncing);
    }

    private void initializeFormController() {
        // Only form projects need the controller; estimate projects get their fragment without any
        // loader.
        if (mProject.isForm()) {
            showProgress();
            // The mask shown just before is hidden in onLoadFinished. initLoader with id 1 reuses
            // an existing loader of that id instead of starting a new one.
            getSupportLoaderManager().initLoader(1, null, this);
        }
    }

    @Override
    public Loader<FormFragmentController> onCreateLoader(int id, Bundle args) {
        return new SimpleObjectLoader<FormFragmentController>(this) {
            @Override
            public FormFragmentController loadInBackground() {
                // Runs off the main thread and reads mProject as it stands when the load starts.
                return new FormFragmentController(mProject.get_id(),
                        mProject.getFormId(),
                        mFormControllerListener, ProjectActivity.this);
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<FormFragmentController> loader,
                               FormFragmentController formFragmentController) {
        // The controller must be stored before selecting position 0, because that branch builds
        // the form fragment only when the controller is non-null.
        mFormFragmentController = formFragmentController;
        onNavigationDrawerItemSelected(0);
        hideProgress();
    }

    @Override
    public void onLoaderReset(Loader<FormFragmentController> loader) {
        // Nothing to do
    }

    protected void afterViews() {
        setSupportActionBar(mToolbar);
        Timber.i("PrmSync = Setting dirty flag for: %s, guid: %s", mProject.getName(), mProject.getId());
        // The project is marked dirty every time the views are set up, whether or not anything is
        // later edited.
        mProjectBusi.setDirty(mProject, true);
        mEstimateNavigationDrawerFragment = (EstimateNavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Set up the drawer.
        mEstimateNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mProject.isForm());
        // The invalid-profile warning takes precedence; the sync-failure dialog is only considered
        // for a valid project and only when network operations are currently allowed.
        if (!mProject.getIsValid()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Warning");
            alertDialogBuilder
                    .setMessage("This project cannot sync due to a profile setting change.  You can no longer create projects in this profile.  Please recreate this estimate, or contact the profile owner with additional questions.")
                    .setCancelable(false)
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        } else if (mProject.isSyncFailed() && mPrmConnectivityManager.shouldPerformNetworkOperation()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Warning");
            alertDialogBuilder
                    .setMessage("This project was unable to sync. Please try again or contact Xactware Technical Support.")
                    .setCancelable(false)
                    .setPositiveButton("Sync", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Queues a sync that runs once connectivity returns, rather than
                            // syncing immediately.
                            mSyncScheduler.scheduleSyncWhenBackOnline();
                            dialog.cancel();
                        }
                    }).setNegativeButton("Report", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Opens the feedback screen with the log file and the database file
                            // attached as URIs.
                            FeedbackManager.showFeedbackActivity(
                                    ProjectActivity.this,
                                    LogFileHelper.getFeedbackLogFileUri(ProjectActivity.this),
                                    LogFileHelper.getFeedbackDBFileUri(ProjectActivity.this)
                            );
                            dialog.cancel();
                        }
                    });
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        }

        // A restored activity never starts the loader, so the mask is hidden here instead of in
        // onLoadFinished.
        if (mRestoringState) {
            hideProgress();
        }
    }

    private FormViewpagerFragment getFormViewpagerFragment(int startingControlId) {
        // The generated subclass's factory creates the fragment; the cast narrows it back to the
        // pager type used elsewhere.
        return (FormViewpagerFragment) FormViewpagerFragment_.newInstance(startingControlId);
    }

    private Fragment getEstimateController() {
        return EstimateFragment.getInstance(mProject.get_id());
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Reloaded here so that completion state changed by another tab is seen. The edit_enabled
        // extra is written into the activity's own intent, where fragments can read it.
        mProject = mProjectBusi.getProjectById(mProjectId);
        Fragment fragment = null;
        // Editing is disabled once the project is completed
        getIntent().putExtra("edit_enabled", !mProject.isCompleted());
        // Example: a form project whose loader has not finished yet leaves fragment null at
        // position 0, so the container stays unchanged until onLoadFinished selects 0 again.
        switch (position) {
            case 0:
                if (mProject.isForm()) {
                    if (mFormFragmentController != null) {
                        mFormFragmentController.refreshProject();
                        mTitle = mFormFragmentController.getFormName();
                        mTag = getString(R.string.form_tag);
                        fragment = getFormViewpagerFragment(mCurrentFormControlIndex);
                    }
                } else {
                    mTitle = getString(R.string.estimate);
                    mTag = getString(R.string.estimate_tag);
                    fragment = getEstimateController();
                }
                break;
            case 1:
                mTitle = getString(R.string.photo_attachments);
                mTag = getString(R.string.project_info_tag);
                fragment = ProjectInfoFragment.newInstance(mProjectId);
                break;
            case 2:
                mTitle = getString(R.string.complete_project);
                mTag = getString(R.string.complete_tag);
                fragment = getCompleteFragment();
                break;
            default:
        }
        if (fragment != null) {
            Timber.i("%s tab visited", mTitle);
            // Positions outside 0 to 2 leave fragment null and change nothing.
            switchFragment(fragment);
        }
    }

    private void switchFragment(Fragment fragment) {
        // The keyboard is hidden and the menu invalidated first, so onCreateOptionsMenu runs again
        // and applies the new mTitle.
        hideKeyboard();
        FragmentManager fragmentManager = getSupportFragmentManager();
        invalidateOptionsMenu();
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_from_center_horizontal, R.anim.slide_to_center_horizontal)
                .replace(R.id.container, fragment, mTag)
                .commitAllowingStateLoss();
    }


    private Fragment getCompleteFragment() {
        // The mask is shown here and is not hidden by this method.
        showProgress();
        return mProject.isForm() ?
                FormCompleteFragment.newInstance(new ValidateProjectInfoCallback()) :
                EstimateCompleteFragment.newInstance(new ValidateProjectInfoCallback());
    }

    private void clearCustomActionBar() {
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        // The drawer setup is rerun because clearing the custom view resets the bar that the
        // drawer toggle uses.
        mEstimateNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout),
                mProject.isForm());
    }

    private void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            // setDisplayOptions only changes the bits in the mask, so passing DISPLAY_SHOW_TITLE
            // with the mask DISPLAY_SHOW_HOME turns SHOW_HOME off and leaves the title flag as it
            // was.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_HOME);
            actionBar.setTitle(mTitle);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result;
        // When the drawer is open, the project menu is left out and the title is not reset, so the
        // drawer keeps the action bar.
        if (!mEstimateNavigationDrawerFragment.isDrawerOpen()) {
            // Only show menu when drawer is closed
            getMenuInflater().inflate(R.menu.menu_project, menu);
            restoreActionBar();
            result = true;
        } else {
            result = super.onCreateOptionsMenu(menu);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // call closeDrawer, only closes the drawer is there is really one opened.
        boolean isDrawerOpened = mEstimateNavigationDrawerFragment.closeDrawer();
        if (!isDrawerOpened) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        switch (id) {
            case R.id.action_settings:
                Intent intent = new Intent(this, SettingsActivity_.class);
                startActivity(intent);
                break;
            // Item 999 shows the fragment tagged estimate_tag again, removes the one tagged
            // line_item_details_tag, and then resets the action bar and drawer.
            case 999:
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment estimateFragment = fragmentManager
                        .findFragmentByTag("estimate_tag");
                //make the main fragment visible again
                estimateFragment.getView().setVisibility(View.VISIBLE);
                //remove the line item controller now
                Fragment lineItemDetailsController = fragmentManager
                        .findFragmentByTag("line_item_details_tag");
                //transaction to remove the helper fragment
                fragmentManager.beginTransaction().remove(lineItemDetailsController).commit();
                restoreActionBar();
                clearCustomActionBar();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Data is null when the review screen returns without a result intent, and in that case
        // nothing happens.
        if (requestCode == 5 && data != null) {
            ControlPath controlPath = (ControlPath) data.getSerializableExtra("form_control_id_to_select");
            if (controlPath != null) {

                // The returned control path is mapped to a pager index through the form
                // controller, so the controller must already exist when this runs.
                int newControlIndex = getFormFragmentController().getIndexByControlPath(controlPath);
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment instanceof FormViewpagerFragment) {
                    FormViewpagerFragment formViewpagerFragment = (FormViewpagerFragment) fragment;
                    formViewpagerFragment.setCurrentIndex(newControlIndex);
                } else {
                    // Fragment is no longer the FormViewPager so remember the index and switch back to the form
                    mCurrentFormControlIndex = newControlIndex;
                    mEstimateNavigationDrawerFragment.setPosition(0);
                }
            }
        }
    }


    @Override
    public void onEdit(Group group) {
        // Looks up the estimate fragment by the same resource tag that switchFragment used when it
        // placed the fragment.
        EstimateFragment estimateFragment = (EstimateFragment) getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.estimate_tag));
        estimateFragment.showGroupEditDialog(group);
    }

    @Override
    public void onAddGroup(final Group group) {
        final EstimateFragment estimateFragment = (EstimateFragment) getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.estimate_tag));
        // The snackbar is kept in mSnackbar; its EDIT action reopens the group just added.
        mSnackbar = createSnackbar(group.getName() + " added");
        mSnackbar.setAction("EDIT", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                estimateFragment.editAddedGroup(group);
            }
        }).show();
        estimateFragment.reloadGroups();
    }

    @Override
    public void onDeleteGroup(final Group group) {
        final EstimateFragment estimateFragment = (EstimateFragment) getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.estimate_tag));
        // Saves the current selection, then moves it back one before the reload; for example, with
        // item 3 selected the previous item becomes 3 and the selection becomes 2.
        estimateFragment.setPreviousItem(estimateFragment.getSelectedItem());
        estimateFragment.setSelectedItem(estimateFragment.getSelectedItem() - 1);
        mSnackbar = createSnackbar(group.getName() + " deleted");
        // UNDO hands the deleted group back to the estimate fragment, which restores it.
        mSnackbar.setAction("UNDO", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                estimateFragment.undoDeleteGroup(group);
            }
        }).show();
        estimateFragment.reloadGroups();
    }

    @Override
    public void onAddLineItem(final GroupFragment groupFragment, final LineItem lineItem) {
        Snackbar snackbar = createSnackbar("Line item added");
        snackbar.setAction("EDIT", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupFragment.editAddedLineItems(lineItem);
            }
        }).show();
    }

    @Override
    public void onDeleteLineItem(final GroupFragment groupFragment, final Iterable<Long> lineItems) {
        // Iterables.size walks the iterable, and the UNDO action walks it again, so the iterable
        // passed in must support being iterated more than once.
        int count = Iterables.size(lineItems);
        String message = generateSnackbarMessage(count);
        Snackbar snackbar = createSnackbar(message);
        snackbar.setAction("UNDO", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is refreshed right after the undo so the restored items appear.
                groupFragment.undoDeleteLineItems(lineItems);
                groupFragment.refreshLineItems();
            }
        }).show();
    }

    /**
     * Examples: a count of 1 gives "1 line item deleted" and a count of 3 gives "3 line items
     * deleted"; only 1 takes the singular form.
     */
    private String generateSnackbarMessage(int count) {
        String message;
        if (count == 1) {
            message = "1 line item deleted";
        } else {
            message = String.valueOf(count) + " line items deleted";
        }
        return message;
    }

    public FormFragmentController getFormFragmentController() {
        return mFormFragmentController;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mFormFragmentController != null) {
            // Writes the controller's state into the same bundle that getRestoredController reads
            // in onCreate.
            mFormFragmentController.saveState(outState);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start, which runs the loader. A non-null bundle rebuilds the
        // controller right away and skips the loader.
        if (savedInstanceState == null) {
            // The activity is starting from a clean slate
            mRestoringState = false;
            initializeFormController();
        } else {
            // The activity is being restored from a saved state
            mRestoringState = true;
            mFormFragmentController = FormFragmentController
                    .getRestoredController(savedInstanceState,
                            mFormControllerListener, this);
        }
    }

    @Override
    public void hideProgress() {
        // Calls made before the mask view is bound are ignored instead of failing.
        if (mMaskedProgressBar != null) {
            mMaskedProgressBar.hide();
        }
    }

    @Override
    public void showProgress() {
        if (mMaskedProgressBar != null) {
            mMaskedProgressBar.show();
        }
    }

    private Snackbar createSnackbar(String message) {
        EstimateFragment estimateFragment = (EstimateFragment) getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.estimate_tag));
        // Every snackbar is anchored to the estimate fragment's view, so these messages depend on
        // that fragment being present under the estimate tag.
        return Snackbar.make(estimateFragment.getView(),
                message, Snackbar.LENGTH_LONG)
                .setActionTextColor(ContextCompat.getColor(this, R.color.colorSnackBarAction));
    }

    /**
     * Given to the completion fragments; calling it sets ProjectInfoFragment's static validation
     * flag, moves the drawer to position 1 (the project info tab) and reapplies the title.
     */
    public class ValidateProjectInfoCallback {
        public void validateProjectInfo() {
            ProjectInfoFragment.sValidateForCompletion = true;
            mEstimateNavigationDrawerFragment.setPosition(1);
            restoreActionBar();
        }
    }
}
