/*
 * Fills an image grid from a cursor. Each row is read into ImageInfo with Cupboard, resolved to a
 * URI or path by ImageHelper for the project, and drawn by ImageCell with its checked state.
 * Selection is kept apart from the cursor as a set of image ids, and each change refreshes the
 * grid.
 */
package com.selrolix.mobile.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.selrolix.mobile.R;
import com.selrolix.mobile.data.ImageInfo;
import com.selrolix.mobile.network.ImageHelper;
import com.selrolix.mobile.network.ImageHelper_;
import com.selrolix.mobile.views.ImageCell;

import nl.qbusict.cupboard.CupboardFactory;

public class AttachedImageAdapter extends CursorAdapter {

  private final Context mContext;
  private final String mProjectId;
  private SparseBooleanArray mSelectedItemsIds;

  public AttachedImageAdapter(Context context, String projectId, Cursor cursor) {
    super(context, cursor, false);
    mSelectedItemsIds = new SparseBooleanArray();
    mContext = context;
    mProjectId = projectId;
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    // The context passed to the constructor must be an Activity, because its inflater is used
    // here.
    return ((Activity)mContext).getLayoutInflater().inflate(R.layout.image_grid_cell, parent, false);
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    ImageCell imageCell = (ImageCell) view;
    ImageInfo imageInfo = CupboardFactory.cupboard().withCursor(cursor).get(ImageInfo.class);
    ImageHelper imageHelper = ImageHelper_.getInstance_(mContext);
    String src = imageHelper.getUriOrPath(mProjectId, imageInfo);
    imageCell.setImage(src, isIdChecked(imageInfo.get_id()));
  }

  public View getView(int position, ViewGroup parent) {
    // Maps an adapter position to a visible child by offsetting from the first visible position.
    // For example, with first visible 12 and 6 children, position 14 is child 2; an off-screen
    // position returns null.
    int count = parent.getChildCount();
    GridView gridView = (GridView) parent;
    int firstPos = gridView.getFirstVisiblePosition();
    View view = null;
    for (int i = 0; i < count; i++) {
      int positionOfView = firstPos + i;
      if (positionOfView == position) {
        view = parent.getChildAt(i);
      }
    }
    return view;
  }

  public void selectView(long id, boolean value) {
    // Ids are cast to int to key the sparse array. Deselecting deletes the key, so
    // getSelectedCount counts only selected ids.
    if (value)
      mSelectedItemsIds.put((int)id, true);
    else
      mSelectedItemsIds.delete((int)id);
    notifyDataSetChanged();
  }

  public int getSelectedCount() {
    return mSelectedItemsIds.size();
  }

  public SparseBooleanArray getSelectedIds() {
    return mSelectedItemsIds;
  }

  public void removeSelection() {
    // A new array replaces the old one, so an array returned earlier by getSelectedIds keeps the
    // old selection.
    mSelectedItemsIds = new SparseBooleanArray();
    notifyDataSetChanged();
  }

  public boolean isIdChecked(long id) {
    // Ids never selected read as false.
    return mSelectedItemsIds.get((int)id);
  }
}
