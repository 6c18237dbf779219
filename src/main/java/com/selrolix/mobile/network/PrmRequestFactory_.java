/*
 * Creates a new timeout-configured request factory on every getInstance_ call. afterInject runs
 * inside the constructor, so the timeouts are set before the factory is used.
 */
package com.selrolix.mobile.network;

import android.content.Context;

public final class PrmRequestFactory_ extends PrmRequestFactory {
    private Context context_;

    private PrmRequestFactory_(Context context) {
        this.context_ = context;
        init_();
    }

    public static PrmRequestFactory_ getInstance_(Context context) {
        return new PrmRequestFactory_(context);
    }

    private void init_() {
        afterInject();
    }
}
