/*
 * Handles session rows for the note details list. It claims positions that hold a NoteSession,
 * inflates note_session_item and binds the item through NoteDetailsSessionViewHolder, which
 * receives the delete callback when it is created.
 */
package com.brilatec.android.adbookfair.notetaking.notedetails

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.notetaking.model.NoteContent
import com.brilatec.android.adbookfair.notetaking.model.NoteSession
import com.brilatec.android.adbookfair.util.AdapterDelegate

class NoteDetailsSessionAdapterDelegate(activity: AppCompatActivity, var noteSessionDeleteClicked: (NoteSession) -> Unit) : AdapterDelegate<List<NoteContent>>() {

    private var inflater: LayoutInflater

    init {
        inflater = activity.layoutInflater
    }

    override fun isForViewType(items: List<NoteContent>, position: Int): Boolean {
        return items[position] is NoteSession
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return NoteDetailsSessionViewHolder(inflater.inflate(R.layout.note_session_item, parent, false),noteSessionDeleteClicked)
    }

    /**
     * The cast assumes the item at position is a NoteSession, as isForViewType requires; any other
     * type throws ClassCastException here.
     */
    override fun onBindViewHolder(items: List<NoteContent>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        if (holder is NoteDetailsSessionViewHolder) {
            val item = items[position]
            holder.bindNoteDetailsSession(item as NoteSession )
        }
    }
}
