/*
 * Stores projects with their groups, line items, form answers and images, and brings them in line
 * with server copies. Each project is kept as two records: an original copy holding the server
 * state and a working copy that mobile edits go to. Both are written by addProject(Project,
 * boolean, boolean), which nulls local ids so the repositories assign fresh ones. The sync methods
 * store the online project as a new original, load the working copy with loadFullProject, diff the
 * two through ProjectDiff and apply the resulting ContentValues. The delete paths leave dirty
 * projects in place.
 */
package com.selrolix.mobile.busi;

import android.content.ContentValues;
import android.content.Context;

import com.google.common.base.Preconditions;
import com.selrolix.mobile.data.EstimateType;
import com.selrolix.mobile.data.Estimator;
import com.selrolix.mobile.data.Group;
import com.selrolix.mobile.data.LineItem;
import com.selrolix.mobile.data.PrmEntity;
import com.selrolix.mobile.data.Profile;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.data.ProjectSummary;
import com.selrolix.mobile.data.forms.FormResponses;
import com.selrolix.mobile.repository.EstimateTypeRepository;
import com.selrolix.mobile.repository.EstimatorRepository;
import com.selrolix.mobile.repository.GroupRepository;
import com.selrolix.mobile.repository.ImageInfoRepository;
import com.selrolix.mobile.repository.LineItemRepository;
import com.selrolix.mobile.repository.ProfileRepository;
import com.selrolix.mobile.repository.ProjectRepository;
import com.selrolix.mobile.repository.ProjectSummaryRepository;
import com.selrolix.mobile.repository.ZipCodeMatchRepository;
import com.selrolix.mobile.utils.projectDiff.CVGroupDiffContainer;
import com.selrolix.mobile.utils.projectDiff.CVLineItemDiffContainer;
import com.selrolix.mobile.utils.projectDiff.CVProjectDiffContainer;
import com.selrolix.mobile.utils.projectDiff.ProjectDiff;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import nl.qbusict.cupboard.QueryResultIterable;

import timber.log.Timber;

public class ProjectBusi
{
    //repos
    private final ProjectRepository mProjectRepository;
    /**
     * Each repository is built from the constructor's context and used for direct reads and
     * writes.
     */
    private final GroupRepository mGroupRepository;
    private final LineItemRepository mLineItemRepository;
    private final EstimateTypeRepository mEstimateTypeRepository;
    private final EstimatorRepository mEstimatorRepository;
    private final ZipCodeMatchRepository mZipCodeMatchRepository;
    private final ProfileRepository mProfileRepository;
    private final ImageInfoRepository mImageInfoRepository;
    private final ProjectSummaryRepository mProjectSummaryRepository;
    //busis
    ProjectSummaryBusi mProjectSummaryBusi;
    /**
     * These busi fields are assigned only by ProjectBusi_.init_, after the constructor has run, so
     * they are usable only on instances obtained through ProjectBusi_.getInstance_.
     */
    LineItemBusi mLineItemBusi;
    GroupBusi mGroupBusi;
    ImageInfoBusi mImageInfoBusi;
    PriceListItemBusi mPriceListItemBusi;
    FormAnswerBusi mFormAnswerBusi;
    FormGroupInstanceBusi mFormGroupInstanceBusi;


    public ProjectBusi(Context context)
    {
        //init repositories
        mProjectRepository = new ProjectRepository(context);
        mGroupRepository = new GroupRepository(context);
        mLineItemRepository = new LineItemRepository(context);
        mEstimateTypeRepository = new EstimateTypeRepository(context);
        mEstimatorRepository = new EstimatorRepository(context);
        mZipCodeMatchRepository = new ZipCodeMatchRepository(context);
        mProfileRepository = new ProfileRepository(context);
        mImageInfoRepository = new ImageInfoRepository(context);
        mProjectSummaryRepository = new ProjectSummaryRepository(context);
    }

    /**
     * Stores the project twice: first as the original copy, then as the working copy, whose local
     * id is returned. A default group is added between the two writes when the project has none,
     * so the original copy lacks that group. The first write resets ids on the same objects, so
     * the second write gets new ids as well.
     */
    public long addProject(Project project)
    {
        addOriginalProject(project);
        addDefaultGroupIfNeeded(project);
        return addProject(project, false, true);
    }

    private long addOriginalProject(Project project)
    {
        return addProject(project, true, true);
    }

