/*
 * Records one group's changes as ContentValues keyed by column name, plus a list of line-item
 * diffs. Built from a Group, it starts with all of that group's fields as Cupboard maps them;
 * built empty, it holds only what the setters add. Field setters skip null and mark the group
 * changed, while ids are stored without marking. Each line-item call appends a
 * CVLineItemDiffContainer tagged NEW, DELETED or EDITED.
 */
package com.selrolix.mobile.utils.projectDiff;

import android.content.ContentValues;

import com.selrolix.mobile.data.Group;
import com.selrolix.mobile.data.LineItem;

import java.util.ArrayList;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;

public class CVGroupDiffContainer extends BaseGroupDiffContainer {
    private final ArrayList<CVLineItemDiffContainer> mLineItemDiffs = new ArrayList<>();
    private final ContentValues mContentValues;

    public CVGroupDiffContainer(Group group) {
        this.mContentValues = CupboardFactory.cupboard().withEntity(Group.class).toContentValues(group);
    }

    public CVGroupDiffContainer() { mContentValues = new ContentValues(); }

    @Override
    public void setSqliteId(Long sqliteId) {
        // Ids are written directly rather than through setValue, so setting them alone does not
        // count as a group change.
        mContentValues.put("_id", sqliteId);
    }

    @Override
    public void setRemoteId(String remoteId) {
        mContentValues.put("id", remoteId);
    }

    @Override
    public void setTempId(String tempId) {
        // Not tracked for groups.
    }

    @Override
    public void setName(String name) {
        setValue("name", name);
    }

    @Override
    public void setDimension(String dimension) {
        setValue("dimension", dimension);
    }

    @Override
    public void setNotes(String notes) {
        setValue("notes", notes);
    }

    @Override
    public BaseLineItemDiffContainer addLineItem(LineItem lineItem) {
        CVLineItemDiffContainer diff = new CVLineItemDiffContainer(lineItem);
        diff.setChangeType(ChangeType.NEW);

        mLineItemDiffs.add(diff);
        return diff;
    }

    @Override
    public BaseLineItemDiffContainer removeLineItem(LineItem lineItem) {
        // The deleted record is built from a fresh LineItem given only the id and the deleted
        // flag, not the other fields of the original.
        LineItem deletedLineItem = new LineItem();
        deletedLineItem.setId(lineItem.getId());
        deletedLineItem.setDeleted(true);

        CVLineItemDiffContainer diff = new CVLineItemDiffContainer(deletedLineItem);
        diff.setChangeType(ChangeType.DELETED);

        mLineItemDiffs.add(diff);
        return diff;
    }

    @Override
    public BaseLineItemDiffContainer getEditLineItemDiffContainer() {
        return new CVLineItemDiffContainer();
    }

    @Override
    public void editLineItem(BaseLineItemDiffContainer lineItemDiffContainer) {
        // The exact-class test means any other container, including a subclass of
        // CVLineItemDiffContainer, is ignored without error.
        if (lineItemDiffContainer.getClass() == CVLineItemDiffContainer.class) {
            lineItemDiffContainer.setChangeType(ChangeType.EDITED);
            mLineItemDiffs.add((CVLineItemDiffContainer) lineItemDiffContainer);
        }
    }

    @Override
    public boolean haveLineItemsChanged() { return mLineItemDiffs.size() > 0; }

    private void setValue(String fieldName, String value) {
        // Null means "leave unchanged", so a field cannot be cleared to null through this method.
        if (value == null)
            return;

        mContentValues.put(fieldName, value);
        setHasGroupChanged(true);
    }

    public ContentValues getContentValues() {
        return mContentValues;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<CVLineItemDiffContainer> getLineItemDiffContainers() { return mLineItemDiffs; }
}
