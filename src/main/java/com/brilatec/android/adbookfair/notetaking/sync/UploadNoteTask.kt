package com.brilatec.android.adbookfair.notetaking.sync

import android.util.Log
import com.brilatec.android.adbookfair.application.BrilatecApplication
import com.brilatec.android.adbookfair.notetaking.NoteTakingUseCase
import com.brilatec.android.adbookfair.notetaking.model.NoteCreateRequest
import com.brilatec.android.adbookfair.notetaking.model.NoteCreateResponse
import com.brilatec.android.adbookfair.notetaking.model.NoteDeleteResponse
import com.brilatec.android.adbookfair.notetaking.model.NoteModel
import io.reactivex.disposables.Disposable
import io.realm.Realm
import io.realm.RealmResults

class UploadNoteTask {

    companion object {

        @JvmStatic
        fun sync() {
            Realm.getDefaultInstance().refresh()
            // Deletions are sent before uploads, and the upload query excludes notes flagged
            // isDeleted, so a deleted note is never re-created on the server.
            deleteNotesFromServer()
            val noteTakingUseCase = NoteTakingUseCase.getInstance(BrilatecApplication.getContext())
            val offlineNotes: RealmResults<NoteModel> = Realm.getDefaultInstance().where(NoteModel::class.java)
                    .equalTo("synced", false)
                    .equalTo("isDeleted", false)
                    .findAll()
            val iterator = offlineNotes.iterator()
            while (iterator.hasNext()) {
                val offlineNote = iterator.next()
                // The loop re-reads the note after each async callback, so a detached copy keeps
                // the request fields and localId stable even if the managed object changes or its
                // Realm closes before the callback runs.
                val offlineNoteDetached = Realm.getDefaultInstance().copyFromRealm(offlineNote)
                val noteCreateRequest = NoteCreateRequest()
                noteCreateRequest.event_id = offlineNoteDetached.event_id
                noteCreateRequest.title = offlineNoteDetached.title
                noteCreateRequest.content = offlineNoteDetached.content
                noteCreateRequest.offline_created_at = offlineNoteDetached.offline_created_at
                noteCreateRequest.agenda_track_id = offlineNoteDetached.agenda_track_id
                noteCreateRequest.agenda_sessions_ids = offlineNoteDetached.agenda_sessions_ids
                noteCreateRequest.speakers_profiles_ids = offlineNoteDetached.speakers_profiles_ids
                // Notes that already have a server id are edited, the others are created
                var disposable: Disposable
                if (offlineNote.id != null) {
                    disposable = noteTakingUseCase.editNote(offlineNote.id!!, noteCreateRequest)
                            .subscribe({ remoteNote -> handleNote(offlineNoteDetached.localId, remoteNote) },
                                    { error -> handleError(error) })
                } else {
                    disposable = noteTakingUseCase.createNote(noteCreateRequest)
                            .subscribe({ remoteNote -> handleNote(offlineNoteDetached.localId, remoteNote) },
                                    { error -> handleError(error) })
                }
                // Subscriptions are handed to the use case so it can dispose them, since sync()
                // returns before the requests finish.
                noteTakingUseCase.addObserver(disposable)
            }
            Realm.getDefaultInstance().close()
        }

        @JvmStatic
        fun deleteNotesFromServer() {
            val noteTakingUseCase = NoteTakingUseCase.getInstance(BrilatecApplication.getContext())
            val noteList: List<NoteModel> = Realm.getDefaultInstance().where(NoteModel::class.java)
                    .equalTo("isDeleted", true)
                    .findAll()
            for (noteModel in noteList) {
                // Notes without a server id were never uploaded, so no delete request is sent for
                // them.
                if (noteModel.id != null) {
                    val disposable: Disposable = noteTakingUseCase.deleteNote(noteModel.id!!)
                            .subscribe({ remoteNote -> handleDeleteNote(noteModel, remoteNote) },
                                    { error -> handleError(error) })
                    noteTakingUseCase.addObserver(disposable)
                }
            }
        }

        fun handleDeleteNote(offlineNote: NoteModel, response: NoteDeleteResponse) {
            // Rows are matched by server id, so every local copy carrying that id is removed once
            // the server confirms.
            val realmResult = Realm.getDefaultInstance().where(NoteModel::class.java).equalTo("id", offlineNote.id).findAll()
            Realm.getDefaultInstance().executeTransaction { realmResult.deleteAllFromRealm() }
        }

        fun handleNote(offlineNote: NoteModel, remoteNote: NoteModel) {
            val remoteId = remoteNote.id
            // A response without an id leaves the note unsynced, so the next sync() sends it
            // again.
            if (remoteId != null) {
                Realm.getDefaultInstance().executeTransaction { realm ->
                    offlineNote.id = remoteId
                    offlineNote.synced = true
                    realm.insertOrUpdate(offlineNote)
                }
            }
        }

        /**
         * The note is looked up again by localId rather than reused from the loop, because the
         * managed object from sync() may belong to a Realm instance that is already closed when
         * the response arrives.
         */
        fun handleNote(offlineNoteLocalId: String, noteCreateResponse: NoteCreateResponse) {
            // Refresh so a note written on another thread since this instance last advanced is
            // visible to the localId query.
            Realm.getDefaultInstance().refresh()
            val offlineNote: NoteModel? = Realm.getDefaultInstance().where(NoteModel::class.java)
                    .equalTo("localId", offlineNoteLocalId)
                    .findFirst()
            // If the note was removed locally before the server answered, the response is dropped
            // and nothing is written.
            if (offlineNote != null)  {
                Realm.getDefaultInstance().executeTransaction { realm ->
                    offlineNote.id = noteCreateResponse.id
                    offlineNote.synced = true
                    realm.insertOrUpdate(offlineNote)
                }
            }
        }

        fun handleError(error: Throwable) {
            Log.e("UploadNoteTask", error.message ?: error.toString())
        }
    }

}
