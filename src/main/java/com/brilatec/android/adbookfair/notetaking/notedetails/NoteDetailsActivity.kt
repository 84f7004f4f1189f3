/*
 * Edits one note held by NoteDetailsViewModel. The screen shows the title field and a list of
 * content items (texts, images, sessions and speakers) through NoteDetailsContentAdapter. The
 * activity's methods keep that shared list ending in a text row, so there is always somewhere to
 * type after the last attachment. Every content change, removal, track choice, pause and finish
 * calls saveNote, which copies the title and the serialized items into the note before storing it.
 * Images come from a content picker, sessions and speakers from NoteLinkingActivity, and the track
 * from a dialog over the view model's tracks LiveData.
 */
package com.brilatec.android.adbookfair.notetaking.notedetails

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.data.AgendaTrack
import com.brilatec.android.adbookfair.notetaking.NoteTakingTracking
import com.brilatec.android.adbookfair.notetaking.model.FullNoteModel
import com.brilatec.android.adbookfair.notetaking.model.NoteContent
import com.brilatec.android.adbookfair.notetaking.model.NoteImage
import com.brilatec.android.adbookfair.notetaking.model.NoteSession
import com.brilatec.android.adbookfair.notetaking.model.NoteSpeaker
import com.brilatec.android.adbookfair.notetaking.model.NoteText
import com.brilatec.android.adbookfair.notetaking.notelinking.NoteLinkingActivity
import com.brilatec.android.adbookfair.notetaking.notetracks.NoteTracksAdapter
import com.brilatec.android.adbookfair.util.UtilFunctions
import com.brilatec.android.adbookfair.util.buildNoteTrackView
import com.brilatec.android.adbookfair.widget.OnSelectionChangedListener
import io.reactivex.functions.Consumer
import org.parceler.ParcelWrapper

/**
 * Writes or edits a note: a title, then text, images, linked sessions and speakers in order, and
 * an agenda track. Every change is stored at once; the result carries the note's localId and
 * createdAt.
 */
class NoteDetailsActivity : AppCompatActivity() {

