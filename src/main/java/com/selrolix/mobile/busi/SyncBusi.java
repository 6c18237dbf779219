/*
 * Runs one pass of device-to-server synchronization, driven by a SyncOptions object that selects
 * which steps run, in a fixed order: reference data, forms, dirty projects, project downloads, the
 * project summary list, then images. Dirty projects are pushed one at a time, as a diff against
 * the stored original for projects with a remote id, or as a whole new project when there is none.
 * Form projects also push group instance additions, deletions and dirty answers, in that order.
 * The summary sync pages through the server's project list, reconciles it with the local
 * summaries, and is guarded by an atomic flag that observers can query through isSyncingProjects.
 */
package com.selrolix.mobile.busi;

import android.os.Bundle;

import com.selrolix.mobile.controllers.ProjectSyncStatusObserverManager;
import com.selrolix.mobile.data.Group;
import com.selrolix.mobile.data.LineItem;
import com.selrolix.mobile.data.MobileUpdate;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.data.ProjectSummary;
import com.selrolix.mobile.data.forms.FormAnswer;
import com.selrolix.mobile.data.forms.FormGroupInstance;
import com.selrolix.mobile.network.PrmNet;
import com.selrolix.mobile.network.projects.ProjectsResponse;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.syncAdapter.SyncOptions;
import com.selrolix.mobile.utils.projectDiff.ProjectDiff;
import com.selrolix.mobile.utils.projectDiff.ProjectDiffContainer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

public class SyncBusi {

    ProjectBusi mProjectBusi;

    AspenGroveBusi mAspenGroveBusi;

    InstanceDataBusi mInstanceDataBusi;

    FormBusi mFormBusi;

    PrmNet mPrmNet;

    ImageInfoBusi mImageInfoBusi;

    MobileUpdateBusi mMobileUpdateBusi;

    ProjectSummaryBusi mProjectSummaryBusi;

    FormGroupInstanceBusi mFormGroupInstanceBusi;

    FormAnswerBusi mFormAnswerBusi;

    ProjectSyncStatusObserverManager mProjectSyncStatusObserverManager;

    /**
     * Preferences hold the per-category "needs update" flags set below and the mobile update id
     * sent when asking the server for pending updates.
     */
    DefaultPreferences_ mDefaultPreferences;

    ProjectMigrationBusi mProjectMigrationBusi;

    /**
     * True while a project summary sync is in progress; set by getAndSet in syncProjectSummaries
     * and cleared only in stopSync, which every completion or failure path of that sync reaches.
     */
    private final AtomicBoolean isSyncingProjectSummaries = new AtomicBoolean();

