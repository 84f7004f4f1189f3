/*
 * Shows an event's speakers as a selectable list for linking to a note, reusing the inherited
 * speakers list with its search bar and toolbar hidden. newInstance stores the live-filter flag,
 * and onCreate reads it back. That flag sets each request's status to "live" or "all" and picks
 * the empty-list message. loadFragment installs a NoteSpeakersAdapter whose callback adds or
 * removes speakers in selectedSpeakers, which getSelectedSpeakers returns. Reloads and new
 * searches clear that selection.
 */
package com.brilatec.android.adbookfair.notetaking.notelinking

import android.os.Bundle
import android.view.View
import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.configurations.AppConfiguration
import com.brilatec.android.adbookfair.data.SpeakerV2
import com.brilatec.android.adbookfair.fragments.SpeakersListFragment
import com.brilatec.android.adbookfair.retrofitservices.GetEventSpeakersServiceV2
import com.brilatec.android.adbookfair.util.MixpanelUtil
import com.brilatec.android.adbookfair.util.UserSession
import org.json.JSONObject

class NoteSpeakersListFragment: SpeakersListFragment() {

    /**
     * Holds the same SpeakerV2 objects the adapter shows; contains and remove rely on SpeakerV2
     * equality.
     */
    private val selectedSpeakers: ArrayList<SpeakerV2> = ArrayList()
    private var isSpeakingNow: Boolean = false

