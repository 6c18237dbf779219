/*
 * Holds one project's local record: name and address, job dates, pricing and estimate settings,
 * coordinates, form data, notes and sync flags, plus its groups. Most members pass values straight
 * through. getGroups lazily creates its list, getLocation and setLocation convert between an
 * Android Location and the stored latitude/longitude pair, and the nullable Boolean getters
 * replace null with a default. Groups and form answers are marked @Ignore, so Cupboard leaves them
 * out when it persists the other fields.
 */
package com.selrolix.mobile.data;

import android.location.Location;

import com.selrolix.mobile.data.forms.FormResponses;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.qbusict.cupboard.annotation.Ignore;

public class Project extends PrmEntity {

    private String name;
    private String fileNumber;
    private String street;
    private String city;
    private String state;
    private String zip;
    private String formQuality;
    private Date jobBegan;
    private Date jobCompleted;
    private String estimatorId;

    private String jurisdiction;
    private String myPricingId;
    private String priceListName;
    private String sharedPriceListName;
    private String estimateTypeId;

    private Double longitude;
    private Double latitude;
    // Indicates whether the project is locally updated or not
    private boolean dirty;

    /**
     * These flags are nullable, and their getters substitute defaults for null, so an unset
     * project reads as new, not completed and valid.
     */
    private Boolean isNewProject;
    private Boolean isCompleted;
    private Boolean isValid;
    /**
     * Primitive, so an unset profile reads as 0.
     */
    private int profileId;
    private String allowableListId;
    private Integer grossLivingArea;
    private String projectNotes;
    private boolean isArchived;
    private Date lastTimeCheckedIn;

    private boolean isForm;
    private String formId;
    @Ignore
    private FormResponses formAnswers;

    /**
     * Also excluded from Cupboard storage, so a project read back from the database has no groups
     * until they are set or added.
     */
    @Ignore
    private List<Group> groups;

    private boolean syncFailed;


    /**
     * Lazily creates and keeps an empty list on the first call, so callers never get null and may
     * add to the returned list directly. A setGroups(null) is undone by the next call here.
     */
    public List<Group> getGroups() {
        if (groups == null) {
            groups = new ArrayList<>();
        }
        return groups;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMyPricingId() {
        return myPricingId;
    }

    public void setMyPricingId(String myPricingId) {
        this.myPricingId = myPricingId;
    }


    public String getSharedPriceListName() {
        return sharedPriceListName;
    }

    public void setSharedPriceListName(String sharedPriceListName) {
        this.sharedPriceListName = sharedPriceListName;
    }

    public String getPriceListName() {
        return priceListName;
    }

    public void setPriceListName(String priceListName) {
        this.priceListName = priceListName;
    }

    public String getJurisdiction() {
        return jurisdiction;
    }

    public void setJurisdiction(String jurisdiction) {
        this.jurisdiction = jurisdiction;
    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public String getProjectNotes() {
        return projectNotes;
    }

    public void setProjectNotes(String projectNotes) {
        this.projectNotes = projectNotes;
    }

    public String getFileNumber() {
        return fileNumber;
    }

    public void setFileNumber(String fileNumber) {
        this.fileNumber = fileNumber;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getFormQuality() {
        return formQuality;
    }

    public void setFormQuality(String formQuality) {
        this.formQuality = formQuality;
    }

    public String getEstimateTypeId() {
        return estimateTypeId;
    }

    public void setEstimateTypeId(String estimateTypeId) {
        this.estimateTypeId = estimateTypeId;
    }

    public Date getJobBegan() {
        return jobBegan;
    }

    public void setJobBegan(Date jobBegan) {
        this.jobBegan = jobBegan;
    }

    public Date getJobCompleted() {
        return jobCompleted;
    }

    public void setJobCompleted(Date jobCompleted) {
        this.jobCompleted = jobCompleted;
    }

    public String getEstimatorId() {
        return estimatorId;
    }

    public void setEstimatorId(String estimatorId) {
        this.estimatorId = estimatorId;
    }

    /**
     * Returns null unless both coordinates are set. Otherwise it builds a fresh Location on each
     * call that carries only latitude and longitude, so changing the returned object does not
     * change this project.
     */
    public Location getLocation() {
        Location location = null;
        if (latitude != null && longitude != null) {
            location = new Location("");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
        }
        return location;
    }

    /**
     * Copies only latitude and longitude, and drops altitude, accuracy and provider. The argument
     * must be non-null. Afterwards both coordinates are set, so getLocation returns a Location.
     */
    public void setLocation(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLongitude() {
        return this.longitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLatitude() {
        return this.latitude;
    }

    /**
     * Builds a two-line postal address, and a null part prints as "null". Example: street "1 Main
     * St", city "Springfield", state "IL" and zip "62701" give "1 Main St", then a newline, then
     * "Springfield, IL 62701".
     */
    public String getAddress() {
        return this.getStreet() + '\n' + this.getCity() + ", " + this.getState() + " " + this.getZip();
    }

    /**
     * A project whose flag was never set counts as new.
     */
    public Boolean isNewProject() {
        return isNewProject == null ? true : isNewProject;
    }

    public void setNewProject(Boolean isNewProject) {
        this.isNewProject = isNewProject;
    }

    /**
     * Null counts as not completed.
     */
    public Boolean isCompleted() {
        return isCompleted == null ? false : isCompleted;
    }

    public void setCompleted(Boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    /**
     * Null counts as valid, as ProjectSummary's getter also does.
     */
    public Boolean getIsValid() {
        return isValid == null ? true : isValid;
    }

    public void setIsValid(Boolean isValid) {
        this.isValid = isValid;
    }

    public String getAllowableListId() {
        return allowableListId;
    }

    public void setAllowableListId(String allowableListId) {
        this.allowableListId = allowableListId;
    }

    /**
     * May be null, unlike the primitive profileId, which defaults to 0.
     */
    public Integer getGrossLivingArea() {
        return grossLivingArea;
    }

    public void setGrossLivingArea(Integer grossLivingArea) {
        this.grossLivingArea = grossLivingArea;
    }

    public boolean isArchived() {
        return isArchived;
    }

    public void setArchived(boolean archived) {
        isArchived = archived;
    }

    public Date getLastTimeCheckedIn() {
        return lastTimeCheckedIn;
    }

    public void setLastTimeCheckedIn(Date lastTimeCheckedIn) {
        this.lastTimeCheckedIn = lastTimeCheckedIn;
    }

    /**
     * Nothing in this class sets the flag by itself; it changes only through this setter.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isForm() {
        return isForm;
    }

    /**
     * The Boolean is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setIsForm(Boolean isForm) {
        this.isForm = isForm;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public FormResponses getFormAnswers() {
        return formAnswers;
    }

    public void setFormAnswers(FormResponses formAnswers) {
        this.formAnswers = formAnswers;
    }

    public boolean isSyncFailed() {
        return syncFailed;
    }

    public void setSyncFailed(boolean syncFailed) {
        this.syncFailed = syncFailed;
    }
}
