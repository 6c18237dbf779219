/*
 * Backs a project completion screen for data binding. It loads the project by id through
 * ProjectBusi when constructed and exposes the project's address, file number, name and ids. For
 * estimate-only values it returns empty strings, an empty group adapter and GONE, which subclasses
 * override. A status button click runs the subclass hook first, then reloads the project and calls
 * notifyChange so every bound getter reads the fresh state.
 */
package com.selrolix.mobile.vm;

import android.databinding.BaseObservable;
import android.view.View;

import com.selrolix.mobile.adapters.GroupSummaryAdapter;
import com.selrolix.mobile.busi.ProjectBusi;
import com.selrolix.mobile.data.Project;

import java.util.ArrayList;

public abstract class BaseCompleteViewModel extends BaseObservable {

    protected Project mProject;
    protected ProjectBusi mProjectBusi;
    protected long mProjectId;
    /**
     * Package-private offline flag; this class only stores it, and subclass visibility getters
     * read it.
     */
    boolean mOffline;

    BaseCompleteViewModel(long projectId, ProjectBusi projectBusi) {
        mProject = projectBusi.getProjectById(projectId);
        mProjectBusi = projectBusi;
        mProjectId = projectId;
    }

    public String getAddress() {
        return mProject.getAddress();
    }

    public String getFileNumber() {
        return mProject.getFileNumber();
    }

    public String getPriceListName() {
        return "";
    }

    public String getJurisdiction() {
        return "";
    }

    public String getSubTotal() {
        return "";
    }

    public String getTax() {
        return "";
    }

    public String getLaborMinimums() {
        return "";
    }

    public String getAdjustments() {
        return "";
    }

    public String getGrandTotal() {
        return "";
    }

    public abstract int getVisibilityForEstimateViews();

    public int getConnectionRequiredMsgVisibility() {
        return View.GONE;
    }

    public void setOffline(boolean isOffline) {
        mOffline = isOffline;
        notifyChange();
    }

    public GroupSummaryAdapter getGroupSummaryAdapter() {
        return new GroupSummaryAdapter(new ArrayList<GroupSummaryViewModel>());
    }

    public String getStatusButtonText() {
        return mProject.isCompleted() ? "EDIT PROJECT" : "COMPLETE PROJECT";
    }

    public abstract void notifyStatusButtonClicked(View view);

    public void onStatusButtonClicked(View view) {
        notifyStatusButtonClicked(view);
        // Reloaded after the hook because the hook may change the completed state, which
        // getStatusButtonText reads.
        mProject = mProjectBusi.getProjectById(mProjectId);
        notifyChange();
    }

    public String getProjectId() {
        return mProject.getId();
    }

    /**
     * Unlike onStatusButtonClicked this reload calls no notifyChange, so bound views keep showing
     * old values until something else notifies.
     */
    public void refreshProject() {
        mProject = mProjectBusi.getProjectById(mProjectId);
    }

    public void completeProject(boolean complete) {
        mProjectBusi.completeProject(mProject, complete);
    }

    public String getName() {
        return mProject.getName();
    }

    public boolean projectHasRemoteId() {
        return mProject.hasId();
    }

}
