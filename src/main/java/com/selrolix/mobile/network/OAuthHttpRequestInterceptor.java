package com.selrolix.mobile.network;

import android.content.Context;

import com.selrolix.mobile.network.oauth.Token;
import com.selrolix.mobile.utils.App;

import java.io.IOException;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

import timber.log.Timber;

/**
 * Signs each API request with the account's access token. When the server refuses the token, it
 * is renewed with the refresh token and the request is sent once more.
 */
public class OAuthHttpRequestInterceptor implements ClientHttpRequestInterceptor {

    PrmAccountManager mPrmAccountManager;

    PrmNet mPrmNet;

    Context mContext;

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        HttpHeaders headers = request.getHeaders();
        // The server refuses app versions it no longer serves
        headers.set("x-prm-androidVersion", String.valueOf(App.getAppVersion(mContext)));
        // A request that brings its own token (sign-in) keeps it
        boolean signWithAccount = !headers.containsKey(HttpHeaders.AUTHORIZATION);
        if (signWithAccount) {
            setBearer(headers, mPrmAccountManager.getAccessToken());
        }
        ClientHttpResponse response = execution.execute(request, body);
        if (signWithAccount && response.getStatusCode() == HttpStatus.UNAUTHORIZED) {
            String refreshToken = mPrmAccountManager.getRefreshToken();
            Token token = refreshToken == null ? null : mPrmNet.refreshAccessToken(refreshToken);
            if (token != null && token.getAccessToken() != null) {
                Timber.i("OAuth = Access token refreshed, retrying %s", request.getURI().getPath());
                mPrmAccountManager.setToken(token);
                response.close();
                setBearer(headers, token.getAccessToken());
                response = execution.execute(request, body);
            }
        }
        return response;
    }

    private static void setBearer(HttpHeaders headers, String accessToken) {
        if (accessToken != null) {
            headers.set(HttpHeaders.AUTHORIZATION, "Bearer " + accessToken);
        }
    }
}
