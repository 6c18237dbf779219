/*
 * Keeps a local list of project summaries in step with full projects and answers queries over it.
 * Nearly every call goes straight to a ProjectSummaryRepository built from the given context.
 * Summaries are built or refreshed from a Project and written back through put, update or
 * addProjectSummary. The network, project and connectivity fields are not set by the constructor
 * and must be assigned before deleteRemotely, createProjectSummary, updateFromProject or
 * getProjectSummaryState runs, as ProjectSummaryBusi_ does. getProjectSummaryState combines a
 * check for a local project with the dirty, sync-failed and needs-download flags.
 */
package com.selrolix.mobile.busi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import com.selrolix.mobile.data.PrmEntity;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.data.ProjectSummary;
import com.selrolix.mobile.network.PrmNet;
import com.selrolix.mobile.repository.ProjectSummaryRepository;
import com.selrolix.mobile.utils.PrmConnectivityManager;

import java.util.Date;
import java.util.List;

public class ProjectSummaryBusi {

    /**
     * Result of getProjectSummaryState: DIRTY and PINNED need the project to exist locally, while
     * QUEUED_FOR_DOWNLOAD and UNPINNED apply when it does not.
     */
    public enum ProjectSummaryState {PINNED, UNPINNED, QUEUED_FOR_DOWNLOAD, DIRTY}

    /**
     * This and the next two fields are package-visible and are assigned from outside after
     * construction, so they are null on an instance that has not been wired.
     */
    PrmNet mPrmNet;
    ProjectBusi mProjectBusi;
    PrmConnectivityManager mConnectivityManager;
    private final ProjectSummaryRepository mProjectSummaryRepository;

    public ProjectSummaryBusi(Context context) {
        mProjectSummaryRepository = new ProjectSummaryRepository(context);
    }

    public Cursor search(String searchText) {
        return mProjectSummaryRepository.performSearch(searchText);
    }

    /**
     * Only the latitude and longitude of the location reach the repository, and currentLocation
     * must not be null.
     */
    public Cursor searchNearMe(Location currentLocation, String query) {
        return mProjectSummaryRepository.getNearMe(currentLocation.getLatitude(), currentLocation.getLongitude(), query);
    }

    /**
     * Null is rejected up front, but an empty list is still passed to the repository's put.
     */
    public void setProjectSummaryList(List<ProjectSummary> projectSummaryList) {
        if (projectSummaryList == null) {
            throw new IllegalArgumentException("projectSummaries cannot be null");
        }

        //add to repository
        mProjectSummaryRepository.put(projectSummaryList);
    }

    boolean deleteRemotely(String remoteId) {
        return mPrmNet.deleteProject(remoteId);
    }

    public boolean projectNameAlreadyExists(String projectName) {
       return mProjectSummaryRepository.projectNameAlreadyExists(projectName);
    }

    /**
     * Looks the summary up by remote id and writes the whole object back; an unknown id is ignored
     * without error.
     */
    public void setProjectNeedsDownload(String projectRemoteId, boolean needsDownload) {
        ProjectSummary ps = getProjectSummary(projectRemoteId);
        if (ps != null) {
            ps.setNeedsDownload(needsDownload);
            updateProjectSummary(ps);
        }
    }

    public List<ProjectSummary> getProjectsThatNeedToBeDownloaded() {
        return mProjectSummaryRepository.getProjectsThatNeedToBeDownloaded();
    }

    /**
     * Always returns a new summary. With a null project the summary stays empty. Otherwise it
     * copies the project's fields, stamps both dates with the current time, maps the estimate type
     * id to its name through mProjectBusi, clears needsDownload and records the project's local
     * _id.
     */
    public ProjectSummary createProjectSummary(Project project) {
        ProjectSummary projectSummary = new ProjectSummary();

        if (project != null) {
            projectSummary.setCreationDate(new Date());
            projectSummary.setLastModifiedDate(new Date());
            projectSummary.setName(project.getName());
            projectSummary.setFileNumber(project.getFileNumber());
            projectSummary.setAddress(project.getAddress());
            projectSummary.setEstimateType(mProjectBusi.getEstimateTypeNameById(project.getEstimateTypeId()));
            projectSummary.setId(project.getId());
            projectSummary.setNeedsDownload(false);
            projectSummary.setIsValid(project.getIsValid());
            projectSummary.setProjectLocalId(project.get_id());
            projectSummary.setLongitude(project.getLongitude());
            projectSummary.setLatitude(project.getLatitude());
        }

        return projectSummary;
    }

    /**
     * A null summary is ignored.
     */
    public void addProjectSummary(ProjectSummary projectSummary) {
        if (projectSummary != null) {
            mProjectSummaryRepository.addProjectSummary(projectSummary);
        }
    }

    public ProjectSummary getProjectSummary(long projectLocalId) {
        return mProjectSummaryRepository.getProjectSummary(projectLocalId);
    }

    public ProjectSummary getProjectSummary(String projectRemoteId) {
       return mProjectSummaryRepository.getProjectSummary(projectRemoteId);
    }

    public boolean deleteProjectSummary(long projectSummaryId) {
        return mProjectSummaryRepository.delete(projectSummaryId);
    }

    public Cursor getAllPinned(String searchText) {
        return mProjectSummaryRepository.getAllPinned(searchText);
    }

