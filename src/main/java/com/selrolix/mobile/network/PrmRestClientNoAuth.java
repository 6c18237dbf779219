/*
 * Declares the token calls made without an existing access token: getting a token from credentials
 * and refreshing one, both against the root set by setRootUrl.
 */
package com.selrolix.mobile.network;

import com.selrolix.mobile.network.oauth.GetAccessTokenParams;
import com.selrolix.mobile.network.oauth.RefreshAccessTokenParams;
import com.selrolix.mobile.network.oauth.Token;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;

public interface PrmRestClientNoAuth extends RestClientErrorHandling {
    Token getAccessToken(GetAccessTokenParams getAccessTokenParams);

    Token refreshAccessToken(RefreshAccessTokenParams refreshAccessTokenParams);

    void setRootUrl(String rootUrl);
}