    /**
     * Steps run in the order written, so reference data such as estimators, estimate types,
     * profiles and forms is stored before projects that may use it are pushed or downloaded. Any
     * exception is logged and ends the whole pass, so the steps after the failing one are skipped
     * until the next sync.
     */
    public void sync(final SyncOptions syncOptions) {
        try {

            // Times are in whole seconds through integer division, so a pass shorter than a second
            // can log 0.
            final long syncStartTime = System.currentTimeMillis() / 1000;

            // Estimators
            if (syncOptions.syncEstimators()) {
                // Each category first marks itself as needing an update, then fetches it, then
                // deletes the matching mobile update record so checkForMobileUpdates does not
                // request the same category again.
                mDefaultPreferences.edit().estimatorsNeedUpdate().put(true).apply();
                mInstanceDataBusi.ensureEstimators();
                mMobileUpdateBusi.deleteMobileUpdate("ESTIMATORS");
            }

            // Estimate Types
            if (syncOptions.syncEstimateTypes()) {
                mDefaultPreferences.edit().estimateTypesNeedUpdate().put(true).apply();
                mInstanceDataBusi.ensureEstimateTypes();
                mMobileUpdateBusi.deleteMobileUpdate("ESTIMATE_TYPES");
            }

            // Profiles and Profile Form Mappings
            if (syncOptions.syncProfiles()) {
                mDefaultPreferences.edit().profilesNeedUpdate().put(true).apply();
                mInstanceDataBusi.ensureProfiles();
                mInstanceDataBusi.ensureProfileFormMapping();
                mMobileUpdateBusi.deleteMobileUpdate("PROFILES");
            }

            // Instance Forms only, if the list has changed
            if (syncOptions.syncInstanceForms() ) {
                mDefaultPreferences.edit().instanceFormsNeedUpdate().put(true).apply();
                mInstanceDataBusi.ensureInstanceForms();
                mMobileUpdateBusi.deleteMobileUpdate("FORMS");
            }

            // All New or unpublished forms
            if(syncOptions.syncFormUnpublished() || syncOptions.syncNewPublishedForm()){
                // Either flag triggers one shared fetch, so both mobile update records are deleted
                // together afterward.
                mFormBusi.ensureNewOrUnpublishedForms();
                mMobileUpdateBusi.deleteMobileUpdate("NEW_PUBLISHED_FORM");
                mMobileUpdateBusi.deleteMobileUpdate("FORM_UNPUBLISHED");
            }

            // Projects
            if(syncOptions.syncProjects()){
                syncProjectChanges(syncOptions.resetProjectDirtyFlag());
            }

            // Pin Projects
            if(syncOptions.downloadProjects()){
                pinProjects();
            }

            // Project Summaries
            if(syncOptions.syncProjectSummaries()) {
                syncProjectSummaries();

                // Runs only after the summary sync, and it starts a nested sync pass of its own,
                // so updates that arrived during this pass are handled before it returns.
                checkForMobileUpdates();
            }

            if(syncOptions.syncImagesOnly()){
                syncProjectImages();
            }

            final long syncEndTime = System.currentTimeMillis() / 1000;
            long timeSpentSyncing = syncEndTime - syncStartTime;
            Timber.i("Sync lasted %s second(s)", String.valueOf(timeSpentSyncing));

        } catch (final Exception e) {
            Timber.e(e, "Sync Exception");
        }
    }

    /**
     * Asks the server for updates past the stored id, stores the ones not yet on the device, and
     * turns every joined update into a boolean extra keyed by its type string. A new SyncOptions
     * built from those extras drives a recursive call to sync, which deletes each handled update
     * record as its step finishes.
     */
    private void checkForMobileUpdates() {

        // Based on Id's stored in Preferences, check for user updates.
        final String mobileUpdateId = mDefaultPreferences.mobileUpdateId().get();
        final List<MobileUpdate> mobileUpdates = mPrmNet.getMobileUpdates(mobileUpdateId);

        // Persist Mobile Updates that weren't on the device
        // and get the list joined by the one's that had yet to be persisted
        final List<MobileUpdate> joinedMobileUpdates = mMobileUpdateBusi.addMobileUpdatesAndGetJoined(mobileUpdates);

        // Call sync again with what needs to be synced based on the joined mobile updates
        final Bundle extras = new Bundle();
        for(MobileUpdate mobileUpdate : joinedMobileUpdates){
            extras.putBoolean(mobileUpdate.getType(), true);
        }

        final SyncOptions syncOptions = new SyncOptions(extras);
        sync(syncOptions);
    }

    /**
     * Both lists come from the same query; the second serves as the failure list, and each project
     * pinned in the loop is removed from it. Whatever remains afterward did not get pinned, either
     * because the loop stopped early or because it was never reached.
     */
    private void pinProjects() {

        List<ProjectSummary> projectsNeedingDownload = mProjectSummaryBusi.getProjectsThatNeedToBeDownloaded();
        List<ProjectSummary> projectsNeedingDownloadFailure = mProjectSummaryBusi.getProjectsThatNeedToBeDownloaded();

        for(ProjectSummary projectSummary : projectsNeedingDownload){
            boolean shouldContinue = handleProjectPinning(projectSummary, projectsNeedingDownloadFailure);
            if(!shouldContinue){
                // The first project the server fails to return stops the loop, so that project and
                // every later one stay in the failure list.
                break;
            }
        }

        if(projectsFailedToDownloaded(projectsNeedingDownloadFailure)){
            mProjectSyncStatusObserverManager.informObserversProjectSyncHasFailed();
        }
    }

