/*
 * Holds the answers to a property inspection checklist, plus whether, and under which version, a
 * code of conduct was accepted. It is a plain data holder: every getter and setter passes its
 * value through unchanged, with no checks, defaults or links between fields.
 */
package com.selrolix.mobile.data;

public class Checklist {

    /**
     * Each answer is kept as a String rather than a boolean, so besides whatever text the caller
     * stores it can be null for a question not yet answered; no allowed values are enforced here.
     */
    private String anyDamageThatMeetsBigSixDefinition;
    private String anyObviousHealthAndSafetyIssues;
    private String exteriorDebrisFound;
    private String isLawnMaintained;
    private String isPropertyVacant;
    private String observedEscalatedEventsOrIssues;
    private String roofDamageNeedsRepair;
    private String signsOfVandalismOrCrime;
    private String unsecuredEntranceOnProperty;
    private String violationOrNoticePosted;
    /**
     * Acceptance itself is text, like the answers, while the accepted version is a separate int.
     */
    private String codeOfConductAccepted;
    /**
     * Starts at 0, so an unset version cannot be told apart from a version 0 by this field alone.
     */
    private int codeOfConductAcceptedVersion;

    /**
     * Leaves every answer null and the version 0, so a new checklist reads as entirely unanswered
     * until the setters are called.
     */
    public Checklist() {
    }

    /**
     * Each getter returns exactly what the matching setter last stored, or null if that setter was
     * never called.
     */
    public String getAnyDamageThatMeetsBigSixDefinition() {
        return anyDamageThatMeetsBigSixDefinition;
    }

    public void setAnyDamageThatMeetsBigSixDefinition(String anyDamageThatMeetsBigSixDefinition) {
        this.anyDamageThatMeetsBigSixDefinition = anyDamageThatMeetsBigSixDefinition;
    }

    public String getAnyObviousHealthAndSafetyIssues() {
        return anyObviousHealthAndSafetyIssues;
    }

    public void setAnyObviousHealthAndSafetyIssues(String anyObviousHealthAndSafetyIssues) {
        this.anyObviousHealthAndSafetyIssues = anyObviousHealthAndSafetyIssues;
    }

    public String getExteriorDebrisFound() {
        return exteriorDebrisFound;
    }

    public void setExteriorDebrisFound(String exteriorDebrisFound) {
        this.exteriorDebrisFound = exteriorDebrisFound;
    }

    public String getIsLawnMaintained() {
        return isLawnMaintained;
    }

    public void setIsLawnMaintained(String isLawnMaintained) {
        this.isLawnMaintained = isLawnMaintained;
    }

    public String getIsPropertyVacant() {
        return isPropertyVacant;
    }

    public void setIsPropertyVacant(String isPropertyVacant) {
        this.isPropertyVacant = isPropertyVacant;
    }

    public String getObservedEscalatedEventsOrIssues() {
        return observedEscalatedEventsOrIssues;
    }

    public void setObservedEscalatedEventsOrIssues(String observedEscalatedEventsOrIssues) {
        this.observedEscalatedEventsOrIssues = observedEscalatedEventsOrIssues;
    }

    public String getRoofDamageNeedsRepair() {
        return roofDamageNeedsRepair;
    }

    public void setRoofDamageNeedsRepair(String roofDamageNeedsRepair) {
        this.roofDamageNeedsRepair = roofDamageNeedsRepair;
    }

    public String getSignsOfVandalismOrCrime() {
        return signsOfVandalismOrCrime;
    }

    public void setSignsOfVandalismOrCrime(String signsOfVandalismOrCrime) {
        this.signsOfVandalismOrCrime = signsOfVandalismOrCrime;
    }

    public String getUnsecuredEntranceOnProperty() {
        return unsecuredEntranceOnProperty;
    }

    public void setUnsecuredEntranceOnProperty(String unsecuredEntranceOnProperty) {
        this.unsecuredEntranceOnProperty = unsecuredEntranceOnProperty;
    }

    public String getViolationOrNoticePosted() {
        return violationOrNoticePosted;
    }

    public void setViolationOrNoticePosted(String violationOrNoticePosted) {
        this.violationOrNoticePosted = violationOrNoticePosted;
    }

    public String getCodeOfConductAccepted() {
        return codeOfConductAccepted;
    }

    public void setCodeOfConductAccepted(String codeOfConductAccepted) {
        this.codeOfConductAccepted = codeOfConductAccepted;
    }

    public int getCodeOfConductAcceptedVersion() {
        return codeOfConductAcceptedVersion;
    }

    /**
     * Any int is stored as given, including negative values.
     */
    public void setCodeOfConductAcceptedVersion(int codeOfConductAcceptedVersion) {
        this.codeOfConductAcceptedVersion = codeOfConductAcceptedVersion;
    }
}
