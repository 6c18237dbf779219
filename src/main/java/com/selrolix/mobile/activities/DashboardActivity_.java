/*
 * Wires DashboardActivity. Before the base onCreate, init_ assigns the preference, connectivity
 * and account helpers, copies five flags from the launching intent's extras into fields, and calls
 * afterInject. Setting the layout then makes onViewChanged bind the toolbar and call afterViews.
 * Only the settings item is handled here, and setIntent re-reads the flags from a new intent. The
 * intent builder writes each flag under the key that injectExtras_ reads.
 */
package com.selrolix.mobile.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.selrolix.mobile.R;
import com.selrolix.mobile.network.PrmAccountManager_;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.utils.PrmConnectivityManager_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class DashboardActivity_
    extends DashboardActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_dashboard);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        mPrefs = new DefaultPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mPrmConnectivityManager = PrmConnectivityManager_.getInstance_(this);
        mPrmAccountManager = PrmAccountManager_.getInstance_(this);
        // Extras are read before afterInject, so it sees the caller's flags rather than the field
        // defaults.
        injectExtras_();
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static DashboardActivity_.IntentBuilder_ intent(Context context) {
        return new DashboardActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        afterViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean _handled;
        // Settings is the only item handled here; home and everything else go to the base.
        if (item.getItemId() == R.id.settings) {
            _handled = true;
            settingsSelected();
        } else {
            _handled = super.onOptionsItemSelected(item);
        }
        return _handled;
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // getExtras returns null for an intent with no extras, and then every field keeps its
        // current value.
        if (extras_!= null) {
            // Each key is checked first, so a flag the caller left out keeps its current value
            // instead of becoming false.
            if (extras_.containsKey("mShowOfflineModeSetting")) {
                mShowOfflineModeSetting = extras_.getBoolean("mShowOfflineModeSetting");
            }
            if (extras_.containsKey("mUseFirstResultOnTextSearch")) {
                mUseFirstResultOnTextSearch = extras_.getBoolean("mUseFirstResultOnTextSearch");
            }
            if (extras_.containsKey("mVoiceEnabled")) {
                // This flag is a Boolean object read as Serializable, so it can carry null as well
                // as true or false. The builder stores its Boolean argument through the
                // Serializable extra overload, which matches this read.
                mVoiceEnabled = ((Boolean) extras_.getSerializable("mVoiceEnabled"));
            }
            if (extras_.containsKey("mVoiceSearchTesting")) {
                mVoiceSearchTesting = extras_.getBoolean("mVoiceSearchTesting");
            }
            if (extras_.containsKey("mPrePopulateProject")) {
                mPrePopulateProject = extras_.getBoolean("mPrePopulateProject");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // The base call must come first so that injectExtras_ reads the new intent's extras.
        super.setIntent(newIntent);
        // Flags absent from the new intent keep the values from the earlier one.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<DashboardActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, DashboardActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Result delivery needs an Activity context; other contexts start the screen plainly.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each builder method writes the key that injectExtras_ checks. For example,
         * mPrePopulateProject(true) stores true under "mPrePopulateProject", which sets that field
         * on the started screen.
         */
        public DashboardActivity_.IntentBuilder_ mShowOfflineModeSetting(boolean mShowOfflineModeSetting) {
            return super.extra("mShowOfflineModeSetting", mShowOfflineModeSetting);
        }

        public DashboardActivity_.IntentBuilder_ mUseFirstResultOnTextSearch(boolean mUseFirstResultOnTextSearch) {
            return super.extra("mUseFirstResultOnTextSearch", mUseFirstResultOnTextSearch);
        }

        /**
         * Takes a Boolean object so null can be passed, matching the Serializable read above.
         */
        public DashboardActivity_.IntentBuilder_ mVoiceEnabled(Boolean mVoiceEnabled) {
            return super.extra("mVoiceEnabled", mVoiceEnabled);
        }

        public DashboardActivity_.IntentBuilder_ mVoiceSearchTesting(boolean mVoiceSearchTesting) {
            return super.extra("mVoiceSearchTesting", mVoiceSearchTesting);
        }

        public DashboardActivity_.IntentBuilder_ mPrePopulateProject(boolean mPrePopulateProject) {
            return super.extra("mPrePopulateProject", mPrePopulateProject);
        }
    }
}
