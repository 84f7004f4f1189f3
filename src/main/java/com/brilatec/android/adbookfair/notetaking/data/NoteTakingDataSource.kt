/*
 * Declares the note-taking operations on notes, their media and agenda tracks, each returned as an
 * RxJava Flowable; the Realm-backed local class and the API-backed remote class both implement it,
 * so callers can use cached or network data through one type.
 */
package com.brilatec.android.adbookfair.notetaking.data

import com.brilatec.android.adbookfair.data.AgendaTrack
import com.brilatec.android.adbookfair.notetaking.model.MediaDeleteResponse
import com.brilatec.android.adbookfair.notetaking.model.MediaModel
import com.brilatec.android.adbookfair.notetaking.model.NoteCreateRequest
import com.brilatec.android.adbookfair.notetaking.model.NoteCreateResponse
import com.brilatec.android.adbookfair.notetaking.model.NoteDeleteResponse
import com.brilatec.android.adbookfair.notetaking.model.NoteModel
import io.reactivex.Flowable

interface NoteTakingDataSource {
    fun createNote(requestBody: NoteCreateRequest): Flowable<NoteCreateResponse>
    fun editNote(noteId: String, requestBody: NoteCreateRequest): Flowable<NoteCreateResponse>
    fun deleteNote(noteId: String): Flowable<NoteDeleteResponse>
    fun deleteMedia(mediaId: String): Flowable<MediaDeleteResponse>
    fun getNoteList(eventId: String): Flowable<List<NoteModel>>
    fun getAgendaTracks(eventId: String, page: Int, perPage: Int): Flowable<List<AgendaTrack>>
    /**
     * resourceType and resource are plain strings; the remote class passes an image file's text
     * content as resource.
     */
    fun uploadMedia(noteId: String, resourceType: String, resource: String): Flowable<MediaModel>
}
