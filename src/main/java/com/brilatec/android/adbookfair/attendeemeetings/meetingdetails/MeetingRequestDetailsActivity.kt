/*
 * Loads one meeting through MeetingRequestDetailsViewModel and redraws the whole screen from every
 * meeting it emits. The three buttons call updateStatus, which shows the loader and asks the view
 * model for the new status; the next emitted meeting is then tracked as an action and marks the
 * result. Errors hide the loader and show a toast. The event and meeting ids come from the intent,
 * and the event name, when given, becomes the subtitle.
 */
package com.brilatec.android.adbookfair.attendeemeetings.meetingdetails

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.attendeemeetings.AttendeeMeetingTracking
import com.brilatec.android.adbookfair.attendeemeetings.MeetingStatus
import com.brilatec.android.adbookfair.attendeemeetings.models.Meeting

/**
 * One meeting request: the invitee may accept or decline a pending request, the requester may
 * cancel it. A status change sets RESULT_OK so the meetings list reloads.
 */
class MeetingRequestDetailsActivity : AppCompatActivity() {

    private lateinit var viewModel: MeetingRequestDetailsViewModel
    private lateinit var eventId: String
    private lateinit var meetingId: String
    /**
     * The first emitted meeting is tracked as a view; a later one counts as an action only when a
     * status update was requested.
     */
    private var firstLoad = true
    private var statusChanged = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meeting_request_details)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Missing extras become empty strings rather than null.
        eventId = intent.getStringExtra(getString(R.string.event_id)) ?: ""
        meetingId = intent.getStringExtra("KEY_MEETING_ID") ?: ""
        intent.getStringExtra(getString(R.string.event_name))?.let { supportActionBar?.subtitle = it }

        viewModel = ViewModelProviders.of(this).get(MeetingRequestDetailsViewModel::class.java)
        viewModel.getMeetingDetailsData().observe(this, Observer { meeting ->
            meeting?.let { showMeeting(it) }
        })
        viewModel.getError().observe(this, Observer { message ->
            findViewById<ProgressBar>(R.id.meetingDetailsLoader).visibility = View.GONE
            // A null message falls back to the generic server error text.
            Toast.makeText(this, message ?: getString(R.string.server_error_msg), Toast.LENGTH_SHORT).show()
        })

        findViewById<Button>(R.id.meetingDetailsAccept).setOnClickListener { updateStatus(MeetingStatus.ACCEPTED) }
        findViewById<Button>(R.id.meetingDetailsDecline).setOnClickListener { updateStatus(MeetingStatus.DECLINED) }
        findViewById<Button>(R.id.meetingDetailsCancel).setOnClickListener { updateStatus(MeetingStatus.CANCELED) }

        viewModel.getMeetingDetails(meetingId)
    }

    private fun updateStatus(status: String) {
        // Set before the request, so the meeting that comes back next is treated as the action's
        // result.
        statusChanged = true
        findViewById<ProgressBar>(R.id.meetingDetailsLoader).visibility = View.VISIBLE
        viewModel.updateMeeting(meetingId, status)
    }

    private fun showMeeting(meeting: Meeting) {
        findViewById<ProgressBar>(R.id.meetingDetailsLoader).visibility = View.GONE
        if (firstLoad) {
            firstLoad = false
            AttendeeMeetingTracking.trackMeetingDetailsView(eventId, meeting)
        } else if (statusChanged) {
            // Cleared at once, so a later emission without a new update is not tracked or counted
            // again.
            statusChanged = false
            AttendeeMeetingTracking.trackMeetingActions(eventId, meeting)
            setResult(Activity.RESULT_OK)
        }

        // The requester sees the invitee; the invitee sees the requester.
        val other = if (meeting.isOwnedByMe) meeting.participants?.firstOrNull() else meeting.requester
        findViewById<TextView>(R.id.meetingDetailsName).text = other?.fullName
        // Missing parts drop out: a title of "Editor" with no company gives "Editor".
        findViewById<TextView>(R.id.meetingDetailsCompany).text = listOfNotNull(other?.title, other?.company).joinToString(", ")
        // A start of 10:00 and an end of 10:30 give "10:00 - 10:30"; with only a start, just
        // "10:00".
        findViewById<TextView>(R.id.meetingDetailsTime).text = listOfNotNull(meeting.time?.starts, meeting.time?.ends).joinToString(" - ")
        findViewById<TextView>(R.id.meetingDetailsLocation).text = meeting.location
        findViewById<TextView>(R.id.meetingDetailsDescription).text = meeting.description
        // Known statuses get translated text; any other, such as a canceled one, shows the raw
        // status value.
        findViewById<TextView>(R.id.meetingDetailsStatus).text = when (meeting.status) {
            MeetingStatus.PENDING -> getString(R.string.meeting_pending)
            MeetingStatus.ACCEPTED -> getString(R.string.meeting_approved)
            MeetingStatus.DECLINED -> getString(R.string.meeting_declined)
            else -> meeting.status
        }

        // The invitee may answer only a pending request, and the requester may cancel one that is
        // pending or accepted; in every other case no buttons show.
        val pending = meeting.status == MeetingStatus.PENDING
        val invitee = !meeting.isOwnedByMe
        findViewById<View>(R.id.meetingDetailsAccept).visibility = if (invitee && pending) View.VISIBLE else View.GONE
        findViewById<View>(R.id.meetingDetailsDecline).visibility = if (invitee && pending) View.VISIBLE else View.GONE
        findViewById<View>(R.id.meetingDetailsCancel).visibility =
                if (!invitee && (pending || meeting.status == MeetingStatus.ACCEPTED)) View.VISIBLE else View.GONE
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