    /**
     * Returns true only when the server returned the project, after its data has been stored
     * locally; a null project means nothing is stored and the caller stops pinning.
     */
    private boolean handleProjectPinning(ProjectSummary projectSummary, List<ProjectSummary> projectsFailedToDownload) {
        boolean shouldContinue = false;
        final Project project = mPrmNet.getProject(projectSummary.getId());
        if(project != null){
            downloadProjectData(project, projectSummary, projectsFailedToDownload);
            shouldContinue = true;
        }

        return shouldContinue;
    }

    /**
     * Stores the project, links its summary to the new local id, and fetches the published form
     * only when a form project's form is not already on the device. The summary's needsDownload
     * flag is cleared before it is removed from the failure list.
     */
    private void downloadProjectData(Project project, ProjectSummary projectSummary, List<ProjectSummary> projectsNeedingDownloadFailure) {
        Long localId = mProjectBusi.addProject(project);
        mProjectSummaryBusi.updateProjectLocalId(localId, project.getId());
        if(project.isForm()){
            if (mFormBusi.formIsMissing(project.getFormId())) {
                mFormBusi.addPublishedForm(mPrmNet.getPublishedForm(project.getFormId(), true));
            }
        }

        // Clear needsDownload and drop the ProjectSummary from the failure list
        mProjectSummaryBusi.setProjectNeedsDownload(project.getId(), false);

        Timber.d("%s project was successfully pinned, with Local Id - %s", projectSummary.getName(), String.valueOf(localId));

        projectsNeedingDownloadFailure.remove(projectSummary);
    }

    /**
     * Returns true when any summary is left in the list. Each leftover also has needsDownload
     * cleared, so a failed download is not retried automatically on the next pass. An empty list
     * returns false and changes nothing.
     */
    private boolean projectsFailedToDownloaded(List<ProjectSummary> projectsNeedingDownloadFailure) {
        boolean failure = false;
        for(ProjectSummary projectSummary : projectsNeedingDownloadFailure){
            failure = true;
            mProjectSummaryBusi.setProjectNeedsDownload(projectSummary.getId(), false);
        }

        return failure;
    }

    /**
     * Pushes images for every dirty project without touching the rest of the project data; the
     * boolean result of each image sync is not checked.
     */
    private void syncProjectImages() {
        List<Project> dirtyProjects = mProjectBusi.getDirtyProjects();
        for(Project project : dirtyProjects){
            mImageInfoBusi.syncProjectImages(project);
        }
    }

    /**
     * Projects are pushed in the order getDirtyProjects returns them, and the first failure stops
     * the loop, so later dirty projects wait for the next pass.
     */
    private void syncProjectChanges(boolean resetDirtyFlag) {

        List<Project> dirtyProjects = mProjectBusi.getDirtyProjects();

        for(Project project : dirtyProjects){
            boolean shouldContinue = syncProjectChanges(resetDirtyFlag, project);
            if(!shouldContinue){
                break;
            }
        }
    }

    /**
     * Returns whether syncing may go on to the next project. Every path, including an exception,
     * records the outcome through setProjectSyncStatus, so the sync-failed flag always reflects
     * the latest attempt.
     */
    private boolean syncProjectChanges(boolean resetDirtyFlag, Project project) {
        boolean shouldContinue = true;
        try {
            // If the project has been dirtied, call mProjectBusi.loadFullProject()
            // to get Groups, LineItems and Images
            mProjectBusi.loadFullProject(project);

            // Sync the Project Images
            // If the Project has an Id, manually sync Images and add them to the diff
            // If a Project does not have an Id yet, leave it alone, it will sync everything together.
            if(project.hasId()){
                // Images go first because the diff computed below includes image changes produced
                // by this call; if they fail, the project is flagged as failed without computing
                // or sending the diff.
                boolean imagesSync = mImageInfoBusi.syncProjectImages(project);
                Timber.i("SyncBusi = %s for the %s project", (imagesSync ? "Images have synced successfully" : "There was an error syncing images"), project.getName());
                if(!imagesSync) {
                    shouldContinue = false;
                    setProjectSyncStatus(resetDirtyFlag, project, false);
                    return shouldContinue;
                }
                // Load the original state of the project
                final String projectId = project.getId();
                // The stored original is the project as last synced, so the diff below holds only
                // local edits since then.
                final Project originalProject = mProjectBusi.getOriginalProjectById(projectId);
                mProjectBusi.loadFullProject(originalProject);

                // Calculate the differences between the original project and the dirty project
                final ProjectDiffContainer projectDiffContainer = new ProjectDiffContainer();
                // Fills projectDiffContainer in place; form and estimate projects then decide
                // differently whether anything needs sending.
                ProjectDiff.calculateProjectDifferences(originalProject, project, projectDiffContainer, mImageInfoBusi);

                if(project.isForm()){
                    shouldContinue = syncFormProject(projectDiffContainer, project);
                } else {
                    shouldContinue = syncEstimateProject(projectDiffContainer, project);
                }
            } else {
                // The Project doesn't have an Id
                // Send the whole project to the server
                shouldContinue = addOfflineProject(project);
            }
            setProjectSyncStatus(resetDirtyFlag, project, shouldContinue);
        }
        catch (final Exception e) {
            shouldContinue = false;
            Timber.e(e, "Exception syncing project");
            setProjectSyncStatus(resetDirtyFlag, project, shouldContinue);
        }

        return shouldContinue;
    }

