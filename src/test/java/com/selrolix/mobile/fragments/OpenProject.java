package com.selrolix.mobile.fragments;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.selrolix.mobile.Host;
import com.selrolix.mobile.TestApp;
import com.selrolix.mobile.activities.ProjectActivity;
import com.selrolix.mobile.activities.ProjectActivity_;
import com.selrolix.mobile.busi.PriceListItemBusi_;
import com.selrolix.mobile.busi.ProjectBusi_;
import com.selrolix.mobile.busi.ProjectSummaryBusi_;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.network.PrmNet_;

import org.robolectric.Robolectric;

/**
 * A project open as the dashboard opens it: Ann signed in, the project summaries synced, her seeded project
 * downloaded and stored with its shared price list (EstimatorListFragment's download), then ProjectActivity_ started with its projectId.
 */
public final class OpenProject {
    public static final String OAK_ST = "99999999-0000-4000-8000-000000000001";

    public static long download(Context app) throws Exception {
        TestApp.signIn(app, "ann@field.example", "ann-pass-1");
        // the summaries as the summary sync stores them, then the project as the dashboard downloads it
        ProjectSummaryBusi_.getInstance_(app).setProjectSummaryList(PrmNet_.getInstance_(app).getProjectsResponse(0, 50).getProjects());
        Project project = PrmNet_.getInstance_(app).getProject(OAK_ST);
        long id = ProjectBusi_.getInstance_(app).addProject(project);
        ProjectSummaryBusi_.getInstance_(app).updateProjectLocalId(id, OAK_ST);
        PriceListItemBusi_.getInstance_(app).ensureEmptyPriceListAvailable(project.getSharedPriceListName());
        return id;
    }

    public static ProjectActivity start(Context app, long projectId) throws Exception {
        Intent intent = ProjectActivity_.intent(app).mProjectId(projectId).get();
        ProjectActivity activity = Robolectric.buildActivity(ProjectActivity_.class, intent).setup().get();
        Host.settle(300);
        return activity;
    }

    /**
     * The group page the estimate shows.
     */
    public static GroupFragment shownGroup(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GroupFragment && fragment.getUserVisibleHint() && fragment.getView() != null) {
                return (GroupFragment) fragment;
            }
        }
        return null;
    }

    public static long groupId(FragmentActivity activity) {
        return shownGroup(activity).mGroupId;
    }
}
