/*
 * Sets up the form review screen on top of FormReviewActivity. init_ fills the preference,
 * connectivity and account fields, then reads the form id, project id and last viewed control path
 * from the intent and calls afterInject, all before the base onCreate. Setting the layout fires
 * onViewChanged, which binds the toolbar and calls afterViews. IntentBuilder_ writes those three
 * keys, and the control path travels as a Serializable extra.
 */
package com.selrolix.mobile.activities.forms;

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
import com.selrolix.mobile.data.forms.ControlPath;
import com.selrolix.mobile.network.PrmAccountManager_;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.utils.PrmConnectivityManager_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class FormReviewActivity_
    extends FormReviewActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Each setContentView overload fires it, so mToolbar tracks the current layout.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Holds this notifier as the current one only while init_ registers the activity;
        // afterwards the earlier one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_form_review);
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
        // mFormId, mProjectId and mLastViewedControlPath are already set when afterInject runs,
        // and views are not yet bound.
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

    public static FormReviewActivity_.IntentBuilder_ intent(Context context) {
        return new FormReviewActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The toolbar is the only view bound before afterViews.
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // Without extras, or without a given key, the matching field keeps its value.
        if (extras_!= null) {
            if (extras_.containsKey("formId")) {
                mFormId = extras_.getString("formId");
            }
            if (extras_.containsKey("projectId")) {
                mProjectId = extras_.getLong("projectId");
            }
            // The stored value is cast back to ControlPath, so it must be a ControlPath or null,
            // or a ClassCastException follows.
            if (extras_.containsKey("lastViewedControlPath")) {
                mLastViewedControlPath = ((ControlPath) extras_.getSerializable("lastViewedControlPath"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads all three extras from the new intent without running afterInject or afterViews
        // again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<FormReviewActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, FormReviewActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only an Activity context can receive the result for requestCode.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        /**
         * Example: intent(ctx).mFormId("f").mProjectId(9).mLastViewedControlPath(p) fills formId,
         * projectId and lastViewedControlPath, which injectExtras_ copies into mFormId, mProjectId
         * and mLastViewedControlPath.
         */
        public FormReviewActivity_.IntentBuilder_ mFormId(String mFormId) {
            return super.extra("formId", mFormId);
        }

        public FormReviewActivity_.IntentBuilder_ mProjectId(long mProjectId) {
            return super.extra("projectId", mProjectId);
        }

        public FormReviewActivity_.IntentBuilder_ mLastViewedControlPath(ControlPath mLastViewedControlPath) {
            return super.extra("lastViewedControlPath", mLastViewedControlPath);
        }
    }
}
