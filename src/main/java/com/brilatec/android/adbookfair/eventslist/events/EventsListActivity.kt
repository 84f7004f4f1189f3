package com.brilatec.android.adbookfair.eventslist.events

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.eventslist.TabInteraction
import com.brilatec.android.adbookfair.eventslist.data.EventStatus

/**
 * The organization's events in three tabs (upcoming, live, past), one EventsFragment each. A tab
 * that finds live events asks, through TabInteraction, to be shown.
 */
class EventsListActivity : AppCompatActivity(), TabInteraction {

    private lateinit var viewPager: ViewPager
    private val statuses = arrayOf(EventStatus.UPCOMING, EventStatus.LIVE, EventStatus.PREVIOUS)
    private val titles = arrayOf("Upcoming", "Live", "Past")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_events_list)

        viewPager = findViewById(R.id.eventsListViewPager)
        viewPager.adapter = EventsPagerAdapter(supportFragmentManager)
        viewPager.offscreenPageLimit = statuses.size - 1
        findViewById<TabLayout>(R.id.eventsListTabs).setupWithViewPager(viewPager)
    }

    override fun scrollToTabLive() {
        viewPager.currentItem = statuses.indexOf(EventStatus.LIVE)
    }

    private inner class EventsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment = EventsFragment.newInstance(statuses[position].value)

        override fun getCount(): Int = statuses.size

        override fun getPageTitle(position: Int): CharSequence = titles[position]
    }
}
