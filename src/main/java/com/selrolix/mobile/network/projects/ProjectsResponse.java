/*
 * Holds a list of project summaries and a total count, exposed only through getters; this class
 * has no setters.
 */
package com.selrolix.mobile.network.projects;

import com.selrolix.mobile.data.ProjectSummary;

import java.util.ArrayList;

public class ProjectsResponse {
    private Integer total;
    private ArrayList<ProjectSummary> Projects;

    public ArrayList<ProjectSummary> getProjects() {
        return Projects;
    }

    public Integer getTotal() {
        return total;
    }
}