    /**
     * Writes the project row, then each group under the new project id, then that group's line
     * items through LineItemBusi. The passed objects are changed in place: the project and its
     * groups get new local ids and the original flag. Form answers are saved only for the working
     * copy of a form project, never for an original.
     */
    public long addProject(Project project, boolean isOriginal, boolean triggerImageSync)
    {
        //we need full control over IDs
        project.set_id(null);
        project.setOriginal(isOriginal);
        long projectId = mProjectRepository.put(project);
        if (triggerImageSync)
        {
            mImageInfoBusi.syncProjectImages(project);
        }
        for (Group group : project.getGroups())
        {
            group.setProjectId(projectId);
            group.setOriginal(isOriginal);
            group.set_id(null);

            long groupId = mGroupRepository.put(group);


            // The new local id is set back on the group so that addLineItems receives the group as
            // stored.
            group.set_id(groupId);

            mLineItemBusi.addLineItems(group);
        }
        if (project.isForm() && !isOriginal)
        {
            mFormAnswerBusi.saveFormResponses(project.getFormAnswers(), projectId);
        }
        return projectId;
    }

    /**
     * For each summary, removes its local project when the summary points at one, then removes the
     * summary itself. The map keys are not used.
     */
    public void deleteProjectsLocallyByIds(HashMap<String, ProjectSummary> projects)
    {
        for (ProjectSummary summary : projects.values()) {
            if(projectExists(summary))
            {
                deleteProject(summary.getProjectLocalId());
            }
            mProjectSummaryBusi.deleteProjectSummary(summary.get_id());
        }
    }

    /**
     * For each summary: a pinned project created offline is deleted locally with no remote call;
     * any other pinned project is deleted locally only after the remote delete succeeds; an
     * unpinned project gets the remote delete only. When a remote delete fails, the summary's
     * deleted flag is reset to false, the summary is kept and the loop goes on. For example, with
     * three summaries where only the second remote delete fails, the first and third summaries are
     * removed, the second stays, and the result is false.
     */
    public boolean deleteProjectsLocallyAndRemotely(Iterable<ProjectSummary> projectsToDelete){

        ProjectSummary currentProjectsSummary;
        boolean allGood = true;
        for (Iterator<ProjectSummary> iterator = projectsToDelete.iterator(); iterator.hasNext(); ) {
            currentProjectsSummary = iterator.next();
            boolean deleteExecuted = true;

            if (mProjectSummaryBusi.isPinned(currentProjectsSummary)){
                if(mProjectSummaryBusi.wasCreatedOffline(currentProjectsSummary)){
                    deleteProject(currentProjectsSummary.getProjectLocalId());
                    Timber.d("%s project was deleted, with Local Id - %s", currentProjectsSummary.getName(), String.valueOf(currentProjectsSummary.getProjectLocalId()));
                } else if (mProjectSummaryBusi.deleteRemotely(currentProjectsSummary.getId())){
                    deleteProject(currentProjectsSummary.getProjectLocalId());
                    Timber.d("%s project was deleted, with Local Id - %s", currentProjectsSummary.getName(), String.valueOf(currentProjectsSummary.getProjectLocalId()));
                } else {
                    allGood = false;
                    deleteExecuted = false;
                    mProjectSummaryBusi.setProjectSummaryIsDeleted(false, Arrays.asList(currentProjectsSummary));
                }
            } else if (!mProjectSummaryBusi.deleteRemotely(currentProjectsSummary.getId())) {
                mProjectSummaryBusi.setProjectSummaryIsDeleted(false, Arrays.asList(currentProjectsSummary));
                allGood = false;
                deleteExecuted = false;
            }
            if(deleteExecuted){
                mProjectSummaryBusi.deleteProjectSummary(currentProjectsSummary.get_id());
            }
        }

        return allGood;
    }

