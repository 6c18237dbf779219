/*
 * Records one line item's changes as ContentValues keyed by column name, either copied from a
 * LineItem through Cupboard or starting empty. Every setter ignores null. Field setters store the
 * value and raise hasChanged; the remote id is stored without raising it; and the SQLite id and
 * group id are put directly. Both constructors run init, which stores an empty dirtySet value
 * through the marking path, so every new container already reports hasChanged as true.
 */
package com.selrolix.mobile.utils.projectDiff;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.selrolix.mobile.data.LineItem;

import nl.qbusict.cupboard.CupboardFactory;

public class CVLineItemDiffContainer extends BaseLineItemDiffContainer {
    private final static Gson sGson = new Gson();

    private final ContentValues mContentValues;

    public CVLineItemDiffContainer() {
        mContentValues = new ContentValues();
        init();
    }

    public CVLineItemDiffContainer(LineItem lineItem) {
        mContentValues = CupboardFactory.cupboard().withEntity(LineItem.class).toContentValues(lineItem);
        init();
    }

    private void init() {
        setValue("dirtySet", "");
    }

    public ContentValues getContentValues() {
        return mContentValues;
    }

    public void setGroupId(Long groupId) {
        mContentValues.put("groupId", groupId);
    }

    @Override
    public void setSqliteId(Long sqliteId) {
        mContentValues.put("_id", sqliteId);
    }

    @Override
    public void setRemoteId(String remoteId) {
        // With markDirty false, the id is kept in the values but does not by itself make the line
        // item count as changed.
        setValue("id", remoteId, false);
    }

    @Override
    public void setTempId(String tempId) {
        // Not tracked for line items.
    }

    @Override
    public void setCategory(String category) {
        setValue("category", category);
    }

    @Override
    public void setSelector(String selector) {
        setValue("selector", selector);
    }

    @Override
    public void setDescription(String description) {
        setValue("description", description);
    }

    @Override
    public void setActivitySymbol(String activity) {
        setValue("activitySymbol", activity);
    }

    @Override
    public void setQuantity(Double quantity) {
        setValue("quantity", quantity);
    }

    @Override
    public void setUnitPrice(Double unitPrice) {
        setValue("unitPrice", unitPrice);
    }

    @Override
    public void setNotes(String notes) {
        setValue("notes", notes);
    }

    @Override
    public void setImages(LineItem originalLineItem, LineItem currentLineItem) {
        // Image-id lists are compared with equals, and only a different list is written, as JSON;
        // for example, ids a and b become ["a","b"].
        if (currentLineItem.getImageIds().equals(originalLineItem.getImageIds())) {
            return;
        }

        String imageIdsJson = sGson.toJson(currentLineItem.getImageIds());

        setValue("imageIds", imageIdsJson);
    }

    private void setValue(String fieldName, String value) {
        setValue(fieldName, value, true);
    }

    private void setValue(String fieldName, String value, boolean markDirty) {
        if (value == null)
            return;

        mContentValues.put(fieldName, value);
        if (markDirty)
            setHasChanged(true);
    }

    /**
     * Follows the same null rule as the String overload and always marks the item changed.
     */
    private void setValue(String fieldName, Double value) {
        if (value == null)
            return;

        mContentValues.put(fieldName, value);
        setHasChanged(true);
    }
}
