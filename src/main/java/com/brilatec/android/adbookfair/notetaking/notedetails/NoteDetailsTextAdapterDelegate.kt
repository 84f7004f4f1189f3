/*
 * Plugs NoteText rows into the NoteContent adapter. Positions holding a NoteText get a
 * NoteDetailsTextViewHolder inflated from note_details_text_item_list, and each holder receives
 * the text-change Consumer and selection listener passed in here.
 */
package com.brilatec.android.adbookfair.notetaking.notedetails

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.notetaking.model.NoteContent
import com.brilatec.android.adbookfair.notetaking.model.NoteText
import com.brilatec.android.adbookfair.util.AdapterDelegate
import com.brilatec.android.adbookfair.widget.OnSelectionChangedListener

import io.reactivex.functions.Consumer

class NoteDetailsTextAdapterDelegate(activity: AppCompatActivity,
                                     private val onTextChange: Consumer<CharSequence>,
                                     private var onSelectionChanged: OnSelectionChangedListener) : AdapterDelegate<List<NoteContent>>() {

    private val inflater = activity.layoutInflater

    override fun isForViewType(items: List<NoteContent>, position: Int): Boolean {
        return items[position] is NoteText
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return NoteDetailsTextViewHolder(inflater.inflate(R.layout.note_details_text_item_list, parent, false), onTextChange, onSelectionChanged)
    }

    override fun onBindViewHolder(items: List<NoteContent>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        // The last-item flag is true only when position equals size - 1; with three items,
        // position 2 gets the taller last-row layout, while positions 0 and 1 wrap their content.
        if (holder is NoteDetailsTextViewHolder) holder.bindNoteDetailsText(items[position] as NoteText, items.size - 1 == position, position)
    }
}
