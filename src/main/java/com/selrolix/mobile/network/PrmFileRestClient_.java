/*
 * Uploads an image to the server as a multipart POST and decodes the JSON reply into an ImageInfo.
 * The constructor builds one RestTemplate, and its converters, OAuth interceptor and request
 * factory apply to every call. setRootUrl must run before addImage, because the endpoint path is
 * appended to rootUrl, which starts empty. Spring exceptions go to the handler given to
 * setRestErrorHandler. If no handler is set, they are rethrown.
 */
package com.selrolix.mobile.network;

import android.content.Context;

import com.selrolix.mobile.data.ImageInfo;
import com.selrolix.mobile.data.converters.CamelGsonHttpMessageConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

public final class PrmFileRestClient_ implements PrmFileRestClient {
    private RestErrorHandler restErrorHandler;
    private String rootUrl = "";
    private RestTemplate restTemplate = new RestTemplate();

    public PrmFileRestClient_(Context context) {
        // Clearing first leaves exactly these four converters, in this order. The form converter
        // writes the multipart body and the Gson converter reads the ImageInfo reply.
        this.restTemplate.getMessageConverters().clear();
        this.restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        this.restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        this.restTemplate.getMessageConverters().add(new ByteArrayHttpMessageConverter());
        this.restTemplate.getMessageConverters().add(new CamelGsonHttpMessageConverter());
        // A fresh mutable list replaces the interceptors before the OAuth interceptor is added, so
        // every request through this template passes through it.
        this.restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        this.restTemplate.getInterceptors().add(OAuthHttpRequestInterceptor_.getInstance_(context));
        this.restTemplate.setRequestFactory(PrmRequestFactory_.getInstance_(context));
    }

    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public ImageInfo addImage(String projectId, String formKey, HttpEntity<FileSystemResource> data) {
        ImageInfo result;
        try {
            HttpHeaders _httpHeaders = new HttpHeaders();
            // Declaring multipart/form-data makes FormHttpMessageConverter write the map as
            // multipart parts, with the file entity as the part named data.
            _httpHeaders.set("Content-Type", "multipart/form-data");
            LinkedMultiValueMap<String, Object> _valueMap = new LinkedMultiValueMap<>();
            _valueMap.add("data", data);
            HttpEntity<LinkedMultiValueMap<String, Object>> _requestEntity = new HttpEntity<>(_valueMap, _httpHeaders);
            Map<String, Object> _urlVariables = new HashMap<>();
            _urlVariables.put("formKey", formKey);
            _urlVariables.put("projectId", projectId);
            // RestTemplate fills the two placeholders by name from _urlVariables and encodes them.
            // While rootUrl is still empty the URL has no host.
            String _url = this.rootUrl.concat("/images?projectId={projectId}&formKey={formKey}");
            HttpEntity<ImageInfo> _responseEntity = this.restTemplate.exchange(_url, HttpMethod.POST, _requestEntity, ImageInfo.class, _urlVariables);
            result = _responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            // With a handler set, the failure is reported and null is returned, so callers must
            // treat a null ImageInfo as a failed upload.
            RestErrorHandler _errorHandler = this.restErrorHandler;
            if (_errorHandler == null) {
                throw e;
            }
            _errorHandler.onRestClientExceptionThrown(e);
            return null;
        }
        return result;
    }
}
