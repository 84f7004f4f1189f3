/*
 * Serves note-taking data by combining a local cache with a remote source behind one
 * NoteTakingDataSource. Agenda tracks are emitted from the cache first and then from the network,
 * and network results are written back to the cache. Notes come from the cache and reach the
 * network only when the cache is empty. Note and media writes go straight to the remote source
 * with no local update, and a synchronized getInstance keeps one shared instance.
 */
package com.brilatec.android.adbookfair.notetaking.data

import android.content.Context

import com.brilatec.android.adbookfair.data.AgendaTrack
import com.brilatec.android.adbookfair.notetaking.model.MediaDeleteResponse
import com.brilatec.android.adbookfair.notetaking.model.MediaModel
import com.brilatec.android.adbookfair.notetaking.model.NoteCreateRequest
import com.brilatec.android.adbookfair.notetaking.model.NoteCreateResponse
import com.brilatec.android.adbookfair.notetaking.model.NoteDeleteResponse
import com.brilatec.android.adbookfair.notetaking.model.NoteModel

import io.reactivex.Flowable

import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.TimeUnit

const val TAG = "NoteTakingRepository"

class NoteTakingRepository private constructor(context: Context) : NoteTakingDataSource {

    private val remoteDataSource = NoteTakingRemoteDataSource(context)
    private val localDataSource = NoteTakingLocalDataSource()

    override fun getAgendaTracks(eventId: String, page: Int, perPage: Int): Flowable<List<AgendaTrack>> {
        val offlineAgendaTracksFlowable = localDataSource.getAgendaTracks(eventId, page, perPage)

        // A network error becomes an empty stream, so the subscriber still receives the cached
        // emission and the call completes without an error; each successful list is cached before
        // it reaches the subscriber.
        val networkFlowable = remoteDataSource.getAgendaTracks(eventId, page, perPage)
                .onErrorResumeNext { t: Throwable ->
                    Flowable.empty()
                }
                .doOnNext { eventsList ->
                    localDataSource.cacheAgendaTracksList(eventsList)
                }
        // concat subscribes to the network only after the local flowable completes, so a local
        // source that never completes holds back the network fetch.
        return Flowable.concat(offlineAgendaTracksFlowable, networkFlowable)
    }

    override fun getNoteList(eventId: String): Flowable<List<NoteModel>> {


        // A local error becomes an empty stream, and flatMap then has nothing to map, so the
        // network is not queried in that case.
        val offlineNoteFlowable = localDataSource.getNoteList(eventId).onErrorResumeNext { t: Throwable ->
            Flowable.empty<List<NoteModel>>()
        }

        val networkFlowable = remoteDataSource.getNoteList(eventId).onErrorResumeNext { t: Throwable ->
            Flowable.empty<List<NoteModel>>()
        }.doOnNext { notesList ->
            localDataSource.cacheNoteList(eventId, notesList)
        }

        // Fall back to the remote list only when nothing is stored locally
        return offlineNoteFlowable.flatMap { offlineNotesList: List<NoteModel> ->
            if(offlineNotesList.isEmpty()) {
                // If the remote stream emits nothing for 30 seconds, timeout signals a
                // TimeoutException, which nothing here catches; doOnNext has already handed each
                // list to the cache before localId and synced are set below.
                return@flatMap networkFlowable.timeout(30, TimeUnit.SECONDS).flatMap { notesList ->
                    notesList.forEach { note ->
                        note.localId = UUID.randomUUID().toString()
                        note.synced = true
                    }
                    Flowable.fromArray(notesList)
                }
            }
            // fromArray with a single list argument emits that whole list as one item.
            return@flatMap Flowable.fromArray(offlineNotesList)
        }
    }

    override fun createNote(requestBody: NoteCreateRequest): Flowable<NoteCreateResponse> {
        return remoteDataSource.createNote(requestBody)
    }

    override fun editNote(noteId: String, requestBody: NoteCreateRequest): Flowable<NoteCreateResponse> {
        return remoteDataSource.editNote(noteId, requestBody)
    }

    override fun deleteNote(noteId: String): Flowable<NoteDeleteResponse> {
        return remoteDataSource.deleteNote(noteId)
    }

    override fun uploadMedia(noteId: String, resourceType: String, resource: String): Flowable<MediaModel> {
        return remoteDataSource.uploadMedia(noteId, resourceType, resource)
    }

    override fun deleteMedia(mediaId: String): Flowable<MediaDeleteResponse> {
        return remoteDataSource.deleteMedia(mediaId)
    }

    // Singleton
    companion object {

        private var INSTANCE: NoteTakingRepository? = null

        /**
         * Locking on the companion object keeps concurrent first calls from creating two
         * instances; the context passed on later calls is ignored.
         */
        @Synchronized
        fun getInstance(context: Context): NoteTakingRepository {
            if (INSTANCE == null) {
                INSTANCE = NoteTakingRepository(context)
            }
            return INSTANCE!!
        }
    }

    /**
     * Not part of the NoteTakingDataSource interface; the file list is forwarded to the remote
     * source unchanged.
     */
    fun uploadFiles(files: ArrayList<String>): Flowable<MediaModel> {
        return remoteDataSource.uploadMediaFiles(files)
    }
}
