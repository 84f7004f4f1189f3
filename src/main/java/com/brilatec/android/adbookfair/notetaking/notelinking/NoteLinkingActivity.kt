/*
 * Lets the user pick sessions, or speakers when KEY_LINK_TYPE is TYPE_SPEAKER, from two list
 * fragments shown as tabs. The picks come back as parcels in the result intent. onCreate builds
 * the fragments list once. The pager adapter keeps that list pointing at the fragments actually
 * attached, so the search box and the done button, which both walk the list, reach the live
 * instances. returnSelection merges both tabs' picks and drops duplicate ids. It stamps each item
 * with its tab and one shared time, then finishes with RESULT_OK.
 */
package com.brilatec.android.adbookfair.notetaking.notelinking

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.notetaking.model.NoteSession
import com.brilatec.android.adbookfair.notetaking.model.`NoteSession$$Parcelable`
import com.brilatec.android.adbookfair.notetaking.model.NoteSpeaker
import com.brilatec.android.adbookfair.notetaking.model.`NoteSpeaker$$Parcelable`

/**
 * Picks agenda sessions (or speakers) to link to a note, from two tabs: live now, and all. The
 * picks of both tabs come back as NoteSession (NoteSpeaker) parcels under KEY_LINKED_ITEMS.
 */
class NoteLinkingActivity : AppCompatActivity() {

    private lateinit var eventId: String
    /**
     * Decided once from the intent: any type other than TYPE_SPEAKER, or none at all, gives the
     * sessions lists.
     */
    private var linkSpeakers = false
    /**
     * Index 0 is the live tab and index 1 the full list; getPageTitle and returnSelection both
     * rely on this order.
     */
    private val fragments = ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_note_linking)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The speakers list reads the event id from this intent under R.string.event_id.
        eventId = intent.getStringExtra(getString(R.string.event_id)) ?: ""
        linkSpeakers = intent.getStringExtra(KEY_LINK_TYPE) == TYPE_SPEAKER
        title = if (linkSpeakers) "Link speakers" else "Link sessions"

        if (linkSpeakers) {
            // Same order as the sessions branch: the entry built with true goes first, under the
            // "Live now" title.
            fragments.add(NoteSpeakersListFragment.newInstance(false, true))
            fragments.add(NoteSpeakersListFragment.newInstance(false, false))
        } else {
            fragments.add(NoteSessionsListFragment.newInstance(eventId, true))
            fragments.add(NoteSessionsListFragment.newInstance(eventId, false))
        }

        val viewPager = findViewById<ViewPager>(R.id.noteLinkingViewPager)
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = fragments[position]
            // After a configuration change the pager can hand back a fragment restored by the
            // fragment manager instead of calling getItem. So the restored instance is written
            // back into the list. Otherwise searches and returnSelection would see unattached
            // fragments, whose isAdded is false, and their picks would be lost.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val fragment = super.instantiateItem(container, position) as Fragment
                fragments[position] = fragment
                return fragment
            }
            override fun getCount(): Int = fragments.size
            override fun getPageTitle(position: Int): CharSequence = if (position == 0) "Live now" else "All"
        }
        findViewById<TabLayout>(R.id.noteLinkingTabs).setupWithViewPager(viewPager)

        findViewById<EditText>(R.id.noteLinkingSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Whitespace-only text such as "  " becomes the "*" keyword; any other text is
                // passed on untrimmed.
                val keyword = if (s.trim().isEmpty()) "*" else s.toString()
                fragments.forEach {
                    // Fragments not yet attached are skipped; both list types take the keyword
                    // through a method named searchSpeakers.
                    if (it.isAdded) {
                        if (it is NoteSessionsListFragment) it.searchSpeakers(keyword)
                        if (it is NoteSpeakersListFragment) it.searchSpeakers(keyword)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        findViewById<Button>(R.id.noteLinkingDone).setOnClickListener { returnSelection() }
    }

    private fun returnSelection() {
        val picked = ArrayList<Parcelable>()
        val ids = HashSet<String>()
        // One timestamp for the whole batch, so every item returned together carries the same
        // addedTimestamp.
        val addedTimestamp = System.currentTimeMillis().toString()
        fragments.forEachIndexed { index, fragment ->
            val source = if (index == 0) "live" else "all"
            if (fragment is NoteSessionsListFragment && fragment.isAdded) {
                // ids.add returns false for an id already taken, so an item ticked in both tabs is
                // returned once. Because the live tab is walked first, that item keeps source
                // "live".
                fragment.getSelectedSessions().filter { ids.add(it.id) }.forEach {
                    val session = NoteSession()
                    session.id = it.id
                    session.name = it.name
                    session.source = source
                    session.addedTimestamp = addedTimestamp
                    picked.add(`NoteSession$$Parcelable`(session))
                }
            }
            if (fragment is NoteSpeakersListFragment && fragment.isAdded) {
                fragment.getSelectedSpeakers().filter { ids.add(it.id) }.forEach {
                    val speaker = NoteSpeaker()
                    speaker.id = it.id
                    // Missing speaker fields become empty strings in the returned NoteSpeaker.
                    speaker.name = it.name ?: ""
                    speaker.company = it.company ?: ""
                    speaker.image_url = it.logoUrl ?: ""
                    speaker.source = source
                    speaker.addedTimestamp = addedTimestamp
                    picked.add(`NoteSpeaker$$Parcelable`(speaker))
                }
            }
        }
        // With nothing ticked the result is still RESULT_OK, carrying an empty list.
        setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(KEY_LINKED_ITEMS, picked))
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    companion object {
        const val KEY_LINK_TYPE = "KEY_LINK_TYPE"
        const val KEY_LINKED_ITEMS = "KEY_LINKED_ITEMS"
        const val TYPE_SESSION = "session"
        const val TYPE_SPEAKER = "speaker"

        /**
         * The event id goes under the R.string.event_id key, which onCreate reads back. type is
         * compared with TYPE_SPEAKER there.
         */
        fun intent(context: Context, eventId: String, type: String): Intent =
            Intent(context, NoteLinkingActivity::class.java)
                .putExtra(context.getString(R.string.event_id), eventId)
                .putExtra(KEY_LINK_TYPE, type)
    }
}
