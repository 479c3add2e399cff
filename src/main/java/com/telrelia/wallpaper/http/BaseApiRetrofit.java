/*
 * Builds a new OkHttpClient on each call, with connect and read timeouts of 15 seconds, for
 * subclasses.
 */
package com.telrelia.wallpaper.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class BaseApiRetrofit {

    protected OkHttpClient getClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
    }
}
