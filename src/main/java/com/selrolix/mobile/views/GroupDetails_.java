/*
 * Wires GroupDetails to its layout through AndroidAnnotations. Each constructor fetches the shared
 * Tracker and registers for a view-changed notice, which onFinishInflate sends once. onViewChanged
 * then finds the name, notes and dimension views by id and calls afterViews, so those fields are
 * set only after inflation.
 */
package com.selrolix.mobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrolix.mobile.R;
import com.selrolix.mobile.analytics.Tracker_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GroupDetails_
    extends GroupDetails
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps a repeated onFinishInflate from notifying a second time.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GroupDetails_(Context context) {
        super(context);
        init_();
    }

    public GroupDetails_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public GroupDetails_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's own notifier is made current just long enough to register the view with it,
        // then the previous notifier is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mTracker = Tracker_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type must match the real view type.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mGroupName = ((AutoCompleteTextView) hasViews.internalFindViewById(R.id.group_details_add_new_name));
        mGroupNotes = ((TextView) hasViews.internalFindViewById(R.id.group_details_add_notes_value));
        mDimensionSpinner = ((Spinner) hasViews.internalFindViewById(R.id.group_details_add_dimension_value));
        afterViews();
    }

}
