/*
 * Sets up the settings screen on top of SettingsActivity. init_ fills the preference, account,
 * tracker and connectivity fields before the base onCreate and calls afterInject; no intent extras
 * are read. Setting the layout binds only the toolbar and then calls afterViews. Home is routed to
 * homeSelected. PrefsFragment_ fills its own account, project, network, instance-data and
 * connectivity fields from the hosting activity before the fragment's base onCreate runs.
 */
package com.selrolix.mobile.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.selrolix.mobile.R;
import com.selrolix.mobile.analytics.Tracker_;
import com.selrolix.mobile.busi.InstanceDataBusi_;
import com.selrolix.mobile.busi.ProjectBusi_;
import com.selrolix.mobile.network.PrmAccountManager_;
import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.utils.PrmConnectivityManager_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class SettingsActivity_
    extends SettingsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Fired on each layout change so mToolbar is looked up again against the new content.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is current only during init_ and the base onCreate; the previous one is
        // then put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_settings);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        mPrefs = new DefaultPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mPrmAccountManager = PrmAccountManager_.getInstance_(this);
        mTracker = Tracker_.getInstance_(this);
        mPrmConnectivityManager = PrmConnectivityManager_.getInstance_(this);
        // Runs straight after the fields are assigned; no extras are injected for this screen.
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

    public static SettingsActivity_.IntentBuilder_ intent(Context context) {
        return new SettingsActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only the toolbar is bound before afterViews runs.
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        afterViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean _handled;
        // Home is consumed and sent to homeSelected; anything else goes to the base class.
        if (item.getItemId() == android.R.id.home) {
            _handled = true;
            homeSelected();
        } else {
            _handled = super.onOptionsItemSelected(item);
        }
        return _handled;
    }

    public static class PrefsFragment_
        extends SettingsActivity.PrefsFragment
    {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Fields are set before the fragment's base onCreate, so that method can use them.
            init_(savedInstanceState);
            super.onCreate(savedInstanceState);
        }

        private void init_(Bundle savedInstanceState) {
            // Each lookup uses the hosting activity returned by getActivity as its context.
            mPrmAccountManager = PrmAccountManager_.getInstance_(getActivity());
            mProjectBusi = ProjectBusi_.getInstance_(getActivity());
            mPrmNet = PrmNet_.getInstance_(getActivity());
            mInstanceDataBusi = InstanceDataBusi_.getInstance_(getActivity());
            mPrmConnectivityManager = PrmConnectivityManager_.getInstance_(getActivity());
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SettingsActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, SettingsActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only an Activity context can get a result back for requestCode.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
