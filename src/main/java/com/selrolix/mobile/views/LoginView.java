/*
 * Login form that collects a user name and password and passes them to a Listener when the login
 * button is clicked. While that happens, a progress overlay masks the form. The child view fields
 * are assigned by the LoginView_ subclass after inflation. initializeView must run before
 * loginButtonClick, or mListener is null. The overlay stays visible until
 * setProgressVisibility(false) is called, and nothing in this class hides it.
 */
package com.selrolix.mobile.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrolix.mobile.component.MaskedProgressBarRelativeLayout;

public class LoginView extends LinearLayout {

    private Listener mListener;

    EditText mLoginEditText;

    EditText mPasswordEditText;

    LinearLayout mCredentialsLinearLayout;

    MaskedProgressBarRelativeLayout mMaskedProgressBarRelativeLayout;

    ImageView mLogoImageView;

    public interface Listener {
        void onLoginPressed(String userName, String password);
    }

    public LoginView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void initializeView(Listener listener, boolean shouldBlockUsername) {
        mListener = listener;
        // Applies the default typeface and masks typed characters with a password transformation.
        mPasswordEditText.setTypeface(Typeface.DEFAULT);
        mPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());
        // When blocked, the user name field can't take focus or clicks and is greyed out, but
        // setLoginTextView can still change its text.
        if (shouldBlockUsername) {
            mLoginEditText.setFocusable(false);
            mLoginEditText.setClickable(false);
            mLoginEditText.setTextColor(Color.LTGRAY);
        }
    }

    public void loginButtonClick() {
        // The overlay is shown before the listener runs, so the form is already masked while the
        // callback handles the credentials.
        setProgressVisibility(true);
        mListener.onLoginPressed(mLoginEditText.getText().toString(), mPasswordEditText.getText().toString());
    }

    public void setProgressVisibility(boolean progress) {
        mMaskedProgressBarRelativeLayout.setVisibility(progress ? VISIBLE : GONE);
    }

    public void setLoginTextView(String login) {
        mLoginEditText.setText(login);
    }

    public void setPassword(String password) {
        mPasswordEditText.setText(password);
    }

    public void removePassword() {
        mPasswordEditText.setText("");
    }

    public int getToastYOffset() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float pixelOffset = 25;
        // Converts 25dp to pixels for the screen density; at density 2.0 this is 50px. The result
        // is a y position that far above the logo's bottom edge, and getBottom is 0 before layout.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixelOffset, metrics);
        return mLogoImageView.getBottom() - (int) px;
    }
}
