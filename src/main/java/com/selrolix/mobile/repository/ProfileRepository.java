/*
 * Answers yes/no questions about one profile's flags and lists profiles, all through the inherited
 * query builder. A profile is looked up by its sequenceNumber column, and each flag method decides
 * on its own what a missing profile means.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import com.selrolix.mobile.data.Profile;

import java.util.List;

public class ProfileRepository extends InstanceDataRepository<Profile> {

    public ProfileRepository(Context context) {
        super(context, Profile.class);
    }

    public boolean isAspenGroveCheckInRequired(int profileId) {

        // The profileId argument is matched against sequenceNumber, not against the row's _id.
        Profile profile = query()
                .withSelection("sequenceNumber = ?", Integer.toString(profileId))
            .get();

        // A profile that is not found counts as not requiring check-in.
        return profile != null && profile.isAspenGroveCheckInRequired();
    }

    public boolean isServiceLinkCheckInRequired(int profileId) {

        Profile profile = query()
                .withSelection("sequenceNumber = ?", Integer.toString(profileId))
                .get();

        return profile != null && profile.isServiceLinkCheckInRequired();
    }

    public boolean isProfileAddLocked(int profileId) {
        Profile profile = query()
            .withSelection("sequenceNumber = ?", Integer.toString(profileId))
            .get();

        // Unlike the check-in checks, a missing profile counts as locked, so adding is refused
        // when the id matches nothing.
        return profile == null || profile.isAddProjectLocked();
    }

    /**
     *
     * @param isAdminEdit whether profiles with the add project lock are included [true]
     *                    or left out [false]
     * @return the matching profiles
     */
    public List<Profile> getProfiles(boolean isAdminEdit) {
        List<Profile> profiles;
        if (isAdminEdit) {
            profiles = query().list();
        }
        else {
            // Booleans are stored as 0/1, so "0" keeps only profiles whose add-project lock is
            // off.
            profiles = query()
                .withSelection("addProjectLocked = ?", "0")
                .list();
        }

        return profiles;
    }
}
