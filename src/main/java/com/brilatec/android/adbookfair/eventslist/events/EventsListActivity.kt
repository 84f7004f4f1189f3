/*
 * Builds a three-page pager where page i holds an EventsFragment for statuses[i] and is labelled
 * titles[i]. All pages are kept alive, and a tab can jump the pager to the live page through
 * scrollToTabLive. The passkey screen's result is handed to every fragment in the manager.
 */
package com.brilatec.android.adbookfair.eventslist.events

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.activities.PasskeyActivity
import com.brilatec.android.adbookfair.configurations.AppConfiguration
import com.brilatec.android.adbookfair.eventslist.TabInteraction
import com.brilatec.android.adbookfair.eventslist.data.EventStatus

/**
 * The organization's events in three tabs (upcoming, live, past), one EventsFragment each. A tab
 * that finds live events asks, through TabInteraction, to be shown. With auth.home multiple_secret
 * a passkey item opens PasskeyActivity, whose result goes to the tabs.
 */
class EventsListActivity : AppCompatActivity(), TabInteraction {

    private lateinit var viewPager: ViewPager
    /**
     * statuses and titles are parallel: index i gives both a page's fragment and its label, so
     * both must keep the same order and length.
     */
    private val statuses = arrayOf(EventStatus.UPCOMING, EventStatus.LIVE, EventStatus.PREVIOUS)
    private val titles = arrayOf("Upcoming", "Live", "Past")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_events_list)

        viewPager = findViewById(R.id.eventsListViewPager)
        viewPager.adapter = EventsPagerAdapter(supportFragmentManager)
        // With 3 statuses the limit is 2, so every page stays attached and none is rebuilt when
        // scrolled away.
        viewPager.offscreenPageLimit = statuses.size - 1
        findViewById<TabLayout>(R.id.eventsListTabs).setupWithViewPager(viewPager)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // A null auth makes the comparison false, so no passkey item is added.
        if (AppConfiguration.getInstance().activeConfiguration.auth?.home == "multiple_secret") {
            menu.add(R.string.passkey).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any selected item opens PasskeyActivity; the passkey entry is the only item added here.
        startActivityForResult(Intent(this, PasskeyActivity::class.java), EventsFragment.REQUEST_CODE_PASSKEY)
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each fragment gets the result, whatever its request code, and decides itself whether to
        // act on it.
        supportFragmentManager.fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    override fun scrollToTabLive() {
        // indexOf gives 1 here, the live page's position.
        viewPager.currentItem = statuses.indexOf(EventStatus.LIVE)
    }

    private inner class EventsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment = EventsFragment.newInstance(statuses[position].value)

        override fun getCount(): Int = statuses.size

        override fun getPageTitle(position: Int): CharSequence = titles[position]
    }
}
