/*
 * Declares the Retrofit endpoints for notes: paging through an event's notes and agenda tracks,
 * creating, editing and deleting notes, and uploading or deleting a note's media. Every call
 * returns an RxJava Flowable, so a caller gets the parsed response by subscribing to it. Paths are
 * relative and resolve against the Retrofit base URL.
 */
package com.brilatec.android.adbookfair.notetaking.network

import com.brilatec.android.adbookfair.data.AgendaTrack
import com.brilatec.android.adbookfair.notetaking.model.MediaDeleteResponse
import com.brilatec.android.adbookfair.notetaking.model.MediaModel
import com.brilatec.android.adbookfair.notetaking.model.NoteCreateRequest
import com.brilatec.android.adbookfair.notetaking.model.NoteCreateResponse
import com.brilatec.android.adbookfair.notetaking.model.NoteDeleteResponse
import com.brilatec.android.adbookfair.notetaking.model.NoteModel

import io.reactivex.Flowable

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface NoteTakingApi {

    /**
     * A null eTag leaves out the If-None-Match header, because Retrofit skips null header values.
     * Kotlin callers may omit sortBy, which then defaults to offline_created_at. page and per_page
     * are sent as query parameters.
     */
    @GET("events/{eventId}/notes")
    fun getNoteList(@Header("If-None-Match") eTag: String?,
                    @Path("eventId") eventId: String,
                    @Query("sort_by") sortBy: String = "offline_created_at",
                    @Query("page") page: Int,
                    @Query("per_page") per_page: Int): Flowable<List<NoteModel>>

    @GET("events/{eventId}/tracks")
    fun getAgendaTracks(@Path("eventId") eventId: String,
                        @Query("page") page: Int,
                        @Query("per_page") perPage: Int): Flowable<List<AgendaTrack>>

    @POST("notes")
    fun createNote(@Body requestBody: NoteCreateRequest): Flowable<NoteCreateResponse>

    /**
     * Uses PUT with the same request and response types as createNote, and addresses the note by
     * the uid in the path.
     */
    @PUT("notes/{uid}")
    fun editNote(@Path("uid") noteId: String, @Body requestBody: NoteCreateRequest): Flowable<NoteCreateResponse>

    /**
     * The body is form-encoded with resource_type and resource fields. The three timeout entries
     * are added as literal request headers.
     */
    @FormUrlEncoded
    @Headers("CONNECT_TIMEOUT: 120_000",
            "READ_TIMEOUT: 120_000",
            "WRITE_TIMEOUT: 120_000")
    @POST("notes/{uid}/resource")
    fun uploadMedia(@Header("If-None-Match") eTag: String?, @Path("uid") noteId: String,
                    @Field("resource_type") resourceType: String, @Field("resource") resource: String): Flowable<MediaModel>

    @DELETE("notes/{uid}")
    fun deleteNote(@Path("uid") noteId: String): Flowable<NoteDeleteResponse>

    /**
     * The id goes under the resources path, not under notes.
     */
    @DELETE("resources/{uid}")
    fun deleteMedia(@Path("uid") noteId: String): Flowable<MediaDeleteResponse>

}
