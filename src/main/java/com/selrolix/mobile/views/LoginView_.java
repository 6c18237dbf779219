/*
 * Subclass that binds LoginView's fields to the inflated layout and sends the login button's
 * clicks to loginButtonClick. The constructor registers this view on its own notifier. The first
 * onFinishInflate fires that notifier, which calls onViewChanged to find each child by id. Before
 * inflation finishes, every child field is null and loginButtonClick can't be reached from the
 * button.
 */
package com.selrolix.mobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrolix.mobile.R;
import com.selrolix.mobile.component.MaskedProgressBarRelativeLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginView_ extends LoginView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LoginView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // The flag limits binding to the first inflation, while super.onFinishInflate still runs
        // every time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily makes this view's notifier the current one, so the static registration
        // attaches to it. Afterwards it restores the notifier that was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a caller expecting the wrong view type gets a ClassCastException at its
        // own assignment.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the id names a view of that type. A missing id leaves the field null.
        mLoginEditText = (EditText) hasViews.internalFindViewById(R.id.dialog_login_username);
        mPasswordEditText = (EditText) hasViews.internalFindViewById(R.id.dialog_login_pwd);
        mCredentialsLinearLayout = (LinearLayout) hasViews.internalFindViewById(R.id.dialog_login_customer_edit_layout);
        mMaskedProgressBarRelativeLayout = (MaskedProgressBarRelativeLayout) hasViews.internalFindViewById(R.id.progress);
        mLogoImageView = (ImageView) hasViews.internalFindViewById(R.id.dialog_login_page_logo);
        View view_dialog_login_btnLogin = hasViews.internalFindViewById(R.id.dialog_login_btnLogin);
        // If the layout has no login button id, no click handler is attached and loginButtonClick
        // is never triggered from here.
        if (view_dialog_login_btnLogin != null) {
            view_dialog_login_btnLogin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    loginButtonClick();
                }
            });
        }
    }
}
