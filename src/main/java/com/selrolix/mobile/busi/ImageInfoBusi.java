/*
 * Handles the image records attached to line items. It validates a record before ImageDataSource
 * stores it, and it maps image ids between local database ids and remote ids in both directions.
 * Deletions and lookups go through ImageInfoRepository. Mapping remote ids to local ids requires a
 * prior sync to have stored a local id for every remote id. Mapping the other way skips and logs
 * any local id that has no remote id.
 */
package com.selrolix.mobile.busi;

import android.content.Context;
import android.database.Cursor;

import com.selrolix.mobile.data.ImageInfo;
import com.selrolix.mobile.data.LineItem;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.datasource.ImageDataSource;
import com.selrolix.mobile.network.ImageHelper;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.repository.ImageInfoRepository;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

public class ImageInfoBusi {

    private final ImageInfoRepository mImageInfoRepository;
    private final ImageDataSource mImageDataSource;

    public ImageInfoBusi(Context context) {
        mImageInfoRepository = new ImageInfoRepository(context);
        mImageDataSource = new ImageDataSource(context);
    }

    // region id lookup
    DefaultPreferences_ mDefaultPreferences;

    ImageHelper mImageHelper;

    public Cursor getImageInfoCursor(List<Long> localImageIds) {
        // A null list throws NullPointerException. An empty list returns null, not a cursor, so
        // callers must handle null.
        checkNotNull(localImageIds, "must have a line item");
        if (localImageIds.size() == 0)
            return null;
        return mImageDataSource.getCursorForLineItem(localImageIds);
    }

    public void addImageInfo(ImageInfo imageInfo) {
        checkNotNull(imageInfo, "Should not be null");
        checkNotNull(imageInfo.getImageUri());
        checkNotNull(imageInfo.getName());

        // The record must point to a parent; a local id of 0 fails this check with
        // IllegalArgumentException.
        checkArgument(imageInfo.getParentLocalId() != 0);
        mImageDataSource.put(imageInfo);
    }

    public void deleteImageInfo(ImageInfo imageInfo){
        // Only marks the record as deleted; the row stays in the database.
        mImageInfoRepository.markDeleted(imageInfo);
    }

    boolean syncProjectImages(Project project) {
        return mImageDataSource.sync(project);
    }

    void setLocalImageIdsFromRemoteIds(LineItem item) {
        List<Long> imageLocalIdList = new ArrayList<>(item.getImages().size());
        for (String remoteId : item.getImages()) {
            // Throws on the first remote id that has no local id. setImageIds runs only after the
            // loop, so the item's ids are then left unchanged.
            Long localId = checkNotNull(mImageDataSource.getLocalId(remoteId),
                    "Should have localId persisted in db. Verify sync performed successfully");
            imageLocalIdList.add(localId);
        }

        item.setImageIds(imageLocalIdList);
    }

    public void setRemoteImageIdsFromLocalIds(LineItem item) {
        // A null id list produces an empty remote list, never null.
        if (item.getImageIds() == null){
            item.setImages(new ArrayList<String>());
            return;
        }
        List<String> imageRemoteIdList = new ArrayList<>(item.getImageIds().size());
        for (Long localId : item.getImageIds()) {
            String remoteId = mImageDataSource.getRemoteId(localId);
            // Unmapped ids are dropped, so the remote list can be shorter than the local one.
            // Example: local ids [4, 7], where 7 has no remote id yet, give a one-element list.
            if (remoteId != null)
                imageRemoteIdList.add(remoteId);
            else
                Timber.i("Should have remoteId persisted in db. Verify datasource sync performed");
        }
        item.setImages(imageRemoteIdList);
    }

    public boolean findLocalIdFromImageAlreadyAttachedToProject(ImageInfo imageInfo) {
        checkNotNull(imageInfo, "Must attach imageInfo");
        checkNotNull(imageInfo.getImageUri(), "Must have uri to do search");
        // The name must appear inside the URI, or this throws IllegalArgumentException.
        checkArgument(imageInfo.getImageUri().contains(imageInfo.getName()),
                "imageUri must contain the image name");

        // Matches on image name and parent local id. On a hit, the passed object takes the
        // existing row's id and the method returns true.
        ImageInfo imageInfoMatch = mImageInfoRepository.matchImageInfo(
                checkNotNull(imageInfo.getName()),
                checkNotNull(imageInfo.getParentLocalId()));

        if (imageInfoMatch != null) {
            imageInfo.set_id(imageInfoMatch.get_id());
            return true;
        }
        return false;
    }
    //endregion

    //region attachments

    void deleteImageInfo(LineItem lineItem) {
        // Deletes the rows for the item's image ids outright, unlike the ImageInfo overload, which
        // only marks a record deleted.
        mImageInfoRepository.deleteByLocalIds(lineItem.getImageIds());
    }

    public ImageInfo getImageInfo(long imageLocalId) {
        return mImageInfoRepository.get(imageLocalId);
    }

    public ArrayList<Long> getImageIdsForFormControl(Long projectId, String formControlId) {
        return mImageInfoRepository.getImageIdsForFormControl(projectId, formControlId);
    }

    void deleteAllImageInfos(Long projectLocalId) {
        mImageInfoRepository.deleteAllImageInfosForProject(projectLocalId);
    }
//endregion
}