    /**
     * On success the dirty flag is cleared only when the caller asked for it, and the sync-failed
     * flag is cleared either way. On failure the dirty flag is left alone, so the project is
     * picked up again on the next pass, and the sync-failed flag is set.
     */
    private void setProjectSyncStatus(boolean resetDirtyFlag, Project project, boolean shouldContinue) {
        if (shouldContinue) {
            // Reset for the next sync
            if(resetDirtyFlag) {
                Timber.i("Sync = Resetting dirty flag for: %s", project.getName());
                mProjectBusi.setDirty(project, false);
            }
            toggleProjectSyncFailedFlag(project.get_id(), false);
        } else {
            Timber.i("Sync Issue");
            Timber.i(" -- Project Name = %s", project.getName());
            toggleProjectSyncFailedFlag(project.get_id(), true);
        }
    }

    /**
     * A form project counts as changed when either the diff or the local form data has changes.
     * Answer and group-instance changes are pushed first, and the project diff goes out only if
     * they all succeed. A project with no changes returns true without a network call.
     */
    private boolean syncFormProject(ProjectDiffContainer projectDiffContainer, Project localProject) {
        boolean shouldContinue = true;
        Project projectDiff = projectDiffContainer.getProjectDiff();

        if (hasProjectChanged(projectDiffContainer, localProject.get_id())) {
            //push formAnswer changes individually
            shouldContinue = syncFormAnswerChanges(localProject);
            if(shouldContinue) {
                projectDiff.setArchived(false); /* prevent accidental archive */

                Project project = mPrmNet.putProject(localProject.getId(), projectDiff);
                if (project != null) {
                    // Any dirty answers still present at this point would be overwritten by
                    // updateProjectFromSync, so the case is logged as an error and not blocked.
                    if (localProject.isForm() && mProjectBusi.hasFormChanges(localProject.get_id())) {
                        Timber.e("Form project %s still has dirty answers. The sync might override them.", localProject.getName());
                    }
                    mProjectBusi.updateProjectFromSync(project);

                    updateProjectSummaryAfterSync(project);
                    Timber.i("Sync -- Synced form project: %s", localProject.getName());
                } else {
                    shouldContinue = false;
                }
            }
        } else {
            Timber.i("Sync -- No changes to sync: %s", localProject.getName());
        }

        return shouldContinue;
    }

    /**
     * Unlike form projects, only the computed diff is checked here. No change returns true with no
     * network call, and a null response from putProject marks the sync as failed.
     */
    private boolean syncEstimateProject(ProjectDiffContainer projectDiffContainer, Project localProject) {
        boolean shouldContinue = true;
        if(projectDiffContainer.hasChanged()) {
            Project projectDiff = projectDiffContainer.getProjectDiff();

            projectDiff.setArchived(false); /* prevent accidental archive */

            // The Project has an Id
            // Send the Differences to the Server
            Project project = mPrmNet.putProject(localProject.getId(), projectDiff);
            if (project != null) {

                mProjectBusi.updateProjectFromSync(project);

                updateProjectSummaryAfterSync(project);
                Timber.i("PrmSync -- Synced estimate project: %s", localProject.getName());
            } else {
                shouldContinue = false;
            }
        }

        return shouldContinue;
    }

