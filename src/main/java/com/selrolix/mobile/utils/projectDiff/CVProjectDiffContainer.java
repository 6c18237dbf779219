/*
 * Records a project's changes as ContentValues keyed by column name, plus a list of
 * CVGroupDiffContainer group diffs and an optional FormResponses. Field setters skip null, store
 * the value and mark the project changed; the SQLite and remote ids are stored without marking.
 * Groups go through addGroup, removeGroup, or getEditGroupDiffContainer followed by editGroup, and
 * each call tags its group diff NEW, DELETED or EDITED. Callers read the result through
 * getContentValues, getGroupDiffs and getFormAnswers.
 */
package com.selrolix.mobile.utils.projectDiff;

import android.content.ContentValues;

import com.selrolix.mobile.data.Group;
import com.selrolix.mobile.data.forms.FormResponses;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CVProjectDiffContainer extends BaseProjectDiffContainer {
    private final ContentValues mContentValues;
    private final ArrayList<CVGroupDiffContainer> mGroupDiffs;

    /**
     * Set only through setFormAnswers, and null until then.
     */
    private FormResponses mFormAnswers;

    public CVProjectDiffContainer() {
        mContentValues = new ContentValues();
        mGroupDiffs = new ArrayList<>();
    }

    @Override
    public void setSqliteId(Long sqliteId) {
        mContentValues.put("_id", sqliteId);
    }

    public Long getSqliteId() {
        // getAsLong returns null when no _id has been stored.
        return mContentValues.getAsLong("_id");
    }

    @Override
    public void setRemoteId(String remoteId) {
        mContentValues.put("id", remoteId);
    }

    @Override
    public void setEstimatorId(String estimatorId) {
        setValue("estimatorId", estimatorId);
    }

    @Override
    public void setEstimateTypeId(String typeId) {
        setValue("estimateTypeId", typeId);
    }

    @Override
    public void setJobBegan(Date date) {
        setValue("jobBegan", date);
    }

    @Override
    public void setJobCompleted(Date date) {
        setValue("jobCompleted", date);
    }

    @Override
    public void setMyPricingId(String myPricingId) {
        setValue("myPricingId", myPricingId);
    }

    @Override
    public void setJurisdiction(String jurisdiction) {
        setValue("jurisdiction", jurisdiction);
    }

    @Override
    public void setGrossLivingArea(Integer grossLivingArea) {
        setValue("grossLivingArea", grossLivingArea);
    }

    @Override
    public void setFileNumber(String fileNumber) {
        setValue("fileNumber", fileNumber);
    }

    @Override
    public void setAllowableListId(String allowableListId) {
        setValue("allowableListId", allowableListId);
    }

    @Override
    public void setProjectNotes(String projectNotes) {
        setValue("projectNotes", projectNotes);
    }

    @Override
    public void setIsCompleted(Boolean isCompleted) {
        // Booleans follow the same null-skipping rule as setValue, written inline because there is
        // no Boolean overload.
        if (isCompleted != null) {
            mContentValues.put("isCompleted", isCompleted);
            setHasProjectChanged(true);
        }
    }

    @Override
    public void setIsNewProject(Boolean isNewProject) {
        if (isNewProject != null) {
            mContentValues.put("isNewProject", isNewProject);
            setHasProjectChanged(true);
        }
    }

    public void setFormAnswers(FormResponses answers) {
        // Unlike the field setters, this marks the project changed even when the argument is null.
        mFormAnswers = answers;
        setHasProjectChanged(true);
    }

    public FormResponses getFormAnswers() { return  mFormAnswers; }

    @Override
    public BaseGroupDiffContainer addGroup(Group group) {
        CVGroupDiffContainer diff = new CVGroupDiffContainer(group);
        // Overrides whatever isOriginal value the copied Group carried, so added groups are stored
        // with false.
        diff.getContentValues().put("isOriginal", false);

        addGroupDiff(diff);
        diff.setChangeType(BaseGroupDiffContainer.ChangeType.NEW);

        return diff;
    }

    @Override
    public BaseGroupDiffContainer removeGroup(Group group) {
        // The deleted record holds only the group's id and the deleted flag, not its other fields.
        Group deletedGroup = new Group();
        deletedGroup.setId(group.getId());
        deletedGroup.setDeleted(true);

        CVGroupDiffContainer diff = new CVGroupDiffContainer(deletedGroup);
        diff.setChangeType(BaseGroupDiffContainer.ChangeType.DELETED);

        addGroupDiff(diff);
        return diff;
    }

    @Override
    public BaseGroupDiffContainer getEditGroupDiffContainer() {
        return new CVGroupDiffContainer();
    }

    @Override
    public void editGroup(BaseGroupDiffContainer groupDiffContainer) {
        // Only an exact CVGroupDiffContainer is recorded; any other container, including a
        // subclass, is ignored without error.
        if (groupDiffContainer.getClass() == CVGroupDiffContainer.class) {
            groupDiffContainer.setChangeType(BaseGroupDiffContainer.ChangeType.EDITED);
            addGroupDiff((CVGroupDiffContainer) groupDiffContainer);
        }
    }

    @Override
    public boolean haveGroupsChanged() { return mGroupDiffs.size() > 0; }

    private void setValue(String fieldName, String value) {
        if (value == null)
            return;

        mContentValues.put(fieldName, value);
        setHasProjectChanged(true);
    }

    private void setValue(String fieldName, Date value) {
        if (value == null)
            return;

        // Dates are stored as epoch milliseconds; a Date one second after the epoch stores 1000.
        mContentValues.put(fieldName, value.getTime());
        setHasProjectChanged(true);
    }

    private void setValue(String fieldName, Integer value) {
        if (value == null)
            return;

        mContentValues.put(fieldName, value);
        setHasProjectChanged(true);
    }

    private void addGroupDiff(CVGroupDiffContainer diff) {
        mGroupDiffs.add(diff);
    }

    /**
     * Returns the live list, so changes made through it affect this container.
     */
    public List<CVGroupDiffContainer> getGroupDiffs() { return mGroupDiffs; }

    public ContentValues getContentValues() { return mContentValues; }
}
