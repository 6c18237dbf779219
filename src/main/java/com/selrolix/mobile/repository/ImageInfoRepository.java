/*
 * Reads and removes image records tied to a parent entity through the parentLocalId column,
 * building on the shared child-entity repository. Every selection binds its values as text, so ids
 * go through toString and boolean columns are compared as "0" or "1".
 */
package com.selrolix.mobile.repository;

import android.content.Context;
import android.database.Cursor;

import com.selrolix.mobile.data.ImageInfo;

import java.util.ArrayList;
import java.util.List;

import nl.qbusict.cupboard.QueryResultIterable;

public class ImageInfoRepository extends PrmChildEntityRepository<ImageInfo> {
    public ImageInfoRepository(Context context) {
        super(context, ImageInfo.class);
    }

    /**
     * The selection string comes from the inherited multipleIdSelection helper over the given ids;
     * the returned Cursor is open and the caller must close it.
     */
    public Cursor getCursorForLineItem(List<Long> imageIds) {
        String selection = multipleIdSelection(imageIds);
        return query().withSelection(selection).getCursor();
    }

    public ImageInfo matchImageInfo(String partOfUri, Long projectLocalId) {
        String findMatchingImageInfoQuery = "name = ? and parentLocalId = ?";
        return query().withSelection(findMatchingImageInfoQuery, partOfUri, projectLocalId.toString()).get();
    }

    /**
     * Only the _id column is projected, so the loaded objects carry just their local id. Rows
     * flagged deleted are skipped, and the iterable is closed once the ids are copied out.
     */
    public ArrayList<Long> getImageIdsForFormControl(Long projectId, String formKey) {
        QueryResultIterable<ImageInfo> imageInfos = query()
                .withSelection("parentLocalId = ? AND formKey = ? AND isDeleted = ?",
                        projectId.toString(), formKey, "0")
                .withProjection("_id")
                .query();
        ArrayList<Long> imageIds = new ArrayList<>();
        for (ImageInfo imageInfo : imageInfos) {
            imageIds.add(imageInfo.get_id());
        }
        imageInfos.close();
        return imageIds;
    }

    public List<ImageInfo> getImageInfosForProject(Long projectId, boolean deleted) {
        return query().withSelection("parentLocalId = ? AND isDeleted = ?", projectId.toString(), getBoolString(deleted)).list();
    }

    /**
     * Removes only rows already flagged deleted, whereas deleteAllImageInfosForProject below
     * removes every image of the project whatever its flag.
     */
    public void removeDeletedImageInfosForProject(Long projectId) {
        delete("parentLocalId = ? AND isDeleted = ?", projectId.toString(), "1");
    }

    public void deleteAllImageInfosForProject(Long projectId) {
        delete("parentLocalId = ?", projectId.toString());
    }
}
