// Stand-in for recyclerview-flexibledivider's HorizontalDividerItemDecoration (not served here):
// the theme's list divider drawn under every item of a vertical list but the last.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final int mHeight;

    private HorizontalDividerItemDecoration(Drawable divider) {
        mDivider = divider;
        mHeight = Math.max(1, divider.getIntrinsicHeight());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, 0, 0, isLast(position, state) ? 0 : mHeight);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!isLast(parent.getChildAdapterPosition(child), state)) {
                int top = child.getBottom() + (int) child.getTranslationY();
                mDivider.setBounds(left, top, right, top + mHeight);
                mDivider.draw(canvas);
            }
        }
    }

    private static boolean isLast(int position, RecyclerView.State state) {
        return position == state.getItemCount() - 1;
    }

    /**
     * Unlike the library's builder, which also sets colors, drawables, sizes, margins and
     * visibility providers and can show the last divider, this one only builds the default look
     * from the theme's listDivider.
     */
    public static class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public HorizontalDividerItemDecoration build() {
            TypedArray attributes = mContext.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
            Drawable divider = attributes.getDrawable(0);
            attributes.recycle();
            return new HorizontalDividerItemDecoration(divider != null ? divider : new ColorDrawable(Color.LTGRAY));
        }
    }
}
