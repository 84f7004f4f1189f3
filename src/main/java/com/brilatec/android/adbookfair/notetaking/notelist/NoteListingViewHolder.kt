/*
 * Binds a FullNoteModel to a list row. The row shows the title or, when the title is blank, the
 * note's text rows joined with spaces; a readable date; and the track name, hidden when there is
 * no track. A row click passes the note to itemClick, and the delete view passes
 * NoteActions.DELETE's name with the note to actions.
 */
package com.brilatec.android.adbookfair.notetaking.notelist

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.notetaking.model.FullNoteModel
import com.brilatec.android.adbookfair.notetaking.model.NoteActions
import com.brilatec.android.adbookfair.notetaking.model.NoteText
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * A note row (the SwipeLayout noteListItem): title (or the start of its text), date and track.
 * Swiping shows the delete action.
 */
class NoteListingViewHolder(view: View,
                            private val itemClick: (FullNoteModel) -> Unit,
                            private val actions: (String, FullNoteModel) -> Unit) : RecyclerView.ViewHolder(view) {

    private val title: TextView = view.findViewById(R.id.noteListItemTitle)
    private val date: TextView = view.findViewById(R.id.noteListItemDate)
    private val track: TextView = view.findViewById(R.id.noteListItemTracks)
    private val delete: View = view.findViewById(R.id.noteListItemDelete)

    fun bindNote(note: FullNoteModel) {
        // For example, a blank title with text rows "Met" and "Bob" shows "Met Bob"; a note with
        // no content shows nothing.
        title.text = if (!note.title.isNullOrBlank()) note.title
        else note.content?.filterIsInstance<NoteText>()?.joinToString(" ") { it.text }?.trim()
        // The offline creation time is preferred; the server's created_at is used only when it is
        // null.
        date.text = displayDate(note.offline_created_at ?: note.created_at)
        track.text = note.track?.name
        track.visibility = if (note.track != null) View.VISIBLE else View.GONE
        itemView.setOnClickListener { itemClick(note) }
        delete.setOnClickListener { actions(NoteActions.DELETE.name, note) }
    }

    /**
     * The date is parsed as UTC and shown in the device's zone and locale, so
     * "2019-03-05T14:30:00.000Z" reads "05 Mar 2019, 15:30" at UTC+1. Null or empty gives "", and
     * unparseable text is shown as it is.
     */
    private fun displayDate(serverDate: String?): String {
        if (serverDate.isNullOrEmpty()) return ""
        return try {
            val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
            parser.timeZone = TimeZone.getTimeZone("UTC")
            SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(parser.parse(serverDate))
        } catch (e: Exception) {
            serverDate
        }
    }
}