    public Cursor getMine(String userId, String searchText) {
        return mProjectSummaryRepository.getMine(userId, searchText);
    }

    /**
     * A local project id of 0 means the summary is linked to no locally stored project.
     */
    public boolean isPinned(ProjectSummary projectSummary) {
        return projectSummary.getProjectLocalId() != 0l;
    }

    /**
     * A summary made offline has no server id yet, so both a null id and PrmEntity.EMPTY_GUID
     * count as offline.
     */
    public boolean wasCreatedOffline(ProjectSummary projectSummary) {
        return (projectSummary.getId() == null ||
                projectSummary.getId().equals(PrmEntity.EMPTY_GUID));
    }

    public void updateProjectSummary(ProjectSummary projectSummary) {
        this.mProjectSummaryRepository.put(projectSummary);
    }

    /**
     * Writes only these seven columns to the row summaryLocalId, leaving others such as address
     * and projectLocalId as they are. The date is stored as epoch milliseconds, so
     * getLastModifiedDate must not be null.
     */
    public void updateProjectSummaryAfterProjectSync(ProjectSummary projectSummary, Long summaryLocalId) {
        ContentValues cv = new ContentValues();
        cv.put("longitude", projectSummary.getLongitude());
        cv.put("latitude", projectSummary.getLatitude());
        cv.put("userId", projectSummary.getUserId());
        cv.put("name", projectSummary.getName());
        cv.put("estimateType", projectSummary.getEstimateType());
        cv.put("fileNumber", projectSummary.getFileNumber());
        cv.put("lastModifiedDate", projectSummary.getLastModifiedDate().getTime());

        mProjectSummaryRepository.update(cv, summaryLocalId);
    }

    /**
     * A summary must already exist for projectRemoteId, because the lookup result is used without
     * a null check.
     */
    public void updateProjectLocalId(long projectLocalId, String projectRemoteId) {
        ProjectSummary projectSummary = getProjectSummary(projectRemoteId);
        projectSummary.setProjectLocalId(projectLocalId);
        updateProjectSummary(projectSummary);
    }

    /*
    * This will not update the project local id.
    * Use updateProjectLocalId for that.
     */
    public void updateFromProject(Project project) {

        // Looks the summary up by the project's local _id. When none is found, a fresh summary
        // with a creation date is handed to put instead.
        ProjectSummary ps = getProjectSummary(project.get_id());

        if (ps == null) {
            ps = new ProjectSummary();
            ps.setCreationDate(new Date());
        }
        ps.setLastModifiedDate(new Date());
        ps.setName(project.getName());
        ps.setFileNumber(project.getFileNumber());
        // Depends on mProjectBusi being wired, because the name is looked up from the estimate
        // type id.
        ps.setEstimateType(mProjectBusi.getEstimateTypeNameById(project.getEstimateTypeId()));
        ps.setAddress(project.getAddress());
        ps.setId(project.getId());

        mProjectSummaryRepository.put(ps);
    }

    /**
     * The single flag applies to the whole batch and picks markDeleted or unDelete for each
     * element.
     */
    public void setProjectSummaryIsDeleted(boolean isDeleted, Iterable<ProjectSummary> projectSummariesToMarkDeleted) {
        for (ProjectSummary ps : projectSummariesToMarkDeleted) {
            if (isDeleted) {
                mProjectSummaryRepository.markDeleted(ps);
            } else {
                mProjectSummaryRepository.unDelete(ps);
            }
        }
    }

    /**
     * Example: a local project that is dirty, with network operations advised and no failed sync,
     * gives DIRTY. The same with syncFailed true gives PINNED. With no local project,
     * needsDownload true gives QUEUED_FOR_DOWNLOAD, and anything else gives UNPINNED.
     */
    public ProjectSummaryState getProjectSummaryState(ProjectSummary projectSummary) {
        boolean projectExists = mProjectBusi.projectExists(projectSummary);
        if (projectExists) {
            if (projectSummary.isDirty() && mConnectivityManager.shouldPerformNetworkOperation() && !projectSummary.syncFailed()) {
                return ProjectSummaryState.DIRTY;
            }
            return ProjectSummaryState.PINNED;
        }
        if (projectSummary.getNeedsDownload()) {
            return ProjectSummaryState.QUEUED_FOR_DOWNLOAD;
        }
        return ProjectSummaryState.UNPINNED;
    }

    public List<ProjectSummary> getAll() {
        return mProjectSummaryRepository.getAll();
    }

    /**
     * Unlike the cursor overload above, this one takes no search text and returns the summaries as
     * objects.
     */
    public Iterable<ProjectSummary> getAllPinned() {
        return mProjectSummaryRepository.getAllPinned();
    }

    public int getCount() {
        return mProjectSummaryRepository.count();
    }

    public List<ProjectSummary> getAllInvalid() {
        return mProjectSummaryRepository.getAllInvalid();
    }

    public void unpin(Iterable<ProjectSummary> projectSummariesUnpinnedLocally) {
        mProjectSummaryRepository.unpin(projectSummariesUnpinnedLocally);
    }

    /**
     * key is the remote id. The summary must exist, and the whole object is written back, not just
     * the flag.
     */
    public void setDirty(String key, boolean dirty ) {
        ProjectSummary projectSummary = getProjectSummary(key);
        projectSummary.setDirty(dirty);
        mProjectSummaryRepository.put(projectSummary);
    }
}
