/*
 * Looks up MobileUpdate records by their type column.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import com.selrolix.mobile.data.MobileUpdate;

import java.util.List;

public class MobileUpdateRepository extends PrmEntityRepository<MobileUpdate> {

    public MobileUpdateRepository(Context context) {
        super(context, MobileUpdate.class);
    }

    public boolean typeExists(String type) {
        return count("type = ?", type) > 0;
    }

    /**
     * Returns the first row of that type. It returns null when get gives null or an empty list,
     * and ignores any further rows of the same type.
     */
    public MobileUpdate getByType(String updateType) {
        List<MobileUpdate> mobileUpdates = get("type = ?", updateType);
        return mobileUpdates != null && mobileUpdates.size() > 0 ? mobileUpdates.get(0) : null;
    }
}
