/*
 * Form control row stored by cupboard; its options and logic rules sit in lists cupboard skips,
 * which callers attach with the setters and read through getters that lazily create empty lists.
 * Conditions name their source control by the String id kept here, and headerId refers to a header
 * by that same kind of id.
 */
package com.selrolix.mobile.data.forms;

import com.selrolix.mobile.data.Entity;

import java.util.ArrayList;

import nl.qbusict.cupboard.annotation.Ignore;

/**
 * A question (or a header starting a section) of a form.
 */
public class Control extends Entity {

    // The control's id within its form
    private String id;
    private Long formId;
    // Id of the header control above this one; "-1" when there is none
    private String headerId;
    private ControlType controlType;
    private String label;
    private String description;
    private String placeholder;
    private boolean required;
    private boolean repeatable;
    private boolean dimensioned;
    private ConditionAction logicAction;

    /**
     * Cupboard neither writes nor reads the two lists below, so a loaded control holds null in
     * them until they are set or first read.
     */
    @Ignore
    private ArrayList<Option> options;
    @Ignore
    private ArrayList<Condition> logicRules;

    public String getId() {
        return id;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public String getHeaderId() {
        return headerId;
    }

    public void setHeaderId(String headerId) {
        this.headerId = headerId;
    }

    public ControlType getControlType() {
        return controlType;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    public boolean isDimensioned() {
        return dimensioned;
    }

    public ConditionAction getLogicAction() {
        return logicAction;
    }

    public ArrayList<Option> getOptions() {
        // Created once and kept, so options added to the returned list belong to the control, and
        // a control without choices yields an empty list instead of null.
        if (options == null) {
            options = new ArrayList<>();
        }
        return options;
    }

    public void setOptions(ArrayList<Option> options) {
        this.options = options;
    }

    public ArrayList<Condition> getLogicRules() {
        if (logicRules == null) {
            logicRules = new ArrayList<>();
        }
        return logicRules;
    }

    public void setLogicRules(ArrayList<Condition> logicRules) {
        this.logicRules = logicRules;
    }
}
