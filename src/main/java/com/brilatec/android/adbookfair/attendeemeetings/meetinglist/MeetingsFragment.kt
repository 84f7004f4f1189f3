/*
 * Shows one day's meetings for the logged-in attendee of an event in a swipe-refreshable list,
 * with a shimmer placeholder while loading and an empty view when no meetings come back. The event
 * id and day come from the fragment arguments and are used to ask MeetingListViewModel for the
 * list, whose meetings and error LiveData are observed here. Both observers wait one second before
 * hiding the shimmer. Tapping a meeting opens its details for a result, and an OK result triggers
 * a reload. Tapping message opens a chat with the other party, and the observers are removed again
 * in onDestroyView.
 */
package com.brilatec.android.adbookfair.attendeemeetings.meetinglist

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.activities.AttendeesListActivity
import com.brilatec.android.adbookfair.activities.MessagesActivity
import com.brilatec.android.adbookfair.attendeemeetings.AttendeeMeetingTracking
import com.brilatec.android.adbookfair.attendeemeetings.meetingdetails.MeetingRequestDetailsActivity
import com.brilatec.android.adbookfair.attendeemeetings.models.Meeting
import com.brilatec.android.adbookfair.attendeemeetings.models.Participant
import com.brilatec.android.adbookfair.fragments.TrackedFragment
import com.brilatec.android.adbookfair.util.DateUtils
import com.brilatec.android.adbookfair.util.UserSession
import kotlinx.android.synthetic.main.fragment_meetings.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MeetingsFragment : TrackedFragment() {
    private var mActivity: Activity? = null
    private var newFont: Typeface? = null
    private var meetingsListViewModel: MeetingListViewModel? = null
    /**
     * Backing list shared with the adapter. setAdapterData changes it in place, so the adapter
     * keeps the same instance and only needs notifyDataSetChanged.
     */
    internal var data: MutableList<Meeting> = ArrayList()
    private var meetingsAdapter: MeetingsListAdapter? = null
    internal var eventId: String? = null
    private var isViewCreated: Boolean = false
    /**
     * Makes the list-view tracking event fire only on the first meetings emission this fragment
     * instance receives, not on each refresh.
     */
    internal var firstTimeShow = true
    private lateinit var attendeeId: String
    private lateinit var date: String
    private val generalDateFormat = "yyyy-MM-dd"

    companion object {
        val MEETING_ACTION = 431
        /**
         * Writes the arguments under the keys "event-id" and "KEY_MEETING_DATE", which
         * onViewCreated reads back, so these keys must stay in step.
         */
        fun newInstance(eventId: String, date: Date): MeetingsFragment {
            val fragment = MeetingsFragment()
            val bundle = Bundle()
            bundle.putString("event-id", eventId)
            bundle.putSerializable("KEY_MEETING_DATE", date)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_meetings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (getView() != null) {
            mActivity = activity
            val res = resources
            newFont = Typeface.createFromAsset(res.assets, "Brilatec-Icons.ttf")
            meetingsListViewModel = ViewModelProviders.of(this).get(MeetingListViewModel::class.java)
            eventId = arguments?.getString("event-id")
            attendeeId = UserSession.getUserLoggedAttendeeId(context, eventId)
            // The day is kept as a yyyy-MM-dd string in the default locale. Each request passes it
            // through DateUtils.formatDateToEnglish with the same pattern.
            date = SimpleDateFormat(generalDateFormat, Locale.getDefault()).format(arguments?.getSerializable("KEY_MEETING_DATE"))
            intViews()
            // A non-null list is applied after the one-second delay; a null emission only hides
            // the shimmer.
            meetingsListViewModel?.meetings?.observe(this, Observer { t: List<Meeting>? ->
                if (firstTimeShow) {
                    firstTimeShow = false
                    eventId?.let { AttendeeMeetingTracking.trackMeetingsListView(it) }
                }
                Handler().postDelayed({
                    stopShimmer()
                    t?.let {
                        setAdapterData(t)
                    }

                }, 1000)
            })
            meetingsListingSwipeRefresh?.setOnRefreshListener {
                meetingsListViewModel?.getMeetingList(attendeeId, DateUtils.formatDateToEnglish(date, generalDateFormat))
            }
            // On error the refresh spinner stops at once and the shimmer after one second, while
            // the current list is left on screen.
            meetingsListViewModel?.error?.observe(this, Observer {
                Handler().postDelayed({
                    stopShimmer()
                }, 1000)
                meetingsListingSwipeRefresh?.isRefreshing = false
            })
            isViewCreated = true
            meetingsListViewModel?.getMeetingList(attendeeId, DateUtils.formatDateToEnglish(date, generalDateFormat))
            // The adapter was just built on the field list, which lives as long as the fragment
            // instance. A first view starts empty and shows the shimmer, while a recreated view
            // that already holds meetings skips it.
            if (meetingsAdapter?.getItemCount() == 0)
                startShimmer()
            else
                stopShimmer()
        }
    }

    private fun intViews() {
        icon_emty.setTypeface(newFont)
        meetingsListingRV.setLayoutManager(LinearLayoutManager(getActivity()))
        // Opens the meeting details with a request code, so onActivityResult can tell its result
        // apart from others.
        val meetingClicked = { meeting: Meeting ->
            val countMeetingIntent = Intent(getActivity(), MeetingRequestDetailsActivity::class.java)
            countMeetingIntent.putExtra(getString(R.string.event_id), meeting.eventId)
            countMeetingIntent.putExtra("KEY_MEETING_ID", meeting.id)
            startActivityForResult(countMeetingIntent, MEETING_ACTION)
        }
        val messageClicked = { meeting: Meeting ->
            val otherPerson: Participant? = if (meeting.isOwnedByMe)
                meeting.participants?.get(0)
            else
                meeting.requester

            val messageIntent = Intent(getActivity(), MessagesActivity::class.java)
            messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            messageIntent.putExtra(getString(R.string.event_id), meeting.eventId)
            messageIntent.putExtra("userId", otherPerson?.userId)
            messageIntent.putExtra("attendee_id", otherPerson?.id)
            startActivity(messageIntent)
        }
        // Passes the shared data list and both click handlers. The adapter is rebuilt each time
        // the view is created.
        meetingsAdapter = MeetingsListAdapter(data, meetingClicked, messageClicked)
        meetingsListingRV?.adapter = meetingsAdapter
        attendees_btn.setOnClickListener {
            browseAttendees()
        }
    }

    /**
     * Returns early when the fragment is not attached, which can happen because callers run it
     * after a one-second delay.
     */
    internal fun stopShimmer() {
        if (!isAdded)
            return
        shimmer_view_container.stopShimmerAnimation()
        shimmer_view_container.visibility = View.GONE
    }

    private fun startShimmer() {
        if (!isAdded)
            return
        shimmer_view_container.visibility = View.VISIBLE
        shimmer_view_container.startShimmerAnimation()
    }

    /**
     * For an empty list, only the empty view is shown and the recycler is hidden, and the backing
     * list keeps its previous items.
     */
    internal fun setAdapterData(data: List<Meeting>) {
        meetingsListingSwipeRefresh?.isRefreshing = false
        if (data.isEmpty()) {
            empty_container?.visibility = View.VISIBLE
            meetingsListingRV?.visibility = View.GONE
        } else {
            empty_container?.visibility = View.GONE
            meetingsListingRV?.visibility = View.VISIBLE
            this.data.clear()
            this.data.addAll(data)
            meetingsAdapter?.notifyDataSetChanged()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only for results from the details screen that come back OK; cancelled results
        // leave the list as it is.
        if (requestCode == MEETING_ACTION && resultCode == Activity.RESULT_OK) {
            meetingsListViewModel?.getMeetingList(attendeeId, DateUtils.formatDateToEnglish(date, generalDateFormat))
        }
    }

    private fun browseAttendees() {
        val browseAttendeesIntent = Intent(getActivity(), AttendeesListActivity::class.java)
        browseAttendeesIntent.putExtra(getString(R.string.event_id), eventId)
        startActivity(browseAttendeesIntent)
    }

    /**
     * Drops the observers registered with the fragment as owner, so that a recreated view does not
     * add a second pair.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        meetingsListViewModel?.meetings?.removeObservers(this)
        meetingsListViewModel?.error?.removeObservers(this)
    }
}
