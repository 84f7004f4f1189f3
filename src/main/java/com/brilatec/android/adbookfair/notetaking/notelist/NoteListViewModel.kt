/*
 * Holds one event's notes and agenda tracks as LiveData, filled from RxJava streams that
 * NoteTakingUseCase provides. Each subscription is handed to the use case through addObserver, and
 * onCleared asks the use case to dispose, so the streams end with the ViewModel. Deletion works on
 * Realm directly: notes with a server id are only flagged, while local-only notes are removed.
 * Deletion and session events go to Mixpanel, and a helper parses server timestamps.
 */
package com.brilatec.android.adbookfair.notetaking.notelist

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.util.Log
import com.brilatec.android.adbookfair.application.BrilatecApplication
import com.brilatec.android.adbookfair.data.AgendaTrack
import com.brilatec.android.adbookfair.notetaking.NoteTakingUseCase
import com.brilatec.android.adbookfair.notetaking.model.FullNoteModel
import com.brilatec.android.adbookfair.notetaking.model.NoteModel
import com.brilatec.android.adbookfair.util.MixpanelUtil
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.realm.Realm
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone

const val TAG = "NoteListViewModel"

class NoteListViewModel : ViewModel() {

    private val noteTakingUseCase = NoteTakingUseCase.getInstance(BrilatecApplication.getContext())

    /**
     * The mutable holders stay private and are exposed as read-only LiveData by the getters, so
     * only this class writes them.
     */
    private val noteList = MutableLiveData<List<NoteModel>>()
    private val agendaTrackList = MutableLiveData<List<AgendaTrack>>()

    /**
     * Only the list stream keeps a handle, so a reload can cancel it; agenda track subscriptions
     * have none.
     */
    private var noteListDisposable: Disposable? = null

    fun loadNoteList(eventId: String) {
        // Disposing first ends any earlier list subscription, so only one stream writes noteList.
        noteListDisposable?.dispose()
        val disposable = noteTakingUseCase.getNoteList(eventId)
                .doOnNext {
                    // Setting value goes through LiveData.setValue, which is allowed only on the
                    // main thread, so getNoteList must emit there.
                    noteList.value = it
                }
                .doOnError {
                    Log.e(TAG, it.message)
                    Flowable.empty<List<NoteModel>>()
                    // On error, observers get an empty list in place of the earlier contents, and
                    // the stream ends.
                    noteList.value = ArrayList()
                }
                .subscribe({}, {})
        noteListDisposable = disposable
        // Registering with the use case lets the dispose in onCleared end this stream.
        noteTakingUseCase.addObserver(disposable)
    }

    fun getNoteList(): LiveData<List<NoteModel>> {
        return noteList
    }

    override fun onCleared() {
        super.onCleared()
        noteTakingUseCase.dispose()
    }

    /**
     * A note with a server id is only flagged isDeleted, so its row stays in Realm; a note with no
     * id has every row sharing its localId deleted.
     */
    fun deleteNote(note: FullNoteModel) {
        Realm.getDefaultInstance().use { realm ->
            if (note.id != null) {
                val n = realm.where(NoteModel::class.java).equalTo("id", note.id).findFirst()
                // If no row has that id, n is null and the transaction runs but changes nothing.
                realm.executeTransaction { update ->
                    n?.isDeleted = true
                }
            } else {
                val n = realm.where(NoteModel::class.java).equalTo("localId", note.localId).findFirst()
                // This query only checks that a row exists; the transaction queries again through
                // its own realm parameter.
                if (n != null) {
                    realm.executeTransaction {
                        it.where(NoteModel::class.java).equalTo("localId", note.localId).findAll().deleteAllFromRealm()
                    }
                }
            }
        }
    }

    fun trackNoteDeletion(mode: String, note: FullNoteModel){
        // No time zone is set here, unlike DateFromServerFormat, so the deletion time uses the
        // device's default zone while still ending in a literal Z.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
        val createdAt = format.format(System.currentTimeMillis())
        // Any exception while building the properties or tracking is swallowed, so deletion
        // tracking never fails the caller.
        try {
            val mixPanelUtil = MixpanelUtil(BrilatecApplication.getContext())
            val properties = JSONObject()
            properties.put("Event ID", note.event_id)
            properties.put("Note Local ID", note.localId)
            properties.put("Note ID", note.id)
            properties.put("Note Created Date", note.offline_created_at)
            properties.put("Note Deleted Date", createdAt)
            properties.put("Note Sync Status", note.synced)
            properties.put("Note Creation Mode", mode)
            mixPanelUtil.trackEvent("Note Delete", properties)
            Log.e("mixpanel-delete", properties.toString())
        } catch (e: Exception) {

        }
    }

    fun startSessionTracking(eventName: String) {
        val mixpanelUtil = MixpanelUtil(BrilatecApplication.getContext())
        mixpanelUtil.trackSessionTime(eventName)
    }

    /**
     * The text is read as UTC with milliseconds and a literal Z; any parse failure is printed and
     * gives null.
     */
    fun DateFromServerFormat(serverDate: String): Date? {
        try {
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
            format.timeZone = TimeZone.getTimeZone("UTC")
            val dd = format.parse(serverDate)
            return dd
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun getAgendaTracks(eventId: String) {
        // Earlier agenda subscriptions are not disposed, so repeated calls add more streams that
        // all write agendaTrackList.
        val disposable = noteTakingUseCase.getAgendaTracks(eventId)
                .doOnNext { tracks ->
                    agendaTrackList.value = tracks
                }
                .doOnError { error ->
                    Log.e("NoteDetailsViewModel", error.message)
                }
                .subscribe({}, {})
        noteTakingUseCase.addObserver(disposable)
    }

    fun getLiveAgendaTracks(): LiveData<List<AgendaTrack>> {
        return agendaTrackList
    }
}
