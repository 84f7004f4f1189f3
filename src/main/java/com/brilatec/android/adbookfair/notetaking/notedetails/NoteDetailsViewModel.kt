package com.brilatec.android.adbookfair.notetaking.notedetails

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.util.Base64
import android.util.Log
import com.brilatec.android.adbookfair.application.BrilatecApplication
import com.brilatec.android.adbookfair.data.AgendaTrack
import com.brilatec.android.adbookfair.notetaking.NoteTakingUseCase
import com.brilatec.android.adbookfair.notetaking.model.NoteImage
import com.brilatec.android.adbookfair.notetaking.model.NoteModel
import com.brilatec.android.adbookfair.notetaking.sync.NoteMediaFile
import io.reactivex.disposables.CompositeDisposable
import io.realm.Realm
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * The note being edited, kept in Realm as it changes (synced=false, so the sync service uploads
 * it), its images as cache files for upload, and the event's agenda tracks.
 */
class NoteDetailsViewModel : ViewModel() {

    private val TAG = "NoteDetailsViewModel"
    private val context = BrilatecApplication.getContext()
    private val noteTakingUseCase = NoteTakingUseCase.getInstance(context)
    private val disposables = CompositeDisposable()
    private val tracksData = MutableLiveData<List<AgendaTrack>>()

    lateinit var note: NoteModel
    var isNewNote = false
        private set

    val tracks: LiveData<List<AgendaTrack>> = tracksData

    /**
     * The stored note with this local id, or a new one for the event.
     */
    fun loadNote(eventId: String, localId: String?) {
        // A ViewModel kept across a configuration change already has its note and edits.
        if (this::note.isInitialized) return
        val stored = localId?.let {
            Realm.getDefaultInstance().where(NoteModel::class.java).equalTo("localId", it).findFirst()
        }
        if (stored != null) {
            // This is a detached copy, so fields can change outside a transaction. saveNote writes
            // it back.
            note = Realm.getDefaultInstance().copyFromRealm(stored)
        } else {
            isNewNote = true
            note = NoteModel()
            note.localId = UUID.randomUUID().toString()
            note.event_id = eventId
            // UTC with milliseconds and a literal Z, the same pattern NoteListingViewHolder
            // parses.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
            format.timeZone = TimeZone.getTimeZone("UTC")
            note.offline_created_at = format.format(Date())
        }
    }

    fun saveNote() {
        // Every save sets synced to false, marking the note for upload again.
        note.synced = false
        Realm.getDefaultInstance().executeTransaction { realm -> realm.insertOrUpdate(note) }
        // After the first save the note is no longer new, so later saves are not tracked as
        // creations.
        isNewNote = false
    }

    /**
     * Keeps a copy of the picked image for display and writes it, as base64 text, to the cache file
     * the image upload reads: Brilatec_<note local id>_<image local id>.txt.
     */
    fun addImage(bytes: ByteArray): NoteImage {
        val image = NoteImage()
        val localFile = File(context.filesDir, "note-image-" + image.localId + ".jpg")
        localFile.writeBytes(bytes)
        image.imageLocalPath = localFile.absolutePath
        val cacheFile = File(context.filesDir, "Brilatec_" + note.localId + "_" + image.localId + ".txt")
        // NO_WRAP keeps the base64 text on one line, without line breaks.
        cacheFile.writeText(Base64.encodeToString(bytes, Base64.NO_WRAP))

        val mediaFile = NoteMediaFile()
        mediaFile.noteLocalId = note.localId
        mediaFile.noteImageLocalId = image.localId
        mediaFile.imageLocalPath = image.imageLocalPath
        mediaFile.imageCachePath = cacheFile.absolutePath
        // The NoteMediaFile ties both files to the note and the image for the upload.
        Realm.getDefaultInstance().executeTransaction { realm -> realm.insertOrUpdate(mediaFile) }
        return image
    }

    /**
     * An uploaded image is marked deleted, for the sync to delete it on the server; one not uploaded
     * yet is dropped with its files.
     */
    fun deleteImage(image: NoteImage) {
        val realm = Realm.getDefaultInstance()
        val mediaFile = realm.where(NoteMediaFile::class.java).equalTo("noteImageLocalId", image.localId).findFirst()
        realm.executeTransaction { r ->
            if (image.id.isNotEmpty()) {
                // If no NoteMediaFile is left for an uploaded image, one is made so the deletion
                // still reaches the sync.
                val uploaded = mediaFile ?: NoteMediaFile().also {
                    it.noteLocalId = note.localId
                    it.noteImageLocalId = image.localId
                }
                uploaded.id = image.id
                uploaded.isDeleted = true
                r.insertOrUpdate(uploaded)
            } else {
                // Not uploaded: the cache file and every record for the image are removed, so
                // nothing is sent.
                mediaFile?.imageCachePath?.let { path -> File(path).delete() }
                r.where(NoteMediaFile::class.java).equalTo("noteImageLocalId", image.localId).findAll().deleteAllFromRealm()
            }
        }
        // The local copy is removed in both cases.
        image.imageLocalPath?.let { File(it).delete() }
    }

    fun getAgendaTracks(eventId: String) {
        disposables.add(noteTakingUseCase.getAgendaTracks(eventId)
                .subscribe({ tracksData.value = it }, { Log.e(TAG, it.message ?: "") }))
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }
}
