package com.brilatec.android.adbookfair.io;

import android.content.Context;

import com.brilatec.android.adbookfair.util.UserSession;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services for API v1. SERVER_URL is the one address setting: every base URL,
 * absolute URL and socket address of the app is built from it.
 */
public class ServiceGenerator {

    /**
     * Read once at class load. It must end with "/" because Retrofit base URLs are built by
     * appending to it.
     */
    public static final String SERVER_URL = System.getProperty("adbookfair.server", "http://localhost:8089/");
    public static final String API_BASE_URL = SERVER_URL + "api/v1/";

    public static final String AUTH_HEADER = "X-Authentication";

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;
    private static Cache cache;

    public static <S> S createService(Class<S> serviceClass, Context context) {
        return createService(API_BASE_URL, serviceClass, context, "", false);
    }

    /**
     * Sends the logged-in user's token as X-Authentication (unless the call names that header
     * itself) and the ETag of the last response as If-None-Match when one is given; with cached
     * set, responses are also kept in an HTTP cache in the app's cache directory.
     */
    public static <S> S createService(String baseUrl, Class<S> serviceClass, Context context, final String etag, boolean cached) {
        // Read once when the service is built, so a later login or logout needs a new service. It
        // must not be null, because length() is called on it.
        final String token = UserSession.restoreUserToken(context);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder request = chain.request().newBuilder();
                // A header the call sets itself takes precedence over the stored token.
                if (token.length() > 0 && chain.request().header(AUTH_HEADER) == null) {
                    request.header(AUTH_HEADER, token);
                }
                if (etag != null && etag.length() > 0) {
                    request.header("If-None-Match", etag);
                }
                return chain.proceed(request.build());
            }
        });
        if (cached) {
            // Every cached client shares this one Cache, since two Cache objects must not use the
            // same directory.
            httpClient.cache(getCache(context));
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
        return retrofit.create(serviceClass);
    }

    /**
     * Synchronized so that concurrent first calls create only one Cache.
     */
    private static synchronized Cache getCache(Context context) {
        if (cache == null) {
            cache = new Cache(new File(context.getApplicationContext().getCacheDir(), "http"), CACHE_SIZE);
        }
        return cache;
    }
}
