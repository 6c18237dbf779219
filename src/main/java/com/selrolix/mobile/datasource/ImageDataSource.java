/*
 * Syncs a project's images as ImageInfo rows with the server through DataSource. Uploading sends
 * each local file as a JPEG and, on success, records the server id and removes the local file.
 * Deletion asks the server to remove images that have a project image id, then clears those rows
 * locally. When stored rows are refreshed from the server list, the local image URI from the
 * stored row is kept.
 */
package com.selrolix.mobile.datasource;

import android.content.Context;
import android.database.Cursor;

import com.selrolix.mobile.data.ImageInfo;
import com.selrolix.mobile.data.PrmEntity;
import com.selrolix.mobile.network.ImageHelper;
import com.selrolix.mobile.network.ImageHelper_;
import com.selrolix.mobile.repository.ImageInfoRepository;

import java.io.File;
import java.util.List;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

import timber.log.Timber;

/**
 * Class to manage image synchronization.
 */
public class ImageDataSource extends DataSource<ImageInfo,ImageInfoRepository> {

    private final ImageHelper mImageHelper;

    public ImageDataSource(Context context) {
        super(context, new ImageInfoRepository(context));
        mImageHelper = ImageHelper_.getInstance_(context);
    }

    @Override
    List<ImageInfo> read(String parentId) {
        return mPrmNet.getProjectImages(parentId);
    }

    @Override
    boolean insert(ImageInfo item, PrmEntity parentEntity) {
        boolean successful = true;
        File imageFile = mImageHelper.getImageFile(item.getName());

        // A missing file also has length 0, so both cases mark the item deleted and return true;
        // insertNewItems then saves it and the following destroy step handles it.
        if (imageFile.length() == 0) {
            Timber.w("Corrupted or missing image. This image will be deleted.");
            item.setDeleted(true);
        } else {
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.IMAGE_JPEG);

            // The request body is the file itself, labelled with the image/jpeg content type.
            HttpEntity<FileSystemResource> entity = new HttpEntity<>(new FileSystemResource(imageFile), headers);

            ImageInfo response = mPrmNet.addImage(parentEntity.getId(), item.getFormKey(), entity);

            // Only a response with an id counts as success; a null response or one without an id
            // returns false and stops further uploads in this sync.
            if (response != null && response.hasId()) {
                item.setId(response.getId());
                item.setImageUri(null);
                Timber.i("ImageDataSource = Resized Local Image %s was deleted because it was uploaded. upload Size %s", imageFile.getName(), imageFile.length());
                // The file is removed only after the server id is stored on the item, and the
                // image URI is cleared because it no longer points to an existing file.
                imageFile.delete();
            } else {
                Timber.e("Error uploading image");
                successful = false;
            }
        }
        return successful;
    }


    @Override
    void destroy(PrmEntity parentEntity) {
        List<ImageInfo> deletedImageInfos = mRepository.getImageInfosForProject(parentEntity.get_id(), true);

        for (ImageInfo imageInfo : deletedImageInfos) {
            // A server delete is sent only for images the server knows about; every row returned
            // here is then removed locally below, whether or not it had a project image id.
            if (imageInfo.getProjectImageId() != null && parentEntity.hasId()) {
                mPrmNet.deleteImage(parentEntity.getId(), imageInfo.getProjectImageId());
            }
        }

        mRepository.removeDeletedImageInfosForProject(parentEntity.get_id());
    }

    @Override
    void onChangeItem(ImageInfo oldEntity, ImageInfo newEntity) {
        // Copies the image URI from the row already stored into the fetched entity before it is
        // written.
        newEntity.setImageUri(oldEntity.getImageUri());
    }

    /**
     * Returns a Cursor over the database entities that correspond to the provided ids.
     */
    public Cursor getCursorForLineItem(List<Long> lineItemImageIds) {
        return mRepository.getCursorForLineItem(lineItemImageIds);
    }

}