    private boolean hasProjectChanged(ProjectDiffContainer projectDiffContainer, Long localId) {
        return projectDiffContainer.hasChanged() || mProjectBusi.hasFormChanges(localId);
    }

    /**
     * The summary is found by the remote id, and its modified date is set to the device's current
     * time, not to a time from the server. The estimate type is stored as its name, looked up from
     * the project's estimate type id.
     */
    private void updateProjectSummaryAfterSync(Project project) {
        final ProjectSummary projectSummary = mProjectSummaryBusi.getProjectSummary(project.getId());
        projectSummary.setId(project.getId());
        projectSummary.setLastModifiedDate(new Date());
        projectSummary.setEstimateType(mProjectBusi.getEstimateTypeNameById(project.getEstimateTypeId()));
        mProjectSummaryBusi.updateProjectSummary(projectSummary);
    }

    private void toggleProjectSyncFailedFlag(long projectId, boolean shouldSetSyncFailedFlag) {
        mProjectBusi.setSyncFailed(projectId, shouldSetSyncFailedFlag);
    }

    /**
     * Returns true only when the post succeeds, any follow-up image put succeeds, and, for form
     * projects, the form answer changes also sync. Form projects always take the image path, since
     * imageExistsInProject is forced true for them.
     */
    private boolean addOfflineProject(Project project) {

        boolean shouldContinue = false;

        boolean imageExistsInProject = false;

            if (project.isForm()) {
                imageExistsInProject = true;

            } else {
                // The Project doesn't have an Id
                // Group and LineItem temp Id's to Id's
                for (Group group : project.getGroups()) {
                    // Each group and line item gets a temp id derived from its local _id before
                    // posting; updateProjectGroupAndLineItemRemoteIds then uses the server's
                    // response to assign remote ids.
                    group.setTempId(ProjectDiff.Utils.getTempId(group.get_id()));

                    for (LineItem lineItem : group.getLineItems()) {

                        lineItem.setTempId(ProjectDiff.Utils.getTempId(lineItem.get_id()));

                        // One line item with at least one image id is enough to route the project
                        // through the second image put.
                        if (lineItem.getImageIds() != null && lineItem.getImageIds().size() > 0) {
                            imageExistsInProject = true;
                        }
                    }
                }
            }

            // Send the entire project to the server
            Project remoteProject = mPrmNet.postProject(project);
            if (remoteProject != null) {

                mProjectBusi.updateProjectGroupAndLineItemRemoteIds(remoteProject);

                // The remote id must be set on the local project before the image sync and the put
                // below, which address the project by that id.
                project.setId(remoteProject.getId());

                if (imageExistsInProject) {
                    // If the project contains images perform a second get and put to
                    // update the project with the image url returned from the put image call.
                    mImageInfoBusi.syncProjectImages(project);

                    // The image diff compares the local project, whose images were just synced,
                    // with the project the post returned.
                    ProjectDiffContainer projectDiffContainer = ProjectDiff.calculateImageDiff(project, remoteProject, mImageInfoBusi);

                    Project imagesSyncedProject = mPrmNet.putProject(project.getId(), projectDiffContainer.getProjectDiff());

                    if (imagesSyncedProject != null) {
                        shouldContinue = true;
                        // A successful put replaces remoteProject, so the local update below uses
                        // the state the server returned last.
                        remoteProject = imagesSyncedProject;
                    }
                } else {
                    shouldContinue = true;
                }

                mProjectBusi.updateProjectThatWasAddedOffline(project, remoteProject);

                if (remoteProject.isForm() && shouldContinue) {
                    shouldContinue = syncFormAnswerChanges(project);
                }
                // Update ProjectSummary with Global Id from sync
                final ProjectSummary projectSummary = mProjectSummaryBusi.getProjectSummary(project.get_id());
                projectSummary.setId(remoteProject.getId());
                mProjectSummaryBusi.updateProjectSummary(projectSummary);
            }
        return shouldContinue;
    }

