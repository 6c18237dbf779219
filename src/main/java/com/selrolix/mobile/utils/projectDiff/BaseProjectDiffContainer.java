/*
 * Top of the project diff tree. Project fields are recorded through setters, and group changes
 * through addGroup, removeGroup and the pair getEditGroupDiffContainer then editGroup. hasChanged
 * is true when a project field was recorded or the subclass reports group changes.
 */
package com.selrolix.mobile.utils.projectDiff;

import com.selrolix.mobile.data.Group;

import java.util.Date;

/**
 * Base class for tracking changes to a project and its groups.
 */
public abstract class BaseProjectDiffContainer {
    private boolean mHasProjectChanged;

    public boolean hasProjectChanged() {
        return mHasProjectChanged;
    }

    /**
     * Package-private, so subclasses in this package set it when they store a project field;
     * callers outside the package cannot.
     */
    void setHasProjectChanged(boolean hasProjectChanged) {
        mHasProjectChanged = hasProjectChanged;
    }

    public abstract void setSqliteId(Long sqliteId);

    public abstract void setRemoteId(String remoteId);

    /** Project props */
    public abstract void setEstimatorId(String estimatorId);

    public abstract void setEstimateTypeId(String typeId);

    public abstract void setJobBegan(Date date);

    public abstract void setJobCompleted(Date date);

    public abstract void setMyPricingId(String myPricingId);

    public abstract void setJurisdiction(String jurisdiction);

    public abstract void setGrossLivingArea(Integer grossLivingArea);

    public abstract void setFileNumber(String fileNumber);

    public abstract void setAllowableListId(String allowableListId);

    public abstract void setProjectNotes(String notes);

    public abstract void setIsCompleted(Boolean isCompleted);

    public abstract void setIsNewProject(Boolean isNewProject);

    /** Group modification */
    public abstract BaseGroupDiffContainer addGroup(Group group);

    public abstract BaseGroupDiffContainer removeGroup(Group group);

    /**
     * In CVProjectDiffContainer the returned container starts empty and becomes part of the diff
     * only once it is passed to editGroup.
     */
    public abstract BaseGroupDiffContainer getEditGroupDiffContainer();

    public abstract void editGroup(BaseGroupDiffContainer container);

    /** Change tracking */
    public boolean hasChanged() { return hasProjectChanged() || haveGroupsChanged(); }

    protected abstract boolean haveGroupsChanged();
}
