/*
 * Base for entities that keep a remote GUID id and an isOriginal flag next to the inherited local
 * _id. hasId decides whether a remote id has been assigned.
 */
package com.selrolix.mobile.data;

import com.google.common.base.Strings;

public abstract class PrmEntity extends Entity {

    public static final String EMPTY_GUID = "00000000-0000-0000-0000-000000000000";
    // Remote GUID; EMPTY_GUID means none has been assigned
    String id;

    boolean isOriginal;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isOriginal() {
        return isOriginal;
    }

    public void setOriginal(boolean isOriginal) {
        this.isOriginal = isOriginal;
    }

    /**
     * True only for a non-empty id other than EMPTY_GUID, so null, "" and EMPTY_GUID all mean
     * unassigned.
     */
    public static boolean hasId(String id) {
        return !Strings.isNullOrEmpty(id) && !id.equals(EMPTY_GUID);
    }

    public boolean hasId() {
        return hasId(getId());
    }

    @Override
    public String toString() {
        return "PrmEntity{" +
                "_id='" + _id + "'" +
                "id='" + id + '\'' +
                ", isOriginal=" + isOriginal +
                '}';
    }

}
