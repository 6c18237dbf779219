/*
 * Carries the file number, gross living area, address and form answers needed to request an
 * estimate; the class has setters but no getters, so no code here reads the values back and they
 * leave the object only by reflection, as when it is serialized.
 */
package com.selrolix.mobile.data;

import com.selrolix.mobile.data.forms.FormResponses;

/**
 * What the server needs, besides the form project, to generate an estimate project from a form.
 */
public class GenerateEstimateInfo {

    private String fileNumber;
    /**
     * Integer rather than int, so the area can stay null when none was given.
     */
    private Integer grossLivingArea;
    private String street;
    private String city;
    private String state;
    private String zip;
    private FormResponses formAnswers;

    public void setFileNumber(String fileNumber) {
        this.fileNumber = fileNumber;
    }

    public void setGrossLivingArea(Integer grossLivingArea) {
        this.grossLivingArea = grossLivingArea;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setFormAnswers(FormResponses formAnswers) {
        this.formAnswers = formAnswers;
    }
}
