/*
 * Wires AddNewProjectActivity at startup. init_ assigns the preferences, helpers and business
 * singletons and calls afterInject, all before the base onCreate runs. Setting the layout then
 * triggers onViewChanged, which looks up the view pager, progress mask and toolbar and calls
 * afterViews. The class also inflates the add-project menu, routes its home and add items, moves
 * hideProgress onto the main thread, and supplies an intent builder that starts the screen.
 */
package com.selrolix.mobile.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.selrolix.mobile.R;
import com.selrolix.mobile.analytics.Tracker_;
import com.selrolix.mobile.busi.AspenGroveBusi_;
import com.selrolix.mobile.busi.PriceListItemBusi_;
import com.selrolix.mobile.busi.ProjectBusi_;
import com.selrolix.mobile.busi.ProjectSummaryBusi_;
import com.selrolix.mobile.busi.SyncBusi_;
import com.selrolix.mobile.component.MaskedProgressBarRelativeLayout;
import com.selrolix.mobile.network.PrmAccountManager_;
import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.syncAdapter.SyncScheduler_;
import com.selrolix.mobile.utils.PrmConnectivityManager_;
import com.selrolix.mobile.views.NonSwipeableViewPager;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class AddNewProjectActivity_
    extends AddNewProjectActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this instance's notifier as the current one and returns the
        // previous one. registerOnViewChangedListener in init_ goes to whichever notifier is
        // current, so this swap is what makes onViewChanged fire for this screen.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs after init_ because AbstractActivity.onCreate reads mPrmAccountManager; were it
        // still null, the account check would be skipped.
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps listeners that other objects register later off
        // this screen's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the base onCreate, so the views are found and afterViews runs within onCreate,
        // even when the base has just started sign-in.
        setContentView(R.layout.activity_add_new_project);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of another type fails with ClassCastException where the result is
        // assigned, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        mPrefs = new DefaultPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mPrmConnectivityManager = PrmConnectivityManager_.getInstance_(this);
        mPrmAccountManager = PrmAccountManager_.getInstance_(this);
        mPRMNet = PrmNet_.getInstance_(this);
        mProjectBusi = ProjectBusi_.getInstance_(this);
        mPriceListItemBusi = PriceListItemBusi_.getInstance_(this);
        mProjectSummaryBusi = ProjectSummaryBusi_.getInstance_(this);
        mSyncBusi = SyncBusi_.getInstance_(this);
        mSyncScheduler = SyncScheduler_.getInstance_(this);
        mAspenGroveBusi = AspenGroveBusi_.getInstance_(this);
        mTracker = Tracker_.getInstance_(this);
        // Called last so that afterInject sees every field above assigned.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so any later setContentView looks the views up again and reruns
        // afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AddNewProjectActivity_.IntentBuilder_ intent(Context context) {
        return new AddNewProjectActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mViewPager = ((NonSwipeableViewPager) hasViews.internalFindViewById(R.id.view_pager));
        mMaskedProgressBar = ((MaskedProgressBarRelativeLayout) hasViews.internalFindViewById(R.id.masked_progress_bar));
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_project, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean _handled;
        // Home goes to homeSelected and the add item goes to add, and both are reported as
        // handled; other items fall through to the base.
        if (item.getItemId() == android.R.id.home) {
            _handled = true;
            homeSelected();
        } else if (item.getItemId() == R.id.add) {
            _handled = true;
            add();
        } else {
            _handled = super.onOptionsItemSelected(item);
        }
        return _handled;
    }

    @Override
    public void hideProgress() {
        // Queues the base hideProgress on the main thread with zero delay under an empty task id,
        // so background work can call it.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // The qualified super reaches the parent's hideProgress; a plain call would
                // re-enter this override and keep queueing itself.
                AddNewProjectActivity_.super.hideProgress();
            }

        }
        , 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AddNewProjectActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, AddNewProjectActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only an Activity context can receive a result, so other contexts start the screen
            // plainly and the request code is dropped.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            // The returned starter lets the caller add a transition after the launch.
            return new PostActivityStarter(context);
        }
    }
}
