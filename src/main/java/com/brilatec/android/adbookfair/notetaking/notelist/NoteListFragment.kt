/*
 * Lists the notes of one event, opens a details screen to create or edit a note, deletes notes
 * after confirmation and records note session time when the details screen returns. onViewCreated
 * reads the event id from the host activity's intent, sets up the views, then subscribes to the
 * view model's note and agenda track LiveData, and onResume asks for the notes. Each note emission
 * is mapped into FullNoteModel items inside noteList, the same list the adapter holds, so the list
 * is refilled in place before notifyDataSetChanged. When agenda tracks arrive, a non-empty note
 * list is reloaded so each note's track is looked up again.
 */
package com.brilatec.android.adbookfair.notetaking.notelist

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brilatec.android.adbookfair.configurations.AppConfiguration
import com.brilatec.android.adbookfair.configurations.ConfigurationObject
import com.brilatec.android.adbookfair.data.AgendaTrack
import com.brilatec.android.adbookfair.fragments.TrackedFragment
import com.brilatec.android.adbookfair.notetaking.NoteTakingTracking
import com.brilatec.android.adbookfair.notetaking.model.FullNoteModel
import com.brilatec.android.adbookfair.notetaking.model.NoteActions
import com.brilatec.android.adbookfair.notetaking.model.NoteModel
import com.brilatec.android.adbookfair.notetaking.notedetails.NoteDetailsActivity

import io.realm.Realm

import java.io.File
import java.util.ArrayList

import com.brilatec.android.adbookfair.R
import kotlinx.android.synthetic.main.note_listing_list.*

class NoteListFragment : TrackedFragment() {

    companion object {
        /**
         * Request code for the details screen; onActivityResult handles only results that carry
         * this code.
         */
        val OPEN_NOTE_DETAILS = 0
    }

    private var configurationObject: ConfigurationObject? = null
    private lateinit var eventId: String
    private lateinit var font: Typeface
    private lateinit var newFont: Typeface
    private lateinit var noteListViewModel: NoteListViewModel
    private lateinit var noteAdapter: NoteListingAdapter
    // The adapter is built on this same instance, so the code clears and refills it rather than
    // assigning a new list, which would leave the adapter showing the old one.
    private var noteList: MutableList<FullNoteModel> = mutableListOf()
    private var agendaTracks: MutableList<AgendaTrack> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.note_listing_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        noteListViewModel = ViewModelProviders.of(this).get(NoteListViewModel::class.java)

        activity?.let {
            if (AppConfiguration.getInstance() != null) {
                configurationObject = AppConfiguration.getInstance().activeConfiguration
            }

            // eventId is set only when an activity is attached, and onResume, refresh and every
            // note load read it, so they rely on this step having run first.
            eventId = it.intent.getStringExtra(getString(R.string.event_id))
            font = Typeface.createFromAsset(it.assets, "fontawesome-webfont.ttf")
            newFont = Typeface.createFromAsset(it.assets, "Brilatec-Icons.ttf")

            // initView must run before initData: the observers added there use noteAdapter and the
            // views that initView sets up.
            initView()
            initData()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the details screen, so notes created or
        // edited there show up in the list.
        noteListViewModel.loadNoteList(eventId)
    }

    fun initView() {
        setTitle("")

        noteListingRV.visibility = View.GONE
        noteEmptyView.visibility = View.VISIBLE
        noteListingSwipeRefresh.isEnabled = true
        // The spinner stays on until the first note emission turns it off in initData.
        noteListingSwipeRefresh.isRefreshing = true

        noteListingSwipeRefresh
            .setColorSchemeResources(R.color.loader_green, R.color.loader_blue, R.color.loader_red, R.color.loader_orange)
        noteListingSwipeRefresh
            .setOnRefreshListener { noteListViewModel.loadNoteList(eventId) }
        noteListingAddNoteTV
            .typeface = newFont
        noteListingAddNoteTV
            .setOnClickListener { noteItemClicked(null) }
        emptyViewCreateNoteBtn
            .setOnClickListener { noteItemClicked(null) }

        noteAdapter = NoteListingAdapter(noteList)
        noteAdapter.itemClick = { noteItem -> noteItemClicked(noteItem) }
        noteAdapter.actions = { action, note ->
            if (action == NoteActions.DELETE.name) {
                showDeleteNoteDialog(note)
            }
        }
        noteListingRV
            .layoutManager = LinearLayoutManager(activity)
        noteListingRV
            .setHasFixedSize(true)
        noteListingRV
            .adapter = noteAdapter
        // Hides both the list and the empty view, overriding the earlier settings, until the first
        // note emission decides which one to show.
        noteListingRV.visibility = View.GONE
        noteEmptyView.visibility = View.GONE
    }

    private fun showDeleteNoteDialog(note: FullNoteModel) {
        val builder = activity?.let { it1 -> AlertDialog.Builder(it1) }
        builder?.setTitle("Delete Note")
        builder?.setMessage("Are you sure you want to delete this note?")
        builder?.setPositiveButton("Delete") { dialog: DialogInterface?, which: Int ->
            noteAdapter.removeNote(note)
            noteListViewModel.deleteNote(note)
            // Cached text files are matched on the local id as a whole segment of the file name,
            // so id 1 does not match a file for note 12.
            for (path in fetchAppCache()) {
                if (File(path).name.split('_', '.').contains(note.localId.toString())) {
                    File(path).delete()
                }
            }
            if (noteList.isEmpty()) {
                showEmptyView()
            }
            // The deletion is tracked as "online" or "offline" depending on network state at the
            // moment of confirming.
            if (isNetworkAvailable()) {
                noteListViewModel.trackNoteDeletion("online", note)
            } else {
                noteListViewModel.trackNoteDeletion("offline", note)
            }
            dialog?.dismiss()
        }
        builder?.setNegativeButton("Cancel") { dialog: DialogInterface?, which: Int ->
            dialog?.dismiss()
        }
        val dialog = builder?.create()
        dialog?.show()
    }

