/*
 * Subclass of ProjectCell that fills in its view fields once the layout has been inflated. The
 * constructor registers this view as a listener on its own notifier. onFinishInflate fires that
 * notifier once, which calls onViewChanged. onViewChanged looks up the title, subtitle, address,
 * pinned-icon and progress views by id and stores them in ProjectCell's fields.
 */
package com.selrolix.mobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.selrolix.mobile.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProjectCell_ extends ProjectCell implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ProjectCell_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // The flag makes the lookup run only on the first onFinishInflate. It runs before the
        // superclass call, so the fields are set when ProjectCell's onFinishInflate runs.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this view's own while registering, then
        // restored, so any enclosing notifier is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        projectCellTitle = (TextView) hasViews.internalFindViewById(R.id.projectCellTitle);
        projectCellSubtitle = (TextView) hasViews.internalFindViewById(R.id.projectCellSubtitle);
        projectCellAddress = (TextView) hasViews.internalFindViewById(R.id.projectCellAddress);
        projectCellPinnedIcon = (ImageView) hasViews.internalFindViewById(R.id.projectCellPinnedIcon);
        progressBar = (ProgressWheel) hasViews.internalFindViewById(R.id.progressBar);
    }
}
