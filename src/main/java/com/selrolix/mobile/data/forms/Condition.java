package com.selrolix.mobile.data.forms;

import com.selrolix.mobile.data.Entity;

/**
 * A logic rule of a control: it is met when the answer of the source control compares to the value
 * as the operator says.
 */
public class Condition extends Entity {

    private Long controlId;
    private String sourceControlId;
    private ConditionOperator operator;
    private String value;

    public Long getControlId() {
        return controlId;
    }

    public void setControlId(Long controlId) {
        this.controlId = controlId;
    }

    public String getSourceControlId() {
        return sourceControlId;
    }

    public ConditionOperator getOperator() {
        return operator;
    }

    public String getValue() {
        return value;
    }
}
