package com.brilatec.android.adbookfair.io;

import android.content.Context;

/**
 * Builds Retrofit services for API v2; etag is the stored ETag of the call ("" for none).
 */
public class ServiceGeneratorV2 {

    public static final String API_BASE_URL = ServiceGenerator.SERVER_URL + "api/v2/";

    /**
     * Uncached. A non-empty etag goes out as If-None-Match, so the server may answer 304.
     */
    public static <S> S createService(Class<S> serviceClass, Context context, String etag) {
        return ServiceGenerator.createService(API_BASE_URL, serviceClass, context, etag, false);
    }

    /**
     * cached adds the shared HTTP cache on top of the ETag.
     */
    public static <S> S createService(Class<S> serviceClass, Context context, String etag, boolean cached) {
        return ServiceGenerator.createService(API_BASE_URL, serviceClass, context, etag, cached);
    }
}
