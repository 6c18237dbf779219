package com.selrolix.mobile.network.oauth;

import org.springframework.util.LinkedMultiValueMap;

/**
 * Form fields of the password grant, posted form-encoded to the token endpoint.
 * The values are Objects: a map of Strings would match HttpEntity's headers constructor and be
 * sent as request headers.
 */
public class GetAccessTokenParams extends LinkedMultiValueMap<String, Object> {

    public GetAccessTokenParams(String userName, String password, String clientId, String clientSecret, String scope) {
        add("grant_type", "password");
        add("username", userName);
        add("password", password);
        add("client_id", clientId);
        add("client_secret", clientSecret);
        add("scope", scope);
    }
}