    //this needs to remove the old one and add the new one
    public void updateProjectFromSync(Project onlineProject)
    {
        // Null input is ignored. The online _id is saved first because addOriginalProject nulls
        // it, and it is restored before the diff.
        if (null != onlineProject)
        {
            Long onlineId = onlineProject.get_id();
            // The previous original copy is found by remote id and removed first; deleteProject
            // leaves it in place if it is dirty.
            deleteProject(mProjectRepository.getOriginal(onlineProject.getId()));
            // Runs on the online groups and line items before they are stored again as the
            // original.
            updateProjectGroupAndLineItemRemoteIds(onlineProject);
            addOriginalProject(onlineProject);
            onlineProject.set_id(onlineId);

            // The working copy is fetched by remote id and filled with its groups and line items,
            // so ProjectDiff has a full tree to compare with the online data.
            Project mobileProject = mProjectRepository.get(onlineProject.getId());
            loadFullProject(mobileProject);

            mImageInfoBusi.syncProjectImages(mobileProject);
            //calculate project differences between the two and apply online project onto our mobile project
            CVProjectDiffContainer projectUpdateValues = new CVProjectDiffContainer();
            ProjectDiff.calculateProjectDifferences(mobileProject, onlineProject, projectUpdateValues, mImageInfoBusi);

            if (mobileProject.isForm())
            {
                Timber.i("UpdateProjectFromSync = A form type project just got it's answers updated");
                // Form answers are not diffed; the online set replaces the local set as a whole
                // when the diff is applied.
                projectUpdateValues.setFormAnswers(onlineProject.getFormAnswers());
            }

            if (projectUpdateValues.hasChanged())
            {
                Timber.i("UpdateProjectFromSync = Project from online had changes that weren't on mobile yet");
                updateProjectFromDiffContainer(projectUpdateValues);
            }
        }
    }

    /**
     * Gives the online data the offline project's local id, marks it dirty and writes it. It then
     * stores an original copy and diffs the reloaded working copy against the online project.
     * addOriginalProject nulls the online project's _id and group ids again before the diff runs.
     */
    public void updateProjectThatWasAddedOffline(Project offlineProject, Project onlineProject)
    {
        onlineProject.set_id(offlineProject.get_id());
        onlineProject.setDirty(true); //mark it as dirty
        mProjectRepository.put(onlineProject);

         //replace offline project with online one but with local id
        addOriginalProject(onlineProject);

        Project mobileProject = mProjectRepository.get(offlineProject.get_id());
        loadFullProject(mobileProject);
        //calculate project differences between the two and apply online project onto our mobile project
        CVProjectDiffContainer projectUpdateValues = new CVProjectDiffContainer();
        ProjectDiff.calculateProjectDifferences(mobileProject, onlineProject, projectUpdateValues, mImageInfoBusi);

        if (projectUpdateValues.hasChanged())
        {
            updateProjectFromDiffContainer(projectUpdateValues);
        }
    }

    /**
     * Visits every group and every line item of the given project; the id updates themselves are
     * done in GroupBusi and LineItemBusi.
     */
    void updateProjectGroupAndLineItemRemoteIds(Project project)
    {
        for (Group group : project.getGroups())
        {
            mGroupBusi.updateGroupRemoteId(group);
            for (LineItem lineItem : group.getLineItems())
            {
                mLineItemBusi.updateLineItemRemoteIds(lineItem);
            }
        }
    }

    /**
     * Applies a diff in order: the project row, then each group followed by its line items, then
     * the form answers. EDITED rows are updated from their ContentValues, DELETED rows are removed
     * by the string stored under "id", and NEW rows are inserted without "_id" so they get new
     * local ids.
     */
    private void updateProjectFromDiffContainer(CVProjectDiffContainer projectDiff)
    {
        if (projectDiff.hasProjectChanged())
        {
            // The ContentValues must carry _id; if the update touches more than one row, an
            // exception is thrown.
            if (mProjectRepository.update(projectDiff.getContentValues()) > 1)
            {
                throw new RuntimeException("More than one project updated... you're doing it wrong. ContentValues needs an _id to restruct update to a single record.");
            }
        }

        if (projectDiff.haveGroupsChanged())
        {
            for (CVGroupDiffContainer groupDiff : projectDiff.getGroupDiffs())
            {
                switch (groupDiff.getChangeType())
                {
                    case EDITED:
                        mGroupRepository.update(groupDiff.getContentValues());
                        break;
                    case DELETED:
                        String groupID = groupDiff.getContentValues().getAsString("id");
                        mGroupRepository.delete(groupID);
                        break;
                    case NEW:
                        ContentValues groupValues = groupDiff.getContentValues();
                        groupValues.remove("_id"); //let the repository generate a new local id
                        // The new group's local id is copied onto its line item diffs before the
                        // line item loop below inserts them, so those items attach to the new
                        // group.
                        Long id = mGroupRepository.put(groupValues);
                        for (CVLineItemDiffContainer lineItemDiff : groupDiff.getLineItemDiffContainers())
                        {
                            lineItemDiff.setGroupId(id);
                        }
                        break;
                }

                // Line item changes are handled per group, right after that group's own change.
                if (groupDiff.haveLineItemsChanged())
                {
                    for (CVLineItemDiffContainer lineItemDiff : groupDiff.getLineItemDiffContainers())
                    {
                        switch (lineItemDiff.getChangeType())
                        {
                            case EDITED:
                                mLineItemRepository.update(lineItemDiff.getContentValues());
                                break;
                            case DELETED:
                                String lineItemId = lineItemDiff.getContentValues().getAsString("id");
                                mLineItemRepository.delete(lineItemId);
                                break;
                            case NEW:
                                ContentValues lineItemValues = lineItemDiff.getContentValues();
                                lineItemValues.remove("_id"); //let the repository generate a new local id
                                mLineItemRepository.put(lineItemValues);
                                break;
                        }
                    }
                }
            }
        }
        // Answers are replaced, not merged: all answers under the project's local id are deleted
        // before the new set is saved.
        FormResponses formAnswers = projectDiff.getFormAnswers();
        if (null != formAnswers)
        {
            mFormAnswerBusi.deleteAllAnswersInForm(projectDiff.getSqliteId());
            mFormAnswerBusi.saveFormResponses(formAnswers, projectDiff.getSqliteId());
        }
    }

