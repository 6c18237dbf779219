/*
 * Stores one instance of a form group in a project: the group id serves as the entity id, and
 * headerId, orderId and the added flag are stored as columns, while the answers map stays in
 * memory. Deleting a row removes that project's FormAnswer rows whose groupId equals this id,
 * through a database trigger.
 */
package com.selrolix.mobile.data.forms;

import com.selrolix.mobile.data.DeletablePrmEntity;

import java.util.HashMap;
import java.util.Map;

import nl.qbusict.cupboard.annotation.Ignore;

public class FormGroupInstance extends DeletablePrmEntity {
    String headerId;
    long projectId;

    @Ignore
    private Map<String, FormAnswer> answers = new HashMap<String, FormAnswer>();

    /**
     * Used for ordering the groups.
     */
    private int orderId;

    private boolean isAdded;

    public FormGroupInstance() {}

    public FormGroupInstance(long projectId, String headerId, String groupId, int orderId) {
        this.projectId = projectId;
        this.headerId = headerId;
        setId(groupId);
        this.orderId = orderId;
    }

    public String getHeaderId() {
        return headerId;
    }

    public void setHeaderId(String headerId) {
        this.headerId = headerId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public Map<String, FormAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(Map<String, FormAnswer> answers) {
        this.answers = answers;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }
}