    /**
     * Short-circuit evaluation means a failure in one step skips the later steps. New instances
     * are posted before deletions and answers, so answers are not sent for groups the server does
     * not have yet.
     */
    private boolean syncFormAnswerChanges(Project project) {
        return syncNewGroupInstances(project) && syncDeletedGroups(project) && syncDirtyFormAnswers(project);
    }

    /**
     * New instances that have no answers or are marked deleted are removed locally and never sent.
     * The others are posted one by one and marked as no longer new once the server accepts them.
     * The first failed post returns false at once and leaves the rest marked new for the next
     * pass; an empty list returns true.
     */
    private boolean syncNewGroupInstances(Project localProjectData) {
        boolean isSuccess = false;
        Long projectLocalId = localProjectData.get_id();

        List<FormGroupInstance> groupInstances = mFormGroupInstanceBusi.getNewGroupInstances(projectLocalId);

        int total = groupInstances.size();
        int count = 0;

        for (FormGroupInstance instance : groupInstances) {
            Timber.i("Syncing FormGroupInstance: headerId%s--groupId:%s", instance.getHeaderId(), instance.getId());
            if (!mFormAnswerBusi.hasFormGroupInstanceAnswers(instance.getId(), localProjectData.get_id()) || instance.isDeleted()) {
                Timber.i("The new group didn't have answers or was set to be deleted");
                mFormGroupInstanceBusi.deleteFormGroupInstance(localProjectData.get_id(), instance.getId());
            } else {
                Timber.i("The group had answers and was not set to be deleted");
                String remoteProjectId = localProjectData.getId();
                boolean success = mPrmNet.postGroupInstance(remoteProjectId, instance.getHeaderId(), instance.getId());

                if (success) {
                    instance.setAdded(false); // no longer new
                    mFormGroupInstanceBusi.addOrUpdateFormGroupInstance(instance);
                    ++count;
                } else {
                    Timber.i("SyncBusi -- New Form Group Instances had sync error. %s of %s were synced", String.valueOf(count), String.valueOf(total));
                    return isSuccess;
                }
            }
        }

        Timber.i("SyncBusi -- %s of %s New Form Group Instances were synced", String.valueOf(count), String.valueOf(total));
        isSuccess = true;
        return isSuccess;
    }

    /**
     * Each deleted group is removed locally only after the server delete succeeds, so a failure
     * leaves that group and all later ones queued. An empty list returns true.
     */
    private boolean syncDeletedGroups(Project localProjectData) {
        boolean isSuccess = false;
        Long projectLocalId = localProjectData.get_id();
        List<FormGroupInstance> deletedGroups = mFormGroupInstanceBusi.getDeletedGroups(projectLocalId);
        int total = deletedGroups.size();
        int count = 0;
        for (FormGroupInstance instance : deletedGroups) {
            String remoteProjectId = localProjectData.getId();
            boolean success = mPrmNet.deleteGroup(remoteProjectId, instance.getHeaderId(), instance.getId());

            if (success) {
                mFormGroupInstanceBusi.deleteFormGroupInstance(localProjectData.get_id(), instance.getId());
                ++count;
            } else {
                Timber.i("SyncBusi -- Deleted Form Group Instances had sync error. %s of %s were synced", String.valueOf(count), String.valueOf(total));
                return isSuccess;
            }
        }
        Timber.i("SyncBusi -- %s of %s Deleted Form Group Instances were synced", String.valueOf(count), String.valueOf(total));
        isSuccess = true;
        return isSuccess;
    }

    /**
     * Each answer's dirty flag is cleared only after the server accepts it, so on the first
     * failure the remaining answers stay dirty and are retried later.
     */
    private boolean syncDirtyFormAnswers(Project localProjectData) {
        boolean isSuccess = false;
        Long projectLocalId = localProjectData.get_id();
        List<FormAnswer> dirtyAnswers = mFormAnswerBusi.getDirtyAnswers(projectLocalId);
        int count = 0;
        int total = dirtyAnswers.size();

        for (FormAnswer answer : dirtyAnswers) {
            String remoteProjectId = localProjectData.getId();
            boolean success = mPrmNet.putFormAnswer(remoteProjectId, answer);

            if (success) {
                mFormAnswerBusi.setAnswerDirty(answer, false);
                ++count;
            } else {
                Timber.i("SyncBusi -- Dirty Form Answers had sync error. %s of %s were synced", String.valueOf(count), String.valueOf(total));
                return isSuccess;
            }
        }

        Timber.i("SyncBusi -- %s of %s Dirty Form Answers were synced", String.valueOf(count), String.valueOf(total));
        isSuccess = true;
        return isSuccess;
    }

