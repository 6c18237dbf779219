/*
 * Shows the user's projects in a filterable, searchable list that a cursor loader feeds, and turns
 * taps on a project into opening, downloading or syncing it. The chosen filter label and the
 * search view's text are read by onCreateLoader; any change restarts the loader through
 * reloadList, and onLoadFinished swaps the new cursor into the list adapter. onResume ensures
 * instance data the first time, then registers with the sync scheduler, the REST layer, the sync
 * observer and the connectivity manager, and onPause unregisters them; their callbacks drive the
 * swipe-refresh spinner and further reloads. Pin, unpin and delete requests come back from the
 * adapter, and a delete only runs once its undo snackbar is dismissed.
 */
package com.selrolix.mobile.fragments;

import android.Manifest;
import android.animation.Animator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrolix.mobile.R;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.selrolix.mobile.activities.AddNewProjectActivity_;
import com.selrolix.mobile.activities.AspenGroveActivity;
import com.selrolix.mobile.activities.ProjectActivity_;
import com.selrolix.mobile.activities.SettingsActivity;
import com.selrolix.mobile.adapters.ProjectFilterListAdapter;
import com.selrolix.mobile.adapters.ProjectsListAdapter;
import com.selrolix.mobile.analytics.PrmScreen;
import com.selrolix.mobile.analytics.Tracker;
import com.selrolix.mobile.busi.AspenGroveBusi;
import com.selrolix.mobile.busi.FormBusi;
import com.selrolix.mobile.busi.InstanceDataBusi;
import com.selrolix.mobile.busi.PriceListItemBusi;
import com.selrolix.mobile.busi.ProjectBusi;
import com.selrolix.mobile.busi.ProjectSummaryBusi;
import com.selrolix.mobile.component.LoweredSwipeRefreshLayout;
import com.selrolix.mobile.component.MaskedProgressBarRelativeLayout;
import com.selrolix.mobile.controllers.ProjectSyncStatusObserverManager;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.data.ProjectSummary;
import com.selrolix.mobile.fcm.MobileUpdateRegistration;
import com.selrolix.mobile.listener.AnimatorAnimationEndListener;
import com.selrolix.mobile.loaders.SimpleCursorLoader;
import com.selrolix.mobile.network.PrmAccountManager;
import com.selrolix.mobile.network.PrmNet;
import com.selrolix.mobile.network.RestErrorListener;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.syncAdapter.SyncOptions;
import com.selrolix.mobile.syncAdapter.SyncScheduler;
import com.selrolix.mobile.utils.NetworkStatusChangeListener;
import com.selrolix.mobile.utils.PrmConnectivityManager;
import com.selrolix.mobile.utils.StorageSpaceHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import rx.SingleSubscriber;
import rx.Subscription;

import timber.log.Timber;

/**
 * The hosting activity must implement OnProjectListener, which onAttach enforces. The fragment
 * also acts as loader callbacks, adapter listener, sync observer, sync status listener and network
 * listener, so each of those sources calls back into the methods below.
 */
