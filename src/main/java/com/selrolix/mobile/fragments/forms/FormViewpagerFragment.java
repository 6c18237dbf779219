/*
 * Pages through the form's visible controls in a ViewPager, one child fragment per control, with
 * previous and next buttons shown or hidden by the current control's location. Fragments, counts
 * and indices all come from the FormFragmentController of the hosting ProjectActivity. In onResume
 * the fragment registers as the controller's ViewPagerListener. The controller can then call
 * notifyAnswerChanged, which refreshes the pager and follows the control in mChangedControlPath
 * when answers shift the visible indices.
 */
package com.selrolix.mobile.fragments.forms;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.selrolix.mobile.R;
import com.selrolix.mobile.activities.ProjectActivity;
import com.selrolix.mobile.adapters.PRMFragmentStatePagerAdapter;
import com.selrolix.mobile.controllers.forms.FormFragmentController;
import com.selrolix.mobile.data.forms.ControlPath;
import com.selrolix.mobile.views.ControlViewModel;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.LinkedHashMap;
import java.util.Map;

import timber.log.Timber;

@EFragment
public class FormViewpagerFragment extends Fragment implements FormFragmentController.ViewPagerListener {
    @ViewById(R.id.previous)
    Button previous;

    @ViewById(R.id.next)
    Button next;

    @ViewById(R.id.viewPager)
    ViewPager mPager;
    /**
     * Path of the control on the current page. It is kept as a path because its index can change
     * when answers show or hide controls.
     */
    ControlPath mChangedControlPath;
    /**
     * Start or current page index. The value -1 makes afterViews and onViewStateRestored skip
     * setCurrentIndex.
     */
    int mControlIndex;
    private ScreenSlidePagerAdapter mPagerAdapter;
    /**
     * True only while notifyAnswerChanged runs notifyDataSetChanged, so that getItemPosition can
     * see it.
     */
    boolean mHeaderDimensionChanged = false;

    /**
     * Creates the AndroidAnnotations subclass and stores the start index before any views exist.
     */
    public static Fragment newInstance(int controlIndex) {
        FormViewpagerFragment formViewpagerFragment = new FormViewpagerFragment_();
        formViewpagerFragment.setStartIndex(controlIndex);
        return formViewpagerFragment;
    }

    @Click(R.id.previous)
    void previousClicked() {
        int currentItem = mPager.getCurrentItem();
        if (currentItem > 0) {
            mPager.setCurrentItem(currentItem - 1, true);
        }
    }

    @Click(R.id.next)
    void nextClicked() {
        int currentItem = mPager.getCurrentItem();
        // The next button is hidden at the END location, and updatePreviousAndNextButtons applies
        // that after each page change.
        if (currentItem < mPagerAdapter.getCount()) {
            mPager.setCurrentItem(currentItem + 1, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getController() != null) {
            getController().setViewpagerListener(this);
            Timber.i("Form -- There are currently %s visible controls", getController().getFormDataProvider().getVisibleControlCount());
        }
        // Re-syncs the pager with the provider every time the fragment resumes.
        notifyAnswerChanged(false);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Only a recreated fragment with saved state and a set index jumps back to its control.
        if (savedInstanceState != null && mControlIndex != -1) {
            setCurrentIndex(mControlIndex);
            Timber.i("Control index restored to %s", mControlIndex);
        }
    }

    @AfterViews
    void afterViews() {
        updatePreviousAndNextButtons();
        mPagerAdapter = getNewPagerAdapter();
        mPager.setAdapter(mPagerAdapter);
        // Keeps one page on each side of the current one alive.
        mPager.setOffscreenPageLimit(1);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updatePreviousAndNextButtons();
                // Tracks the selected control by path and index, so later refreshes can find it
                // again.
                mChangedControlPath = getController().getFormDataProvider().getControlPathAtIndex(position);
                mControlIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        boolean noChangedControlPath = mChangedControlPath == null;
        // The bitwise & evaluates both sides but gives the same result as &&. With no tracked path
        // and a set index, setCurrentIndex resolves the path and jumps there. Otherwise the pager
        // moves straight to mControlIndex.
        if (noChangedControlPath & !(mControlIndex == -1))
            setCurrentIndex(mControlIndex);
        else {
            mPager.setCurrentItem(mControlIndex);
        }
    }

    public void updatePreviousAndNextButtons() {
        // The provider classifies the current index as START, MIDDLE, END or LONER, and each case
        // shows only the buttons that have a page to go to.
        switch (getController().getFormDataProvider().getFormControlLocation(mPager.getCurrentItem())) {
            case START:
                previous.setVisibility(View.INVISIBLE);
                next.setVisibility(View.VISIBLE);
                break;
            case MIDDLE:
                previous.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);
                break;
            case END:
                previous.setVisibility(View.VISIBLE);
                next.setVisibility(View.INVISIBLE);
                break;
            case LONER:
                previous.setVisibility(View.INVISIBLE);
                next.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void notifyAnswerChanged(boolean headerDimensionChanged) {
        mHeaderDimensionChanged = headerDimensionChanged;
        // The tracked control's new index is looked up before the refresh. For example, if the
        // control was at 5 and two earlier controls became visible, it is now at 7, and the pager
        // jumps there without animation.
        int index = getController().getFormDataProvider().getIndexByControlPath(mChangedControlPath);
        mPagerAdapter.notifyDataSetChanged();
        updatePreviousAndNextButtons();
        mHeaderDimensionChanged = false;
        if (index != mPager.getCurrentItem()) {
            mControlIndex = index;
            mPager.setCurrentItem(index, false);
        }
    }

    private ScreenSlidePagerAdapter getNewPagerAdapter() {
        return new ScreenSlidePagerAdapter(getChildFragmentManager());
    }

    @Nullable
    FormFragmentController getController() {
        ProjectActivity activity = (ProjectActivity) getActivity();
        return activity != null ? activity.getFormFragmentController() : null;
    }

    public void setCurrentIndex(int controlIndex) {
        mChangedControlPath = getController().getFormDataProvider().getControlPathAtIndex(controlIndex);
        notifyAnswerChanged(false);
    }

    public void setStartIndex(int startIndex) {
        mControlIndex = startIndex;
    }

    private class ScreenSlidePagerAdapter extends PRMFragmentStatePagerAdapter {
        Map<ControlPath, Integer> mFragmentIndices = new LinkedHashMap<>();

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Records the position each fragment was created at, so getItemPosition can detect a shift
         * later.
         */
        @Override
        public Fragment getItem(int position) {
            FormFragment fragment = (FormFragment) getController().getControlFragmentByIndex(position);
            mFragmentIndices.put(fragment.getControlPath(), position);
            Timber.i("Control is now %s", fragment.getControlPath());
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            FormFragment fragment = (FormFragment) object;
            int newPosition = getController().getFormDataProvider().getIndexByControlPath(fragment.getControlPath());
            ControlViewModel controlViewModel = getController().getControlViewModel(fragment.getControlPath());
            if (controlViewModel != null) {
                boolean isDimensionFragment = controlViewModel.isDimensioned();
                if (!Integer.valueOf(newPosition).equals(mFragmentIndices.get(fragment.getControlPath())) ||
                        (mHeaderDimensionChanged && !isDimensionFragment)) {
                    newPosition = POSITION_NONE;
                }
            } else {
                newPosition = POSITION_NONE;
            }
            return newPosition;
        }

        @Override
        public int getCount() {
            return getController().getFormDataProvider().getVisibleControlCount();
        }
    }
}
