/*
 * Wires up the line-item details screen around its parent activity: fills services, launch extras
 * and saved state, binds views, and builds launch intents. In onCreate it makes its own
 * view-change notifier current while init_ runs, so the registerOnViewChangedListener call there
 * attaches this activity to that notifier. init_ runs before super.onCreate: it fills preferences
 * and shared service objects, reads intent extras, restores saved state and calls afterInject.
 * After super.onCreate the earlier notifier is put back and the layout is set, which makes
 * onViewChanged look up views and call afterViews. IntentBuilder_ writes the same extra keys that
 * injectExtras_ reads.
 */
package com.selrolix.mobile.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrolix.mobile.R;
import com.selrolix.mobile.analytics.Tracker_;
import com.selrolix.mobile.busi.GroupBusi_;
import com.selrolix.mobile.busi.ImageInfoBusi_;
import com.selrolix.mobile.busi.LineItemBusi_;
import com.selrolix.mobile.busi.PriceListItemBusi_;
import com.selrolix.mobile.busi.ProjectBusi_;
import com.selrolix.mobile.busi.SearchBusi_;
import com.selrolix.mobile.component.MaskedProgressBarRelativeLayout;
import com.selrolix.mobile.network.ImageHelper_;
import com.selrolix.mobile.network.PrmAccountManager_;
import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.utils.PrmConnectivityManager_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class LineItemDetailsFragmentActivity_
    extends LineItemDetailsFragmentActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be restored after
        // super.onCreate and the swap stays limited to this creation step.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout goes through the override below, so views are bound and afterViews
        // runs only after injection and super.onCreate have both finished.
        setContentView(com.selrolix.mobile.R.layout.activity_item_details);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a null from findViewById for a missing id passes straight
        // through, while a view of the wrong type only fails when the caller assigns it.
        return ((T) findViewById(id));
    }

    /**
     * Order matters: services are set before extras are read, saved state is applied after extras
     * so its values win, and afterInject runs last with every field set. For example, a launch
     * with extra_line_item_id 5 that is recreated with a saved mLineItemId of 7 ends with 7.
     */
    private void init_(Bundle savedInstanceState) {
        mPrefs = new DefaultPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mPrmConnectivityManager = PrmConnectivityManager_.getInstance_(this);
        mPrmAccountManager = PrmAccountManager_.getInstance_(this);
        mPRMNet = PrmNet_.getInstance_(this);
        mImageInfoBusi = ImageInfoBusi_.getInstance_(this);
        mImageHelper = ImageHelper_.getInstance_(this);
        mLineItemBusi = LineItemBusi_.getInstance_(this);
        mPriceListItemBusi = PriceListItemBusi_.getInstance_(this);
        mProjectBusi = ProjectBusi_.getInstance_(this);
        mPRMNet = PrmNet_.getInstance_(this);
        mGroupBusi = GroupBusi_.getInstance_(this);
        mSearchBusi = SearchBusi_.getInstance_(this);
        mTracker = Tracker_.getInstance_(this);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so replacing the content again looks up the views
        // again and calls afterViews again.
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

    /**
     * Typical use is intent(context).mLineItemId(id).mProjectId(pid).start(), where each setter
     * returns the builder for chaining.
     */
    public static LineItemDetailsFragmentActivity_ .IntentBuilder_ intent(Context context) {
        return new LineItemDetailsFragmentActivity_ .IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout leaves its field null, and afterViews still runs.
        mToolbar = ((Toolbar) hasViews.internalFindViewById(com.selrolix.mobile.R.id.toolbar));
        mToolbarShadow = hasViews.internalFindViewById(com.selrolix.mobile.R.id.toolbar_shadow);
        mHeaderImageView = ((ImageView) hasViews.internalFindViewById(R.id.image));
        mDropdownAnchor = hasViews.internalFindViewById(com.selrolix.mobile.R.id.anchor);
        mMaskedProgressBar = ((MaskedProgressBarRelativeLayout) hasViews.internalFindViewById(com.selrolix.mobile.R.id.masked_progress_bar));
        afterViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean _handled;
        // The toolbar's home button goes to homeSelected and is reported as handled; every other
        // item goes to the parent class.
        if (item.getItemId() == android.R.id.home) {
            _handled = true;
            homeSelected();
        } else {
            _handled = super.onOptionsItemSelected(item);
        }
        return _handled;
    }

    /**
     * Only keys that are present overwrite a field, so a missing key or a null extras bundle
     * leaves that field at its current value.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("extra_line_item_id")) {
                mLineItemId = extras_.getLong("extra_line_item_id");
            }
            if (extras_.containsKey("projectId")) {
                mProjectId = extras_.getLong("projectId");
            }
            if (extras_.containsKey("extra_what_they_said")) {
                mWhatTheySaid = extras_.getString("extra_what_they_said");
            }
            if (extras_.containsKey("edit_enabled")) {
                mEnableEditing = extras_.getBoolean("edit_enabled");
            }
            if (extras_.containsKey("group_id")) {
                // group_id is read as a Serializable and cast to Long, so unlike the other id
                // fields it can hold null.
                mGroupId = ((Long) extras_.getSerializable("group_id"));
            }
            if (extras_.containsKey("add_new_item")) {
                mAddNewItem = extras_.getBoolean("add_new_item");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent re-reads extras and overwrites the matching fields; saved state is not
        // re-applied here.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        bundle_.putLong("mLineItemId", mLineItemId);
        bundle_.putBoolean("mAddNewItem", mAddNewItem);
        bundle_.putInt("mItemIconColor", mItemIconColor);
        bundle_.putBoolean("mFirstTimeInView", mFirstTimeInView);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // The bundle is null on a first launch, so the values taken from the extras are kept.
        if (savedInstanceState != null) {
            mLineItemId = savedInstanceState.getLong("mLineItemId");
            mAddNewItem = savedInstanceState.getBoolean("mAddNewItem");
            mItemIconColor = savedInstanceState.getInt("mItemIconColor");
            mFirstTimeInView = savedInstanceState.getBoolean("mFirstTimeInView");
        }
    }

    @Override
    public void onFailed(final String message) {
        // super.onFailed is handed to the UI thread executor with an empty id and no delay, so
        // this can be called from a background thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LineItemDetailsFragmentActivity_ .super.onFailed(message);
            }

        }
        , 0L);
    }

    /**
     * Builds the launch intent for this activity, adding extras under the keys read by
     * injectExtras_.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<LineItemDetailsFragmentActivity_ .IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LineItemDetailsFragmentActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order: support fragment first, then platform fragment, then an Activity
            // context; a context of any other kind falls back to a plain start.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // With a context that is not an Activity, startActivity is used, so
                        // requestCode is dropped and no result comes back.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter's key string must match the one read in injectExtras_, or the value is
         * silently ignored on arrival.
         */
        public LineItemDetailsFragmentActivity_ .IntentBuilder_ mLineItemId(long mLineItemId) {
            return super.extra("extra_line_item_id", mLineItemId);
        }

        public LineItemDetailsFragmentActivity_ .IntentBuilder_ mProjectId(long mProjectId) {
            return super.extra("projectId", mProjectId);
        }

        public LineItemDetailsFragmentActivity_ .IntentBuilder_ mWhatTheySaid(String mWhatTheySaid) {
            return super.extra("extra_what_they_said", mWhatTheySaid);
        }

        public LineItemDetailsFragmentActivity_ .IntentBuilder_ mEnableEditing(boolean mEnableEditing) {
            return super.extra("edit_enabled", mEnableEditing);
        }

        public LineItemDetailsFragmentActivity_ .IntentBuilder_ mGroupId(Long mGroupId) {
            return super.extra("group_id", mGroupId);
        }

        public LineItemDetailsFragmentActivity_ .IntentBuilder_ mAddNewItem(boolean mAddNewItem) {
            return super.extra("add_new_item", mAddNewItem);
        }

    }

}
