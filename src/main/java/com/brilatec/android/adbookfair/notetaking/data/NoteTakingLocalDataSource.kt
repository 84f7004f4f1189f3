/*
 * Keeps a Realm cache of notes and agenda tracks for offline reads. Reads open the default Realm,
 * copy the matching objects out, close the instance and wrap the list in a Flowable that emits
 * once, so later writes do not change a returned list. The cache methods write inside a
 * transaction with insertOrUpdate; cacheNoteList also marks incoming notes as synced and gives
 * them local ids.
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
import io.realm.Realm
import io.realm.Sort
import java.util.UUID

class NoteTakingLocalDataSource : NoteTakingDataSource {

    override fun createNote(requestBody: NoteCreateRequest): Flowable<NoteCreateResponse> {
        TODO("not implemented")
    }

    override fun editNote(noteId: String, requestBody: NoteCreateRequest): Flowable<NoteCreateResponse> {
        TODO("not implemented")
    }

    override fun deleteNote(noteId: String): Flowable<NoteDeleteResponse> {
        TODO("not implemented")
    }

    override fun deleteMedia(mediaId: String): Flowable<MediaDeleteResponse> {
        TODO("not implemented")
    }

    override fun getNoteList(eventId: String): Flowable<List<NoteModel>> {
        val realm = Realm.getDefaultInstance()
        // refresh() moves this instance to the newest committed version, so notes written on other
        // threads are seen.
        realm.refresh()
        // Excludes soft-deleted notes and puts the newest offline creation first; copyFromRealm copies
        // the results before close.
        val notes = realm.copyFromRealm(realm.where(NoteModel::class.java)
                .equalTo("event_id", eventId)
                .equalTo("isDeleted", false)
                .sort("offline_created_at", Sort.DESCENDING)
                .findAll())
        realm.close()

        return Flowable.just(notes)
    }

    /**
     * Stores notes fetched from the server for one event. Every remote note first gets a fresh
     * random localId and synced = true, but only notes whose server id is not yet stored are
     * written, so rows already cached keep their existing localId.
     */
    fun cacheNoteList(eventId: String, remoteNotes: List<NoteModel>) {
        val realm = Realm.getDefaultInstance()
        realm.refresh()
        remoteNotes.map {
            it.localId = UUID.randomUUID().toString()
            it.synced = true
        }

        val localNotes = realm.where(NoteModel::class.java)
                .equalTo("event_id", eventId)
                .findAll().toList()

        val notesToBeInserted = ArrayList<NoteModel>()
        // With nothing cached for this event, every remote note is inserted. Otherwise each one is
        // looked up by id across all events: with remote ids 1 and 2 and id 1 already stored, only
        // note 2 is inserted.
        if (localNotes.isEmpty()) {
            notesToBeInserted.addAll(remoteNotes)
        } else {
            for (note in remoteNotes) {
                realm.where(NoteModel::class.java)
                        .equalTo("id", note.id)
                        .findFirst()?.run {
                            // already stored locally
                        } ?: notesToBeInserted.add(note)
            }
        }


        realm.executeTransaction { it.insertOrUpdate(notesToBeInserted) }
        realm.close()
    }

    override fun getAgendaTracks(eventId: String, page: Int, perPage: Int): Flowable<List<AgendaTrack>> {
        val realm = Realm.getDefaultInstance()
        val tracks = realm.copyFromRealm(realm.where(AgendaTrack::class.java)
                .equalTo("eventId", eventId)
                .findAll())
        realm.close()

        return Flowable.just(tracks)
    }

    /**
     * Writes the tracks in one transaction, replacing stored tracks with the same primary key.
     */
    fun cacheAgendaTracksList(tracks: List<AgendaTrack>) {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction { it.insertOrUpdate(tracks) }
        realm.close()
    }

    override fun uploadMedia(noteId: String, resourceType: String, resource: String): Flowable<MediaModel> {
        TODO("not implemented")
    }

}
