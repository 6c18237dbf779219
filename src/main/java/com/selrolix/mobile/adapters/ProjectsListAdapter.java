/*
 * Lists project summaries from a cursor as checkable rows. Each cursor row is turned into a
 * ProjectSummary with Cupboard and fills a ProjectCell with name, file number, address, type icon
 * and state icon. The parent adapter keeps the selection as ProjectSummary objects, and each row
 * decides its checked state by matching local ids against them. Plain clicks, checkable clicks and
 * the delete, pin and unpin actions are all forwarded to the listener, the latter with a copy of
 * the selection. setActionPinIcon decides which of those actions the menu shows.
 */
package com.selrolix.mobile.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrolix.mobile.R;
import com.selrolix.mobile.busi.ItemIconProvider;
import com.selrolix.mobile.busi.ProjectSummaryBusi;
import com.selrolix.mobile.busi.ProjectSummaryBusi_;
import com.selrolix.mobile.component.CheckableLinearLayout;
import com.selrolix.mobile.data.ProjectSummary;
import com.selrolix.mobile.views.ProjectCell;

import java.util.ArrayList;

import nl.qbusict.cupboard.CupboardFactory;

public class ProjectsListAdapter extends CheckableAdapter<ProjectSummary> {

    private final ProjectListAdapterListener mProjectListAdapterListener;
    private final ItemIconProvider mItemIconProvider;
    private final ProjectSummaryBusi mProjectSummaryBusi;

    public ProjectsListAdapter(Context context, ProjectListAdapterListener projectListAdapterListener) {
        // Runs in single-panel mode, and no action-mode controller is passed.
        super(context, true, R.layout.projects_list_cell, null);
        this.mProjectListAdapterListener = projectListAdapterListener;
        mItemIconProvider = ItemIconProvider.getInstance(context);
        // mContext is the field the parent constructor set from context, so it is already filled
        // here.
        mProjectSummaryBusi = ProjectSummaryBusi_.getInstance_(mContext);

    }

    @Override
    protected void actionModeItemClicked(int item) {
        switch (item) {
            case R.id.action_delete:
                this.mProjectListAdapterListener.onDeletedItems(getSelection());
                break;
            case R.id.action_pin:
                this.mProjectListAdapterListener.onPinnedItems(getSelection());
                break;
            case R.id.action_unpin:
                this.mProjectListAdapterListener.onUnpinnedItems(getSelection());
                break;
        }
    }

    @Override
    protected int getActionMenu() {
        return R.menu.menu_projects_unpin_selection;
    }

    /**
     * Copied into a new list so listeners keep a fixed snapshot even if the selection changes
     * afterwards.
     */
    private Iterable<ProjectSummary> getSelection() {
        return new ArrayList<>(mSelection);
    }

    @Override
    protected void onClickItem(Object projectClicked) {
        ProjectSummary projectSummary = ((ProjectSummary) projectClicked);
        this.mProjectListAdapterListener.onItemClick(projectSummary);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ImageView itemIcon = (ImageView) view.findViewById(R.id.itemIcon);
        // Gives each new row the "Other" type icon as a default; bindView replaces it for valid
        // projects.
        mItemIconProvider.bindEstimateTypeVector(itemIcon, "Other");

        return view;
    }

    @Override
    protected void onCheckableItemClick() {
        mProjectListAdapterListener.onCheckableItemClick(getSelection());
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Each bind builds a fresh ProjectSummary, so isSelected compares ids instead of object
        // identity.
        final ProjectSummary projectSummary = CupboardFactory.cupboard().withCursor(cursor).get(ProjectSummary.class);

        ProjectCell projectCell = ((ProjectCell) view);

        projectCell.setCellTitle(projectSummary.getName());

        projectCell.setProjectCellSubtitle(projectSummary.getFileNumber());
        projectCell.setProjectCellAddress(projectSummary.getAddress());

        projectCell.setTag(projectSummary);

        ImageView itemIcon = (ImageView) view.findViewById(R.id.itemIcon);

        // Invalid projects and projects whose sync failed are shown unchecked with the invalid
        // icon, whatever the selection holds.
        if (!projectSummary.getIsValid() || projectSummary.syncFailed()) {
            ((CheckableLinearLayout) view).setChecked(false);
            mItemIconProvider.setAsInvalid(itemIcon);
        } else {

            mItemIconProvider.bindEstimateTypeVector(itemIcon, projectSummary.getEstimateType());
            ((CheckableLinearLayout) view).setChecked(isSelected(projectSummary));
        }
        projectCell.setProjectIconState(mProjectSummaryBusi.getProjectSummaryState(projectSummary));
    }

    /**
     * Walks the selection comparing local ids with equals and returns true on the first match.
     */
    private boolean isSelected(ProjectSummary projectSummary) {
        for (ProjectSummary ps : mSelection) {
            if (ps.get_id().equals(projectSummary.get_id())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Offline, all three actions are hidden. Online, delete is shown along with only one of pin or
     * unpin: hasPin true shows pin, false shows unpin.
     */
    public void setActionPinIcon(boolean hasPin, boolean isNetworkConnected) {
        Menu menu = this.getMenu();
        MenuItem pin = menu.findItem(R.id.action_pin);
        MenuItem unpin = menu.findItem(R.id.action_unpin);
        MenuItem delete = menu.findItem(R.id.action_delete);

        if (isNetworkConnected) {
            delete.setVisible(true);
            if (hasPin) {
                pin.setVisible(true);
                unpin.setVisible(false);
            } else {
                pin.setVisible(false);
                unpin.setVisible(true);
            }
        } else {
            pin.setVisible(false);
            unpin.setVisible(false);
            delete.setVisible(false);
        }

    }

    public interface ProjectListAdapterListener {
        void onItemClick(ProjectSummary projectSummary);

        void onDeletedItems(Iterable<ProjectSummary> localIds);

        void onPinnedItems(Iterable<ProjectSummary> selection);

        void onCheckableItemClick(Iterable<ProjectSummary> selection);

        void onUnpinnedItems(Iterable<ProjectSummary> selection);
    }
}
