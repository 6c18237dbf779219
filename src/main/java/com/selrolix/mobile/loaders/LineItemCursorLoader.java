package com.selrolix.mobile.loaders;

import android.content.Context;
import android.database.Cursor;

import com.selrolix.mobile.busi.LineItemBusi_;

/**
 * A custom Loader that loads {@link com.selrolix.mobile.data.LineItem}
 */
public class LineItemCursorLoader extends SimpleCursorLoader {

    private final long mGroupId;

    /**
     * Constructor
     *
     * @param context context of the loader
     * @param groupId group id of items to load
     */
    public LineItemCursorLoader(Context context, long groupId) {
        super(context);
        mGroupId = groupId;
    }

    @Override
    public Cursor loadInBackground() {
        LineItemBusi_ lineItemBusi = LineItemBusi_.getInstance_(getContext());
        return lineItemBusi.getCursor(mGroupId);
    }
}
