/*
 * Stored answer to one control in one group instance of a project's form; its header, group and
 * control ids together give its ControlPath, and its option answers ride in a list cupboard skips.
 * Equality covers the row id, project, location and option answers but not the dirty flag.
 */
package com.selrolix.mobile.data.forms;

import com.google.common.base.Objects;
import com.selrolix.mobile.data.Entity;

import java.util.ArrayList;
import java.util.List;

import nl.qbusict.cupboard.annotation.Ignore;

/**
 * The answer to a control in one group instance of a project's form; its values are option answers.
 */
public class FormAnswer extends Entity {

    private Long projectId;
    private String headerId;
    private String groupId;
    private String controlId;
    // Set while the answer has changes the server has not had yet
    private boolean isDirty;

    /**
     * Starts as an empty list so a new answer can take option answers at once; the copy
     * constructor iterates the source's list, so that list must not be null.
     */
    @Ignore
    private List<FormOptionAnswer> formOptionAnswers = new ArrayList<>();

    public FormAnswer() {
    }

    /**
     * Copies the answer with copies of its option answers, so the copy can be edited apart.
     */
    public FormAnswer(FormAnswer formAnswer) {
        // Keeping _id keeps the copy on the same stored row, and equals compares _id as well.
        set_id(formAnswer.get_id());
        projectId = formAnswer.projectId;
        headerId = formAnswer.headerId;
        groupId = formAnswer.groupId;
        controlId = formAnswer.controlId;
        isDirty = formAnswer.isDirty;
        for (FormOptionAnswer formOptionAnswer : formAnswer.formOptionAnswers) {
            formOptionAnswers.add(new FormOptionAnswer(formOptionAnswer));
        }
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public String getHeaderId() {
        return headerId;
    }

    public void setHeaderId(String headerId) {
        this.headerId = headerId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getControlId() {
        return controlId;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public boolean getDirty() {
        return isDirty;
    }

    public void setDirty(boolean dirty) {
        isDirty = dirty;
    }

    /**
     * Returns the live list, so changes to it change this answer and its equality.
     */
    public List<FormOptionAnswer> getFormOptionAnswers() {
        return formOptionAnswers;
    }

    public void setFormOptionAnswers(List<FormOptionAnswer> formOptionAnswers) {
        this.formOptionAnswers = formOptionAnswers;
    }

    public ControlPath getControlPath() {
        return ControlPath.create(headerId, groupId, controlId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Checks class and _id; two unsaved answers both have a null _id and pass this step.
        if (!super.equals(o)) return false;

        FormAnswer that = (FormAnswer) o;

        // isDirty is left out here and in hashCode, so answers differing only in it are equal; the
        // option answers are compared in list order.
        return Objects.equal(projectId, that.projectId) && Objects.equal(headerId, that.headerId)
                && Objects.equal(groupId, that.groupId) && Objects.equal(controlId, that.controlId)
                && Objects.equal(formOptionAnswers, that.formOptionAnswers);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), projectId, headerId, groupId, controlId, formOptionAnswers);
    }
}
