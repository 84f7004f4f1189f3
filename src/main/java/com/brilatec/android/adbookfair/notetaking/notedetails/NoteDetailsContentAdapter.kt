/*
 * Feeds a RecyclerView with a note's mixed content rows (text, images, sessions and speakers) by
 * handing each RecyclerView callback to an AdapterDelegatesManager. The constructor builds one
 * delegate per row kind, registers it under its view-type constant and passes in the matching
 * callbacks, so all row behaviour lives in the delegates. Each delegate's isForViewType recognises
 * its own item class at a position in the shared list.
 */
package com.brilatec.android.adbookfair.notetaking.notedetails

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.brilatec.android.adbookfair.notetaking.model.NoteContent
import com.brilatec.android.adbookfair.notetaking.model.NoteImage
import com.brilatec.android.adbookfair.notetaking.model.NoteSession
import com.brilatec.android.adbookfair.notetaking.model.NoteSpeaker
import com.brilatec.android.adbookfair.util.AdapterDelegatesManager
import com.brilatec.android.adbookfair.widget.OnSelectionChangedListener

import io.reactivex.functions.Consumer

class NoteDetailsContentAdapter(
        activity: AppCompatActivity,
        items: List<NoteContent>?,
        onTextChange: Consumer<CharSequence>,
        noteTextOnSelectionChanged: OnSelectionChangedListener,
        noteImageItemClick: ((NoteImage) -> Unit)?,
        noteImageDeleteClicked: ((NoteImage) -> Unit)?,
        noteSessionDeleteClicked: (NoteSession) -> Unit,
        noteSpeakerDeleteClicked: (NoteSpeaker) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<NoteContent>? = null

    private var delegatesManager: AdapterDelegatesManager<List<NoteContent>>

    /**
     * These are distinct view-type ids, one per delegate. A new row kind needs a new id registered
     * in init.
     */
    companion object {
        internal const val TEXT_TYPE = 1
        internal const val IMAGE_TYPE = 2
        internal const val SESSION_TYPE = 3
        internal const val SPEAKER_TYPE = 4
    }

    init {
        this.items = items

        delegatesManager = AdapterDelegatesManager()
        delegatesManager.addDelegate(TEXT_TYPE, NoteDetailsTextAdapterDelegate(activity, onTextChange, noteTextOnSelectionChanged))
        val imageAdapterDelegate = NoteDetailsImageAdapterDelegate(activity)
        // The image delegate takes its callbacks through properties after construction, so either
        // may stay null.
        imageAdapterDelegate.itemClick = noteImageItemClick
        imageAdapterDelegate.deleteImage = noteImageDeleteClicked
        delegatesManager.addDelegate(IMAGE_TYPE, imageAdapterDelegate)
        delegatesManager.addDelegate(SESSION_TYPE, NoteDetailsSessionAdapterDelegate(activity, noteSessionDeleteClicked))
        delegatesManager.addDelegate(SPEAKER_TYPE, NoteDetailsSpeakerAdapterDelegate(activity, noteSpeakerDeleteClicked))
    }

    override fun getItemViewType(position: Int): Int {
        return delegatesManager.getItemViewType(items, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegatesManager.onCreateViewHolder(parent, viewType)
    }

    /**
     * items must be non-null here, because both this method and getItemCount assert it with !!.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegatesManager.onBindViewHolder(items!!, position, holder)
    }

    /**
     * Only text holders get dispose called when recycled, before they are reused for another
     * position.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is NoteDetailsTextViewHolder) {
            holder.dispose()
        }
    }

    override fun getItemCount(): Int {
        return items!!.size
    }
}
