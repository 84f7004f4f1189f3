/*
 * Plugs NoteSpeaker rows into a delegating RecyclerView adapter over a list of NoteContent. It
 * claims positions that hold a NoteSpeaker, inflates note_speaker_item into a
 * NoteDetailsSpeakerViewHolder that carries the delete callback, and binds the item at that
 * position.
 */
package com.brilatec.android.adbookfair.notetaking.notedetails

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.notetaking.model.NoteContent
import com.brilatec.android.adbookfair.notetaking.model.NoteSpeaker
import com.brilatec.android.adbookfair.util.AdapterDelegate

class NoteDetailsSpeakerAdapterDelegate(activity: AppCompatActivity,
                                        var noteSpeakerDeleteClicked: (NoteSpeaker) -> Unit) : AdapterDelegate<List<NoteContent>>() {

    private val inflater = activity.layoutInflater

    override fun isForViewType(items: List<NoteContent>, position: Int): Boolean {
        return items[position] is NoteSpeaker
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return NoteDetailsSpeakerViewHolder(inflater.inflate(R.layout.note_speaker_item, parent, false), noteSpeakerDeleteClicked)
    }

    override fun onBindViewHolder(items: List<NoteContent>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        // The cast relies on isForViewType having claimed this position, and a holder of any other
        // type is left unbound.
        if (holder is NoteDetailsSpeakerViewHolder) holder.bindNoteDetailsSpeaker(items[position] as NoteSpeaker)
    }
}
