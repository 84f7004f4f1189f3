/*
 * Exposes the note-taking repository's operations (agenda tracks, note create, edit, list and
 * delete, media upload and delete) as Flowables that do their work on the io scheduler and deliver
 * results on the Android main thread. The UseCase base receives those two schedulers in the
 * constructor and exposes them as executorThread and uiThread, which every method applies to the
 * repository stream. One instance is shared through getInstance, and the repository it wraps is
 * obtained once when that instance is built.
 */
package com.brilatec.android.adbookfair.notetaking

import android.annotation.SuppressLint
import android.content.Context

import com.brilatec.android.adbookfair.arch.domain.UseCase
import com.brilatec.android.adbookfair.data.AgendaTrack
import com.brilatec.android.adbookfair.notetaking.data.NoteTakingRepository
import com.brilatec.android.adbookfair.notetaking.model.MediaDeleteResponse
import com.brilatec.android.adbookfair.notetaking.model.MediaModel
import com.brilatec.android.adbookfair.notetaking.model.NoteCreateRequest
import com.brilatec.android.adbookfair.notetaking.model.NoteCreateResponse
import com.brilatec.android.adbookfair.notetaking.model.NoteDeleteResponse
import com.brilatec.android.adbookfair.notetaking.model.NoteModel

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

/**
 * The constructor is private, so instances come only from getInstance.
 */
class NoteTakingUseCase private constructor(val context: Context) : UseCase(Schedulers.io(), AndroidSchedulers.mainThread()) {

    companion object {
        /**
         * Suppressed because the static field holds an object that keeps a Context.
         */
        @SuppressLint("StaticFieldLeak")
        private var INSTANCE: NoteTakingUseCase? = null

        /**
         * Synchronized so concurrent first calls create only one instance; the first context
         * passed is kept and later ones are ignored.
         */
        @Synchronized
        fun getInstance(context: Context): NoteTakingUseCase {
            INSTANCE = INSTANCE ?: NoteTakingUseCase(context)
            return INSTANCE!!
        }
    }

    /**
     * Fetched with the same context as the shared instance when it is created.
     */
    private val noteTakingRepo: NoteTakingRepository = NoteTakingRepository.getInstance(context)

    fun getAgendaTracks(eventId: String): Flowable<List<AgendaTrack>> {
        // Always passes 1 and 50 as the repository's second and third arguments.
        return noteTakingRepo.getAgendaTracks(eventId, 1, 50)
                .subscribeOn(executorThread)
                .observeOn(uiThread)
    }

    fun createNote(requestBody: NoteCreateRequest): Flowable<NoteCreateResponse> {
        return noteTakingRepo.createNote(requestBody)
                .subscribeOn(executorThread)
                .observeOn(uiThread)
    }

    fun editNote(noteId: String, requestBody: NoteCreateRequest): Flowable<NoteCreateResponse> {
        return noteTakingRepo.editNote(noteId, requestBody)
                .subscribeOn(executorThread)
                .observeOn(uiThread)
    }

    fun getNoteList(eventId: String): Flowable<List<NoteModel>> {
        return noteTakingRepo.getNoteList(eventId)
                .subscribeOn(executorThread)
                .observeOn(uiThread)
    }
    
    fun deleteNote(noteId: String):Flowable<NoteDeleteResponse>{
        return noteTakingRepo.deleteNote(noteId)
                .subscribeOn(executorThread)
                .observeOn(uiThread)
    }

    fun uploadMedia(noteId: String,resourceType:String, resource: String): Flowable<MediaModel> {
        return noteTakingRepo.uploadMedia(noteId, resourceType, resource)
                .subscribeOn(executorThread)
                .observeOn(uiThread)
    }

    /**
     * Forwards the whole list of strings to the repository's uploadFiles and applies the same
     * threading.
     */
    fun uploadMediaFiles(files: ArrayList<String>): Flowable<MediaModel> {
        return noteTakingRepo.uploadFiles(files)
                .subscribeOn(executorThread)
                .observeOn(uiThread)
    }

    fun deleteMedia(imageId: String): Flowable<MediaDeleteResponse> {
        return noteTakingRepo.deleteMedia(imageId)
                .subscribeOn(executorThread)
                .observeOn(uiThread)
    }

}
