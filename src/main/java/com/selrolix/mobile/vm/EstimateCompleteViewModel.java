/*
 * Estimate variant of the completion view model. On construction it builds one summary row per
 * group that GroupBusi returns, with each subtotal formatted as US currency. Totals come from a
 * ProjectTotals that starts as a fresh instance and is replaced through setProjectTotals, which
 * notifies all bindings. Estimate views show only while online, and the connection-required
 * message shows in their place when offline. A status click reloads the project and then, through
 * the Listener, either shows the incomplete-info dialog or toggles completion.
 */
package com.selrolix.mobile.vm;

import android.view.View;

import com.selrolix.mobile.adapters.GroupSummaryAdapter;
import com.selrolix.mobile.busi.GroupBusi;
import com.selrolix.mobile.busi.ProjectBusi;
import com.selrolix.mobile.data.Group;
import com.selrolix.mobile.data.ProjectTotals;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EstimateCompleteViewModel extends BaseCompleteViewModel {

    /**
     * Shared US dollar formatter, for example 1234.5 becomes "$1,234.50".
     */
    private static final NumberFormat sFormatter = NumberFormat.getCurrencyInstance(Locale.US);

    private GroupBusi mGroupBusi;
    private final Listener mListener;
    private ArrayList<GroupSummaryViewModel> mGroupSummaryViewModels;
    /**
     * Starts as a fresh instance so the total getters have an object to read before
     * setProjectTotals is first called.
     */
    private ProjectTotals mProjectTotals = new ProjectTotals();

    public EstimateCompleteViewModel(long projectId,
                                     ProjectBusi projectBusi,
                                     GroupBusi groupBusi,
                                     Listener listener) {
        super(projectId, projectBusi);

        mGroupBusi = groupBusi;
        mListener = listener;

        setupGroupSubTotals();
    }

    public String getPriceListName() {
        return mProject.getPriceListName();
    }

    public String getJurisdiction() {
        return mProject.getJurisdiction();
    }

    public String getSubTotal() {
        return sFormatter.format(mProjectTotals.getSubTotal());
    }

    public String getTax() {
        return sFormatter.format(mProjectTotals.getSalesTax());
    }

    public String getLaborMinimums() {
        return sFormatter.format(mProjectTotals.getLaborMinimusTotal());
    }


    public String getAdjustments() {
        return sFormatter.format(mProjectTotals.getAdjustmentsTotal());
    }

    public String getGrandTotal() {
        return sFormatter.format(mProjectTotals.getGrandTotal());
    }

    public int getVisibilityForEstimateViews() {
        return mOffline ? View.GONE : View.VISIBLE;
    }

    public int getConnectionRequiredMsgVisibility() {
        return mOffline ? View.VISIBLE : View.GONE;
    }

    @Override
    public void notifyStatusButtonClicked(View view) {
        mProject = mProjectBusi.getProjectById(mProjectId);

        boolean previousStatusIsComplete = mProject.isCompleted();

        // Validation runs only when completing; reopening a completed project skips it and goes
        // straight to completeProject(false).
        if (!previousStatusIsComplete && mProjectBusi.hasInvalidProjectInfo(mProject)) {
            mListener.showIncompleteProjectInfoDialog();
        } else {

            // Passes the inverse of the stored status, so a completed project is reopened and an
            // open one is completed.
            mListener.completeProject(!previousStatusIsComplete);
        }
    }

    public void setProjectTotals(ProjectTotals projectTotals) {
        mProjectTotals = projectTotals;
        notifyChange();
    }

    @Override
    public GroupSummaryAdapter getGroupSummaryAdapter() {
        // Each call makes a new adapter around the same list built once in the constructor, so
        // group subtotals are not reloaded after construction.
        return new GroupSummaryAdapter(mGroupSummaryViewModels);
    }

    private void setupGroupSubTotals() {
        List<Group> groupList = mGroupBusi.getGroupsWithSubtotal(mProjectId);
        ArrayList<GroupSummaryViewModel> list = new ArrayList<>();

        for (Group group : groupList) {
            list.add(new GroupSummaryViewModel(sFormatter.format(group.getSubtotal()),
                    group.getName()));
        }

        mGroupSummaryViewModels = list;
    }

    public interface Listener {
        void showIncompleteProjectInfoDialog();

        void completeProject(boolean complete);
    }

}