    // Collects the cached note text files kept in the app's files directory
    private fun fetchAppCache(): ArrayList<String> {
        val paths = arrayListOf<String>()

        val directory = activity?.filesDir
        // A null files directory or a null listing yields an empty result. The checks run on the
        // full path string, so "Brilatec_" may match anywhere in the path, not only in the file
        // name.
        directory?.listFiles()
            ?.filter { it.toString().endsWith(".txt") }
            ?.filter { it.toString().contains("Brilatec_") }
            ?.filter {
                Log.e("path", "path" + it.toString())
                paths.add(it.toString()); true }
            ?.toList()

        return paths

    }

    fun setTitle(title: String) {
        // Only an AppCompatActivity host gets the toolbar, the up button and the title; other
        // hosts are left unchanged.
        if (activity is AppCompatActivity) {
            (activity as AppCompatActivity)
                    .setSupportActionBar(noteListingAppToolbar)
            (activity as AppCompatActivity)
                    .supportActionBar
                    ?.setDisplayHomeAsUpEnabled(true)
            (activity as AppCompatActivity).title = title
        }
    }

    private fun initData() {
        noteListViewModel.getNoteList()
                .observe(this, Observer { noteList ->
                    noteList?.let {
                        // Cleared in place because the adapter shares this list; each emission
                        // replaces the whole content rather than appending.
                        this@NoteListFragment.noteList.clear()
                        it.forEach {
                            val noteItem = FullNoteModel()
                            noteItem.localId = it.localId
                            noteItem.id = it.id
                            noteItem.event_id = it.event_id
                            noteItem.title = it.title
                            // The stored content is a JSON string that mapFromJson converts to the
                            // full model's content form.
                            noteItem.content = FullNoteModel.mapFromJson(it.content)

                            // Tracks are matched from whatever agendaTracks holds when the note
                            // list arrives. A note whose track id has no match gets a null track;
                            // when the tracks arrive later, the list is reloaded (see below).
                            val track = agendaTracks.firstOrNull { agendaTrack -> agendaTrack.id == it.agenda_track_id }
                            noteItem.track = track

                            noteItem.offline_created_at = it.offline_created_at
                            noteItem.created_at = it.created_at
                            noteItem.synced = it.synced

                            this@NoteListFragment.noteList.add(noteItem)
                        }

                        // The first emission, even an empty one, ends the loading spinner from
                        // initView and chooses between the list and the empty view.
                        noteListingSwipeRefresh.isRefreshing = false
                        if (this@NoteListFragment.noteList.isEmpty()) {
                            showEmptyView()
                        } else {
                            noteListingRV.visibility = View.VISIBLE
                            noteEmptyView.visibility = View.GONE
                        }
                        noteAdapter.notifyDataSetChanged()
                    }
                })

        noteListViewModel.getLiveAgendaTracks()
                .observe(this, Observer { tracks ->
                    tracks?.let {
                        agendaTracks.clear()
                        agendaTracks.addAll(it)
                        // Example: three notes are shown with null tracks, then the tracks arrive,
                        // so the notes load again and the second emission finds their tracks. If
                        // no notes are shown yet, nothing is reloaded.
                        if (noteList.isNotEmpty()) noteListViewModel.loadNoteList(eventId)
                    }
                })
        // Tracks load asynchronously and in parallel with the notes; notes that arrived first get
        // their tracks from the reload above.
        noteListViewModel.getAgendaTracks(eventId)
    }

    private fun showEmptyView() {
        noteListingRV.visibility = View.GONE
        noteEmptyView.visibility = View.VISIBLE
    }

    private fun noteItemClicked(noteItem: FullNoteModel?) {
        activity?.let {
            noteListViewModel.startSessionTracking("Note Open")
            val intent = Intent(it, NoteDetailsActivity::class.java)
            intent.putExtra(it.getString(R.string.event_id), eventId)
            // An existing note passes its localId under "note-id"; a new note sends only the event
            // id.
            noteItem?.run {
                intent.putExtra("note-id", noteItem.localId)
            }
            startActivityForResult(intent, OPEN_NOTE_DETAILS)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == OPEN_NOTE_DETAILS) {
            // The details screen returns the note's local id and its session start under these
            // extras; without a localId nothing is tracked.
            val localId = data?.getStringExtra("localId")
            val createdAt = data?.getStringExtra("createdAt")

            localId?.let {
                // use closes the Realm instance afterwards, and copyFromRealm detaches the note so
                // its fields can still be read once the instance is closed.
                val noteItem = Realm.getDefaultInstance().use { realm ->
                    realm.where(NoteModel::class.java)
                            .equalTo("localId", it)
                            .findFirst()?.let { note -> realm.copyFromRealm(note) }
                }
                if (noteItem != null) {
                    val localId = noteItem.localId
                    val id = noteItem.id
                    // createdAt!! throws if the result carries a localId but no createdAt.
                    NoteTakingTracking.trackNoteSessionTime(localId, id, createdAt!!, eventId)
                } else {
                    // With no stored note for the returned id, the session is tracked with that id
                    // and an empty server id.
                    NoteTakingTracking.trackNoteSessionTime(it, "", createdAt!!, eventId)
                }
            }
        }
    }

}
