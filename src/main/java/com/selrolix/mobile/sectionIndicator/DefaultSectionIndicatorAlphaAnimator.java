/*
 * Fades a view's alpha to requested targets over 500 ms, starting from fully transparent.
 */
package com.selrolix.mobile.sectionIndicator;

import android.animation.ObjectAnimator;
import android.view.View;

public class DefaultSectionIndicatorAlphaAnimator {

    private final View mSectionIndicatorView;

    private float mTargetAlpha = 0f;

    public DefaultSectionIndicatorAlphaAnimator(View sectionIndicatorView) {
        mSectionIndicatorView = sectionIndicatorView;
        mSectionIndicatorView.setAlpha(0f);
    }

    public void animateTo(float alpha) {
        // Requests equal to the last target are ignored; a different one animates from the last
        // target, not the view's current alpha, so an interrupted fade first jumps to that value.
        if (alpha != mTargetAlpha) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mSectionIndicatorView, "alpha", mTargetAlpha, alpha);
            animator.setDuration(500L);
            animator.start();
            mTargetAlpha = alpha;
        }
    }
}
