/*
 * Supplies an HTTP request factory whose connect and read timeouts are both 60000 milliseconds,
 * one minute each.
 */
package com.selrolix.mobile.network;

import org.springframework.http.client.SimpleClientHttpRequestFactory;

public class PrmRequestFactory extends SimpleClientHttpRequestFactory {
    void afterInject() {
        setReadTimeout(60000);
        setConnectTimeout(60000);
    }
}
