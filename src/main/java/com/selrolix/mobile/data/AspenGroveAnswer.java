/*
 * One stored answer of a check-in: the control it answers, its value, and the local id of its
 * submission.
 */
package com.selrolix.mobile.data;

/**
 * The answer to one question of an Aspen Grove check-in.
 */
public class AspenGroveAnswer extends PrmEntity {

    /**
     * Filled by AspenGroveFormSubmission.updateSubmissionIdOnLists; this class offers no getter
     * for it.
     */
    private Long submissionId;
    private String controlId;
    private String value;

    public void setSubmissionId(Long submissionId) {
        this.submissionId = submissionId;
    }

    public String getControlId() {
        return controlId;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
