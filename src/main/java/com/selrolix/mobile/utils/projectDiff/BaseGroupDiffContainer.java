/*
 * Defines the change record for one group inside a project diff. Setters record group fields, and
 * addLineItem, removeLineItem and the pair getEditLineItemDiffContainer then editLineItem record
 * line-item changes, each returning or taking a child container. The owning project container
 * assigns the ChangeType through the package-private setter. hasChanged is true when either a
 * group field was flagged through setHasGroupChanged or the subclass reports line-item changes.
 */
package com.selrolix.mobile.utils.projectDiff;

import com.selrolix.mobile.data.LineItem;

public abstract class BaseGroupDiffContainer {
    public enum ChangeType {
        NEW,
        DELETED,
        EDITED
    }

    /* Group attributes */
    public abstract void setSqliteId(Long sqliteId);

    public abstract void setRemoteId(String remoteId);

    public abstract void setTempId(String tempId);

    public abstract void setName(String name);

    public abstract void setDimension(String dimension);

    public abstract void setNotes(String notes);

    /** LineItem modification */
    public abstract BaseLineItemDiffContainer addLineItem(LineItem lineItem);

    public abstract BaseLineItemDiffContainer removeLineItem(LineItem lineItem);

    public abstract BaseLineItemDiffContainer getEditLineItemDiffContainer();

    public abstract void editLineItem(BaseLineItemDiffContainer lineItemDiffContainer);

    /** Diff tracking */
    private ChangeType mChangeType;

    void setChangeType(ChangeType changeType) { mChangeType = changeType; }

    public ChangeType getChangeType() { return mChangeType; }

    protected abstract boolean haveLineItemsChanged();

    private boolean mHasGroupChanged;

    void setHasGroupChanged(boolean changed) { this.mHasGroupChanged = changed; }

    private boolean hasGroupChanged() { return this.mHasGroupChanged; }

    public boolean hasChanged() { return haveLineItemsChanged() || hasGroupChanged(); }
}
