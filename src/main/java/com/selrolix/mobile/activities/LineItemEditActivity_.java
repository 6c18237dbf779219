/*
 * Sets up the line-item editing screen on top of LineItemEditActivity. Before the base onCreate
 * runs, init_ fills the preference, connectivity, account, network and business-logic fields,
 * copies the intent extras into fields and calls afterInject. setContentView then fires the view
 * notifier, and onViewChanged binds the toolbar, spinner, edit fields and labels before calling
 * afterViews. So afterInject sees injected fields but no views, and afterViews sees both.
 * IntentBuilder_ writes the same three extra keys that injectExtras_ reads back.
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrolix.mobile.R;
import com.selrolix.mobile.busi.LineItemBusi_;
import com.selrolix.mobile.busi.PriceListItemBusi_;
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
public final class LineItemEditActivity_
    extends LineItemEditActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance and fired by every setContentView overload, so the views are bound
     * again whenever the layout is replaced.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier the current static one so the registration inside init_ lands on it.
        // The previous notifier is put back right after super.onCreate, so later screens are not
        // affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the base onCreate, so views are looked up here, after
        // afterInject has already run.
        setContentView(R.layout.activity_line_item_edit);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever type the caller assigns. An id missing from the layout yields
        // null, and the matching field stays null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        mPrefs = new DefaultPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mPrmConnectivityManager = PrmConnectivityManager_.getInstance_(this);
        mPrmAccountManager = PrmAccountManager_.getInstance_(this);
        mPRMNet = PrmNet_.getInstance_(this);
        mLineItemBusi = LineItemBusi_.getInstance_(this);
        mProjectBusi = ProjectBusi_.getInstance_(this);
        mPriceListItemBusi = PriceListItemBusi_.getInstance_(this);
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
     * Example: intent(ctx).mProjectId(7).mLineItemId(3).startForResult(1) puts projectId=7 and
     * extra_line_item_id=3 in the intent. injectExtras_ later copies them into mProjectId and
     * mLineItemId, while mToolbarColor keeps its default.
     */
    public static LineItemEditActivity_.IntentBuilder_ intent(Context context) {
        return new LineItemEditActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        mActivitySpinner = ((Spinner) hasViews.internalFindViewById(R.id.activity_spinner));
        mDescriptionEditText = ((EditText) hasViews.internalFindViewById(R.id.description_edit_text));
        mQuantityEditText = ((EditText) hasViews.internalFindViewById(R.id.quantity_edit_text));
        mUnitPriceEditText = ((EditText) hasViews.internalFindViewById(R.id.unit_price_edit_text));
        mUnitTextView = ((TextView) hasViews.internalFindViewById(R.id.unit_text_view));
        mTotalPriceTextView = ((TextView) hasViews.internalFindViewById(R.id.total_price_text_view));
        afterViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean _handled;
        // Only the action-bar home item is consumed here; every other item goes to the base class.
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
        // Without extras nothing is assigned. Each key is checked on its own, so an absent key
        // leaves its field unchanged rather than resetting it to 0.
        if (extras_!= null) {
            if (extras_.containsKey("projectId")) {
                mProjectId = extras_.getLong("projectId");
            }
            if (extras_.containsKey("extra_line_item_id")) {
                mLineItemId = extras_.getLong("extra_line_item_id");
            }
            if (extras_.containsKey("toolbar_color")) {
                mToolbarColor = extras_.getInt("toolbar_color");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so the fields follow the new intent; afterInject and afterViews are
        // not run again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LineItemEditActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, LineItemEditActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With an Activity context the request code reaches the framework and a result can
            // come back. Any other Context starts the screen plainly, drops the request code and
            // gets no result.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public LineItemEditActivity_.IntentBuilder_ mProjectId(long mProjectId) {
            return super.extra("projectId", mProjectId);
        }

        public LineItemEditActivity_.IntentBuilder_ mLineItemId(long mLineItemId) {
            return super.extra("extra_line_item_id", mLineItemId);
        }

        public LineItemEditActivity_.IntentBuilder_ mToolbarColor(int mToolbarColor) {
            return super.extra("toolbar_color", mToolbarColor);
        }
    }
}
