/*
 * Profile stored by cupboard whose flags have only getters, so they are set by reflection; the
 * name-only constructor builds a profile whose sequence number is 0 and whose flags are all false.
 */
package com.selrolix.mobile.data;

/**
 * A profile a project is created in; sequenceNumber is the id projects refer to.
 */
public class Profile extends PrmEntity {

    private String name;
    private int sequenceNumber;
    private boolean addProjectLocked;
    private boolean aspenGroveCheckInRequired;
    private boolean serviceLinkCheckInRequired;

    public Profile() {
    }

    public Profile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public boolean isAddProjectLocked() {
        return addProjectLocked;
    }

    public boolean isAspenGroveCheckInRequired() {
        return aspenGroveCheckInRequired;
    }

    public boolean isServiceLinkCheckInRequired() {
        return serviceLinkCheckInRequired;
    }

    @Override
    public String toString() {
        return name;
    }
}
