/*
 * Lets an entity receive the id of the parent it belongs to.
 */
package com.selrolix.mobile.interfaces;

public interface ChildEntity {

    void setParentId(Long parentId);

}
