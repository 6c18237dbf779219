/*
 * Sets up the project screen on top of ProjectActivity. Before the base onCreate, init_ fills the
 * preference, connectivity, account, project-logic and sync-scheduler fields and reads the
 * projectId and edit_enabled extras, then calls afterInject. Setting the layout fires
 * onViewChanged, which binds the toolbar and the masked progress bar before afterViews. No menu
 * handling is added, so every menu item reaches the base class.
 */
package com.selrolix.mobile.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.selrolix.mobile.R;
import com.selrolix.mobile.busi.ProjectBusi_;
import com.selrolix.mobile.component.MaskedProgressBarRelativeLayout;
import com.selrolix.mobile.network.PrmAccountManager_;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.syncAdapter.SyncScheduler_;
import com.selrolix.mobile.utils.PrmConnectivityManager_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class ProjectActivity_
    extends ProjectActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current while init_ registers the activity, then restores the
        // previous one after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Binding happens here, after afterInject, so afterInject must not touch mToolbar or
        // mMaskedProgressBar.
        setContentView(R.layout.activity_project);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null for an id absent from the layout; unchecked cast to the target type.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        mPrefs = new DefaultPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mPrmConnectivityManager = PrmConnectivityManager_.getInstance_(this);
        mPrmAccountManager = PrmAccountManager_.getInstance_(this);
        mProjectBusi = ProjectBusi_.getInstance_(this);
        mSyncScheduler = SyncScheduler_.getInstance_(this);
        // Extras are read before afterInject, so afterInject already sees mProjectId and
        // mEnableEditing from the intent.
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

    /**
     * Example: intent(ctx).mProjectId(5).mEnableEditing(true) adds projectId=5 and
     * edit_enabled=true. injectExtras_ then sets mProjectId to 5 and mEnableEditing to true.
     */
    public static ProjectActivity_.IntentBuilder_ intent(Context context) {
        return new ProjectActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        mMaskedProgressBar = ((MaskedProgressBarRelativeLayout) hasViews.internalFindViewById(R.id.masked_progress_bar));
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // A missing bundle or key leaves the field's current value in place instead of writing 0
        // or false.
        if (extras_!= null) {
            if (extras_.containsKey("projectId")) {
                mProjectId = extras_.getLong("projectId");
            }
            if (extras_.containsKey("edit_enabled")) {
                mEnableEditing = extras_.getBoolean("edit_enabled");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent updates mProjectId and mEnableEditing, but neither afterInject nor
        // afterViews runs again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ProjectActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, ProjectActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only an Activity gets the result back; other contexts start the screen and ignore
            // requestCode.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public ProjectActivity_.IntentBuilder_ mProjectId(long mProjectId) {
            return super.extra("projectId", mProjectId);
        }

        public ProjectActivity_.IntentBuilder_ mEnableEditing(boolean mEnableEditing) {
            return super.extra("edit_enabled", mEnableEditing);
        }
    }
}
