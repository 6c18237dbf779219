/*
 * Immutable three-string key; equality and hash cover all three parts and treat two nulls as
 * equal, so answers at one location produce equal keys, and since every field is a String it works
 * with plain Java serialization.
 */
package com.selrolix.mobile.data.forms;

import com.google.common.base.Objects;

import java.io.Serializable;

/**
 * Locates a control of a form: its header, the group instance of that header and the control.
 */
public class ControlPath implements Serializable {

    public final String HeaderId;
    public final String GroupId;
    public final String ControlId;

    private ControlPath(String headerId, String groupId, String controlId) {
        HeaderId = headerId;
        GroupId = groupId;
        ControlId = controlId;
    }

    public static ControlPath create(String headerId, String groupId, String controlId) {
        return new ControlPath(headerId, groupId, controlId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ControlPath that = (ControlPath) o;

        return Objects.equal(HeaderId, that.HeaderId) && Objects.equal(GroupId, that.GroupId)
                && Objects.equal(ControlId, that.ControlId);
    }

    @Override
    public int hashCode() {
        // Guava hashes the same three fields equals compares, so equal paths always hash alike.
        return Objects.hashCode(HeaderId, GroupId, ControlId);
    }
}
