/*
 * Calls the note-taking server API through the service that ApiClient provides, fetched anew in
 * each method, and mostly returns its Flowables unchanged. Agenda tracks are stamped with the
 * requested event id on the way through. uploadMediaFiles reads each queued file's note and image
 * ids from its name, finds the note's server id in Realm, uploads the file's text and tags the
 * returned media with where it came from.
 */
package com.brilatec.android.adbookfair.notetaking.data

import android.content.Context
import com.brilatec.android.adbookfair.arch.data.ApiClient
import com.brilatec.android.adbookfair.data.AgendaTrack
import com.brilatec.android.adbookfair.notetaking.model.MediaDeleteResponse
import com.brilatec.android.adbookfair.notetaking.model.MediaModel
import com.brilatec.android.adbookfair.notetaking.model.NoteCreateRequest
import com.brilatec.android.adbookfair.notetaking.model.NoteCreateResponse
import com.brilatec.android.adbookfair.notetaking.model.NoteDeleteResponse
import com.brilatec.android.adbookfair.notetaking.model.NoteModel
import com.brilatec.android.adbookfair.notetaking.network.NoteTakingApi
import io.reactivex.Flowable
import io.realm.Realm
import java.io.File
import java.io.FileInputStream

class NoteTakingRemoteDataSource(val context: Context) : NoteTakingDataSource {
    override fun createNote(requestBody: NoteCreateRequest): Flowable<NoteCreateResponse> {
        return ApiClient.getInstance(context).getService(NoteTakingApi::class.java)
                .createNote(requestBody)
    }

    override fun editNote(noteId: String, requestBody: NoteCreateRequest): Flowable<NoteCreateResponse> {
        return ApiClient.getInstance(context).getService(NoteTakingApi::class.java)
                .editNote(noteId, requestBody)
    }

    override fun deleteNote(noteId: String): Flowable<NoteDeleteResponse> {
        return ApiClient.getInstance(context).getService(NoteTakingApi::class.java)
                .deleteNote(noteId)
    }

    override fun deleteMedia(mediaId: String): Flowable<MediaDeleteResponse> {
        return ApiClient.getInstance(context).getService(NoteTakingApi::class.java)
                .deleteMedia(mediaId)
    }

    /**
     * Always requests the first page, with up to 50 notes and no eTag.
     */
    override fun getNoteList(eventId: String): Flowable<List<NoteModel>> {
        return ApiClient.getInstance(context).getService(NoteTakingApi::class.java)
                .getNoteList(eTag = null, eventId = eventId, page = 1, per_page = 50)
    }

    override fun getAgendaTracks(eventId: String, page: Int, perPage: Int): Flowable<List<AgendaTrack>> {
        // Each track gets eventId set to the requested id, the field the local source filters on;
        // the tracks are then collected back into one list, so each server response is still one
        // emission.
        return ApiClient.getInstance(context).getService(NoteTakingApi::class.java)
                .getAgendaTracks(eventId, page, perPage).flatMap { tracks -> Flowable.fromIterable(tracks).doOnNext { it.eventId = eventId }.toList().toFlowable()}

    }

    override fun uploadMedia(noteId: String, resourceType: String, resource: String): Flowable<MediaModel> {
        return ApiClient.getInstance(context).getService(NoteTakingApi::class.java)
                .uploadMedia(null, noteId, resourceType, resource)
    }

    /**
     * Files are uploaded one at a time in list order, because concatMap waits for each upload to
     * finish before it starts the next.
     */
    fun uploadMediaFiles(images: ArrayList<String>): Flowable<MediaModel> {
        return Flowable.fromIterable(images).concatMap { path ->
            // file names carry the note's local id and the image's local id, separated by "_"
            val parsedInfo = File(path).name.split("_")
            // For a name such as x_abc_img1.txt, the parts are x, abc and img1.txt, so noteId is
            // abc and imageOfflineId is img1. A name with fewer than three parts throws inside
            // concatMap and ends the stream with an error.
            val noteId = parsedInfo[1]
            val imageOfflineId = parsedInfo[2].replace(".txt", "")
            val noteRemoteId = Realm.getDefaultInstance().use { realm ->
                realm.refresh()
                realm.where(NoteModel::class.java)
                        .equalTo("localId", noteId)
                        .findFirst()?.id
            }

            // A note without a remote id yields an empty Flowable here, so that file is skipped
            // instead of uploaded.
            noteRemoteId?.let { resourceId ->
                uploadMedia(resourceId, "image", getImageContent(path))
                        .concatMap { media -> notifyFinished(resourceId, imageOfflineId, path, media) }
            } ?: Flowable.empty<MediaModel>()
        }
    }

    /**
     * Sets the media's cached file path, the image's local id and the note's server id, not its
     * local id, so the caller can match the upload to its file.
     */
    internal fun notifyFinished(noteId: String,
                                imageLocalId: String,
                                imagePath: String,
                                response: MediaModel): Flowable<MediaModel> {
        response.cachePath = imagePath
        response.imageLocalId = imageLocalId
        response.noteId = noteId
        return Flowable.just(response)
    }

    /**
     * Reads the whole file and decodes it as UTF-8 text; this string is sent as the media
     * resource.
     */
    internal fun getImageContent(path: String): String {
        val file = File(path)
        return FileInputStream(file).readBytes().toString(Charsets.UTF_8)
    }
}