    /**
     * Writes the changes, then reloads the project by local id to refresh its summary.
     */
    public void updateProject(ContentValues updateValues, Long projectId)
    {
        mProjectRepository.update(updateValues, projectId);
        //update summary too
        mProjectSummaryBusi.updateFromProject(getProjectById(projectId));
    }

    /**
     * A null project is ignored, so a lookup result can be passed in directly.
     */
    private void deleteProject(Project projectToDelete)
    {
        if (null != projectToDelete)
        {
            deleteProject(projectToDelete.get_id());
        }
    }

    /**
     * A dirty project is left in place along with its groups, line items, answers and images.
     * Otherwise the project row is deleted first, then each group with its line items, then the
     * answers and image infos under the same local id.
     */
    private void deleteProject(Long localId)
    {
        boolean isDirty = mProjectRepository.isDirty(localId);
        if (!isDirty)
        {
            mProjectRepository.delete(localId);
            // groups, including deleted ones, are removed permanently
            QueryResultIterable<Group> groupsToDelete = mGroupRepository.getProjectGroups(localId, true).query();
            for (Group group : groupsToDelete)
            {
                mGroupRepository.permanentDelete(group);
                mLineItemBusi.deleteAllInGroup(group);
            }
            // The query cursor is closed once all groups are processed.
            groupsToDelete.close();

            mFormAnswerBusi.deleteAllAnswersInForm(localId);
            mImageInfoBusi.deleteAllImageInfos(localId);
        }
    }

    /**
     * The default group is added only when the list is empty, and the list is changed in place.
     */
    public void addDefaultGroupIfNeeded(Project project)
    {
        if (project.getGroups().size() == 0)
        {
            project.getGroups().add(mGroupBusi.createDefaultGroup());
        }
    }

    Project getOriginalProjectById(String remoteProjectId)
    {
        return mProjectRepository.getOriginal(remoteProjectId);
    }

    public Project getProjectById(long projectId)
    {
        return mProjectRepository.get(projectId);
    }

    /**
     * True when either job date is missing, or when the estimate type id or the file number fails
     * PrmEntity.hasId.
     */
    public boolean hasInvalidProjectInfo(Project project)
    {
        return null == project.getJobBegan() ||
                null == project.getJobCompleted() ||
                !PrmEntity.hasId(project.getEstimateTypeId()) ||
                !PrmEntity.hasId(project.getFileNumber());
    }

	/**
	 * Sets the flag on the object and writes it through the repository, so the two stay in step.
	 */
	public void setNewProject(Project project, boolean newProject) {
		project.setNewProject(newProject);
		mProjectRepository.setNewProject(project, newProject);
	}

    /**
     * Same pattern as setNewProject: sets the completed flag on the object and writes it through
     * the repository.
     */
    public void completeProject(Project project, boolean complete)
    {
        project.setCompleted(complete);
        mProjectRepository.setComplete(project, complete);
    }

