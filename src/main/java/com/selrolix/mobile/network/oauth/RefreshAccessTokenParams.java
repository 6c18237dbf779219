package com.selrolix.mobile.network.oauth;

import org.springframework.util.LinkedMultiValueMap;

/**
 * Form fields of the refresh token grant, posted form-encoded to the token endpoint.
 * The values are Objects: a map of Strings would match HttpEntity's headers constructor and be
 * sent as request headers.
 */
public class RefreshAccessTokenParams extends LinkedMultiValueMap<String, Object> {

    public RefreshAccessTokenParams(String refreshToken, String clientId, String clientSecret, String scope) {
        add("grant_type", "refresh_token");
        add("refresh_token", refreshToken);
        add("client_id", clientId);
        add("client_secret", clientSecret);
        add("scope", scope);
    }
}
