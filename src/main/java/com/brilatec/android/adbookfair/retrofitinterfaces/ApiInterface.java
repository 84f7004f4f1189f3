/*
 * Declares Retrofit endpoints for partner links and material, a daily weather forecast, marking
 * app use for an event, emailed login links with token verification, and RSVP, map and ticket
 * lookups. Each method only builds a Call. Nothing is sent until the caller executes or enqueues
 * it, and each Call can run once. Relative paths resolve against the base URL of the Retrofit
 * instance that creates this interface.
 */
package com.brilatec.android.adbookfair.retrofitinterfaces;

import com.brilatec.android.adbookfair.data.Link;
import com.brilatec.android.adbookfair.data.OpenWeatherMap;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterface {
    /**
     * The id is URL-encoded into the path. The List<Link> result needs a converter on the Retrofit
     * instance that can build Link objects from the body.
     */
    @GET("partners/{id}/links")
    Call<List<Link>> getPartnerLinks(@Path("id") String id);

    @GET("partners/{id}/material")
    Call<Link> getpartnerMaterial(@Path("id") String id);


    /**
     * Every argument becomes a query parameter, and Retrofit leaves out any that is null, so a
     * null cnt sends no cnt at all.
     */
    @GET("daily")
    Call<OpenWeatherMap> getDayWeather(@Query("q") String q,
                                       @Query("units") String unit,
                                       @Query("type") String type,
                                       @Query("cnt") String cnt,
                                       @Query("appid") String appid);



    /**
     * The fixed os=android query is part of the relative URL, so only eventId varies.
     */
    @GET("event/{eventId}/mark-as-use-app?os=android")
    Call<ResponseBody> markUseApp(@Path("eventId") String eventId);

    @FormUrlEncoded
    @POST("users/magic-link")
    Call<ResponseBody> sendLoginEmail(@Field("email") String email,@Field("event_id") String eventId);

    @FormUrlEncoded
    @POST("users/verify-token")
    Call<ResponseBody> VerifyToken(@Field("temp_token") String temp_token,@Field("email") String email);

    @GET("events/{uid}/attending")
    Call<ResponseBody> checkRsvp(@Path("uid") String eventId, @Query("email") String email);

    @GET("events/{uid}/tpmap")
    Call<ResponseBody> getMapMetadata(@Path("uid") String uid);

    @GET("event/{eventId}/tickets/{shortCode}")
    Call<ResponseBody> CheckTicket(@Path("eventId") String eventId, @Path("shortCode") String shortCode);

}
