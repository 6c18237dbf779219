/*
 * Local row of a project's group: cupboard stores the plain fields, while the line item list is
 * skipped by cupboard and attached by callers, and subtotal has no setter, so only reflection
 * writes it. The copy constructor duplicates the stored fields of another group, including _id, id
 * and isOriginal.
 */
package com.selrolix.mobile.data;

import java.util.ArrayList;
import java.util.List;

import nl.qbusict.cupboard.annotation.Ignore;

/**
 * A group of line items of a project, e.g. a room.
 */
public class Group extends DeletablePrmEntity {

    private Long projectId;
    private String name;
    private String dimension;
    private String notes;
    private String tempId;
    // Sum of the group's line items, filled in by the subtotal queries of GroupRepository
    private double subtotal;

    /**
     * Cupboard neither writes nor reads this list, so a loaded group holds null here until
     * setLineItems or getLineItems fills it.
     */
    @Ignore
    private List<LineItem> lineItems;

    public Group() {
    }

    /**
     * Copies the group's own fields; the line items are not copied.
     */
    public Group(Group original) {
        // Keeping _id points the copy at the same row, so saving it with cupboard replaces that
        // row instead of adding one.
        this._id = original._id;
        this.id = original.id;
        this.isOriginal = original.isOriginal;
        this.isDeleted = original.isDeleted;
        this.projectId = original.projectId;
        this.name = original.name;
        this.dimension = original.dimension;
        this.notes = original.notes;
        this.tempId = original.tempId;
    }

    public List<LineItem> getLineItems() {
        // Created on first use and kept, so items added to the returned list stay with the group
        // and callers never get null.
        if (lineItems == null) {
            lineItems = new ArrayList<>();
        }
        return lineItems;
    }

    public void setLineItems(List<LineItem> lineItems) {
        this.lineItems = lineItems;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getTempId() {
        return tempId;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    public double getSubtotal() {
        return subtotal;
    }
}
