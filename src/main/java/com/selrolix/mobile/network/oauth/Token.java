package com.selrolix.mobile.network.oauth;

import com.google.gson.annotations.SerializedName;

/**
 * The token endpoint's answer: an access token for the API and the refresh token that renews it.
 */
public class Token {
    @SerializedName("access_token")
    private String mAccessToken;

    @SerializedName("refresh_token")
    private String mRefreshToken;

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }
}
