/*
 * Sets single status columns on a stored project by its local row id and finds projects with
 * unsynced edits. It builds on the base class's updateValue, update and count helpers; dirty
 * checks skip rows marked isOriginal.
 */
package com.selrolix.mobile.repository;

import android.content.ContentValues;
import android.content.Context;

import com.selrolix.mobile.data.Project;

import java.util.List;

public class ProjectRepository extends PrmEntityRepository<Project> {

    public ProjectRepository(Context context) {
        super(context, Project.class);
    }

    public void setNewProject(Project project, boolean isNewProject) {
        // A null project, or one not yet saved and so without a local _id, is skipped silently.
        if (project == null || project.get_id() == null) {
            return;
        }
        updateValue(project.get_id(), "isNewProject", isNewProject);
    }

    public void setComplete(Project project, boolean isComplete) {
        updateValue(project.get_id(), "isCompleted", isComplete);
    }

    public void setDirty(Long projectLocalId, boolean isDirty) {
        if (projectLocalId != null) {
            updateValue(projectLocalId, "dirty", isDirty);
        }
    }

    public boolean isDirty(Long projectLocalId) {
        if (projectLocalId == null) {
            return false;
        }

        // Only an edited working copy counts: rows marked isOriginal never report dirty, and a
        // null id gives false.
        return count("_id = ? and isOriginal = 0 and dirty = 1", Long.toString(projectLocalId)) > 0;
    }

    public void setSyncFailed(long projectLocalId, boolean syncFailed) {
        updateValue(projectLocalId, "syncFailed", syncFailed);
    }

    public List<Project> getDirtyProjects() {
        // Uses the same rule as isDirty, applied to all projects at once.
        return query().withSelection("dirty = ? and isOriginal = ?", "1", "0").list();
    }

    public void setLastTimeCheckedIn(long projectLocalId) {
        ContentValues contentValues = new ContentValues(1);
        // Stores wall-clock milliseconds since the epoch at the moment of the call.
        contentValues.put("lastTimeCheckedIn", System.currentTimeMillis());
        update(contentValues, projectLocalId);
    }
}
