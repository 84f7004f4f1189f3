/*
 * Shows a mutable list of notes as swipeable RecyclerView rows, with a trailing loading row marked
 * by a model whose localId is null or empty. The view type for each position is chosen from that
 * localId, and it selects either a note row or a progress row. Row clicks and swipe actions go to
 * the itemClick and actions lambdas set by the owner. The helper methods change the list in place
 * and call notifyDataSetChanged each time.
 */
package com.brilatec.android.adbookfair.notetaking.notelist

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter
import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.notetaking.model.FullNoteModel
import com.brilatec.android.adbookfair.widget.ProgressViewHolder

class NoteListingAdapter(private var noteList: MutableList<FullNoteModel>) : RecyclerSwipeAdapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids: 0 is the loading row and 1 is a note row.
     */
    private var viewProgress = 0
    private val viewItem = 1

    /**
     * Taken from the parent in onCreateViewHolder, so it is unset until the first row is created.
     */
    private lateinit var context: Context
    var itemClick: ((FullNoteModel) -> Unit)? = null
    var actions: ((String, FullNoteModel) -> Unit)? = null

    /**
     * Every row uses the same swipe layout id, whatever its position.
     */
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.noteListItem
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val inflater = LayoutInflater.from(context)
        return if (viewType == viewItem) {
            // The lambdas read itemClick and actions each time they run, so handlers set after
            // rows exist still take effect, and a null handler does nothing.
            NoteListingViewHolder(inflater.inflate(R.layout.note_list_item, parent, false), { note: FullNoteModel ->
                itemClick?.invoke(note)
            }, { action: String, note: FullNoteModel ->
                actions?.invoke(action, note)
            })
        } else
            ProgressViewHolder(inflater.inflate(R.layout.loading_progress_item, parent, false))
    }

    override fun getItemViewType(position: Int): Int {
        // A real note with an empty localId would also be shown as a loading row.
        return if (noteList[position].localId.isNullOrEmpty())
            viewProgress
        else
            viewItem
    }

    override fun getItemCount(): Int {
        return noteList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is NoteListingViewHolder) {
            holder.bindNote(noteList[position])
        } else if (holder is ProgressViewHolder) {
            holder.bindView()
        }
    }

    fun addLoadingItem() {
        // A default FullNoteModel is appended as the loading row, which relies on its localId
        // being null or empty.
        noteList.add(FullNoteModel())
        notifyDataSetChanged()
    }

    fun removeLoadingItem() {
        if (noteList.isNotEmpty()) {
            // Only the last row is checked, and it is removed when its localId is empty, which
            // marks the placeholder row.
            if (noteList[noteList.size - 1].localId.isNullOrEmpty()) {
                noteList.removeAt(noteList.size - 1)
            }
        }
        // Observers are notified even when no loading row was removed.
        notifyDataSetChanged()
    }

    fun removeNote(note: FullNoteModel){
        // Removal matches by equals and drops only the first matching entry.
        noteList.remove(note)
        notifyDataSetChanged()
    }

}
