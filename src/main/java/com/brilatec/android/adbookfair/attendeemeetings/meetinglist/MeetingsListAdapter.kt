/*
 * Binds a list of meetings to RecyclerView rows inflated from meeting_list_item. A tap on a whole
 * row calls meetingClicked with that row's meeting. messageClicked is handed to each view holder
 * when it is created, and the holder decides when to call it.
 */
package com.brilatec.android.adbookfair.attendeemeetings.meetinglist

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.attendeemeetings.models.Meeting

class MeetingsListAdapter : RecyclerView.Adapter<MeetingViewHolder> {

    private val meetings: List<Meeting?>?
    var meetingClicked: (Meeting) -> Unit
    var messageClicked: (Meeting) -> Unit

    constructor(
        meetings: List<Meeting?>?,
        meetingClicked: (Meeting) -> Unit,
        messageClicked: (Meeting) -> Unit
    ) {
        this.meetings = meetings
        this.meetingClicked = meetingClicked
        this.messageClicked = messageClicked
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeetingViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.meeting_list_item, parent, false)
        // The holder receives the current value of messageClicked. Assigning a new lambda later
        // reaches only holders created after that assignment.
        return MeetingViewHolder(view, messageClicked)
    }

    override fun onBindViewHolder(holder: MeetingViewHolder, position: Int) {
        meetings?.get(position)?.apply {
            holder.bindMeeting(this)
            holder.itemView.setOnClickListener { meetingClicked(this) }
        }
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so no binding happens.
        return meetings?.size ?: 0
    }
}
