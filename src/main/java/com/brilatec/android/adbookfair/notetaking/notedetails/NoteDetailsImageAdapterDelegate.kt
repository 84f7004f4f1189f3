/*
 * Handles image rows for the note details list. It claims positions that hold a NoteImage,
 * inflates their layout and binds them through NoteDetailsImageViewHolder. Its two click callbacks
 * are public properties, which the owning adapter sets after construction.
 */
package com.brilatec.android.adbookfair.notetaking.notedetails

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.notetaking.model.NoteContent
import com.brilatec.android.adbookfair.notetaking.model.NoteImage
import com.brilatec.android.adbookfair.util.AdapterDelegate

class NoteDetailsImageAdapterDelegate(val activity: AppCompatActivity) : AdapterDelegate<List<NoteContent>>() {

    private var inflater: LayoutInflater
    var itemClick: ((NoteImage) -> Unit)? = null
    var deleteImage: ((NoteImage) -> Unit)?  = null

    init {
        inflater = activity.layoutInflater
    }

    override fun isForViewType(items: List<NoteContent>, position: Int): Boolean {
        return items[position] is NoteImage
    }

    /**
     * The holder gets lambdas that read itemClick and deleteImage at click time. Later
     * reassignments therefore take effect, and a null property makes the click do nothing.
     */
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return NoteDetailsImageViewHolder(inflater.inflate(R.layout.note_details_image_item_list, parent, false),
                { noteImage -> itemClick?.invoke(noteImage)},
                { noteImage -> deleteImage?.invoke(noteImage)})
    }

    override fun onBindViewHolder(items: List<NoteContent>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        if (holder is NoteDetailsImageViewHolder) {
            // A non-image item yields null, which the holder ignores.
            val item = if (items[position] is NoteImage) items[position] as NoteImage else null
            holder.bindNoteDetailsImage(item)
        }
    }
}
