/*
 * Pushes locally stored notes to the server through NoteTakingUseCase and records the outcome in
 * Realm. sync first sends delete requests for notes flagged isDeleted, then sends each note with
 * synced false and isDeleted false. On success the callbacks look the note up again in their own
 * Realm instance and either store its server id and set synced, or remove the deleted rows.
 * Failures are only logged.
 */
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

        /**
         * Deletions are requested before any upload. A note written offline has no id, so it goes
         * through createNote; once the response stores its id and sets synced to true, later runs
         * skip it.
         */
        @JvmStatic
        fun sync() {
            val realm = Realm.getDefaultInstance()
            // Refresh moves this instance to the newest committed version, so the query below also
            // sees notes written through other instances.
            realm.refresh()
            deleteNotesFromServer()
            val noteTakingUseCase = NoteTakingUseCase.getInstance(BrilatecApplication.getContext())
            val offlineNotes: RealmResults<NoteModel> = realm.where(NoteModel::class.java)
                    .equalTo("synced", false)
                    .equalTo("isDeleted", false)
                    .findAll()
            val iterator = offlineNotes.iterator()
            while (iterator.hasNext()) {
                val offlineNote = iterator.next()
                // Closing the Realm at the end of sync invalidates its managed objects, so the
                // callbacks read localId from this detached copy.
                val offlineNoteDetached = realm.copyFromRealm(offlineNote)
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
                noteTakingUseCase.addObserver(disposable)
            }
            // No callback uses this instance; each success handler opens and closes its own.
            realm.close()
        }

        @JvmStatic
        fun deleteNotesFromServer() {
            val noteTakingUseCase = NoteTakingUseCase.getInstance(BrilatecApplication.getContext())
            // Only server ids leave this block, so no callback reads an object of the closed Realm.
            // Notes without a server id were never uploaded, so no delete request is sent for them.
            val noteIds: List<String> = Realm.getDefaultInstance().use { realm ->
                realm.where(NoteModel::class.java)
                        .equalTo("isDeleted", true)
                        .findAll()
                        .mapNotNull { it.id }
            }
            for (noteId in noteIds) {
                val disposable: Disposable = noteTakingUseCase.deleteNote(noteId)
                        .subscribe({ remoteNote -> handleDeleteNote(noteId, remoteNote) },
                                { error -> handleError(error) })
                noteTakingUseCase.addObserver(disposable)
            }
        }

        /**
         * Once the server confirms the delete, every local row carrying that server id is removed.
         * If no row matches, the transaction changes nothing.
         */
        fun handleDeleteNote(noteId: String, response: NoteDeleteResponse) {
            Realm.getDefaultInstance().use { realm ->
                realm.executeTransaction {
                    it.where(NoteModel::class.java).equalTo("id", noteId).findAll().deleteAllFromRealm()
                }
            }
        }

        /**
         * Stores the server id in the given note, marks it synced and writes it with
         * insertOrUpdate. When the remote note has no id, nothing is written.
         */
        fun handleNote(offlineNote: NoteModel, remoteNote: NoteModel) {
            val remoteId = remoteNote.id
            if (remoteId != null) {
                Realm.getDefaultInstance().use {
                    it.executeTransaction { realm ->
                        offlineNote.id = remoteId
                        offlineNote.synced = true
                        realm.insertOrUpdate(offlineNote)
                    }
                }
            }
        }

        /**
         * Finds the note by localId in a fresh instance rather than reusing an object from sync,
         * refreshing first so rows committed elsewhere are visible. If no row has that localId,
         * nothing is written.
         */
        fun handleNote(offlineNoteLocalId: String, noteCreateResponse: NoteCreateResponse) {
            Realm.getDefaultInstance().use { realm ->
                realm.refresh()
                val offlineNote: NoteModel? = realm.where(NoteModel::class.java)
                        .equalTo("localId", offlineNoteLocalId)
                        .findFirst()
                if (offlineNote != null)  {
                    realm.executeTransaction { r ->
                        offlineNote.id = noteCreateResponse.id
                        offlineNote.synced = true
                        r.insertOrUpdate(offlineNote)
                    }
                }
            }
        }

        /**
         * Only a log line is written, so a failed note keeps synced false, or stays flagged
         * isDeleted, and is sent again on the next sync.
         */
        fun handleError(error: Throwable) {
            Log.e("UploadNoteTask", error.message ?: error.toString())
        }
    }

}