    /**
     * These lateinit fields are all set in onCreate before any listener can fire.
     */
    private lateinit var viewModel: NoteDetailsViewModel
    private lateinit var eventId: String
    private lateinit var titleView: EditText
    private lateinit var contentView: RecyclerView
    private lateinit var adapter: NoteDetailsContentAdapter
    /**
     * The same list instance is given to the adapter, so every change here is followed by
     * notifyDataSetChanged.
     */
    private val items = ArrayList<NoteContent>()
    /**
     * This is kept so the track picker's callback can dismiss the dialog that contains it.
     */
    private var tracksDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_note_details)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The event id extra's key comes from a string resource; a missing extra gives "".
        eventId = intent.getStringExtra(getString(R.string.event_id)) ?: ""
        viewModel = ViewModelProviders.of(this).get(NoteDetailsViewModel::class.java)
        // loadNote returns at once when a note is already loaded, so after rotation the note being
        // edited is kept instead of being reloaded from storage.
        viewModel.loadNote(eventId, intent.getStringExtra("note-id"))

        titleView = findViewById(R.id.noteDetailsTitle)
        titleView.setText(viewModel.note.title)

        items.addAll(FullNoteModel.mapFromJson(viewModel.note.content))
        // For example, content ending with an image gets an empty text row appended; empty content
        // gets a single empty text row.
        if (items.isEmpty() || items.last() !is NoteText) items.add(NoteText())

        // Each content change reported by the adapter stores the note. Selection changes are
        // ignored, and the three delete callbacks route to the delete methods below.
        adapter = NoteDetailsContentAdapter(this, items,
                Consumer { saveNote() },
                object : OnSelectionChangedListener {
                    override fun onSelectionChanged(noteText: NoteText) {}
                },
                null,
                { image -> deleteImage(image) },
                { session -> deleteSession(session) },
                { speaker -> deleteSpeaker(speaker) })
        contentView = findViewById(R.id.noteDetailsContentRV)
        contentView.layoutManager = LinearLayoutManager(this)
        contentView.adapter = adapter

        findViewById<View>(R.id.noteDetailsAddImage).setOnClickListener {
            // The chooser accepts any image type; the answer comes back in onActivityResult under
            // PICK_IMAGE.
            val pick = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            startActivityForResult(Intent.createChooser(pick, null), PICK_IMAGE)
        }
        findViewById<View>(R.id.noteDetailsAddSession).setOnClickListener {
            startActivityForResult(NoteLinkingActivity.intent(this, eventId, NoteLinkingActivity.TYPE_SESSION), LINK_SESSIONS)
        }
        findViewById<View>(R.id.noteDetailsAddSpeaker).setOnClickListener {
            startActivityForResult(NoteLinkingActivity.intent(this, eventId, NoteLinkingActivity.TYPE_SPEAKER), LINK_SPEAKERS)
        }
        findViewById<View>(R.id.noteDetailsTrack).setOnClickListener { showTracks() }

        // When the tracks arrive, the current track's name and colour are shown; a null value is
        // skipped.
        viewModel.tracks.observe(this, Observer { tracks -> tracks?.let { showTrack(it) } })
        // The observer is attached before the tracks are requested, so the first result is not
        // missed.
        viewModel.getAgendaTracks(eventId)
    }

    private fun saveNote() {
        val note = viewModel.note
        note.title = titleView.text.toString()
        note.content = FullNoteModel.mapToJson(items)
        // A new note is stored only once something was written in it.
        val isEmpty = note.title.isBlank() && items.all { it is NoteText && it.text.isBlank() }
        // For example, a blank title with only blank text rows is not stored while the note is
        // still new. Once the note has been stored, isNewNote is false, so a note that is later
        // emptied is still saved.
        if (viewModel.isNewNote && isEmpty) return
        // This is read before viewModel.saveNote, which clears isNewNote, so creation is tracked
        // only on the first store.
        val isNew = viewModel.isNewNote
        viewModel.saveNote()
        if (isNew) NoteTakingTracking.trackNoteCreation(mode(), note)
    }

    private fun mode() = if (UtilFunctions.isNetworkAvailable(this)) "online" else "offline"

    /**
     * Puts the item before the last, empty text row, or appends it with a new text row after it.
     */
    private fun insertContent(item: NoteContent) {
        // The list is never empty here, because the methods above keep a trailing text row.
        // [Text("hi"), Text("")] plus an image gives [Text("hi"), Image, Text("")]. [Text("hi")]
        // plus an image gives the same result, by appending the image and then a new text row.
        val last = items.last()
        if (last is NoteText && last.text.isEmpty()) items.add(items.size - 1, item)
        else {
            items.add(item)
            items.add(NoteText())
        }
        adapter.notifyDataSetChanged()
        saveNote()
    }

    private fun removeContent(item: NoteContent) {
        // remove drops the first element equal to the item. A trailing text row is then restored
        // if needed.
        items.remove(item)
        if (items.isEmpty() || items.last() !is NoteText) items.add(NoteText())
        adapter.notifyDataSetChanged()
        saveNote()
    }

    private fun deleteImage(image: NoteImage) {
        // The view model handles the image's files and its sync record. Here the item only leaves
        // the list and the note is saved.
        viewModel.deleteImage(image)
        NoteTakingTracking.trackDeleteImage(viewModel.note)
        removeContent(image)
    }

    private fun deleteSession(session: NoteSession) {
        // The id is removed from the linked ids, so picking the same session again later passes
        // the duplicate check in onActivityResult.
        viewModel.note.agenda_sessions_ids.remove(session.id)
        NoteTakingTracking.trackDeleteSession(viewModel.note, session)
        removeContent(session)
    }

    private fun deleteSpeaker(speaker: NoteSpeaker) {
        viewModel.note.speakers_profiles_ids.remove(speaker.id)
        NoteTakingTracking.trackDeleteSpeaker(viewModel.note, speaker)
        removeContent(speaker)
    }

    private fun showTrack(tracks: List<AgendaTrack>) {
        // Tracks are matched by id. With no match, the name reads "Track" and the colour swatch is
        // hidden.
        val track = tracks.firstOrNull { it.id == viewModel.note.agenda_track_id }
        val trackName = findViewById<TextView>(R.id.noteDetailsTrackName)
        val trackColor = findViewById<View>(R.id.noteDetailsTrackColor)
        trackName.text = track?.name ?: "Track"
        trackColor.visibility = if (track != null) View.VISIBLE else View.GONE
        buildNoteTrackView(trackColor, track?.colorCode)
    }

    /**
     * A single-choice list of the event's tracks; unticking the current one leaves the note
     * without a track.
     */
    private fun showTracks() {
        // If the tracks have not arrived yet, the dialog opens with an empty list.
        val tracks = viewModel.tracks.value ?: listOf()
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        // The chosen id is stored and saved; an empty id means the track was removed, which is how
        // the tracking label is chosen.
        list.adapter = NoteTracksAdapter(this, tracks, viewModel.note.agenda_track_id) { trackId ->
            viewModel.note.agenda_track_id = trackId
            saveNote()
            NoteTakingTracking.trackNoteTracks(if (trackId.isEmpty()) "remove" else "add", viewModel.note)
            showTrack(tracks)
            // The dialog is dismissed through the field because the callback runs inside its list.
            tracksDialog?.dismiss()
        }
        tracksDialog = AlertDialog.Builder(this).setView(list).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a result without data changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            // The whole image is read into memory, handed to the view model, which writes its
            // files and returns the NoteImage, and then inserted. A null stream adds nothing.
            PICK_IMAGE -> data.data?.let { uri ->
                contentResolver.openInputStream(uri)?.use { stream ->
                    insertContent(viewModel.addImage(stream.readBytes()))
                    NoteTakingTracking.trackAddImage("gallery", viewModel.note)
                }
            }
            LINK_SESSIONS, LINK_SPEAKERS -> {
                // Both link requests share this branch because each item's type decides where its
                // id goes; items arrive wrapped by Parceler and are unwrapped first.
                val linked = data.getParcelableArrayListExtra<Parcelable>(NoteLinkingActivity.KEY_LINKED_ITEMS) ?: arrayListOf()
                linked.map { (it as ParcelWrapper<*>).parcel }.forEach { item ->
                    if (item is NoteSession && !viewModel.note.agenda_sessions_ids.contains(item.id)) {
                        // Items whose id is already linked are skipped, so the same session or
                        // speaker is never added twice.
                        viewModel.note.agenda_sessions_ids.add(item.id)
                        insertContent(item)
                        NoteTakingTracking.trackSelectedSessions(viewModel.note, item)
                    }
                    if (item is NoteSpeaker && !viewModel.note.speakers_profiles_ids.contains(item.id)) {
                        viewModel.note.speakers_profiles_ids.add(item.id)
                        insertContent(item)
                        NoteTakingTracking.trackSelectedSpeakers(viewModel.note, item)
                    }
                }
            }
        }
    }

    override fun finish() {
        // Saving comes before building the result, so the returned localId and createdAt belong to
        // the note as just stored. For an untouched new note, they belong to a note that was never
        // stored.
        saveNote()
        setResult(Activity.RESULT_OK, Intent()
                .putExtra("localId", viewModel.note.localId)
                .putExtra("createdAt", viewModel.note.offline_created_at))
        super.finish()
    }

    override fun onPause() {
        super.onPause()
        // Saving on pause keeps edits when the screen is left without finish, for example when the
        // app goes to the background.
        saveNote()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up goes through finish so the save and the result are set.
        finish()
        return true
    }

    companion object {
        /**
         * Request codes tell the three onActivityResult sources apart.
         */
        private const val PICK_IMAGE = 1
        private const val LINK_SESSIONS = 2
        private const val LINK_SPEAKERS = 3
    }
}
