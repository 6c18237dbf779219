/*
 * The list's scroll and the user's drag are both turned by one calculator into a progress from 0
 * to 1. moveHandle then places the handle and the indicator from that progress. The handle follows
 * the list only after the host adds getOnScrollListener to the RecyclerView, and touches scroll
 * the list only after setRecyclerView. A drag scrolls to the item at that fraction of the adapter
 * and sets the indicator's section when the adapter is a SectionIndexer. It also fades the
 * indicator in while the finger is down and out on release.
 */
package com.selrolix.mobile.sectionIndicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;

/**
 * A thin vertical bar with a handle beside a {@link RecyclerView}: the handle follows the list's
 * scroll, and dragging it scrolls the list, while the {@link SectionIndicator} shows the section
 * under the handle.
 */
public class VerticalRecyclerViewFastScroller extends FrameLayout {

    private final View mHandle;
    private RecyclerView mRecyclerView;
    private SectionIndicator mSectionIndicator;

    /**
     * Two routes to a 0 to 1 progress: one from the list's scroll offset, one from a touch
     * position on the bar.
     */
    private final TouchableScrollProgressCalculator mScrollProgressCalculator = new TouchableScrollProgressCalculator() {
        @Override
        public float calculateScrollProgress(RecyclerView recyclerView) {
            // Scrollable distance is content height minus visible height. A range of 3000 and an
            // extent of 1000 give 2000, so offset 500 yields 0.25. A list that fits (range <= 0)
            // yields 0 instead of dividing by zero.
            int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
            return range <= 0 ? 0f : (float) recyclerView.computeVerticalScrollOffset() / range;
        }

        @Override
        public float calculateScrollProgress(MotionEvent ev) {
            // The finger is taken as the handle's centre. With a 1000 px bar and a 100 px handle,
            // travel is 900, and y 500 gives (500 - 50) / 900 = 0.5. The clamp pins drags past
            // either end to 0 or 1.
            float travel = getHeight() - mHandle.getHeight();
            float progress = travel <= 0 ? 0f : (ev.getY() - mHandle.getHeight() / 2f) / travel;
            return Math.max(0f, Math.min(1f, progress));
        }
    };

    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Moves the handle and indicator but leaves the section text alone; only a drag
            // updates the section.
            moveHandle(mScrollProgressCalculator.calculateScrollProgress(recyclerView));
        }
    };

    public VerticalRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // One dp in whole pixels, used to size the 2 dp bar and the 6 by 48 dp handle.
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        View bar = new View(context);
        bar.setBackgroundColor(Color.LTGRAY);
        addView(bar, new LayoutParams(2 * dp, LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));
        mHandle = new View(context);
        mHandle.setBackgroundColor(Color.DKGRAY);
        addView(mHandle, new LayoutParams(6 * dp, 48 * dp, Gravity.CENTER_HORIZONTAL));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return mOnScrollListener;
    }

    public void setSectionIndicator(SectionIndicator sectionIndicator) {
        mSectionIndicator = sectionIndicator;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a list there is nothing to scroll, so touches get the default FrameLayout
        // handling.
        if (mRecyclerView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Stops ancestors from intercepting the rest of the gesture while the finger drags
                // the handle.
                getParent().requestDisallowInterceptTouchEvent(true);
                float progress = mScrollProgressCalculator.calculateScrollProgress(event);
                scrollTo(progress);
                moveHandle(progress);
                if (mSectionIndicator != null) {
                    mSectionIndicator.animateAlpha(1f);
                }
                // Consuming ACTION_DOWN is what makes the later MOVE and UP events of the gesture
                // come here.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lets ancestors intercept touches again once the drag ends or is cancelled.
                getParent().requestDisallowInterceptTouchEvent(false);
                if (mSectionIndicator != null) {
                    mSectionIndicator.animateAlpha(0f);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void scrollTo(float progress) {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        // Progress maps to an item index. With 50 items, 0.5 gives 25, and 1.0 would give 50,
        // which the min pulls back to the last index, 49.
        int position = Math.min(adapter.getItemCount() - 1, (int) (progress * adapter.getItemCount()));
        // A LinearLayoutManager puts the item at the very top with offset 0. Other layout managers
        // only scroll until the item is visible.
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            mRecyclerView.scrollToPosition(position);
        }
        updateSection(position);
    }

    @SuppressWarnings("unchecked")
    private void updateSection(int position) {
        if (mSectionIndicator != null && mRecyclerView.getAdapter() instanceof SectionIndexer) {
            SectionIndexer indexer = (SectionIndexer) mRecyclerView.getAdapter();
            Object[] sections = indexer.getSections();
            int section = indexer.getSectionForPosition(position);
            // A section index outside the array, such as -1, is ignored, and the indicator keeps
            // its previous title.
            if (section >= 0 && section < sections.length) {
                mSectionIndicator.setSection(sections[section]);
            }
        }
    }

    private void moveHandle(float progress) {
        // The handle's top is its travel times progress, so 0.25 on a 1000 px bar with a 100 px
        // handle gives y 225.
        mHandle.setY((getHeight() - mHandle.getHeight()) * progress);
        if (mSectionIndicator != null) {
            mSectionIndicator.setProgress(progress);
        }
    }
}