    List<Project> getDirtyProjects()
    {
        return mProjectRepository.getDirtyProjects();
    }

    /**
     * Replaces the project's groups with those stored under its local id, then attaches each
     * group's line items. A null project fails at once in checkNotNull.
     */
    void loadFullProject(Project project)
    {
        Preconditions.checkNotNull(project);
        List<Group> groups = mGroupRepository.getProjectGroups(project.get_id()).list();
        project.setGroups(groups);
        for (Group group : project.getGroups())
        {
            group.setLineItems(mLineItemRepository.getLineItemsIterable(group.get_id(), false).list());
        }
    }

    public List<Estimator> getEstimators()
    {
        return mEstimatorRepository.get().list();
    }

    public List<EstimateType> getEstimateTypes()
    {
        return mEstimateTypeRepository.get().list();
    }

	public boolean projectExists(ProjectSummary summary) {
		// A local id of 0 means there is no local copy; a null summary also counts as absent.
		return summary != null && 0 != summary.getProjectLocalId();
	}

    public boolean checkIfZipCodeIsValid(String zipcode, String country)
    {
        return mZipCodeMatchRepository.IsZipCodeValid(zipcode, country);
    }

    /**
     * For each summary, deletes the working copy by local id and the original by remote id; either
     * one is kept if it is dirty.
     */
    public void unpinProjects(Iterable<ProjectSummary> projectsToUnpin){

        for (Iterator<ProjectSummary> iterator = projectsToUnpin.iterator(); iterator.hasNext(); ) {

            ProjectSummary currentProjectToUnpin = iterator.next();

            Timber.d("%s project was unpinned, it had local id - %s", currentProjectToUnpin.getName(), String.valueOf(currentProjectToUnpin.getProjectLocalId()));

            deleteProject(currentProjectToUnpin.getProjectLocalId());
            deleteProject(getOriginalProjectById(currentProjectToUnpin.getId())); //get its opposite and delete that too
        }

    }

    /**
     * A remote id equal to EMPTY_GUID counts as not synced.
     */
    public boolean projectHasSynced(ProjectSummary summary){
        return !summary.getId().equals(PrmEntity.EMPTY_GUID); //if project doesn't have proper remoteID it can't have synced
    }

    public List<Profile> getProfiles()
    {
        return mProfileRepository.getProfiles(false);
    }

    public boolean isProfileAddLocked(int profileId)
    {
        return mProfileRepository.isProfileAddLocked(profileId);
    }

    /**
     * Returns null for a null id, or for an id that has no stored estimate type.
     */
    String getEstimateTypeNameById(String estimateTypeId)
    {
        if (estimateTypeId == null)
            return null;
        EstimateType estimateType = mEstimateTypeRepository.get(estimateTypeId);
        if (null == estimateType)
            return null;
        return estimateType.getName();
    }

    /**
     * Sets the flag on the project row by local id and on its summary by remote id.
     */
    public void setDirty(Project project, boolean dirty)
    {
        mProjectRepository.setDirty(project.get_id(), dirty);
        mProjectSummaryBusi.setDirty(project.getId(), dirty);

        Timber.i("Setting dirty for %s", project.getName());
    }

    public void setLastTimeCheckedIn(long projectId)
    {
        mProjectRepository.setLastTimeCheckedIn(projectId);
    }

    /**
     * Clears the summary, project, group, line item and image info tables.
     */
    public void resetProjectData()
    {
        mProjectSummaryRepository.deleteAll();
        mProjectRepository.deleteAll();
        mGroupRepository.deleteAll();
        mLineItemRepository.deleteAll();
        mImageInfoRepository.deleteAll();
    }

    void setSyncFailed(long projectId, boolean syncFailed)
    {
        mProjectRepository.setSyncFailed(projectId, syncFailed);
        // The summary is looked up by the project's local id, then updated by the summary's own
        // local id.
        ProjectSummary summary = mProjectSummaryBusi.getProjectSummary(projectId);
        mProjectSummaryRepository.setSyncFailed(summary.get_id(), syncFailed);
    }

    /**
     * True if answers or group instances stored under this local project id are dirty.
     */
    boolean hasFormChanges(Long projectId)
    {
        return mFormAnswerBusi.hasDirtyAnswers(projectId) || mFormGroupInstanceBusi.hasDirtyGroupInstances(projectId);
    }
}
