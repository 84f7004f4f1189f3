package com.brilatec.android.adbookfair.io;

import android.content.Context;

/**
 * Builds Retrofit services for the weather API.
 */
public class WeatherServiceGenerator {

    public static final String API_BASE_URL = ServiceGenerator.SERVER_URL + "weather/";

    public static <S> S createService(Class<S> serviceClass, Context context, String etag) {
        return ServiceGenerator.createService(API_BASE_URL, serviceClass, context, etag, false);
    }
}
