/*
 * Builds one shared Retrofit client for API v2 and hands out service implementations from it.
 * getInstance creates the ApiClient once from the application context. getService then returns
 * Retrofit proxies whose calls all pass through HeaderInterceptor, which adds the auth token and
 * applies per-call timeouts before proceeding.
 */
package com.brilatec.android.adbookfair.arch.data

import android.content.Context
import com.brilatec.android.adbookfair.io.ServiceGenerator
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2
import com.brilatec.android.adbookfair.util.UserSession
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

const val TAG = "ApiClient"
const val CONNECT_TIMEOUT = "CONNECT_TIMEOUT"
const val READ_TIMEOUT = "READ_TIMEOUT"
const val WRITE_TIMEOUT = "WRITE_TIMEOUT"

/**
 * Retrofit client of API v2 for the Kotlin features (Gson bodies, RxJava2 return types); sends the
 * logged-in user's token as X-Authentication. A call may carry CONNECT_TIMEOUT, READ_TIMEOUT or
 * WRITE_TIMEOUT headers (milliseconds, "_" allowed as in 120_000): they set that call's timeouts
 * and are not sent.
 */
class ApiClient private constructor(private val context: Context) {

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(ServiceGeneratorV2.API_BASE_URL)
        .client(OkHttpClient.Builder().addInterceptor(HeaderInterceptor()).build())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    fun <S> getService(serviceClass: Class<S>): S = retrofit.create(serviceClass)

    private inner class HeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            // The token is read on every request rather than cached, so a login or logout takes
            // effect on the next call. An empty token sends no auth header.
            val token = UserSession.restoreUserToken(context)
            var next = chain
            // Each with* call returns a new chain, so next is reassigned. The proceed below must
            // use next, not chain, or these timeouts would be lost.
            request.header(CONNECT_TIMEOUT)?.let { next = next.withConnectTimeout(millis(it), TimeUnit.MILLISECONDS) }
            request.header(READ_TIMEOUT)?.let { next = next.withReadTimeout(millis(it), TimeUnit.MILLISECONDS) }
            request.header(WRITE_TIMEOUT)?.let { next = next.withWriteTimeout(millis(it), TimeUnit.MILLISECONDS) }
            val builder = request.newBuilder()
            if (token.isNotEmpty()) builder.header(ServiceGenerator.AUTH_HEADER, token)
            return next.proceed(builder
                .removeHeader(CONNECT_TIMEOUT)
                .removeHeader(READ_TIMEOUT)
                .removeHeader(WRITE_TIMEOUT)
                .build())
        }

        // Strips underscores and surrounding blanks, so " 120_000 " becomes 120000. Any other
        // non-digit text makes toInt throw NumberFormatException inside the interceptor.
        private fun millis(value: String) = value.replace("_", "").trim().toInt()
    }

    companion object {
        @Volatile
        private var INSTANCE: ApiClient? = null

        /**
         * Double-checked locking over the volatile INSTANCE. Only the first call uses context, and
         * context!! throws if it is null. Later calls return the same client whatever they pass.
         */
        fun getInstance(context: Context?): ApiClient {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: ApiClient(context!!.applicationContext).also { INSTANCE = it }
            }
        }
    }
}
