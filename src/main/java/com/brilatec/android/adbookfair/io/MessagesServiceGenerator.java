/*
 * Delegates to ServiceGenerator with the messaging base, an empty ETag and caching off, so calls
 * carry only the stored user's token header.
 */
package com.brilatec.android.adbookfair.io;

import android.content.Context;

/**
 * Builds Retrofit services for the messaging API.
 */
public class MessagesServiceGenerator {

    public static final String API_BASE_URL = ServiceGenerator.SERVER_URL + "messaging/api/";

    public static <S> S createService(Class<S> serviceClass, Context context) {
        return ServiceGenerator.createService(API_BASE_URL, serviceClass, context, "", false);
    }
}
