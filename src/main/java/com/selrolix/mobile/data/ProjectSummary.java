/*
 * Lightweight, deletable listing of a project with its preformatted address, coordinates, dates,
 * owner and sync flags, linked to a local project through projectLocalId. needsToUpdate compares
 * an incoming summary against this one field by field and reports whether any supplied field
 * differs. The remaining members are plain accessors. isValid reads as true while unset.
 */
package com.selrolix.mobile.data;

import java.util.Date;

public class ProjectSummary extends DeletablePrmEntity {

    private String name;
    private String fileNumber;
    private String address;
    private String estimateType;
    private String userId;

    private Double longitude;
    private Double latitude;
    private Date creationDate;
    private Date lastModifiedDate;

    /**
     * Stays null until set, and getIsValid then reports true. The setter takes a primitive, so
     * once set the field cannot return to null.
     */
    private Boolean isValid;

    private boolean mDirty;

    private long projectLocalId;

    private boolean needsDownload;

    private boolean syncFailed;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileNumber() {
        return fileNumber;
    }

    public void setFileNumber(String fileNumber) {
        this.fileNumber = fileNumber;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCreationDate(Date dateTime) {
        this.creationDate = dateTime;
    }

    public Boolean getIsValid() {
        return isValid == null ? true : isValid;
    }

    public void setIsValid(boolean isValid) {
        this.isValid = isValid;
    }

    public boolean getNeedsDownload() {
        return needsDownload;
    }

    /**
     * The Boolean is unboxed into a primitive field that defaults to false, so passing null throws
     * NullPointerException.
     */
    public void setNeedsDownload(Boolean needsDownload) {
        this.needsDownload = needsDownload;
    }

    public long getProjectLocalId() {
        return projectLocalId;
    }

    /**
     * Unboxed like setNeedsDownload, so a null id throws NullPointerException.
     */
    public void setProjectLocalId(Long projectLocalId) {
        this.projectLocalId = projectLocalId;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return this.latitude;
    }

    public Double getLongitude() {
        return this.longitude;
    }

    /**
     * Checks latitude, longitude, userId, estimateType, address, fileNumber, lastModifiedDate and
     * then name. It returns true at the first field that is non-null in the argument and differs
     * from this summary, and a null field in the argument never counts. Example: an argument with
     * latitude null and name "B", checked against this name "A", skips latitude and returns true
     * on name. creationDate, isValid, the flags and the local id are not compared.
     */
    public boolean needsToUpdate(ProjectSummary projectSummary) {
        if (projectSummary.getLatitude() != null && !projectSummary.getLatitude().equals(this.latitude)) {
            return true;
        } else if (projectSummary.getLongitude() != null && !projectSummary.getLongitude().equals(this.longitude)) {
            return true;
        } else if (projectSummary.getUserId() != null && !projectSummary.getUserId().equals(this.userId)) {
            return true;
        } else if (projectSummary.getEstimateType() != null && !projectSummary.getEstimateType().equals(this.estimateType)) {
            return true;
        } else if (projectSummary.getAddress() != null && !projectSummary.getAddress().equals(this.address)) {
            return true;
        } else if (projectSummary.getFileNumber() != null && !projectSummary.getFileNumber().equals(this.fileNumber)) {
            return true;
        } else if (projectSummary.getLastModifiedDate() != null && !projectSummary.getLastModifiedDate().equals(this.lastModifiedDate)) {
            return true;
        } else {
            return projectSummary.getName() != null && !projectSummary.getName().equals(this.name);
        }
    }

    public String getUserId() {
        return this.userId;
    }

    public String getEstimateType() {
        return this.estimateType;
    }

    public void setEstimateType(String estimateType) {
        this.estimateType = estimateType;
    }

    public void setDirty(boolean dirty) { mDirty = dirty; }

    public boolean isDirty() { return mDirty; }

    public boolean syncFailed() {
        return syncFailed;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }
}
