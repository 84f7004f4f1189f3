/*
 * Binds one NoteSession row: it shows the session name and, when the remove icon is tapped, passes
 * that same session to the delete callback given at construction.
 */
package com.brilatec.android.adbookfair.notetaking.notedetails

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.notetaking.model.NoteSession

import kotlinx.android.extensions.LayoutContainer

class NoteDetailsSessionViewHolder(override val containerView: View?,
                                   var noteSessionDeleteClicked: (NoteSession) -> Unit) : RecyclerView.ViewHolder(containerView!!), LayoutContainer {

    fun bindNoteDetailsSession(session: NoteSession) {
        containerView!!.findViewById<TextView>(R.id.sessionName).text = session.name
        // The listener is replaced on each bind, so a recycled holder reports only the session it
        // last showed.
        containerView!!.findViewById<ImageView>(R.id.remove).setOnClickListener { noteSessionDeleteClicked.invoke(session) }
    }

}
