/*
 * Extends FormAttachImageFragment with the wiring its fields rely on. onCreate injects
 * preferences, helper singletons, fragment arguments and saved state before the superclass runs.
 * Once a view exists, onViewChanged looks up the grid, camera button and text views, then calls
 * afterViews. The layout comes from the superclass's onCreateView or, if that returns null, from
 * fragment_form_attach_image. onSaveInstanceState and restoreSavedInstanceState_ pass six fields
 * through matching keys, and FragmentBuilder_ writes the three argument keys that
 * injectFragmentArguments_ reads back.
 */
package com.selrolix.mobile.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

public final class FormAttachImageFragment_ extends FormAttachImageFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FormAttachImageFragment_()
    {
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // init_ registers its listener with whichever notifier is current, so this fragment's
        // notifier is swapped in for the duration and the previous one restored afterwards,
        // keeping the registration off any other notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the fields are already set when the
        // superclass's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null until onCreateView has stored a root view, and again after onDestroyView clears
     * it; the cast is unchecked, so a wrong type parameter fails at the caller's assignment.
     */
    public <T extends View> T internalFindViewById(int id)
    {
        if (contentView_ == null)
        {
            return null;
        } else
        {
            return (T) contentView_.findViewById(id);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        contentView_ = super.onCreateView(inflater, container, bundle);
        if (contentView_ == null)
        {
            contentView_ = inflater.inflate(R.layout.fragment_form_attach_image, container, false);
        }
        return contentView_;
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        contentView_ = null;
        // View references are dropped with the view and bound again by onViewChanged when a new
        // view is created.
        mGridView = null;
        mCameraButton = null;
        label = null;
        description = null;
    }

    private void init_(Bundle bundle)
    {
        mPrefs = new DefaultPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mImageHelper = ImageHelper_.getInstance_(getActivity());
        mImageInfoBusi = ImageInfoBusi_.getInstance_(getActivity());
        mProjectBusi = ProjectBusi_.getInstance_(getActivity());
        mTracker = Tracker_.getInstance_(getActivity());
        mStorageSpaceHelper = StorageSpaceHelper_.getInstance_(getActivity());
        mSyncScheduler = SyncScheduler_.getInstance_(getActivity());
        // Does nothing on first creation, when the bundle is null, so the saved-state fields keep
        // their initial values.
        restoreSavedInstanceState_(bundle);
    }

    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        // Triggers onViewChanged, which binds views and calls afterViews, only after the
        // superclass has handled the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews)
    {
        mGridView = (ExpandableHeightGridView) hasViews.internalFindViewById(R.id.grid_view);
        mCameraButton = (ImageView) hasViews.internalFindViewById(R.id.camera_button);
        label = (TextView) hasViews.internalFindViewById(R.id.label);
        description = (TextView) hasViews.internalFindViewById(R.id.description);
        // Called after all four lookups so afterViews can use them; a view missing from the layout
        // is left null.
        afterViews();
    }

    private void injectFragmentArguments_()
    {
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            // Each key is read only when present, so a builder setter that was skipped leaves the
            // field as it was; e.g. without mLocalProjectId the long keeps its initial value.
            if (bundle.containsKey("mIsReadonly"))
            {
                mIsReadonly = bundle.getBoolean("mIsReadonly");
            }
            if (bundle.containsKey("mRemoteProjectId"))
            {
                mRemoteProjectId = bundle.getString("mRemoteProjectId");
            }
            if (bundle.containsKey("mLocalProjectId"))
            {
                mLocalProjectId = bundle.getLong("mLocalProjectId");
            }
        }
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        // The camera action is consumed here and never reaches the superclass handler.
        if (item.getItemId() == R.id.action_camera)
        {
            cameraSelected();
            handled = true;
        } else
        {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // These keys must match those read in restoreSavedInstanceState_; if one side is renamed,
        // that value is lost on recreation.
        bundle.putParcelable("mFileUri", mFileUri);
        bundle.putInt("mRequestCode", mRequestCode);
        bundle.putInt("mResultCode", mResultCode);
        bundle.putParcelable("mData", mData);
        bundle.putBoolean("mAlreadyAutoDisplayedCameraDialog", mAlreadyAutoDisplayedCameraDialog);
        bundle.putString("mFormKey", mFormKey);
    }

    private void restoreSavedInstanceState_(Bundle bundle)
    {
        if (bundle != null)
        {
            // Missing keys yield null, 0 or false, so a bundle without these entries resets the
            // fields rather than leaving them alone.
            mFileUri = (Uri)bundle.getParcelable("mFileUri");
            mRequestCode = bundle.getInt("mRequestCode");
            mResultCode = bundle.getInt("mResultCode");
            mData = (Intent)bundle.getParcelable("mData");
            mAlreadyAutoDisplayedCameraDialog = bundle.getBoolean("mAlreadyAutoDisplayedCameraDialog");
            mFormKey = bundle.getString("mFormKey");
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, FormAttachImageFragment>
    {

        public FormAttachImageFragment build()
        {
            // Instantiates the subclass so the injection above runs; args holds whatever the
            // setter methods below put in it.
            FormAttachImageFragment_ fragment_ = new FormAttachImageFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ mIsReadonly(boolean isReadonly)
        {
            args.putBoolean("mIsReadonly", isReadonly);
            return this;
        }

        public FragmentBuilder_ mRemoteProjectId(String remoteProjectId)
        {
            args.putString("mRemoteProjectId", remoteProjectId);
            return this;
        }

        public FragmentBuilder_ mLocalProjectId(long localProjectId)
        {
            args.putLong("mLocalProjectId", localProjectId);
            return this;
        }

        public FragmentBuilder_()
        {
        }
    }

}