    /**
     * getAndSet lets only one summary sync run at a time; a call made while one is running does
     * nothing at all. A device with no summaries goes through the paged initial load, otherwise
     * the full list is reconciled. Any exception clears the flag and notifies observers before it
     * is rethrown.
     */
    private void syncProjectSummaries() {
        boolean isSyncingAlready = isSyncingProjectSummaries.getAndSet(true);
        try {
            if(!isSyncingAlready) {
                mProjectSyncStatusObserverManager.informObserversProjectSyncHasStarted();
                if(mProjectSummaryBusi.getCount() > 0){
                    syncProjectSummariesInBackground();
                } else {
                    startProjectSummaryInitialization();
                }
            }
        } catch (Exception e){
            stopSync();
            throw new RuntimeException(e);
        }
    }

    /**
     * Local summaries are keyed by remote id, so duplicates collapse to the last one put in the
     * map. Pages of 1000 are fetched at offset page * 1000 until that offset reaches the total.
     * For a total of 2500, offsets 0, 1000 and 2000 are read, and the loop ends at page 3, because
     * 3000 is not below 2500. The total is re-read from each response.
     */
    void syncProjectSummariesInBackground(){
        int page = 0;
        final int pageSize = 1000;

        final HashMap<String, ProjectSummary> projectSummariesOnDevice = new HashMap<>();
        List<ProjectSummary> projectSummaries = mProjectSummaryBusi.getAll();
        for(ProjectSummary projectSummary : projectSummaries){
            projectSummariesOnDevice.put(projectSummary.getId(), projectSummary);
        }

        int totalProjects;
        do {
            final ProjectsResponse projectsResponse = mPrmNet.getProjectsResponse(page * pageSize, pageSize);
            if(projectsResponse == null){
                // A failed page ends the sync without the delete step in finishProjectSummarySync,
                // so no local projects are removed on partial data.
                stopSync();
                return;
            }
            totalProjects = projectsResponse.getTotal();
            syncProjectResponse(projectsResponse, projectSummariesOnDevice);

            ++page;
        } while( (page * pageSize) < totalProjects );

        finishProjectSummarySync(projectSummariesOnDevice);
    }

    /**
     * Summaries not on the device are collected and stored in one batch per page with
     * needsDownload cleared. Existing ones are updated only when needsToUpdate reports a
     * difference. Every server id is removed from the map, so once the last page has been handled
     * the map holds only local summaries the server no longer returned.
     */
    private void syncProjectResponse(ProjectsResponse projectsResponse, HashMap<String, ProjectSummary> projectSummariesOnDevice) {
        List<ProjectSummary> projectSummariesToAdd = new ArrayList<>();
        // go through the projects and see if we have a summary for it
        for(ProjectSummary serverProjectSummary : projectsResponse.getProjects()){
            if(!projectSummariesOnDevice.containsKey(serverProjectSummary.getId())){
                // not on the device yet, we need to add it
                serverProjectSummary.setNeedsDownload(false);
                projectSummariesToAdd.add(serverProjectSummary);
            } else {
                // we need to see if the projects differ
                ProjectSummary projectSummaryOnPhone = projectSummariesOnDevice.get(serverProjectSummary.getId());
                if(projectSummaryOnPhone.needsToUpdate(serverProjectSummary)){
                    // need to update phone based on returned data from server
                    mProjectSummaryBusi.updateProjectSummaryAfterProjectSync(serverProjectSummary, projectSummaryOnPhone.get_id());
                }
            }

            // remove it from the list
            projectSummariesOnDevice.remove(serverProjectSummary.getId());
        }

        // add new projectSummaries to local database
        if(projectSummariesToAdd.size() > 0){
            mProjectSummaryBusi.setProjectSummaryList(projectSummariesToAdd);
        }
    }

