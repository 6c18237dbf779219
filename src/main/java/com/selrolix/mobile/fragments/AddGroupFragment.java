/*
 * A ViewPager page that reacts to drags toward it. As the page offset grows, the background turns
 * from black toward gray and the prompt turns from gray toward black. Past half way the prompt
 * says to release. The root view is captured once the views are bound, and onPageScrolled uses it.
 */
package com.selrolix.mobile.fragments;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class AddGroupFragment extends Fragment implements ViewPager.OnPageChangeListener {
    @ViewById
    TextView mAddGroupPrompt;
    private View mRootView;

    @AfterViews
    void afterViews() {
        // Kept so that onPageScrolled can recolor the whole page and not just the prompt.
        mRootView = getView();
    }

    public static AddGroupFragment getInstance() {
        return new AddGroupFragment_();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Skips callbacks that arrive before view binding, when mRootView is not yet set either.
        if (mAddGroupPrompt != null) {
            if (positionOffset > 0) {

                // Offset 0.25 gives a background of 50 and text of 150. At offset 0 nothing is
                // recolored, so the last colors stay.
                int colorValue = (int) (200 * positionOffset);
                int inverseColorValue = 200 - colorValue;

                mRootView.setBackgroundColor(Color.rgb(colorValue, colorValue, colorValue));
                mAddGroupPrompt.setTextColor(Color.rgb(inverseColorValue, inverseColorValue, inverseColorValue));
            }
            // The wording switches strictly above 0.5; exactly 0.5 still shows the slide prompt.
            if (positionOffset > 0.5) {
                mAddGroupPrompt.setText("Release to add group...");
            } else {
                mAddGroupPrompt.setText("Slide to add group...");
            }
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {


    }
}
