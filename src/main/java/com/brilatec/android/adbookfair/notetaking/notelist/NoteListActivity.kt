/*
 * Hosts the note list fragment that the layout declares, for one event whose id comes in as an
 * intent extra keyed by a string resource. When launched with the quick-actions flag, it starts
 * the note details screen for a result before inflating its own layout. On a successful return
 * from that screen, it looks up the returned note in Realm and reports session time through
 * NoteTakingTracking. setTitle goes to the fragment, so onCreate must have found that fragment
 * first.
 */
package com.brilatec.android.adbookfair.notetaking.notelist

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.activities.KitkatStatusBarWithoutActionBarHeightActivity
import com.brilatec.android.adbookfair.notetaking.NoteTakingTracking
import com.brilatec.android.adbookfair.notetaking.model.NoteModel
import com.brilatec.android.adbookfair.notetaking.notedetails.NoteDetailsActivity
import io.realm.Realm

open class NoteListActivity : KitkatStatusBarWithoutActionBarHeightActivity() {

    private lateinit var eventId: String
    private lateinit var noteListFragment: NoteListFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The same event id is passed on to the details screen and reused in every session-time
        // report.
        eventId = intent.getStringExtra(this.getString(R.string.event_id))

        if (intent.getBooleanExtra("KEY_FROM_QUICK_ACTIONS" , false)){
            // Launched from quick actions: open note details directly
            val intent = Intent(this, NoteDetailsActivity::class.java)
            intent.putExtra(getString(R.string.event_id), eventId)
            startActivityForResult(intent, NoteListFragment.OPEN_NOTE_DETAILS)
        }

        setContentView(R.layout.activity_note_list)

        // noteListFragment is only assigned when the layout's fragment is a NoteListFragment; if
        // it is not, the lateinit field stays unset and setTitle throws.
        val fragmentToBeIncluded = supportFragmentManager.findFragmentById(R.id.noteListActivityParentFragment)

        if (fragmentToBeIncluded is NoteListFragment)
            noteListFragment = fragmentToBeIncluded
    }

    protected fun setTitle(title: String){
        noteListFragment.setTitle(title)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled returns and results for other request codes are ignored, so nothing is tracked
        // for them.
        if (resultCode == Activity.RESULT_OK && requestCode == NoteListFragment.OPEN_NOTE_DETAILS){
            // Track session time after returning from note details
            val noteLocalId = data?.getStringExtra("localId")
            // The value stored under "createdAt" is passed to tracking as the screen the user came
            // from.
            val fromScreen = data?.getStringExtra("createdAt")

            if (noteLocalId != null){
                val realm = Realm.getDefaultInstance()
                val note = realm.where(NoteModel::class.java).equalTo("localId", noteLocalId).findFirst()

                if (note != null){
                    // When the note is found, its stored localId and server id are reported.
                    val noteLId = note.localId

                    val noteId = note.id

                    NoteTakingTracking.trackNoteSessionTime(noteLId, noteId, fromScreen!!, eventId)
                }
                else{
                    // When no row matches, the returned local id is reported with an empty server
                    // id.
                    NoteTakingTracking.trackNoteSessionTime(noteLocalId, "", fromScreen!!, eventId)
                }
            }
        }
    }
}