    /**
     * Summaries returned by getAllInvalid are kept out of the deletion. All the others that the
     * server did not list have their projects deleted locally before the sync is finished.
     */
    private void finishProjectSummarySync(HashMap<String, ProjectSummary> projectSummariesOnDeviceNotFoundOnServer){
        List<ProjectSummary> invalidProjectSummaries = mProjectSummaryBusi.getAllInvalid();
        for(ProjectSummary invalidProjectSummary : invalidProjectSummaries){
            projectSummariesOnDeviceNotFoundOnServer.remove(invalidProjectSummary.getId());
        }

        if(projectSummariesOnDeviceNotFoundOnServer.size() > 0) {

            mProjectBusi.deleteProjectsLocallyByIds(projectSummariesOnDeviceNotFoundOnServer);
        }

        finishSync();
    }

    /**
     * The first 50 summaries are loaded on their own so observers can be notified early. When the
     * total is above 50, pages of 1000 are loaded starting after them. A missing or empty first
     * response finishes the sync at once.
     */
    private void startProjectSummaryInitialization() {
        final ProjectsResponse projectsResponse = mPrmNet.getProjectsResponse(0, 50);
        boolean success = initializeProjectSummaries(projectsResponse);

        if(!success){
            finishSync();
        } else {
            if(50 < projectsResponse.getTotal()){
                mProjectSyncStatusObserverManager.informObserversProjectSyncHasUpdated(true);
                initializeProjectSummaries(0, projectsResponse.getTotal());
            } else {
                finishSync();
            }
        }
    }

    private void initializeProjectSummaries(int page, int total) {
        doInBackground(page, total);
    }

    /**
     * Runs on the calling thread; the paging goes on through postExecute calling
     * initializeProjectSummaries again, so each page adds to the call chain. For a total of 2100,
     * pages read offsets 50, 1050 and 2050.
     */
    private void doInBackground(int page, int totalProjects) {
        mProjectSyncStatusObserverManager.informObserversProjectSyncHasUpdated(false);
        final int pageSize = 1000;

        // the first 50 projects were loaded by startProjectSummaryInitialization
        int offset = page * pageSize + 50;
        final ProjectsResponse projectsResponse = mPrmNet.getProjectsResponse(offset, pageSize);
        boolean initialized = initializeProjectSummaries(projectsResponse);
        postExecute(initialized, page, totalProjects);
    }

    private void postExecute(Boolean success, int page, int total) {
        if(!success){
            finishSync();
        } else {

            final int pageSize = 1000;

            // Checks whether the next page's offset, (page + 1) * 1000 + 50, is still below the
            // total. For page 1 and a total of 2100, the next offset is 2050, which is below 2100,
            // so page 2 is fetched; for page 2 it is 3050, which is not, so the sync finishes.
            if(((page + 1) * pageSize + 50) < total) {
                initializeProjectSummaries(page + 1, total);
            } else {
                finishSync();
            }
        }
    }

    /**
     * Stores the page with needsDownload cleared on every summary and returns true. A null
     * response, a null list or an empty list stores nothing and returns false, which ends the
     * paging.
     */
    private boolean initializeProjectSummaries(ProjectsResponse projectsResponse) {
        boolean anyProjectsToPersist = false;
        if(projectsResponse != null && (projectsResponse.getProjects() != null && projectsResponse.getProjects().size() > 0)){
            for(ProjectSummary projectSummary : projectsResponse.getProjects()){
                projectSummary.setNeedsDownload(false);
            }
            anyProjectsToPersist = true;
            mProjectSummaryBusi.setProjectSummaryList(projectsResponse.getProjects());
        }

        return anyProjectsToPersist;
    }

    private void finishSync() {
        stopSync();
    }

    /**
     * Observers are told the sync has finished before the flag is cleared, so an isSyncingProjects
     * call made from an observer callback still reports true.
     */
    private void stopSync() {
        mProjectSyncStatusObserverManager.informObserversProjectSyncHasFinished();

        isSyncingProjectSummaries.set(false);
    }

    /**
     * Reports only the project summary sync flag; the push of dirty projects and the downloads do
     * not change it.
     */
    public boolean isSyncingProjects() {
        return isSyncingProjectSummaries.get();
    }
}
