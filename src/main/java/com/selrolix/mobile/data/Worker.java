/*
 * Worker record tied to a check-in submission by submissionId; callers fill it through setters,
 * and only the first and last names are read back, the other fields leaving the object by
 * reflection alone.
 */
package com.selrolix.mobile.data;

/**
 * A worker signed into an Aspen Grove check-in.
 */
public class Worker extends PrmEntity {

    private Long submissionId;
    private String abcNumber;
    private String firstName;
    private String lastName;
    private String companyName;

    public void setSubmissionId(Long submissionId) {
        this.submissionId = submissionId;
    }

    public void setAbcNumber(String abcNumber) {
        this.abcNumber = abcNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
