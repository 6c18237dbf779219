/*
 * Pages through a project's groups, one GroupFragment per cursor row. For a project not yet
 * completed, a synthetic "Add Group" row with _id -1 is appended through a MergeCursor, and its
 * page comes from the subclass's getAddGroupFragment. Titles and groups are read from the merged
 * cursor with Cupboard.
 */
package com.selrolix.mobile.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selrolix.mobile.data.Group;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.fragments.GroupFragment;

import java.util.Arrays;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;

public abstract class EstimatePagerAdapter extends FragmentStatePagerAdapter {

  /**
   * Shared by all instances and reused while open; its columns copy those of the cursor it was
   * first built from.
   */
  private static MatrixCursor sMatrixCursor;
  private final Context mContext;
  private final Project mProject;
  private Cursor mCursor;
  private Cursor mMergedCursor;

  public EstimatePagerAdapter(Context context, FragmentManager fm, Cursor cursor, Project project) {
    super(fm);
    mContext = context;
    mProject = project;
    changeCursor(cursor);
  }

  private Cursor getCursorWithAddGroupRow(Cursor cursor) {
    Cursor newCursor = null;
    if (cursor != null && mProject != null) {
      if (mProject.isCompleted()) {
        // Completed projects wrap the cursor alone, so no add-group page exists.
        newCursor = new MergeCursor(new Cursor[]{cursor});
      } else {
        // Closing the merged cursor also closes this one, so it is rebuilt here after each cursor
        // change.
        if (sMatrixCursor == null || sMatrixCursor.isClosed()) {
          String[] columns = cursor.getColumnNames();
          List<String> columnsList = Arrays.asList(columns);
          sMatrixCursor = new MatrixCursor(columns);
          new Group().setName("Add Group");
          Object[] row = new Object[columns.length];
          int idIndex = columnsList.indexOf("_id");
          int nameIndex = columnsList.indexOf("name");
          row[idIndex] = -1;
          row[nameIndex] = "Add Group";
          sMatrixCursor.addRow(row);
        }
        newCursor = new MergeCursor(new Cursor[]{cursor, sMatrixCursor});
      }
    }
    return newCursor;
  }

  @Override
  public Fragment getItem(int position) {
    return isAddGroupPosition(position) ? getAddGroupFragment()
        : GroupFragment.getInstance(getGroup(position).get_id(), mProject.get_id());
  }

  public abstract Fragment getAddGroupFragment();

  @Override
  public CharSequence getPageTitle(int position) {
    mMergedCursor.moveToPosition(position);
    Group group = CupboardFactory.cupboard().withCursor(mMergedCursor).get(Group.class);
    return group.getName();
  }

  private Group getGroup(int position) {
    mMergedCursor.moveToPosition(position);
    return CupboardFactory.cupboard().withCursor(mMergedCursor).get(Group.class);
  }

  @Override
  public int getCount() {
    // A null cursor or project leaves no merged cursor and gives 0 pages.
    return mMergedCursor != null ? mMergedCursor.getCount() : 0;
  }

  @Override
  public int getItemPosition(Object object) {
    // POSITION_NONE makes the pager recreate every page on notifyDataSetChanged, so the pages
    // follow the new cursor.
    return POSITION_NONE;
  }

  public void changeCursor(Cursor cursor) {
    // The old merged cursor is closed only when a different cursor arrives; passing the same one
    // builds a new merge over it.
    if (mMergedCursor != null && mCursor != cursor) {
      mMergedCursor.close();
    }
    mCursor = cursor;
    mMergedCursor = getCursorWithAddGroupRow(cursor);
  }

  public boolean isAddGroupPosition(int position) {
    // The last row is the add-group row; e.g. three groups give a count of 4, and position 3 is
    // the add-group page.
    return !mProject.isCompleted() && position == mMergedCursor.getCount() - 1;
  }
}
