/*
 * Defines the change record for one line item. Setters take new field values, and setImages
 * compares the original and current items. The group container assigns the ChangeType when it
 * records the item. hasChanged reports the flag that subclasses raise through setHasChanged when
 * they store a field.
 */
package com.selrolix.mobile.utils.projectDiff;

import com.selrolix.mobile.data.LineItem;

public abstract class BaseLineItemDiffContainer {
    public abstract void setSqliteId(Long sqliteId);

    public abstract void setRemoteId(String remoteId);

    public abstract void setTempId(String tempId);

    public abstract void setCategory(String category);

    public abstract void setSelector(String selector);

    public abstract void setDescription(String description);

    public abstract void setActivitySymbol(String activitySymbol);

    public abstract void setQuantity(Double quantity);

    public abstract void setUnitPrice(Double unitPrice);

    public abstract void setNotes(String notes);

    public abstract void setImages(LineItem originalLineItem, LineItem currentLineItem);


    /** Diff tracking */
    private BaseGroupDiffContainer.ChangeType mChangeType;

    void setChangeType(BaseGroupDiffContainer.ChangeType type) { this.mChangeType = type; }

    public BaseGroupDiffContainer.ChangeType getChangeType() { return this.mChangeType; }

    private boolean mHasChanged;

    public boolean hasChanged() { return mHasChanged; }
    
    void setHasChanged(boolean hasChanged) { mHasChanged = hasChanged; }
}
