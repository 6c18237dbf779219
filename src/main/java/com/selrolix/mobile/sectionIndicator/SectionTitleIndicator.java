/*
 * Builds its single child in code: a white bold title on a translucent black background. The fast
 * scroller drives it through SectionIndicator. setProgress moves it down the parent, and
 * animateAlpha hands fades to DefaultSectionIndicatorAlphaAnimator. The rest of SectionIndicator,
 * such as setSection, is left to subclasses, which can show text through setTitleText.
 */
package com.selrolix.mobile.sectionIndicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A bubble beside the fast scroller that shows the title of the section being scrolled through.
 * It follows the scroll progress down its parent and fades in and out.
 */
public abstract class SectionTitleIndicator<T> extends FrameLayout implements SectionIndicator<T> {

    private final TextView mTitleText;
    private final DefaultSectionIndicatorAlphaAnimator mAlphaAnimator;

    public SectionTitleIndicator(Context context) {
        this(context, null);
    }

    public SectionTitleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionTitleIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 12 dp converted to pixels for this screen's density, so density 2 gives 24 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        mTitleText = new TextView(context);
        mTitleText.setTextColor(Color.WHITE);
        mTitleText.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Black with alpha 0xCC, which is about 80% opaque.
        mTitleText.setBackgroundColor(0xCC000000);
        mTitleText.setPadding(padding, padding, padding, padding);
        mTitleText.setGravity(Gravity.CENTER_VERTICAL);
        addView(mTitleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mAlphaAnimator = new DefaultSectionIndicatorAlphaAnimator(this);
    }

    @Override
    public void setProgress(float progress) {
        // Before the view is attached it has no parent, and the call does nothing.
        View parent = (View) getParent();
        if (parent != null) {
            // travel is how far the bubble can move. With a 1000 px parent and a 100 px bubble,
            // progress 0.5 puts its top at 450. A bubble taller than its parent gives negative
            // travel, and the clamp keeps it at 0.
            float travel = parent.getHeight() - getHeight();
            setY(Math.max(0f, Math.min(travel, travel * progress)));
        }
    }

    @Override
    public void animateAlpha(float alpha) {
        mAlphaAnimator.animateTo(alpha);
    }

    public void setTitleText(String title) {
        mTitleText.setText(title);
    }
}
