/*
 * Shows an event's meetings as one pager page per calendar day, with a horizontal strip of day
 * tabs kept in step with the pager. onCreate reads the event id and the wanted day from the
 * intent, loads a detached copy of the event from Realm, and builds the day list with
 * getEventDays. That one list of days, and the titles made from it, feed both adapters, so a tab
 * index and a page index always name the same day. A tap on a tab moves the pager, and a page
 * change highlights and scrolls to the matching tab.
 */
package com.brilatec.android.adbookfair.attendeemeetings.meetinglist

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.data.EventApiV2
import io.realm.Realm
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * One page of meetings per event day, with a strip of day tabs above the pager. The days come from
 * the cached event; the page of "selected-day" (dd-MM-yyyy) is shown first.
 */
class MeetingListActivity : AppCompatActivity() {

    /**
     * Set in onCreate before the page listener is added, since that listener reads it.
     */
    private lateinit var daysAdapter: MeetingDaysAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meeting_list)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The schedule screen sends KEY_EVENT_ID; other callers send the event_id extra.
        val eventId = intent.getStringExtra("KEY_EVENT_ID") ?: intent.getStringExtra(getString(R.string.event_id)) ?: ""
        // This may be null; then no day matches and the first page falls back to index 0.
        val selectedDay = intent.getStringExtra("selected-day")

        // `use` closes the Realm instance when the block ends, and copyFromRealm gives an
        // unmanaged copy whose dates can still be read after the close. A missing event gives
        // null.
        val event = Realm.getDefaultInstance().use { realm ->
            realm.where(EventApiV2::class.java).equalTo("id", eventId).findFirst()?.let { realm.copyFromRealm(it) }
        }
        // With no event, both dates are null and the list holds only today.
        val days = getEventDays(event?.startDate, event?.endDate)
        val titles = ArrayList<String>()
        val titleFormat = SimpleDateFormat("EEE", Locale.getDefault())
        val dayFormat = SimpleDateFormat("dd MMM", Locale.getDefault())
        // Each title is HTML with the bold short weekday on one line and the day and month below,
        // for example "<b>Mon</b><br/>05 Mar" in an English locale.
        days.forEach { titles.add("<b>" + titleFormat.format(it) + "</b><br/>" + dayFormat.format(it)) }

        val dayKey = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        // If the days are 10, 11 and 12 March and selectedDay is "11-03-2025", the index is 1. A
        // day outside the event gives -1, which Math.max raises to 0.
        val firstPage = Math.max(0, days.indexOfFirst { dayKey.format(it) == selectedDay })

        val viewPager = findViewById<ViewPager>(R.id.meetingViewPager)
        val daysRecyclerView = findViewById<RecyclerView>(R.id.meetingDaysRV)
        // A tab tap only moves the pager; the tab highlight then follows from onPageSelected.
        daysAdapter = MeetingDaysAdapter(this, titles) { position -> viewPager.currentItem = position }
        daysAdapter setShowIndicator true
        daysRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        daysRecyclerView.adapter = daysAdapter

        viewPager.adapter = MeetingPagerAdapter(supportFragmentManager, days, titles, eventId)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                daysAdapter.setSelectedItem(position)
                daysRecyclerView.smoothScrollToPosition(position)
            }
        })
        viewPager.currentItem = firstPage
        // The strip is highlighted directly as well, so it matches the opening page without
        // relying on onPageSelected firing for it.
        daysAdapter.setSelectedItem(firstPage)
    }

    /**
     * Every calendar day from start to end, both included; a single day when the event has no end.
     */
    private fun getEventDays(start: Date?, end: Date?): ArrayList<Date> {
        val days = ArrayList<Date>()
        val calendar = Calendar.getInstance()
        // The calendar is moved to local midnight, so days are counted by date and not by 24-hour
        // spans from the start time.
        calendar.time = start ?: Date()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // With no end, last is the start's midnight, and the loop stops after one day.
        val last = end ?: calendar.time
        // A do-while always adds the first day, even when end is before start. For example, start
        // 10 Mar 14:00 and end 12 Mar 09:00 give 10, 11 and 12 Mar; 13 Mar 00:00 is after the end
        // and stops the loop.
        do {
            days.add(calendar.time)
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        } while (!calendar.time.after(last))
        return days
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow acts exactly like the back button.
        onBackPressed()
        return true
    }
}
