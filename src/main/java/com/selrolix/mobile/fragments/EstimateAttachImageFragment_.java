/*
 * Wires EstimateAttachImageFragment at run time: it fills its service fields, reads fragment
 * arguments and saved state in onCreate, finds its views once the view exists, and then calls
 * afterViews. onCreate replaces the shared OnViewChangedNotifier for the duration of setup, so
 * this fragment registers on its own notifier, and onViewCreated later fires that notifier, which
 * calls onViewChanged. FragmentBuilder_ writes arguments under the same keys that
 * injectFragmentArguments_ reads, and onSaveInstanceState writes the keys that
 * restoreSavedInstanceState_ reads.
 */
package com.selrolix.mobile.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.selrolix.mobile.R;
import com.selrolix.mobile.analytics.Tracker_;
import com.selrolix.mobile.busi.ImageInfoBusi_;
import com.selrolix.mobile.busi.ProjectBusi_;
import com.selrolix.mobile.network.ImageHelper_;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.syncAdapter.SyncScheduler_;
import com.selrolix.mobile.utils.StorageSpaceHelper_;
import com.selrolix.mobile.views.ExpandableHeightGridView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EstimateAttachImageFragment_
  extends EstimateAttachImageFragment
  implements HasViews, OnViewChangedListener
{

  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The swap makes the registration in init_ go to this fragment's notifier; the previous
    // notifier is put back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate, so the injected services, arguments and restored state are all
    // set when the parent's onCreate runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before the view is created and after onDestroyView, instead of throwing.
    return (contentView_ == null)?null:((T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // Inflates the layout itself only when the parent class created no view.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_estimate_attach_image, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    // Clears view references, so nothing is kept from a destroyed view hierarchy.
    mGridView = null;
    mToolbar = null;
  }

  private void init_(Bundle savedInstanceState) {
    mPrefs = new DefaultPreferences_(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
    mImageHelper = ImageHelper_.getInstance_(getActivity());
    mImageInfoBusi = ImageInfoBusi_.getInstance_(getActivity());
    mProjectBusi = ProjectBusi_.getInstance_(getActivity());
    mTracker = Tracker_.getInstance_(getActivity());
    mStorageSpaceHelper = StorageSpaceHelper_.getInstance_(getActivity());
    mSyncScheduler = SyncScheduler_.getInstance_(getActivity());
    restoreSavedInstanceState_(savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Triggers onViewChanged, so afterViews runs each time the view is created again.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    mGridView = ((ExpandableHeightGridView) hasViews.internalFindViewById(R.id.grid_view));
    mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
    // Called only after both views are assigned, because afterViews uses the toolbar and the grid.
    afterViews();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    // Only keys that are present overwrite a field; a missing key leaves the field's default.
    if (args_!= null) {
      if (args_.containsKey("mIsReadonly")) {
        mIsReadonly = args_.getBoolean("mIsReadonly");
      }
      if (args_.containsKey("mRemoteProjectId")) {
        mRemoteProjectId = args_.getString("mRemoteProjectId");
      }
      if (args_.containsKey("mLocalProjectId")) {
        mLocalProjectId = args_.getLong("mLocalProjectId");
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result_;
    switch (item.getItemId()) {
      // The camera menu item goes to cameraSelected, and any other item is passed to the parent
      // class.
      case R.id.action_camera:
        cameraSelected();
        result_ = true;
        break;
      default:
        result_ = super.onOptionsItemSelected(item);
    }
    return result_;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the capture state, including the pending file Uri and result data, so a result can
    // still be handled after the activity is recreated.
    outState.putParcelable("mFileUri", mFileUri);
    outState.putInt("mRequestCode", mRequestCode);
    outState.putInt("mResultCode", mResultCode);
    outState.putParcelable("mData", mData);
    outState.putBoolean("mAlreadyAutoDisplayedCameraDialog", mAlreadyAutoDisplayedCameraDialog);
  }

  private void restoreSavedInstanceState_(Bundle savedInstanceState) {
    if (savedInstanceState!= null) {
      mFileUri = ((Uri) savedInstanceState.getParcelable("mFileUri"));
      mRequestCode = savedInstanceState.getInt("mRequestCode");
      mResultCode = savedInstanceState.getInt("mResultCode");
      mData = ((Intent) savedInstanceState.getParcelable("mData"));
      // Restores whether the camera dialog was already shown, so recreation does not open it
      // again.
      mAlreadyAutoDisplayedCameraDialog = savedInstanceState.getBoolean("mAlreadyAutoDisplayedCameraDialog");
    }
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, EstimateAttachImageFragment> {


    public EstimateAttachImageFragment build() {
      // Each call creates a new instance that shares the same argument bundle.
      EstimateAttachImageFragment_ fragment_ = new EstimateAttachImageFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

    public FragmentBuilder_ mIsReadonly(boolean mIsReadonly) {
      // The key must match the one read in injectFragmentArguments_, or the value is ignored.
      args.putBoolean("mIsReadonly", mIsReadonly);
      return this;
    }

    public FragmentBuilder_ mRemoteProjectId(String mRemoteProjectId) {
      args.putString("mRemoteProjectId", mRemoteProjectId);
      return this;
    }

    public FragmentBuilder_ mLocalProjectId(long mLocalProjectId) {
      args.putLong("mLocalProjectId", mLocalProjectId);
      return this;
    }

  }

}