@SuppressWarnings("ConstantConditions")
public class EstimatorListFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, ProjectsListAdapter.ProjectListAdapterListener,
        ProjectSyncStatusObserverManager.ProjectSyncStatusObserver, SyncScheduler.StatusListener,
        NetworkStatusChangeListener {

    /**
     * Filter labels shown in the dropdown. The same literal strings are compared in the filter
     * click handler and in onCreateLoader, so renaming one here needs the matching change there.
     * Index 1 is the row selectNearMeFilter clicks.
     */
    private static final List<String> projectFilters = new ArrayList<>();
    /**
     * Loader id shared by initLoader in afterViews and restartLoader in reloadList, so both calls
     * address the same loader.
     */
    private final int PROJECTS_LOADER = 1;
    ObservableListView mProjectListView;
    ListView mProjectFilterListView;
    View mProjectListHeaderBottomBorder;
    TextView mProjectFilterHeaderText;
    View mProjectFilterHeaderLayout;
    LinearLayout mProjectFilterContentLayout;
    RelativeLayout mTransparencyOverlay;
    ImageView mArrow;
    View mProjectFilterLayout;
    LoweredSwipeRefreshLayout mSwipeRefreshLayout;
    FloatingActionButton mFab;
    ProjectBusi mProjectBusi;
    AspenGroveBusi mAspenGroveBusi;
    /**
     * Becomes true only after ensureInstanceDataAsync succeeds. While it is false, or while
     * SettingsActivity.sForceEnsureInstanceData is set, onResume takes the full setup path again.
     */
    private boolean mInstanceDataEnsured;
    FormBusi mFormBusi;
    InstanceDataBusi mInstanceDataBusi;
    PriceListItemBusi mPriceListItemBusi;
    ProjectSummaryBusi mProjectSummaryBusi;
    PrmConnectivityManager mPrmConnectivityManager;
    PrmNet mPRMNet;
    SyncScheduler mSync;
    PrmAccountManager mPrmAccountManager;
    ProjectSyncStatusObserverManager mProjectSyncStatusObserverManager;
    MobileUpdateRegistration mMobileUpdateRegistration;
    DefaultPreferences_ mPrefs;
    Tracker mTracker;
    StorageSpaceHelper mStorageSpaceHelper;

    /**
     * Set by the snackbar's UNDO action and read in onDismissed, where it suppresses the pending
     * deletion once and is then reset to false.
     */
    private boolean mAbortDeleteProjects = false;
    private ProjectsListAdapter mProjectsListAdapter;
    /**
     * Last known device location. It is filled when the Google API client connects and refreshed
     * by the Near Me loader. It is null when unknown or when location permission is missing, and
     * Near Me then falls back to a plain search.
     */
    private Location mCurrentLocation;
    private GoogleApiClient mGoogleApiClient;
    OnProjectListener mCallback;
    /**
     * True from an item tap until the project opens or the attempt is cancelled.
     * startProjectActivity and openProject both check it, so a callback that arrives after
     * cancellation rolls back the pin instead of opening the project.
     */
    private boolean mIsOpeningProject = false;
    /**
     * True when the tapped project already had a local copy. cancelOpeningProject then leaves it
     * pinned, and initiateProjectActivity clears the flag after each open.
     */
    private boolean mIsProjectPinned = false;
    private SearchView mSearchView;
    /**
     * onCreateOptionsMenu, onItemClick and onCreateLoader compare against these exact labels; any
     * label that matches none of them loads the "All" query.
     */
    private String mCurrentProjectFilterString = "All";

    private MaskedProgressBarRelativeLayout mMaskedProgressBar;
    private View mPlaceholderView;
    /**
     * Most negative translationY of the filter bar. setupProjectListView sets it to minus the
     * header height, so the bar can slide exactly out of view and no further.
     */
    private int bottomTranslationYLimit = 0;

    private RestErrorListener mRestErrorListener;
    /**
     * Limits REST failure toasts to one per online period; isOnline clears it.
     */
    private boolean mHasAlreadyShownFailureToast = false;
    /**
     * Background task that spins while a sync is reported as running. Whether it is null or
     * cancelled decides whether onSyncStatusChanged starts a new one. onLoadFinished, onPause and
     * the end of a sync cancel it.
     */
    private AsyncTask<Void, Void, Void> mStartRefreshAsync;

    private final AccelerateInterpolator accelerator = new AccelerateInterpolator(1f);
    private final DecelerateInterpolator decelerator = new DecelerateInterpolator(1f);

    /**
     * Kept so onPause can unsubscribe, which stops onSuccess and onError from touching the
     * fragment after it leaves the foreground.
     */
    private Subscription mEnsureInstanceDataSubscription;

    static {
        projectFilters.add("All");
        projectFilters.add("Near Me");
        projectFilters.add("Mine");
        projectFilters.add("Pinned");
    }

    @SuppressWarnings("unused")
    void unpinAllSelected() {
        // Unpins every pinned summary through the same filtering path the adapter's unpin action
        // uses.
        unpinSelectedItems(mProjectSummaryBusi.getAllPinned());
    }

    private void setupRestErrorListener() {
        // Wraps onFailed in a RestErrorListener. onResume installs it on mPRMNet and onPause
        // removes it.
        mRestErrorListener = new RestErrorListener(getActivity(), mPrmConnectivityManager, new RestErrorListener.OnFailRunnable() {
            @Override
            public void run(int errorMessageId) {
                EstimatorListFragment.this.onFailed(errorMessageId);
            }
        });
    }

    /**
     * reason is a string resource id. The toast shows at most once until isOnline clears the flag,
     * so a burst of failed requests produces one message.
     */
    private void onFailed(int reason) {
        if (!mHasAlreadyShownFailureToast) {
            Toast.makeText(getActivity(), getActivity().getString(reason), Toast.LENGTH_LONG).show();
            mHasAlreadyShownFailureToast = true;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search item is looked up in a menu that is already inflated. onCreateLoader reads
        // the query straight from mSearchView, so the listener only has to restart the loader.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        setSearchViewCursorColor();
        mSearchView.setQueryHint(getActivity().getString(R.string.hint_search_projects));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; the list is
                // already current from the text-change callbacks.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Each keystroke restarts the loader, so the list filters as the user types.
                reloadList();
                return false;
            }
        });

        // I set the underline color of the search view here
        LinearLayout searchPlate = (LinearLayout) mSearchView.findViewById(R.id.search_plate);
        if (searchPlate != null) {
            Drawable underline = getResources().getDrawable(R.drawable.abc_edit_text_material);
            // mutate gives this drawable its own state, so the white color filter does not spread
            // to other views that share the same resource.
            underline.mutate();
            underline.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            searchPlate.setBackground(underline);
        }
    }

    // Use reflection to change search view cursor color.
    private void setSearchViewCursorColor() {
        TextView searchText = (TextView) mSearchView.findViewById(
                R.id.search_src_text);
        try {
            // The private TextView field holds the resource id of the caret drawable. Writing
            // cursor_search into it changes the caret drawn in the search field.
            Field cursorResource = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorResource.setAccessible(true);
            cursorResource.set(searchText, R.drawable.cursor_search);
        } catch (Exception ignored) {
            // Do nothing. The cursor color is fixed.
        }
    }

    /**
     * Final step of every open path. If the open attempt is still active and the fragment is
     * attached, it goes through the check-in decision. Otherwise the attempt counts as cancelled
     * and cancelOpeningProject rolls back the pin.
     */
    private void startProjectActivity(long projectId) {
        Project selectedProject = mProjectBusi.getProjectById(projectId);
        if (mIsOpeningProject && getActivity() != null) {
            initiateProjectActivity(projectId, selectedProject);
        } else {
            cancelOpeningProject(selectedProject);
        }
    }

    private void initiateProjectActivity(long projectId, Project project) {
        // There are three routes. A location check-in through AspenGroveActivity returns to
        // onActivityResult with request code 0. A service-link check-in only records the check-in
        // time. Otherwise the project opens directly. The pinned flag is cleared afterwards so the
        // next tap starts fresh.
        if (mAspenGroveBusi.isAspenGroveCheckInRequired(project.getProfileId(), project.getLocation(), mCurrentLocation, project.getLastTimeCheckedIn())) {
            openProjectWithAspenGroveCheckIn(projectId, project);
        } else if (mAspenGroveBusi.isServiceLinkCheckInRequired(project.getProfileId(), project.getLastTimeCheckedIn())) {
            openProjectWithServiceLinkCheckedIn(projectId, project);
        } else {
            openProject(projectId, project);
        }
        mIsProjectPinned = false;
    }

    private void openProjectWithAspenGroveCheckIn(long projectId, Project project) {
        // Sends the project id, the current coordinates and the project's address to the check-in
        // screen. Request code 0 routes the answer to onActivityResult, which opens the project
        // only when check-in succeeded.
        Intent aspenGroveIntent = new Intent(getActivity(), AspenGroveActivity.class);
        aspenGroveIntent.putExtra("projectId", projectId);
        aspenGroveIntent.putExtra("latitude", mCurrentLocation.getLatitude());
        aspenGroveIntent.putExtra("longitude", mCurrentLocation.getLongitude());
        aspenGroveIntent.putExtra("street", project.getStreet());
        aspenGroveIntent.putExtra("city", project.getCity());
        aspenGroveIntent.putExtra("state", project.getState());
        aspenGroveIntent.putExtra("zip", project.getZip());
        startActivityForResult(aspenGroveIntent, 0);
    }

    private void openProjectWithServiceLinkCheckedIn(long projectId, Project project) {
        // Records the check-in time first and then opens the project directly.
        Toast.makeText(getActivity(), "Service Link Check-in Profile", Toast.LENGTH_LONG).show();
        mProjectBusi.setLastTimeCheckedIn(projectId);
        openProject(projectId, project);
    }

    private void openProject(long projectId, Project project) {
        // Checks the open-attempt flag again before launching ProjectActivity with the local id,
        // after hiding the progress mask.
        if (mIsOpeningProject) {
            hideProgress();
            ProjectActivity_.intent(getActivity()).mProjectId(projectId).start();
        } else {
            cancelOpeningProject(project);
        }
    }

    /**
     * Undoes the pin that tapping a non-local project created: it ends the opening state and
     * unpins the summary through the adapter's unpin path. Projects that were already local before
     * the tap, and null projects, are left untouched.
     */
    private void cancelOpeningProject(Project project) {
        if (project != null && !mIsProjectPinned) {
            setIsDownloadingProject(false);
            ArrayList<ProjectSummary> list = new ArrayList<>();
            list.add(mProjectSummaryBusi.getProjectSummary(project.getId()));
            onUnpinnedItems(list);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Progress is hidden for every result, so a returning screen never leaves the mask up.
        hideProgress();
        // Request 0 comes from the check-in screen and 200 from app settings opened by the
        // permission dialog; other codes go to the default handling.
        if (requestCode == 0) {
            // Missing data gives -1 and checkedIn false, so a cancelled check-in opens nothing.
            long projectId = data == null ? -1L : data.getLongExtra("projectId", -1L);
            boolean checkedIn = data != null && data.getBooleanExtra("ASPEN_CHECKIN_SUCCESSFUL", false);
            if (checkedIn) {
                mProjectBusi.setLastTimeCheckedIn(projectId);
                ProjectActivity_.intent(getActivity()).mProjectId(projectId).start();
            }
        } else if (requestCode == 200) {
            // The user may have granted location while in settings. If so, Near Me is selected as
            // though its row had been tapped.
            if (hasLocationPermission()) {
                selectNearMeFilter();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void selectNearMeFilter() {
        // Looks up the row view tagged 1 and clicks position 1. The click listener then moves the
        // check mark, sets the header text, slides the list up and reloads.
        mProjectFilterListView.performItemClick(
                mProjectFilterListView.findViewWithTag(1), 1, 1);
    }

    private void ensureGooglePlayServices() {
        // Skipped entirely once the user has chosen "Don't show again". Success only records the
        // preference. Any other result shows the Play Services error dialog, and cancelling that
        // dialog leads to a confirmation dialog.
        if (!mPrefs.hasDismissedGooglePlayServicesWarning().getOr(false)) {
            final int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
            if (result != ConnectionResult.SUCCESS) {
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(result, getActivity(), 0,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showGooglePlayServiceCancelConfirmationDialog(result);
                            }
                        });
                errorDialog.show();
            } else {
                mPrefs.edit().hasGooglePlayServices().put(true).apply();
            }
        }
    }

    private void prepareListData(int startingPosition) {
        // startingPosition marks the row that starts checked.
        final ProjectFilterListAdapter projectFilterAdapter = new ProjectFilterListAdapter(getActivity(), projectFilters, startingPosition);
        mProjectFilterListView.setAdapter(projectFilterAdapter);
        mProjectFilterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            final AnimatorAnimationEndListener animationListener = new AnimatorAnimationEndListener() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    // The listener detaches itself before reloading. A ViewPropertyAnimator keeps
                    // its listener for later animations on the same view, so without this a later
                    // slide would reload again.
                    mProjectFilterContentLayout.animate().setListener(null);
                    reloadList();
                }
            };

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Tapping the row that is already selected just closes the dropdown.
                if (position != projectFilterAdapter.getCurrPosition()) {

                    // Choosing Near Me without location permission requests it with code 100 and
                    // leaves the selection unchanged. onRequestPermissionsResult finishes the
                    // selection once permission is granted.
                    if (((String) parent.getItemAtPosition(position)).equals("Near Me") && !hasLocationPermission()) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                    } else {
                        unCheck(parent.getChildAt(projectFilterAdapter.getCurrPosition()));
                        projectFilterAdapter.setCurrPosition(position);
                        check(view);

                        mCurrentProjectFilterString = (String) parent.getItemAtPosition(position);
                        mProjectFilterHeaderText.setText(mCurrentProjectFilterString);
                        // The list reloads only when the slide-up animation ends, through
                        // animationListener, so the dropdown closes before new rows arrive.
                        slideUpProjectFilterList(animationListener);
                    }
                } else {
                    slideUpProjectFilterList();
                }
            }

            private void check(View convertView) {
                ImageView check = (ImageView) convertView.findViewById(R.id.check_mark);
                check.setVisibility(View.VISIBLE);
            }

            private void unCheck(View convertView) {
                ImageView check = (ImageView) convertView.findViewById(R.id.check_mark);
                check.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void showGooglePlayServiceCancelConfirmationDialog(final int result) {
        // These dialogs can loop: "Back" reopens the Play Services error dialog, and cancelling
        // that dialog comes back here. "Don't show again" stores both preferences, so
        // ensureGooglePlayServices stops checking on later resumes.
        new AlertDialog.Builder(getActivity())
                .setTitle("Continue?")
                .setMessage("Google Play services are required for SelroLix Mobile to function properly.")
                .setPositiveButton("Back", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GooglePlayServicesUtil.getErrorDialog(result, getActivity(), 0, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showGooglePlayServiceCancelConfirmationDialog(result);
                            }
                        }).show();
                    }
                })
                .setNegativeButton("Don't show again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPrefs.edit().hasGooglePlayServices().put(false).hasDismissedGooglePlayServicesWarning().put(true).apply();
                    }
                })
                .show();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The fetch_pinned item is shown only when network operations are allowed. If the manager
        // or the item is missing, its visibility is left as it was.
        MenuItem unpinItem = menu.findItem(R.id.fetch_pinned_menu_item);
        if (mPrmConnectivityManager != null && unpinItem != null) {
            if (mPrmConnectivityManager.shouldPerformNetworkOperation()) {
                unpinItem.setVisible(true);
            } else {
                unpinItem.setVisible(false);
            }
        }
    }

    @SuppressWarnings({"unused", "ConstantConditions"})
    void afterViews() {
        if (mPrmAccountManager.hasAccount()) {
            final ViewGroup v = (ViewGroup) getView();
            assert v != null;
            setupGoogleApiClient();
            prepareListData(0);
            setupProjectListView();
            getLoaderManager().initLoader(PROJECTS_LOADER, null, this);
            mCurrentProjectFilterString = "All";
            setupProjectFilterListView();
            setupSwipeRefreshLayout();
            setupRestErrorListener();
            setUpFloatingActionButton();
        }
    }

    private void setUpFloatingActionButton() {
        // The FAB shows the progress mask before launching the new-project screen; onStart hides
        // the mask again when the fragment comes back.
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgress();
                Intent addNewProjectIntent = new Intent(getActivity(), AddNewProjectActivity_.class);
                startActivity(addNewProjectIntent);
            }
        });
    }

    private void setupProjectFilterListView() {
        // Starts the dropdown hidden. The content is measured with unspecified specs and moved up
        // by twice its measured height; for example, 300 px of content starts at -600. The overlay
        // starts transparent and not clickable, and the arrow starts flipped.
        mProjectFilterHeaderText.setText("All");
        final DisplayMetrics displayMetrics = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mProjectFilterContentLayout.measure(0, 0);

        mProjectFilterContentLayout.setTranslationY(-mProjectFilterContentLayout.getMeasuredHeight() * 2);
        mTransparencyOverlay.setAlpha(0f);
        mArrow.setRotation(180f);
        mArrow.setTranslationY(5);

        mTransparencyOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slideUpProjectFilterList();
            }
        });

        mTransparencyOverlay.setClickable(false);

        // A translationY of exactly 0 means the dropdown is open, since slideDown animates to 0.
        // The header tap uses that value to toggle between open and closed.
        mProjectFilterHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mProjectFilterContentLayout.getTranslationY() == 0) {
                    slideUpProjectFilterList();
                } else {
                    slideDownProjectFilterList();
                }
            }
        });
    }

    private void slideUpProjectFilterList() {
        slideUpProjectFilterList(null);
    }

    private void slideUpProjectFilterList(AnimatorAnimationEndListener projectFilterContentLayoutAnimationEndListener) {
        // Closes the dropdown. The content slides up by its current height over 400 ms, the
        // overlay fades out, the arrow resets and the border hides. The overlay stops catching
        // taps. The given listener runs when the content slide ends, and passing null clears any
        // earlier listener.
        mProjectFilterContentLayout.animate().setInterpolator(decelerator)
                .translationY(-mProjectFilterContentLayout.getHeight())
                .setDuration(400).setListener(projectFilterContentLayoutAnimationEndListener).start();
        mTransparencyOverlay.animate().alpha(0f).setInterpolator(accelerator).setDuration(400).start();
        mArrow.animate().rotationX(0f).translationY(0f).setDuration(400).start();
        mProjectListHeaderBottomBorder.animate().alpha(0f).setDuration(400).start();
        mTransparencyOverlay.setClickable(false);
    }

    private void slideDownProjectFilterList() {
        // Opens the dropdown. The overlay becomes clickable, so a tap outside the list closes it
        // again.
        mProjectFilterContentLayout.animate().translationY(0f).setDuration(400).
                setInterpolator(accelerator).setListener(null).start();
        mTransparencyOverlay.animate().alpha(1f).setInterpolator(decelerator).setDuration(400).start();
        mArrow.animate().rotationX(180f).translationY(-15f).setDuration(400).start();
        mProjectListHeaderBottomBorder.animate().alpha(0.5f).setDuration(400).start();
        mTransparencyOverlay.setClickable(true);
    }

    private void setupProjectListView() {
        // Adds a placeholder header as tall as the filter header at the top of the list, so the
        // first rows are not hidden behind the filter bar that overlays the list. The measured
        // height also sets the hide limit used by the scroll callbacks.
        mProjectFilterHeaderLayout.measure(0, 0);
        mProjectFilterLayout.measure(0, 0);
        int height = mProjectFilterHeaderLayout.getMeasuredHeight();

        mPlaceholderView = getActivity().getLayoutInflater().inflate(R.layout.view_header_placeholder, null);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(mProjectFilterLayout.getMeasuredWidth(), height);
        mPlaceholderView.setLayoutParams(lp);

        mProjectListView.addHeaderView(mPlaceholderView);
        bottomTranslationYLimit = -height;

        mProjectsListAdapter = new ProjectsListAdapter(getActivity(), this);
        mProjectListView.setAdapter(mProjectsListAdapter);

        mProjectListView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            int lastScrollY = 0;

            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                // Moves the filter bar with the scroll. dy is positive when scrolling toward the
                // top. With a 120 px header the limit is -120. Scrolling down from 100 to 150,
                // once the placeholder is off screen, moves the bar from 0 to -50; another 100 px
                // would give -150, which is clamped to -120. Scrolling back up by 30 then gives
                // -90, and the bar never goes above 0.
                float currentTranslationY = mProjectFilterLayout.getTranslationY();
                int dy = lastScrollY - scrollY;

                if (scrollY > lastScrollY && mProjectListView.getFirstVisiblePosition() > 0) {
                    if (currentTranslationY > bottomTranslationYLimit) {
                        float proposedTranslationY = currentTranslationY + dy;
                        if (proposedTranslationY < bottomTranslationYLimit) {
                            proposedTranslationY = bottomTranslationYLimit;
                        }
                        mProjectFilterLayout.setTranslationY(proposedTranslationY);
                    }
                } else if (scrollY < lastScrollY && currentTranslationY < 0) {
                    float proposedTranslationY = currentTranslationY + dy;
                    if (proposedTranslationY > 0) {
                        proposedTranslationY = 0;
                    }
                    mProjectFilterLayout.setTranslationY(proposedTranslationY);
                }
                lastScrollY = scrollY;
            }

            @Override
            public void onDownMotionEvent() {
            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                // When the finger lifts, a partly shown bar snaps fully one way, with a duration
                // proportional to the distance left. With limit -120 and the bar at -30, an upward
                // scroll gives a percentage of (120-30)/120 = 0.75, so it hides over 150 ms. A
                // downward scroll with the bar at -90 and a 120 px placeholder also gives 0.75, so
                // it shows over 150 ms.
                if (scrollState == ScrollState.UP && mProjectListView.getFirstVisiblePosition() > 0) {
                    if (mProjectFilterLayout.getTranslationY() > bottomTranslationYLimit) {
                        double percentage = (-bottomTranslationYLimit + mProjectFilterLayout.getTranslationY()) / (-bottomTranslationYLimit);
                        mProjectFilterLayout.clearAnimation();
                        mProjectFilterLayout.animate()
                                .translationY(bottomTranslationYLimit)
                                .setInterpolator(accelerator)
                                .setDuration(Math.round(200 * percentage)).start();
                    }
                } else if (scrollState == ScrollState.DOWN && mProjectFilterLayout.getTranslationY() < 0) {
                    double percentage = (-mProjectFilterLayout.getTranslationY()) / (mPlaceholderView.getHeight());
                    mProjectFilterLayout.clearAnimation();
                    mProjectFilterLayout.animate()
                            .translationY(0)
                            .setInterpolator(decelerator)
                            .setDuration(Math.round(200 * percentage)).start();
                }
            }
        });
        updateSwipeRefreshProgressBarTop();
    }

    private void updateSwipeRefreshProgressBarTop() {
        // Places the refresh spinner below the filter header. The header height was measured in
        // setupProjectListView and is added to both dimension margins; for example, a 120 px
        // header with margins of 10 and 60 gives offsets of 130 and 180.
        if (mSwipeRefreshLayout != null) {
            int progressBarStartMargin = getResources().getDimensionPixelSize(R.dimen.refresh_progress_bar_start_margin);
            int progressBarEndMargin = getResources().getDimensionPixelSize(R.dimen.refresh_progress_bar_end_margin);
            int top = mProjectFilterHeaderLayout.getMeasuredHeight();
            mSwipeRefreshLayout.setProgressViewOffset(false, top + progressBarStartMargin, top + progressBarEndMargin);
        }
    }

    private void setupGoogleApiClient() {
        // The client is built once. onStart connects it and onStop disconnects it. On connection
        // it reads the last known location. Suspension and failure have empty handlers, so
        // mCurrentLocation keeps its previous value.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                        }
                    })
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    private void setupSwipeRefreshLayout() {
        mSwipeRefreshLayout.setOnChildScrollUpListener(new LoweredSwipeRefreshLayout.OnChildScrollUpListener() {
            @Override
            public boolean canChildScrollUp() {
                // Pull-to-refresh is allowed only when the list sits at its very top: the first
                // position is visible and its top is at 0. An empty list reports that it can
                // scroll up, which blocks the refresh gesture.
                return mProjectListView.getFirstVisiblePosition() > 0 ||
                        mProjectListView.getChildAt(0) == null ||
                        mProjectListView.getChildAt(0).getTop() < 0;
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(R.color.accent);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When online, a swipe starts a sync. When offline with no sync running, the
                // spinner stops at once. When offline while a sync is still running, the spinner
                // stays until onFinishProjectSync clears it.
                if (mPrmConnectivityManager.shouldPerformNetworkOperation()) {
                    mSync.sync(true, true);
                    Timber.i("Swiped to Refresh");
                } else if (!mProjectSyncStatusObserverManager.isSyncingProjects()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void undoProjectsDelete(Iterable<ProjectSummary> projectSummaries) {
        // Clears the deleted flag on the same summaries and reloads, so they reappear in the list.
        mProjectSummaryBusi.setProjectSummaryIsDeleted(false, projectSummaries);
        reloadList();
    }

    private void showNoInternetAlert() {
        Toast.makeText(getActivity(), R.string.alertViewProjectMessage, Toast.LENGTH_LONG).show();
    }

    private void showNeedsInternetToDelete() {
        Toast.makeText(getActivity(), "Internet Required to Delete", Toast.LENGTH_LONG).show();
    }

    private void showDownloadAlert() {
        Toast.makeText(getActivity(), "Internet Required to Download", Toast.LENGTH_LONG).show();
    }

    private void showNeedsSyncAlert() {
        Toast.makeText(getActivity(), "Wait for project sync", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown from OnFailedProjectSync.
     */
    void showFailedProjectSyncAlert() {
        Toast.makeText(getActivity(), R.string.alert_failed_project_sync, Toast.LENGTH_LONG).show();
    }

    private void hideProgress() {
        // The mask is found in onStart, and the null check covers calls that arrive before that.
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
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting here fails early, with a clear message, when the host activity does not
        // implement OnProjectListener.
        try {
            mCallback = (OnProjectListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnProjectListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Quick path: instance data was already ensured and no forced refresh is pending, or there
        // is no account. It syncs, hides the mask, and shows the spinner if a sync is already
        // running. Otherwise the full setup runs: storage check, old log removal, asynchronous
        // instance-data ensure, update registration and Play Services check. Both paths then
        // register the listeners that onPause removes.
        if ((mInstanceDataEnsured && !SettingsActivity.sForceEnsureInstanceData) || !mPrmAccountManager.hasAccount()) {
            mSync.sync(true, false);
            hideProgress();
            if (mProjectSyncStatusObserverManager.isSyncingProjects()) {
                toggleSwipeRefresh(true);
            }
        } else {
            if (mStorageSpaceHelper != null){
                mStorageSpaceHelper.checkStorageSpaceIfNecessary(getActivity());
            }

            //Remove old log file if necessary
            if (mPrefs.migration39().getOr(true)) {
                try {
                    File logFile = new File(getContext().getExternalFilesDir(null), "log.txt");
                    logFile.delete();
                } catch (Exception e) {
                    Timber.e(e, "Error Deleting Log File");
                }
            }

            // Cleared before the asynchronous call, so a refresh forced from settings triggers one
            // ensure pass.
            SettingsActivity.sForceEnsureInstanceData = false;
            showProgress();
            mEnsureInstanceDataSubscription = mInstanceDataBusi.ensureInstanceDataAsync()
                    .subscribe(new SingleSubscriber<Void>() {
                        @Override
                        public void onSuccess(Void value) {
                            hideProgress();
                            // Marking success makes later resumes take the quick path. Only after
                            // that does a full sync start.
                            mInstanceDataEnsured = true;
                            mSync.sync(true, true);
                            if (mProjectSyncStatusObserverManager.isSyncingProjects()) {
                                toggleSwipeRefresh(true);
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            hideProgress();
                            Toast toast = Toast.makeText(getActivity(), R.string.alertDataNetworkMessage,
                                    Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 180);
                            toast.show();
                            // On failure, mInstanceDataEnsured stays false, so the next onResume
                            // tries again. After the toast, the account manager gets a chance to
                            // handle an unauthorized session.
                            mPrmAccountManager.handleUnauthorized(getActivity());
                        }
                    });
            mMobileUpdateRegistration.registerForMobileUpdatesIfNeeded();
            ensureGooglePlayServices();
        }

        mSync.addStatusListener(this);
        mPRMNet.setRestErrorListener(mRestErrorListener);
        mPRMNet.setUnauthorizedLoginReturnActivity(getActivity());
        mProjectSyncStatusObserverManager.subscribe(this);

        // Reloads on every resume so changes made on other screens show up.
        reloadList();
        mTracker.screenView(PrmScreen.PROJECTS);
        mPrmConnectivityManager.addStatusChangeListener(this);

        mPriceListItemBusi.resumePriceListDownload();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the registrations in onResume, so no callbacks reach a paused fragment. It also
        // stops the instance-data subscription and the spin task.
        if (mEnsureInstanceDataSubscription != null && !mEnsureInstanceDataSubscription.isUnsubscribed()) {
            mEnsureInstanceDataSubscription.unsubscribe();
        }

        mProjectSyncStatusObserverManager.unsubscribe(this);
        if (mStartRefreshAsync != null) {
            mStartRefreshAsync.cancel(true);
        }
        mPrmConnectivityManager.removeStatusChangeListener(this);
        mSync.removeStatusListener(this);
        mPRMNet.setRestErrorListener(null);
    }

    @Override
    public void onStartProjectSync() {
        // no op
    }

    @Override
    public void onUpdateProjectSync(boolean reloadUi) {
        // The spinner shows only while the progress mask is not covering the screen. The list
        // reloads only when the sync says the change matters to the UI.
        if (!mMaskedProgressBar.isVisible()) {
            toggleSwipeRefresh(true);
        }
        if (reloadUi) {
            reloadUi();
        }
    }

    @Override
    public void onFinishProjectSync() {
        // The end of a sync always clears the spinner and refreshes the rows.
        toggleSwipeRefresh(false);
        reloadUi();
    }

    @Override
    public void OnFailedProjectSync() {
        showFailedProjectSyncAlert();
    }

    void reloadUi() {
        // Used by sync callbacks; an IllegalStateException from reloading is logged rather than
        // passed to the caller.
        try {
            reloadList();
        } catch (IllegalStateException ise) {
            Timber.e(ise, "EstimatorListFragment  reloadUi = Tried to reloadList()");
        }
    }

    void toggleSwipeRefresh(boolean showRefresh) {
        // Touches the layout only when the state actually changes, so repeated calls do nothing
        // extra.
        if (mSwipeRefreshLayout.isRefreshing() != showRefresh) {
            mSwipeRefreshLayout.setRefreshing(showRefresh);
        }
    }

    private void reloadList() {
        // Does nothing when detached. restartLoader calls onCreateLoader again, so the current
        // filter and query take effect.
        if (getActivity() != null) {
            LoaderManager manager = getLoaderManager();
            manager.restartLoader(PROJECTS_LOADER, null, this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The mask belongs to the activity layout, so it is looked up on every start. The location
        // client connects only when online and signed in.
        mMaskedProgressBar = (MaskedProgressBarRelativeLayout) getActivity().findViewById(R.id.progress_bar_wrapper);
        hideProgress();
        if (mPrmConnectivityManager.shouldPerformNetworkOperation() && mPrmAccountManager.hasAccount()) {
            setupGoogleApiClient();
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

        // The query is null before the options menu creates the search view.
        final String searchQuery = (mSearchView == null) ?
                null : mSearchView.getQuery().toString();

        SimpleCursorLoader loader;

        if ("Near Me".equals(mCurrentProjectFilterString)) {
            loader = new SimpleCursorLoader(getActivity()) {
                @Override
                public Cursor loadInBackground() {
                    // Runs on the loader's background thread. When the client is connected, the
                    // location is re-read with permission or cleared without it. With no
                    // connection, the previous value stays.
                    if (mGoogleApiClient.isConnected()) {
                        if (hasLocationPermission()) {
                            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                        } else {
                            mCurrentLocation = null;
                        }
                    }
                    // Searches around the location when one is known; otherwise it falls back to
                    // the same query as "All".
                    return (mCurrentLocation != null) ? mProjectSummaryBusi.searchNearMe(mCurrentLocation, searchQuery)
                            : mProjectSummaryBusi.search(searchQuery);
                }
            };
        } else if ("Mine".equals(mCurrentProjectFilterString)) {
            loader = new SimpleCursorLoader(getActivity()) {
                @Override
                public Cursor loadInBackground() {
                    return mProjectSummaryBusi.getMine(mPrmAccountManager.getAccountName(), searchQuery);
                }
            };
        } else if ("Pinned".equals(mCurrentProjectFilterString)) {
            loader = new SimpleCursorLoader(getActivity()) {
                @Override
                public Cursor loadInBackground() {
                    return mProjectSummaryBusi.getAllPinned(searchQuery);
                }
            };
        } else {
            loader = new SimpleCursorLoader(getActivity()) {
                @Override
                public Cursor loadInBackground() {
                    return mProjectSummaryBusi.search(searchQuery);
                }
            };
        }

        return loader;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 100 comes from the filter click. When granted, Near Me is selected. When denied and
        // no rationale is due, which is typically after the user asked not to be prompted again, a
        // dialog offers app settings with code 200 so onActivityResult can check again. When
        // denied with a rationale due, nothing happens and the filter stays.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectNearMeFilter();
            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                new android.support.v7.app.AlertDialog.Builder(getActivity())
                        .setTitle("Permission Required")
                        .setMessage("The Location Permission is required to show projects near your current location. Go to Permissions in the App Info to enable the Location Permission.")
                        .setPositiveButton("App Info", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, 200);
                            }
                        })
                        .show();
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Without an account the result is ignored. A null adapter means the views were not set up
        // yet, so afterViews builds them before the cursor is swapped in.
        if (mPrmAccountManager.hasAccount()) {
            if (mProjectsListAdapter == null) {
                afterViews();
            }
            mProjectsListAdapter.changeCursor(cursor);

            // A finished load ends the spin task and stops the spinner unless a project sync is
            // still running.
            if (mSwipeRefreshLayout.isRefreshing()) {
                if (mStartRefreshAsync != null) {
                    mStartRefreshAsync.cancel(true);
                }
                if (!mProjectSyncStatusObserverManager.isSyncingProjects()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the adapter's cursor when the loader resets, so the list no longer points at data
        // the loader is releasing.
        if (mProjectsListAdapter != null) {
            mProjectsListAdapter.changeCursor(null);
        }
    }

    @Override
    public void onPinnedItems(final Iterable<ProjectSummary> pinnedItems) {
        // Marks each summary without a local project as needing download and reloads to show that
        // state. It then requests an account sync with project download turned on.
        for (ProjectSummary projectSummary : pinnedItems) {
            if (!mProjectBusi.projectExists(projectSummary)) {
                mProjectSummaryBusi.setProjectNeedsDownload(projectSummary.getId(), true);
                Timber.d("%s project was set to be downloaded", projectSummary.getName());
            }
        }
        reloadList();

        SyncOptions syncOptions = new SyncOptions();
        syncOptions.setDownloadProjects(true);
        mPrmAccountManager.requestSync(syncOptions);
    }

    @Override
    public void onUnpinnedItems(Iterable<ProjectSummary> unpinnedItems) {
        unpinSelectedItems(unpinnedItems);
    }

    @Override
    public void onDeletedItems(final Iterable<ProjectSummary> deletedItems) {
        // Deleting needs the network. When online, the summaries are only marked deleted, which
        // hides them, and the undo snackbar appears; the real delete happens when the snackbar is
        // dismissed.
        if (mPrmConnectivityManager.shouldPerformNetworkOperation()) {
            mProjectSummaryBusi.setProjectSummaryIsDeleted(true, deletedItems);
            reloadList();
            onShowSnackbar(deletedItems);
        } else {
            showNeedsInternetToDelete();
        }
    }

    private void deleteProjects(final Iterable<ProjectSummary> deletedItems) {

        // Runs local and remote deletion off the main thread; a false result is reported with the
        // needs-internet toast.
        new AsyncTask<Iterable<ProjectSummary>, Boolean, Boolean>() {
            @Override
            protected Boolean doInBackground(Iterable<ProjectSummary>... projectSummaries) {
                return mProjectBusi.deleteProjectsLocallyAndRemotely(projectSummaries[0]);
            }

            @Override
            protected void onPostExecute(Boolean deleteFromServerSuccessful) {
                if (!deleteFromServerSuccessful) {
                    showNeedsInternetToDelete();
                }
            }
        }.execute(deletedItems);
    }

    public void onShowSnackbar(final Iterable<ProjectSummary> selection) {
        // For example, three items give "3 projects deleted". UNDO sets the abort flag and
        // restores the items, and onDismissed then only clears the flag. A dismissal for any other
        // reason runs deleteProjects on the same selection.
        int count = Iterables.size(selection);
        String message = generateSnackbarMessage(count);

        Snackbar.make(getView(), message, Snackbar.LENGTH_LONG)
                .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.accent))
                .setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mAbortDeleteProjects = true;
                        undoProjectsDelete(selection);
                    }
                })
                .setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        if (mAbortDeleteProjects) {
                            mAbortDeleteProjects = false;
                        } else {
                            deleteProjects(selection);
                        }
                    }
                })
                .show();
    }

    private String generateSnackbarMessage(int count) {
        String message;
        // Only a count of exactly 1 uses the singular; 0 gives "0 projects deleted".
        if (count == 1) {
            message = "1 project deleted";
        } else {
            message = String.valueOf(count) + " projects deleted";
        }
        return message;
    }

    @Override
    public void onItemClick(final ProjectSummary projectSummary) {
        // Entry point for a tap. It records whether the project is already local, starts the
        // opening state (and tells the host activity), then branches on connectivity.
        setIsProjectPinned(projectSummary);
        setIsDownloadingProject(true);
        final boolean isOnline = mPrmConnectivityManager.shouldPerformNetworkOperation();
        final boolean isDirty = projectSummary.isDirty();
        final boolean syncFailed = projectSummary.syncFailed();

        if (isOnline) {
            openProjectWhileOnline(projectSummary, isDirty, syncFailed);
        } else {
            openProjectWhileOffline(projectSummary, isDirty);
        }
    }

    private void openProjectWhileOffline(ProjectSummary projectSummary, boolean isDirty) {
        // Offline, a project opens only when a local copy exists. Otherwise the toast tells a
        // queued download apart from plain lack of internet.
        if (mProjectBusi.projectExists(projectSummary)) {
            openLocalProject(projectSummary, isDirty);
        } else {
            projectNotAvailableAlert(projectSummary);
        }
    }

    private void openLocalProject(ProjectSummary projectSummary, boolean isDirty) {
        // dirtyString puts " not" into the log line for clean projects.
        String dirtyString = "";
        if (!isDirty) {
            dirtyString = " not";
        }
        Timber.i("While offline, opened Project: %s, which was%s dirty", projectSummary.getName(), dirtyString);
        startProjectActivity(projectSummary.getProjectLocalId());
    }

    private void projectNotAvailableAlert(ProjectSummary projectSummary) {
        if (projectSummary.getNeedsDownload()) {
            showDownloadAlert();
        } else {
            showNoInternetAlert();
        }
    }

    private void openProjectWhileOnline(ProjectSummary projectSummary, boolean isDirty, boolean syncFailed) {
        // Online, a dirty project takes the sync path and a clean one is downloaded fresh before
        // opening.
        if (isDirty) {
            syncLocalChanges(projectSummary, syncFailed);
        } else {
            downloadRemoteChanges(projectSummary);
        }
    }

    private void downloadRemoteChanges(ProjectSummary projectSummary) {

        Timber.i("While online, opened Project: %s, which was not dirty", projectSummary.getName());
        DownloadProjectsAsyncTask asyncTask = new DownloadProjectsAsyncTask();

        // If the summary is already queued for download, for example after pinning, the user is
        // told to wait instead of starting a second download.
        if (!mProjectSummaryBusi.getProjectsThatNeedToBeDownloaded().contains(projectSummary)) {
            asyncTask.execute(projectSummary);
        } else {
            showNeedsSyncAlert();
        }
    }

    private void syncLocalChanges(final ProjectSummary projectSummary, boolean syncFailed) {
        // Starts a sync for local changes. If the last sync did not fail, the user is told to
        // wait. If it failed, the local copy opens so the unsaved changes stay reachable.
        reloadList();
        mSync.sync(true, false);

        if (!syncFailed) {
            showNeedsSyncAlert();
        } else {
            Timber.i("While online, opened Project: %s, which had a sync issue", projectSummary.getName());
            startProjectActivity(projectSummary.getProjectLocalId());
        }
    }

    /**
     * onPreExecute checks storage and shows progress on the main thread. doInBackground downloads
     * each summary in turn and keeps the id from the last one. onPostExecute opens that id, or
     * only hides progress when it is 0.
     */
    private class DownloadProjectsAsyncTask extends AsyncTask<ProjectSummary, Long, Long> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mStorageSpaceHelper != null) {
                mStorageSpaceHelper.checkStorageSpaceIfNecessary(getActivity());
            }

            showProgress();
        }

        @Override
        protected Long doInBackground(ProjectSummary... params) {
            Long projectToOpen = null;
            for (ProjectSummary projectSummary : params) {
                projectToOpen = tryDownloadProject(projectSummary);
            }
            return projectToOpen;
        }

        @Override
        protected void onPostExecute(Long projectToOpen) {
            // Check the case that project was never downloaded
            if (projectToOpen == 0L) {
                Timber.d("Download Project onPostExecute method = Project could not be downloaded closing dialog");
                hideProgress();
            } else {
                startProjectActivity(projectToOpen);
                hideProgress();

            }
        }
    }

    private Long tryDownloadProject(ProjectSummary projectSummary) {
        // Starts from the summary's existing local id. Any exception during download is logged and
        // that starting id is returned, so a copy already on the phone can still be opened.
        Long projectToOpen = projectSummary.getProjectLocalId();
        try {
            projectToOpen = downloadProject(projectToOpen, projectSummary);
        } catch (Exception e) {
            Timber.e(e, "EstimatorListFragment = Error syncing project summaries");
        }
        return projectToOpen;
    }

    private Long downloadProject(Long projectToOpen, ProjectSummary projectSummary) {
        // Price-list download pauses during the fetch; handleFormProjects and onResume resume it.
        // When the server returns null, the id stays as it was.
        mPriceListItemBusi.stopPriceListDownload();
        Project project = mPRMNet.getProject(projectSummary.getId());
        if (project != null) {
            projectToOpen = storeProjectOnPhone(projectToOpen, projectSummary, project);
        }
        return projectToOpen;
    }

    private Long storeProjectOnPhone(Long projectToOpen, ProjectSummary projectSummary, Project project) {
        projectToOpen = updateOrAddProjectFromRemote(projectToOpen, projectSummary, project);
        handleFormProjects(project);
        return projectToOpen;
    }

    private Long updateOrAddProjectFromRemote(Long projectToOpen, ProjectSummary projectSummary, Project project) {
        // An existing local project is updated in place and keeps its id. A new one is inserted,
        // and its new local id is written back to the summary so later taps find it.
        if (mProjectBusi.projectExists(projectSummary)) {
            mProjectBusi.updateProjectFromSync(project);
        } else {
            projectToOpen = mProjectBusi.addProject(project);
            mProjectSummaryBusi.updateProjectLocalId(projectToOpen, project.getId());
        }
        return projectToOpen;
    }

    private void handleFormProjects(Project project) {
        // For form projects, the published form is fetched only when it is missing locally. For
        // other projects, price-list download resumes and an empty price list is ensured for the
        // shared name. checkNotNull throws on a null name, which tryDownloadProject catches and
        // logs.
        if (project.isForm()) {
            if (mFormBusi.formIsMissing(project.getFormId())) {
                mFormBusi.addPublishedForm(mPRMNet.getPublishedForm(project.getFormId(), true));
            }
        } else {
            mPriceListItemBusi.resumePriceListDownload();
            mPriceListItemBusi.ensureEmptyPriceListAvailable(Preconditions.checkNotNull(project.getSharedPriceListName()));
        }
    }

    private void setIsProjectPinned(ProjectSummary projectSummary) {
        // A nonzero local id means the project is already on the device. This method only sets the
        // flag; initiateProjectActivity clears it.
        if (projectSummary.getProjectLocalId() != 0L) {
            mIsProjectPinned = true;
        }
    }

    public void setIsDownloadingProject(boolean value) {
        // Keeps the fragment's flag and the host activity's state in step.
        mIsOpeningProject = value;
        mCallback.setIsDownloadingProject(value);
    }

    @Override
    public void onCheckableItemClick(Iterable<ProjectSummary> projectSummaries) {
        // Passes true when at least one selected summary has no local project, together with the
        // current connectivity, so the adapter can choose its action icon.
        boolean hasUnpinned = false;
        for (ProjectSummary projectSummary : projectSummaries) {
            if (!mProjectBusi.projectExists(projectSummary)) {
                hasUnpinned = true;
            }
        }
        setActionPinIcon(hasUnpinned);
    }

    private void unpinSelectedItems(Iterable<ProjectSummary> items) {
        boolean hasProjectSummaryThatIsSyncFailed = false;
        final ArrayList<ProjectSummary> projectSummaries = Lists.newArrayList(items);
        // Drops sync-failed summaries, with a warning toast, and summaries that have not synced
        // yet. The index steps back after each removal so the next element is not skipped. For
        // example, with [failed A, ok B], A is removed at 0, i goes back to -1, and B is then
        // checked at 0.
        for (int i = 0; i < projectSummaries.size(); i++) {
            if (projectSummaries.get(i).syncFailed()) {
                projectSummaries.remove(i);
                i--;
                hasProjectSummaryThatIsSyncFailed = true;
            } else if (!mProjectBusi.projectHasSynced(projectSummaries.get(i))) {
                projectSummaries.remove(i);
                i--;
            }
        }

        if (hasProjectSummaryThatIsSyncFailed) {
            Toast.makeText(getActivity(), "One or more projects have not finished saving.  Please try again later.", Toast.LENGTH_LONG).show();
        }

        new AsyncTask<String, String, String>() {
            // The unpin calls run off the main thread, and the reload waits for them to finish.
            @Override
            protected String doInBackground(String... params) {
                mProjectSummaryBusi.unpin(projectSummaries);
                mProjectBusi.unpinProjects(projectSummaries);
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                reloadList(); // the loader restarts on the main thread only
            }
        }.execute();
    }

    private void setActionPinIcon(boolean showPin) {
        // Requires the adapter created in setupProjectListView.
        mProjectsListAdapter.setActionPinIcon(showPin, mPrmConnectivityManager.shouldPerformNetworkOperation());
    }

    @Override
    public void isOffline() {
        // Going offline reloads so the list reflects the new connectivity.
        reloadList();
    }

    @Override
    public void isOnline() {
        // Going online re-enables the failure toast, reloads the list and starts a sync.
        mHasAlreadyShownFailureToast = false;
        reloadList();
        mSync.sync(true, false);
    }

    @Override
    public void onSyncStatusChanged(boolean syncing) {
        Timber.i("onSyncStatusChanged = Syncing: %s", Boolean.toString(syncing));
        if (syncing) {
            // A new spin task starts only when none exists or the last one was cancelled. When
            // syncing stops, the list reloads and the task is cancelled.
            if (mStartRefreshAsync == null || mStartRefreshAsync.isCancelled()) {
                // Task that keeps running until it is cancelled
                mStartRefreshAsync = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // The loop yields the thread until cancel(true) sets isCancelled; the task
                        // has no other way to finish.
                        while (!isCancelled()) {
                            Thread.yield();
                        }
                        return null;
                    }
                };

                mStartRefreshAsync.execute(null, null);
            }
        } else {
            reloadList();
            if (mStartRefreshAsync != null) {
                mStartRefreshAsync.cancel(true);
            }
        }
    }

    /**
     * Implemented by the host activity, which receives the opening state through
     * setIsDownloadingProject.
     */
    public interface OnProjectListener {
        void setIsDownloadingProject(boolean isDownloadinProject);
    }
}
