package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.io.ServiceGenerator;

/**
 * Builds Retrofit services for the weather API (used unqualified by the services of this package).
 */
public class WeatherServiceGenerator {

    /**
     * Retrofit needs a base URL that ends with "/" to resolve relative paths, hence the trailing
     * slash.
     */
    public static final String API_BASE_URL = ServiceGenerator.SERVER_URL + "weather/";

    public static <S> S createService(Class<S> serviceClass, Context context, String etag) {
        return ServiceGenerator.createService(API_BASE_URL, serviceClass, context, etag, false);
    }
}
