/*
 * Subclass of EstimatorListFragment that carries out the wiring its annotations declare: it
 * creates the preferences and shared helper instances, inflates the layout, binds the view fields,
 * builds the options menu and reruns three methods on the UI thread. Control runs onCreate →
 * init_, with registration done under a temporary notifier, → onCreateView, which stores
 * contentView_, → onViewCreated → onViewChanged, which looks up every view and then calls
 * afterViews. onDestroyView clears each bound view reference so none outlive the destroyed layout.
 */
package com.selrolix.mobile.fragments;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.selrolix.mobile.R;
import com.selrolix.mobile.analytics.Tracker_;
import com.selrolix.mobile.busi.AspenGroveBusi_;
import com.selrolix.mobile.busi.FormBusi_;
import com.selrolix.mobile.busi.InstanceDataBusi_;
import com.selrolix.mobile.busi.PriceListItemBusi_;
import com.selrolix.mobile.busi.ProjectBusi_;
import com.selrolix.mobile.busi.ProjectSummaryBusi_;
import com.selrolix.mobile.component.LoweredSwipeRefreshLayout;
import com.selrolix.mobile.controllers.ProjectSyncStatusObserverManager_;
import com.selrolix.mobile.fcm.MobileUpdateRegistration_;
import com.selrolix.mobile.network.PrmAccountManager_;
import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.syncAdapter.SyncScheduler_;
import com.selrolix.mobile.utils.PrmConnectivityManager_;
import com.selrolix.mobile.utils.StorageSpaceHelper_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EstimatorListFragment_ extends EstimatorListFragment
    implements HasViews, OnViewChangedListener {

  /**
   * Notifier owned by this fragment; listeners registered while it is current receive
   * notifyViewChanged calls.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swaps in this fragment's notifier so the registration in init_ lands on it, then restores
    // the previous one so other components are not affected.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView and after onDestroyView, when contentView_ is null.
    return contentView_ == null ? null : (T) contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The parent's view is used if it supplies one; otherwise estimator_list_fragment is inflated.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.estimator_list_fragment, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Every field bound in onViewChanged is nulled here; onViewChanged assigns them again when a
    // new view is created.
    contentView_ = null;
    mProjectListView = null;
    mTransparencyOverlay = null;
    mProjectFilterLayout = null;
    mProjectFilterHeaderLayout = null;
    mProjectFilterContentLayout = null;
    mSwipeRefreshLayout = null;
    mProjectFilterHeaderText = null;
    mProjectFilterListView = null;
    mArrow = null;
    mProjectListHeaderBottomBorder = null;
    mFab = null;
  }

  private void init_(Bundle savedInstanceState) {
    // Each dependency is obtained from getActivity(), which is attached by the time onCreate runs.
    mPrefs = new DefaultPreferences_(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    mPRMNet = PrmNet_.getInstance_(getActivity());
    mProjectSummaryBusi = ProjectSummaryBusi_.getInstance_(getActivity());
    mProjectBusi = ProjectBusi_.getInstance_(getActivity());
    mSync = SyncScheduler_.getInstance_(getActivity());
    mPriceListItemBusi = PriceListItemBusi_.getInstance_(getActivity());
    mTracker = Tracker_.getInstance_(getActivity());
    mMobileUpdateRegistration = MobileUpdateRegistration_.getInstance_(getActivity());
    mInstanceDataBusi = InstanceDataBusi_.getInstance_(getActivity());
    mAspenGroveBusi = AspenGroveBusi_.getInstance_(getActivity());
    mFormBusi = FormBusi_.getInstance_(getActivity());
    mPrmConnectivityManager = PrmConnectivityManager_.getInstance_(getActivity());
    mProjectSyncStatusObserverManager = ProjectSyncStatusObserverManager_.getInstance_(getActivity());
    mPrmAccountManager = PrmAccountManager_.getInstance_(getActivity());
    mStorageSpaceHelper = StorageSpaceHelper_.getInstance_(getActivity());
    // Enables the onCreateOptionsMenu and onOptionsItemSelected overrides below.
    setHasOptionsMenu(true);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fires onViewChanged once contentView_ is set, so internalFindViewById can resolve views.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    mProjectListView = (ObservableListView) hasViews.internalFindViewById(R.id.ProjectList);
    mTransparencyOverlay = (RelativeLayout) hasViews.internalFindViewById(R.id.transparencyOverlay);
    mProjectFilterLayout = hasViews.internalFindViewById(R.id.project_filter_layout);
    mProjectFilterHeaderLayout = hasViews.internalFindViewById(R.id.project_filter_header_layout);
    mProjectFilterContentLayout = (LinearLayout) hasViews.internalFindViewById(R.id.project_filter_content_layout);
    mSwipeRefreshLayout = (LoweredSwipeRefreshLayout) hasViews.internalFindViewById(R.id.swiperefresh);
    mProjectFilterHeaderText = (TextView) hasViews.internalFindViewById(R.id.project_filter_header_text);
    mProjectFilterListView = (ListView) hasViews.internalFindViewById(R.id.project_filter_list);
    mArrow = (ImageView) hasViews.internalFindViewById(R.id.project_filter_header_arrow);
    mProjectListHeaderBottomBorder = hasViews.internalFindViewById(R.id.project_list_header_bottom_border);
    mFab = (FloatingActionButton) hasViews.internalFindViewById(R.id.fab);
    // afterViews runs only after all view fields have been assigned.
    afterViews();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Two menu resources are inflated into the same menu, search first.
    inflater.inflate(R.menu.menu_search, menu);
    inflater.inflate(R.menu.project_list_menu, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean res = false;
    switch (item.getItemId()) {
      // The unpin item is handled here; every other item goes to the parent.
      case R.id.UnpinSelected:
        unpinAllSelected();
        res = true;
        break;
      default:
        res = super.onOptionsItemSelected(item);
        break;
    }
    return res;
  }

  @Override
  void showFailedProjectSyncAlert() {
    // The parent method is wrapped in a Runnable queued on the main thread with no delay, so
    // callers on background threads can use it.
    UiThreadExecutor.runTask("", new Runnable() {

      @Override
      public void run() {
        EstimatorListFragment_.super.showFailedProjectSyncAlert();
      }

    }, 0L);
  }

  @Override
  void reloadUi() {
    // Same UI-thread redirection as above for reloading the list.
    UiThreadExecutor.runTask("", new Runnable() {

      @Override
      public void run() {
        EstimatorListFragment_.super.reloadUi();
      }

    }, 0L);
  }

  @Override
  void toggleSwipeRefresh(final boolean showRefresh) {
    // showRefresh is final so the Runnable can capture it for the parent call.
    UiThreadExecutor.runTask("", new Runnable() {

      @Override
      public void run() {
        EstimatorListFragment_.super.toggleSwipeRefresh(showRefresh);
      }

    }, 0L);
  }

}
