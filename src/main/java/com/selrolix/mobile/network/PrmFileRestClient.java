package com.selrolix.mobile.network;

import com.selrolix.mobile.data.ImageInfo;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;

/**
 * Declares the file upload call. addImage sends one file entity for a project and form key and
 * returns the server's ImageInfo, while setRootUrl chooses the server it goes to.
 */
public interface PrmFileRestClient extends RestClientErrorHandling {
    ImageInfo addImage(String projectId, String formKey, HttpEntity<FileSystemResource> data);

    void setRootUrl(String rootUrl);
}
