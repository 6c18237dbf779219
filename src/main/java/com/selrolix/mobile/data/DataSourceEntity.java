/*
 * Adds a dirty flag to PrmEntity, false until setDirty changes it.
 */
package com.selrolix.mobile.data;

abstract class DataSourceEntity extends PrmEntity {
    private boolean isDirty;

    public boolean isDirty() {
        return isDirty;
    }

    public void setDirty(boolean dirty) {
        isDirty = dirty;
    }
}
