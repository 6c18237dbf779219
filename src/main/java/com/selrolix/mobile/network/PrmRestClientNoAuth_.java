/*
 * Posts OAuth token requests to /connect/token under the identity server root and decodes the
 * reply into a Token. Its RestTemplate has no interceptors, only the form and Gson converters and
 * the timeout request factory. Both methods share one error path: a set handler is told and null
 * is returned, and otherwise the Spring exception is rethrown.
 */
package com.selrolix.mobile.network;

import android.content.Context;

import com.selrolix.mobile.data.converters.CamelGsonHttpMessageConverter;
import com.selrolix.mobile.network.oauth.GetAccessTokenParams;
import com.selrolix.mobile.network.oauth.RefreshAccessTokenParams;
import com.selrolix.mobile.network.oauth.Token;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class PrmRestClientNoAuth_ implements PrmRestClientNoAuth {
    private RestErrorHandler restErrorHandler;
    private String rootUrl = "";
    private RestTemplate restTemplate = new RestTemplate();

    public PrmRestClientNoAuth_(Context context) {
        // Only these two converters are registered, so the params bodies and the Token reply must
        // be handled by one of them.
        this.restTemplate.getMessageConverters().clear();
        this.restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        this.restTemplate.getMessageConverters().add(new CamelGsonHttpMessageConverter());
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
    public Token getAccessToken(GetAccessTokenParams getAccessTokenParams) {
        Token result;
        try {
            HttpEntity<GetAccessTokenParams> _bodyEntity = new HttpEntity<>(getAccessTokenParams);
            // refreshAccessToken posts to this same path; only the body type differs.
            String _url = this.rootUrl.concat("/connect/token");
            HttpEntity<Token> _responseEntity = this.restTemplate.exchange(_url, HttpMethod.POST, _bodyEntity, Token.class);
            result = _responseEntity.getBody();
        } catch (NestedRuntimeException e) {
            // A null returned from here is what PrmNet passes on as a failed login.
            RestErrorHandler _errorHandler = this.restErrorHandler;
            if (_errorHandler == null) {
                throw e;
            }
            _errorHandler.onRestClientExceptionThrown(e);
            return null;
        }
        return result;
    }

    @Override
    public Token refreshAccessToken(RefreshAccessTokenParams refreshAccessTokenParams) {
        Token result;
        try {
            HttpEntity<RefreshAccessTokenParams> _bodyEntity = new HttpEntity<>(refreshAccessTokenParams);
            String _url = this.rootUrl.concat("/connect/token");
            HttpEntity<Token> _responseEntity = this.restTemplate.exchange(_url, HttpMethod.POST, _bodyEntity, Token.class);
            // The decoded Token is returned as-is; a reply with no body gives null, just like a
            // handled failure.
            result = _responseEntity.getBody();
        } catch (NestedRuntimeException e) {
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
