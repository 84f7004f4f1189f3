/*
 * Lists one event's sessions, optionally only live ones, and tracks which of them the user ticks.
 * newInstance puts the event id and live flag in the arguments and onCreate reads them back.
 * onViewCreated builds the adapter over this fragment's agendaSessions list and then loads the
 * first page. getSessions clears the list and the selection, starts the refresh spinner, and runs
 * a SearchSessionByName request whose callback refills the list or shows the empty message. The
 * adapter's click callback keeps selectedSessions in step, and getSelectedSessions exposes it.
 */
package com.brilatec.android.adbookfair.notetaking.notelinking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.asynctask.TaskCallBack
import com.brilatec.android.adbookfair.data.AgendaSession
import com.brilatec.android.adbookfair.fragments.TrackedFragment
import com.brilatec.android.adbookfair.retrofitservices.SearchSessionByName
import com.brilatec.android.adbookfair.widget.CustomSwipeToRefresh

class NoteSessionsListFragment : TrackedFragment() {

    private lateinit var adapter: NoteSessionsAdapter
    private lateinit var eventId: String
    private var isLive: Boolean = false
    /**
     * Shared with the adapter: the fragment refills it on each search and the adapter appends
     * later pages to it.
     */
    private var agendaSessions = ArrayList<AgendaSession>()
    private var keyword = "*"
    /**
     * Passed to the adapter by value, so the adapter's page increments never change this field;
     * every search here asks for this page.
     */
    private var page = 1
    private var perPage = 10
    /**
     * Holds the same AgendaSession objects the adapter toggles, not copies.
     */
    private val selectedSessions = ArrayList<AgendaSession>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            eventId = it.getString("KEY_EVENT_ID")
            isLive = it.getBoolean("KEY_FILTER_LIVE", false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sessions_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        // Pull-to-refresh is turned off; the widget serves only as a loading indicator through
        // isRefreshing.
        view!!.findViewById<CustomSwipeToRefresh>(R.id.swipeRefresh).isEnabled = false
        view!!.findViewById<CustomSwipeToRefresh>(R.id.swipeRefresh).setColorSchemeResources(
            R.color.loader_green, R.color.loader_blue, R.color.loader_red, R.color.loader_orange)

        // Adds the session when absent and removes it when present, mirroring the selected flag
        // the adapter just flipped.
        adapter = NoteSessionsAdapter(context, eventId, agendaSessions, isLive, page, perPage) {
            if (selectedSessions.contains(it)) {
                selectedSessions.remove(it)
            } else {
                selectedSessions.add(it)
            }
        }
        adapter.keyword = keyword

        val lvSessions = view!!.findViewById<ListView>(R.id.listView)
        lvSessions.adapter = adapter
    }

    private fun initData() {

        // The empty message shows until the first successful search returns sessions.
        showNoResultsMsg()
        getSessions(keyword)
    }

    /**
     * Returns the live list itself, so a later search that clears the selection also empties what
     * a caller holds.
     */
    fun getSelectedSessions(): List<AgendaSession> {
        return selectedSessions
    }

    private fun getSessions(keyword: String) {

        startLoading()

        // Clearing before the request empties the visible rows at once, instead of showing old
        // results during the load.
        agendaSessions.clear()
        selectedSessions.clear()
        this.keyword = keyword
        adapter.keyword = keyword
        adapter.notifyDataSetChanged()

        val getSessions = SearchSessionByName(context, eventId, keyword, if (isLive)
            "live" else "all", page, perPage)
        getSessions.setTaskCallbackListener(object : TaskCallBack {
            override fun TaskCallBack(isSuccess: Boolean) {
                // The response can arrive after the fragment is detached, when its view is gone
                // and the view!! calls below would throw.
                if (!this@NoteSessionsListFragment.isAdded) {
                    return
                }

                this@NoteSessionsListFragment.stopLoading()

                // On failure nothing is refilled: the list stays empty and the spinner stops.
                if (isSuccess) {
                    // callback on Get sessions request succeeded
                    agendaSessions.clear()
                    selectedSessions.clear()
                    if (getSessions.agendaSessions.size > 0) {
                        this@NoteSessionsListFragment.hideNoResultsMsg()
                        agendaSessions.addAll(getSessions.agendaSessions)
                    } else {
                        this@NoteSessionsListFragment.showNoResultsMsg()
                    }

                    adapter.notifyDataSetChanged()
                }
            }
        })

        // Without a network the request is never executed, and noInternetMessage is called
        // instead.
        if (isNetworkAvailable()) {
            getSessions.execute()

        } else {
            noInternetMessage()
        }
    }

    /**
     * Reruns the session search with a new keyword, which also resets the list and the selection.
     */
    fun searchSpeakers(keyword: String) {

        getSessions(keyword)
    }

    // show loading Indicator
    fun startLoading() {
        if (view!!.findViewById<CustomSwipeToRefresh>(R.id.swipeRefresh) != null) {
            view!!.findViewById<CustomSwipeToRefresh>(R.id.swipeRefresh).isRefreshing = true
        }
    }

    // stop loading Indicator
    fun stopLoading() {
        if (view!!.findViewById<CustomSwipeToRefresh>(R.id.swipeRefresh) != null) {
            view!!.findViewById<CustomSwipeToRefresh>(R.id.swipeRefresh).isRefreshing = false
        }
    }

    fun showNoResultsMsg() {
        if (view!!.findViewById<LinearLayout>(R.id.empty_view_container) != null) {
            view!!.findViewById<LinearLayout>(R.id.empty_view_container).visibility = (View.VISIBLE)
        }

        // The message depends on the live filter, so an empty live list reads differently from an
        // empty full list.
        view!!.findViewById<TextView>(R.id.text).text = getString(if (isLive)
            R.string.oops_no_live_sessions else R.string.there_no_sessions)
    }

    fun hideNoResultsMsg() {
        if (view!!.findViewById<LinearLayout>(R.id.empty_view_container) != null) {
            view!!.findViewById<LinearLayout>(R.id.empty_view_container).visibility = (View.GONE)
        }
    }

    companion object {

        /**
         * Stores the event id and live flag under the keys that onCreate reads back.
         */
        fun newInstance(eventId: String, isLive: Boolean): NoteSessionsListFragment {
            val args = Bundle()
            val fragment = NoteSessionsListFragment()
            args.putString("KEY_EVENT_ID", eventId)
            args.putBoolean("KEY_FILTER_LIVE", isLive)
            fragment.arguments = args
            return fragment
        }
    }
}
