package com.selrolix.mobile.data;

/**
 * An entity that is only marked deleted locally until the change has been synced.
 */
public abstract class DeletablePrmEntity extends PrmEntity {

    boolean isDeleted;

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }
}
