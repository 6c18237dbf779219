/*
 * Extends GridView so full-width header and footer rows can sit above and below the adapter's
 * cells, and so the grid can measure to the height of its whole content. setAdapter wraps the
 * given adapter in FixedViewsAdapter, which maps each grid position to a header cell, an adapter
 * cell, a padding cell or a footer cell. Each header or footer takes a whole row of getColumns()
 * positions: the first holds its view in a FullWidthLayout, and the rest are BlankCells. The
 * wrapper is refreshed when a header or footer is added and when a measure pass changes the column
 * count, since every position depends on it.
 */
package com.selrolix.mobile.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header and footer rows as wide as the grid, above and below its cells. Once
 * expanded it takes the height of all its rows (inside a scrolling parent), instead of scrolling.
 */
public class ExpandableHeightGridView extends GridView {

    private final List<FixedView> mHeaders = new ArrayList<>();
    private final List<FixedView> mFooters = new ArrayList<>();
    private FixedViewsAdapter mFixedViewsAdapter;
    /**
     * When true, onMeasure replaces the parent's height spec so every row is measured and nothing
     * scrolls inside the grid.
     */
    private boolean mExpanded;

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        // The flag is only read in onMeasure, so a new layout pass is requested.
        requestLayout();
    }

    public void addHeaderView(View view, Object data, boolean isSelectable) {
        mHeaders.add(new FixedView(view, data, isSelectable));
        // A new header shifts every later position by a whole row, so the wrapper rebuilds its
        // positions. Before setAdapter there is no wrapper, and the lists are read once it exists.
        notifyFixedViewsChanged();
    }

    public void addFooterView(View view, Object data, boolean isSelectable) {
        mFooters.add(new FixedView(view, data, isSelectable));
        notifyFixedViewsChanged();
    }

    private void notifyFixedViewsChanged() {
        if (mFixedViewsAdapter != null) {
            mFixedViewsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Each call builds a new wrapper that registers an observer on the given adapter, so a
        // null adapter fails there.
        mFixedViewsAdapter = new FixedViewsAdapter(adapter);
        super.setAdapter(mFixedViewsAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mExpanded) {
            // Integer.MAX_VALUE >> 2 is a size far above any content that still fits in a
            // MeasureSpec's size bits. With AT_MOST, GridView sizes itself to all its rows instead
            // of to the parent's height.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        // GridView may work out its column count while measuring. A change moves which positions
        // start a row, so the count is compared before and after the measure, and the wrapper is
        // refreshed when it differs.
        int columns = getColumns();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (columns != getColumns()) {
            notifyFixedViewsChanged();
        }
    }

    private int getColumns() {
        // getNumColumns can report AUTO_FIT (-1) before the first measure. Clamping it to 1 keeps
        // the row arithmetic from dividing by zero or going negative.
        return Math.max(1, getNumColumns());
    }

    // A header or footer: its view fills the first cell of its row, wider than the cell, and
    // blank cells of the same height fill the rest of the row.
    private class FixedView {
        final FullWidthLayout mContainer = new FullWidthLayout();
        final Object mData;
        final boolean mSelectable;

        FixedView(View view, Object data, boolean selectable) {
            mContainer.addView(view);
            mData = data;
            mSelectable = selectable;
        }

        View getView(int column) {
            // Only column 0 gets the real container. Every other cell of the row is a fresh
            // BlankCell that takes its height from that container.
            return column == 0 ? mContainer : new BlankCell(mContainer);
        }
    }

    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout() {
            super(ExpandableHeightGridView.this.getContext());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's measured width minus its horizontal padding is the width of a whole row,
            // so the header is laid out across all the columns although its cell is one column
            // wide. Before the grid has a width this is 0 or less, and the cell's own spec is
            // used.
            int width = ExpandableHeightGridView.this.getMeasuredWidth() - ExpandableHeightGridView.this.getPaddingLeft()
                    - ExpandableHeightGridView.this.getPaddingRight();
            super.onMeasure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : widthMeasureSpec,
                    heightMeasureSpec);
        }
    }

    // An empty cell as tall as the header or footer of its row, or else as the grid's own cells
    private class BlankCell extends View {
        private final View mRowView;

        BlankCell(View rowView) {
            super(ExpandableHeightGridView.this.getContext());
            mRowView = rowView;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;
            // A header or footer row's blank cells copy the height the container had at its last
            // measure.
            if (mRowView != null) {
                height = mRowView.getMeasuredHeight();
            } else {
                // A padding cell in the adapter's last row takes the tallest measured adapter cell
                // currently in the grid, skipping other blanks and header containers. With no such
                // child it is 0 tall.
                for (int i = 0; i < ExpandableHeightGridView.this.getChildCount(); i++) {
                    View child = ExpandableHeightGridView.this.getChildAt(i);
                    if (!(child instanceof BlankCell) && !(child instanceof FullWidthLayout)) {
                        height = Math.max(height, child.getMeasuredHeight());
                    }
                }
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    // Positions run: header rows, the adapter's cells (its last row filled with blank cells when
    // footers follow), footer rows.
    private class FixedViewsAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        FixedViewsAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            // Changes in the wrapped adapter are passed on, so the grid recomputes the padded
            // counts and the footer positions.
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerCells() {
            return mHeaders.size() * getColumns();
        }

        private int adapterCells() {
            int count = mAdapter.getCount();
            int columns = getColumns();
            // With footers, the adapter's cells are rounded up to whole rows so the first footer
            // starts a new row: 7 items in 3 columns give (7 + 2) / 3 * 3 = 9 cells, two of them
            // blank. Without footers, the last row may stay short.
            return mFooters.isEmpty() ? count : (count + columns - 1) / columns * columns;
        }

        // The header or footer at a position, null for the adapter's cells
        private FixedView fixedViewAt(int position) {
            // Example with 1 header, 3 columns, 7 items and 1 footer: positions 0-2 are the
            // header; 3-9 are the items; 10 and 11 get a negative footer index and so null; 12-14
            // give 12 - 3 - 9 = 0 up to 2, so footer 0.
            int headers = headerCells();
            if (position < headers) {
                return mHeaders.get(position / getColumns());
            }
            int footer = position - headers - adapterCells();
            return footer < 0 ? null : mFooters.get(footer / getColumns());
        }

        private boolean isAdapterItem(int position) {
            int index = position - headerCells();
            // Only real items count. Padding positions past the adapter's count fall through to
            // blank cells.
            return index >= 0 && index < mAdapter.getCount();
        }

        @Override
        public int getCount() {
            return headerCells() + adapterCells() + mFooters.size() * getColumns();
        }

        @Override
        public Object getItem(int position) {
            if (isAdapterItem(position)) {
                return mAdapter.getItem(position - headerCells());
            }
            FixedView fixedView = fixedViewAt(position);
            // Only a row's first cell carries the header's or footer's data. Its blank cells and
            // the padding cells give null.
            return fixedView != null && position % getColumns() == 0 ? fixedView.mData : null;
        }

        @Override
        public long getItemId(int position) {
            return isAdapterItem(position) ? mAdapter.getItemId(position - headerCells()) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Blank cells and non-selectable headers are disabled, so the grid has to ask
            // isEnabled for each position.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            if (isAdapterItem(position)) {
                return mAdapter.isEnabled(position - headerCells());
            }
            FixedView fixedView = fixedViewAt(position);
            // A row is selectable only through its first cell, and only when the header or footer
            // was added as selectable.
            return fixedView != null && position % getColumns() == 0 && fixedView.mSelectable;
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Headers, footers and blank cells use ITEM_VIEW_TYPE_IGNORE, so the grid does not
            // recycle them into the wrapped adapter's getView calls.
            return isAdapterItem(position) ? mAdapter.getItemViewType(position - headerCells()) : ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (isAdapterItem(position)) {
                return mAdapter.getView(position - headerCells(), convertView, parent);
            }
            FixedView fixedView = fixedViewAt(position);
            if (fixedView != null) {
                return fixedView.getView(position % getColumns());
            }
            // A padding cell in the last adapter row, with no row view, so its height comes from
            // the adapter cells.
            return new BlankCell(null);
        }
    }
}
