/*
 * Supplies one MeetingsFragment per pager page, built from the event id and the date at that
 * index, and reuses any fragment the manager already holds for that page.
 */
package com.brilatec.android.adbookfair.attendeemeetings.meetinglist

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.brilatec.android.adbookfair.R
import java.util.Date

class MeetingPagerAdapter(private val fm: FragmentManager, private val eventDates: ArrayList<Date>, private val titles: ArrayList<String>, private val eventId: String) : FragmentPagerAdapter(fm) {

   override fun getItem(position:Int): Fragment {
       var fragment : Fragment? = fm.findFragmentByTag("android:switcher:" + R.id.meetingViewPager + ":" + position)
       if (fragment != null)
           return fragment
       else
           return MeetingsFragment.newInstance(eventId, eventDates[position]);
    }

    /**
     * Page count follows titles, so eventDates needs at least as many entries.
     */
    override fun getCount(): Int {
        return titles.size
    }
}
