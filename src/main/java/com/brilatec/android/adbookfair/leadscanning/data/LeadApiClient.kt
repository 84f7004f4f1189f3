/*
 * Holds one lazily built LeadsApi for the whole process: getInstance creates the client on its
 * first call under the companion's lock and returns the same one after that. Calls return RxJava2
 * types through the call adapter, with bodies converted by Gson.
 */
package com.brilatec.android.adbookfair.leadscanning.data

import android.content.Context
import com.brilatec.android.adbookfair.application.BrilatecApplication
import com.brilatec.android.adbookfair.io.ServiceGenerator
import com.brilatec.android.adbookfair.util.UserSession
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Retrofit service of the lead scanning API, on the API v2 base of the one server setting; each
 * call carries the signed-in user's token as X-Authentication.
 */
class LeadApiClient private constructor() {

    /**
     * The interceptor reads the token from UserSession on every request, not once when the client
     * is built, so a sign-in after the client exists still reaches the header.
     */
    val apiService: LeadsApi = Retrofit.Builder()
        .baseUrl(ServiceGenerator.SERVER_URL + "api/v2/")
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header(ServiceGenerator.AUTH_HEADER,
                UserSession.restoreUserToken(BrilatecApplication.getContext())).build())
        }.build())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(LeadsApi::class.java)

    companion object {
        private var instance: LeadApiClient? = null

        @Suppress("UNUSED_PARAMETER")
        @Synchronized
        fun getInstance(context: Context): LeadApiClient {
            if (instance == null) instance = LeadApiClient()
            return instance!!
        }
    }
}
