package com.selrolix.mobile.busi;

import android.content.Context;

import com.selrolix.mobile.data.MobileUpdate;
import com.selrolix.mobile.network.PrmNet;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.repository.MobileUpdateRepository;

import java.util.List;

/**
 * Keeps mobile updates in the local repository and deletes them on the server.
 */

public class MobileUpdateBusi {
    private final MobileUpdateRepository mMobileUpdateRepository;

    PrmNet mPRMNet;

    DefaultPreferences_ mDefaultPreferences;

    public MobileUpdateBusi(Context context) {
        mMobileUpdateRepository = new MobileUpdateRepository(context);
    }

    /**
     * Search the Repository to see if this MobileUpdate exists, and if so delete the item from the
     * server and then from the repository
     *
     * @param type The MobileUpdate type
     */
    public void deleteMobileUpdate(final String type) {
        // Get the mobile update from the repository
        // The local copy is only removed once the server side copy was deleted
        MobileUpdate mobileUpdate = mMobileUpdateRepository.getByType(type);
        if (null != mobileUpdate) {
            // Delete it on the server
            if (mPRMNet.deleteMobileUpdate(mDefaultPreferences.mobileUpdateId().get(), mobileUpdate.getId())) {
                // Successfully deleted, now delete from the repository
                mMobileUpdateRepository.delete(mobileUpdate);
            }
        }
    }

    public List<MobileUpdate> addMobileUpdatesAndGetJoined(final List<MobileUpdate> mobileUpdates) {
        for (final MobileUpdate mobileUpdate : mobileUpdates) {
            // Only add it if it doesn't exist
            if (!mMobileUpdateRepository.typeExists(mobileUpdate.getType())) {
                mMobileUpdateRepository.put(mobileUpdate);
            }
        }

        // Fetch the Joined data from the database and return it
        return mMobileUpdateRepository.get().list();
    }
}
