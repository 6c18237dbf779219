/*
 * Records one project image: a relative URI, name, description, form key, project image id and the
 * local id of its parent. The three-argument constructor builds a local image under a parent, the
 * two-argument one wraps a remote id and an inherited isOriginal flag, and setParentId lets
 * ChildEntity code attach the image to a parent afterwards.
 */
package com.selrolix.mobile.data;

import com.google.common.base.Preconditions;
import com.selrolix.mobile.interfaces.ChildEntity;

/**
 * Saves information about a project image
 */
public class ImageInfo extends DeletablePrmEntity implements ChildEntity {
    private String imageUri;
    private String name;
    private Long parentLocalId;
    private String description;
    private String formKey;
    private String projectImageId;

    public ImageInfo() {
    }

    /**
     * parentLocalId is a Long, so the long argument is boxed and is never null after this
     * constructor.
     */
    public ImageInfo(String imageUri, String name, long parentLocalId) {
        this.imageUri = imageUri;
        this.name = name;
        this.parentLocalId = parentLocalId;
    }

    public ImageInfo(String remoteId, boolean isOriginal) {
        super();
        this.id = remoteId;
        this.isOriginal = isOriginal;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        // Null skips the check and is stored; a non-null URI starting with "/" throws
        // IllegalStateException before anything is stored, so the field keeps its old value.
        if (null != imageUri)
            //The imageUri must be a relative path
            Preconditions.checkState(!imageUri.startsWith("/"));
        this.imageUri = imageUri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getParentLocalId() {
        return parentLocalId;
    }

    @Override
    public void setParentId(Long parentId) {
        this.parentLocalId = parentId;
    }

    @Override
    public String toString() {
        // The parent's toString is appended directly after the description, with no separator.
        return "ImageInfo{" +
                "imageUri='" + imageUri + '\'' +
                ", name='" + name + '\'' +
                ", parentLocalId='" + parentLocalId + '\'' +
                ", description='" + description + "'" +
                super.toString() +
                '}';
    }

    public String getFormKey() {
        return formKey;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public String getProjectImageId() {
        return projectImageId;
    }

    public void setProjectImageId(String projectImageId) {
        this.projectImageId = projectImageId;
    }
}