    companion object {

        /**
         * Of the two arguments, only KEY_FILTER_LIVE is read in this class, in onCreate.
         */
        fun newInstance(isStandalone: Boolean, isSpeakingNow: Boolean): NoteSpeakersListFragment {
            val args = Bundle()
            val fragment = NoteSpeakersListFragment()
            args.putBoolean("KEY_IS_STANDALONE", isStandalone)
            args.putBoolean("KEY_FILTER_LIVE", isSpeakingNow)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            // With no arguments, isSpeakingNow stays false and all speakers are requested.
            isSpeakingNow = getBoolean("KEY_FILTER_LIVE")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both views are hidden, so this list offers no search field or toolbar of its own.
        view.findViewById<View>(R.id.searchBar).visibility = View.GONE
        view.findViewById<View>(R.id.activity_speakers_list_toolbar_container).visibility = View.GONE
    }

    /**
     * The adapter is built only when an activity is attached and speakers is non-null. The first
     * page is fetched only if speakers is empty, so an already loaded list is reused.
     */
    override fun loadFragment() {
        configurationObject = AppConfiguration.getInstance().activeConfiguration
        initView()
        showNoResultsMsg()
        activity?.run {
            if (null != speakers) {
                // Toggle the clicked speaker in the selection
                adapter = NoteSpeakersAdapter(this, speakers, eventId, { speaker ->
                    if (selectedSpeakers.contains(speaker)){
                        selectedSpeakers.remove(speaker)
                    }else{
                        selectedSpeakers.add(speaker)
                    }
                })
            }
        }
        listview.adapter = adapter
        if (speakers.isEmpty()) {
            callSpeakers()
        }
    }

    /**
     * Always requests page 1. With caching enabled, the cached result is shown at once and
     * replaced when the network result arrives.
     */
    override fun callSpeakers() {
        startLoading()
        swipeLayout.setVisibility(View.VISIBLE)

        val speakersService: GetEventSpeakersServiceV2 = GetEventSpeakersServiceV2(activity, eventId, 1)

        // Sorting by name is applied only when the configuration has a speakers sort value,
        // whereas the adapter's extra pages always sort by name.
        if (!configurationObject.features.sort.speakers.isNullOrEmpty()) {
            speakersService.setSpeakersSortBy("name")
        }
        speakersService.setStatus(if (isSpeakingNow) "live" else "all")

        if (UserSession.isCacheEnabled(activity)) {
            speakersService.setAddToCache(true)
            selectedSpeakers.clear()
            speakers = speakersService.cachedResult
            if (null != speakers && speakers.size > 0) {
                if (null != adapter) {
                    adapter.setKeyword(query)
                    adapter.setItems(speakers)
                    adapter.notifyDataSetChanged()
                }
            }
        }

        speakersService.setTaskCallbackListener { result ->
            if (!isAdded) {
                return@setTaskCallbackListener
            }
            stopLoading()
            if (result) {
                selectedSpeakers.clear()
                // With no query, the response replaces speakers only if it is non-empty, so an
                // empty reply keeps the current list. Otherwise it is shown as search results with
                // searchPage reset to 1, so the adapter's next paging request asks for page 2.
                if (query.isNullOrEmpty()) {
                    if (speakersService.speakersResult.size > 0) {
                        speakers = speakersService.speakersResult
                        if (null != adapter) {
                            adapter.setSearchPage(1)
                            adapter.setKeyword(query)
                            adapter.setItems(speakers)
                            adapter.notifyDataSetChanged()
                        }
                    }
                } else {
                    speakersSearchList = speakersService.speakersResult
                    if (null != adapter) {
                        adapter.setSearchPage(1)
                        adapter.setKeyword(query)
                        adapter.setItems(speakersSearchList)
                        adapter.notifyDataSetChanged()
                    }

                    if(speakersSearchList.size == 0){
                        showNoResultsMsg()
                    }
                }

            }
        }
        // When offline, the request is never sent and noInternetMessage is shown instead.
        if (isNetworkAvailable()) {
            speakersService.execute()

        } else {
            noInternetMessage()
        }
    }

    public override fun searchSpeakers(currentQuery: String) {
        // Analytics failures are swallowed so they never stop the search itself.
        try {
            val mixpanelUtil = MixpanelUtil(activity)
            val props = JSONObject()
            props.put("Event ID", eventId)
            props.put("Type", "Speakers")
            props.put("Keyword", currentQuery)
            mixpanelUtil.trackEvent("Search", props)
        } catch (e: Exception) {
        }

        // The query is stored even when there is no adapter, so a later callSpeakers still treats
        // its result as search results.
        this.query = currentQuery
        if (adapter != null) {
            speakersSearchList = ArrayList<SpeakerV2>()
            selectedSpeakers.clear()
            startLoading()
            swipeLayout.setVisibility(View.VISIBLE)

            val speakersService = GetEventSpeakersServiceV2(activity, eventId, 1, this.query)
            if (!configurationObject.getFeatures().getSort().getSpeakers().isNullOrEmpty()) {
                speakersService.setSpeakersSortBy("name")
            }
            speakersService.setStatus(if (isSpeakingNow) "live" else "all")
            speakersService.setTaskCallbackListener { result ->
                if (!isAdded) {
                    return@setTaskCallbackListener
                }
                stopLoading()
                if (result) {
                    // The query field is read again when the response arrives; if it was cleared
                    // meanwhile, the result is shown as the full list.
                    if (!query.isNullOrEmpty()) {
                        speakersSearchList = speakersService.speakersResult
                        if (null != adapter) {
                            adapter.setSearchPage(1)
                            adapter.setKeyword(query);
                            adapter.setItems(speakersSearchList)
                            adapter.notifyDataSetChanged()
                        }

                        if(speakersSearchList.size == 0){
                            showNoResultsMsg()
                        }
                    }else {
                        if (speakersService.speakersResult.size > 0) {
                            speakers = speakersService.speakersResult
                            if (null != adapter) {
                                adapter.setItems(speakers)
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }

            if (isNetworkAvailable()) {
                speakersService.execute()

            } else {
                noInternetMessage()
            }
        }
    }

    /**
     * The inherited refresh is replaced with nothing, so calls to updateData reload nothing here.
     */
    override fun updateData() {}

    override fun showNoResultsMsg() {
        msgLayout.setVisibility(View.VISIBLE)
        // The live filter picks between the no-live-speakers text and the general no-speakers
        // text.
        emptyTxt.text = getString(if (isSpeakingNow) R.string.oops_no_live_speakers else R.string.there_no_speakers)
    }

    /**
     * Returns the fragment's own list rather than a copy, so later toggles and clears show through
     * to the caller.
     */
    fun getSelectedSpeakers(): List<SpeakerV2> {
        return selectedSpeakers
    }

}
