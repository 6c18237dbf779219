/*
 * Base for cursor-backed lists whose rows can be checked. A tap on a row's content hands its tag
 * to onClickItem; with editing enabled, a long press or the edit button toggles the row. The tags
 * of checked rows are kept in mSelection. The first check starts a contextual action mode and
 * unchecking the last one ends it. Ending the mode by any route clears the selection and refreshes
 * the rows. Subclasses supply onClickItem and may change the menu, its handling and the
 * edit-button behavior.
 */
package com.selrolix.mobile.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;

import com.selrolix.mobile.R;
import com.selrolix.mobile.component.CheckableLinearLayout;
import com.selrolix.mobile.controllers.ActionModeController;

import java.util.HashSet;

abstract class CheckableAdapter<T> extends CursorAdapter {

  private final boolean mEnableEditing;
  private final int mLayout;
  private final ActionModeController mActionModeController;

  /**
   * Holds row view tags, so membership follows the equals and hashCode of T.
   */
  final HashSet<T> mSelection;
  private ActionMode mActionMode;
  private Menu mMenu;

  CheckableAdapter(Context context, boolean enableEditing, int layout, ActionModeController actionModeController) {
    super(context, null, false);
    mEnableEditing = enableEditing;
    mSelection = new HashSet<>();
    mLayout = layout;
    mActionModeController = actionModeController;
  }

  Menu getMenu() {
    return mMenu;
  }

  private void startActionMode(final ListView parent) {
    // Only one mode runs at a time; later checks reuse it until it is destroyed.
    if (mActionMode == null) {
      mActionMode = parent.startActionMode(new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
          mMenu = menu;
          MenuInflater inflater = mode.getMenuInflater();
          if (inflater != null) {
            inflater.inflate(getActionMenu(), menu);
          }

          return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
          return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
          actionModeItemClicked(menuItem.getItemId());
          // Finishing after each action leads to onDestroyActionMode, which empties the selection.
          actionMode.finish();
          return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
          // Rows are refreshed only when some were checked, so their checkmarks get rebound.
          // Clearing mActionMode lets the next check start a new mode.
          if (!mSelection.isEmpty())
            notifyDataSetChanged();
          mSelection.clear();
          mActionMode = null;
        }
      });
      if (null != mActionModeController) {
        mActionModeController.setActionMode(mActionMode);
      }
    }
  }

  int getActionMenu() {
    return R.menu.delete_menu;
  }

  void actionModeItemClicked(int itemId) {
    // Override if necessary.
  }

  protected abstract void onClickItem(Object object);

  private void removeItemAndCheckIfEmpty(Object object) {
    mSelection.remove(object);
    if (mSelection.isEmpty()) {
      if (mActionMode != null)
        mActionMode.finish();
    }
  }

  private void triggerToggle(CheckableLinearLayout view, ListView listView) {
    // The toggle runs first, so isChecked reads the new state.
    view.toggle();
    if (!view.isChecked()) {
      removeItemAndCheckIfEmpty(view.getTag());
    } else {
      startActionMode(listView);
      @SuppressWarnings("unchecked")
      T object = (T) view.getTag();
      mSelection.add(object);
    }
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
    // Click handlers are set once per created view. They read the tag at click time, so a recycled
    // view acts on whatever item it is bound to then.
    View view = LayoutInflater.from(context).inflate(mLayout, viewGroup, false);
    final CheckableLinearLayout checkableLayout = (CheckableLinearLayout) view;
    final ListView listView = (ListView) viewGroup;
    view.findViewById(R.id.metal_card_content).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        CheckableLinearLayout parent = getCheckableParent(view);
        onClickItem(parent.getTag());
      }
    });
    if (mEnableEditing) {
      view.findViewById(R.id.metal_card_content).setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View clickedView) {
          triggerToggle(checkableLayout, listView);
          return true;
        }
      });
      view.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View clickedView) {
          triggerToggle(checkableLayout, listView);
          onCheckableItemClick();
        }
      });
    }
    return view;
  }

  void onCheckableItemClick() {
    // Override if necessary.
  }

  private CheckableLinearLayout getCheckableParent(View view) {
    // Climbs at most two levels: the parent if it is checkable, otherwise the grandparent.
    ViewParent parentView = view.getParent();
    if (!(parentView instanceof CheckableLinearLayout)) {
      parentView = parentView.getParent();
    }
    return (CheckableLinearLayout) parentView;
  }
}
