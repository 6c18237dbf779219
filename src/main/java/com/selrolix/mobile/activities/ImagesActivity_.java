/*
 * Wires ImagesActivity. Before the base onCreate, init_ assigns the preferences, connectivity,
 * account, image helper and tracker, copies a URI, title and toolbar colour from the launching
 * intent, and calls afterInject. No layout is set here, so the toolbar and photo view are bound,
 * and afterViews runs, only when some setContentView overload is called. Home is the only menu
 * item handled, and the intent builder writes the three values under the keys injectExtras_ reads.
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
import com.selrolix.mobile.analytics.Tracker_;
import com.selrolix.mobile.network.ImageHelper_;
import com.selrolix.mobile.network.PrmAccountManager_;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.utils.PrmConnectivityManager_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.senab.photoview.PhotoView;

@SuppressLint("Registered")
public final class ImagesActivity_
    extends ImagesActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Unlike the sibling screens, onCreate ends without a setContentView call, and until one
        // happens mToolbar and mPhotoView stay unassigned.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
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
        mImageHelper = ImageHelper_.getInstance_(this);
        mTracker = Tracker_.getInstance_(this);
        // Extras come before afterInject, so it sees the passed URI, title and colour.
        injectExtras_();
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Whichever overload sets the content, the notification binds the views and reruns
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

    public static ImagesActivity_.IntentBuilder_ intent(Context context) {
        return new ImagesActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        mPhotoView = ((PhotoView) hasViews.internalFindViewById(R.id.iv_photo));
        // afterViews runs only after both views are assigned.
        afterViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean _handled;
        if (item.getItemId() == android.R.id.home) {
            _handled = true;
            homeSelected();
        } else {
            _handled = super.onOptionsItemSelected(item);
        }
        return _handled;
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // Each value is copied only when its key is present, so a missing mUri or mTitle
            // leaves the field as it was.
            if (extras_.containsKey("mUri")) {
                mUri = extras_.getString("mUri");
            }
            if (extras_.containsKey("mTitle")) {
                mTitle = extras_.getString("mTitle");
            }
            if (extras_.containsKey("mToolbarColor")) {
                // A non-int value under this key reads as 0.
                mToolbarColor = extras_.getInt("mToolbarColor");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // The base call comes first, so the extras below come from the new intent; views already
        // shown are not refreshed by this.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ImagesActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, ImagesActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (context instanceof Activity) {
                // An Activity context gets the result back under requestCode; any other context
                // just starts the screen.
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        /**
         * Strings go under "mUri" and "mTitle". Passing null stores a null value, which
         * injectExtras_ copies into the field because the key exists.
         */
        public ImagesActivity_.IntentBuilder_ mUri(String mUri) {
            return super.extra("mUri", mUri);
        }

        public ImagesActivity_.IntentBuilder_ mTitle(String mTitle) {
            return super.extra("mTitle", mTitle);
        }

        /**
         * The colour is stored as an int under "mToolbarColor", the key the screen reads with
         * getInt.
         */
        public ImagesActivity_.IntentBuilder_ mToolbarColor(int mToolbarColor) {
            return super.extra("mToolbarColor", mToolbarColor);
        }
    }
}
