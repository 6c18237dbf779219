/*
 * Subclass that supplies ImageCell's dependencies. Its constructor fetches the image helper from
 * ImageHelper_.getInstance_ and registers this view as a listener on its own notifier. When
 * inflation of the children finishes, onFinishInflate fires that notifier once, and onViewChanged
 * looks up the two image views by id. Until then both image fields are null, so setImage must not
 * be called earlier.
 */
package com.selrolix.mobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.selrolix.mobile.R;
import com.selrolix.mobile.network.ImageHelper_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImageCell_
        extends ImageCell
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ImageCell_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // The flag makes the view lookup run at most once even if onFinishInflate is called again;
        // the super call still runs each time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier the current one so the static registration below attaches to
        // it, then puts the previous notifier back so other registrations are not redirected here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mImageHelper = ImageHelper_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: if the caller expects a different view type, the ClassCastException
        // surfaces at the caller's assignment.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null rather than failing here.
        attachedLineItemImageView = (ImageView) hasViews.internalFindViewById(R.id.attachedLineItemImageView);
        checkMarkImageview = (ImageView) hasViews.internalFindViewById(R.id.checkMarkImageview);
    }
}
