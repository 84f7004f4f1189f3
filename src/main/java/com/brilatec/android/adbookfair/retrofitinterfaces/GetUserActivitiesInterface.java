/*
 * Declares the Retrofit endpoints for user accounts and social features. These cover login and
 * signup, profile, interests, preferences and cities, followers, activity feeds, message threads,
 * notifications, RSVPs and location updates, plus push device registration and channel
 * subscription. Methods only build Calls, and nothing is sent until a caller executes or enqueues
 * one. Most writes post one form field named data holding a serialized payload, and most reads
 * return a raw ResponseBody for the caller to parse and close. The push registration calls take a
 * full URL and authentication headers per call instead of using the base URL.
 */
package com.brilatec.android.adbookfair.retrofitinterfaces;

import com.brilatec.android.adbookfair.data.LinkedinUser;
import com.brilatec.android.adbookfair.data.NotificationFeed;

import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface GetUserActivitiesInterface {

    /**
     * POST with no body parameter, so Retrofit sends an empty request body.
     */
    @POST("user/push-notification/enable")
    Call<ResponseBody> enablePushNotification();

    /**
     * The bracketed names are sent as literal form keys, matching the user[...] keys of the
     * password login below, together with device and version.
     */
    @FormUrlEncoded
    @POST("user/auth_using_fb")
    Call<ResponseBody> facebooklogin(@Field("device") String device, @Field("version") String version,
                                 @Field("user[fbId]") String userId,
                                 @Field("user[fbToken]") String fbToken);

    @GET("notifications/stats")
    Call<ResponseBody> getNotificationStatsV2();
    /**
     * Null arguments are left out of the query, so this overload can produce the same request as
     * the event-only or organization-only variants below.
     */
    @GET("notifications/stats")
    Call<ResponseBody> getNotificationStatsV2(@Query("event_id") String eventId, @Query("organization_id") String orgId);

    @GET("notifications/stats")
    Call<ResponseBody> getNotificationStatsV2ByOrganizationId(@Query("organization_id") String orgId);

    @GET("notifications/stats")
    Call<ResponseBody> getNotificationStatsV2ByEventId(@Query("event_id") String eventId);

    /**
     * The int page size is always sent. A null eventId, orgId, since or direction is dropped, so
     * one method covers event, organization or unscoped lists, and both first and later pages.
     */
    @GET("notifications")
    Call<List<NotificationFeed>> getNotifications(@Query("per_page") int limit, @Query("event_id")String eventId,
                                                  @Query("organization_id") String orgId, @Query("since")String sinceNotificationId,
                                                  @Query("direction") String direction);

    /**
     * The current app version travels as a query parameter on this GET.
     */
    @GET("user/check")
    Call<ResponseBody> userCheck(@Query("version") String currentAppVersion);

    /**
     * Signup sends the whole new user as the single data field, while login below sends separate
     * fields.
     */
    @POST("user/create")
    @FormUrlEncoded
    Call<ResponseBody> signup(@Field("data") String data);

    /**
     * Credentials go in the form-encoded POST body as user[username] and user[password], not in
     * the URL.
     */
    @POST("user/auth")
    @FormUrlEncoded
    Call<ResponseBody> login(@Field("device") String device, @Field("version") String currentAppVersion,
                             @Field("user[username]") String email,
                             @Field("user[password]") String password);


    @GET("user/search")
    Call<ResponseBody> searchUsers(@Query("q") String name);

    @GET("user/{userId}/followers")
    Call<ResponseBody> getUserFollowers(@Path("userId") String userId);

    @GET("user/{userId}/following")
    Call<ResponseBody> getUserFollowing(@Path("userId") String userId);

    /**
     * Both ids fill path segments, and the POST carries an empty body.
     */
    @POST("user/{userId}/unfollow/{followingUserId}")
    Call<ResponseBody> unfollow(@Path("userId") String userId, @Path("followingUserId") String followingUserId);

    @GET("user/{id}")
    Call<ResponseBody> updateProfile(@Path("id") String id, @Query("query.fields") String args);

    /**
     * Cursor form of the activity list: since carries a timestamp together with a direction. The
     * overload below sends only per_page for a plain first request.
     */
    @GET("user/{userId}/activities")
    Call<ResponseBody> getuserActivities(@Path("userId") String userId, @Query("direction") String direction, @Query("since") String timestamp, @Query("per_page") int limit);

    @GET("user/{userId}/activities")
    Call<ResponseBody> getuserActivities(@Path("userId") String userId, @Query("per_page") int limit);

    @GET("user/{userId}/feed")
    Call<ResponseBody> getuserFeed(@Path("userId") String userId, @Query("limit") int limit);

    /**
     * Feed paging uses dotted query names and a limit key, unlike the per_page key of activities.
     * A null activity or event cursor is omitted while the other is still sent.
     */
    @GET("user/{userId}/feed")
    Call<ResponseBody> getuserFeed(@Path("userId") String userId, @Query("query.direction") String query_direction, @Query("query.sinceActivityId") String query_sinceActivityId, @Query("query.sinceEventId") String querySinceEventId, @Query("limit") int limit);

    @GET("user/{userId}/find_friends/twitter")
    Call<ResponseBody> getTwitterFriends(@Path("userId") String userId);

    @GET("user/{userId}/find_friends/facebook")
    Call<ResponseBody> getFacebookFriends(@Path("userId") String userId);

    @POST("user/{userId}/edit")
    @FormUrlEncoded
    Call<ResponseBody> editProfile(@Path("userId") String userId, @Field("data") String data);

    @POST("user/{userId}/edit/facebook")
    @FormUrlEncoded
    Call<ResponseBody> linkFb(@Path("userId") String userId, @Field("data") String json);

    @POST("user/{userId}/edit/twitter")
    @FormUrlEncoded
    Call<ResponseBody> linkTwitter(@Path("userId") String userId, @Field("data") String json);

    @POST("user/{userId}/interests/edit")
    @FormUrlEncoded
    Call<ResponseBody> editInterests(@Path("userId") String userId, @Field("data") String json);

    @GET("user/{userId}/interests")
    Call<ResponseBody> getInterests(@Path("userId") String userId);

    @GET("user/{userId}/preferences")
    Call<ResponseBody> editPreferences(@Path("userId") String userId);

    @POST("user/{userId}/preferences")
    @FormUrlEncoded
    Call<ResponseBody> editPreferences(@Path("userId") String userId, @Field("data") String json);


    @GET("user/{userId}/preferences/city")
    Call<ResponseBody> getCities(@Path("userId") String userId);

    /**
     * The search text goes in the city query parameter, and a null value omits it.
     */
    @GET("user/{userId}/preferences/city/autocomplete")
    Call<ResponseBody> searchCities(@Path("userId") String userId, @Query("city") String location);

    /**
     * Adding and removing a city post the same data field to two separate paths.
     */
    @POST("user/{userId}/preferences/city/add")
    @FormUrlEncoded
    Call<ResponseBody> addCity(@Path("userId") String userId, @Field("data") String json);

    @POST("user/{userId}/preferences/city/remove")
    @FormUrlEncoded
    Call<ResponseBody> removeCity(@Path("userId") String userId, @Field("data") String json);


    @GET("user/{userId}/recommended/brands")
    Call<ResponseBody> getBrands(@Path("userId") String userId);

    /**
     * The RequestBody is sent unchanged with its own content type, unlike the form-encoded data
     * field used by most writes.
     */
    @POST("user/{userId}/threads")
    Call<ResponseBody> createThread(@Path("userId") String userId, @Body RequestBody body);

    @GET("user/{userId}/threads")
    Call<ResponseBody> getMessagesThreads(@Path("userId") String senderId, @Query("page") int page, @Query("per_page") int limit);

    /**
     * Adds recipientId to the thread list query. With null it is omitted and the request equals
     * the three-argument overload.
     */
    @GET("user/{userId}/threads")
    Call<ResponseBody> getMessagesThreads(@Path("userId") String senderId, @Query("recipientId") String recipientId, @Query("page") int page, @Query("per_page") int limit);

    @GET("user/{userId}")
    Call<ResponseBody> getUserProfile(@Path("userId") String userId);

    @GET("user/{userId}/threads/{threadId}")
    Call<ResponseBody> getMessagesThread(@Path("userId") String userId, @Path("threadId") String threadId);

    @GET("user/{userId}/threads/{threadId}/messages")
    Call<ResponseBody> getMessages(@Path("userId") String userId, @Path("threadId") String threadId, @Query("limit") int limit);

    /**
     * Sends timestamp alongside limit. Passing null gives the same request as the overload above.
     */
    @GET("user/{userId}/threads/{threadId}/messages")
    Call<ResponseBody> getMessages(@Path("userId") String userId, @Path("threadId") String threadId, @Query("limit") int limit, @Query("timestamp") String beforeTimestamp);

    /**
     * The body is converted straight into an Integer, so the converter must be able to produce
     * one.
     */
    @GET("user/{userId}/threads/unread/count")
    Call<Integer> getUnreadMessages(@Path("userId") String userId);

    @FormUrlEncoded
    @POST("user/{userId}/post_to_event/{event_id}")
    Call<ResponseBody> postToEvent(@Path("userId") String userId, @Path("event_id") String eventId, @Field("data") String json);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> registerGCM(@Url String url, @Header("X-Authentication") String api_token,
                                   @Field("app_id") String app_id,
                                   @Field("device_token") String device_token,
                                   @Field("platform") String platform,
                                   @Field("user_id") String user_id,
                                   @Field("package_name") String package_name);

    /**
     * DELETE to a caller-supplied URL with no body. Every map entry becomes a request header, so
     * the caller chooses all headers sent.
     */
    @DELETE
    Call<ResponseBody> unregisterGCM(@Url String url, @HeaderMap HashMap<String,String> headers);

    /**
     * The path is taken from the server's root: notification/api/channels/... on the same host.
     */
    @FormUrlEncoded
    @POST("/notification/api/channels/{channel_id}/subscribe_user/anonymous")
    Call<ResponseBody> subscribe(@Header("X-Authentication") String api_token,
                                 @Path("channel_id") String channel_id,
                                 @Field("user_id") String user_id,
                                 @Field("is_notifiable") boolean is_notifiable,
                                 @Field("timezone") String timezone);

    /**
     * The int becomes a path segment: for user u1, event e9 and rsvp 1 the request is POST
     * user/u1/rsvp/e9/1 with an empty body.
     */
    @POST("user/{userId}/rsvp/{eventId}/{rsvp}")
    Call<ResponseBody> rsvp(@Path("userId") String userId, @Path("eventId") String eventId, @Path("rsvp") int rsvp);

    @FormUrlEncoded
    @POST("user/{userId}/location/update")
    Call<ResponseBody> updateLocation(@Path("userId") String userId, @Field("data") String json);


    /**
     * Two follow overloads share one path. This one posts an empty body, and the form-encoded one
     * below adds a data field.
     */
    @POST("user/{userId}/follow/{users}")
    Call<ResponseBody> follow(@Path("userId") String userId, @Path("users") String users);

    @FormUrlEncoded
    @POST("user/{userId}/follow/{users}")
    Call<ResponseBody> follow(@Path("userId") String userId, @Path("users") String users, @Field("data") String json);

    /**
     * The app id fills the path, and the raw configuration body is left to the caller to parse.
     */
    @GET("applications/{app_id}")
    Call<ResponseBody> getAppConfiguration(@Path("app_id") String app_id);

    /**
     * Only the token is posted, and the response is converted into a LinkedinUser rather than
     * returned raw.
     */
    @POST("identities/linkedin")
    @FormUrlEncoded
    Call<LinkedinUser> linkedinLogin(@Field("token") String token);
}
