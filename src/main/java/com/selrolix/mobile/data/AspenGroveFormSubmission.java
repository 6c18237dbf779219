/*
 * Holds a check-in's work order, time, coordinates and address as stored fields. Its workers and
 * answers are in lists Cupboard skips (@Ignore), and their link back is a submission id. Once the
 * submission is stored, updateSubmissionIdOnLists copies its _id into each child. getAnswer looks
 * up an answer by control id.
 */
package com.selrolix.mobile.data;

import java.util.Date;
import java.util.List;

import nl.qbusict.cupboard.annotation.Ignore;

/**
 * An Aspen Grove check-in at a property: where and when, the workers and the answers.
 */
public class AspenGroveFormSubmission extends PrmEntity {

    private String workOrderNumber;
    private Date submissionDate;
    /**
     * Primitive doubles, so a position that was never set reads as 0.
     */
    private double latitude;
    private double longitude;
    private String address1;
    private String city;
    private String state;
    private String zipCode;

    @Ignore
    private List<Worker> workers;
    @Ignore
    private List<AspenGroveAnswer> aspenGroveAnswers;

    /**
     * A linear scan that returns the first answer with an equal control id, or null if none
     * matches. It throws if the answer list is null or an answer has a null control id.
     */
    public static AspenGroveAnswer getAnswer(AspenGroveFormSubmission submission, String controlId) {
        for (AspenGroveAnswer answer : submission.getAspenGroveAnswers()) {
            if (answer.getControlId().equals(controlId)) {
                return answer;
            }
        }
        return null;
    }

    /**
     * Points the workers and answers at this submission's local id, once it has been stored.
     */
    public void updateSubmissionIdOnLists() {
        // Copies the _id inherited from PrmEntity, so call this after the submission has its id.
        // Both lists must be non-null.
        for (Worker worker : workers) {
            worker.setSubmissionId(_id);
        }
        for (AspenGroveAnswer answer : aspenGroveAnswers) {
            answer.setSubmissionId(_id);
        }
    }

    public List<Worker> getWorkers() {
        return workers;
    }

    public void setWorkers(List<Worker> workers) {
        this.workers = workers;
    }

    public List<AspenGroveAnswer> getAspenGroveAnswers() {
        return aspenGroveAnswers;
    }

    public void setAspenGroveAnswers(List<AspenGroveAnswer> aspenGroveAnswers) {
        this.aspenGroveAnswers = aspenGroveAnswers;
    }

    public void setWorkOrderNumber(String workOrderNumber) {
        this.workOrderNumber = workOrderNumber;
    }

    public void setSubmissionDate(Date submissionDate) {
        this.submissionDate = submissionDate;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
